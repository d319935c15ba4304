/*
 * Builds small scenes from string rows, plays them on the emulator's display thread, and checks
 * what the canvas shows and what the scene variables hold as timers, keys and commands drive the
 * nodes. Each call to play replaces scene and canvas, so a test that calls it twice checks only
 * the second scene afterwards; value and node always read from the current scene. Waits poll with
 * short sleeps because node timers, media players and SMS senders run apart from the display
 * thread.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.Test;

import tellazo.mobile.application.Ctmanmobile;

/**
 * Scenes built from rows with SceneController's own build methods and
 * played in headless MicroEmulator.
 */
public class EngineTest {
    /**
     * Two variables reused by the text tests: templates and input actors name them by the second
     * field, and the tests expect the age row to give a numeric text box and the name row a free
     * one.
     */
    private static final String[][] TEXT_VARIABLES = {{"r1", "name", "0", "Ann"}, {"r2", "age", "1", "7"}};
    private SceneController scene;
    private GameScreen canvas;

    /**
     * Builds a fresh scene: variables, actors and bounds, then a 176 by 220 layout, then the tree.
     * Showing the scene and its first refresh run on the display thread, where keys, commands and
     * node timers also run.
     */
    private void play(String[][] variables, String[][] actors, String[][] bounds, String... tree) throws Exception {
        final Ctmanmobile midlet = Phone.midlet();
        scene = new SceneController();
        scene.buildVariables(variables);
        scene.buildActors(actors);
        scene.setLayout(176, 220, 0);
        scene.buildGroups(bounds);
        String[][] rows = new String[tree.length + 1][];
        // The tree's first row is the root, a par with ID root and no parent, timed 0:indefinite:1
        // in the same start, duration and ordinal order as the Action constructor, so it never
        // ends by itself.
        rows[0] = new String[] {"par", "0:indefinite:1", "root", ""};
        for (int i = 0; i < tree.length; i++) {
            // The -1 limit keeps trailing empty fields, so a row that ends in '|' still has every
            // column.
            rows[i + 1] = tree[i].split("\\|", -1);
        }
        scene.buildTree(rows, null);
        Phone.run(() -> {
            scene.show(midlet);
            scene.refresh(0);
        });
        canvas = scene.canvas;
    }

    private String value(String variable) {
        return scene.variables.findById(variable).getAttribute("value");
    }

    private Action node(String id) {
        return (Action) scene.rootGroup.findById(id);
    }

    @Test
    public void seqShowsItsTimedChildrenInTurn() throws Exception {
        // A seq whose two 300 ms children show their texts in turn; the fifth field of A is an end
        // handler (event 3) that sets v.
        play(new String[][] {{"r", "v", "0", ""}},
                new String[][] {{"Text", "A", "", "first"}, {"Text", "B", "", "second"}},
                new String[][] {{"A", "0,0,100,20,1"}, {"B", "0,30,100,20,2"}},
                "seq|0:indefinite:1|s|root", "A|0:300:1|a|s|3:v>>1%a ended", "B|0:300:1|b|s");
        assertEquals("0,0 first #0", Phone.shown(canvas));
        // waitFor polls because A's timer, not the test, ends A; by the time B's text shows, A's
        // end handler has set v.
        assertEquals("0,30 second #0", Phone.waitFor(canvas, "second", true));
        assertEquals("a ended", value("v"));
        // B's own 300 ms run out too, after which the seq shows nothing.
        assertEquals("", Phone.waitFor(canvas, "second", false));
        // Selecting a child of the seq directly shows the first text again without waiting for a
        // timer.
        Phone.run(() -> ((Group) node("s")).selectChild(node("a")));
        assertEquals("0,0 first #0", Phone.shown(canvas));
    }

