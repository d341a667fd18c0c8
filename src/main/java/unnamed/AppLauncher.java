package unnamed;

/**
 * Told by MidletAppEngine when it has started an application.
 */
public interface AppLauncher {
	/**
	 * @param vendor vendor of the started application
	 * @param name name of the started application
	 * @param installedVersion MIDlet-Version of the installed suite
	 */
	void launch(String vendor, String name, String installedVersion);
}
