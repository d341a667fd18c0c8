/*
 * Paints and measures the toolkit's widgets through Painter2 and each widget's Brush. Labels and
 * buttons share one path: lines() fits the text to the inner width less the icon, contentSize()
 * places the icon and text by text position, and paint or measure add the insets, so the two
 * agree. Check boxes and radio buttons draw a mark one font height minus 2 beside their text, and
 * text areas draw lines the area has already split. A list's size sums its item heights, and
 * scroll bars are a line plus a thumb at the widget's right edge. The class holds no state, and
 * each call reads the widget afresh.
 */
package unnamed;

import java.util.Vector;

/**
 * The toolkit's look: text and icons in the style's font and colours, a box for a check box, a
 * circle for a radio button, and thin scroll bars at the right edge.
 */
final class Tracker extends Screen {
    /**
     * These values index a style's insets and margins, and they also name a label's alignment and
     * a button's text position.
     */
    private static final int TOP = 0;
    private static final int LEFT = 1;
    private static final int BOTTOM = 2;
    private static final int RIGHT = 3;
    private static final int CENTER = 4;

    /**
     * A grabbed label was attached; the look keeps no list of widgets to take it off.
     */
    final void unregister(TextLabel label) {
    }

    // ---------------------------------------------------------------- labels and buttons

    private static Image iconOf(TextLabel label) {
        // Buttons paint their shown icon rather than the plain icon; other labels use getIcon.
        if (label instanceof Button) {
            return ((Button) label).getShownIcon();
        }
        return label.getIcon();
    }

    private static int textPosition(TextLabel label) {
        // A label that is not a button puts its text to the right of its icon.
        return label instanceof Button ? ((Button) label).getTextPosition() : RIGHT;
    }

    /**
     * The lines the text is shown in within the width: one line, cut and ended with ".." when
     * the label truncates, or broken at spaces when it wraps.
     */
    static Vector lines(TextLabel label, FontBase font, String text, int width) {
        Vector lines = new Vector();
        // No text gives no lines, so contentSize still keeps one font height.
        if (text == null || text.length() == 0) {
            return lines;
        }
        // Text stays on one line when the label doesn't wrap, when the width is not positive, or
        // when the text fits.
        if (!label.isWrapping() || width <= 0 || font.stringWidth(text) <= width) {
            if (label.isTruncated() && width > 0 && font.stringWidth(text) > width) {
                int length = text.length();
                // Drops characters from the end until the rest plus ".." fits. At 6 px per
                // character and width 40, "Settings" shrinks to "Sett.." (36 px); if nothing fits,
                // the line is just "..".
                while (length > 0 && font.stringWidth(text.substring(0, length) + "..") > width) {
                    length--;
                }
                text = text.substring(0, length) + "..";
            }
            lines.addElement(text);
            return lines;
        }
        int start = 0;
        while (start < text.length()) {
            int end = start;
            int space = -1;
            // Greedy wrap: grows the line one character at a time while it fits, and remembers the
            // last space seen.
            while (end < text.length() && font.stringWidth(text.substring(start, end + 1)) <= width) {
                if (text.charAt(end) == ' ') {
                    space = end;
                }
                end++;
            }
            // Breaks back at the last space when the line stopped mid-word. With room for 10
            // characters, "hello big world" stops before 'w', breaks at index 9, and gives "hello
            // big" and then "world".
            if (end < text.length() && text.charAt(end) != ' ' && space > start) {
                end = space;
            }
            // Takes at least one character per line, so a character wider than the width still
            // moves the loop forward.
            end = Math.max(end, start + 1);
            lines.addElement(text.substring(start, end).trim());
            start = end;
            // Skips the spaces after a break so the next line doesn't start with them.
            while (start < text.length() && text.charAt(start) == ' ') {
                start++;
            }
        }
        return lines;
    }

    private static int innerWidth(TextLabel label) {
        Brush style = label.getStyle();
        // Can come out zero or negative when the insets exceed the width; lines() then keeps the
        // text on one line.
        return label.getWidth() - style.getInset(LEFT) - style.getInset(RIGHT);
    }

