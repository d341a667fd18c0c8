/*
 * Keeps one widget per region name and sizes them inside the container's margins and padding.
 * North and south span the full inner width at their preferred heights, west and east fill the
 * band between them at their preferred widths, and the centre takes the rest. A region counts only
 * while its widget's parent is the container being laid out.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Places up to five widgets: "North" and "South" across the top and the bottom at their
 * preferred heights, "West" and "East" at the sides at their preferred widths, and "Center" in
 * the rest.
 */
public class BorderLayout extends Layout {
    private final Hashtable regions = new Hashtable();

    final void setRegion(Widget widget, String region) {
        // Setting a region that already holds a widget replaces the old entry.
        regions.put(region, widget);
    }

    private Widget get(Callback container, String region) {
        Widget w = (Widget) regions.get(region);
        // Entries whose widget now has another parent, or none, are treated as empty.
        return w != null && w.getParent() == container ? w : null;
    }

    private static void place(Widget w, int x, int y, int width, int height) {
        if (w != null) {
            w.setX(x);
            w.setY(y);
            w.setWidth(width);
            w.setHeight(height);
        }
    }

    private static int preferredWidth(Widget w) {
        return w == null ? 0 : w.getMinSize().getWidth();
    }

    private static int preferredHeight(Widget w) {
        return w == null ? 0 : w.getMinSize().getHeight();
    }

    public final void layoutContainer(Callback container) {
        Brush style = container.getStyle();
        int left = style.getInset(1);
        int top = style.getInset(0);
        int width = container.getWidth() - left - style.getInset(3);
        int height = container.getHeight() - top - style.getInset(2);
        Widget north = get(container, "North");
        Widget south = get(container, "South");
        Widget west = get(container, "West");
        Widget east = get(container, "East");
        int northHeight = preferredHeight(north);
        // South is cut to the height north leaves, but north is not cut: inner height 100, north
        // 80 and south preferred 40 give south 20 and a middle of 0.
        int southHeight = Math.min(preferredHeight(south), Math.max(0, height - northHeight));
        int middle = Math.max(0, height - northHeight - southHeight);
        int westWidth = preferredWidth(west);
        int eastWidth = preferredWidth(east);
        place(north, left, top, width, northHeight);
        place(south, left, top + height - southHeight, width, southHeight);
        place(west, left, top + northHeight, westWidth, middle);
        place(east, left + width - eastWidth, top + northHeight, eastWidth, middle);
        // The centre width stops at 0 when west and east together are wider than the inner width.
        place(get(container, "Center"), left + westWidth, top + northHeight, Math.max(0, width - westWidth - eastWidth), middle);
    }

    public final Dimension getPreferredSize(Callback container) {
        Widget center = get(container, "Center");
        Widget west = get(container, "West");
        Widget east = get(container, "East");
        Widget north = get(container, "North");
        Widget south = get(container, "South");
        // Width is the widest of north, south and the middle row: north 50 against west 10 +
        // centre 30 + east 20 gives 60.
        int width = Math.max(Math.max(preferredWidth(north), preferredWidth(south)),
                preferredWidth(west) + preferredWidth(center) + preferredWidth(east));
        int height = preferredHeight(north) + preferredHeight(south)
                + Math.max(preferredHeight(center), Math.max(preferredHeight(west), preferredHeight(east)));
        return insetSize(container, width, height);
    }
}
