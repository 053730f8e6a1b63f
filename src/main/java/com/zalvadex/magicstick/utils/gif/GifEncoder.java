package com.zalvadex.magicstick.utils.gif;

import android.graphics.Bitmap;

import com.bumptech.glide.gifencoder.AnimatedGifEncoder;

/**
 * GIF 编码: 把一串 Bitmap 写成一个循环播放的动态 GIF 文件, on Glide's encoder.
 * Usage: start(path), then for each frame addFrame(bitmap) followed by setDelay(ms), the delay of
 * that frame, then finish(). A frame is written once its delay is set (or at finish).
 */
public class GifEncoder extends AnimatedGifEncoder {

    private Bitmap pending;

    public GifEncoder() {
        setRepeat(0);
    }

    @Override
    public boolean addFrame(Bitmap image) {
        boolean ok = flush();
        pending = image;
        return ok;
    }

    @Override
    public void setDelay(int ms) {
        super.setDelay(ms);
        flush();
    }

    @Override
    public boolean finish() {
        return flush() & super.finish();
    }

    private boolean flush() {
        Bitmap frame = pending;
        pending = null;
        return frame == null || super.addFrame(frame);
    }
}
