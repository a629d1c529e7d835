/*
 * Measures a list at the height of all its rows instead of the parent's limit, the same height
 * override MyGridView uses.
 */
package com.jalriren.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListViewUtil extends ListView {

    public ListViewUtil(Context context) {
        super(context);
    }

    public ListViewUtil(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewUtil(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The AT_MOST bound is large enough that the list's rows are not cut off; width is passed
        // through.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
