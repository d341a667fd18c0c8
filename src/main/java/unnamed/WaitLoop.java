package unnamed;

/**
 * Loop that waits on KeyMapper.LOCK
 * until it is marked done or its thread is interrupted.
 *
 */
final class WaitLoop implements Runnable {

    private final StorageImpl storage;
    private boolean done;

    WaitLoop(StorageImpl storage) {
        this.storage = storage;
    }

    public final void run() {
        // Wakes at least every 50 ms to recheck done, since done is not volatile and may be read
        // late.
        while (!done) {
            synchronized(KeyMapper.LOCK) {
                try {
                    KeyMapper.LOCK.wait(50L);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    public final void setDone(boolean done) {
        this.done = done;

        synchronized(KeyMapper.LOCK) {
            // notify wakes the loop early instead of waiting out the timeout.
            KeyMapper.LOCK.notify();
        }
    }
}
