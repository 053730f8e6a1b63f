package com.zalvadex.magicstick.utils.gif;

import android.graphics.Bitmap;

import java.io.InputStream;

/**
 * GIF 解码: 把一个(动态) GIF 读成每帧一张完整画面的 Bitmap 和每帧的延时(毫秒), on Glide's
 * decoder. Frames are composed in order, so getFrame is called with 0, 1, 2, ...
 */
public class GifDecoder {

    private final com.bumptech.glide.gifdecoder.GifDecoder decoder = new com.bumptech.glide.gifdecoder.GifDecoder(
            new com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider() {
                @Override
                public Bitmap obtain(int width, int height, Bitmap.Config config) {
                    return Bitmap.createBitmap(width, height, config);
                }

                @Override
                public void release(Bitmap bitmap) {
                }
            });

    /**
     * Reads a whole GIF from the stream, which is closed afterwards.
     *
     * @return STATUS_OK (0) or one of Glide's error statuses
     */
    public int read(InputStream is) {
        return decoder.read(is, 0);
    }

    public int getFrameCount() {
        return decoder.getFrameCount();
    }

    /**
     * The composed frame n, or null when there is no such frame.
     */
    public Bitmap getFrame(int n) {
        while (decoder.getCurrentFrameIndex() < n && decoder.getCurrentFrameIndex() + 1 < decoder.getFrameCount()) {
            decoder.advance();
        }
        return decoder.getCurrentFrameIndex() == n ? decoder.getNextFrame() : null;
    }

    /**
     * The delay of frame n in milliseconds, or -1 when there is no such frame.
     */
    public int getDelay(int n) {
        return decoder.getDelay(n);
    }
}
