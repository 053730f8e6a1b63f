package com.zalvadex.magicstick.utils.gif;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * GIF 编码: 把一串 Bitmap 写成一个循环播放的动态 GIF 文件.
 * Usage: start(path), then for each frame addFrame(bitmap) and setDelay(ms) (the delay applies to
 * the frames added after it), then finish(). The logical screen takes the size of the first
 * frame. Each frame gets its own 256-colour palette (median cut); pixels with alpha below 128
 * become the transparent colour.
 */
public class GifEncoder {

    private OutputStream out;
    private boolean started;
    private boolean firstFrame = true;
    private int width;
    private int height;
    // 帧延时, 单位 1/100 秒
    private int delay;
    // 0 = 无限循环
    private int repeat = 0;

    public boolean start(String file) {
        try {
            out = new BufferedOutputStream(new FileOutputStream(file));
            writeString("GIF89a");
            started = true;
            firstFrame = true;
        } catch (IOException e) {
            started = false;
        }
        return started;
    }

    /**
     * Delay in milliseconds for the frames added from now on.
     */
    public void setDelay(int ms) {
        delay = Math.round(ms / 10.0f);
    }

    public boolean addFrame(Bitmap image) {
        if (image == null || !started) {
            return false;
        }
        try {
            if (firstFrame) {
                width = image.getWidth();
                height = image.getHeight();
            }
            int fw = Math.min(image.getWidth(), width);
            int fh = Math.min(image.getHeight(), height);
            int[] argb = new int[fw * fh];
            image.getPixels(argb, 0, fw, 0, 0, fw, fh);
            Palette palette = quantize(argb);

            if (firstFrame) {
                writeLogicalScreenDescriptor();
                writeColorTable(palette.colors);
                if (repeat >= 0) {
                    writeNetscapeExt();
                }
            }
            writeGraphicControlExt(palette.transparentIndex);
            writeImageDescriptor(fw, fh, !firstFrame);
            if (!firstFrame) {
                writeColorTable(palette.colors);
            }
            new LzwEncoder(palette.indexes).encode(out, 8);
            firstFrame = false;
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    public boolean finish() {
        if (!started) {
            return false;
        }
        started = false;
        boolean ok = true;
        try {
            out.write(0x3b); // trailer
            out.flush();
            out.close();
        } catch (IOException e) {
            ok = false;
        }
        out = null;
        firstFrame = true;
        return ok;
    }

    private void writeLogicalScreenDescriptor() throws IOException {
        writeShort(width);
        writeShort(height);
        // global colour table, colour resolution 8 bits, 256 entries
        out.write(0x80 | 0x70 | 7);
        out.write(0); // background colour index
        out.write(0); // pixel aspect ratio
    }

    private void writeNetscapeExt() throws IOException {
        out.write(0x21);
        out.write(0xff);
        out.write(11);
        writeString("NETSCAPE2.0");
        out.write(3);
        out.write(1);
        writeShort(repeat);
        out.write(0);
    }

    private void writeGraphicControlExt(int transIndex) throws IOException {
        out.write(0x21);
        out.write(0xf9);
        out.write(4);
        int packed;
        if (transIndex >= 0) {
            // restore to background, so transparent pixels don't show the previous frame
            packed = (2 << 2) | 1;
        } else {
            packed = 0;
        }
        out.write(packed);
        writeShort(delay);
        out.write(Math.max(transIndex, 0));
        out.write(0);
    }

    private void writeImageDescriptor(int w, int h, boolean localTable) throws IOException {
        out.write(0x2c);
        writeShort(0);
        writeShort(0);
        writeShort(w);
        writeShort(h);
        out.write(localTable ? (0x80 | 7) : 0);
    }

    private void writeColorTable(int[] colors) throws IOException {
        for (int i = 0; i < 256; i++) {
            int c = colors[i];
            out.write((c >> 16) & 0xff);
            out.write((c >> 8) & 0xff);
            out.write(c & 0xff);
        }
    }

    private void writeShort(int value) throws IOException {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    private void writeString(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            out.write((byte) s.charAt(i));
        }
    }

    // ------------------------------------------------------------------ colour quantisation

    private static class Palette {
        int[] colors = new int[256];
        byte[] indexes;
        int transparentIndex = -1;
    }

    private static int key15(int c) {
        return ((c >> 9) & 0x7c00) | ((c >> 6) & 0x3e0) | ((c >> 3) & 0x1f);
    }

    private static int channel(int key, int ch) {
        return (key >> (10 - 5 * ch)) & 0x1f;
    }

    /**
     * Median cut over a 15-bit colour histogram; each palette entry is the mean of the real colours
     * that fall into its box.
     */
    private static Palette quantize(int[] argb) {
        Palette palette = new Palette();
        int[] count = new int[32768];
        long[] sumR = new long[32768];
        long[] sumG = new long[32768];
        long[] sumB = new long[32768];
        boolean hasTransparent = false;
        for (int c : argb) {
            if ((c >>> 24) < 0x80) {
                hasTransparent = true;
                continue;
            }
            int k = key15(c);
            count[k]++;
            sumR[k] += (c >> 16) & 0xff;
            sumG[k] += (c >> 8) & 0xff;
            sumB[k] += c & 0xff;
        }
        int maxColors = hasTransparent ? 255 : 256;

        int n = 0;
        for (int k = 0; k < 32768; k++) {
            if (count[k] > 0) {
                n++;
            }
        }
        int[] keys = new int[n];
        for (int k = 0, j = 0; k < 32768; k++) {
            if (count[k] > 0) {
                keys[j++] = k;
            }
        }

        // boxes are ranges [start, end) of keys
        int[] boxStart = new int[maxColors];
        int[] boxEnd = new int[maxColors];
        int boxes = 0;
        if (n > 0) {
            boxStart[0] = 0;
            boxEnd[0] = n;
            boxes = 1;
        }
        long[] sortBuf = new long[Math.max(n, 1)];
        while (boxes < maxColors) {
            // split the box holding the most pixels that still has more than one colour
            int best = -1;
            long bestPixels = 0;
            for (int b = 0; b < boxes; b++) {
                if (boxEnd[b] - boxStart[b] < 2) {
                    continue;
                }
                long pixels = 0;
                for (int j = boxStart[b]; j < boxEnd[b]; j++) {
                    pixels += count[keys[j]];
                }
                if (pixels > bestPixels) {
                    bestPixels = pixels;
                    best = b;
                }
            }
            if (best < 0) {
                break;
            }
            int start = boxStart[best];
            int end = boxEnd[best];
            int widest = 0;
            int widestRange = -1;
            for (int ch = 0; ch < 3; ch++) {
                int min = 31;
                int max = 0;
                for (int j = start; j < end; j++) {
                    int v = channel(keys[j], ch);
                    min = Math.min(min, v);
                    max = Math.max(max, v);
                }
                if (max - min > widestRange) {
                    widestRange = max - min;
                    widest = ch;
                }
            }
            for (int j = start; j < end; j++) {
                sortBuf[j] = ((long) channel(keys[j], widest) << 16) | keys[j];
            }
            Arrays.sort(sortBuf, start, end);
            for (int j = start; j < end; j++) {
                keys[j] = (int) (sortBuf[j] & 0xffff);
            }
            long half = bestPixels / 2;
            long acc = 0;
            int split = start + 1;
            for (int j = start; j < end - 1; j++) {
                acc += count[keys[j]];
                split = j + 1;
                if (acc >= half) {
                    break;
                }
            }
            boxEnd[best] = split;
            boxStart[boxes] = split;
            boxEnd[boxes] = end;
            boxes++;
        }

        int[] map = new int[32768];
        for (int b = 0; b < boxes; b++) {
            long r = 0, g = 0, bl = 0, total = 0;
            for (int j = boxStart[b]; j < boxEnd[b]; j++) {
                int k = keys[j];
                r += sumR[k];
                g += sumG[k];
                bl += sumB[k];
                total += count[k];
                map[k] = b;
            }
            palette.colors[b] = (int) (((r / total) << 16) | ((g / total) << 8) | (bl / total));
        }
        if (hasTransparent) {
            palette.transparentIndex = 255;
        }

        palette.indexes = new byte[argb.length];
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            if ((c >>> 24) < 0x80) {
                palette.indexes[i] = (byte) 255;
            } else {
                palette.indexes[i] = (byte) map[key15(c)];
            }
        }
        return palette;
    }

    // ------------------------------------------------------------------ LZW

    /**
     * GIF variant of LZW: variable code size up to 12 bits, codes packed LSB first into data
     * sub-blocks of at most 255 bytes.
     */
    private static class LzwEncoder {
        private static final int MAX_BITS = 12;
        private static final int MAX_CODE = 1 << MAX_BITS;
        private static final int HSIZE = 5003;

        private final byte[] pixels;
        private final int[] hashKeys = new int[HSIZE];
        private final int[] hashCodes = new int[HSIZE];

        private OutputStream out;
        private int clearCode;
        private int initBits;
        private int codeBits;
        private int maxCode;
        private int nextCode;
        private boolean clearFlag;

        private int accum;
        private int accumBits;
        private final byte[] packet = new byte[256];
        private int packetSize;

        LzwEncoder(byte[] pixels) {
            this.pixels = pixels;
        }

        void encode(OutputStream os, int colorDepth) throws IOException {
            out = os;
            int initCodeSize = Math.max(2, colorDepth);
            out.write(initCodeSize);

            initBits = initCodeSize + 1;
            codeBits = initBits;
            maxCode = (1 << codeBits) - 1;
            clearCode = 1 << initCodeSize;
            nextCode = clearCode + 2;
            clearHash();
            output(clearCode);

            if (pixels.length > 0) {
                int ent = pixels[0] & 0xff;
                for (int i = 1; i < pixels.length; i++) {
                    int c = pixels[i] & 0xff;
                    int fcode = (c << MAX_BITS) + ent;
                    int slot = fcode % HSIZE;
                    boolean found = false;
                    while (hashKeys[slot] >= 0) {
                        if (hashKeys[slot] == fcode) {
                            ent = hashCodes[slot];
                            found = true;
                            break;
                        }
                        slot = (slot + 1) % HSIZE;
                    }
                    if (found) {
                        continue;
                    }
                    output(ent);
                    ent = c;
                    if (nextCode < MAX_CODE) {
                        hashKeys[slot] = fcode;
                        hashCodes[slot] = nextCode++;
                    } else {
                        // table full: start over
                        clearHash();
                        nextCode = clearCode + 2;
                        clearFlag = true;
                        output(clearCode);
                    }
                }
                output(ent);
            }
            output(clearCode + 1); // end of information
            out.write(0); // block terminator
        }

        private void clearHash() {
            Arrays.fill(hashKeys, -1);
        }

        private void output(int code) throws IOException {
            accum |= code << accumBits;
            accumBits += codeBits;
            while (accumBits >= 8) {
                addByte(accum & 0xff);
                accum >>>= 8;
                accumBits -= 8;
            }
            // The code size grows when the next code no longer fits; the decoder does the same
            // one step behind.
            if (nextCode > maxCode || clearFlag) {
                if (clearFlag) {
                    codeBits = initBits;
                    maxCode = (1 << codeBits) - 1;
                    clearFlag = false;
                } else {
                    codeBits++;
                    maxCode = codeBits == MAX_BITS ? MAX_CODE : (1 << codeBits) - 1;
                }
            }
            if (code == clearCode + 1) {
                // end of information: flush the remaining bits
                if (accumBits > 0) {
                    addByte(accum & 0xff);
                    accum = 0;
                    accumBits = 0;
                }
                flushPacket();
            }
        }

        private void addByte(int b) throws IOException {
            packet[packetSize++] = (byte) b;
            if (packetSize >= 255) {
                flushPacket();
            }
        }

        private void flushPacket() throws IOException {
            if (packetSize > 0) {
                out.write(packetSize);
                out.write(packet, 0, packetSize);
                packetSize = 0;
            }
        }
    }
}
