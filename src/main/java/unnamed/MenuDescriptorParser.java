package unnamed;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <p>
 * This class implements a simple menu descriptor parser which extracts props
 * and application details.
 * </p>
 */
public final class MenuDescriptorParser extends SaxHandler {
	/**
	 * The default TTL for menu descriptors
	 */
	private long defaultTtl;

	/**
	 * The TTL for a menu descriptor for use when roaming
	 */
	private long roamingTtl;

	/**
	 * The litmus URL
	 */
	private String litmusUrl;

	/**
	 * The default TTL and litmus URL from loadDescriptor, for a descriptor that has none
	 */
	private long configuredTtl;
	private String configuredLitmusUrl;

	/**
	 * The callback URL
	 */
	private String callbackUrl;

	/**
	 * The data costs notice
	 */
	private String dataCostsNotice;

	/**
	 * The LaunchRequest objects read so far, keyed by their id
	 */
	private java.util.Hashtable applications;

	/**
	 * A Vector of LaunchRequest objects representing the menu items
	 */
	private java.util.Vector menuItems;

	/**
	 * The current application link being processed
	 */
	private LaunchRequest currentItem;

	/**
	 * Base URL for loading icons
	 */
	private String iconBaseUrl;

	/**
	 * Base URL for loading jad and jar files
	 */
	private String applicationBaseUrl;

	/**
	 * Base URL for loading menus
	 */
	private String menuBaseUrl;

	/**
	 * 
	 * @param name
	 *            The name of the property
	 * @param value
	 *            The value of the property
	 */
	protected final void handleValue(String name, String value) {
		// An unparsable ttl keeps the previous value, which parse resets to the JAD's default.
		if ("ttl".equals(name)) {
			try {
				defaultTtl = Long.parseLong(value);
			} catch (NumberFormatException e) {
			}
		} else if ("litmusUrl".equals(name)) {
			litmusUrl = value;
		} else if ("callbackUrl".equals(name)) {
			callbackUrl = value;
		} else if ("dataCostsNoticeMessage".equals(name)) {
			// Ignored
		} else if ("name".equals(name)) {
			// Item properties need an open application or link element; outside one currentItem is
			// null and these throw.
			currentItem.setName(value);
		} else if ("displayName".equals(name)) {
			currentItem.setDisplayName(value);
		} else if ("vendor".equals(name)) {
			currentItem.setVendor(value);
		} else if ("jadURL".equals(name)) {
			// Relative paths are appended to the base URLs set by loadDescriptor, so that must run
			// before parsing.
			currentItem.setJadUrl(applicationBaseUrl + value);
		} else if ("jarURL".equals(name)) {
			currentItem.setJarUrl(applicationBaseUrl + value);
		} else if ("href".equals(name)) {
			currentItem.setHref(value);
		} else if ("iconURL".equals(name)) {
			currentItem.setIconUrl(iconBaseUrl + value);
		} else if ("contentLock".equals(name)) {
			currentItem.setContentLock("true".equalsIgnoreCase(value));
		} else if ("costsNotice".equals(name)) {
			currentItem.setCostsNotice("true".equalsIgnoreCase(value));
		} else if ("gridOrder".equals(name)) {
			try {
				currentItem.setGridOrder(Integer.parseInt(value));
			} catch (NumberFormatException e) {
			}
		} else if ("description".equals(name)) {
			// A description outside any item is taken as the data costs notice.
			if (null != currentItem) {
				currentItem.setDescription(value);
			} else {
				dataCostsNotice = value;
			}
		} else if ("application".equals(name) || "link".equals(name)) {
			// Items are keyed by id; a later item with the same id replaces an earlier one.
			applications.put(new Integer(currentItem.getId()), currentItem);
			currentItem = null;
		} else if ("menu".equals(name)) {
			// Only ids 1 to 12 reach the menu, in id order; a missing display name falls back to
			// the name.
			for (int i = 1; i < 13; i++) {
				Integer key = new Integer(i);
				LaunchRequest item = (LaunchRequest) applications.get(key);
				if (null != item) {
					if (null == item.getDisplayName()) {
						item.setDisplayName(item.getName());
					}
					menuItems.addElement(item);
				}
			}
		}
	}

