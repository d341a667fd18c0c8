/*
 * Keeps a locally cached menu descriptor up to date by cycling through the numbered states on a
 * LoopThread. CHECK_EXPIRED adds the default TTL to the cache file's last-modified time. If that
 * time has passed, it moves the file aside to "menu.cached.xml" and starts a FileDownloader
 * transfer. The downloader's finish callback leads to DOWNLOAD_STOPPED. There a 200 status
 * discards the backup and loads the new file, while any other status renames the backup back.
 * UPDATE passes the file's stream to the AppState callback, and SLEEP waits until nextCheckTime.
 * The fields cacheExists, needsDownload and nextCheckTime carry results from one state to the
 * next.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.PushRegistry;
import javax.microedition.io.file.FileConnection;

/**
 * ConfigUpdater refreshes the menu descriptor XML file from the server if allowed (i.e. TTL expired).
 * 
 */
public final class ConfigUpdater extends LoopThread implements EngineListener {
	/**
	 * Used only for log output and indexed by state value, so its order must match the constants 0
	 * to 5.
	 */
	private static String[] STATE_NAMES = {//
	"DEFAULT", "CHECK_EXPIRED", "DOWNLOAD_STOPPED", "UPDATE", "SLEEP", "START_DOWNLOAD"};

	private final static int DEFAULT = 0;
	private final static int CHECK_EXPIRED = 1;
	private final static int DOWNLOAD_STOPPED = 2;
	private final static int UPDATE = 3;
	private final static int SLEEP = 4;
	private final static int START_DOWNLOAD = 5;

	private MenuDescriptorParser config;
	private MidletHost midlet;
	private FileDownloader fetcher;
	private AppState callback;

	/**
	 * Set in CHECK_EXPIRED and read in DOWNLOAD_STOPPED to tell a first failed fetch from a
	 * refresh that failed over an existing cache.
	 */
	private boolean cacheExists = false;
	private boolean needsDownload = true;
	/**
	 * Absolute time in milliseconds for the next check; SLEEP and scheduleAlarm both read it.
	 */
	private long nextCheckTime = 0L;

	/**
	 * constructor
	 */
	public ConfigUpdater(AppState callback, MidletHost midlet, MenuDescriptorParser config) {
		this.callback = callback;
		this.midlet = midlet;
		this.config = config;
		this.fetcher = new FileDownloader();
		// Makes the downloader call onTaskFinished when a transfer ends, which feeds
		// DOWNLOAD_STOPPED.
		fetcher.addListener(this);
		setName("Config");
	}

