package unnamed;

/**
 * A frame drawn around a widget in the current colour. A widget that has the focus is framed
 * with the border's active border.
 */
public class Border {
    private final int thickness;
    private final Border active;

    /**
     * @param thickness lines drawn, 0 for none
     * @param active the border of a focused widget, null for this one
     */
    public Border(int thickness, Border active) {
        this.thickness = thickness;
        this.active = active;
    }

    /**
     * The lines drawn on each side.
     */
    final int getThickness() {
        return thickness;
    }

    public final Border getActiveBorder() {
        // Without an active border, a focused widget keeps this one.
        return active == null ? this : active;
    }

    /**
     * Whether the border paints the background itself, in its own coordinates.
     */
    public boolean needsOffset() {
        return false;
    }

    /**
     * Paints under the widget's content.
     */
    public void paintBefore(Painter2 painter, Widget widget) {
    }

    /**
     * Paints over the widget's content.
     */
    public void paintAfter(Painter2 painter, Widget widget) {
        int x = widget.getX();
        int y = widget.getY();
        // right and bottom are the last pixel column and row inside the widget, hence the -1.
        int right = x + widget.getWidth() - 1;
        int bottom = y + widget.getHeight() - 1;
        // Each pass draws one rectangle one pixel further in. Thickness 2 on a 10x10 widget draws
        // edges at 0 and 9, then at 1 and 8.
        for (int i = 0; i < thickness; i++) {
            painter.drawLine(x + i, y + i, right - i, y + i);
            painter.drawLine(x + i, bottom - i, right - i, bottom - i);
            painter.drawLine(x + i, y + i, x + i, bottom - i);
            painter.drawLine(right - i, y + i, right - i, bottom - i);
        }
    }
}
