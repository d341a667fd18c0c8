// Stand-in for the phone's application manager (com.sonyericsson.ams), written from its callers
// (unnamed.AppManager); not part of the MIDlet's jar.
package com.sonyericsson.ams;

import java.util.Map;

/**
 * An installed application: the values of the JAD it was installed from.
 */
public class Application {
	private final Map<String, String> properties;

	Application(Map<String, String> properties) {
		this.properties = properties;
	}

	/**
	 * Returns the JAD value for the key (e.g. "MIDlet-Version"), or null when the JAD has none.
	 */
	public String getProperty(String key) {
		return properties.get(key);
	}
}
