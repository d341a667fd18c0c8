/*
 * Lays out a container's widgets in equal cells, left to right and then down, inside the style's
 * insets. The row count grows past the set rows when the widgets outnumber the cells, and the
 * preferred size makes every cell fit the largest minimum size.
 */
package unnamed;

/**
 * Places the widgets in a grid of equal cells, row by row; more widgets than cells add rows.
 */
public class GridLayout extends Layout {
    private final int rows;
    private final int columns;

    public GridLayout(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
    }

    /**
     * Ceiling division: 7 widgets in 3 columns need 3 rows, so rows set to 2 still gives 3.
     */
    private int rowCount(Callback container) {
        return Math.max(rows, (container.getWidgetCount() + columns - 1) / columns);
    }

    public final void layoutContainer(Callback container) {
        Brush style = container.getStyle();
        int left = style.getInset(1);
        int top = style.getInset(0);
        // Integer division leaves any leftover pixels unused at the right and bottom.
        int cellWidth = (container.getWidth() - left - style.getInset(3)) / columns;
        int cellHeight = (container.getHeight() - top - style.getInset(2)) / rowCount(container);
        for (int i = 0; i < container.getWidgetCount(); i++) {
            Widget w = container.getWidgetAt(i);
            // Widget i goes to column i % columns and row i / columns; with 3 columns, i = 4 lands
            // in column 1, row 1.
            w.setX(left + (i % columns) * cellWidth);
            w.setY(top + (i / columns) * cellHeight);
            w.setWidth(cellWidth);
            w.setHeight(cellHeight);
        }
    }

    public final Dimension getPreferredSize(Callback container) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < container.getWidgetCount(); i++) {
            Dimension size = container.getWidgetAt(i).getMinSize();
            width = Math.max(width, size.getWidth());
            height = Math.max(height, size.getHeight());
        }
        return insetSize(container, width * columns, height * rowCount(container));
    }
}
