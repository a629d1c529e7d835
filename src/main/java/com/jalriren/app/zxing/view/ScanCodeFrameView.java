package com.jalriren.app.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.jalriren.app.R;

/**
 * Overlay of the scan screen: darkens everything outside a centred square window, draws the
 * window's border and a laser line that runs down the window while scanning.
 */
public class ScanCodeFrameView extends View {
    private final Paint paint = new Paint();
    private final int maskColor;
    private final int frameColor;
    private final int laserColor;
    private final Rect frame = new Rect();
    private int laserY;
    private boolean scanning = true;

    public ScanCodeFrameView(Context context) {
        this(context, null);
    }

    public ScanCodeFrameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanCodeFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maskColor = getResources().getColor(R.color.viewfinder_mask);
        frameColor = getResources().getColor(R.color.viewfinder_frame);
        laserColor = getResources().getColor(R.color.viewfinder_laser);
    }

    /** The scan window in this view's coordinates: a centred square of 3/5 of the shorter side. */
    public Rect getFrameRect() {
        int side = Math.min(getWidth(), getHeight()) * 3 / 5;
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        frame.set(left, top, left + side, top + side);
        return frame;
    }

    /** Stops or restarts the laser animation (stopped once a code has been read). */
    public void setScanning(boolean scanning) {
        this.scanning = scanning;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect f = getFrameRect();
        if (f.isEmpty()) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        paint.setColor(maskColor);
        canvas.drawRect(0, 0, width, f.top, paint);
        canvas.drawRect(0, f.top, f.left, f.bottom, paint);
        canvas.drawRect(f.right, f.top, width, f.bottom, paint);
        canvas.drawRect(0, f.bottom, width, height, paint);

        paint.setColor(frameColor);
        canvas.drawRect(f.left, f.top, f.right, f.top + 2, paint);
        canvas.drawRect(f.left, f.bottom - 2, f.right, f.bottom, paint);
        canvas.drawRect(f.left, f.top, f.left + 2, f.bottom, paint);
        canvas.drawRect(f.right - 2, f.top, f.right, f.bottom, paint);

        if (scanning) {
            if (laserY < f.top || laserY >= f.bottom - 3) {
                laserY = f.top;
            } else {
                laserY += 4;
            }
            paint.setColor(laserColor);
            canvas.drawRect(f.left + 2, laserY, f.right - 2, laserY + 3, paint);
            postInvalidateDelayed(15, f.left, f.top, f.right, f.bottom);
        }
    }
}
