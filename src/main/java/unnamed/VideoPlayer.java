/*
 * Shows video from the inherited player inside the rectangle held in the binding's bounds values,
 * drawn directly on the controller's canvas. setReady creates videoControl, so it must run before
 * show or stop use it; those two wrap the parent calls and toggle visibility, swallowing any
 * exception.
 */
package unnamed;

import javax.microedition.media.MediaException;
import javax.microedition.media.control.VideoControl;

/**
 * Controls for displaying videos. Inherits SoundPlayer.
 * 
 * @see unnamed.SoundPlayer
 */
public final class VideoPlayer extends SoundPlayer {
    public VideoControl videoControl;

    public VideoPlayer(ActionBinding context) {
        super(context);
    }

    public final void setReady(boolean visible) throws MediaException {
        int[] bounds = context.bounds.values;
        videoControl = (VideoControl) player
                .getControl("VideoControl");
        videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO,
                context.app.canvas);
        // Only the position goes through the canvas's toScreenX and toScreenY; the width and
        // height below are passed unchanged.
        videoControl.setDisplayLocation(context.app.canvas
                .toScreenX(bounds[0]), context.app.canvas
                .toScreenY(bounds[1]));
        videoControl.setDisplaySize(bounds[2], bounds[3]);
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
