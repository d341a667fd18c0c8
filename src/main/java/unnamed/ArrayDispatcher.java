/*
 * Runs a pending listener notification held by a ListenerList, but only on the event thread. It
 * picks the ListenerList callback from the runtime type of the owner's pending array, and reads
 * the pending array and argument afresh from the owner for each check.
 */
package unnamed;

final class ArrayDispatcher implements Runnable {

    private final ListenerList owner;

    ArrayDispatcher(ListenerList owner) {
        this.owner = owner;
    }

    public final void run() {
        // Only runs on the event thread; otherwise it throws.
        if (!KeyMapper.getInstance().isEventThread()) {
            throw new IllegalStateException("This method should not be invoked by external code!");
        }
        // An array of none of these four types makes run do nothing. For Node and Cell arrays the
        // argument is an int array whose first two entries are passed as a range.
        if (ListenerList.getPendingArray(owner) instanceof EventHandler[]) {
            ListenerList.invokeListenersFor(owner, (EventHandler[]) ListenerList.getPendingArray(owner), (CommandEvent) ListenerList.getPendingArg(owner));
        } else if (ListenerList.getPendingArray(owner) instanceof FocusListener[]) {
            ListenerList.invokeFocusFor(owner, (FocusListener[]) ListenerList.getPendingArray(owner), (Widget) ListenerList.getPendingArg(owner));
        } else if (ListenerList.getPendingArray(owner) instanceof Node[]) {
            ListenerList.invokeRangeFor(owner, (Node[]) ListenerList.getPendingArray(owner), ((int[]) ListenerList.getPendingArg(owner))[0], ((int[]) ListenerList.getPendingArg(owner))[1]);
        } else if (ListenerList.getPendingArray(owner) instanceof Cell[]) {
            ListenerList.invokeRangeOn(owner, (Cell[]) ListenerList.getPendingArray(owner), ((int[]) ListenerList.getPendingArg(owner))[0], ((int[]) ListenerList.getPendingArg(owner))[1]);
        }
    }
}
