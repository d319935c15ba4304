package unnamed;

import javax.microedition.media.Controllable;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VideoControl;

/**
 * Controls for displaying videos. Inherits SoundPlayer.
 * 
 * @see unnamed.SoundPlayer
 */
public final class VideoPlayer extends SoundPlayer {
    public VideoControl videoControl;

    public VideoPlayer(ActionBinding parent) {
        super(parent);
    }

    public final void setReady(boolean visible) throws MediaException {
        int[] bounds = context.bounds.values;
        String playerID = "VideoControl";
        videoControl = (VideoControl) ((Controllable) player)
                .getControl(playerID);
        videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO,
                context.app.canvas);
        int width = bounds[2];
        int height = bounds[3];
        videoControl.setDisplayLocation(context.app.canvas
                .toScreenX(bounds[0]), context.app.canvas
                .toScreenY(bounds[1]));
        videoControl.setDisplaySize(width, height);
        videoControl.setVisible(visible);
    }

    public final void show() {
        try {
            super.show();
            videoControl.setVisible(true);
        } catch (Exception e) {
        }
    }

    public final void stop() {
        try {
            videoControl.setVisible(false);
            super.stop();
        } catch (Exception e) {
        }
    }
}
