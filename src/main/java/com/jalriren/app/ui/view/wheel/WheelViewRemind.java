package com.jalriren.app.ui.view.wheel;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The wheel of the reminder screens: the same wheel with text sizes set by the screen.
 */
public class WheelViewRemind extends WheelView {

	public WheelViewRemind(Context context) {
		super(context);
	}

	public WheelViewRemind(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Text sizes in pixels of the other items and of the selected item. */
	public void setTextSizes(int normalSize, int selectedSize) {
		textSize = normalSize;
		selectedTextSize = selectedSize;
		requestLayout();
		invalidate();
	}
}
