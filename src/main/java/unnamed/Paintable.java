package unnamed;

/**
 * Implemented by objects that can paint themselves with a {@link Painter2}.
 */
public interface Paintable {
    /**
     * Paints the object.
     * 
     * @param painter
     *            the <code>Painter2</code> object
     */
    public void paint(Painter2 painter);


    /**
     * Whether the object is currently active.
     */
    public boolean isActive();

}
