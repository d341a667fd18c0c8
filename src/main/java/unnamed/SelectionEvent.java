package unnamed;

/**
 * A list item was chosen; the source is the list.
 */
public final class SelectionEvent extends CommandEvent {
    public SelectionEvent(ListBox source) {
        // Only the list is passed; the second value is left null.
        super(source, null);
    }
}
