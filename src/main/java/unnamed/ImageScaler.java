/*
 * Shrinks an image to fit within a width and height limit while keeping its aspect ratio, then
 * resamples it in two passes: first columns into an intermediate image, then rows into the result.
 */
package unnamed;

public final class ImageScaler {
    public static Image scale(final Image src, final int limitWidth, final int limitHeight) {
        final int sWidth =  src.getWidth();
        final int sHeight =  src.getHeight();
         
        int dWidth = sWidth;
        int dHeight = sHeight;
        boolean needScale = sWidth > limitWidth;

        // Width is fitted first, e.g. 100x80 with limit 50 gives 50x40.
        if (needScale) {
            dWidth = limitWidth;
            dHeight = Math.max(1, (int) Math.floor(sHeight * ((double) limitWidth / sWidth)));
        }

        needScale = dHeight > limitHeight;
        // Height is checked against the width-fitted result and, if still too tall, both sides are
        // recomputed from the source.
        if (needScale) {
            dHeight = limitHeight;
            dWidth = Math.max(1, (int) Math.floor(sWidth * ((double) limitHeight / sHeight)));
        }

        Log.info(new StringBuffer().append("resize image to: ").append(dWidth).append("x").append(dHeight).toString());

        Image dst;
        Painter2 g;

        dst = Image.create(dWidth, sHeight);
        g = dst.getGraphics();

        // resize horizontally

        int xStep = (sWidth << 16) / dWidth;
        // xStep is a 16.16 fixed-point source step; starting at half a step samples pixel centres,
        // e.g. step 2.0 copies source column 1 to column 0.
        int offset = xStep / 2;

        for (int x = 0; x < dWidth; x++) {
            g.setClip(x, 0, 1, sHeight);
            g.drawImage(src, x - (offset >> 16), 0);
            offset += xStep;
        }

        Image horizontal = dst;

        dst = Image.create(dWidth, dHeight);
        g = dst.getGraphics();

        // resize vertically

        final int yStep = (sHeight << 16) / dHeight;
        offset = yStep / 2;

        // Each one-pixel clipped row draws the intermediate image shifted so the sampled source
        // row lands on it.
        for (int y = 0; y < dHeight; y++) {
            g.setClip(0, y, dWidth, 1);
            g.drawImage(horizontal, 0, y - (offset >> 16));
            offset += yStep;
        }

        return dst;
    }

} // ImageScaler
