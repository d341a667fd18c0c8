package unnamed;

/**
 * EN: Deferred task — either dispatches a root or queues a callback once a dialog is ready, or runs a plain task. RU: Отсроченная задача —
 * выполняет переход на корень, добавляет обработчик после готовности диалога либо выполняет обычную задачу.
 */
final class DeferredTask implements Runnable {

    private RuntimeException error;

    private boolean finished = false;

    private Runnable task;

    private int kind;

    private Root target;

    /**
     * Обработчик, добавляемый в очередь событий цели после её готовности.
     */
    private Painter callback;

    /**
     * Для задач переходов на уровне форм.
     * 
     * @param callback
     *            - callback queued on the target once it is ready. May be null.
     */
    public DeferredTask(Root root, Painter callback) {
        this.target = root;
        this.callback = callback;
    }

    /** Plain task; kind selects how it is run. */
    public DeferredTask(Runnable task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    public final RuntimeException getError() {
        return error;
    }

    public final boolean isFinished() {
        return finished;
    }

    public final void run() {

        if (this.target != null) {

            if (callback == null) {
                KeyMapper.getInstance().setForm(target);
            } else {
                // RU ожидание.
                Dialog dialog = (Dialog) target;
                // Polls every 40 ms under the shared lock until the dialog reports ready.
                while (!dialog.isReady()) {
                    try {
                        synchronized (KeyMapper.LOCK) {
                            KeyMapper.LOCK.wait(40L);
                        }
                    } catch (InterruptedException e) {
                    }
                }

                target.getEventQueue().add(callback);
            }
        } else {

            switch (this.kind) {

                // Kind 1 keeps a RuntimeException for getError() instead of propagating it, and
                // never sets finished.
                case 1:
                    try {
                        task.run();
                    } catch (RuntimeException error) {
                        this.error = error;
                    }
                    break;

                case 0:
                    task.run();
                    finished = true;
                    // Kind 0 marks finished before notifying, so a waiter that wakes up sees the
                    // flag set.
                    synchronized (KeyMapper.LOCK) {
                        KeyMapper.LOCK.notify();
                    }
                    break;

                case 2:
                    // RU ожидание выполнения задачи
                    // The task is a kind 0 DeferredTask run on another thread; its finished flag
                    // ends the wait.
                    while (!((DeferredTask) task).isFinished()) {

                        synchronized (KeyMapper.LOCK) {
                            try {
                                KeyMapper.LOCK.wait(40L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;

            }
        }
    }

}
