/*
 * Plays the media named by the FileName attribute each time the widget is shown. A "resource:"
 * value is loaded from the classpath with a MIME type picked from its extension; a value
 * containing "://" is created on a new thread in run; a number or template value plays the app's
 * default data as a GIF. GIF players loop through playerUpdate. Access to the player is
 * synchronized on this, and the lifecycle methods start, stop or close it in step with the
 * inherited state.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class SoundPlayer extends Widget implements PlayerListener, Runnable
{
	public Player player;

	/**
	 * The URL handed from loadAndPlay to the thread that runs run.
	 */
	private String source;
	
	public SoundPlayer(ActionBinding context)
	{
		super(context);
	}
	
	//disable method
	public final void update(String action)
	{
	}
	
	public void show()
	{
		super.show();
		loadAndPlay();
	}
	
	public void run()
	{
		try {
			// Realized outside the lock; only the swap into the field and the start are
			// synchronized.
			Player p = Manager.createPlayer(source);
			p.realize();
			synchronized (this) {
				if (player != null) {
					player.close();
				}
				player = p;
				// State 0 is set by hide and 6 by destroy or release; if either happened while the
				// player was being created, the new player is closed instead of started.
				if (state == 0 || state == 6) {
					// hidden before the player came
					player.close();
					return;
				}
				
				// run passes true and loadAndPlay passes false; the base setReady does nothing.
				setReady(true);
				player.prefetch();
				player.start();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (MediaException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Synchronized with run so hiding and the player swap cannot interleave; any exception from
	 * closing is ignored.
	 */
	public final synchronized void hide()
	{
		try {
			super.hide();
			player.close();
		}
		catch (Exception e) {
		}
	}

	//replay sound
	public final void resume()
	{ 
		if (player != null) {
			if (player.getState() != Player.STARTED) {
				try {
					player.start();
				}
				catch (MediaException ignore) {
				}
			}
		}
		// State becomes 2 whether or not a player exists.
		super.state = 2;
	}
	
	public void stop()
	{
		if (player != null) {
			// Deallocates the player but keeps the reference.
			player.deallocate();
		}
		
		super.stop();
	}
	
	public final void activate()
	{
		// Restarts only after pause, which is the method that sets state 4.
		if (super.state == 4) {
			if (player != null) {
				try {
					player.start();
				}
				catch (MediaException e) {
					e.printStackTrace();
				}
			}
		}
		super.activate();
	}

	public final void pause()
	{
		// Acts only while running in state 2; other states are left unchanged.
		if (super.state == 2) {
			if (player != null) {
				try {
					player.stop();
				}
				catch (MediaException e) {
					e.printStackTrace();
				}
			}
			super.pause();
		}
	}
	
	public final void reset()
	{
		// Drops the reference without closing the player.
		player = null;
		
		super.reset();
	}

	private static String mimeTypeFor(String resource)
	{
		//get file extension
		String mimeType = "";
		// Only the last four characters are compared, lowercased; ".tone" is five long so it is
		// checked on the whole name, and ".au" is matched as the tail of those four. "Beep.MP3"
		// gives audio/mpeg; an unknown extension gives "".
		String ext = resource.substring(resource.length() - 4).toLowerCase();
		if (ext.equals(".wav")) {
			mimeType = "audio/x-wav";
		} else if (ext.equals(".mp3")) {
			mimeType = "audio/mpeg";
		} else if (ext.equals(".mid")) {
			mimeType = "audio/midi";
		} else if (resource.toLowerCase().endsWith(".tone")) {
			mimeType = "audio/x-tone-seq";
		} else if (ext.endsWith(".au")) {
			mimeType = "audio/basic";
		} else if (ext.equals(".3gp")) {
			mimeType = "video/3gpp";
		}
		else if (ext.equals(".mpg") || ext.equals(".avi")) 
			mimeType = "video/mpeg";
		else if (ext.equals(".txt"))
			mimeType = "audio/x-txt"; 
		else if (ext.equals(".gif"))
			mimeType = "image/gif";
		
		return mimeType;
	}
	
	//media processing
	private void loadAndPlay()
	{
		String value = this.resources.getAttribute("FileName");
		try {

			synchronized (this) {
				if (value.startsWith("resource:")) {
					InputStream in;
					String id = resources.expandTemplate(value, this);
					in = this.getClass().getResourceAsStream(id.substring(9));
					String mimeType = mimeTypeFor(id);
					// A previous player is released and closed unless already closed.
					if (player != null) {
						if (player.getState() != Player.CLOSED) {
							player.deallocate();
							player.close();
						}
					}
					this.player = Manager.createPlayer(in, mimeType);
					// Only GIF players get this listener, so only they loop.
					if (mimeType.equals("image/gif")) {
						// animation might last fewer than expected ; force it to repeat
						this.player.addPlayerListener(this);
					}
				}
				else if (value.indexOf("://") != -1)  {
					// The background thread does the realize and start, so the return skips the
					// steps below.
					source = value;
					new Thread(this).start(); //the run method will execute in a separate thread!
					return;
				}
				else if (resolveInt(value) != -1)  {
					byte[] data;
					if ((data = resources.app.app.getDefaultData()) != null)  {
						try {
							ByteArrayInputStream in = new ByteArrayInputStream(data);
							player = Manager.createPlayer(in, "image/gif");
							player.addPlayerListener(this);
							in.close();
						}
						catch (Exception e) {
						}
					}
				}
			}
			// Realize, prefetch and start run outside the lock; any exception from the branches
			// above also ends here and is printed.
			player.realize();
			this.setReady(false);
			player.prefetch();
			player.start();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setReady(boolean visible) throws MediaException
	{
		
	}
	
	public void playerUpdate(Player p, String event, Object eventData)
	{
		// At end of media the player is rewound to 0 and started again, looping it.
		if (event == PlayerListener.END_OF_MEDIA) {
			try {
			    player.setMediaTime(0);
			    player.start();
			} 
			catch (MediaException e) {
				System.err.println(e);
			}
		}
	}
}
