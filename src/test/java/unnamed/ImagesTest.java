/*
 * Builds animations in a small binary form, reads them back through AnimatedImage and checks their
 * frames by painting them onto a new white MIDP image and comparing the ARGB pixels. The same
 * paint-and-compare path checks scaling, lazy PNG decoding, image fonts and translated painters.
 * Native fonts are compared against the device Font, and RecordStorage is checked against a real
 * RecordStore that is deleted afterwards. Frame changes are seen by polling isActive through
 * nextFrame rather than by sleeping a fixed time.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/**
 * Job: images, fonts and record storage.
 */
public class ImagesTest {
    /**
     * Opaque ARGB white, red, green and blue. White is the fill of a new mutable MIDP image, so it
     * marks pixels that nothing was drawn on.
     */
    static final int W = 0xFFFFFFFF, R = 0xFFFF0000, G = 0xFF00FF00, B = 0xFF0000FF;

    @Before
    public void setUp() {
        // Each test needs the emulator set up before it makes any lcdui image or record store.
        Emulator.init();
    }

    /**
     * Writes the stream header and returns the stream, so the caller can append the pixel data
     * after it. The leading 3 is followed by three colours, and the tests show pixel byte 0
     * drawing red, 1 green and 2 blue, so each pixel byte indexes that list. Width and height are
     * written as shorts, so -1 gives the negative size that the reader refuses. The frame count
     * includes the base picture: a still image writes 1 and an image with two further frames
     * writes 3.
     */
    static DataOutputStream header(ByteArrayOutputStream bytes, int width, int height, int frames, boolean looping) throws IOException {
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(3);
        out.writeInt(R);
        out.writeInt(G);
        out.writeInt(B);
        out.writeShort(width);
        out.writeShort(height);
        out.writeByte(frames);
        out.writeInt(150);
        out.writeBoolean(looping);
        return out;
    }

