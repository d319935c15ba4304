package unnamed;

import java.util.Vector;

/**
 * Unsorted list of keyed items.
 */
public final class ItemList  extends Vector {
    
    /**
     * Construct a new item list.
     */
    public ItemList(){
        super(4);       
    }

    /**
     * Modify if exists or (non-sorted) add if not.
     * 
     * @param item The item to add to the index.
     * @return The stored element
     */
    public final KeyedItem putItem(final KeyedItem item) {
        // item.key must be non-null, because indexOfKey calls equals on it.
        final KeyedItem oldItem = getByKey(item.key);
        if (oldItem != null) {
            // Replacement keeps the old item's position. Only the first item with this key is
            // replaced, so later duplicates stay.
            setElementAt(item, indexOf(oldItem));
        } else {
            addElement(item);
        }
        return item;
    }

    /**
     * Move an element to the end of this list
     * 
     * @param item The item to move
     */
    public final void moveToEnd(KeyedItem item) {
        // An item not yet in the list is still appended.
        final int idx = indexOf(item);
        if (idx != -1) {
            removeElementAt(idx);
        }
        addElement(item);
    }

    /**
     * Find the item in this sequence that matches the key
     * 
     * @param key
     *            The key of the item to find.
     */
    public final KeyedItem getByKey(final String key) {
        final int idx = indexOfKey(key);
        KeyedItem item = null;
        if (idx != -1) {
            item = (KeyedItem) elementAt(idx);
        }
        return item;
    }

    /**
     * Return the (zero-based) index of the first occurrence of the argument
     * 'keyVal', in this list; returns -1 if the object is not found. The equals
     * method is used to compare items from this list with 'keyVal', so any
     * Object is allowed.
     */
    private int indexOfKey(final Object keyVal) {
        KeyedItem el;
        for (int i = 0, l = size(); i < l; i++) {
            el = (KeyedItem) elementAt(i);
            // Items are compared by key, not identity. The first match wins.
            if (keyVal.equals(el.key))
                return i;
        }
        return -1;
    }

    public final KeyedItem getItem(final int i){
        KeyedItem item;
        // Any index out of range, negative or too large, gives null instead of throwing.
        try {
            item = (KeyedItem) elementAt(i);
        } catch (ArrayIndexOutOfBoundsException e) {
            item = null;
        }
        return item;
    }
}
