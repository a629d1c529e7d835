/*
 * When a left compound drawable is set, the whole field is drawn shifted right by the compound
 * drawable padding; otherwise it draws as a plain EditText.
 */
package com.jalriren.app.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;

public class DrawableLeftTopEditText extends EditText {


	public DrawableLeftTopEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawableLeftTopEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable[] drawables = getCompoundDrawables();
		if (drawables != null) {
			Drawable drawableLeft = drawables[0];
			if (drawableLeft != null) {
				float textWidth = getPaint().measureText(getText().toString());
				int drawablePadding = getCompoundDrawablePadding();
				int drawableWidth = drawableLeft.getIntrinsicWidth();
				float bodyWidth = drawablePadding;
				// With padding 8, both the drawable and the text are drawn 8 pixels right of where
				// EditText would put them.
				canvas.translate(bodyWidth, 0);
			}
		}
		super.onDraw(canvas);
	}
	
	
	
}
