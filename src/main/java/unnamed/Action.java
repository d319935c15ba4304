package unnamed;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Display;

/**
 * A timed node of the scene. It begins at its start, ends after its
 * duration (milliseconds; Integer.MAX_VALUE is indefinite), shows its
 * actor while it is active (state 2) and runs its handlers on events.
 * 
 * @see unnamed.Group
 */
public class Action extends Element {
    private static Timer clock;
    public int start, duration, ordinal, currentTime;
    /**
     * 5 is none of the states tested here (2 running, 3 ended with handlers pending, 0 done), so
     * end, deactivate and onFinished do nothing before the first activate.
     */
    public int state = 5;
    private ActionBinding binding;
    public Widget widget;
    private Tick tick;

    public Action(SceneController app, String tagName) {
        super(app, tagName);
    }

    public Action(SceneController app, int start, int duration, int ordinal, String label) {
        this(app, "Action");
        this.start = start;
        this.duration = duration;
        this.ordinal = ordinal;
        setAttribute("ID", label);
    }

    /**
     * Gives this node the actor with that ID.
     */
    public final void setType(String type) {
        binding = app.findAction(type);
    }

    /**
     * Stores a handler: the statements run on any of the events, both lists
     * joined by '&'.
     */
    public final void putAttribute(String events, String statements) {
        setAttribute(events, statements);
    }

    /**
     * Begins this node that many milliseconds into it; a negative time
     * begins it that much later.
     */
    public final void activate(int time) {
        if (time < 0) {
            // A negative time is a delay: activate(-300) begins this node 300 ms from now, through
            // a Tick.
            schedule(-time, true);
            return;
        }
        currentTime = time;
        state = 2;
        initChildren();
        layoutChildren();
        if (duration != Integer.MAX_VALUE) {
            // Ends the node after the time left: duration 300 activated at 100 ends in 200 ms.
            // time must not exceed duration, since java.util.Timer rejects a negative delay.
            schedule(duration - time, false);
        }
    }

    /**
     * Begins this node, the root, unless it is running.
     */
    public final void beginAt(int time) {
        if (state != 2) {
            activate(time);
        }
    }

    /**
     * @return the time into the root at which this node begins, plus time.
     */
    public final int getRootTime(int time) {
        // An indefinite start adds nothing, so such a node counts from its parent's begin.
        if (start != Integer.MAX_VALUE) {
            time += start;
        }
        // Adds each Action ancestor's start: start 300 under a parent starting at 100 gives
        // getRootTime(0) == 400.
        return (parent instanceof Action) ? ((Action) parent).getRootTime(time) : time;
    }

    public void enter() {
    }

    public void initChildren() {
    }

    /**
     * Shows this node's actor; with an event-4 handler outside any key
     * navigator the node is a command of the canvas.
     */
    public void layoutChildren() {
        if (binding != null && (widget = binding.start()) != null) {
            if (widget instanceof Component) {
                app.canvas.addItem((Component) widget);
            }
            widget.show();
            widget.activate();
        }
        boolean command = false;
        for (int i = 0; i < attributes.size(); i++) {
            // Keeps going after a match, so any handler that lists event 4 makes the node a
            // command.
            command |= handles(attributes.getItem(i), 4);
        }
        // Any selectable ancestor (a key navigator) takes the event-4 handler, so the node stays
        // off the canvas commands.
        for (Element e = parent; command && e != null; e = e.parent) {
            command = !e.isSelectable();
        }
        if (command) {
            app.canvas.addCommand(this);
        }
    }

    /**
     * Ends this node, early or when its time is up: its parent's finishItem
     * runs.
     */
    public final void end() {
        if (state == 2) {
            if (parent instanceof Group) {
                ((Group) parent).finishItem(this);
            } else {
                deactivate();
            }
        }
    }

    /**
     * Ends this node at once: stops and hides its actor, resets the node and
     * runs its end handlers.
     */
    public void deactivate() {
        // Runs before the state check, so a pending begin of a node that never started is
        // cancelled too.
        cancel();
        if (state != 2) {
            return;
        }
        // State 3 before the widget work and handlers, so an end() reached again from those
        // handlers finds the node no longer running.
        state = 3;
        if (widget != null) {
            widget.stop();
            widget.hide();
            // Drops the focus so the canvas keeps no hidden widget focused.
            if (app.canvas.focus == widget) {
                app.canvas.focus = null;
            }
        }
        app.canvas.removeCommand(this);
        reset();
        onFinished();
    }

    /**
     * Releases the actor and cancels the children's pending begins.
     */
    public void reset() {
        if (widget != null) {
            widget.release();
            widget = null;
        }
        // hasChildren is checked on every pass because children may be null after detachChildren.
        for (int i = 0; hasChildren() && i < children.size(); i++) {
            ((Action) children.getItem(i)).cancel();
        }
    }

