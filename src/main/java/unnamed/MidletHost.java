package unnamed;

/**
 * The MIDlet the device starts.
 */
public final class MidletHost extends BaseMidlet {
	/**
	 * Runs from BaseMidlet's constructor: the engine is built before BaseMidlet reads it.
	 */
	public void create() {
		// This must come before super.create(), which reads the engine.
		engine = new AppState(this);
		super.create();
	}
}
