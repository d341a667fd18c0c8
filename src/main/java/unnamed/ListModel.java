/*
 * Keeps a list's items in the Vector given to the constructor, which is stored as passed rather
 * than copied, together with the selected index. Item listeners (Node) and selection listeners
 * (Cell) are held in two separate lists, and only a change of selection notifies anyone.
 */
package unnamed;

import java.util.Vector;

/**
 * The items of a list and its selected index.
 */
public final class ListModel {
    private final Vector items;
    /**
     * Starts at 0 even for an empty list, and nothing checks it against size().
     */
    private int selectedIndex;
    private final ListenerList dataListeners = new ListenerList();
    private final ListenerList selectionListeners = new ListenerList();

    public ListModel() {
        this(new Vector());
    }

    public ListModel(Vector items) {
        this.items = items;
    }

    public final int size() {
        return items.size();
    }

    public final Object getItem(int index) {
        return items.elementAt(index);
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Selects an item and tells the selection listeners.
     */
    public final void setSelectedIndex(int index) {
        int old = selectedIndex;
        selectedIndex = index;
        // An unchanged index sends nothing; moving from 0 to 3 calls notifyRange(0, 3).
        if (old != index) {
            selectionListeners.notifyRange(old, index);
        }
    }

    public final void addListener(Node listener) {
        dataListeners.addListener(listener);
    }

    public final void removeListener(Node listener) {
        dataListeners.removeListener(listener);
    }

    /**
     * The listener's type picks the list: a Cell hears selection changes, while a Node goes into
     * the item listener list.
     */
    public final void addListener(Cell listener) {
        selectionListeners.addListener(listener);
    }

    public final void removeListener(Cell listener) {
        selectionListeners.removeListener(listener);
    }
}