    /**
     * Runs the end handlers (event 3), once, after the node has ended.
     */
    public final void onFinished() {
        if (state == 3) {
            // State 0 first, so handlers that end nodes again cannot run this event 3 twice.
            state = 0;
            perform(3);
        }
    }

    public final void release() {
        deactivate();
    }

    public void clearChildren() {
    }

    public void detachChildren() {
        children = null;
    }

    public void selectFirst() {
    }

    public void descendToLeaf() {
    }

    public boolean isLeaf() {
        return !hasChildren();
    }

    /**
     * @return the item before (0 up, 3 left) or after (1 right, 2 down) this
     *         one.
     */
    public final Action getNeighbor(int index) {
        // Any index other than 0 or 3 goes to the next sibling.
        return (Action) ((index == 0 || index == 3) ? previousSibling() : nextSibling());
    }

    /**
     * ENTER from a key navigator: performs event 6 on the active leaves
     * under this node.
     */
    public final void trigger(int depth) {
        if (!(this instanceof Group)) {
            perform(6);
            return;
        }
        final Vector active = ((Group) this).activeChildren;
        // Works on a copy because the triggered handlers may end children and change
        // activeChildren.
        final Object[] items = new Object[active.size()];
        active.copyInto(items);
        for (int i = 0; i < items.length; i++) {
            ((Action) items[i]).trigger(depth + 1);
        }
    }

    public final void onFocus() {
        app.canvas.focus = (widget instanceof Component) ? (Component) widget : null;
        app.canvas.repaint();
    }

    public final void onBlur() {
        app.canvas.focus = null;
        app.canvas.repaint();
    }

    /**
     * Runs, in order, the statements of each handler of the event.
     */
    public final void perform(int event) {
        for (int i = 0; i < attributes.size(); i++) {
            final KeyedItem handler = attributes.getItem(i);
            if (handles(handler, event)) {
                final String statements = handler.value;
                int from = 0, to;
                do {
                    // Splits on '&' and trims each part: "a & b" runs "a" then "b". An empty value
                    // still runs one empty statement, which execute ignores.
                    to = statements.indexOf('&', from);
                    execute(expandTemplate(statements.substring(from,
                            (to == -1) ? statements.length() : to), null).trim());
                    from = to + 1;
                } while (to != -1);
            }
        }
    }

    private static boolean handles(KeyedItem handler, int event) {
        // Wrapping both sides in '&' matches whole numbers only: key "3&14" handles 3 and 14 but
        // not 1 or 4.
        return ("&" + handler.key + "&").indexOf("&" + event + "&") != -1;
    }

    /**
     * Runs one statement: VAR>>TYPE%VALUE sets a variable, 2$ID ends the
     * node with that ID, 5$ID pushes the scene on the back stack and begins
     * the node with that ID.
     */
    private void execute(String statement) {
        int i = statement.indexOf(">>");
        if (i != -1) {
            // "v>>1%a ended" sets variable v with type "1" to "a ended". '%' is searched after
            // ">>".
            final int j = statement.indexOf('%', i);
            ((Settings) app.variables.findById(statement.substring(0, i)))
                    .updateValue(statement.substring(i + 2, j), statement.substring(j + 1));
        } else if ((i = statement.indexOf('$')) != -1) {
            final Action node = (Action) app.rootGroup.findById(statement.substring(i + 1));
            final String op = statement.substring(0, i);
            // An unknown ID and any op other than 2 and 5 are ignored.
            if (node == null) {
                return;
            } else if (op.equals("2")) {
                node.end();
            } else if (op.equals("5")) {
                // Pushes the group that holds this statement before the target is selected.
                app.pushNode((Group) ((this instanceof Group) ? this : parent));
                ((Group) node.parent).selectChild(node);
            }
        }
    }

    private void schedule(int delay, boolean begin) {
        // A node has at most one pending Tick: a new schedule replaces the old one.
        cancel();
        // One Timer, made on first use, serves every node. Its single thread only passes each Tick
        // to the event thread.
        if (clock == null) {
            clock = new Timer();
        }
        clock.schedule(tick = new Tick(begin), delay);
    }

    private void cancel() {
        if (tick != null) {
            tick.cancel();
            tick = null;
        }
    }

    /**
     * Begins or ends the node when its time comes, on the display's event
     * thread like the keys.
     */
    private final class Tick extends TimerTask {
        private final boolean begin;
        private boolean due = false;

        Tick(boolean begin) {
            this.begin = begin;
        }

        public void run() {
            // The first run is on the timer thread and only reposts this task through
            // callSerially. The second run, on the event thread, does the work.
            if (!due) {
                due = true;
                Display.getDisplay(app.app).callSerially(this);
            } else if (tick == this) {
                tick = null;
                if (!begin) {
                    end();
                } else if (((Group) parent).isExclusive()) {
                    ((Group) parent).selectItem(Action.this);
                } else {
                    activate(0);
                }
            }
        }
    }
}