	/**
	 * 
	 * 
	 * @return Returns the callbackUrl.
	 */
	public final String getCallbackUrl() {
		return callbackUrl;
	}

	/**
	 * 
	 * 
	 * @return Returns the dataCostsNotice.
	 */
	public final String getDataCostsNotice() {
		return dataCostsNotice;
	}

	/**
	 * 
	 * 
	 * @return Returns the litmusUrl.
	 */
	public final String getLitmusUrl() {
		return litmusUrl;
	}

	/**
	 * 
	 * 
	 * @return Returns the menuItems.
	 */
	public final Vector getMenuItems() {
		return menuItems;
	}

	/**
	 * 
	 * 
	 * @return Returns the defaultTtl.
	 */
	public final long getDefaultTtl() {
		return defaultTtl;
	}

	/**
	 * 
	 * 
	 * @return Returns the roamingTtl.
	 */
	public final long getRoamingTtl() {
		return roamingTtl;
	}

	/**
	 * 
	 * 
	 * @return Returns the menuBaseUrl.
	 */
	public final String getMenuBaseUrl() {
		return menuBaseUrl;
	}

	public final void loadDescriptor(AppContext app) {
		String contentBaseUrl = app.getAppProperty("TmmContentBaseUrl");
		String baseUrl = contentBaseUrl;

		String menuPath = app.getAppProperty("TmmMenuPath");
		String brand = null;

		String manufacturer = LocaleInfo.getManufacturer();
		if ("SonyEricsson".equals(manufacturer)) {
			String platform = System.getProperty("microedition.platform");
			// The brand is the platform text before the first slash with the SonyEricsson prefix
			// removed.
			brand = platform.substring(0, platform.indexOf("/")).substring(
					"SonyEricsson".length());
		}

		// The brand is placed between base and menu path with exactly one slash on each side.
		if (null != brand && 0 != brand.length()) {
			// Insert the brand into the URI between the content base and
			// the menu paths
			if (!baseUrl.endsWith("/")) {
				baseUrl = baseUrl + "/";
			}

			if (!menuPath.startsWith("/")) {
				menuPath = "/" + menuPath;
			}

			baseUrl = baseUrl + brand + menuPath;
		} else {
			baseUrl = baseUrl + menuPath;
		}

		// The menu base URL is the full path to the menu
		// descriptor files on the content server
		menuBaseUrl = baseUrl;

		// The icon base URL is the URL on the content server
		// where the related icons live
		iconBaseUrl = contentBaseUrl
				+ app.getAppProperty("TmmIconPath");

		// The application base URL is the URL on the content
		// server where the applications live
		applicationBaseUrl = contentBaseUrl
				+ app.getAppProperty("TmmApplicationPath");

		// The default TTL represents the period over which a menu
		// descriptor is considered valid
		defaultTtl = 60L * 60L * 1000L  * Long.parseLong(app
				.getAppProperty("TmmDefaultTTLh"));
		// Minutes converted to milliseconds; a value of 30 gives 1,800,000.
		roamingTtl = 60L * 1000L *  Long.parseLong(app
				.getAppProperty("TmmRoamingTTLm"));

		litmusUrl = "http://content.example/adult/litmus.html";
		configuredTtl = defaultTtl;
		configuredLitmusUrl = litmusUrl;
	}

	public final void parse(InputStream stream) {
		// Per parse state is reset so values from a previous descriptor do not carry over; the TTL
		// and litmus URL go back to those of loadDescriptor.
		defaultTtl = configuredTtl;
		litmusUrl = configuredLitmusUrl;
		callbackUrl = null;

		if (null == applications) {
			applications = new Hashtable();
		} else {
			applications.clear();
		}

		// A new Vector is made so a list returned by getMenuItems earlier is not changed by this
		// parse.
		menuItems = new Vector();

		super.parse(stream);
	}

	protected final void handleStart(String name) {
		if ("application".equals(name)) {
			currentItem = new LaunchRequest();
			currentItem.setKind(LaunchRequest.APPLICATION);
		} else if ("link".equals(name)) {
			currentItem = new LaunchRequest();
			currentItem.setKind(LaunchRequest.LINK);
		}
	}
}
