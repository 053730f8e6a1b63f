package com.zalvadex.magicstick.utils.gif;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * GIF 解码: 把一个(动态) GIF 读成每帧一张完整画面的 Bitmap 和每帧的延时(毫秒).
 * Frames are composed on the logical screen, honouring each frame's disposal method and
 * transparent colour.
 */
public class GifDecoder {

    public static final int STATUS_OK = 0;
    public static final int STATUS_FORMAT_ERROR = 1;
    public static final int STATUS_OPEN_ERROR = 2;

    private static final int MAX_STACK_SIZE = 4096;

    private InputStream in;
    private int status;

    private int width;
    private int height;
    private int[] gct;
    private int[] act;
    private int loopCount = 1;

    // 当前帧的图形控制扩展
    private int dispose;
    private boolean transparency;
    private int delay;
    private int transIndex;

    // 当前帧的位置与大小
    private int ix, iy, iw, ih;
    private boolean interlace;

    // 上一帧, 用来处理 disposal
    private int lastDispose;
    private int lrx, lry, lrw, lrh;
    private int[] screen;
    private int[] savedScreen;

    private final byte[] block = new byte[256];
    private int blockSize;

    // LZW
    private short[] prefix;
    private byte[] suffix;
    private byte[] pixelStack;
    private byte[] pixels;

    private List<GifFrame> frames;

    private static class GifFrame {
        final Bitmap image;
        final int delay;

        GifFrame(Bitmap image, int delay) {
            this.image = image;
            this.delay = delay;
        }
    }

    /**
     * Reads a whole GIF from the stream (the stream is not closed).
     *
     * @return STATUS_OK, STATUS_FORMAT_ERROR or STATUS_OPEN_ERROR
     */
    public int read(InputStream is) {
        init();
        if (is == null) {
            status = STATUS_OPEN_ERROR;
            return status;
        }
        in = is;
        readHeader();
        if (!err()) {
            readContents();
            if (frames.isEmpty()) {
                status = STATUS_FORMAT_ERROR;
            }
        }
        return status;
    }

    public int getFrameCount() {
        return frames == null ? 0 : frames.size();
    }

    /**
     * The composed frame n, or null when there is no such frame.
     */
    public Bitmap getFrame(int n) {
        if (frames == null || n < 0 || n >= frames.size()) {
            return null;
        }
        return frames.get(n).image;
    }

    /**
     * The delay of frame n in milliseconds, or -1 when there is no such frame.
     */
    public int getDelay(int n) {
        if (frames == null || n < 0 || n >= frames.size()) {
            return -1;
        }
        return frames.get(n).delay;
    }

    private void init() {
        status = STATUS_OK;
        frames = new ArrayList<>();
        gct = null;
        act = null;
        loopCount = 1;
        dispose = 0;
        lastDispose = 0;
        transparency = false;
        delay = 0;
        screen = null;
        savedScreen = null;
    }

    private boolean err() {
        return status != STATUS_OK;
    }

    private int read() {
        int b = 0;
        try {
            b = in.read();
        } catch (IOException e) {
            status = STATUS_FORMAT_ERROR;
        }
        return b;
    }

    private int readShort() {
        // little-endian
        return read() | (read() << 8);
    }

    /**
     * Reads one data sub-block into block; returns its size.
     */
    private int readBlock() {
        blockSize = read();
        int n = 0;
        if (blockSize > 0) {
            try {
                while (n < blockSize) {
                    int count = in.read(block, n, blockSize - n);
                    if (count == -1) {
                        break;
                    }
                    n += count;
                }
            } catch (IOException e) {
                // handled below
            }
            if (n < blockSize) {
                status = STATUS_FORMAT_ERROR;
            }
        }
        return n;
    }

    private void skip() {
        do {
            readBlock();
        } while (blockSize > 0 && !err());
    }

