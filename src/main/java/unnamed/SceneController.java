package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tellazo.mobile.application.Ctmanmobile;

/**
 * Manages scene loading, shows loading screens and handles back button
 * logic.
 * 
 * @see unnamed.Group
 * @see unnamed.ActionBinding
 */
public final class SceneController implements CommandListener {
    private Command backCommand = new Command("Back", Command.BACK, 1);
    public Ctmanmobile app;
    public Element variables;
    private Element actorRoot;
    public Group rootGroup;
    public GameScreen canvas;
    private Vector backStack = new Vector(4);
    public Vector exclusiveNodes = new Vector(3);
    private int layoutMode, contentWidth, contentHeight;
    private Image waitImage;
    public int waitImageHeight = 0, waitImageY = 0, waitImageX = 0;
    public boolean busy = false;
    public Font waitFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    /**
     * Measured once, with waitFont, so that paintWait can centre the text.
     */
    public int waitTextWidth = waitFont.stringWidth("Please wait ...") + 1;
    public int screenWidth;
    public int screenHeight;

    /**
     * Command handler for master listener.
     */
    public final void commandAction(Command c, Displayable d) {
        int type;
        // The exit path tears down the scene. destroy also clears the back command and back stack.
        if ((type = c.getCommandType()) == Command.EXIT) {
            app.exitApp();
            this.destroy();
            System.gc();
        } else if (type == Command.BACK) {
            // setBusy repaints, so the wait screen is shown while the back stack unwinds and
            // cleared afterwards.
            setBusy(true);
            popNode();
            setBusy(false);
        }
    }

    /**
     * Sets layout dimensions and mode. Must be called prior to {@link #show}
     */
    public final void setLayout(int width, int height, int layoutMode) {
        contentWidth = width;
        contentHeight = height;
        this.layoutMode = layoutMode;
    }

