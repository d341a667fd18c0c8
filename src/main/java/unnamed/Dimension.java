package unnamed;

public final class Dimension {
    private int width;
    private int height;

    public Dimension() {
    }

    public Dimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public final String toString() {
        // Builds text in the form "width = 3 height = 4".
        return new StringBuffer().append("width = ").append(this.width).append(" height = ").append(this.height).toString();
    }
}
