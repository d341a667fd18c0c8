package unnamed;

/**
 * What the engine needs from the running MIDlet: the application properties of its JAD.
 * BaseMidlet implements it through MIDlet.getAppProperty.
 */
public interface AppContext {
	/**
	 * @param key name of the JAD or manifest property
	 * @return its value, or null when the property is not set
	 */
	String getAppProperty(String key);
}
