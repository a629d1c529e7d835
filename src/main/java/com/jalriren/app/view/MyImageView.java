/*
 * Image view that reports its measured width and height to an optional listener after each measure
 * pass.
 */
package com.jalriren.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyImageView extends ImageView {

    private OnMeasureListener measureListener;

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (measureListener != null) {
            // Called after super.onMeasure so the values are this pass's results; measuring can
            // run several times per layout, and each run fires again.
            measureListener.onMeasured(this.getMeasuredWidth(), this.getMeasuredHeight());
        }
    }

    public void setOnMeasureListener(OnMeasureListener onMeasureListener) {
        measureListener = onMeasureListener;
    }

}
