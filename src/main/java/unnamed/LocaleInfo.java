package unnamed;

import java.util.Enumeration;

import javax.microedition.io.file.FileSystemRegistry;

/**
 * Language, manufacturer and file root of the device.
 */
public final class LocaleInfo {
	private LocaleInfo() {
	}

	/**
	 * @return microedition.locale, e.g. "en-US", or "en" when it is not set
	 */
	public static String getLanguage() {
		String locale = System.getProperty("microedition.locale");
		if (null == locale) {
			locale = "en";
		}
		return locale;
	}

	/**
	 * @return "SonyEricsson" for a platform string starting with it, otherwise the platform text
	 *         before the first '-' or '/' (e.g. "MicroEmulator" for "MicroEmulator-2.0"), null when
	 *         microedition.platform is not set
	 */
	public static String getManufacturer() {
		String platform = System.getProperty("microedition.platform");
		if (null == platform) {
			return null;
		}
		if (platform.startsWith("SonyEricsson")) {
			return "SonyEricsson";
		}
		int end = platform.length();
		// The name ends at the earlier of the first '-' and the first '/'. E.g. "Foo/1-2" gives
		// "Foo"; with neither, the whole string is returned.
		int dash = platform.indexOf('-');
		int slash = platform.indexOf('/');
		if (-1 < dash) {
			end = dash;
		}
		if (-1 < slash && slash < end) {
			end = slash;
		}
		return platform.substring(0, end);
	}

	/**
	 * @return the file URL the download cache lives in, ending in '/': fileconn.dir.private, else
	 *         the first file system root; null when there is neither
	 */
	public static String getRootUrl() {
		String url = System.getProperty("fileconn.dir.private");
		if (null == url) {
			Enumeration roots = FileSystemRegistry.listRoots();
			if (!roots.hasMoreElements()) {
				return null;
			}
			url = "file:///" + (String) roots.nextElement();
		}
		// The trailing '/' lets callers append file names directly.
		if (!url.endsWith("/")) {
			url = url + "/";
		}
		return url;
	}
}
