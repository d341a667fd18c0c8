package unnamed;

public final class CheckBox extends Button {

    private boolean selected = false;

    public CheckBox(String title) {
        this(title, null);
    }

    public CheckBox() {
        this("");
    }

    private CheckBox(String title, Image image) {
        super(title, null);
    }

    protected final String getStyleName() {
        return "CheckBox";
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
        requestLayout();
    }

    final void handleAction() {
        if (isInteractive()) {
            // Toggles only when interactive, but the superclass action always runs.
            selected = !selected;
        }
        super.handleAction();
    }

    public final void paint(Painter2 c) {
        Platform.getInstance().getScreen().drawCheckBox(c, this);
    }

    protected final Dimension createDefaultSize() {
        return Platform.getInstance().getScreen().measureCheckBox(this);
    }

    protected final String describeState() {
        StringBuffer buffer = new StringBuffer().append(super.describeState());
        buffer.append(", selected = ");
        buffer.append(this.selected);
        return buffer.toString();
    }
}
