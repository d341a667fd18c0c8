package unnamed;

/**
 * A rectangle: a position and a size.
 */
public final class Rect {
    private int x;
    private int y;
    private Dimension size;

    public Rect() {
        this(0, 0, new Dimension());
    }

    public Rect(int x, int y, int width, int height) {
        this(x, y, new Dimension(width, height));
    }

    /**
     * The Dimension is stored as given and shared with the caller.
     */
    public Rect(int x, int y, Dimension size) {
        this.x = x;
        this.y = y;
        this.size = size;
    }

    public Rect(Rect other) {
        // The copy gets its own Dimension, so resizing it leaves the original alone.
        this(other.x, other.y, other.size.getWidth(), other.size.getHeight());
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final void setX(int x) {
        this.x = x;
    }

    public final void setY(int y) {
        this.y = y;
    }

    /**
     * This is the stored Dimension; changing it resizes this rectangle.
     */
    public final Dimension getSize() {
        return size;
    }

    /**
     * Whether the point lies inside; the right and bottom edges are outside.
     */
    public final boolean contains(int px, int py) {
        // E.g. with x 0 and width 10, px 0 to 9 are inside and px 10 is not.
        return px >= x && py >= y && px < x + size.getWidth() && py < y + size.getHeight();
    }

    /**
     * Whether the two rectangles share at least one point.
     */
    public final boolean intersects(int rx, int ry, int rw, int rh) {
        // Rectangles that only touch at an edge do not intersect.
        return rx < x + size.getWidth() && ry < y + size.getHeight() && rx + rw > x && ry + rh > y;
    }

    /**
     * Whether the given rectangle lies wholly inside this one.
     */
    public final boolean encloses(int rx, int ry, int rw, int rh) {
        return rx >= x && ry >= y && rx + rw <= x + size.getWidth() && ry + rh <= y + size.getHeight();
    }

    public final boolean encloses(Rect r) {
        return encloses(r.x, r.y, r.size.getWidth(), r.size.getHeight());
    }
}
