package unnamed;

public final class RadioButton extends Button {
  private boolean selected = false;

  private RadioButton(String title){
    this(title, null);
  }

  public RadioButton(){
    this("");
  }

  private RadioButton(String title, Image image) {
    // The title is passed on but the image is not, so every radio button is built without an
    // image.
    super(title, null);
  }

  public final String toString() {
    return "Radio Button " + this.getText();
  }

  /**
   * Returns the style name for this Widget.
   *
   * @return style name for this Widget.
   */
  protected final String getStyleName() {
    return "RadioButton";
  }

  /**
   * Indicates if this radio button is selected.
   *
   * @return true if this radio button is selected.
   */
  public final boolean isSelected() {
    return this.selected;
  }

  /**
   * Selects this radio button.
   *
   * @param selected if this button is selected.
   */
  public final void setSelected(final boolean selected) {
    this.selected = selected;
    // Refreshes after every change, even when the value is unchanged.
    this.refresh();
  }

  /**
   * Selects this radio button before the default handling.
   */
  final void handleAction() {
    // Selection only turns the button on; a selected button stays selected when chosen again.
    if(!this.selected){
      this.setSelected(true);
    }
    // The button is selected before the default handling runs, so that handling sees the new
    // state.
    super.handleAction();
  }

  /**
   * Paints this widget using the current toolkit.
   *
   * @param g the destination painter.
   */
  public final void paint(final Painter2 g) {
    Platform.getInstance().getScreen().paint(g, this);
  }

  /**
   * Reads the preferred size for this object. It is up to the toolkit to determine what is the best preferred size.
   *
   * @return Preferred size determined by the toolkit.
   */
  protected final Dimension createDefaultSize() {
    // The preferred size is asked of the current toolkit each time, so it follows the active
    // style.
    return Platform.getInstance().getScreen().getPreferredSize(this);
  }

  final void cleanUp() {
    super.cleanUp();
  }

}