    @Test
    public void aNavigatorHearsTheOnlyKeyItNames() throws Exception {
        // The navigator names only VK_ENTER; FIRE reaches it as a key code, and the child's
        // event-6 handler, the one Action.trigger runs on ENTER, sets v.
        play(new String[][] {{"r", "v", "0", ""}}, new String[][] {{"Text", "A", "", "item"}},
                new String[][] {{"A", "0,0,100,20,1"}},
                "NAV_par|0:indefinite:1|n|root|VK_ENTER", "A|0:indefinite:1|a|n|6:v>>1%entered");
        Phone.key(canvas, Phone.FIRE);
        assertEquals("entered", value("v"));
    }

    @Test
    public void aLaterStartWaitsAndAnEarlyEndCancelsIt() throws Exception {
        String[][] actors = {{"Text", "A", "", "late"}};
        String[][] bounds = {{"A", "0,0,100,20,1"}};
        // A start of 300 delays the node: the canvas is empty at first and the text appears only
        // once the begin timer fires.
        play(new String[0][], actors, bounds, "A|300:indefinite:1|a|root");
        assertEquals("", Phone.shown(canvas));
        assertEquals("0,0 late #0", Phone.waitFor(canvas, "late", true));
        // Second scene: releasing the root before the 300 ms pass is expected to cancel the
        // pending begin, so even after twice that wait nothing shows.
        play(new String[0][], actors, bounds, "A|300:indefinite:1|a|root");
        Phone.run(() -> scene.releaseRoot());
        Thread.sleep(600);
        assertEquals("", Phone.shown(canvas));
    }

    @Test
    public void canvasCommandsTakeTheSelectionInTurnAndFireRunsTheSelected() throws Exception {
        // Both nodes have event-4 handlers and no key navigator above them, so layoutChildren
        // makes each a canvas command.
        play(new String[][] {{"r", "v", "0", ""}},
                new String[][] {{"Text", "C1", "", "one"}, {"Text", "C2", "", "two"}},
                new String[][] {{"C1", "0,0,100,20,1"}, {"C2", "0,30,100,20,2"}},
                "C1|0:indefinite:1|c1|root|4:v>>1%one", "C2|0:indefinite:1|c2|root|4:v>>1%two");
        assertEquals(2, canvas.commands.size());
        // RIGHT focuses the first command and DOWN the next; FIRE runs the focused node's event-4
        // handler, and LEFT goes back to the first.
        Phone.key(canvas, Phone.RIGHT);
        assertSame(node("c1").widget, canvas.focus);
        Phone.key(canvas, Phone.DOWN);
        assertSame(node("c2").widget, canvas.focus);
        Phone.key(canvas, Phone.FIRE);
        assertEquals("two", value("v"));
        Phone.key(canvas, Phone.LEFT);
        Phone.key(canvas, Phone.FIRE);
        assertEquals("one", value("v"));
        // c1 holds the focus after LEFT, so ending it removes its command and deactivate also
        // clears the canvas focus.
        Phone.run(() -> node("c1").end());
        assertEquals(1, canvas.commands.size());
        assertNull(canvas.focus);
    }

    @Test
    public void textFollowsItsVariable() throws Exception {
        // The template expands {$name} and {$age} from the variables; updateValue makes every
        // remembered viewer reload, so the new name shows without the node restarting.
        play(TEXT_VARIABLES, new String[][] {{"Text", "T", "", "Hi {$name}, {$age}"}},
                new String[][] {{"T", "0,0,170,20,1"}}, "T|0:indefinite:1|t|root");
        assertEquals("0,0 Hi Ann, 7 #0", Phone.shown(canvas));
        Phone.run(() -> ((Settings) scene.variables.findById("name")).updateValue("1", "Bob"));
        assertEquals("0,0 Hi Bob, 7 #0", Phone.shown(canvas));
    }

    /**
     * Finds the text input actor among the canvas items; null when none is shown.
     */
    private TextInputScreen input() {
        for (int i = 0; i < canvas.items.size(); i++) {
            if (canvas.items.elementAt(i) instanceof TextInputScreen) {
                return (TextInputScreen) canvas.items.elementAt(i);
            }
        }
        return null;
    }

