package com.zalvadex.magicstick.view.surfaceView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Transparent SurfaceView that plays the particle animation of a WeatherAnimationType. A drawing
 * thread runs while the surface exists (about 60 frames a second) and stops when the surface is
 * destroyed, for example when the view is set to GONE.
 */
public class DynamicWeatherView extends SurfaceView implements SurfaceHolder.Callback {

    private static final long FRAME_TIME = 16;

    /**
     * Read by the drawing thread on every frame; null draws an empty frame.
     */
    private volatile WeatherAnimationType type;
    private DrawThread drawThread;

    public DynamicWeatherView(Context context) {
        this(context, null);
    }

    public DynamicWeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        // The surface sits above the window and is cleared to transparent, so the layout behind
        // it shows between the particles.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }

    public void setType(WeatherAnimationType type) {
        this.type = type;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        drawThread = new DrawThread(holder);
        drawThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The surface may not be used after this returns, so the thread is stopped and waited for.
        if (drawThread != null) {
            drawThread.running = false;
            try {
                drawThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            drawThread = null;
        }
    }

    private class DrawThread extends Thread {
        private final SurfaceHolder holder;
        volatile boolean running = true;

        DrawThread(SurfaceHolder holder) {
            this.holder = holder;
        }

        @Override
        public void run() {
            while (running) {
                long start = System.currentTimeMillis();
                Canvas canvas = null;
                try {
                    canvas = holder.lockCanvas();
                    if (canvas != null) {
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        WeatherAnimationType current = type;
                        if (current != null) {
                            current.onDraw(canvas);
                        }
                    }
                } finally {
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
                long rest = FRAME_TIME - (System.currentTimeMillis() - start);
                if (rest > 0) {
                    try {
                        Thread.sleep(rest);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
    }
}