	/**
	 * Registers a push alarm for the next check and stops this thread.
	 */
	public final void scheduleAlarm() {
		try {
			// Failures here are only printed; the thread is stopped either way.
			PushRegistry.registerAlarm(midlet.getClass().getName(), nextCheckTime);
			callback.setNextCheck(nextCheckTime);
			Log.info("Push Alarm registered in " + ((nextCheckTime - System.currentTimeMillis()) / 1000) + "s.");
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		stop();
	}

	public final void onTaskStarted(LoopThread t) {
	}

	public final void onTaskFinished(LoopThread t) {
		update(DOWNLOAD_STOPPED);
	}

	protected final void onUpdate(int state) {
		String stateName = Integer.toString(state);
		// A state without a name is logged by its number.
		if (state < STATE_NAMES.length)
			stateName = STATE_NAMES[state];
		Log.info(getName() + ".handleState(" + stateName + ')');
		switch (state) {
		case DEFAULT:
			update(CHECK_EXPIRED);
			break;
		case CHECK_EXPIRED:
			boolean timeExpired = true;
			long now = 0L;
			String filename = fetcher.getFileName();
			// A null file name means no request has been set yet, which marks the first run. The
			// request built below only gives the fetcher a file name and starts no transfer.
			needsDownload = null == filename;
			if (needsDownload) {
				HttpRequest request = new HttpRequest(config.getMenuBaseUrl());
				request.setMethod("GET");
				request.setTimeout(15 * 1000);
				fetcher.setRequest(request);
				filename = fetcher.getFileName();
				Log.info("doCheckExpired(), FIRST-TIME");
			}

			Log.info("doCheckExpired(), filename=" + filename);
			try {
				FileConnection fc = FileDownloader.openFile(filename);
				try {
					cacheExists = fc.exists();
					if (cacheExists) {
						nextCheckTime = fc.lastModified() + config.getDefaultTtl();
						now = System.currentTimeMillis();
						// needsDownload forces expiry on the first run even when a file exists.
						// For example, lastModified 1000 plus TTL 500 gives 1500, and with now at
						// 1600 the cache has expired.
						timeExpired = nextCheckTime < now || needsDownload;
						Log.info("TTL " + nextCheckTime + " < " + now + " = " + timeExpired);
						if (timeExpired) {
							// The renamed file is the fallback that DOWNLOAD_STOPPED restores if
							// the download fails.
							fc.rename("menu.cached.xml");
						}
					}
				} finally {
					fc.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			// If the file is missing or cannot be opened, timeExpired stays true and a download
			// starts.
			if (timeExpired)
				update(START_DOWNLOAD);
			else
				update(SLEEP);
			break;
		case DOWNLOAD_STOPPED:
			update(CHECK_EXPIRED);
			int status = fetcher.getStatus();
			boolean restored = false;
			try {
				filename = "menu.cached.xml";
				FileConnection fc = FileDownloader.openFile(filename);
				try {
					if (fc.exists()) {
						// On 200 the new file replaces the backup. Otherwise the backup is renamed
						// back and the fetcher's URL is pointed at it, so UPDATE reads the old
						// copy.
						if (200 == status) {
							fc.delete();
							Log.info("   deleting cached file.");
						} else {
							filename = fetcher.getFileName();
							fc.rename(filename);
							fetcher.setUrl(fc.getURL());
							restored = true;
							Log.info(new StringBuffer("   restoring cached file ").append(filename).toString());
						}
					}
				} finally {
					fc.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			// A 200 status, or a first-run restore, loads the file. With no cache the thread
			// sleeps, using the roaming TTL for status 613 and the default TTL otherwise, and the
			// status is reported. A restored cache after a later failure retries after the roaming
			// TTL.
			if (200 == status || (needsDownload && restored)) {
				update(UPDATE);
			} else if (false == cacheExists) {
				nextCheckTime = System.currentTimeMillis()
						+ (613 == status ? config.getRoamingTtl() : config.getDefaultTtl());
				update(SLEEP);
				callback.onFetchResult(status);
			} else if (restored) {
				nextCheckTime = System.currentTimeMillis() + config.getRoamingTtl();
				update(SLEEP);
			}
			break;
		case UPDATE:
			String url = fetcher.getUrl();
			try {
				// The URL is the downloaded or restored file; a read failure is only printed
				// before checking again.
				InputStream is = Connector.openInputStream(url);
				callback.loadConfig(is);
			} catch (IOException e) {
				e.printStackTrace();
			}
			update(CHECK_EXPIRED);
			break;
		case SLEEP:
			long msecs = System.currentTimeMillis();
			Log.printAt("UpdateConfig.sleep " + ((nextCheckTime - msecs) / 1000)
					+ " seconds...", (byte) 4);
			// When nextCheckTime has already passed, no wait happens and the check runs at once.
			if (msecs < nextCheckTime) {
				try {
					// Waiting releases the lock, so stop() can end the sleep early; otherwise the
					// expiry check then runs again.
					wait(nextCheckTime - msecs);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			update(CHECK_EXPIRED);
			break;
		case START_DOWNLOAD:
			HttpRequest request = new HttpRequest(config.getMenuBaseUrl());
			request.setMethod("GET");
			request.setTimeout(15 * 1000);
			fetcher.setRequest(request);
			if (DeviceCheck.isSupported()) {
				fetcher.startTransfer();
			} else {
				// Status 613 is set locally with no network access and handled like a finished
				// transfer.
				fetcher.setStatus(613);
				update(DOWNLOAD_STOPPED);
			}
			break;
		}
	}
}
