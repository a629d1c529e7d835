/*
 * Supplies a ListView as the refreshable view of PullToRefreshBase and, when the
 * ptrListViewExtrasEnabled attribute is on (default true), a second pair of loading layouts that
 * live inside the list. handleStyledAttributes builds them hidden, adding the header to the list
 * as a non-selectable header row. At refresh start refreshForAdapter hides the base's own loading
 * view and shows the in-list one, keeping the visible offset; restoreScrollPosition reverses the
 * swap before the base restores its scroll. createLoadingLayouts also adds the in-list layouts to
 * the base's proxy when the mode permits that direction.
 */
package com.jalriren.app.ui.view.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalriren.app.R;
import com.jalriren.app.ui.view.pulltorefresh.library.internal.LoadingLayout;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    /**封装的下拉头部刷新加载View*/
    private LoadingLayout headerLayout;
    /**封装的上拉底部刷新加载View*/
    private LoadingLayout footerLayout;

    /**
     * Set only in handleStyledAttributes; when false, refreshForAdapter, createLoadingLayouts and
     * restoreScrollPosition keep the base behaviour alone.
     */
    private boolean enabled;
    FrameLayout footerContainer;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshListView(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshListView(Context context, Mode mode, AnimationStyle animStyle) {
        super(context, mode, animStyle);
    }

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        return createListView(context, attrs);
    }

    @Override
    protected void handleStyledAttributes(TypedArray typedArray) {
        super.handleStyledAttributes(typedArray);

        enabled = typedArray.getBoolean(R.styleable.PullToRefresh_ptrListViewExtrasEnabled, true);

        if (enabled) {
            final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                                                             FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);

            // Create Loading Views ready for use later
            FrameLayout frame = new FrameLayout(getContext());
            headerLayout = createLoadingLayout(getContext(), Mode.PULL_FROM_START, typedArray);
            headerLayout.setVisibility(View.GONE);
            // The frame, not the layout, becomes the list header, with no data and not selectable;
            // as a header it counts in the list's positions, so position 0 is this frame.
            frame.addView(headerLayout, lp);
            ((ListView) refreshableView).addHeaderView(frame, null, false);

            footerContainer = new FrameLayout(getContext());
            footerLayout = createLoadingLayout(getContext(), Mode.PULL_FROM_END, typedArray);
            footerLayout.setVisibility(View.GONE);
            footerContainer.addView(footerLayout, lp);

            // Enable scrolling while refreshing unless it was set in XML
            if (!typedArray.hasValue(R.styleable.PullToRefresh_ptrScrollingWhileRefreshingEnabled)) {
                setScrollingWhileRefreshingEnabled(true);
            }
        }
    }

    @Override
    protected void refreshForAdapter(boolean doScroll) {
        ListAdapter adapter = ((ListView) refreshableView).getAdapter();

        // Defers wholly to the base when extras are off, the base is not set to show the view
        // while refreshing, or there is no adapter or it is empty.
        if (!enabled || !getShowViewWhileRefreshing() || null == adapter || adapter.isEmpty()) {
            super.refreshForAdapter(doScroll);
            return;
        }

        // Passes false so the base does not scroll; any scroll is done at the end of this method.
        super.refreshForAdapter(false);

        // Set the Selection
        final int selection, scrollToY;
        final LoadingLayout originalLoadingLayout, listViewLoadingLayout, otherLayout;
        // End and manual refresh use the footer pair and the last position, subtracting the footer
        // height from the scroll; start and any other mode use the header pair and position 0,
        // adding the header height. A pull at -200 with a 120 px header gives -80, offsetting the
        // height the in-list header now takes.
        switch (getCurrentMode()) {
            case PULL_FROM_END:
            case MANUAL_REFRESH_ONLY:
                originalLoadingLayout = getFooterLayout();
                listViewLoadingLayout = footerLayout;
                otherLayout = headerLayout;
                selection = ((ListView) refreshableView).getCount() - 1;
                scrollToY = getScrollY() - getFooterSize();
                break;
            case PULL_FROM_START:
            default:
                originalLoadingLayout = getHeaderLayout();
                listViewLoadingLayout = headerLayout;
                otherLayout = footerLayout;
                selection = 0;
                scrollToY = getScrollY() + getHeaderSize();
                break;
        }

        // Hide our original Loading View
        originalLoadingLayout.reset();
        originalLoadingLayout.releaseLayout();

        // Make sure the OTHER Loading View is GONE
        otherLayout.setVisibility(View.GONE);
        // Show the ListView Loading View and set it to refresh.
        listViewLoadingLayout.setVisibility(View.VISIBLE);
        listViewLoadingLayout.onRefreshing();

        // With doScroll the container jumps to scrollToY and the list to the refreshing row, then
        // animates back to 0.
        if (doScroll) {
            disableLoadingLayoutVisibilityChanges();

            setHeaderScroll(scrollToY);
            ((ListView) refreshableView).setSelection(selection);
            smoothScrollTo(0);
        }
    }

    /**
     * Creates the ListView used as the refreshable view.
     *
     * @return ListView that is ready for use
     */
    protected ListView createInternalListView(Context context, AttributeSet attrs) {
        ListView lv;
        lv = new InternalListView(this, context, attrs);
        return lv;
    }

    @Override
    protected LoadingLayoutProxy createLoadingLayouts(boolean headersToEnable, boolean footerToDisable) {
        // Base proxy first; each in-list layout is then added only when its flag is true and the
        // mode permits pulling from that end.
        final LoadingLayoutProxy proxy = super.createLoadingLayouts(headersToEnable, footerToDisable);

        if (enabled) {
            final Mode mode = getMode();

            if (headersToEnable && mode.permitsPullFromStart()) {
                proxy.addLoadingLayout(headerLayout);
            }

            if (footerToDisable && mode.permitsPullFromEnd()) {
                proxy.addLoadingLayout(footerLayout);
            }
        }

        return proxy;
    }

    protected ListView createListView(Context context, AttributeSet attrs) {
        final ListView lv = createInternalListView(context, attrs);

        // android.R.id.list is the standard list id that platform list helpers look up.
        lv.setId(android.R.id.list);
        return lv;
    }

    @Override
    protected void restoreScrollPosition() {

        if (!enabled) {
            super.restoreScrollPosition();
            return;
        }

        final int selection, scrollToY;
        // True when the visible edge is within one position of the header or footer row: first
        // visible 1 gives |1 - 0| = 1, true; 2 gives false.
        final boolean refreshingItem;
        final LoadingLayout listViewLoadingLayout, originalLoadingLayout;
        switch (getCurrentMode()) {
            case PULL_FROM_END:
            case MANUAL_REFRESH_ONLY:
                originalLoadingLayout = getFooterLayout();
                listViewLoadingLayout = footerLayout;
                selection = ((ListView) refreshableView).getCount() - 1;
                scrollToY = getFooterSize();
                refreshingItem = Math.abs(
                        ((ListView) refreshableView).getLastVisiblePosition() - selection) <= 1;
                break;
            case PULL_FROM_START:
            default:
                originalLoadingLayout = getHeaderLayout();
                listViewLoadingLayout = headerLayout;
                selection = 0;
                // Negative header size, e.g. -120 for a 120 px header, so once the in-list header
                // is gone the container offset puts the base header where that row was.
                scrollToY = -getHeaderSize();
                refreshingItem = Math.abs(
                        ((ListView) refreshableView).getFirstVisiblePosition() - selection) <= 1;
                break;
        }

        // Check if the View is currently visible
        if (listViewLoadingLayout.getVisibility() == View.VISIBLE) {
            // If it is, hide it

            // Set the Original Loading Layout to show
            originalLoadingLayout.showInvisibleViews();
            // Hide the ListView Header/Footer
            listViewLoadingLayout.setVisibility(View.GONE);

            // Scroll so the View is at the same Y as the ListView header/footer,
            // but only if the item is near the visible edge and not manually refreshing
            if (refreshingItem && getState() != State.MANUAL_REFRESHING) {
                ((ListView) refreshableView).setSelection(selection);
                setHeaderScroll(scrollToY);
            }
        }

        // Finally, call parent
        super.restoreScrollPosition();
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        // Pulling is always along the vertical axis; final so subclasses cannot change it.
        return Orientation.VERTICAL;
    }

}