    /** Waits up to two seconds for the display to show a screen of that kind. */
    private static Displayable current(Class<?> kind) throws Exception {
        for (int i = 0; i < 40 && !kind.isInstance(Phone.current()); i++) {
            Thread.sleep(50);
        }
        return Phone.current();
    }

    /**
     * Finds the box's command by its label and hands it to the input actor's command handler on
     * the display thread.
     */
    private void answer(final TextBox box, String label) throws Exception {
        final Command command = Phone.command(box, label);
        Phone.run(() -> input().commandAction(command, box));
    }

    @Test
    public void textInputStoresWhatIsTypedOnOk() throws Exception {
        // The Variable actor's fifth field names the variable it edits, and beginning it opens a
        // box holding the current value; its event-4 handler, a blank statement, makes it a
        // focusable canvas command.
        play(TEXT_VARIABLES, new String[][] {{"Text", "T", "", "{$name} is {$age}"}, {"Variable", "IN", "", "", "name"}},
                new String[][] {{"T", "0,0,170,20,1"}, {"IN", "0,30,170,20,2"}},
                "T|0:indefinite:1|t|root", "IN|0:indefinite:1|in|root|4: ");
        TextBox box = (TextBox) current(TextBox.class);
        assertEquals("Ann", box.getString());
        assertEquals(TextField.ANY, box.getConstraints() & TextField.CONSTRAINT_MASK);
        box.setString("Bob");
        answer(box, "Ok");
        // Ok stores the typed text and returns to the canvas, where both the template and the
        // input's own label show it.
        assertSame(canvas, current(GameScreen.class));
        assertEquals("Bob", value("name"));
        assertEquals("0,0 Bob is 7 #0 | 0,30 Bob #0", Phone.shown(canvas));
        // RIGHT focuses the input, and key '5' is then expected to reopen the same box.
        Phone.key(canvas, Phone.RIGHT);
        Phone.key(canvas, '5');
        assertSame(box, current(TextBox.class));
    }

    @Test
    public void cancelKeepsTheNumberAndClearEmptiesTheBox() throws Exception {
        // The age variable gives a numeric box; Clear only empties the box, and Cancel puts the
        // stored 7 back, leaving the variable and its label unchanged.
        play(TEXT_VARIABLES, new String[][] {{"Variable", "IN", "", "", "age"}},
                new String[][] {{"IN", "0,30,170,20,2"}}, "IN|0:indefinite:1|in|root");
        TextBox box = (TextBox) current(TextBox.class);
        assertEquals(TextField.NUMERIC, box.getConstraints() & TextField.CONSTRAINT_MASK);
        answer(box, "Clear");
        assertEquals("", box.getString());
        box.setString("42");
        answer(box, "Cancel");
        assertEquals("7", box.getString());
        assertEquals("7", value("age"));
        assertEquals("0,30 7 #0", Phone.shown(canvas));
    }