    /**
     * Initialises GameScreen canvas, sets up layout and loads wait image.
     */
    public final void show(Ctmanmobile app) {
        this.canvas = new GameScreen(this);
        this.canvas.setFullScreenMode(true);
        this.screenWidth = this.canvas.getWidth();
        this.screenHeight = this.canvas.getHeight();
        // Only modes 1 and 8 offset the content. Any other value leaves it at the top-left corner.
        switch (layoutMode) {
            /* centred horizontally */
            case 1:
                // If the content is wider than the screen, the offset is clamped to 0 rather than
                // going negative. For example, a screen 240 wide and content 176 wide gives
                // offsetX 32.
                this.canvas.offsetX = (screenWidth - contentWidth) > 0 ? ((screenWidth - contentWidth) / 2)
                        : 0;
                this.canvas.offsetY = 0;
                break;
            /* centred horizontally and vertically */
            case 8:
                this.canvas.offsetX = (screenWidth - contentWidth) > 0 ? ((screenWidth - contentWidth) / 2)
                        : 0;
                this.canvas.offsetY = (screenHeight - contentHeight) > 0 ? ((screenHeight - contentHeight) / 2)
                        : 0;
                break;
            default:
                this.canvas.offsetX = 0;
                this.canvas.offsetY = 0;
        }
        this.app = app;
        Display display = Display.getDisplay(app);
        Command exit = new Command("Exit", Command.EXIT, 0);
        this.canvas.addCommand(exit);
        this.canvas.setCommandListener(this);
        display.setCurrent(canvas);
        try {
            // Only IOException is caught. waitImage then stays null, and paintWait draws only the
            // text, at y 0.
            this.waitImage = Image.createImage("/waitImage.png");
            if (this.waitImage != null) {
                this.waitImageHeight = this.waitImage.getHeight();
                // Centres the image. For example, a 240x320 screen and a 100x50 image give x 70
                // and y 135.
                this.waitImageX = (this.screenWidth - (this.waitImage.getWidth())) / 2;
                this.waitImageY = (this.screenHeight - this.waitImageHeight) / 2;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the named action from the action binding pool.
     * 
     * @param name the name of the action. Actions are referred to by
     * the string "Exec"+name in their ID attribute.
     * @return unnamed.ActionBinding
     */
    public final ActionBinding findAction(String name) {
        // IDs carry the "Exec" prefix that buildActors adds. buildActors must have run first.
        return (ActionBinding) actorRoot.findById("Exec" + name);
    }

    /**
     * Pushes the nearest group (this one or an ancestor) that has bindings
     * onto the back stack, adding the back command when the stack was empty.
     */
    public final void pushNode(Group group) {
        // Climbs through Group parents until one has bindings. If none has bindings, nothing is
        // pushed.
        while (group.bindings == null && group.parent instanceof Group)
            group = (Group) group.parent;
        if (group.bindings != null) {
            // The back command is added only when the stack goes from empty to non-empty, and
            // popNode removes it when the stack empties again.
            if (backStack.isEmpty()) {
                canvas.addCommand(backCommand);
            }
            backStack.addElement(group);
        }
    }

    /**
     * Returns the back stack to the previous root.
     */
    private void popNode() {
        // Assumes a non-empty stack. The back command exists only while the stack holds entries.
        this.canvas.focus = null;
        // Time and exclusive nodes are taken from the top entry before it is removed.
        final int time = ((Action) backStack.lastElement())
                .getRootTime(0);
        this.collectExclusive((Action) backStack.lastElement());
        backStack.removeElementAt(backStack.size() - 1);
        if (backStack.isEmpty()) {
            this.canvas.removeCommand(backCommand);
        }
        // Deactivate before beginAt, so the tree restarts from its default state. exclusiveNodes
        // stays filled during refresh and is cleared only after it.
        resetState();
        refresh(time);
        exclusiveNodes.removeAllElements();
    }

    /**
     * Releases the root group.
     */
    public final void releaseRoot() {
        if (rootGroup != null) {
            rootGroup.release();
        }
    }

    /**
     * Calls {@link Group#beginAt} and repaints.
     */
    public final void refresh(final int time) {
        if (rootGroup != null) {
            rootGroup.beginAt(time);
            canvas.repaint();
        }
    }

    /**
     * Puts the root group back into its default state.
     */
    public final void resetState() {
        if (rootGroup != null) {
            rootGroup.deactivate();
        }
    }

    /**
     * Releases all objects of the current scene.
     */
    public final void destroy() {
        if (rootGroup != null) {
            rootGroup.deactivate();
            rootGroup.clearChildren();
        }
        if (actorRoot != null) {
            actorRoot.children.removeAllElements();
            actorRoot = null;
        }
        // canvas is set only by show, so destroy needs show to have run.
        canvas.clearAll();
        backCommand = null;
        backStack.removeAllElements();
        rootGroup = null;
        waitImage = null;
    }

    /**
     * Replaces the variable list with Settings entries (ID, type, value)
     * built from the rows given.
     * 
     * @param dataRows The data to create from.
     */
    public final void buildVariables(final String[][] dataRows) {
        // Uses columns 1 to 3 as ID, type and value. Column 0 is ignored, and every row needs at
        // least four columns.
        variables = new Element(this, "VARs");
        final int nRows = dataRows.length;

        Element attrib;
        for (int row = 0; row < nRows; row++) {
            attrib = new Settings(this);
            attrib.setAttribute("ID", dataRows[row][1]);
            attrib.setAttribute("type", dataRows[row][2]);
            attrib.setAttribute("value", dataRows[row][3]);
            variables.attach(attrib);
        }
    }

    /**
     * Creates action bindings under the actor root from the data given.
     * 
     * @param dataRows The array to create actors from.
     */
    public final void buildActors(final String[][] dataRows) {
        actorRoot = new Element(this, "Actor_Root");
        final int nRows = dataRows.length;
        AttributeNode action = null;
        boolean variableFlag;
        // Rows that differ only in their ID column share one AttributeNode, but each row still
        // gets its own ActionBinding. For example, {"Text","A","x:1","hi"} and
        // {"Text","B","x:1","hi"} both use the key "Textx:1hi".
        Hashtable actionCache = new Hashtable(nRows);
        String cacheKey;
        for (int row = 0; row < nRows; row++) {
            variableFlag = false;
            // Variable rows look up column 4 among the variables, so buildVariables must run
            // first. These rows bypass the cache.
            if (dataRows[row][0].equals("Variable")) {
                action = (AttributeNode) variables.findById(dataRows[row][4]);
                variableFlag = true;
            } else {
                /*
                 * Use the concatenation of the row (sans ID) as the
                 * cache key and check if a matching action is present in the
                 * cache.
                 */
                cacheKey = "";
                for (int i = 0; i < dataRows[row].length; i++) {
                    if (i != 1) {
                        cacheKey += dataRows[row][i];
                    }
                }
                action = (AttributeNode) actionCache.get(cacheKey);
                if (action == null) {
                    action = new AttributeNode(this, dataRows[row][0]);
                    // Column 2 holds "key:value;..." attributes. Column 3 is read only for Text
                    // rows.
                    action.parseAttributes(dataRows[row][2]);
                    if (dataRows[row][0].equals("Text")) {
                        action.setAttribute("TextValue", dataRows[row][3]);
                    }
                    actionCache.put(cacheKey, action);
                }
            }
            // The "Exec" prefix matches what findAction looks up.
            addAction(action, variableFlag).setAttribute("ID", "Exec"
                    + dataRows[row][1]);
        }
        // The cache lives only for one call, so nodes are never shared across calls.
        actionCache.clear();
    }

    private final ActionBinding addAction(final AttributeNode action, final boolean variableFlag) {
        ActionBinding binding = new ActionBinding(this);
        binding.resources = action;
        binding.variable = variableFlag;
        actorRoot.attach(binding);
        return binding;
    }

    /**
     * Creates bounds from the rows given, one per distinct key, and links
     * each row's item to them.
     * 
     * @param groupRows The data to create from.
     */
    public final void buildGroups(final String[][] groupRows) {
        final int nRows = groupRows.length;
        String key;
        Bounds bounds;
        // One Bounds per distinct column-1 value. Column 0 names the item linked to it.
        Hashtable boundsCache = new Hashtable(nRows);
        for (int row = 0; row < nRows; row++) {
            key = groupRows[row][1];
            /* Retrieve bounds rect if there is one already */
            bounds = (Bounds) boundsCache.get(key);
            if (bounds == null) {
                /* Create and cache the rect */
                bounds = new Bounds(groupRows[row][1]);
                boundsCache.put(key, bounds);
            }
            /* Link the row's item to these bounds */
            bounds.linkTo(groupRows[row][0], this);
        }
        boundsCache.clear();
    }

    private static int parseIntOrMax(final String str) {
        try {
            // Any non-numeric field, including an empty one, becomes Integer.MAX_VALUE. For
            // example, "0::500" gives 0, MAX_VALUE and 500.
            return Integer.parseInt(str);
        } catch (NumberFormatException nfe) {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Creates the node tree from rows. A row with an empty parent column
     * becomes the root group; rows marked DEPENDENT only set the type of
     * an existing node.
     * 
     * @param nodeRows The data to create from.
     * @param root - The group to attach under. Pass null to start at the
     * first row and attach under the root group.
     */
    public final void buildTree(final String[][] nodeRows, Group root) {
        final int nRows = nodeRows.length;
        // When a root is passed, row 0 is skipped.
        final int firstRow = (root == null) ? 0 : 1;
        Action item;
        for (int row = firstRow; row < nRows; row++) {
            if (nodeRows[row][1].equals("DEPENDENT")) {
                // Without a root, a DEPENDENT row always retypes rootGroup, whatever column 3
                // holds.
                item = (root != null) ? (Action) root.findById(nodeRows[row][3])
                                : rootGroup;
                item.setType(nodeRows[row][0]);
            } else {
                // Column 1 needs at least two colons, or substring throws. With more colons, the
                // middle field spans the inner ones and parses to MAX_VALUE.
                int firstColon = nodeRows[row][1].indexOf(":");
                int lastColon = nodeRows[row][1].lastIndexOf(':');
                final int[] timing = new int[3];
                timing[0] = parseIntOrMax(nodeRows[row][1].substring(0,
                        firstColon));
                timing[1] = parseIntOrMax(nodeRows[row][1].substring(
                        firstColon + 1, lastColon));
                timing[2] = parseIntOrMax(nodeRows[row][1].substring(lastColon + 1));
                // Matched as a substring of "seq|excl|par", so any fragment of it, such as "eq",
                // also makes a Group.
                if ("seq|excl|par".indexOf(nodeRows[row][0]) != -1) {
                    item = new Group(this, nodeRows[row][0], timing[0],
                            timing[1], timing[2], nodeRows[row][2]);
                } else if (nodeRows[row][0].indexOf("NAV_") != -1) {
                    // substring(4) drops the first four characters, the "NAV_" prefix. Column 4
                    // goes to the constructor.
                    item = new KeyNavigator(this,
                            nodeRows[row][0].substring(4), timing[0],
                            timing[1], timing[2], nodeRows[row][4],
                            nodeRows[row][2]);
                } else {
                    item = new Action(this, timing[0], timing[1], timing[2],
                            nodeRows[row][2]);
                    item.setType(nodeRows[row][0]);
                }

                // An empty parent column marks the root. That row's type must produce a Group, or
                // the cast throws.
                if (nodeRows[row][3].equals("")) {
                    rootGroup = (Group) item;
                } else {
                    // Parents are looked up under rootGroup, so the root row must come before its
                    // descendants.
                    if (root == null) {
                        root = rootGroup;
                    }
                    Element parentNode = root.findById(nodeRows[row][3]);
                    parentNode.attach(item);
                    // Children of a KeyNavigator are also registered as its navigable items.
                    if (parentNode instanceof KeyNavigator) {
                        ((KeyNavigator) parentNode).addItem(item);
                    }
                }
                /*
                 * Pass attributes to the new child. For KeyNavigators
                 * column 4 goes to the constructor, so attributes start
                 * at column 5.
                 */
                if ((!nodeRows[row][0].startsWith("NAV_")
                        && nodeRows[row].length >= 5)
                        || (nodeRows[row][0].startsWith("NAV_") && nodeRows[row].length > 5)) {
                    int k = 4;
                    if (nodeRows[row][0].startsWith("NAV_")) {
                        k = 5;
                    }
                    for (int i = k; i < nodeRows[row].length; i++) {
                        // Each extra column is "key:value", split at the first colon. A column
                        // without a colon throws.
                        item.putAttribute(nodeRows[row][i].substring(0,
                                nodeRows[row][i].indexOf(":")),
                                nodeRows[row][i].substring(nodeRows[row][i].indexOf(":") + 1));
                    }
                }
            }
        }
    }

    public final void setRootData(String[][] bindings) {
        // bindings[0][0] names the target group. The whole array is stored on it.
        Group root = (Group) rootGroup.findById(bindings[0][0]);
        root.bindings = bindings;
    }

    /**
     * Builds exclusiveNodes list by ascending the tree from the specified
     * node.
     */
    public final void collectExclusive(Action src) {
        exclusiveNodes.removeAllElements();
        Element node = src, parent;
        while ((parent = node.parent) != null) {
            // Records the child on the path below each "excl" ancestor, nearest first, including
            // src itself when its parent is one.
            if (parent.key.equals("excl")) {
                exclusiveNodes.addElement(node);
            }
            node = parent;
        }
    }

    /**
     * Renders wait image, if present, and the wait text
     * 
     * @param g The graphics object
     */
    public final void paintWait(Graphics g) {
        if (waitImage != null) {
            g.drawImage(waitImage, waitImageX, waitImageY, Graphics.TOP
                    | Graphics.LEFT);
        }
        g.setFont(waitFont);
        g.setColor(102, 102, 0);
        // The text sits just below the wait image, or at the top when there is no image.
        g.drawString("Please wait ...", (screenWidth - waitTextWidth) / 2,
                waitImageY + waitImageHeight, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Sets whether the controller has any long processes pending and
     * repaints.
     */
    public final void setBusy(boolean isBusy) {
        this.busy = isBusy;
        this.canvas.repaint();
    }
}
