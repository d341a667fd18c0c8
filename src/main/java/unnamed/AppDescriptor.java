package unnamed;

/**
 * An application suite the application manager knows.
 */
public final class AppDescriptor {
	/**
	 * MIDlet-Version of the installed suite
	 */
	private final String installedVersion;

	/**
	 * @param name name of the application
	 * @param vendor vendor of the application (with the name it identifies the suite)
	 * @param installedVersion MIDlet-Version the installed suite reports, may be null
	 */
	public AppDescriptor(final String name, final String vendor, final String installedVersion) {
		// Name and vendor are not stored; only the installed version is kept, so getVersion may
		// return null.
		this.installedVersion = installedVersion;
	}

	/**
	 * @return the installed MIDlet-Version
	 */
	public final String getVersion() {
		return installedVersion;
	}
}
