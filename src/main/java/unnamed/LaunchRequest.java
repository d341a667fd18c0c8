package unnamed;

/**
 * A menu entry read from the menu descriptor: an application to install and start, or a link to
 * open. Two entries with the same values are equal, so an unchanged menu can be recognised.
 */
public final class LaunchRequest {
	/**
	 * Kind of an application entry
	 */
	static final int APPLICATION = 1;
	/**
	 * Kind of a link entry
	 */
	static final int LINK = 2;

	private String name;
	private String displayName;
	private String vendor;
	private String jadUrl;
	private String jarUrl;
	private String href;
	private String iconUrl;
	private boolean contentLock;
	private boolean costsNotice;
	private int gridOrder;
	private String description;
	private int kind;

	public final void setName(final String name) {
		this.name = name;
	}

	public final void setDisplayName(final String displayName) {
		this.displayName = displayName;
	}

	public final void setVendor(final String vendor) {
		this.vendor = vendor;
	}

	public final void setJadUrl(final String jadUrl) {
		this.jadUrl = jadUrl;
	}

	public final void setJarUrl(final String jarUrl) {
		this.jarUrl = jarUrl;
	}

	public final void setHref(final String href) {
		this.href = href;
	}

	public final void setIconUrl(final String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public final void setContentLock(final boolean contentLock) {
		this.contentLock = contentLock;
	}

	public final void setCostsNotice(final boolean costsNotice) {
		this.costsNotice = costsNotice;
	}

	public final void setGridOrder(final int gridOrder) {
		this.gridOrder = gridOrder;
	}

	public final void setDescription(final String description) {
		this.description = description;
	}

	/**
	 * @param kind APPLICATION or LINK
	 */
	public final void setKind(final int kind) {
		this.kind = kind;
	}

	/**
	 * @return the application name
	 */
	public final String getName() {
		return name;
	}

	public final String getDisplayName() {
		return displayName;
	}

	/**
	 * @return the grid order, which identifies the entry in its menu
	 */
	public final int getId() {
		// This is the same value as getOrder, so two entries at one grid position share an id.
		return gridOrder;
	}

	/**
	 * @return the text shown for the entry (its display name)
	 */
	public final String getLabel() {
		return displayName;
	}

	/**
	 * @return the description shown by "About" the entry
	 */
	public final String getDescription() {
		return description;
	}

	/**
	 * @return the grid position, 1 to 12
	 */
	public final int getOrder() {
		return gridOrder;
	}

	/**
	 * @return the icon URL
	 */
	public final String getIconUrl() {
		return iconUrl;
	}

	/**
	 * @return the vendor: with the name it identifies the installed suite
	 */
	public final String getVendor() {
		return vendor;
	}

	/**
	 * @return the JAD URL the suite is installed from
	 */
	public final String getJadUrl() {
		return jadUrl;
	}

	/**
	 * @return the URL a link entry opens
	 */
	final String getHref() {
		return href;
	}

	/**
	 * @return true when the user is asked about data costs before the entry is opened
	 */
	final boolean isCostsNotice() {
		return costsNotice;
	}

	/**
	 * @return APPLICATION or LINK
	 */
	final int getKind() {
		return kind;
	}

	/**
	 * Every field counts, so a change to any field of an entry, even costsNotice, makes the menu
	 * differ from the one before.
	 */
	public final boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof LaunchRequest)) {
			return false;
		}
		LaunchRequest other = (LaunchRequest) obj;
		return same(name, other.name) && same(displayName, other.displayName) && same(vendor, other.vendor)
				&& same(jadUrl, other.jadUrl) && same(jarUrl, other.jarUrl) && same(href, other.href)
				&& same(iconUrl, other.iconUrl) && contentLock == other.contentLock
				&& costsNotice == other.costsNotice && gridOrder == other.gridOrder
				&& same(description, other.description) && kind == other.kind;
	}

	/**
	 * Only gridOrder, kind, name and iconUrl are hashed. All four are compared in equals, so equal
	 * entries hash alike. Any field added here must also be compared in equals.
	 */
	public final int hashCode() {
		// E.g. gridOrder 3 and kind LINK give 3 * 31 + 2 = 95 before the strings are mixed in.
		int hash = gridOrder * 31 + kind;
		hash = hash * 31 + (null == name ? 0 : name.hashCode());
		hash = hash * 31 + (null == iconUrl ? 0 : iconUrl.hashCode());
		return hash;
	}

	/**
	 * A null matches only another null.
	 */
	private static boolean same(final String a, final String b) {
		return null == a ? null == b : a.equals(b);
	}
}
