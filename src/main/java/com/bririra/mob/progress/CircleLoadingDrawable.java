/*
 * Draws a filled circle centred in its bounds whose opacity pulses without end. Each bounds change
 * builds a new ObjectAnimator that drives the "alpha" property through setAlpha, which recomputes
 * blendedColor. The update listener then invalidates, so draw paints with the new color. The
 * animator is created only in onBoundsChange, which start and stop expect to have run first.
 */
package com.bririra.mob.progress;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * @Description: 圆形loading动画，透明度循环变化
 */
public class CircleLoadingDrawable extends Drawable implements ValueAnimator.AnimatorUpdateListener, Animatable {
    /**
     * Copy of the current bounds; draw takes the circle's diameter from its shorter side.
     */
    private Rect circleRect = new Rect();

    private Paint paint;
    private int color;
    private int blendedColor;
    /**
     * Animated multiplier in 0..255, applied on top of the color's own alpha byte.
     */
    private int alpha = 255;
    /**
     * Delay in ms handed to the animator, which reads it only when onBoundsChange builds one.
     */
    private int startDelay;

    private ValueAnimator animator;

    public CircleLoadingDrawable(int color) {
        setColor(color);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(blendedColor);
    }

    private void updateBlendedColor() {
        int alpha = this.getAlpha();
        // Maps 0..255 onto 0..256 so that full alpha keeps the base alpha after the later shift by
        // 8. For example, 255 becomes 256, and a base alpha of 200 stays 200*256>>8 = 200.
        alpha += alpha >> 7;

        int baseAlpha = color >>> 24;
        // Example: a base alpha of 200 with an animated alpha of 128 (raised to 129) gives
        // 200*129>>8 = 100.
        int useAlpha = baseAlpha * alpha >> 8;

        // Shifting left then unsigned right by 8 clears the top byte and keeps RGB; the scaled
        // alpha then fills that byte.
        blendedColor = (color << 8 >>> 8) | (useAlpha << 24);
    }

    public int getStartDelay() {
        return startDelay;
    }

    public void setStartDelay(int startDelay) {
        this.startDelay = startDelay;
    }

    public Rect getCircleRect() {
        return circleRect;
    }

    public void setColor(int color) {
        this.color = color;
        updateBlendedColor();
    }

    @Override
    public void draw(Canvas canvas) {
        if (getCircleRect() != null) {
            paint.setColor(blendedColor);
            // Integer halving of the shorter side keeps the circle inside a non-square rect. For
            // example, 50x30 gives r = 15.
            int r = Math.min(getCircleRect().width(), getCircleRect().height()) / 2;
            int centerX = getCircleRect().centerX();
            int centerY = getCircleRect().centerY();
            canvas.drawCircle(centerX, centerY, r, paint);
        }
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @SuppressLint("WrongConstant")
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isRunning() {
        if (null != animator) {
            return animator.isRunning();
        }
        return false;
    }

    @Override
    public void onAnimationUpdate( ValueAnimator animation) {
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        circleRect.set(bounds);
        // Ending the old run also removes its listeners, so the replaced animator no longer
        // invalidates this drawable.
        if (isRunning()) {
            stop();
        }
        // Four evenly spaced keyframes over 1200 ms: alpha stays 0 for about 400 ms, rises to 255
        // by about 800 ms, then fades back to 0.
        animator = ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofInt("alpha", 0, 0, 255, 0));
        animator.setDuration(1200);
        animator.addUpdateListener(this);
        final float[] stops = new float[]{0.0f, 0.39f, 0.4f, 1f};
        animator.setInterpolator(new TimeInterpolator() {
            @Override
            public float getInterpolation(float x) {
                // For any x in 0..1 this returns x itself, since the segment width cancels out, so
                // timing is linear; inputs outside every segment give 0.
                for (int i = 0; i < stops.length - 1; i++) {
                    float startX = stops[i];
                    float endX = stops[i + 1];
                    if (x >= startX && x <= endX) {
                        return startX + (x - startX) / (endX - startX) * (endX - startX);
                    }
                }
                return 0;
            }
        });
        // ValueAnimator applies the start delay before the first cycle only, so repeats follow
        // with no gap.
        animator.setStartDelay(getStartDelay());
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        start();
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        updateBlendedColor();
    }

    @Override
    public void setColorFilter( ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public void start() {
        // Removing first keeps a single registration of this listener, since onBoundsChange has
        // already added it.
        animator.removeUpdateListener(this);
        animator.addUpdateListener(this);
        animator.start();
    }

    @Override
    public void stop() {
        // Listeners go first, so the final value that end() sets produces no invalidate call; this
        // also drops listeners added by others.
        animator.removeAllUpdateListeners();
        animator.end();
    }
}
