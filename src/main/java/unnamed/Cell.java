package unnamed;

/**
 * Listens for changes of the selection of a list model.
 */
public interface Cell {
    /**
     * The selection changed.
     */
    public void selectionChanged();
}
