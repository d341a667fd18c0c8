package unnamed;

/**
 * Paints a rectangular area, such as the background of a widget.
 */
public interface Painter {
    /**
     * Root passes the form's bounds here when painting its overlay.
     */
    public void paint(Painter2 painter, Rect rect);
}
