package unnamed;

/**
 * Refreshes the owner's display when it is
 * the current one.
 */
final class ScreenRefresher implements Runnable {
    private final CommandHandler target;

    ScreenRefresher(CommandHandler target) {
        this.target = target;
    }
    public final void run() {
        // Only the display that is current is flushed, so hidden screens do no drawing.
        if (StorageImpl.getTarget(CommandHandler.getOwner(target)).getContainer() == KeyMapper.getInstance().getCurrent()) {
                StorageImpl.getTarget(CommandHandler.getOwner(target)).getContainer().flush();
        }
    }
}
