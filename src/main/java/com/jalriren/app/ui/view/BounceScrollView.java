/*
 * Gives a ScrollView an elastic pull at its ends. While a drag moves at the top or bottom scroll
 * position, the first child is laid out shifted by half the finger's travel. On release, the child
 * is put back at the bounds saved when the pull began. Touch handling only runs once
 * onFinishInflate has found a child.
 */
package com.jalriren.app.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class BounceScrollView extends ScrollView {
	/**
	 * Holds the child's bounds from before a pull; while it is empty, no offset is applied.
	 */
	private Rect originalRect = new Rect();
	private boolean isPulling = false;
	private float touchStartY;
	private View contentView;

	public BounceScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void resetPosition() {
		TranslateAnimation animation = new TranslateAnimation(0, 0,
				contentView.getTop(), originalRect.top);
		animation.setDuration(200);
		contentView.startAnimation(animation);
		contentView.layout(originalRect.left, originalRect.top,
				originalRect.right, originalRect.bottom);
		// Emptying the rect makes hasOffset false, so the next pull saves fresh bounds.
		originalRect.setEmpty();
	}
	public void handleTouch(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
			case MotionEvent.ACTION_UP:
				if (hasOffset()) {
					resetPosition();
				}
				isPulling = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float _touchY = ev.getY();
				// A finger moving down from 100 to 140 gives -40, so the child moves down 20;
				// integer halving drops a 1-pixel step.
				int deltaY = (int) (touchStartY - _touchY);
				// the first move of a gesture only records the position
				if (!isPulling)
					deltaY = 0;
				touchStartY = _touchY;
				if (isAtScrollEdge()) {
					if (originalRect.isEmpty()) {
						originalRect.set(contentView.getLeft(), contentView.getTop(),
								contentView.getRight(), contentView.getBottom());
					}
					contentView.layout(contentView.getLeft(), contentView.getTop()
									- deltaY / 2, contentView.getRight(),
							contentView.getBottom() - deltaY / 2);

				}
				isPulling = true;
				break;
		}
	}
	public boolean hasOffset() {
		boolean result;
		result = !originalRect.isEmpty();
		return result;
	}


	public boolean isAtScrollEdge() {
		// This is negative when the child is shorter than the view, which leaves only scrollY 0 as
		// an edge.
		int maxOffset = contentView.getMeasuredHeight() - getHeight();
		int currentY = getScrollY();
		return currentY == 0 || currentY == maxOffset;
	}

	@Override
	protected void onFinishInflate() {
		if (getChildCount() > 0) {
			contentView = getChildAt(0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (contentView != null) {
			handleTouch(ev);
		}
		return super.onTouchEvent(ev);
	}

}
