/*
 * Wraps the platform application manager, obtained once in the constructor, to look up, install
 * and start applications by name and vendor. A found or started application is reported as a
 * descriptor carrying its MIDlet-Version property, and null stands for none.
 */
package unnamed;

import com.sonyericsson.ams.Application;
import com.sonyericsson.ams.ApplicationManager;
import com.sonyericsson.ams.InvalidDescriptorException;
import com.sonyericsson.ams.InvalidResourceException;
import com.sonyericsson.ams.NoSuchApplicationException;

import java.io.IOException;

public final class AppManager extends Backend {
	private ApplicationManager applicationManager;

	public AppManager() {
		applicationManager = ApplicationManager.getApplicationManager();
	}
	
	/**
	 * Returns null when the application is not installed, with no output. It also returns null for
	 * any other exception, after printing that exception's trace.
	 */
	public final AppDescriptor find(String name, String vendor) {
		AppDescriptor descriptor = null;

		try {
			Application application = applicationManager.getApplication(name,
					vendor);

			if (null != application) {
				descriptor = new AppDescriptor(name, vendor, application.getProperty("MIDlet-Version"));
			}
		} catch (NoSuchApplicationException ex) {
			// Not installed
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return descriptor;
	}
	
	public final void installApplication(String jadUrl, String version, boolean force)
			throws AppInstallException {
		// Each platform failure becomes an AppInstallException: a bad descriptor gives
		// APP_INVALID_DESCRIPTOR, a missing resource gives APP_NOT_FOUND, and an I/O failure
		// passes its own message on.
		try {
			applicationManager.installApplication(jadUrl, version, force);
		} catch (InvalidDescriptorException e) {
			throw new AppInstallException("APP_INVALID_DESCRIPTOR");
		} catch (InvalidResourceException e) {
			throw new AppInstallException("APP_NOT_FOUND");
		} catch (IOException e) {
			throw new AppInstallException(e.getMessage());
		}
	}

	public final AppDescriptor startApplication(String name, String vendor,
			String arguments) {
		AppDescriptor descriptor = null;

		Application application = applicationManager.startApplication(name,
				vendor, arguments);

		if (null != application) {
			descriptor = new AppDescriptor(name, vendor, application
					.getProperty("MIDlet-Version"));
		}
		return descriptor;
	}
}
