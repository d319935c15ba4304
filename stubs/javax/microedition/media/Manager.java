/*
 * Stand-in for the phone's MMAPI media player. It takes the place of
 * MicroEmulator's Manager on the class path: MicroEmulator 2.0.4 has no
 * video player, and these machines have no sound device. Its players read
 * the media and go through the Player states, telling their listeners
 * STARTED, STOPPED, CLOSED and, once the media's length has played,
 * END_OF_MEDIA; they make no sound and draw no picture. The length is read
 * with Java SE's readers (Java Sound for WAV and AU, ImageIO's frame delays
 * for GIF); media whose length they can't read plays until stopped.
 */
package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;
import javax.microedition.media.control.VideoControl;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public final class Manager {
    private static final Timer clock = new Timer(true);

    private Manager() {
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        InputStream stream = new URL(locator).openStream();
        try {
            return createPlayer(stream, null);
        } finally {
            stream.close();
        }
    }

    /**
     * The type is ignored: MMAPI throws MediaException for a type it can't play, but here every
     * stream gives a player.
     */
    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (stream == null) {
            throw new IllegalArgumentException("no media");
        }
        ByteArrayOutputStream media = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = stream.read(buffer)) != -1;) {
            media.write(buffer, 0, n);
        }
        return new MediaPlayer(lengthOf(media.toByteArray()));
    }

    /** The media's length in microseconds, or TIME_UNKNOWN. */
    private static long lengthOf(byte[] media) throws IOException {
        long length = 0;
        try {
            AudioInputStream audio = AudioSystem.getAudioInputStream(new ByteArrayInputStream(media));
            length = (long) (audio.getFrameLength() * 1000000L / audio.getFormat().getFrameRate());
        } catch (UnsupportedAudioFileException notAudio) {
            ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(media));
            Iterator readers = ImageIO.getImageReaders(in);
            ImageReader reader = readers.hasNext() ? (ImageReader) readers.next() : null;
            if (reader != null && reader.getFormatName().equalsIgnoreCase("gif")) {
                reader.setInput(in);
                for (int i = 0, n = reader.getNumImages(true); i < n; i++) {
                    IIOMetadataNode frame = (IIOMetadataNode) reader.getImageMetadata(i)
                            .getAsTree("javax_imageio_gif_image_1.0");
                    IIOMetadataNode control = (IIOMetadataNode) frame
                            .getElementsByTagName("GraphicControlExtension").item(0);
                    if (control != null) {
                        length += Long.parseLong(control.getAttribute("delayTime")) * 10000L;
                    }
                }
            }
        }
        return length > 0 ? length : Player.TIME_UNKNOWN;
    }

    private static final class MediaPlayer implements Player {
        private final long length;
        private final Vector listeners = new Vector();
        private final Video video = new Video();
        private int state = UNREALIZED;
        private long mediaTime, startedAt;
        private TimerTask end;

        MediaPlayer(long length) {
            this.length = length;
        }

        public synchronized void realize() throws MediaException {
            if (state == CLOSED) {
                throw new IllegalStateException("closed");
            } else if (state == UNREALIZED) {
                state = REALIZED;
            }
        }

        public synchronized void prefetch() throws MediaException {
            realize();
            if (state == REALIZED) {
                state = PREFETCHED;
            }
        }

        public synchronized void start() throws MediaException {
            prefetch();
            if (state != STARTED) {
                state = STARTED;
                startedAt = System.currentTimeMillis();
                tell(PlayerListener.STARTED, new Long(mediaTime));
                playOn();
            }
        }

        /** Plays on from the media time: ends the media when its length has played. */
        private void playOn() {
            if (end != null) {
                end.cancel();
                end = null;
            }
            if (state == STARTED && length != TIME_UNKNOWN) {
                clock.schedule(end = new TimerTask() {
                    public void run() {
                        synchronized (MediaPlayer.this) {
                            if (end == this) {
                                end = null;
                                state = PREFETCHED;
                                mediaTime = length;
                                tell(PlayerListener.END_OF_MEDIA, new Long(length));
                            }
                        }
                    }
                }, Math.max(0, (length - mediaTime) / 1000));
            }
        }

        public synchronized void stop() throws MediaException {
            if (state == STARTED) {
                mediaTime = getMediaTime();
                state = PREFETCHED;
                playOn();
                tell(PlayerListener.STOPPED, new Long(mediaTime));
            }
        }

        public synchronized void deallocate() {
            if (state == CLOSED) {
                throw new IllegalStateException("closed");
            }
            try {
                stop();
            } catch (MediaException e) {
            }
            if (state == PREFETCHED) {
                state = REALIZED;
            }
        }

        public synchronized void close() {
            if (state != CLOSED) {
                state = CLOSED;
                playOn();
                tell(PlayerListener.CLOSED, null);
            }
        }

        /**
         * Works in any state, where MMAPI throws IllegalStateException for an unrealized or closed
         * player.
         */
        public synchronized long setMediaTime(long time) throws MediaException {
            mediaTime = Math.max(0, (length == TIME_UNKNOWN) ? time : Math.min(time, length));
            startedAt = System.currentTimeMillis();
            playOn();
            return mediaTime;
        }

        public synchronized long getMediaTime() {
            long time = mediaTime;
            if (state == STARTED) {
                time += (System.currentTimeMillis() - startedAt) * 1000;
            }
            return (length == TIME_UNKNOWN) ? time : Math.min(time, length);
        }

        public synchronized int getState() {
            return state;
        }

        public long getDuration() {
            return length;
        }

        /**
         * Always null, while MMAPI gives the media's content type.
         */
        public String getContentType() {
            return null;
        }

        /**
         * The count is ignored, so media plays once; MMAPI would loop and reject a count of zero.
         */
        public void setLoopCount(int count) {
        }

        /**
         * A null listener is stored here and makes tell throw, where MMAPI ignores it.
         */
        public void addPlayerListener(PlayerListener listener) {
            listeners.addElement(listener);
        }

        public void removePlayerListener(PlayerListener listener) {
            listeners.removeElement(listener);
        }

        private void tell(String event, Object data) {
            Object[] each = listeners.toArray();
            for (int i = 0; i < each.length; i++) {
                ((PlayerListener) each[i]).playerUpdate(this, event, data);
            }
        }

        public Control[] getControls() {
            return new Control[] {video};
        }

        /**
         * A null type throws NullPointerException here, not MMAPI's IllegalArgumentException, and
         * audio players hand out a video control too.
         */
        public Control getControl(String type) {
            return type.endsWith("VideoControl") ? video : null;
        }
    }

    /** Keeps where the video shows, its size and whether it shows. */
    public static final class Video implements VideoControl {
        public int x, y, width, height;
        public boolean visible;

        /**
         * Null in every mode, while MMAPI returns the GUI object for USE_GUI_PRIMITIVE.
         */
        public Object initDisplayMode(int mode, Object arg) {
            return null;
        }

        public void setDisplayLocation(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public void setDisplaySize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }
    }
}
