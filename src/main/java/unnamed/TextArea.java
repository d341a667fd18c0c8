package unnamed;

import java.util.Vector;

/**
 * A text component. It can have a nonempty content for multiple lines.
 */
public final class TextArea extends Widget {
	private static int defaultMaxLength = 124;
	
	private static boolean defaultFlag = false;

	private static boolean debugFlag = false;

	private int scrollStep = 1;

	private String hiddenChars = "\t\r";

	private int offset = 0;

	private String text = "";

	private boolean editable = true;

	private int maxLength = defaultMaxLength;

	private int minRows = 1;

	private int visibleRows = 1;

	private static String TYPE_NAME = "TextArea";

	private Vector lines;

	private int lastWidth = -1;

	private int lineSpacing = 2;

	private boolean firePressed;

	private Vector spareLines = null;

	private boolean autoGrow = true;

	private static char measureChar = 'W';

	/**
	 * Creates a text area with the given row counts.
	 * 
	 * @param text The initial text contents
	 * @param minRows The minimal number of rows
	 * @param visibleRows The number of visible rows
	 */
	public TextArea(String text, int minRows, int visibleRows) {
		this(text, defaultMaxLength, minRows, visibleRows, 0);
	}

	/**
	 * Creates a new single row text area. The maximum length is at least
	 * {@link #defaultMaxLength} characters and never less than the length of
	 * <code>text</code>.
	 * 
	 * @param text The initial text contents
	 */
	private TextArea(String text) {
		// The maximum length is raised to the text length so the initial text is never longer than
		// the limit.
		this(text, Math.max(defaultMaxLength, text.length()), 1, 1, 0);
	}

	/**
	 * Creates a new empty text area.
	 * 
	 */
	public TextArea() {
		this("");
	}

	/**
	 * Creates a text area with a maximum length and row counts.
	 * 
	 */
	private TextArea(String text, int maxLength, int minRows, int visibleRows,
			int style_) {
		this.maxLength = maxLength;

		// Runs before minRows and visibleRows are set, so any wrapping triggered here sees the
		// field defaults of one row.
		setText(text);

		offset = 0;

		this.minRows = minRows;
		this.visibleRows = visibleRows;

		setStyle(Platform.getInstance().getScreen().getDefaultStyle());
	}

	/**
	 * Returns the element offset.
	 * 
	 * @return The offset
	 */
	public final int getOffset() {
		return offset;
	}

	/**
	 * Sets a new text and resets the scroll position.
	 * 
	 * @param text The new text.
	 */
	public final void setText(String text) {
		if (text != null) {
			this.text = text;
		} else {
			this.text = "";
		}
		
		setShouldRecalcSize(true);
		
		// Keeps maxLength strictly above the text length; a 130 character text raises it to 131.
		if (maxLength < this.text.length()) {
			maxLength = this.text.length() + 1;
		}

		setOffsetX(0);
		setOffsetY(0);

		// Drops the cached lines so the next wrapLines call rewraps the new text.
		lines = null;

		requestLayout();
	}

	public final String getText() {
		return text;
	}

	/**
	 * Disables the editing of this text area.
	 * 
	 */
	public final void disableEditing(boolean z) {
		// The argument is ignored; editing is always turned off.
		editable = false;
	}
	
	public final void onKeyDown(int keyCode) {
		super.onKeyDown(keyCode);
		int key = KeyMapper.getInstance().getGameAction(keyCode);
		// Fire is remembered here so that only a press and release of the same action
		// hands the text to the editor.
		firePressed = key == KeyMapper.FIRE;
		Rect bounds = new Rect(getOffsetX(), getOffsetY(), getWidth(), getHeight() - getStyle().getInset(0) - getStyle().getInset(2));
		FontBase font = getStyle().getFont();
		if (key == KeyMapper.DOWN) {
			// Scrolls down only while the viewport bottom is above the text height; at the end it
			// stops being selectable so focus can move on.
			if ((getOffsetY() + getHeight()) < (lineSpacing + getStyle().getFont().getHeight()) * getLineCount()) {
				bounds.setY(bounds.getY() + scrollStep * (font.getHeight() + lineSpacing));
				scrollToVisible(bounds, this);
			} else {
				setSelectable(false);
			}
		} else if (key == KeyMapper.UP) {
			if (0 < getOffsetY()) {
				// Clamped at zero so scrolling up never produces a negative offset.
				bounds.setY(Math.max(0, bounds.getY() - (font.getHeight() + lineSpacing) * scrollStep));
				scrollToVisible(bounds, this);
			} else {
				setSelectable(false);
			}
		}
	}

