/*
 * Plays the MIDlet's bundled menu scene and drives it with keys and soft commands on the display
 * thread, checking the listing that Phone.shown builds. Before each test, every Back is pressed
 * until none is left and the MIDlet is paused and started, so each test begins from the first
 * screen whatever the one before left. The expected strings follow the scene's bounds, images and
 * IDs.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import tellazo.mobile.application.Ctmanmobile;

/**
 * The menu scene of Ctmanmobile, played in headless MicroEmulator.
 */
public class MenuTest {
    /**
     * The first screen in drawing order: shape, title and four menu items, the top one focused
     * with its icon beside it.
     */
    private static final String FIRST_SCREEN = "0,0 shape | 24,0 Menu System #FFC800"
            + " | 9,109 /M_menuitemUF.gif | 9,113 unfocused #FF00CC"
            + " | 9,83 /M_menuitemUF.gif | 9,87 unfocused #FF00CC"
            + " | 9,57 /M_menuitemUF.gif | 9,61 unfocused #FF00CC"
            + " | 8,31 /M_menuitemF.gif | 8,35 focused #33FF00 | 72,35 /stock06N.png";
    /**
     * A focused submenu item on the first or on the second row; which of them is present shows
     * which submenu is open.
     */
    private static final String SUBMENU_1 = "88,31 /M_menuitemF.gif | 88,35 focused #33FF00";
    private static final String SUBMENU_2 = "88,59 /M_menuitemF.gif | 88,63 focused #33FF00";
    private GameScreen canvas;

    @Before
    public void backToStart() throws Exception {
        canvas = (GameScreen) Phone.current();
        // Back is offered only while the back stack has entries, so pressing it until it
        // disappears empties the stack.
        while (Phone.command(canvas, "Back") != null) {
            Phone.press(canvas, "Back");
        }
        final Ctmanmobile midlet = Phone.midlet();
        Phone.run(new Runnable() {
            public void run() {
                // Pausing and then starting brings the scene back to its first screen.
                midlet.pauseApp();
                midlet.startApp();
            }
        });
    }

    private String endSubMenu() {
        return canvas.app.variables.findById("EndSubMenu_var").getAttribute("value");
    }

    @Test
    public void showsTheFirstScreen() throws Exception {
        assertEquals(FIRST_SCREEN, Phone.shown(canvas));
        assertNotNull(Phone.command(canvas, "Exit"));
        assertNull(Phone.command(canvas, "Back"));
    }

    @Test
    public void downAndUpMoveTheFocusAndWrap() throws Exception {
        // DOWN moves the focus to the second item; two UPs go past the top to the bottom item, and
        // one DOWN from there wraps back to the first screen.
        Phone.key(canvas, Phone.DOWN);
        String shown = Phone.shown(canvas);
        assertTrue(shown, shown.indexOf("8,31 /M_menuitemUF.gif | 8,35 unfocused #FF00CC") != -1);
        assertTrue(shown, shown.indexOf("9,57 /M_menuitemF.gif | 9,61 focused #33FF00 | 73,61 /stock06N.png") != -1);
        Phone.key(canvas, Phone.UP);
        Phone.key(canvas, Phone.UP);
        shown = Phone.shown(canvas);
        assertTrue(shown, shown.indexOf("9,109 /M_menuitemF.gif | 9,113 focused #33FF00 | 73,113 /stock06N.png") != -1);
        assertEquals(1, count(shown, "focused #33FF00"));
        Phone.key(canvas, Phone.DOWN);
        assertEquals(FIRST_SCREEN, Phone.shown(canvas));
    }

    @Test
    public void enterOpensTheSubmenuThatThenHearsTheKeys() throws Exception {
        Phone.key(canvas, Phone.FIRE);
        String shown = Phone.shown(canvas);
        // The first 38 characters are the shape and title entries and the separator after them,
        // which the submenu leaves in place.
        assertTrue(shown, shown.startsWith(FIRST_SCREEN.substring(0, 38)));
        assertTrue(shown, shown.indexOf(SUBMENU_1) != -1);
        // Besides the focused item at x 88, six entries of the open submenu start at x 89.
        assertEquals(6, count(shown, "89,"));
        assertEquals("Copied_T-Group_7980", endSubMenu());
        assertNotNull(Phone.command(canvas, "Back"));
        // UP now moves within the submenu and wraps to its last item, while the main menu keeps
        // its own focus, so two items show as focused.
        Phone.key(canvas, Phone.UP);
        shown = Phone.shown(canvas);
        assertTrue(shown, shown.indexOf("89,109 /M_menuitemF.gif | 89,113 focused #33FF00") != -1);
        assertTrue(shown, shown.indexOf("8,35 focused #33FF00") != -1);
        assertEquals(2, count(shown, "focused #33FF00"));
    }

