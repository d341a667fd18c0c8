package unnamed;

import java.io.InputStream;

/**
 * The application engine: joins the menu descriptor parser, the config updater, the application
 * engine with its application manager and the event queue, and tells the view what they find.
 */
public final class AppState implements AppLauncher {
	/**
	 * The engine of the running MIDlet
	 */
	private static AppState instance = null;

	private final MidletHost midlet;
	private final MenuDescriptorParser parser;
	private final ConfigUpdater updater;
	private final EventQueueThread eventQueue;
	private final MidletAppEngine appEngine;
	/**
	 * The time of the next menu check, kept as one 8-byte record; an empty record is no time.
	 */
	private final RecordStorage nextCheck = new RecordStorage("NextCheck");
	private AppController controller = null;
	/**
	 * Whether the data cost notice is asked before entries that cost data
	 */
	private boolean dataCostInfo = true;
	private boolean started = false;

	/**
	 * Builds the engine for the given MIDlet; its JAD gives the content server paths and TTLs.
	 */
	public AppState(final MidletHost midlet) {
		this.midlet = midlet;
		parser = new MenuDescriptorParser();
		// The descriptor is loaded before the updater is built, and the updater is handed this
		// same parser.
		parser.loadDescriptor(midlet);
		updater = new ConfigUpdater(this, midlet, parser);
		eventQueue = new EventQueueThread(null);
		appEngine = new MidletAppEngine();
		// Registers itself as Backend.getInstance().
		new AppManager();
		appEngine.setLauncher(this);
		// The static instance is set last, once every final field has been filled.
		instance = this;
	}

	/**
	 * @return the engine of the running MIDlet
	 */
	static AppState getInstance() {
		return instance;
	}

	final MidletHost getMidlet() {
		return midlet;
	}

	final MidletAppEngine getAppEngine() {
		return appEngine;
	}

	final EventQueueThread getEventQueue() {
		return eventQueue;
	}

	public final void attachController(final AppController controller) {
		this.controller = controller;
		controller.setAboutInfo(new AboutInfo(midlet.getAppProperty("MIDlet-Name"),
				midlet.getAppProperty("MIDlet-Version"), midlet.getAppProperty("MIDlet-Vendor")));
		appEngine.setDisplay(controller);
	}

	/**
	 * Starts the config updater and the event queue; later calls (after a pause) do nothing.
	 */
	public final void start() {
		if (!started) {
			started = true;
			updater.start();
			eventQueue.start();
		}
	}

	/**
	 * Registers the alarm for the next menu check and stops the config updater.
	 */
	public final void stop() {
		updater.scheduleAlarm();
	}

	public final void exit() {
		stop();
		midlet.destroy();
	}

	/**
	 * @return true while the data cost notice is asked before entries that cost data
	 */
	public final boolean getDataCostInfo() {
		return dataCostInfo;
	}

	/**
	 * Switches the data cost notice on or off.
	 *
	 * @return the new setting
	 */
	public final boolean toggleDataCostInfo() {
		dataCostInfo = !dataCostInfo;
		return dataCostInfo;
	}

	/**
	 * Tells whether the MIDlet was started by its alarm: the stored next check time has been
	 * reached. The stored time is cleared, so a later start is not taken for an alarm.
	 */
	public final boolean isAlarmLaunched() {
		byte[] data = nextCheck.readRecord(1);
		// Anything other than exactly 8 bytes means no pending alarm. This includes the empty
		// record left by an earlier read.
		if (null == data || 8 != data.length) {
			return false;
		}
		// Big-endian: byte 0 is the highest. Masking with 0xff stops a negative byte from
		// spreading sign bits into the higher bytes.
		long time = 0L;
		for (int i = 0; i < 8; i++) {
			time = (time << 8) | (data[i] & 0xff);
		}
		// The time is cleared before the comparison, so it is used up even when it has not been
		// reached yet.
		nextCheck.writeRecord(new byte[0], 1);
		return System.currentTimeMillis() >= time;
	}

	/**
	 * Stores the time of the next menu check.
	 */
	public final void setNextCheck(final long time) {
		byte[] data = new byte[8];
		for (int i = 0; i < 8; i++) {
			// Big-endian, matching isAlarmLaunched: time 0x0102 is stored as bytes
			// 0,0,0,0,0,0,1,2.
			data[i] = (byte) (time >> (56 - 8 * i));
		}
		nextCheck.writeRecord(data, 1);
	}

	/**
	 * Called when there is no menu: the download failed with the given status.
	 */
	public final void onFetchResult(final int status) {
		Log.info("Menu download failed, status " + status);
		// controller is null until attachController runs, so a fetch result arriving earlier
		// throws NullPointerException.
		controller.showMessage("CONFIG_FAILED", 5000L, 0);
	}

	/**
	 * Reads a menu descriptor and shows its menu.
	 */
	public final void loadConfig(final InputStream stream) {
		parser.parse(stream);
		// The callback URL is set before the menu update is queued below.
		eventQueue.setUrl(parser.getCallbackUrl());
		controller.setMenuItems(parser.getMenuItems());
		controller.hideProgress();
		eventQueue.queueMenuUpdate();
	}

	/**
	 * Reports a started application to the event queue.
	 */
	public final void launch(final String vendor, final String name, final String installedVersion) {
		// The vendor is not passed on to the event queue.
		eventQueue.queueApplicationEvent("launch", name, installedVersion);
	}
}
