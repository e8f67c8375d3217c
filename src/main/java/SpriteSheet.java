/*
 * Loads a set of sprite frames from a resource and draws any one of them by index. A name ending
 * in .lmb is read by load, which reads a format byte and a frame count and then keeps either ready
 * Images (formats 1 and 4) or packed pixel bytes plus a small palette (formats 2 and 3); any other
 * name becomes a single PNG frame. Packed frames are unpacked on every draw into pixelBuffer,
 * which is static and shared by all sheets, so its contents hold only until the next packed draw.
 * All colors come from the fixed 256-entry palette built in the static block.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {

    // format
    private int format;
    // 1 - 8-bit frames mapped through the common palette
    // 2 - 16-color frames packed with 4 bits per pixel
    // 3 - 4-color frames packed with 2 bits per pixel
    // 4 - PNG-encoded frames (a plain image is loaded as a single PNG frame)

    private int frameCount;

    // ------------ only for formats 1 and 4 ------------

    private Image[] frames = null;

    // ---- packed frames and palettes only for formats 2 and 3; frame sizes for all formats ----

    private byte[][] packedFrames = null;
    /**
     * Frame sizes indexed by frame number, filled for every format: read from the stream for
     * formats 1 to 3 and taken from the decoded Image for format 4.
     */
    private short[] _width = null;
    private short[] _height = null;
    private int[] indexedPalette = null;
    /**
     * The sheet's own 16 or 4 colors, each already looked up in the common palette;
     * createIndexedPalette copies them into indexedPalette, which is what uncompressFrame reads.
     */
    private int[] palette4 = null;
    /**
     * Shared by every instance and only ever grown: load enlarges it to the largest unpacked frame
     * seen so far, and a sheet with smaller frames leaves it as it is.
     */
    private static int[] pixelBuffer; // decompression buffer

    private static final int[] palette = new int[256]; // common palette

    static {

        int _i = 0;

        for (int r = 0; r < 8; ++r) {

            for (int g = 0; g < 8; ++g) {

                for (int b = 0; b < 4; ++b) {

                    // The index is r*32 + g*4 + b, so a palette byte is read as 3 bits red, 3
                    // green and 2 blue, each scaled to 0..255; r=3 gives 3*255/7 = 109. Entry 192
                    // (r=6, g=0, b=0) is 0, which createRGBImage with alpha processing draws as a
                    // fully transparent pixel; every other entry is opaque.
                    palette[_i] = ((r == 6 && g == 0 && b == 0) ? 0 : 0xFF000000 | ((r * 255 / 7) << 16) | ((g * 255 / 7) << 8) | (b * 255 / 3));

                    ++_i;
                }
            }
        }
    }

    public SpriteSheet(String str) {
        this(str, 0);
    }

    private SpriteSheet(String str, int ignored) {
        this(str, (boolean[]) null);
    }

    private SpriteSheet(String str, boolean[] filter) {

        try {

            // .lmb resources go through load; the stream is closed after a successful load.
            if (str.endsWith(".lmb")) {
                DataInputStream _in = Sound.openStream(str);
                load(_in, null);
                _in.close();

                return;
            }

            // Any other name is taken as a PNG resource at the root of the JAR and becomes a
            // single format-4 frame.
            format = 4;
            frameCount = 1;

            frames = new Image[1];

            frames[0] = Image.createImage("/" + str);
            _width = new short[1];
            _width[0] = (short) frames[0].getWidth();
            _height = new short[1];
            _height[0] = (short) frames[0].getHeight();

        } catch (Exception exception) {

            // Every failure, a missing resource included, surfaces as an Exception naming the
            // resource; rethrow lets it leave the constructor without a throws clause.
            throw rethrow(new Exception("Error loading: " + str));
        }
    }

    public SpriteSheet(DataInputStream _in) {
        this(_in, 0);
    }

    private SpriteSheet(DataInputStream _in, int ignored) {
        this(_in, (boolean[]) null);
    }

    private SpriteSheet(DataInputStream _in, boolean[] filter) {

        load(_in, null);
    }

    /**
     * Reads the header and then the frame data for its format from the current stream position;
     * the caller owns the stream. Formats 1 and 4 turn each frame into an Image at once, while 2
     * and 3 keep the bytes packed. Any other format value reads only the header, so every width
     * and height stays zero.
     */
    private void load(DataInputStream _input, boolean[] _filter) {

        try {

            int dim = 0,
                    offset = 0,
                    i = 0;

            // reading header
            format = _input.readByte();
            frameCount = _input.readShort();

            // initializing different data arrays

            _width = new short[frameCount];
            _height = new short[frameCount];

            switch (format) {

                case 4:
                    final int[] _size = new int[frameCount];

                    for (i = 0; i < frameCount; ++i) {
                        // Format 4 stores all byte lengths first, then each frame's PNG data back
                        // to back.
                        _size[i] = _input.readShort();
                    }

                    byte[] _frameData;

                    frames = new Image[frameCount];

                    for (i = 0; i < frameCount; ++i) {

                        if (((_filter != null) && !_filter[i])) {
                            _input.skip(_size[i]);
                            continue;
                        }

                        _frameData = new byte[_size[i]];

                        for (int j = 0; j < _frameData.length; ++j) {
                            _frameData[j] = _input.readByte();
                        }

                        frames[i] = Image.createImage(_frameData, 0, _frameData.length);
                        _width[i] = (short) frames[i].getWidth();
                        _height[i] = (short) frames[i].getHeight();
                    }

                    return;

                case 1:
                    for (i = 0; i < frameCount; ++i) {
                        // Format 1 stores every frame's width and height first, then width*height
                        // palette index bytes per frame.
                        _width[i] = (short) _input.readShort();
                        _height[i] = (short) _input.readShort();
                    }

                    frames = new Image[frameCount];

                    byte[] _frameData2 = null;
                    int[] _rgbFrameData = null;

                    for (i = 0; i < frameCount; ++i) {

                        if (((_filter != null) && !_filter[i])) {
                            _input.skip(_width[i] * _height[i]);
                            continue;
                        }

                        _rgbFrameData = new int[(_frameData2 = new byte[_width[i] * _height[i]]).length];
                        _input.readFully(_frameData2);

                        int x = _frameData2.length;
                        while (--x >= 0) {
                            // The & 0xFF turns the signed byte into an index 0..255 of the common
                            // palette.
                            _rgbFrameData[x] = palette[_frameData2[x] & 0xFF];
                        }

                        frames[i] = Image.createRGBImage(_rgbFrameData, _width[i], _height[i], true);
                    }

                    return;

                case 3:
                case 2:
                    // The stream holds 16 palette bytes for format 2 or 4 for format 3, each an
                    // index into the common palette, then all frame sizes, then the packed frames.
                    final byte[] indexedPalette2 = new byte[format == 2 ? 16 : 4];

                    palette4 = new int[indexedPalette2.length];
                    _input.readFully(indexedPalette2);

                    for (i = palette4.length; --i >= 0;) {
                        palette4[i] = palette[indexedPalette2[i] & 0xFF];
                    }

                    createIndexedPalette(palette4);
                    for (i = 0; i < frameCount; ++i) {
                        _width[i] = (short) _input.readShort();
                        _height[i] = (short) _input.readShort();
                    }
                    packedFrames = new byte[frameCount][]; // packed frame data

                    final int pixelsPerByte = format == 2 ? 2 : 4;

                    int _maxframesize = 0;

                    for (i = 0; i < frameCount; ++i) {

                        dim = _width[i] * _height[i]; // frame size
                        // Bytes needed is dim divided by pixels per byte, rounded up: a 5x3 frame
                        // in format 3 has 15 pixels and takes 3 + 1 = 4 bytes.
                        offset = dim / pixelsPerByte + (dim % pixelsPerByte == 0 ? 0 : 1); // with packing

                        if (((_filter != null) && !_filter[i])) { // skip a frame
                            _input.skip(offset);
                        } else { // read frame

                            // The buffer is sized in whole bytes' worth of pixels because
                            // uncompressFrame also fills the padding slots; the 5x3 example needs
                            // 16 ints.
                            if (offset * pixelsPerByte > _maxframesize) {
                                _maxframesize = offset * pixelsPerByte;
                            }

                            _frameData2 = packedFrames[i] = new byte[offset];
                            _input.readFully(_frameData2);
                        }
                    }

                    dim = _maxframesize;

                    if ((pixelBuffer == null) || (dim > pixelBuffer.length)) {
                        pixelBuffer = new int[dim];
                    }
            }

        } catch (Throwable throwable) {
            // IOExceptions and anything else leave through rethrow unchanged, so callers see the
            // original throwable.
            throw rethrow(throwable);
        }
    }

    public final int getFrameCount() {
        return frameCount;
    }

    public final int getFrameWidth(int frame) {
        return _width[frame];
    }

    public final int getFrameHeight(int frame) {
        return _height[frame];
    }

    /**
     * Formats 2 and 3 unpack the frame and build a new Image on every call; formats 1 and 4 draw
     * the stored Image. frame must be in 0..frameCount-1.
     */
    public final void draw(Graphics g, int frame, int x, int y, int anchor, int filter) {

        if ((format == 2) || (format == 3)) {

            final int[] rgbData = uncompressFrame(frame); // unpacked pixel data
            final Image image = Image.createRGBImage(rgbData, _width[frame], _height[frame], true);

            g.drawImage(image, x, y, anchor);

        } else {
            g.drawImage(frames[frame], x, y, anchor);
        }
    }

    /**
     * Walks the packed bytes from last to first and fills pixelBuffer from the end backwards, so
     * pixel k of the frame lands at index k. The highest bits of a byte hold the earliest pixel:
     * in format 2 the byte 0xAB gives palette slot 0xA, then 0xB.
     */
    private int[] uncompressFrame(int frame) {

        byte[] packedPixels = packedFrames[frame];
        int[] pixels = pixelBuffer; // alias for pixel buffer

        if (format == 2) { // 16 colors with 4 bits per pixel

            int i = packedPixels.length;
            int j = i << 1;

            while (--i >= 0) {

                --j;
                pixels[j] = indexedPalette[packedPixels[i] & 0x0F];
                --j;
                // The & 0x0F after the shift drops the sign bits a negative byte would carry.
                pixels[j] = indexedPalette[packedPixels[i] >> 4 & 0x0F];
            }

            return pixels;

        } else { // 4 colors with 2 bits per pixel

            int i = packedPixels.length;
            int j = i << 2;

            while (--i >= 0) {

                --j;
                pixels[j] = indexedPalette[packedPixels[i] & 0x03];
                --j;
                pixels[j] = indexedPalette[packedPixels[i] >> 2 & 0x03];
                --j;
                pixels[j] = indexedPalette[packedPixels[i] >> 4 & 0x03];
                --j;
                // Bits 7-6 hold the first of the four pixels and bits 1-0 the last.
                pixels[j] = indexedPalette[packedPixels[i] >> 6 & 0x03];
            }

            return pixels;
        }
    }

    /**
     * Only formats 2 and 3 get an indexed palette; the copy runs over array's length, so array
     * must be no longer than 16 or 4.
     */
    private void createIndexedPalette(int[] array) {

        if ((format == 3) || (format == 2)) {

            indexedPalette = new int[format == 2 ? 16 : 4];

            for (int i = array.length; --i >= 0;) {
                indexedPalette[i] = array[i];
            }
        }
    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast passes the throwable as T, which callers infer as RuntimeException,
        // so checked exceptions need no throws clause; the method never returns, and callers write
        // throw rethrow(...) to satisfy the compiler.
        throw (T) thrown;
    }
}
