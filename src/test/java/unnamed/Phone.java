/*
 * Starts the MIDlet once in headless MicroEmulator and shares it among all test classes. The
 * helpers run code on the display thread and wait for it, send keys and commands, find commands by
 * label, and list what the canvas draws. Every helper that touches the MIDlet goes through
 * midlet(), so the first call, whichever test makes it, starts the emulator.
 */
package unnamed;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import tellazo.mobile.application.Ctmanmobile;

/**
 * Test helper: the MIDlet running in headless MicroEmulator, driven on the
 * display's event thread, and what its canvas shows.
 */
final class Phone {
    /**
     * Key codes passed to keyPressed as they stand.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    private static Ctmanmobile midlet;

    /**
     * Synchronized so only one caller starts the emulator. It waits up to ten seconds (100 polls
     * of 100 ms) for the MIDlet to appear, then runs an empty task so the display thread has run
     * at least once before the MIDlet is returned.
     */
    static synchronized Ctmanmobile midlet() throws Exception {
        if (midlet == null) {
            Headless.main(new String[] {"--usesystemclassloader", Ctmanmobile.class.getName()});
            for (int i = 0; i < 100 && !(MIDletBridge.getCurrentMIDlet() instanceof Ctmanmobile); i++) {
                Thread.sleep(100);
            }
            midlet = (Ctmanmobile) MIDletBridge.getCurrentMIDlet();
            run(new Runnable() {
                public void run() {
                }
            });
        }
        return midlet;
    }

    static Displayable current() throws Exception {
        return Display.getDisplay(midlet()).getCurrent();
    }

    /** Runs the task on the display's event thread, as keys and commands are, and waits for it. */
    static void run(final Runnable task) throws Exception {
        // The arrays let the anonymous task hand back its failure and its completion; done is also
        // the monitor the calling thread waits on.
        final Throwable[] failure = new Throwable[1];
        final boolean[] done = new boolean[1];
        Display.getDisplay(midlet()).callSerially(new Runnable() {
            public void run() {
                try {
                    task.run();
                } catch (Throwable t) {
                    failure[0] = t;
                }
                synchronized (done) {
                    done[0] = true;
                    done.notifyAll();
                }
            }
        });
        synchronized (done) {
            while (!done[0]) {
                done.wait();
            }
        }
        // A failure inside the task is thrown again on the test thread, so JUnit reports it in the
        // test that caused it.
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    static void key(final GameScreen canvas, final int keyCode) throws Exception {
        run(new Runnable() {
            public void run() {
                canvas.keyPressed(keyCode);
            }
        });
    }

    /**
     * Delivers the command through the scene's own command handler, as a soft key press would; an
     * unknown label passes a null command.
     */
    static void press(final GameScreen canvas, String label) throws Exception {
        final Command command = command(canvas, label);
        run(new Runnable() {
            public void run() {
                canvas.app.commandAction(command, canvas);
            }
        });
    }

    static Command command(Displayable d, String label) throws Exception {
        // Reads the displayable's command Vector by reflection with access checks turned off; the
        // first command with the label wins, and the result is null when none matches.
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        Vector commands = (Vector) m.invoke(d);
        for (int i = 0; i < commands.size(); i++) {
            if (((Command) commands.elementAt(i)).getLabel().equals(label)) {
                return (Command) commands.elementAt(i);
            }
        }
        return null;
    }

    /** What the canvas shows, one entry a component: "x,y text #color", "x,y /image" or "x,y shape". */
    static String shown(GameScreen canvas) {
        StringBuffer shown = new StringBuffer();
        for (int i = 0; i < canvas.items.size(); i++) {
            Component c = (Component) canvas.items.elementAt(i);
            int[] b = c.context.bounds.values;
            shown.append(shown.length() == 0 ? "" : " | ").append(b[0] + "," + b[1] + " ");
            if (c instanceof TextLabel) {
                shown.append(((TextLabel) c).getText().trim() + " #"
                        + Integer.toHexString(((TextLabel) c).lineColor).toUpperCase());
            } else {
                // Image entries show their FileName resource and any other non-text component
                // shows the word shape, while TextLabel entries show trimmed text and the colour
                // in upper-case hex.
                shown.append((c instanceof ImageElement) ? c.resources.getAttribute("FileName") : "shape");
            }
        }
        return shown.toString();
    }

    /** Waits up to two seconds for the canvas to show what is asked. */
    static String waitFor(GameScreen canvas, String part, boolean present) throws Exception {
        // Polls every 50 ms, at most 40 times, and returns the listing whether or not the
        // condition came true, so the caller's assertion reports what was shown.
        for (int i = 0; i < 40 && (shown(canvas).indexOf(part) != -1) != present; i++) {
            Thread.sleep(50);
        }
        return shown(canvas);
    }
}
