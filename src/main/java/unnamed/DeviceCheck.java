package unnamed;

/**
 * Service, roaming and support checks from the device's system properties.
 * <p>
 * Each check says yes unless its property is "true":
 * <ul>
 * <li>device.noservice = true: no network service (installs fail with SERVICE_UNAVAILABLE)</li>
 * <li>device.roaming = true: the phone is roaming (installs fail with APP_ROAMING)</li>
 * <li>device.unsupported = true: the device is not supported (the menu is not downloaded, status 613)</li>
 * </ul>
 * </p>
 */
public final class DeviceCheck {
	private DeviceCheck() {
	}

	/**
	 * @return false when device.unsupported is "true"
	 */
	public static boolean isSupported() {
		return !isSet("device.unsupported");
	}

	/**
	 * @return false when device.noservice is "true"
	 */
	public static boolean isServiceAvailable() {
		return !isSet("device.noservice");
	}

	/**
	 * @return false when device.roaming is "true"
	 */
	public static boolean isRoamingAllowed() {
		return !isSet("device.roaming");
	}

	private static boolean isSet(final String property) {
		// Only the exact string "true" counts. An unset property, "TRUE" or "yes" leaves the check
		// saying yes.
		return "true".equals(System.getProperty(property));
	}
}
