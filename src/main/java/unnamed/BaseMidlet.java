/*
 * Provides the MIDlet lifecycle around the engine: construction sets the log level and wires a new
 * controller to the engine, startApp starts the controller and then the engine, and destroyApp
 * stops the engine.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * <p>
 * The base MIDlet class
 * </p>
 */
public abstract class BaseMidlet extends MIDlet implements AppContext {
	protected AppState engine;
	
	/**
	 * The view controller
	 */
	private AppController controller;

	/**
	 * Creates a new MIDlet
	 */
	public BaseMidlet() {
		// If the TmmLogLevel property is missing or not a number, parseByte throws and
		// construction fails.
		Log.setLevel(Byte.parseByte(getAppProperty("TmmLogLevel")));
		
		create();
	}

	public void create() {
		controller = new AppController();
		controller.setContext(this);
		controller.setAppState(engine);
		engine.attachController(controller);
	}

	public void destroy() {
		Log.info("MIDlet.notifyDestroyed()");
		
		notifyDestroyed();
	}

	protected void destroyApp(boolean b) {
		engine.stop();
	}

	protected void pauseApp() {
	}

	protected void startApp() {
		System.out.println("MIDlet.startApp()");
		
		controller.start();
		engine.start();
	}
}
