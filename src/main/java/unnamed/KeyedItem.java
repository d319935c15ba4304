package unnamed;

/**
 * An item that an {@link ItemList} finds by its key. For an Element the
 * key is its tag name, which Group and KeyNavigator read as name.
 */
public class KeyedItem {
    public String key;
    public String name;
    public String value;

    public String getValue() {
        return value;
    }
}
