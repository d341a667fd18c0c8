package unnamed;

/**
 * Listens for changes of the items of a list model.
 */
public interface Node {
    /**
     * The items between the two indexes changed.
     */
    public void itemsChanged(int from, int to);
}
