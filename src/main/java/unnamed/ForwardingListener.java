package unnamed;

/**
 * Forwards range and refresh notifications to a single target.
 */
final class ForwardingListener implements Cell, Node {
	private final ListBox target;

	private ForwardingListener(ListBox target, byte unused) {
		this.target = target;
	}

	public final void forwardRange(int v, int h) {
		// Arguments are passed on in the same order, vertical first.
		target.resetView(v, h);
	}

	public final void forwardRefresh() {
		target.requestLayout();
	}

	ForwardingListener(ListBox target) {
		this(target, (byte) 0);
	}
}
