package com.bririra.mob.progress;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Loading indicator: three fading dots in a row, each starting 400 ms after the one before.
 */
public class CircleProgressDrawable extends Drawable implements Drawable.Callback {
    private final CircleLoadingDrawable[] dots = new CircleLoadingDrawable[3];

    public CircleProgressDrawable(int color) {
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new CircleLoadingDrawable(color);
            dots[i].setStartDelay(i * 400);
            dots[i].setCallback(this);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Each dot takes a fifth of the width, with a dot's gap between them, centred.
        int size = Math.min(bounds.width() / 5, bounds.height());
        int left = bounds.centerX() - size * 5 / 2;
        int top = bounds.centerY() - size / 2;
        for (int i = 0; i < dots.length; i++) {
            int l = left + i * size * 2;
            dots[i].setBounds(l, top, l + size, top + size);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        for (CircleLoadingDrawable dot : dots) {
            dot.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        for (CircleLoadingDrawable dot : dots) {
            dot.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        for (CircleLoadingDrawable dot : dots) {
            dot.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
