package unnamed;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * Opens a selected menu entry on its own thread: an application is installed when missing and
 * started, a link is opened by the platform. Entries that ask for it are confirmed first while the
 * data cost notice is on.
 */
final class ItemOpenTask extends Thread {
	private final AppController controller;
	private final LaunchRequest item;

	ItemOpenTask(final AppController controller, final LaunchRequest item) {
		this.controller = controller;
		this.item = item;
	}

	public final void run() {
		AppState state = AppState.getInstance();

		// Confirmation is asked only for entries that want it and while the notice is on; refusing
		// opens nothing.
		if (item.isCostsNotice() && state.getDataCostInfo() && !controller.confirm("INFO_DATA_COST", 0)) {
			return;
		}

		if (LaunchRequest.APPLICATION == item.getKind()) {
			// Install and launch failures are shown by the engine; a started application is
			// reported to the event queue through the AppLauncher.
			state.getAppEngine().launchMidlet(item);
		} else if (LaunchRequest.LINK == item.getKind()) {
			String href = item.getHref();
			Log.info("platformRequest(" + href + ")");
			try {
				state.getMidlet().platformRequest(href);
				// The link event is queued only when the platform took the request.
				state.getEventQueue().queueLinkEvent(href);
			} catch (ConnectionNotFoundException e) {
				// A refused link is only printed; nothing is queued.
				e.printStackTrace();
			}
		}
	}
}
