// Stand-in for the phone's application manager (com.sonyericsson.ams), written from its callers
// (unnamed.AppManager); not part of the MIDlet's jar.
package com.sonyericsson.ams;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Installs applications from their JAD URL (the JAD is read over HTTP; the JAR is not fetched),
 * keeps them in memory for the life of the JVM and "starts" them by printing a line.
 */
public class ApplicationManager {
	private static ApplicationManager instance;

	private final List<Application> applications = new ArrayList<Application>();

	public static synchronized ApplicationManager getApplicationManager() {
		if (instance == null) {
			instance = new ApplicationManager();
		}
		return instance;
	}

	/**
	 * Finds an installed application by MIDlet-Name, and by MIDlet-Vendor when vendor is not null.
	 */
	public synchronized Application getApplication(String name, String vendor)
			throws NoSuchApplicationException {
		Application application = find(name, vendor);
		if (application == null) {
			throw new NoSuchApplicationException(name + " (" + vendor + ")");
		}
		return application;
	}

	/**
	 * Reads the JAD at jadUrl and records the application it describes, replacing an installed one
	 * with the same name and vendor; an installed one is kept when force is false.
	 * The version argument is not used (the caller passes null).
	 */
	public void installApplication(String jadUrl, String version, boolean force)
			throws InvalidDescriptorException, InvalidResourceException, IOException {
		Map<String, String> jad = readJad(jadUrl);
		String name = jad.get("MIDlet-Name");
		String vendor = jad.get("MIDlet-Vendor");
		String[] required = { "MIDlet-Name", "MIDlet-Version", "MIDlet-Vendor" };
		for (int i = 0; i < required.length; i++) {
			String value = jad.get(required[i]);
			if (value == null || value.length() == 0) {
				throw new InvalidDescriptorException(required[i] + " missing in " + jadUrl);
			}
		}
		synchronized (this) {
			Application old = find(name, vendor);
			if (old != null) {
				if (!force) {
					System.out.println("ams: " + name + " (" + vendor + ") already installed, kept");
					return;
				}
				applications.remove(old);
			}
			applications.add(new Application(jad));
		}
		System.out.println("ams: installed " + name + " " + jad.get("MIDlet-Version") + " (" + vendor
				+ ") from " + jadUrl);
	}

	/**
	 * "Starts" an installed application: prints one line and returns it; null when none is installed.
	 */
	public synchronized Application startApplication(String name, String vendor, String arguments) {
		Application application = find(name, vendor);
		if (application != null) {
			System.out.println("ams: started " + name + " (" + application.getProperty("MIDlet-Vendor")
					+ ")" + (arguments == null ? "" : " with " + arguments));
		}
		return application;
	}

	private Application find(String name, String vendor) {
		for (int i = 0; i < applications.size(); i++) {
			Application application = applications.get(i);
			if (application.getProperty("MIDlet-Name").equals(name)
					&& (vendor == null || vendor.equals(application.getProperty("MIDlet-Vendor")))) {
				return application;
			}
		}
		return null;
	}

	/**
	 * Fetches the JAD and returns its "Key: value" lines; any failure to fetch it is an
	 * InvalidResourceException.
	 */
	private static Map<String, String> readJad(String jadUrl) throws InvalidResourceException {
		Map<String, String> jad = new HashMap<String, String>();
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(jadUrl).openConnection();
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new InvalidResourceException("HTTP " + status + " for " + jadUrl);
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(),
					StandardCharsets.UTF_8));
			try {
				String line;
				while ((line = in.readLine()) != null) {
					int colon = line.indexOf(':');
					if (colon > 0) {
						jad.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
					}
				}
			} finally {
				in.close();
			}
		} catch (InvalidResourceException e) {
			throw e;
		} catch (IOException e) {
			throw new InvalidResourceException(jadUrl + ": " + e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return jad;
	}
}
