/*
 * Receives command events, which ListenerList delivers on the event thread.
 */
package unnamed;

public interface EventHandler {
	public void handleEvent(CommandEvent event);
}