    @Test
    public void soundAndVideoPlayWhileTheirActionsRun() throws Exception {
        // Three media actors: an Audio, a Video with bounds, and a Video naming a GIF whose widget
        // the test reads through SoundPlayer's player field.
        play(new String[0][],
                new String[][] {{"Audio", "SND", "FileName:resource:/x.wav"}, {"Video", "VID", "FileName:resource:/y.3gp"},
                    {"Video", "GIF", "FileName:resource:/z.gif"}},
                new String[][] {{"VID", "10,20,80,60,1"}, {"GIF", "100,20,8,8,2"}},
                "SND|0:indefinite:1|snd|root", "VID|0:indefinite:1|vid|root", "GIF|0:indefinite:1|gif|root");
        Player sound = ((SoundPlayer) node("snd").widget).player;
        VideoPlayer video = (VideoPlayer) node("vid").widget;
        Player gif = ((SoundPlayer) node("gif").widget).player;
        final int[] ends = new int[1];
        // A one-element array lets the listener count the GIF player's END_OF_MEDIA events.
        gif.addPlayerListener((p, event, data) -> ends[0] += (event == PlayerListener.END_OF_MEDIA) ? 1 : 0);
        assertEquals(Player.STARTED, sound.getState());
        assertEquals(Player.STARTED, video.player.getState());
        // The emulator's video control keeps its placement in fields: x and y are the bounds
        // mapped through the canvas, while width and height stay as given.
        Manager.Video screen = (Manager.Video) video.videoControl;
        assertArrayEquals(new int[] {canvas.toScreenX(10), canvas.toScreenY(20), 80, 60},
                new int[] {screen.x, screen.y, screen.width, screen.height});
        assertTrue(screen.visible);
        Phone.run(() -> video.pause());
        assertEquals(Player.PREFETCHED, video.player.getState());
        Phone.run(() -> video.resume());
        assertEquals(Player.STARTED, video.player.getState());
        // After half a second the test expects the short sound to be back at PREFETCHED and the
        // GIF to have reached its end at least once yet still be STARTED.
        Thread.sleep(500);
        assertEquals(Player.PREFETCHED, sound.getState());
        assertTrue(ends[0] >= 1);
        assertEquals(Player.STARTED, gif.getState());
        // Releasing the root is expected to close all three players and hide the video.
        Phone.run(() -> scene.releaseRoot());
        assertEquals(Player.CLOSED, sound.getState());
        assertEquals(Player.CLOSED, video.player.getState());
        assertEquals(Player.CLOSED, gif.getState());
        assertFalse(screen.visible);
        String url = EngineTest.class.getResource("/x.wav").toString().replace("file:", "file://");
        // This node's start is indefinite, so it waits until it is selected; ending it at once
        // must still leave its player CLOSED. The loop allows up to two seconds because the player
        // may still be null when end returns.
        play(new String[0][], new String[][] {{"Audio", "NET", "FileName:" + url}}, new String[0][],
                "NET|indefinite:indefinite:1|net|root");
        final SoundPlayer[] ended = new SoundPlayer[1];
        Phone.run(() -> {
            scene.rootGroup.selectChild(node("net"));
            ended[0] = (SoundPlayer) node("net").widget;
            node("net").end();
        });
        for (int i = 0; i < 40 && (ended[0].player == null || ended[0].player.getState() != Player.CLOSED); i++) {
            Thread.sleep(50);
        }
        assertEquals(Player.CLOSED, ended[0].player.getState());
    }

    @Test
    public void smsActorsSendTheirMessagesWhenTheyBegin() throws Exception {
        // System.out is swapped for a buffer because each SMS sender prints its message there from
        // a thread of its own.
        PrintStream out = System.out;
        ByteArrayOutputStream outbox = new ByteArrayOutputStream();
        System.setOut(new PrintStream(outbox, true));
        try {
            play(new String[][] {{"r", "who", "0", "Ann"}},
                    new String[][] {{"SMS", "S1", "Address:sms://+15550001;TextValue:hello"},
                        {"SMS", "S2", "Address:sms://+15550002;TextValue:hi {$who}"}},
                    new String[0][], "S1|0:indefinite:1|s1|root", "S2|0:indefinite:1|s2|root");
            // Two messages split the output into three parts, so the loop waits until that count
            // is reached or two seconds pass.
            for (int i = 0; i < 40 && outbox.toString().split("SMS to").length < 3; i++) {
                Thread.sleep(50);
            }
        } finally {
            // Restored in finally, so a failing play does not leave later tests printing into the
            // buffer.
            System.setOut(out);
        }
        assertTrue(outbox.toString(), outbox.toString().indexOf("SMS to sms://+15550001: hello\n") != -1);
        // The second message carries its {$who} template expanded from the variable when the actor
        // began.
        assertTrue(outbox.toString(), outbox.toString().indexOf("SMS to sms://+15550002: hi Ann\n") != -1);
    }
}
