package unnamed;

/**
 * The "about" text of this MIDlet, built from its JAD.
 */
public final class AboutInfo {
	private final String text;

	/**
	 * @param name MIDlet-Name
	 * @param version MIDlet-Version
	 * @param vendor MIDlet-Vendor
	 */
	public AboutInfo(final String name, final String version, final String vendor) {
		// Without all three properties there is no text, and the caller shows its own.
		if (null == name || null == version || null == vendor) {
			text = null;
		} else {
			// Example: name "Menu", version "1.2" and vendor "Acme" give "Menu 1.2" with "Acme" on
			// the second line.
			text = new StringBuffer().append(name).append(' ').append(version).append('\n').append(vendor).toString();
		}
	}

	/**
	 * @return "name version" and the vendor on a second line, or null
	 */
	public final String getText() {
		return text;
	}
}
