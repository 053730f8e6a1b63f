package com.zalvadex.magicstick.view.surfaceView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The boost animation that DynamicWeatherView draws: white streaks of random length, width and
 * brightness rise from the bottom of the view at random speeds, and each starts again at the
 * bottom once it has left the top.
 */
public class WeatherAnimationType {

    private static final int PARTICLE_COUNT = 40;

    private final DynamicWeatherView weatherView;
    private final float density;
    private final Random random = new Random();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Particle> particles = new ArrayList<>();
    private int width;
    private int height;

    public WeatherAnimationType(Context context, DynamicWeatherView weatherView) {
        this.weatherView = weatherView;
        this.density = context.getResources().getDisplayMetrics().density;
        paint.setColor(Color.WHITE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Draws one frame and moves every streak one step up. Called on the view's drawing thread.
     * The streaks are spread over the whole view again whenever its size changes.
     */
    public void onDraw(Canvas canvas) {
        int w = weatherView.getWidth();
        int h = weatherView.getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        if (w != width || h != height) {
            width = w;
            height = h;
            particles.clear();
            for (int i = 0; i < PARTICLE_COUNT; i++) {
                Particle particle = new Particle();
                reset(particle);
                particle.y = random.nextFloat() * height;
                particles.add(particle);
            }
        }
        for (Particle particle : particles) {
            paint.setAlpha(particle.alpha);
            paint.setStrokeWidth(particle.thickness);
            canvas.drawLine(particle.x, particle.y, particle.x, particle.y + particle.length, paint);
            particle.y -= particle.speed;
            if (particle.y + particle.length < 0) {
                reset(particle);
            }
        }
    }

    /**
     * Puts the streak just below the bottom edge with new random looks and speed.
     */
    private void reset(Particle particle) {
        particle.x = random.nextFloat() * width;
        particle.y = height;
        particle.speed = density * (2 + random.nextFloat() * 6);
        particle.length = density * (10 + random.nextFloat() * 40);
        particle.thickness = density * (1 + random.nextFloat() * 1.5f);
        particle.alpha = 60 + random.nextInt(140);
    }

    private static class Particle {
        float x;
        float y;
        float speed;
        float length;
        float thickness;
        int alpha;
    }
}
