package unnamed;

import java.util.Vector;

/**
 * Holds listeners and delivers notifications to them on the event thread.
 */
public final class ListenerList {
	/**
	 * The registered listeners.
	 */
	private Vector listeners;

	/**
	 * The listeners waiting for a dispatch on the event thread
	 */
	private Object[] pendingArray;
	private Object pendingArg;
	private final Runnable dispatchTask = new ArrayDispatcher(this);

	/**
	 * Adds a listener.
	 * 
	 * @param listener
	 *            The listener to be added
	 */
	public final synchronized void addListener(Object listener) {
		if (listeners == null)
			listeners = new Vector();
		listeners.addElement(listener);
	}

	/**
	 * Removes a listener.
	 * 
	 * @param listener
	 *            The listener to be removed
	 */
	public final synchronized void removeListener(Object listener) {
		if (listeners != null) {
			listeners.removeElement(listener);
		}
	}

	private static void invokeRange(Cell[] cells, int max, int min) {
		// The range values are not passed on; each cell only gets a refresh.
		for (int i = 0; i < cells.length; i++) {
			cells[i].selectionChanged();
		}
	}

	/**
	 * Listeners are always invoked on the event thread. If the calling thread
	 * is not the event thread the listeners are dispatched on the event
	 * thread.
	 * 
	 * @param eventObject
	 */
	public final void notifyListeners(CommandEvent eventObject) {
		// Read outside the lock, so a listener added concurrently may miss this notification.
		if (listeners == null || listeners.size() == 0) {
			return;
		}

		EventHandler[] listenerCopy;
		// Listeners are copied under the lock and then called outside it, so a listener may add or
		// remove listeners while being notified.
		synchronized (this) {
			listenerCopy = new EventHandler[listeners.size()];

			for (int i = 0; i < listenerCopy.length; i++) {
				// Every listener in this list must be an EventHandler, or this cast fails.
				listenerCopy[i] = (EventHandler) listeners.elementAt(i);
			}
		}

		if (KeyMapper.getInstance().isEventThread()) {
			invokeListeners(listenerCopy, eventObject);
		} else {
			// Each post carries its pair in a list of its own, so a later post made before the
			// dispatcher runs cannot overwrite it.
			ListenerList pending = new ListenerList();
			pending.pendingArray = listenerCopy;
			pending.pendingArg = eventObject;
			KeyMapper.getInstance().post(pending.dispatchTask);
		}
	}

	public final void notifyRange(int v, int h) {
		if (listeners == null || listeners.size() == 0) {
			return;
		}

		Cell[] listenerCopy;
		synchronized (this) {
			listenerCopy = new Cell[listeners.size()];

			for (int i = 0; i < listenerCopy.length; i++) {
				listenerCopy[i] = (Cell) listeners.elementAt(i);
			}
		}

		if (KeyMapper.getInstance().isEventThread()) {
			invokeRange(listenerCopy, v, h);
		} else {
			ListenerList pending = new ListenerList();
			pending.pendingArray = listenerCopy;
			// The range travels as a two element array, vertical first.
			pending.pendingArg = new int[] {v, h};
			KeyMapper.getInstance().post(pending.dispatchTask);
		}
	}

	private static void invokeListeners(EventHandler[] listenerCopy,
			CommandEvent eventObject) {
		for (int i = 0; i < listenerCopy.length; i++) {
			listenerCopy[i].handleEvent(eventObject);
		}
	}

	public final void notifyFocus(Widget focus) {
		if (listeners == null || listeners.size() == 0) {
			return;
		}

		FocusListener[] listenerCopy;
		synchronized (this) {
			listenerCopy = new FocusListener[listeners.size()];

			for (int i = 0; i < listenerCopy.length; i++) {
				listenerCopy[i] = (FocusListener) listeners.elementAt(i);
			}
		}

		if (KeyMapper.getInstance().isEventThread()) {
			invokeFocus(listenerCopy, focus);
		} else {
			ListenerList pending = new ListenerList();
			pending.pendingArray = listenerCopy;
			pending.pendingArg = focus;
			KeyMapper.getInstance().post(pending.dispatchTask);
		}
	}

	/**
	 * Tells the listeners whether the widget gained or lost focus.
	 * 
	 * @param listenerCopy
	 * @param focus
	 */
	private static void invokeFocus(FocusListener[] listenerCopy, Widget focus) {
		// The grab state of the widget at dispatch time decides between gained and lost.
		if (focus.isGrabbed()) {
			for (int i = 0; i < listenerCopy.length; i++) {
				listenerCopy[i].onFocusGained(focus);
			}
		} else {
			for (int i = 0; i < listenerCopy.length; i++) {
				listenerCopy[i].onFocusLost(focus);
			}
		}
	}

	static Object[] getPendingArray(ListenerList group) {
		return group.pendingArray;
	}

	static Object getPendingArg(ListenerList group) {
		return group.pendingArg;
	}

	static void invokeListenersFor(ListenerList group,
			EventHandler[] listenerCopy, CommandEvent eventObject) {
		invokeListeners(listenerCopy, eventObject);
	}

	static void invokeFocusFor(ListenerList group,
			FocusListener[] listenerCopy, Widget focus) {
		invokeFocus(listenerCopy, focus);
	}

	/**
	 * For the dispatcher to forward a range to the listeners.
	 */
	static void invokeRangeFor(ListenerList group, Node[] listenerCopy, int x, int y) {
		for (int i = 0; i < listenerCopy.length; i++) {
			listenerCopy[i].itemsChanged(x, y);
		}
	}

	/**
	 * For the cell to be able to dispatch events through the same queue.
	 */
	static void invokeRangeOn(ListenerList group, Cell[] listenerCopy, int x,
			int y) {
		invokeRange(listenerCopy, x, y);
	}
}
