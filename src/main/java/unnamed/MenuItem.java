package unnamed;

public final class MenuItem implements EventHandler {
    private boolean enabled = true;
    private Image action;
    private String label;
    private int value;


    public MenuItem(String label) {
        this.label = label;
    }


    public MenuItem(String label, Image action) {
        this.label = label;
        this.action = action;
    }


    public MenuItem(String label, int value) {
        this.label = label;
        this.value = value;
    }


    public final int getValue() {
        return value;
    }


    public final String toString() {
        return label;
    }


    public final String getLabel() {
        return label;
    }


    public final Image getAction() {
        return action;
    }


    final boolean isEnabled() {
        return this.enabled;
    }


    public final boolean equals(Object other) {
        // Labels are compared by reference, so equal text in different String objects does not
        // match.
        if (other == null || other.getClass() != getClass() || ((MenuItem) other).label != this.label
                || ((MenuItem) other).action != this.action || ((MenuItem) other).value != this.value) {
            return false;
        }

        return true;
    }


    public final int hashCode() {
        // Items that are equal have the same value and class, so the hash stays consistent with
        // equals.
        return getClass().hashCode() + value;
    }


    public final void handleEvent(CommandEvent event) {
    }
}
