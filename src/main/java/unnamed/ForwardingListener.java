/*
 * Forwards list notifications to a ListBox: a change to a range of items resets that range of its
 * view, and a selection change requests a new layout.
 */
package unnamed;

final class ForwardingListener implements Cell, Node {
	private final ListBox target;

	private ForwardingListener(ListBox target, byte unused) {
		this.target = target;
	}

	public final void itemsChanged(int from, int to) {
		target.resetView(from, to);
	}

	public final void selectionChanged() {
		target.requestLayout();
	}

	ForwardingListener(ListBox target) {
		this(target, (byte) 0);
	}
}
