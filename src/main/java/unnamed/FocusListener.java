package unnamed;

/**
 * Receives focus changes of widgets.
 */
public interface FocusListener {
	/**
	 * The method called when focus is gained.
	 * 
	 * @param widget The widget that gained focus
	 */
	public void onFocusGained(Widget widget);
	
	/**
	 * The method called when focus is lost.
	 * 
	 * @param widget The widget that lost focus
	 */
	public void onFocusLost(Widget widget);
}
