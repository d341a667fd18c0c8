package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * A wrapper thread to simplify-enhance connection
 */
public abstract class AbstractHttpTask implements Runnable {
	/**
	 * controls for external cancellation
	 */
	private boolean cancelled = false;
	/**
	 * indicates success after completion
	 */
	private boolean success = true;
	/**
	 * Task helper, not set by this class
	 */
	private TaskHelper helper = null;
	/**
	 * Target url
	 */
	protected String url = null;
	/**
	 * Http headers to add to connection
	 */
	protected Vector headers = null;
	/**
	 * Input to read for response
	 */
	protected InputStream input = null;
	/**
	 * Output to write request data to
	 */
	protected OutputStream output = null;
	/**
	 * Http response body
	 */
	protected byte[] body = null;
	/**
	 * Run thread
	 */
	private Thread thread = null;
	/**
	 * Target method
	 */
	protected String method = null;
	/**
	 * Http response code
	 */
	protected int responseCode = -1;
	/**
	 * Number of retries
	 */
	protected int retries = 0;
	/**
	 * Error code of the last failed step, 0 while none failed
	 */
	protected int errorCode = 0;
	/**
	 * If this flag is set, the system will call 'finish()' on the
	 * object when the thread completes.
	 */
	private boolean needsFinish = false;
	protected boolean connected = false;
	protected boolean paused = false;
	protected boolean finished = false;

	/**
	 * Construct the task with the default method "GET";
	 * startThread runs it.
	 */
	public AbstractHttpTask(final String targetUrl) {
		this.helper = null;
		this.url = targetUrl;

		this.needsFinish = true;

		headers = new Vector();
		method = "GET";

		this.retries = 0;
	}

	/**
	 * Set the method to something other than "GET"  (like "POST")
	 */
	public final void setMethod(final String m) {
		// Anything other than exact "GET" or "POST" is ignored and the method stays unchanged.
		if (m.equals("GET") || m.equals("POST")) {
			method = m;
		}
	}

	/**
	 * Prepare for reading - essentially just try to open.
	 */
	protected abstract boolean prepare();

	/**
	 * Attempts to connect
	 */
	protected abstract boolean connect();

	/**
	 * Writes the request body; null writes none.
	 */
	protected abstract boolean process(final byte[] buffer);

	/**
	 * Reads the full response into memory.
	 */
	protected abstract boolean readResponse();

	/**
	 * Finish
	 */
	protected abstract boolean finish();

	/**
	 * Http response code
	 */
	public final int getResponseCode() {
		return responseCode;
	}

	/**
	 * This implements the main functionality of the thread.
	 * It is run by the thread that startThread starts.
	 */
	public final void run() {
		boolean vSuccess = false;

		if (prepare()) {
			// Cancellation is checked between stages, so a running stage is never interrupted.
			if (cancelled) {
				abort();
			} else if (process(null)) {
				if (cancelled) {
					abort();
				} else if (connect()) {
					if (cancelled) {
						abort();
					} else if (readResponse()) {
						vSuccess = true;
					}
				}
			}
		}

		success = vSuccess;

		if (needsFinish) {
			// finish can only lower success, never raise it.
			success &= finish();
		}

		// release sync block if waiting in startThread
		synchronized (this) {
			// Wakes the caller blocked in startThread.
			notifyAll();
		}

		// clear thread ref to indicate the thread is finished
		// for GC purposes
		thread = null;
	}

	/**
	 * Starts the thread and waits until it completes.
	 * The flag is not used.
	 */
	public final synchronized void startThread(final boolean webUiSync) {
		// Create the bg thread object
		thread = new Thread(this);

		// start the thread and methods in this object run in their own thread.
		thread.start();

		// Holding this lock while waiting means run's synchronized notify cannot fire until wait
		// releases it.
		try {
			// wait for notify() in run() method
			wait();
		} catch (InterruptedException e) {
		}
	}

	/**
	 * This code should be executed by the rest of the thread life cycle
	 * methods when cancellation is detected.
	 */
	private synchronized boolean abort() {
		// When abort runs, run calls finish a second time and that result replaces success.
		success = finish();
		cancelled = true;

		return false;
	}
} // AbstractHttpTask
