package unnamed;

/**
 * One event waiting in an EventQueueThread: sent as the request parameters type and name.
 */
final class QueuedEvent {
	/**
	 * Event type: application, link or menu
	 */
	final String type;
	/**
	 * Event value (application name or link), null when the event has none
	 */
	final String value;

	/**
	 * @param owner the queue the event is put in
	 * @param type event type
	 * @param value event value, may be null
	 */
	QueuedEvent(final EventQueueThread owner, final String type, final String value) {
		// The fields are final, so an event cannot change while it waits in the queue.
		this.type = type;
		this.value = value;
	}
}
