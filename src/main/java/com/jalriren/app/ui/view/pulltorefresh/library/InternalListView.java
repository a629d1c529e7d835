package com.jalriren.app.ui.view.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * The ListView inside PullToRefreshListView: the first adapter set adds the owner's footer loading
 * container as a non-selectable footer.
 */
class InternalListView extends ListView {

    private final PullToRefreshListView owner;
    private boolean footerAdded;

    InternalListView(PullToRefreshListView owner, Context context, AttributeSet attrs) {
        super(context, attrs);
        this.owner = owner;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (!footerAdded && owner.footerContainer != null) {
            addFooterView(owner.footerContainer, null, false);
            footerAdded = true;
        }
        super.setAdapter(adapter);
    }
}