    private int[] readColorTable(int ncolors) {
        int nbytes = 3 * ncolors;
        byte[] c = new byte[nbytes];
        int n = 0;
        try {
            while (n < nbytes) {
                int count = in.read(c, n, nbytes - n);
                if (count == -1) {
                    break;
                }
                n += count;
            }
        } catch (IOException e) {
            // handled below
        }
        if (n < nbytes) {
            status = STATUS_FORMAT_ERROR;
            return null;
        }
        int[] tab = new int[256];
        for (int i = 0, j = 0; i < ncolors; i++) {
            int r = c[j++] & 0xff;
            int g = c[j++] & 0xff;
            int b = c[j++] & 0xff;
            tab[i] = 0xff000000 | (r << 16) | (g << 8) | b;
        }
        return tab;
    }

    private void readHeader() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            id.append((char) read());
        }
        if (!id.toString().startsWith("GIF")) {
            status = STATUS_FORMAT_ERROR;
            return;
        }
        // logical screen descriptor
        width = readShort();
        height = readShort();
        int packed = read();
        boolean gctFlag = (packed & 0x80) != 0;
        int gctSize = 2 << (packed & 7);
        read(); // background colour index
        read(); // pixel aspect ratio
        if (width <= 0 || height <= 0) {
            status = STATUS_FORMAT_ERROR;
            return;
        }
        if (gctFlag && !err()) {
            gct = readColorTable(gctSize);
        }
        screen = new int[width * height];
    }

    private void readContents() {
        boolean done = false;
        while (!(done || err())) {
            int code = read();
            switch (code) {
                case 0x2C: // image separator
                    readImage();
                    break;
                case 0x21: // extension
                    code = read();
                    if (code == 0xF9) {
                        readGraphicControlExt();
                    } else if (code == 0xFF) {
                        readBlock();
                        StringBuilder app = new StringBuilder();
                        for (int i = 0; i < 11 && i < blockSize; i++) {
                            app.append((char) block[i]);
                        }
                        if ("NETSCAPE2.0".equals(app.toString())) {
                            readNetscapeExt();
                        } else {
                            skip();
                        }
                    } else {
                        skip();
                    }
                    break;
                case 0x3B: // trailer
                    done = true;
                    break;
                case 0x00: // stray padding byte
                    break;
                default:
                    if (frames.isEmpty()) {
                        status = STATUS_FORMAT_ERROR;
                    } else {
                        // A truncated file keeps the frames read so far.
                        done = true;
                    }
            }
        }
    }

    private void readGraphicControlExt() {
        read(); // block size
        int packed = read();
        dispose = (packed & 0x1c) >> 2;
        if (dispose == 0) {
            dispose = 1; // no disposal: leave in place
        }
        transparency = (packed & 1) != 0;
        delay = readShort() * 10;
        transIndex = read();
        read(); // block terminator
    }

    private void readNetscapeExt() {
        do {
            readBlock();
            if (block[0] == 1) {
                loopCount = (block[1] & 0xff) | ((block[2] & 0xff) << 8);
            }
        } while (blockSize > 0 && !err());
    }

    private void readImage() {
        ix = readShort();
        iy = readShort();
        iw = readShort();
        ih = readShort();
        int packed = read();
        boolean lctFlag = (packed & 0x80) != 0;
        int lctSize = 2 << (packed & 7);
        interlace = (packed & 0x40) != 0;
        if (lctFlag) {
            act = readColorTable(lctSize);
        } else {
            act = gct;
        }
        if (act == null) {
            status = STATUS_FORMAT_ERROR;
        }
        if (err()) {
            return;
        }
        decodeImageData();
        skip();
        if (err() && frames.isEmpty()) {
            return;
        }
        status = STATUS_OK;
        composeFrame();

        lastDispose = dispose;
        lrx = ix;
        lry = iy;
        lrw = iw;
        lrh = ih;
        // The graphic control extension applies to one image only.
        dispose = 0;
        transparency = false;
        delay = 0;
    }

    private void composeFrame() {
        // Undo the previous frame as its disposal method asks.
        if (lastDispose == 2) {
            for (int y = Math.max(0, lry); y < Math.min(height, lry + lrh); y++) {
                for (int x = Math.max(0, lrx); x < Math.min(width, lrx + lrw); x++) {
                    screen[y * width + x] = 0;
                }
            }
        } else if (lastDispose == 3 && savedScreen != null) {
            System.arraycopy(savedScreen, 0, screen, 0, screen.length);
        }
        if (dispose == 3) {
            if (savedScreen == null) {
                savedScreen = new int[screen.length];
            }
            System.arraycopy(screen, 0, savedScreen, 0, screen.length);
        }

        int pass = 1;
        int inc = 8;
        int iline = 0;
        for (int i = 0; i < ih; i++) {
            int line = i;
            if (interlace) {
                if (iline >= ih) {
                    pass++;
                    switch (pass) {
                        case 2:
                            iline = 4;
                            break;
                        case 3:
                            iline = 2;
                            inc = 4;
                            break;
                        case 4:
                            iline = 1;
                            inc = 2;
                            break;
                        default:
                            break;
                    }
                }
                line = iline;
                iline += inc;
            }
            line += iy;
            if (line < 0 || line >= height) {
                continue;
            }
            int sx = i * iw;
            for (int x = 0; x < iw; x++) {
                int dx = ix + x;
                if (dx < 0 || dx >= width) {
                    continue;
                }
                int index = pixels[sx + x] & 0xff;
                if (transparency && index == transIndex) {
                    continue;
                }
                screen[line * width + dx] = act[index];
            }
        }
        Bitmap image = Bitmap.createBitmap(screen, width, height, Bitmap.Config.ARGB_8888);
        frames.add(new GifFrame(image, delay));
    }

    /**
     * LZW-decodes the image data of the current frame into pixels (one colour index per byte).
     */
    private void decodeImageData() {
        int npix = iw * ih;
        if (pixels == null || pixels.length < npix) {
            pixels = new byte[npix];
        }
        if (prefix == null) {
            prefix = new short[MAX_STACK_SIZE];
            suffix = new byte[MAX_STACK_SIZE];
            pixelStack = new byte[MAX_STACK_SIZE + 1];
        }

        int dataSize = read();
        if (dataSize < 1 || dataSize > 11) {
            status = STATUS_FORMAT_ERROR;
            return;
        }
        int clear = 1 << dataSize;
        int endOfInformation = clear + 1;
        int available = clear + 2;
        int nullCode = -1;
        int oldCode = nullCode;
        int codeSize = dataSize + 1;
        int codeMask = (1 << codeSize) - 1;
        for (int code = 0; code < clear; code++) {
            prefix[code] = 0;
            suffix[code] = (byte) code;
        }

        int datum = 0;
        int bits = 0;
        int count = 0;
        int first = 0;
        int top = 0;
        int pi = 0;
        int bi = 0;
        for (int i = 0; i < npix; ) {
            if (top == 0) {
                if (bits < codeSize) {
                    // load bytes until there are enough bits for a code
                    if (count == 0) {
                        count = readBlock();
                        if (count <= 0) {
                            break;
                        }
                        bi = 0;
                    }
                    datum += (block[bi] & 0xff) << bits;
                    bits += 8;
                    bi++;
                    count--;
                    continue;
                }
                int code = datum & codeMask;
                datum >>= codeSize;
                bits -= codeSize;

                if (code > available || code == endOfInformation) {
                    break;
                }
                if (code == clear) {
                    codeSize = dataSize + 1;
                    codeMask = (1 << codeSize) - 1;
                    available = clear + 2;
                    oldCode = nullCode;
                    continue;
                }
                if (oldCode == nullCode) {
                    pixelStack[top++] = suffix[code];
                    oldCode = code;
                    first = code;
                    continue;
                }
                int inCode = code;
                if (code == available) {
                    pixelStack[top++] = (byte) first;
                    code = oldCode;
                }
                while (code > clear) {
                    pixelStack[top++] = suffix[code];
                    code = prefix[code];
                }
                first = suffix[code] & 0xff;
                pixelStack[top++] = (byte) first;

                // A full table stays as it is until the encoder sends a clear code.
                if (available < MAX_STACK_SIZE) {
                    prefix[available] = (short) oldCode;
                    suffix[available] = (byte) first;
                    available++;
                    if ((available & codeMask) == 0 && available < MAX_STACK_SIZE) {
                        codeSize++;
                        codeMask += available;
                    }
                }
                oldCode = inCode;
            }
            top--;
            pixels[pi++] = pixelStack[top];
            i++;
        }
        for (int i = pi; i < npix; i++) {
            pixels[i] = 0;
        }
    }
}
