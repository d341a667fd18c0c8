package unnamed;

/**
 * A font cut from an image strip: the character at index i of the lookup string is the strip's
 * columns <code>cutOffsets[i]</code> to <code>cutOffsets[i] + charWidths[i]</code>.
 */
final class ImageFont extends FontBase {

    private Image strip;
    private int[] cutOffsets;
    private int[] charWidths;
    private String lookupString;

    ImageFont(Image strip, int[] cutOffsets, int[] charWidths, String lookupString) {
        this.strip = strip;
        this.cutOffsets = cutOffsets;
        this.charWidths = charWidths;
        this.lookupString = lookupString;
    }

    /**
     * Returns the width of a char, 0 for a char the strip does not hold.
     */
    public final int charWidth(char ch) {
        // The first match in the lookup string decides the glyph; a missing char gives -1.
        final int i = lookupString.indexOf(ch);
        return i < 0 ? 0 : charWidths[i];
    }

    public final int getHeight() {
        return strip.getHeight();
    }

    final void drawChar(Painter2 g, char c, int x, int y) {
        final int i = lookupString.indexOf(c);
        if (i < 0) {
            return;
        }
        // clipRect only narrows the clip, so the old clip is saved here and restored afterwards.
        final int clipX = g.getClipX();
        final int clipY = g.getClipY();
        final int clipWidth = g.getClipWidth();
        final int clipHeight = g.getClipHeight();

        // Only the glyph's cell shows of the strip, which is drawn shifted left by the cut.
        g.clipRect(x, y, charWidths[i], strip.getHeight());
        g.drawImage(strip, x - cutOffsets[i], y);

        // Restores the clip, or the next drawing would stay confined to this glyph's cell.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
