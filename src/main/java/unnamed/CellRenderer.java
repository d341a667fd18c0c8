package unnamed;

/**
 * Turns the items of a list into widgets that the list paints.
 */
public interface CellRenderer {
    /**
     * Returns a widget showing the item.
     *
     * @param item the item
     * @param position the index of the item
     * @param selected whether the item is the selected one
     */
    public Widget populate(Object item, int position, boolean selected);

    /**
     * Returns the widget painted under the selected item, or null.
     */
    public Widget reset();
}
