package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * EN: Background thread with a simple state machine. Waits for commands, updates state and executes the state transition logic on its own thread.
 * RU: Фоновый поток с конечной машиной — ждёт команды, меняет состояние и выполняет логику перехода на своём потоке.
 */
public abstract class LoopThread implements Runnable {
    /** Requested state. */
    private int state = 0;

    private int pendingState = 0;

    /** Flag, indicating that the updating thread keeps running. */
    private boolean running = false;

    private Thread thread = null;

    private String name;

    private Vector listeners = null;

    private boolean wakeRequested = false;

    /**
     * Create a LoopThread instance.
     */
    public LoopThread() {
        init(null, null);
    }

    /**
     * Create a LoopThread with the given name.
     *
     * @param name
     *            the LoopThread name
     */
    public LoopThread(String name) {
        init(null, null);
        setName(name);
    }

    /**
     * Initialize the listener list.
     *
     * @param listener
     *            unused
     * @param midlet
     *            unused
     */
    private void init(EngineListener listener, MIDlet midlet) {
        listeners = new Vector();
        // A null listener is ignored by addListener, so the list starts empty.
        addListener(null);

    }

    /**
     * Start thread.
     */
    public final synchronized void start() {
        if (thread == null) {
            // Set here, not in run(), so a stop() before the new thread runs is kept.
            running = true;
            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * Stop thread.
     */
    public final synchronized void stop() {
        signalStop(false);
    }

    /**
     * Signal the thread to stop.
     * <p>
     * This doesn't guarantee that the thread will have stopped once the method has returned.
     * 
     * @param cleanup
     *            - unused.
     */
    private synchronized void signalStop(boolean cleanup) {
        running = false;
        notifyAll();
    }

    /**
     * The loop holds the monitor throughout; wait() releases it so update() and stop() can enter.
     */
    public final synchronized void run() {
        state = 0;
        pendingState = 0;

        if (listeners.size() != 0) {
            Enumeration elements = listeners.elements();
            while (elements.hasMoreElements()) {
                ((EngineListener) elements.nextElement()).onTaskStarted(this);
            }
        }

        while (running) {

            // The flag is cleared before onUpdate so that an update() arriving while it runs skips
            // the next wait() and is not lost.
            wakeRequested = false;
            onUpdate(pendingState);
            if (running) {
                if (!wakeRequested) {
                    try {
                        // Wait for update.
                        wait();
                    } catch (InterruptedException interrupted) {
                    }
                }
                // Only the latest requested state is processed. Several updates made during one
                // onUpdate collapse into one.
                pendingState = state;
            }
        }
        // The field is cleared before the onTaskFinished callbacks, so start() may create a new
        // thread from within them.
        thread = null;
        if (listeners.size() != 0) {
            Enumeration elements = listeners.elements();
            while (elements.hasMoreElements()) {
                ((EngineListener) elements.nextElement()).onTaskFinished(this);
            }
        }
    }

    /**
     * Put a new state and wake the thread's run() loop to process it. Ignored while the thread is not running.
     * 
     * @param requestedState
     *            New state to put.
     */
    public final synchronized void update(int requestedState) {
        // Updates sent before run() starts, or after stop, are dropped.
        if (running) {
            state = requestedState;

            wakeRequested = true;
            notifyAll();
        }
    }

    /**
     * Called by the loop thread with the state to process; afterwards the thread waits for the next update().
     * 
     * @param newState
     *            new coming state
     */
    protected abstract void onUpdate(int newState);

    /**
     * Add listener for engine's events.
     * 
     * @param newListener
     *            - the EngineListener to add
     */
    public final void addListener(EngineListener newListener) {
        if (newListener != null) {
            if (!listeners.contains(newListener)) {
                listeners.addElement(newListener);
            }
        }
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

}
