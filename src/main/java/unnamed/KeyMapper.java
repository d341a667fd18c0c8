package unnamed;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * The display of the toolkit: the event thread that runs posted tasks, delivers the keys and
 * the pointer to the current form, animates and paints it; the current form; the mapping of
 * key codes to game actions; the native text editor.
 */
public final class KeyMapper implements Runnable {
    /** The lock of the event queue, also waited on by blocking calls. */
    public static final Object LOCK = new Object();

    /** Game actions of the key codes, as the platform maps them. */
    static final int UP = 1;
    static final int LEFT = 2;
    static final int RIGHT = 5;
    static final int DOWN = 6;
    static final int FIRE = 8;

    /** Key codes of the left and right soft keys. */
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;

    /** Milliseconds between animation frames. */
    private static final int FRAME = 50;

    private static KeyMapper instance;

    private final Storage storage;
    private final Vector queue = new Vector();
    private Thread eventThread;
    private Root current;
    private boolean repaintPending;
    private boolean active = true;
    private Painter2 screenPainter;

    private KeyMapper() {
        storage = DefaultFactory.create();
    }

    /**
     * Synchronized so two threads cannot create two instances.
     */
    public static synchronized KeyMapper getInstance() {
        if (instance == null) {
            instance = new KeyMapper();
        }
        return instance;
    }

    /**
     * Binds the toolkit to the MIDlet's display and shows its canvas.
     */
    public static void setContext(MIDlet midlet) {
        KeyMapper mapper = getInstance();
        mapper.storage.setDisplay(midlet);
        mapper.storage.showCanvas();
        mapper.repaint();
    }

    public final Storage getStorage() {
        return storage;
    }

    // ---------------------------------------------------------------- event thread

    /**
     * Runs the task on the event thread, after the tasks posted before it.
     */
    public final void post(Runnable task) {
        synchronized (LOCK) {
            // notifyAll wakes the event thread from its frame wait so the task runs without delay.
            queue.addElement(task);
            startThread();
            LOCK.notifyAll();
        }
    }

    private void startThread() {
        // Callers hold LOCK, so the thread is started only once, on the first post or repaint.
        if (eventThread == null) {
            eventThread = new Thread(this);
            eventThread.start();
        }
    }

    public final boolean isEventThread() {
        return Thread.currentThread() == eventThread;
    }

    public final void run() {
        // The event thread runs for the life of the application.
        while (true) {
            step();
        }
    }

    /**
     * Runs one posted task, or waits a frame for one; then animates and paints.
     */
    private void step() {
        Runnable task = null;
        synchronized (LOCK) {
            // Waits at most one frame, so animation goes on at about 20 steps a second with no
            // tasks.
            if (queue.size() == 0) {
                try {
                    LOCK.wait(FRAME);
                } catch (InterruptedException e) {
                }
            }
            // Checked again, as the wait may end by timeout with the queue still empty.
            if (queue.size() > 0) {
                task = (Runnable) queue.elementAt(0);
                queue.removeElementAt(0);
            }
        }
        // The task runs outside LOCK so other threads can post meanwhile; an error the wrapper
        // records is printed and the loop carries on.
        if (task != null) {
            DeferredTask guarded = new DeferredTask(task, 1);
            guarded.run();
            if (guarded.getError() != null) {
                guarded.getError().printStackTrace();
            }
        }
        // Read once, so a form set during this step does not change the root halfway.
        Root root = current;
        // Animation runs only while the canvas is shown.
        if (root != null && active && root.animate()) {
            repaintPending = true;
        }
        if (repaintPending) {
            paint();
        }
    }

    /**
     * Blocks until the task has run. On the event thread the task runs on a thread of its own
     * while this thread goes on with the events, so a modal dialog can wait for the keys.
     */
    final void invokeAndBlock(Runnable task) {
        // Off the event thread the caller's thread can simply run and block.
        if (!isEventThread()) {
            task.run();
            return;
        }
        DeferredTask deferred = new DeferredTask(task, 0);
        new Thread(deferred).start();
        // Keeps running tasks and painting while the task waits, so keys still reach a modal
        // dialog.
        while (!deferred.isFinished()) {
            step();
        }
    }

