package unnamed;

/**
 * Places the widgets of a container. This plain layout flows them from left to right in rows,
 * each widget at its preferred size.
 */
public class Layout {

    /**
     * Records the region a widget was added to; this layout has none.
     */
    void setRegion(Widget widget, String region) {
    }

    /**
     * Sets the bounds of the container's widgets inside its insets.
     */
    public void layoutContainer(Callback container) {
        Brush style = container.getStyle();
        // Inset indexes as used here and in insetSize: 0 top, 1 left, 2 bottom, 3 right.
        int left = style.getInset(1);
        int right = container.getWidth() - style.getInset(3);
        int x = left;
        int y = style.getInset(0);
        int rowHeight = 0;
        for (int i = 0; i < container.getWidgetCount(); i++) {
            Widget w = container.getWidgetAt(i);
            Dimension size = w.getMinSize();
            // A row wraps only when it already holds a widget. A widget wider than the room
            // therefore starts its row instead of leaving an empty row above it.
            if (x > left && x + size.getWidth() > right) {
                x = left;
                // The next row starts below the tallest widget of the row just finished.
                y += rowHeight;
                rowHeight = 0;
            }
            w.setX(x);
            w.setY(y);
            // The width is cut to the room left, but x still advances by the full preferred width.
            // E.g. right 100, x 60, preferred 50 gives width 40.
            w.setWidth(Math.min(size.getWidth(), right - x));
            w.setHeight(size.getHeight());
            x += size.getWidth();
            rowHeight = Math.max(rowHeight, size.getHeight());
        }
    }

    /**
     * The size that shows all widgets in one row, with the insets.
     */
    public Dimension getPreferredSize(Callback container) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < container.getWidgetCount(); i++) {
            Dimension size = container.getWidgetAt(i).getMinSize();
            width += size.getWidth();
            height = Math.max(height, size.getHeight());
        }
        return insetSize(container, width, height);
    }

    static Dimension insetSize(Callback container, int width, int height) {
        Brush style = container.getStyle();
        return new Dimension(width + style.getInset(1) + style.getInset(3), height + style.getInset(0) + style.getInset(2));
    }
}