    @Test
    public void enterOnAnotherItemReplacesTheOpenSubmenu() throws Exception {
        Phone.key(canvas, Phone.FIRE);
        enterOnTheMainMenu();
        String shown = Phone.shown(canvas);
        assertTrue(shown, shown.indexOf(SUBMENU_2) != -1);
        assertEquals(-1, shown.indexOf(SUBMENU_1));
        // EndSubMenu_var holds the ID of the open submenu, so it now names the second one.
        assertEquals("Copied_T-Group_13252", endSubMenu());
    }

    @Test
    public void backRestoresTheSceneAndLeavesWithTheLastEntry() throws Exception {
        Phone.key(canvas, Phone.DOWN);
        Phone.key(canvas, Phone.FIRE);
        enterOnTheMainMenu();
        Phone.press(canvas, "Back");
        // The first Back restores the scene pushed by the second ENTER and leaves the entry from
        // the first; the second Back empties the stack, after which DOWN works on the main menu
        // again.
        assertFalse(canvas.app.busy);
        assertEquals(FIRST_SCREEN, Phone.shown(canvas));
        assertNotNull("one entry left on the back stack", Phone.command(canvas, "Back"));
        Phone.press(canvas, "Back");
        assertNull(Phone.command(canvas, "Back"));
        Phone.key(canvas, Phone.DOWN);
        assertTrue(Phone.shown(canvas).indexOf("9,61 focused #33FF00") != -1);
    }

    @Test
    public void theTitleEndingEndsTheSubmenuNamedByTheVariable() throws Exception {
        Phone.key(canvas, Phone.FIRE);
        // Ending the title node is expected to end the submenu that EndSubMenu_var names, so
        // neither the title nor any submenu entry stays on the canvas.
        final Action title = (Action) canvas.app.rootGroup.findById("Interval_29610");
        Phone.run(new Runnable() {
            public void run() {
                title.end();
            }
        });
        String shown = Phone.shown(canvas);
        assertEquals(-1, shown.indexOf("Menu System"));
        assertEquals(-1, shown.indexOf("88,"));
        assertEquals(0, count(shown, "89,"));
    }

    @Test
    public void pauseReleasesTheSceneAndStartShowsItAgain() throws Exception {
        final Ctmanmobile midlet = Phone.midlet();
        Phone.key(canvas, Phone.DOWN);
        Phone.run(new Runnable() {
            public void run() {
                midlet.pauseApp();
            }
        });
        // Pausing releases the scene, so nothing shows and no key listeners remain; starting again
        // rebuilds it, and ENTER still opens the first submenu.
        assertEquals("", Phone.shown(canvas));
        assertEquals(0, canvas.keyListeners.size());
        Phone.run(new Runnable() {
            public void run() {
                midlet.startApp();
            }
        });
        assertEquals(FIRST_SCREEN, Phone.shown(canvas));
        Phone.key(canvas, Phone.FIRE);
        assertTrue(Phone.shown(canvas).indexOf(SUBMENU_1) != -1);
    }

    /** DOWN and ENTER on the main menu, which the open submenu keeps from the keys. */
    private void enterOnTheMainMenu() throws Exception {
        final KeyNavigator main = (KeyNavigator) canvas.app.rootGroup.findById("T_Group_872");
        Phone.run(new Runnable() {
            public void run() {
                main.handleKey(6);
                main.handleKey(8);
            }
        });
    }

    private static int count(String s, String part) {
        int n = 0;
        // Steps one character past each match, so overlapping matches are counted too.
        for (int i = s.indexOf(part); i != -1; i = s.indexOf(part, i + 1)) {
            n++;
        }
        return n;
    }
}
