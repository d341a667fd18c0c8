/*
 * Paints a rectangle either by delegating to a next painter or, when none is set, by filling it
 * from the context widget's brush. With a delegate, an optional listener paints first. The
 * delegate then gets either the given rectangle or, in fixed-size mode, the size source's full
 * size with the painter's vertical offset cancelled. Without a delegate, the brush image is
 * stretched or tiled, or a solid colour is filled when there is no image.
 */
package unnamed;

final class TiledPainter implements Painter {
    /**
     * Supplies the width and height, used only in fixed-size mode.
     */
    private Root sizeSource;
    /**
     * Optional root, painted before the delegate on each paint.
     */
    private Root listener;
    private boolean fixedSize;

    private Painter next;
    /**
     * Widget whose style and grab and layout state drive painting when there is no delegate.
     */
    private final Widget context;

    public TiledPainter(Widget context) {
        this.context = context;
    }

    public TiledPainter(Widget context, Root sizeSource, Painter next) {
        this.context = context;
        this.next = next;
        this.sizeSource = sizeSource;
    }

    public final void setFixedSize(boolean fixed) {
        fixedSize = fixed;
    }

    public final void setListener(Root listener) {
        this.listener = listener;
    }

    public final void paint(Painter2 painter, Rect rect) {
        if (next != null) {
            if (this.listener != null) {
                listener.paint(painter);
            }

            Dimension size;
            int width = (size = rect.getSize()).getWidth();
            int height = size.getHeight();
            int x = rect.getX();
            int y = rect.getY();

            if (!this.fixedSize) {
                next.paint(painter, new Rect(x, y, width, height));
            } else {
                // Paint at the source's full size with the vertical offset removed
                int fixedWidth = sizeSource.getWidth();
                int fixedHeight = sizeSource.getHeight();
                int offsetY = painter.getY();
                // Translating by minus the current y moves the origin to vertical zero for the
                // delegate. The matching translate afterwards restores the offset, so the two
                // calls must stay paired.
                painter.translate(0, -offsetY);
                next.paint(painter, new Rect(0, 0, fixedWidth, fixedHeight));
                painter.translate(0, offsetY);
            }

        } else {
            Brush brush = context.getStyle();
            int x = rect.getX();
            int y = rect.getY();
            int width = rect.getSize().getWidth();
            int height = rect.getSize().getHeight();

            // A rectangle with zero or negative width or height paints nothing.
            if (width > 0 && height > 0) {
                Image image;
                if ((image = brush.getImage()) == null) {
                    // The brush colour is used only while the widget is both grabbed and waiting
                    // on layout; otherwise the background colour is used.
                    if (context.isGrabbed() && context.isLayoutPending()) {
                        painter.setColor(brush.getColor());
                        painter.fillRect(x, y, width, height, brush.getOpacity());
                    } else {
                        painter.setColor(brush.getBgColor());
                        painter.fillRect(x, y, width, height, brush.getOpacity());
                    }
                } else {
                    // When isScaled is true the image is stretched once to fit the rectangle and
                    // stored back in the brush, so later paints at the same size reuse it without
                    // scaling again.
                    if (context.getStyle().isScaled()) {
                        // For example, a 50x50 image painted into 100x40 is replaced by a 100x40
                        // copy.
                        if (image.getWidth() != width || image.getHeight() != height) {
                            brush.setImage(image.getScaled(width, height), true);
                        }

                        brush.getImage().drawImage(painter, x, y);
                    } else {
                        int tileWidth = image.getWidth();
                        int tileHeight = image.getHeight();

                        // Tiles start at the rectangle's corner, and the loops do no clipping.
                        // Width 100 with 40-pixel tiles draws at 0, 40 and 80. Width 80 also draws
                        // a tile starting at 80, because the bound is inclusive.
                        for (int i = 0; i <= width; i += tileWidth) {
                            for (int j = 0; j <= height; j += tileHeight) {
                                brush.getImage().drawImage(painter, x + i, y + j);
                            }
                        }
                    }
                }
            }
        }
    }
}
