/*
 * Callback through which a LoopThread task reports its start and end.
 */
package unnamed;

public interface EngineListener {
	void onTaskStarted(LoopThread t);

	void onTaskFinished(LoopThread t);
}
