/*
 * Presses Exit on the canvas the running MIDlet shows, then checks that the scene's root, commands
 * and items are gone and that the emulator no longer runs that MIDlet.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitDestroysTheSceneAndEndsTheMidlet() throws Exception {
        GameScreen canvas = (GameScreen) Phone.current();
        SceneController controller = canvas.app;
        Phone.press(canvas, "Exit");
        assertNull(controller.rootGroup);
        assertNull(canvas.commands);
        assertEquals(0, canvas.items.size());
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof tellazo.mobile.application.Ctmanmobile);
    }
}
