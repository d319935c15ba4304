package unnamed;

/**
 * A named value of an Element.
 */
public final class Attribute extends KeyedItem {

    public Attribute(String name) {
        key = name;
    }

    /**
     * @return the value as a number, -1 when it is none.
     */
    public final int getIntValue() {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
