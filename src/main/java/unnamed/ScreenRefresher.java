package unnamed;

/**
 * Refreshes the owner's display when it is
 * the current one.
 */
final class ScreenRefresher implements Runnable {
    private final RefreshTarget target;

    ScreenRefresher(RefreshTarget target) {
        this.target = target;
    }
    public final void run() {
        // Only the display that is current is flushed, so hidden screens do no drawing.
        if (StorageImpl.findDisplay(RefreshTarget.getOwner(target)).getDisplay() == Context.getInstance().getCurrentDisplay()) {
                StorageImpl.findDisplay(RefreshTarget.getOwner(target)).getDisplay().flush();
        }
    }
}
