/*
 * Renders list entries by reconfiguring this one label for each item. populate sets numbered or
 * plain text, the grab state, the opacity and a menu item's icon, then returns itself, so one
 * instance can draw many rows.
 */
package unnamed;

import java.util.Hashtable;

public final class ChoiceItem extends TextLabel implements CellRenderer {
	private boolean numbered;

	private int selectedOpacity = 100;

	/**
	 * Constructs a choice item with default styles.
	 */
	public ChoiceItem() {
		super("");
		setWrapping(true);
		setTruncated(false);
		numbered = true;
	}

	/**
	 * Changes the appearance to reflect the new item.
	 */
	public final Widget populate(Object item, int position, boolean selected) {
		if (numbered) {
			String string = "" + item;
			Hashtable labelMap;
			Object labelObj;
			// When the platform lookup table maps the item's string, the mapped label is shown
			// instead. For example, item "a" at position 0 mapped to "Apple" shows "1. Apple".
			if ((labelMap = Platform.getInstance().getLookupTable()) != null && item != null && (labelObj = labelMap.get(item.toString())) != null) {
				string = (String) labelObj;
			}
			setText("" + (position + 1) + ". " + string);
		} else if (item != null) {
			setText(item.toString());
		} else {
			setText("null");
		}

		if (selected) {
			setGrabbed(true);
			getStyle().setOpacity(selectedOpacity, false);
		} else {
			setGrabbed(false);
			getStyle().setOpacity(0, false);
		}

		if (item instanceof MenuItem) {
			setIcon(((MenuItem) item).getIcon());
		}

		return this;
	}

	public final Widget reset() {
		setText("");
		setIcon(null);
		setGrabbed(true);
		getStyle().setOpacity(selectedOpacity, false);
		return this;
	}
	
	public final void requestLayout() {
	}

	public final void disableNumbering(boolean flag) {
		numbered = false;
	}

}