	/**
	 * Hands the text to the editor when clicked.
	 */
	protected final void onClick() {
		if (editable) {
			openEditor();
		}
	}

	protected final boolean isClickable() {
		return editable;
	}

	public final void onKeyUp(int keyCode) {
		int key = KeyMapper.getInstance().getGameAction(keyCode);
		if (editable) {
			if (firePressed && key == KeyMapper.FIRE) {
				firePressed = false;
				openEditor();
			}
		}
	}

	public final boolean isVerticalScroll() {
		if ((lineSpacing + getStyle().getFont().getHeight()) * getLineCount() > getHeight()) {
			return true;
		}
		return false;
	}
	
	protected final void drawScrollbar(Painter2 painter) {
		int lineHeight = lineSpacing + getStyle().getFont().getHeight();
		int textHeight = lineHeight * getLineCount();
		// Offset and scale are fractions of the total text height; with 10 lines of 14 pixels and
		// a height of 70, scale is 0.5.
		float offset = (float) getOffsetY() / textHeight;
		float scale = (float) getHeight() / textHeight;
		
		Platform.getInstance().getScreen().drawScrollbar(painter, this, offset, scale);
	}

	/**
	 * Hands the text over to the editor if the area is editable.
	 * 
	 */
	private void openEditor() {
		if (editable) {
			KeyMapper.getInstance().editText(this, maxLength, offset, text);
		}
	}

	public final void onDragEnd(int x, int y) {
		if (isFlinging())
			super.onDragEnd(x, y);
		else {
			super.onDragEnd(x, y);

			if (editable)
				openEditor();
		}
	}

	/**
	 * The area stays selectable only while its text overflows vertically, so key scrolling is
	 * offered only when needed.
	 */
	final void onFocusGained() {
		super.onFocusGained();
		setSelectable(isVerticalScroll());
	}
	
	final void onFocusLost() {
		super.onFocusLost();
		setSelectable(false);
	}
	
	public final int getVisibleRows() {
		return visibleRows;
	}

	public final int getPreferredRows() {
		if (autoGrow)
			return Math.max(minRows, getLineCount());
		else
			return minRows;
	}

	public final int getMinRows() {
		return minRows;
	}

	protected final String getStyleName() {
		return TYPE_NAME;
	}

	final void attach() {
		super.attach();
		wrapLines();
	}
	
