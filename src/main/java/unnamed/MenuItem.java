package unnamed;

public final class MenuItem implements EventHandler {
    private boolean enabled = true;
    private Image icon;
    private String label;
    private int id;


    public MenuItem(String label) {
        this.label = label;
    }


    public MenuItem(String label, Image icon) {
        this.label = label;
        this.icon = icon;
    }


    public MenuItem(String label, int id) {
        this.label = label;
        this.id = id;
    }


    public final int getId() {
        return id;
    }


    public final String toString() {
        return label;
    }


    public final String getLabel() {
        return label;
    }


    public final Image getIcon() {
        return icon;
    }


    final boolean isEnabled() {
        return this.enabled;
    }


    public final boolean equals(Object other) {
        // Labels are compared by reference, so equal text in different String objects does not
        // match.
        if (other == null || other.getClass() != getClass() || ((MenuItem) other).label != this.label
                || ((MenuItem) other).icon != this.icon || ((MenuItem) other).id != this.id) {
            return false;
        }

        return true;
    }


    public final int hashCode() {
        // Items that are equal have the same id and class, so the hash stays consistent with
        // equals.
        return getClass().hashCode() + id;
    }


    public final void handleEvent(CommandEvent event) {
    }
}
