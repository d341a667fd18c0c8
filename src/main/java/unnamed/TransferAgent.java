package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Downloads a request into a file, one step per state of the loop. The subclass writes the file
 * through its hooks; each hook ends by naming the next step with setStepPercent:
 * START (prepareFile) -> CONNECT -> OUTPUT (openOutput) -> TRANSFER (transfer) -> DONE.
 * Listeners hear onTaskStarted/onTaskFinished when the download starts and ends; then getStatus()
 * is 200 for a complete file, otherwise the HTTP status or a negative value.
 */
public abstract class TransferAgent extends LoopThread {
	private static final int START = 0;
	static final int CONNECT = 20;
	private static final int OUTPUT = 30;
	static final int TRANSFER = 40;
	static final int DONE = 50;

	/**
	 * The progress prepareFile gives a file that already exists locally
	 */
	static final int COMPLETE = 200;

	private HttpRequest request = null;
	private HttpConnection connection = null;
	private InputStream stream = null;
	private int status = -1;
	private int progress = 0;
	private long bytesDone = 0L;
	private int step = START;

	public TransferAgent(final String name) {
		super(name);
	}

	/**
	 * Checks the destination file. When it is already there nothing is downloaded: it sets
	 * progress COMPLETE and step DONE. Otherwise it sets the bytes already done (a .part file to
	 * resume) and step CONNECT; DONE on failure.
	 */
	protected abstract void prepareFile();

	/**
	 * Opens the file output at getBytesDone(); step TRANSFER, or DONE on failure.
	 */
	protected abstract void openOutput();

	/**
	 * Copies getStream() into the file; step DONE.
	 */
	protected abstract void transfer();

	/**
	 * Called on the download thread before prepareFile; starts a new download.
	 */
	protected void onStart() {
		// Reset on every start, so a stopped agent that is started again keeps no status or offset
		// from its last run.
		status = -1;
		progress = 0;
		bytesDone = 0L;
	}

	/**
	 * Called on the download thread when the download ends; closes the HTTP stream and connection.
	 */
	protected void onStop() {
		try {
			if (null != stream) {
				stream.close();
				stream = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			if (null != connection) {
				connection.close();
				connection = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected final void onUpdate(final int newState) {
		// Each hook must name the next step with setStepPercent; a hook that returns without one
		// ends the download, because the step starts as DONE.
		step = DONE;
		switch (newState) {
		case START:
			onStart();
			prepareFile();
			// prepareFile sets progress COMPLETE only for a file that is already there, so it
			// reports 200 without connecting.
			if (COMPLETE == progress) {
				status = HttpConnection.HTTP_OK;
			}
			break;
		case CONNECT:
			connect();
			break;
		case OUTPUT:
			openOutput();
			// openOutput left the step at DONE, so the HTTP status from connect must not stay 200.
			if (DONE == step) {
				// No file to write to, so the download fails.
				status = -1;
			}
			break;
		case TRANSFER:
			transfer();
			break;
		// DONE, or any other value, closes the stream and connection and stops the loop. The
		// return keeps update from running again.
		default:
			onStop();
			stop();
			return;
		}
		update(step);
	}

	/**
	 * Opens the HTTP connection, asking for the rest of a resumed .part file, and records the status.
	 */
	private void connect() {
		try {
			// Timeout exceptions are asked for only when the request has a positive timeout.
			connection = (HttpConnection) Connector.open(request.getUrl(), Connector.READ, 0 < request.getTimeout());
			connection.setRequestMethod(request.getMethod());
			// Resume from the byte after what is on disk. For example, 1024 bytes done sends
			// "bytes=1024-".
			if (0L < bytesDone) {
				connection.setRequestProperty("Range", "bytes=" + bytesDone + "-");
			}
			status = connection.getResponseCode();
			Log.info(getName() + " " + request.getUrl() + " status " + status);
			// 206 is accepted only when a range was asked for. Any other status leaves the step at
			// DONE and keeps the status for getStatus.
			if (HttpConnection.HTTP_OK == status || (HttpConnection.HTTP_PARTIAL == status && 0L < bytesDone)) {
				if (HttpConnection.HTTP_OK == status) {
					// The whole file is sent, so it is written from the start.
					bytesDone = 0L;
				}
				// A resumed 206 is reported as 200, so callers see 200 for any complete file.
				status = HttpConnection.HTTP_OK;
				stream = connection.openInputStream();
				step = OUTPUT;
			}
		} catch (IOException e) {
			e.printStackTrace();
			status = -1;
		} catch (SecurityException e) {
			e.printStackTrace();
			status = -1;
		}
	}

	/**
	 * Sets the request to download; the file name comes from its url.
	 */
	public final void setRequest(final HttpRequest request) {
		this.request = request;
	}

	/**
	 * Starts downloading the request.
	 */
	public final void startTransfer() {
		start();
	}

	/**
	 * @return the last path segment of the request url, null while no request is set
	 */
	public final String getFileName() {
		if (null == request) {
			return null;
		}
		String url = request.getUrl();
		int end = url.indexOf('?');
		if (end < 0) {
			end = url.length();
		}
		return url.substring(url.lastIndexOf('/', end - 1) + 1, end);
	}

	/**
	 * @return 200 when the file is complete, otherwise the HTTP status or a negative value
	 */
	public final int getStatus() {
		return status;
	}

	public final void setStatus(final int status) {
		this.status = status;
	}

	protected final InputStream getStream() {
		return stream;
	}

	protected final long getBytesDone() {
		return bytesDone;
	}

	protected final void setBytesDone(final long bytesDone) {
		this.bytesDone = bytesDone;
	}

	protected final int getProgress() {
		return progress;
	}

	protected final void setProgress(final int progress) {
		this.progress = progress;
	}

	/**
	 * Names the next step: 20 connect, 40 transfer, 50 done.
	 */
	protected final void setStepPercent(final int step) {
		this.step = step;
	}
}
