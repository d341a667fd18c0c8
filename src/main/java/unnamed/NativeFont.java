package unnamed;

/**
 * EN: Native font wrapper — delegates measuring and text rendering to the platform storage's font handle. RU: Обёртка над нативным шрифтом
 * платформы.
 */
final class NativeFont extends FontBase {

    /**
     * This instance has a null handle and is passed as such to storage calls.
     */
    static FontBase EMPTY = new NativeFont(null);

    private Object handle = null;

    public NativeFont(int face, int style, int size) {
        handle = KeyMapper.getInstance().getStorage().createFont(face, style, size);
    }

    // RU метод используется для создания NativeFont.EMPTY
    private NativeFont(Object font) {
    }

    public final int charWidth(char ch) {
        return KeyMapper.getInstance().getStorage().charWidth(handle, ch);
    }

    public final int charsWidth(char[] ch, int offset, int length) {
        return KeyMapper.getInstance().getStorage().charsWidth(handle, ch, offset, length);
    }

    public final int stringWidthRange(String string, int start, int length) {
        String substring = string.substring(start, start + length);
        return KeyMapper.getInstance().getStorage().stringWidth(handle, substring);
    }

    public final int stringWidth(String string) {
        return KeyMapper.getInstance().getStorage().stringWidth(handle, string);
    }

    public final int getHeight() {
        return KeyMapper.getInstance().getStorage().getFontHeight(handle);
    }

    final void drawChar(Painter2 c, char ch, int x, int y) {

    }

    final void drawChars(Painter2 c, char[] ch, int offset, int length, int x, int y) {

    }

    final Object getHandle() {
        return handle;
    }
}