    // ---------------------------------------------------------------- forms and painting

    /**
     * Shows the form; off the event thread it is shown when the tasks posted before have run.
     */
    public final void setForm(Root root) {
        if (!isEventThread()) {
            post(new DeferredTask(root, null));
            return;
        }
        current = root;
        if (root != null) {
            // Attach and layout hold the same lock as painting, so a paint never sees a half laid
            // out form.
            synchronized (LOCK) {
                root.attach();
                root.layout();
            }
        }
        repaint();
    }

    /**
     * The form shown.
     */
    public final Root getCurrent() {
        return current;
    }

    /**
     * Asks for the current form to be painted on the event thread.
     */
    final void repaint() {
        synchronized (LOCK) {
            repaintPending = true;
            startThread();
            LOCK.notifyAll();
        }
    }

    private void paint() {
        // Cleared before painting, so a repaint asked for during the paint gets another pass.
        repaintPending = false;
        Root root = current;
        if (root == null) {
            return;
        }
        if (screenPainter == null) {
            screenPainter = new Painter2(storage.getScreenTarget());
        }
        synchronized (LOCK) {
            // Relays the form out when the screen width changed, as after a rotation; dialogs keep
            // their own width.
            if (root.getWidth() != storage.getScreenWidth() && !(root instanceof Dialog)) {
                root.layout();
            }
            root.validateFocus();
            root.paintScreen(screenPainter);
        }
        // Flushed outside LOCK, so posting threads are not held up by the screen.
        storage.flushScreen();
    }

    /**
     * Whether the canvas is shown; animations stop while it is not.
     */
    public final void setActive(boolean active) {
        this.active = active;
        if (active) {
            repaint();
        }
    }

    // ---------------------------------------------------------------- keys and pointer

    /**
     * The game action of the key: UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8, or 0.
     */
    public final int getGameAction(int keyCode) {
        return storage.getGameAction(keyCode);
    }

    /**
     * Hands an input event of the canvas to the current form on the event thread.
     */
    final void dispatch(int type, int a, int b) {
        // Canvas events are posted so that forms are only touched on the event thread.
        post(new InputEvent(type, a, b));
    }

    static final int KEY_PRESSED = 0;
    static final int KEY_RELEASED = 1;
    static final int POINTER_PRESSED = 2;
    static final int POINTER_DRAGGED = 3;
    static final int POINTER_RELEASED = 4;
    static final int SIZE_CHANGED = 5;

    private static final class InputEvent implements Runnable {
        private final int type;
        private final int a;
        private final int b;

        InputEvent(int type, int a, int b) {
            this.type = type;
            this.a = a;
            this.b = b;
        }

        public final void run() {
            KeyMapper mapper = getInstance();
            Root root = mapper.current;
            if (root != null) {
                switch (type) {
                    case KEY_PRESSED:
                        root.keyPressed(a);
                        break;
                    case KEY_RELEASED:
                        root.keyReleased(a);
                        break;
                    case POINTER_PRESSED:
                        root.pointerPressed(a, b);
                        break;
                    case POINTER_DRAGGED:
                        root.pointerDragged(a, b);
                        break;
                    case POINTER_RELEASED:
                        root.pointerReleased(a, b);
                        break;
                    // SIZE_CHANGED and any other type relay the form out.
                    default:
                        root.layout();
                        break;
                }
            }
            // A repaint follows every event, even with no form shown.
            mapper.repaint();
        }
    }

    // ---------------------------------------------------------------- text editing

    /**
     * Opens the native editor on the text of the area; the edited text comes back through
     * {@link #bind}.
     */
    public final void editText(TextArea area, int maxLength, int offset, String text) {
        Root root = area.getContainer();
        // An area outside any container is edited against the form shown.
        if (root == null) {
            root = current;
        }
        storage.editText(area, root, maxLength, text);
    }

    /**
     * Sets the edited text on the area it came from.
     */
    static void bind(TextArea area, String text) {
        area.setText(text);
    }
}