    /**
     * Builds a 2x2 animation of three frames. The base is all index 0 (red). Next comes an int, a
     * true flag and a full frame of index 1 (green). Last comes an int, a false flag, a true flag,
     * row index 1 with index 2 (blue) and -1 to end the rows. Drawn in turn, the frames give all
     * red, all green, then a green top row over a blue bottom row.
     */
    static AnimatedImage animation(boolean looping) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = header(bytes, 2, 2, 3, looping);
        out.write(new byte[] {0, 0, 0, 0});
        out.writeInt(50);
        out.writeBoolean(true);
        out.write(new byte[] {1, 1, 1, 1});
        out.writeInt(50);
        out.writeBoolean(false);
        out.writeBoolean(true);
        out.writeShort(1);
        out.write(new byte[] {2, 2});
        out.writeShort(-1);
        return read(bytes);
    }

    /**
     * Reads the written bytes back as a data stream. Any format error surfaces here as an
     * IOException, which the refusal test relies on.
     */
    static AnimatedImage read(ByteArrayOutputStream bytes) throws IOException {
        return AnimatedImage.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    }

    /**
     * Paints the image at (x, y) on a new width x height target and returns its pixels in
     * row-major order, index y*width+x. For a 2x2 image at (1,1) on a 3x3 target, the first four
     * entries and index 6 stay white.
     */
    static int[] draw(Image image, int width, int height, int x, int y) {
        javax.microedition.lcdui.Image target = javax.microedition.lcdui.Image.createImage(width, height);
        new Image(target).getPainter().drawImage(image, x, y);
        return pixels(target);
    }

    /**
     * A scan length equal to the width packs the rows back to back from offset 0.
     */
    static int[] pixels(javax.microedition.lcdui.Image image) {
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return pixels;
    }

    /**
     * Blocks until isActive returns true, which the tests take as the move to the next frame. The
     * text names what was being awaited.
     */
    static void nextFrame(AnimatedImage image) {
        Emulator.waitFor("the next frame", image::isActive);
    }

    /** Checks that a read animation draws its base, advances through its frames in time and loops. */
    @Test
    public void readsAnAnimationAndPlaysItsFramesInTime() throws Exception {
        AnimatedImage image = animation(true);
        assertEquals(2, image.getWidth());
        assertEquals(2, image.getHeight());
        assertFalse(image.isActive());
        // Before any frame has passed, the base shows: red from (1,1) to (2,2), with white around
        // it.
        assertArrayEquals(new int[] {W, W, W, W, R, R, W, R, R}, draw(image, 3, 3, 1, 1));
        nextFrame(image);
        assertArrayEquals(new int[] {W, W, W, W, G, G, W, G, G}, draw(image, 3, 3, 1, 1));
        nextFrame(image);
        // The row frame replaces only row 1, so the green top row from the previous frame stays.
        assertArrayEquals(new int[] {W, W, W, W, G, G, W, B, B}, draw(image, 3, 3, 1, 1));
        nextFrame(image);
        // After its last frame a looping animation goes back to its base, which is all red.
        assertArrayEquals(new int[] {R, R, R, R}, draw(image, 2, 2, 0, 0));

        AnimatedImage once = animation(false);
        // Polled once first, as the looping image was, before its frames are waited for.
        once.isActive();
        nextFrame(once);
        nextFrame(once);
        // The extra 200 ms gives any wrap back to the base time to happen. None may happen, and
        // the last frame (green over blue) stays drawn.
        Thread.sleep(200);
        assertFalse("an animation played once stops at its last frame", once.isActive());
        assertArrayEquals(new int[] {G, G, B, B}, draw(once, 2, 2, 0, 0));
    }

    /** Checks that a scaled animation keeps its frames, full and row frames, and the current one. */
    @Test
    public void scaledAnimationKeepsItsFrames() throws IOException {
        AnimatedImage image = animation(true);
        // Scaling 2x2 to 2x4 doubles each row, so the base's four red pixels become eight.
        Image base = image.getScaled(2, 4);
        assertTrue(base.isAnimated());
        assertEquals(4, base.getHeight());
        assertArrayEquals(new int[] {R, R, R, R, R, R, R, R}, draw(base, 2, 4, 0, 0));
        image.isActive();
        nextFrame(image);
        // Two frames on, the source shows its row frame, green over blue.
        nextFrame(image);
        // A copy scaled now starts at the source's current frame, with each row doubled: two green
        // rows over two blue rows. Its next frames wrap to the base and then to the full green
        // frame, in the source's order.
        AnimatedImage scaled = (AnimatedImage) image.getScaled(2, 4);
        assertArrayEquals(new int[] {G, G, G, G, B, B, B, B}, draw(scaled, 2, 4, 0, 0));
        nextFrame(scaled);
        assertArrayEquals(new int[] {R, R, R, R, R, R, R, R}, draw(scaled, 2, 4, 0, 0));
        nextFrame(scaled);
        assertArrayEquals(new int[] {G, G, G, G, G, G, G, G}, draw(scaled, 2, 4, 0, 0));
    }

    /** Checks that the loading dialog's dots, read from the generated bundle, count up to three and clear. */
    @Test
    public void progressDotsOfTheLoadingDialogAnimate() throws IOException {
        // Reads the 30x8 progress icon from the generated resource bundle. The loop then polls the
        // label that holds the icon for each next frame.
        AnimatedImage dots = ResourceBundle.load("/generated.res").getIcon("DOT_PROGRESS");
        TextLabel label = new TextLabel(dots);
        assertEquals(30, dots.getWidth());
        assertEquals(8, dots.getHeight());
        label.isActive();
        for (int frame = 0; frame < 4; frame++) {
            if (frame > 0) {
                Emulator.waitFor("the next dots", label::isActive);
            }
            int[] pixels = draw(dots, 30, 8, 0, 0);
            // Samples row 4 at columns 5, 15 and 25, which is one point per dot at indices 125,
            // 135 and 145. A dot shows the coloured value once the frame number reaches its index,
            // and every dot is white again at frame 3. So frame 1 gives coloured, coloured, white,
            // and frame 3 gives white three times. Column 29 of that row stays white in every
            // frame.
            for (int dot = 0; dot < 3; dot++) {
                assertEquals("frame " + frame + " dot " + dot, dot <= frame && frame < 3 ? 0xFF4A7FC1 : W, pixels[4 * 30 + 5 + 10 * dot]);
            }
            assertEquals(W, pixels[4 * 30 + 29]);
        }
    }

    /** Checks that a bad image size, frame count or row index is refused, and that one frame stands still. */
    @Test
    public void refusesBadImageSizeFrameCountAndRowIndex() throws IOException {
        // Four broken streams, one per message. Case 0 writes width -1 and case 1 writes zero
        // frames. Case 2 writes row index 2 into a 2-row image, whose rows are 0 and 1. Case 3
        // writes -2, a negative index other than the -1 end marker. Each must fail with exactly
        // that IOException message.
        String[] messages = {"Invalid image size: -1x2", "Invalid frame count: 0", "Invalid row index: 2", "Invalid row index: -2"};
        for (int i = 0; i < messages.length; i++) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = header(bytes, i == 0 ? -1 : 2, 2, i == 1 ? 0 : 2, true);
            out.write(new byte[] {0, 0, 0, 0});
            out.writeInt(50);
            out.writeBoolean(false);
            out.writeBoolean(true);
            out.writeShort(i == 3 ? -2 : 2);
            out.write(new byte[] {1, 1});
            out.writeShort(-1);
            try {
                read(bytes);
                fail(messages[i]);
            } catch (IOException e) {
                assertEquals(messages[i], e.getMessage());
            }
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A one-frame image is only its base, 2x1 with indices 2 and 1, and has no frame data
        // after it. It draws blue then green, and isActive stays false on repeated polls.
        header(bytes, 2, 1, 1, true).write(new byte[] {2, 1});
        AnimatedImage still = read(bytes);
        assertFalse(still.isActive());
        assertFalse(still.isActive());
        assertArrayEquals(new int[] {B, G}, draw(still, 2, 1, 0, 0));
    }

    /** Checks that a lazy image keeps its bytes until first used, then decodes and draws them. */
    @Test
    public void lazyImageDecodesItsBytesOnFirstUse() throws IOException {
        // Three bytes that form no image. Wrapping them succeeds, and the IllegalArgumentException
        // comes only on the first size query.
        LazyImage broken = LazyImage.wrap(new byte[] {1, 2, 3});
        try {
            broken.getWidth();
            fail("bytes that are no image");
        } catch (IllegalArgumentException expected) {
        }

        // A real 2x1 PNG of red and blue, written through ImageIO, decodes to 2x1 and draws at
        // (1,0) on a 3x1 white target as W, R, B.
        BufferedImage png = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
        png.setRGB(0, 0, R);
        png.setRGB(1, 0, B);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(png, "png", bytes);
        LazyImage image = LazyImage.wrap(bytes.toByteArray());
        assertEquals(2, image.getWidth());
        assertEquals(1, image.getHeight());
        assertArrayEquals(new int[] {W, R, B}, draw(image, 3, 1, 1, 0));
    }

    /** Checks that the scaler keeps a small image, and fits a wide or tall one to its limits by sampling. */
    @Test
    public void scalerFitsAnImageToItsLimits() {
        // Eight distinct opaque colours, each being its index times 0x1F1F1F plus 0x10, so every
        // pixel can be told apart after sampling.
        int[] colours = new int[8];
        for (int i = 0; i < colours.length; i++) {
            colours[i] = 0xFF000000 | (i * 0x1F1F1F + 0x10);
        }
        Image wide = new Image(javax.microedition.lcdui.Image.createRGBImage(colours, 4, 2, false));
        // Limits equal to the image's size leave every pixel as it was.
        Image small = ImageScaler.scale(wide, 4, 2);
        assertArrayEquals(colours, draw(small, 4, 2, 0, 0));
        // A 4x2 image in a 2x2 limit keeps its 2:1 shape as 2x1. Sampling takes colours 5 and 7,
        // which are row 1 at columns 1 and 3, so each output pixel comes from the last source
        // pixel of its 2x2 block.
        Image fitted = ImageScaler.scale(wide, 2, 2);
        assertEquals(2, fitted.getWidth());
        assertEquals(1, fitted.getHeight());
        assertArrayEquals(new int[] {colours[5], colours[7]}, draw(fitted, 2, 1, 0, 0));

        Image tall = new Image(javax.microedition.lcdui.Image.createRGBImage(colours, 2, 4, false));
        // A 2x4 image limited to height 2 scales by half to 1x2. The picks, colours 3 and 7, are
        // column 1 of rows 1 and 3.
        Image fittedTall = ImageScaler.scale(tall, 10, 2);
        assertEquals(1, fittedTall.getWidth());
        assertEquals(2, fittedTall.getHeight());
        assertArrayEquals(new int[] {colours[3], colours[7]}, draw(fittedTall, 1, 2, 0, 0));

        // For 200x100 in 50x20, fitting the width would give 50x25, which is too tall, so the
        // height decides and gives 40x20.
        Image both = ImageScaler.scale(Image.create(200, 100), 50, 20);
        assertEquals(40, both.getWidth());
        assertEquals(20, both.getHeight());

        // For 200x1 in 50x20, the width decides at a quarter, and the height of 0.25 comes out as
        // 1 rather than 0.
        Image thin = ImageScaler.scale(Image.create(200, 1), 50, 20);
        assertEquals(50, thin.getWidth());
        assertEquals(1, thin.getHeight());
    }

    /** Checks that a registered image font is found by name, measures its characters and draws them from its strip. */
    @Test
    public void registeredImageFontMeasuresAndDrawsItsCharacters() {
        // A 5x2 strip: columns 0-1 are red for 'A' at offset 0 with width 2, and columns 2-4 are
        // blue for 'B' at offset 2 with width 3.
        Image strip = new Image(javax.microedition.lcdui.Image.createRGBImage(new int[] {R, R, B, B, B, R, R, B, B, B}, 5, 2, false));
        FontBase font = FontBase.register("ImagesTest", strip, new int[] {0, 2}, new int[] {2, 3}, "AB");
        assertSame(font, FontBase.get("ImagesTest"));
        assertEquals(2, font.charWidth('A'));
        assertEquals(3, font.charWidth('B'));
        // A character missing from the font is 0 wide, so "B?A" measures 3 + 0 + 2 = 5. The range
        // from index 1 with length 2 is "?A", which measures 2. The height is the strip's 2 rows.
        assertEquals(0, font.charWidth('?'));
        assertEquals(5, font.stringWidth("B?A"));
        assertEquals(2, font.stringWidthRange("B?A", 1, 2));
        assertEquals(2, font.getHeight());

        javax.microedition.lcdui.Image target = javax.microedition.lcdui.Image.createImage(8, 3);
        Painter2 painter = new Image(target).getPainter();
        // Translating by 1 and drawing at (0,1) puts 'B' at x 1-3 and 'A' at x 4-5 on rows 1 and
        // 2. '?' draws nothing and takes no room, and row 0 and the rest stay white. Afterwards
        // the clip is still the whole 8x3 target.
        painter.translate(1, 0);
        painter.setFont(font);
        painter.drawString("B?A", 0, 1);
        assertArrayEquals(new int[] {W, W, W, W, W, W, W, W, W, B, B, B, R, R, W, W, W, B, B, B, R, R, W, W}, pixels(target));
        assertEquals(8, painter.getClipWidth());
        assertEquals(3, painter.getClipHeight());
    }

    /** Checks that a translated painter draws pixels from their offset and a gradient at its place and size. */
    @Test
    public void translatedPainterDrawsPixelsAndGradientsInPlace() {
        javax.microedition.lcdui.Image target = javax.microedition.lcdui.Image.createImage(4, 3);
        Painter2 painter = new Image(target).getPainter();
        // With the origin at (1,1), the pixels taken from index 1 of the array, green and blue,
        // land at (1,1) and (2,1) as a 2x1 block; red at index 0 is skipped. The 1x1 gradient at
        // translated (2,1), which is target (3,2), comes out opaque blue from its 0x0000FF colour.
        painter.translate(1, 1);
        painter.drawPixels(new int[] {R, G, B}, 1, 0, 0, 2, 1, true);
        painter.fillGradient(2, 1, 1, 1, 0x0000FF, 0, false);
        assertArrayEquals(new int[] {W, W, W, W, W, G, B, W, W, W, W, B}, pixels(target));
    }

    /** Checks that native fonts, the default and one by face, style and size, measure as the device's font. */
    @Test
    public void nativeFontMeasuresThroughTheDevicesFont() {
        // Face 0, style 1 and size 8 are MIDP's FACE_SYSTEM, STYLE_BOLD and SIZE_SMALL, so both
        // fonts must give the same widths and height. Both width ranges are (offset, length):
        // chars 1-2 are "en", and string index 2 with length 2 is "nu".
        Font device = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        FontBase font = FontBase.get(0, 1, 8);
        char[] chars = "Menu".toCharArray();
        assertEquals(device.charWidth('W'), font.charWidth('W'));
        assertEquals(device.stringWidth("Menu"), font.stringWidth("Menu"));
        assertEquals(device.charsWidth(chars, 1, 2), font.charsWidth(chars, 1, 2));
        assertEquals(device.stringWidth("nu"), font.stringWidthRange("Menu", 2, 2));
        assertEquals(device.getHeight(), font.getHeight());
        assertEquals(Font.getDefaultFont().stringWidth("Menu"), FontBase.getDefault().stringWidth("Menu"));
        assertEquals(Font.getDefaultFont().getHeight(), FontBase.getDefault().getHeight());
    }

    /** Checks that a store adds its record, overwrites it, reads and counts it, and refuses an empty name. */
    @Test
    public void recordStorageWritesReadsAndCountsItsRecord() throws Exception {
        try {
            RecordStorage storage = new RecordStorage("ImagesTest");
            // A new store is empty, and reading record 1 gives null. Writing returns the record
            // id, which is 1 here even though 7 is passed. A second instance with the same name
            // sees the data, so the data lives in the RecordStore. Writing to id 1 replaces the
            // record, a null write gives -1, and the count stays 1.
            assertEquals(0, storage.countRecords());
            assertNull(storage.readRecord(1));
            assertEquals(1, storage.writeRecord(new byte[] {1, 2, 3}, 7));
            assertArrayEquals(new byte[] {1, 2, 3}, new RecordStorage("ImagesTest").readRecord(1));
            assertEquals(1, storage.writeRecord(new byte[] {4}, 1));
            assertEquals(-1, storage.writeRecord(null, 1));
            assertEquals(1, storage.countRecords());
            assertArrayEquals(new byte[] {4}, storage.readRecord(1));
        } finally {
            // Runs even when an assertion fails, so the next run starts with an empty store.
            RecordStore.deleteRecordStore("ImagesTest");
        }
        // An empty name and a null name are both refused with NullPointerException.
        for (String name : new String[] {"", null}) {
            try {
                new RecordStorage(name);
                fail("store name " + name);
            } catch (NullPointerException expected) {
            }
        }
    }
}
