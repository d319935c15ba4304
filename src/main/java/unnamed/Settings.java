package unnamed;

import java.util.Vector;

/**
 * A scene variable (attributes ID, type and value) under
 * {@link SceneController#variables}. Remembers the widgets that show it and
 * reloads them when its value changes.
 */
public final class Settings extends AttributeNode {
    private final Vector viewers = new Vector(2);

    public Settings(SceneController app) {
        super(app, "Settings");
    }

    /**
     * Remembers a widget that shows this variable.
     */
    public final void refresh(Object param) {
        if (param instanceof Widget && !viewers.contains(param)) {
            viewers.addElement(param);
        }
    }

    /**
     * Stores the value and makes each widget that shows it reload and
     * repaint; released widgets are forgotten.
     */
    public final void updateValue(String type, String value) {
        setAttribute("value", value);
        for (int i = viewers.size() - 1; i >= 0; i--) {
            Widget viewer = (Widget) viewers.elementAt(i);
            if (viewer.state == 6) {
                viewers.removeElementAt(i);
            } else {
                viewer.reload();
            }
        }
    }
}
