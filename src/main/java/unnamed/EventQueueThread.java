package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * Asynchronous event request thread.
 *
 * Queued events are sent as http requests, one at a time,
 * from a single thread.
 */
public final class EventQueueThread extends Thread {
	/**
	 * Target address for event requests
	 */
	private String url = null;
	private Vector queue = new Vector();
	private boolean running = true;

	/**
	 * Constructor.
	 * The given url is not used; set it with setUrl.
	 */
	protected EventQueueThread(final String targetUrl) {
	}

	/**
	 * Make a http request to back-end service.
	 * @param type
	 * @param value
	 * @return http response code, or -1 when no request was made
	 */
	private int request(final String type, final String value) {
		HttpRequest request;
		int status = -1;

		// With no url set, events are consumed without a request and reported as -1.
		if (null != url) {
			request = new HttpRequest(url);
			request.setMethod("GET");
			request.setParameter("type", type);

			if (null != value) {
				request.setParameter("name", value);
			}

			try {
				status = request.send();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					request.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return status;
	}

	/**
	 * Implement Thread run method.
	 * <p>
	 * Continuously wait for new request in the queue and make http request using back-end API
	 * </p>
	 */
	public final void run() {
		QueuedEvent event;

		while (running) {
			event = null;

			// get event request
			synchronized (queue) {
				// The emptiness check is not a loop; a spurious wake just finds nothing and waits
				// again.
				if (queue.isEmpty()) {
					try {
						queue.wait(); // wait until new request data arrives

					} catch (InterruptedException ie) {
					}
				}

				if (0 < queue.size()) {
					// The event is peeked, not removed, so it stays queued during the request.
					event = (QueuedEvent) queue.firstElement();
				}
			}

			// if there is event request, do it
			if (null != event) {
				// The response status is ignored and each event is tried only once, even on
				// failure.
				request(event.type, event.value);

				// remove the event from local queue
				synchronized (queue) {
					// Removal happens after the request, so producers can append meanwhile; only
					// this thread removes.
					queue.removeElementAt(0);
				}
			}
		}
	}

	/**
	 * Queue application event.
	 *
	 * @param type
	 * @param name
	 * @param installedVersion
	 */
	public final void queueApplicationEvent(final String type, final String name, final String installedVersion) {

		// The type argument is only logged; requests always use type "application".
		QueuedEvent event = new QueuedEvent(this, "application", name);

		// add request to queue
		synchronized (queue) {
			queue.addElement(event);
			queue.notifyAll();
		}

		Log.info(new StringBuffer().append("Queued application event ").append(type).append(':').append(name).append(' ').append(installedVersion).toString());
	}

	/**
	 * Queue link event.
	 *
	 * @param link
	 */
	public final void queueLinkEvent(final String link) {

		QueuedEvent event = new QueuedEvent(this, "link", link);

		// add request to queue
		synchronized (queue) {
			queue.addElement(event);
			queue.notifyAll();
		}

		Log.info(new StringBuffer().append("Queued link event ").append(link).toString());
	}

	/**
	 * Queue menu update event.
	 */
	public final void queueMenuUpdate() {

		QueuedEvent event = new QueuedEvent(this, "menu", null);

		// add request to queue
		synchronized (queue) {
			queue.addElement(event);
			queue.notifyAll();
		}

		Log.info("Queued menu update event");
	}

	/**
	 * Set target url.
	 * @param targetUrl
	 */
	public final void setUrl(final String targetUrl) {
		url = targetUrl;
	}
}
