package unnamed;

/**
 * Refreshes the owner's display when it is
 * the current one.
 */
final class ScreenRefresher implements Runnable {
    private final CommandHandler handler;

    ScreenRefresher(CommandHandler handler) {
        this.handler = handler;
    }
    public final void run() {
        // Only the display that is current is flushed, so hidden screens do no drawing.
        if (StorageImpl.getTarget(CommandHandler.getOwner(handler)).getContainer() == KeyMapper.getInstance().getCurrent()) {
                StorageImpl.getTarget(CommandHandler.getOwner(handler)).getContainer().flush();
        }
    }
}