	/**
	 * Rebuilds the line cache when it is missing or the width differs from the one it was built
	 * for; otherwise returns the cached Vector.
	 */
	private Vector wrapLines() {
		
		if (lines == null || lastWidth != getWidth()) {
			lines = new Vector();
			lastWidth = getWidth();
			
			// A single row area never wraps and holds the whole text as one line.
			if (minRows == 1) {
				lines.addElement(text);
			} else if (text != null && !text.equals("")) {
				char[] src = text.toCharArray();
				
				int rows = minRows;
				if (autoGrow) {
					// getLineCount calls back into this method; lines is already a new empty
					// Vector here, so this sees the lines added so far, not the previous count.
					rows = Math.max(rows, getLineCount());
				}
				
				FontBase font = getStyle().getFont();
				int charWidth = font.charWidth(measureChar);
				
				int width = getWidth() - getStyle().getMargin(3) - getStyle().getMargin(1) - getStyle().getPadding(3) - getStyle().getPadding(1);
				
				// With no usable width, up to ten rows' worth of measure characters is used
				// instead.
				if (width <= 0) {
					// Fall back to a width derived from the visible rows
					width = Math.min(10, visibleRows) * charWidth;
				}
				int charCount = width / charWidth;
				
				// At least one character per line keeps the division below and the scanning loop
				// from stalling.
				charCount = Math.max(1, charCount);

				int lineStart = 0;
				int firstEnd = charCount;

				// Leave room for the scroll bar when the text needs more rows
				if (src.length / charCount > Math.max(2, rows)) {
					width -= Screen.getVerticalBarWidth();
				}

				// The first scan starts one measured line past lineStart, clamped into the array;
				// later scans continue from the new lineStart.
				for (int offset = Math.max(Math.min(src.length - 1, firstEnd), 0); offset < src.length; offset = lineStart) {
					if (offset > src.length) {
						offset = src.length;
					}
					int lineFit = -1;
					String line = "";
					int fitEnd = offset;
					int lineEnd;

					// Scan as far as the line fits
					for (lineEnd = offset; lineEnd < src.length && ((lineEnd - lineStart + 1) * charWidth <= width || font.charsWidth(src, lineStart, lineEnd - lineStart + 1) <= width); lineEnd++) {
						char ch = src[lineEnd];
						if (hiddenChars.indexOf(ch) > -1) {
							// Tabs and carriage returns are overwritten with spaces in the copied
							// array, so they render and break like spaces.
							src[lineEnd] = ' ';
						}

						if (ch == ' ' || ch == '\n') {
							lineFit = lineEnd;
							if (ch == '\n') {
								break;
							}
						}
						fitEnd++;
					}

					// Reaching the end of the text, or stopping on a space or newline, makes the
					// stop position itself a break point.
					if (lineEnd == src.length || src[lineEnd] == ' ' || src[lineEnd] == '\n') {
						lineFit = lineEnd;
					}

					if (lineFit != -1) {
						// Break at the first newline, if any
						int newLine = indexOfNewline(src, '\n', lineStart, lineFit - lineStart);
						if (newLine > -1 && newLine < lineFit) {
							lineFit = newLine;
						}

						// The break character is excluded from the line and skipped by setting
						// lineStart one past it.
						line = new String(src, lineStart, lineFit - lineStart);

						lineStart = lineFit + 1;
					} else {
						// Try to fit at least one word
						for (int i = offset; lineFit == -1 && i >= lineStart; i--) {
							char ch = src[i];
							if (ch == ' ' || ch == '\n' || ch == '\t') {
								lineFit = i;

								// Try to fit only to first newline after
								int newLine = indexOfNewline(src, '\n', lineStart, i - lineStart);
								if (newLine > -1 && newLine < lineFit) {
									lineFit = newLine;
								}

								line = new String(src, lineStart, lineFit - lineStart);
								lineStart = lineFit + 1;
							}
						}

						// Failed to break line after a whitespace,
						// which can happen when there's even one word
						// that's wider than the label
						if (lineFit == -1) {
							// Write at least one character
							if (fitEnd <= lineStart) {
								fitEnd = lineStart + 1;
							}

							line = new String(src, lineStart, fitEnd - lineStart);

							lineStart = fitEnd;
						}
					}

					lines.addElement(line);
				}
			}
			setShouldRecalcSize(true);
		}
		return lines;
	}
	
	public final int getLineCount() {
		return wrapLines().size();
	}
	
	public final String getLine(int index) {
		return (String) wrapLines().elementAt(index);
	}
	
	/**
	 * The newLine parameter is not used; the search is always for a newline and is bounded by both
	 * the range and the array end.
	 */
	private static int indexOfNewline(char[] src, char newLine, int offset,
			int length) {
		for (int i = offset; i < src.length && i < offset + length; i++)
			if (src[i] == '\n') {
				return i;
			}

		return -1;
	}

	/**
	 * Gets the spacing between the lines of the text
	 */
	public final int getLineSpacing() {
		return lineSpacing;
	}

	public final void paint(Painter2 g) {
		Platform.getInstance().getScreen().paintText(g, this);
	}

	protected final Dimension createDefaultSize() {
		return Platform.getInstance().getScreen().measure(this, true);
	}

	protected final Dimension createContentSize() {
		return Platform.getInstance().getScreen().measure(this, false);
	}

	protected final void fireSelection() {
	}
	
	/**
	 * The style name given here becomes the text, which also clears the cached lines.
	 */
	final void onStyleSet(String styleName) {
		setText(styleName);
	}

	public static char getMeasureChar() {
		return measureChar;
	}
}
