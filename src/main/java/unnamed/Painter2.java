package unnamed;

/**
 * EN: Drawing context with translation, color, font, and clipping via delegation to Platform Storage. RU: Поверхность рисования engine с
 * трансляцией, цветом, шрифтом и обрезкой через Platform Storage.
 */
public final class Painter2 {

    private int x;
    private int y;
    private int color;
    private FontBase font = FontBase.getDefault();

    private Storage backend;

    private Object target;

    /** Package-private; wraps a platform drawing target. */
    Painter2(Object target) {
        this.target = target;
        this.backend = KeyMapper.getInstance().getStorage();
    }

    final void setTarget(Object target) {
        this.target = target;
    }

    public final void translate(int toX, int toY) {
        this.x += toX;
        this.y += toY;
    }

    public final int getX() {
        return this.x;
    }

    public final int getY() {
        return this.y;
    }

    public final int getColor() {
        return this.color;
    }

    public final void setColor(int color) {
        // Alpha bits are stripped; only 24-bit RGB is stored and sent to the backend.
        this.color = color & 0xffffff;

        backend.setColor(target, this.color);
    }

    public final void setFont(FontBase font) {
        this.font = font;
        if (font instanceof NativeFont) {
            backend.setFont(this.target, ((NativeFont) font).getHandle());
        }
    }

    public final void brighten(int value) {
        final int knownColor = this.color;
        setColor(
                (Math.min(255, ((knownColor >> 0x10) & 0xff) + value) << 0x10) & 0xff0000 | (Math.min(255, ((knownColor >> 8) & 0xff) + value) << 8)
                        & 0xff00 | Math.min(255, (knownColor & 0xff) + value) & 0xff);
    }

    public final void darken(int value) {
        final int knownColor = this.color;
        setColor(
                (Math.max(0, ((knownColor >> 16) & 0xff) - value) << 16) & 0xff0000 | (Math.max(0, ((knownColor >> 8) & 0xff) - value) << 8) & 0xff00
                        | Math.max(0, (knownColor & 0xff) - value) & 0xff);
    }

    public final int getClipWidth() {
        return backend.getClipWidth(target);
    }

    public final int getClipHeight() {
        return backend.getClipHeight(target);
    }

    public final int getClipX() {
        // The clip position is given in the translated coordinates that the draw calls take.
        return backend.getClipX(target) - this.x;
    }

    public final int getClipY() {
        return backend.getClipY(target) - this.y;
    }

    public final void setAlpha(int alpha) {
        backend.setAlpha(alpha);
    }

    public final void drawString(String text, int x, int y) {

        if (font instanceof NativeFont) {
            // Only the native path applies translation here. The other path passes untranslated x
            // and y to the font.
            backend.drawString(this.target, text, x + this.x, y + this.y);
        } else {
            char chars[] = text.toCharArray();
            font.drawChars(this, chars, 0, chars.length, x, y);
        }
    }

    // RU дублирует функционал Image.drawOn
    public final void drawImage(Image image, int x, int y) {
        image.drawOn(this, x, y);
    }

    final void drawObject(Object drawable, int x, int y, int width) {
        if (width != 0) {
            backend.drawObject(this.target, drawable, x + this.x, y + this.y, width);
        } else {
            backend.drawObject(this.target, drawable, x + this.x, y + this.y);
        }
    }

    public final void clipRect(int x, int y, int width, int height) {
        backend.clipRect(this.target, x + this.x, y + this.y, width, height);
    }

    public final void setClip(int x, int y, int width, int height) {

        backend.setClip(this.target, x + this.x, y + this.y, width, height);
    }

    public final void fillRect(int x, int y, int width, int height, byte opacity) {
        final int alpha = backend.getAlpha();
        // The previous alpha is restored after the fill, so the opacity affects only this shape.
        backend.setAlpha(opacity & 0xff);

        backend.fillRect(target, x + this.x, y + this.y, width, height);

        backend.setAlpha(alpha);

    }

    public final void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {

        backend.fillTriangle(target, x1 + this.x, y1 + this.y, x2 + this.x, y2 + this.y, x3 + this.x, y3 + this.y);
    }

    public final void fillGradient(int x, int y, int width, int height, int color, int anchor, boolean alpha) {
        // The flag is always passed on as false.
        backend.fillGradient(target, x + this.x, y + this.y, width, height, color, anchor, false);
    }

    final void drawPixels(int[] pixels, int offset, int x, int y, int width, int height, boolean alpha) {

        backend.drawPixels(target, pixels, offset, x + this.x, y + this.y, width, height, alpha);
    }

    public final void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        backend.drawArc(target, x + this.x, y + this.y, width, height, startAngle, arcAngle);
    }

    public final void drawLine(int startX, int startY, int endX, int endY) {
        backend.drawLine(target, startX + this.x, startY + this.y, endX + this.x, endY + this.y);
    }

    public final void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        // Always fills the whole ellipse; the angle arguments are ignored.
        backend.fillArc(target, x + this.x, y + this.y, width, height, 0, 360);
    }

    public final void copyArea(int x_src, int y_src, int x, int y, int width, int height) {
        backend.copyArea(target, x_src, y_src, x + this.x, y + this.y, width, height);
    }

    public final void fillRect(int x, int y, int width, int height) {
        backend.fillRect(target, x + this.x, y + this.y, width, height);
    }

    public final void drawRoundRect(int x, int y, int width, int height) {
        backend.drawRoundRect(target, x + this.x, y + this.y, width, height);
    }

    public final void fillArcRange(int x, int y, int width, int height, int startAngle, int arcAngle) {
        backend.fillArcRange(target, x + this.x, y + this.y, width, height, startAngle, arcAngle);
    }

}