    private static int widest(FontBase font, Vector lines) {
        int width = 0;
        for (int i = 0; i < lines.size(); i++) {
            width = Math.max(width, font.stringWidth((String) lines.elementAt(i)));
        }
        return width;
    }

    /**
     * The size of the icon and the text together, without the insets.
     */
    private static Dimension contentSize(TextLabel label, Image icon, Vector lines) {
        FontBase font = label.getStyle().getFont();
        int tw = widest(font, lines);
        int th = lines.size() * font.getHeight();
        if (icon == null) {
            // A label with no text keeps the height of one line.
            return new Dimension(tw, th == 0 ? font.getHeight() : th);
        }
        int iw = icon.getWidth();
        int ih = icon.getHeight();
        // The gap counts only when there is text beside the icon.
        int gap = tw == 0 ? 0 : label.getGap();
        switch (textPosition(label)) {
            case TOP:
            case BOTTOM:
                // Text above or below the icon stacks them. With a 16x16 icon, 40x12 text and gap
                // 4 this gives 40x32; the default side-by-side case gives 60x16.
                return new Dimension(Math.max(iw, tw), ih + gap + th);
            case CENTER:
                return new Dimension(Math.max(iw, tw), Math.max(ih, th));
            default:
                return new Dimension(iw + gap + tw, Math.max(ih, th));
        }
    }

    private static int alignedX(int alignment, int x, int width, int contentWidth) {
        if (alignment == RIGHT) {
            return x + width - contentWidth;
        }
        if (alignment == CENTER) {
            // Spare room is halved toward zero; content wider than the area gives negative spare
            // room and starts left of x.
            return x + (width - contentWidth) / 2;
        }
        return x;
    }

    public final void paint(Painter2 g, TextLabel label) {
        Brush style = label.getStyle();
        Image icon = iconOf(label);
        FontBase font = style.getFont();
        int w = innerWidth(label);
        // The wrap width always subtracts the icon and gap, even when the text sits above, below
        // or over the icon.
        Vector lines = lines(label, font, label.getText(), icon == null ? w : w - icon.getWidth() - label.getGap());
        Dimension size = contentSize(label, icon, lines);
        int x = label.getX() + style.getInset(LEFT);
        int y = label.getY() + style.getInset(TOP);
        int h = label.getHeight() - style.getInset(TOP) - style.getInset(BOTTOM);
        // The content block is aligned horizontally by the label's alignment and centred
        // vertically in the height inside the insets.
        int cx = alignedX(label.getAlignment(), x, w, size.getWidth());
        int cy = y + (h - size.getHeight()) / 2;
        int tw = widest(font, lines);
        int th = lines.size() * font.getHeight();
        int tx = cx;
        int ty = cy;
        if (icon != null) {
            int iw = icon.getWidth();
            int ih = icon.getHeight();
            int ix = cx;
            int iy = cy;
            int gap = label.getGap();
            switch (textPosition(label)) {
                // The text sits on top and the icon below it, both centred in the block's width.
                case TOP:
                    ix = cx + (size.getWidth() - iw) / 2;
                    iy = cy + th + gap;
                    tx = cx + (size.getWidth() - tw) / 2;
                    break;
                case BOTTOM:
                    ix = cx + (size.getWidth() - iw) / 2;
                    tx = cx + (size.getWidth() - tw) / 2;
                    ty = cy + ih + gap;
                    break;
                // The icon is centred, and the text is aligned to the block's bottom.
                case CENTER:
                    ix = cx + (size.getWidth() - iw) / 2;
                    iy = cy + (size.getHeight() - ih) / 2;
                    tx = cx + (size.getWidth() - tw) / 2;
                    ty = cy + size.getHeight() - th;
                    break;
                // The text comes first, with the icon after it; in both side-by-side cases the
                // text is centred vertically while the icon stays at the block's top.
                case LEFT:
                    ix = cx + tw + gap;
                    ty = cy + (size.getHeight() - th) / 2;
                    break;
                default:
                    tx = cx + iw + gap;
                    ty = cy + (size.getHeight() - th) / 2;
                    break;
            }
            g.drawImage(icon, ix, iy);
        }
        g.setFont(font);
        g.setColor(style.getFgColor());
        for (int i = 0; i < lines.size(); i++) {
            // The offset moves only the text, not the icon; the lines are stacked one font height
            // apart.
            g.drawString((String) lines.elementAt(i), tx + label.getOffset(), ty + i * font.getHeight());
        }
    }

