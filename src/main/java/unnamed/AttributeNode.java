package unnamed;

import java.util.Vector;

/**
 * Attribute node is a convenience class that adds a String-parsing
 * method for attributes. Inherits Element.
 * 
 * @see unnamed.KeyedItem
 */
public class AttributeNode extends Element {
    /**
     * Construct node with reference to controller containing it and its
     * type name.
     * 
     * @param app
     *            the unnamed.SceneController context owning this item
     * @param type
     *            The type name of the node
     */
    public AttributeNode(SceneController app, String type) {
        super(app, type);
    }

    /**
     * Read this item's attributes from a "key:value;key:value" string
     */
    public final void parseAttributes(final String paramString) {
        // An empty string or a trailing ';' leaves an empty last part, which has no ':' and is
        // skipped below.
        final Vector parts = new Vector(4);
        int delimPos;
        String tmpStr = paramString;
        while ((delimPos = tmpStr.indexOf(';')) != -1) {
            parts.addElement(tmpStr.substring(0, delimPos));
            tmpStr = tmpStr.substring(delimPos + 1);
        }
        /* last attribute doesn't have a semicolon after it */
        parts.addElement(tmpStr);

        String part;
        for (int i = 0; i < parts.size(); i++) {
            // Only the first ':' splits key from value, so "a:b:c" sets "a" to "b:c". Parts
            // without a colon are ignored.
            if ((delimPos = (part = (String) parts.elementAt(i)).indexOf(':')) != -1) {
                setAttribute(part.substring(0, delimPos), part.substring(delimPos + 1));
            }
        }
    }
}
