/*
 * Measures the list at the full height of all its rows.
 */
package com.jalriren.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListViewUtil extends ListView {

	public ListViewUtil(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public ListViewUtil(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
		
		// Shifting by two keeps the size within the 30 bits a MeasureSpec holds, and AT_MOST lets
		// the list take as much height as its rows need.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, 
				MeasureSpec.AT_MOST); 

		super.onMeasure(widthMeasureSpec, expandSpec); 

    }

}