    public final Dimension measure(TextLabel label) {
        Image icon = iconOf(label);
        Brush style = label.getStyle();
        int w = innerWidth(label);
        // Uses the same wrap width as paint, so measured and painted line breaks match for the
        // label's current width.
        Vector lines = lines(label, style.getFont(), label.getText(), icon == null ? w : w - icon.getWidth() - label.getGap());
        Dimension size = contentSize(label, icon, lines);
        return new Dimension(size.getWidth() + style.getInset(LEFT) + style.getInset(RIGHT),
                size.getHeight() + style.getInset(TOP) + style.getInset(BOTTOM));
    }

    // ---------------------------------------------------------------- check box and radio button

    /**
     * The room kept on each side for the focus border, which is drawn over the content.
     */
    private static int borderRoom(TextLabel label) {
        Border border = label.getStyle().getBorder();
        // Reserves the thickness of the active border; a style without a border reserves nothing.
        return border == null ? 0 : border.getActiveBorder().getThickness();
    }

    /**
     * Paints a mark of the font's height and the title beside it; returns the mark's bounds.
     */
    private static int[] paintMarked(Painter2 g, TextLabel label) {
        Brush style = label.getStyle();
        FontBase font = style.getFont();
        // The mark is a square two pixels shorter than the font, e.g. 12 px for a 14 px font. It
        // is centred over the whole height, ignoring the top inset.
        int size = font.getHeight() - 2;
        int x = label.getX() + style.getInset(LEFT) + borderRoom(label);
        int y = label.getY() + (label.getHeight() - size) / 2;
        g.setFont(font);
        g.setColor(style.getFgColor());
        // The title starts after the mark and the gap, shifted by the offset, and is centred
        // vertically by the font's height.
        g.drawString(label.getText(), x + size + label.getGap() + label.getOffset(),
                label.getY() + (label.getHeight() - font.getHeight()) / 2);
        return new int[] {x, y, size};
    }

    private static Dimension measureMarked(TextLabel label) {
        Brush style = label.getStyle();
        FontBase font = style.getFont();
        int room = 2 * borderRoom(label);
        // The width is mark + gap + text + left and right insets + border room on both sides. A 14
        // px font, gap 4, text 50, insets 2 and a 1 px border give 12+4+50+4+2 = 72 by 14+4+2 =
        // 20.
        return new Dimension(font.getHeight() - 2 + label.getGap() + font.stringWidth(label.getText())
                + style.getInset(LEFT) + style.getInset(RIGHT) + room,
                font.getHeight() + style.getInset(TOP) + style.getInset(BOTTOM) + room);
    }

    public final void drawCheckBox(Painter2 g, CheckBox box) {
        int[] m = paintMarked(g, box);
        int x = m[0], y = m[1], s = m[2];
        // The outline's edges run from x to x + s - 1, so the box covers exactly s pixels each
        // way.
        g.drawLine(x, y, x + s - 1, y);
        g.drawLine(x, y + s - 1, x + s - 1, y + s - 1);
        g.drawLine(x, y, x, y + s - 1);
        g.drawLine(x + s - 1, y, x + s - 1, y + s - 1);
        if (box.isSelected()) {
            // The tick stays 2 to 3 px inside the box; for s = 12 it runs (x+2, y+6) to (x+5, y+9)
            // to (x+9, y+2).
            g.drawLine(x + 2, y + s / 2, x + s / 2 - 1, y + s - 3);
            g.drawLine(x + s / 2 - 1, y + s - 3, x + s - 3, y + 2);
        }
    }

    public final Dimension measureCheckBox(CheckBox box) {
        return measureMarked(box);
    }

    public final void paint(Painter2 g, RadioButton button) {
        int[] m = paintMarked(g, button);
        // The circle's bounds are s - 1 so it fits the s-pixel square; the dot is inset 3 px on
        // each side.
        g.drawArc(m[0], m[1], m[2] - 1, m[2] - 1, 0, 360);
        if (button.isSelected()) {
            g.fillArc(m[0] + 3, m[1] + 3, m[2] - 6, m[2] - 6, 0, 360);
        }
    }

