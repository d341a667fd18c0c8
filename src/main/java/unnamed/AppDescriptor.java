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
	 * @param id name of the application
	 * @param version vendor of the application (with the name it identifies the suite)
	 * @param installedVersion MIDlet-Version the installed suite reports, may be null
	 */
	public AppDescriptor(final String id, final String version, final String installedVersion) {
		this.installedVersion = installedVersion;
	}

	/**
	 * @return the installed MIDlet-Version
	 */
	public final String getVersion() {
		return installedVersion;
	}
}
