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
	 * Returns null when the application is not installed or the lookup fails.
	 */
	public final AppDescriptor find(String appId, String version) {
		AppDescriptor descriptor = null;

		try {
			Application application = applicationManager.getApplication(appId,
					version);

			if (null != application) {
				// The descriptor records the version the installed application reports in its
				// MIDlet-Version property.
				descriptor = new AppDescriptor(appId, version, application.getProperty("MIDlet-Version"));
			}
		} catch (NoSuchApplicationException ex) {
			// Not installed
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return descriptor;
	}
	
	/**
	 * Installer failures are translated into AppInstallException with a message key.
	 */
	public final void setFlag(String appId, String version, boolean flag)
			throws AppInstallException {
		try {
			applicationManager.installApplication(appId, version, flag);
		} catch (InvalidDescriptorException e) {
			throw new AppInstallException("APP_INVALID_DESCRIPTOR");
		} catch (InvalidResourceException e) {
			throw new AppInstallException("APP_NOT_FOUND");
		} catch (IOException e) {
			// IO failures carry their original message.
			throw new AppInstallException(e.getMessage());
		}
	}

	public final AppDescriptor add(String appId, String version,
			String arguments) {
		AppDescriptor descriptor = null;

		// Returns null when the manager returns no application; exceptions from the start call
		// propagate.
		Application application = applicationManager.startApplication(appId,
				version, arguments);

		if (null != application) {
			descriptor = new AppDescriptor(appId, version, application
					.getProperty("MIDlet-Version"));
		}
		return descriptor;
	}
}