    public final Dimension getPreferredSize(RadioButton button) {
        return measureMarked(button);
    }

    // ---------------------------------------------------------------- text area

    private static int lineHeight(TextArea area) {
        // Used as the line pitch for both painting and measuring, so the two match.
        return area.getStyle().getFont().getHeight() + area.getLineSpacing();
    }

    public final void paintText(Painter2 g, TextArea area) {
        Brush style = area.getStyle();
        FontBase font = style.getFont();
        int x = area.getX() + style.getInset(LEFT);
        int y = area.getY() + style.getInset(TOP);
        int w = area.getWidth() - style.getInset(LEFT) - style.getInset(RIGHT);
        g.setFont(font);
        g.setColor(style.getFgColor());
        int count = area.getLineCount();
        for (int i = 0; i < count; i++) {
            String line = area.getLine(i);
            // Aligns each line by the style's alignment, not the label's. Every line from
            // getLineCount is drawn, with no cut at the area's height.
            g.drawString(line, alignedX(style.getAlignment(), x, w, font.stringWidth(line)), y + i * lineHeight(area));
        }
    }

    public final Dimension measure(TextArea area, boolean preferred) {
        Brush style = area.getStyle();
        int insetW = style.getInset(LEFT) + style.getInset(RIGHT);
        int insetH = style.getInset(TOP) + style.getInset(BOTTOM);
        if (preferred) {
            // The preferred width is getVisibleRows() times the width of TextArea's measuring
            // character, and the preferred height is getPreferredRows() times the line pitch.
            int charWidth = style.getFont().charWidth(TextArea.getMeasureChar());
            return new Dimension(area.getVisibleRows() * charWidth + insetW,
                    area.getPreferredRows() * lineHeight(area) + insetH);
        }
        // Otherwise the size keeps the current width and is tall enough for every line.
        return new Dimension(area.getWidth(), area.getLineCount() * lineHeight(area) + insetH);
    }

    // ---------------------------------------------------------------- list

    public final Dimension measure(ListBox list) {
        Brush style = list.getStyle();
        Dimension item = list.getItemSize(false);
        Dimension selected = list.getItemSize(true);
        int count = list.getModel().size();
        // Uses the wider of a normal and a selected item and always reserves the vertical bar's
        // width.
        int width = Math.max(item.getWidth(), selected.getWidth()) + style.getMargin(LEFT)
                + style.getMargin(RIGHT) + getVerticalBarWidth();
        // Each item counts its height plus the gap, and one item is counted at the selected
        // height. Five 20 px items with gap 2 and a 30 px selected item give 5*22 + 10 = 120 plus
        // margins; zero items still add the difference.
        int height = count * (item.getHeight() + list.getItemGap()) + selected.getHeight() - item.getHeight()
                + style.getMargin(TOP) + style.getMargin(BOTTOM);
        return new Dimension(width, height);
    }

    // ---------------------------------------------------------------- scroll bars

    public final void paintScrollbar(Painter2 g, Widget widget, float start, float length) {
        // The bar's colours come from the platform's "Scroll" style, looked up on each paint.
        Brush bar = Platform.getInstance().getStyle("Scroll");
        int x = widget.getX() + widget.getWidth() - getVerticalBarWidth();
        int y = widget.getY();
        int h = widget.getHeight();
        g.setColor(bar.getBorderColor());
        // The track is a line down the middle of the bar across the widget's full height.
        g.drawLine(x + getVerticalBarWidth() / 2, y, x + getVerticalBarWidth() / 2, y + h - 1);
        g.setColor(bar.getFillColor());
        // The thumb starts at the start fraction, and its height is truncated to an int but kept
        // at least 2 px. With h 200, start 0.25 and length 0.1, it starts 50 px down and is 20 px
        // tall.
        g.fillRect(x, y + (int) (h * start), getVerticalBarWidth(), Math.max(2, (int) (h * length)));
    }

    public final void drawScrollbar(Painter2 g, TextArea area, float start, float length) {
        paintScrollbar(g, area, start, length);
    }
}
