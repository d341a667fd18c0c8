package unnamed;

import java.lang.ref.WeakReference;

/**
 * EN: Deferred image loading — keeps the encoded bytes and decodes them into an engine Image only on first access, reusing the weakly cached
 * decoded object afterwards. RU: Ленивая загрузка изображений — хранит байтовый массив и декодирует в объект движка только при первом обращении.
 */
public final class LazyImage extends Image {
    private int cachedFrameCount;
    private boolean cachedOpaque;
    /**
     * -1 means the value has not been read yet. The frame count and size are cached permanently
     * after the first decode.
     */
    private int cachedSize;
    private WeakReference decodedRef;
    private byte[] data;
    private boolean unusedFlag;

    private LazyImage(byte[] data) {
        super(null);
        this.cachedFrameCount = -1;
        this.unusedFlag = false;
        this.cachedSize = -1;
        this.cachedOpaque = false;
        this.data = data;
    }

    public static LazyImage wrap(byte[] data) {
        return new LazyImage(data);
    }

    private Image getDecoded() {
        Image result = null;

        // RU Декодировать только при необходимости
        // EN Decode only when needed
        if (decodedRef == null || ((result = (Image) decodedRef.get()) == null)) {

            result = Image.decode(data, 0, data.length);

            decodedRef = new WeakReference(result);

        }

        return result;
    }

    public final Image getFrame(int frame) {
        return getDecoded().getFrame(frame);
    }

    public final Painter2 getMask() {
        return null;
    }

    public final int getFrameCount() {
        if (cachedFrameCount > -1) {
            return cachedFrameCount;
        } else {
            cachedFrameCount = getDecoded().getFrameCount();
            return cachedFrameCount;
        }
    }

    public final int getSize() {
        if (cachedSize > -1) {
            return cachedSize;
        } else {
            cachedSize = getDecoded().getSize();
            return cachedSize;
        }
    }

    final void drawOn(Painter2 painter, int x, int y) {
        getDecoded().drawOn(painter, x, y);
    }

    final void drawPixels(int[] pixels, int transform, int width, int x, int y, int anchor) {
        getDecoded().drawPixels(pixels, transform, width, x, y, anchor);
    }

    public final Image getRotated(int degrees) {
        return getDecoded().getRotated(degrees);
    }

    public final Image getMirrored(int axis) {
        return getDecoded().getMirrored(axis);
    }

    public final Image getScaled(int width, int height) {
        return getDecoded().getScaled(width, height);
    }

    public final void setScale(int scaleNum, int scaleMul) {
        getDecoded().setScale(scaleNum, scaleMul);
    }

    public final boolean isAnimated() {
        return false;
    }

    public final boolean isOpaque() {
        // This value is re-read from the decoded image on every call, so it forces a decode each
        // time.
        cachedOpaque = getDecoded().isOpaque();
        return cachedOpaque;
    }
}
