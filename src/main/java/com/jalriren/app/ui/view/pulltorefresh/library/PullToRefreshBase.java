package com.jalriren.app.ui.view.pulltorefresh.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.jalriren.app.R;
import com.jalriren.app.ui.view.pulltorefresh.library.internal.LoadingLayout;

/**
 * A vertical container that holds a refreshable view between a header and a footer loading
 * layout. Pulling the view past its start (or end) edge by the header's height and releasing
 * starts a refresh; onRefreshComplete() scrolls back.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

        public boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        public boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public enum AnimationStyle {
        ROTATE, FLIP
    }

    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING
    }

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The pull moves the view by half the finger's distance. */
    private static final float FRICTION = 2.0f;

    protected T refreshableView;

    private Mode mode = Mode.PULL_FROM_START;
    private Mode currentMode = Mode.PULL_FROM_START;
    private State state = State.RESET;
    private LoadingLayout headerLayout;
    private LoadingLayout footerLayout;
    private LoadingLayoutProxy loadingLayoutProxy;
    private OnRefreshListener<T> onRefreshListener;
    private boolean scrollingWhileRefreshingEnabled;
    private boolean showViewWhileRefreshing = true;
    private boolean layoutVisibilityChangesEnabled = true;
    private boolean beingDragged;
    private float initialY, lastY;
    private final int touchSlop;
    private ValueAnimator scrollAnimator;

    public PullToRefreshBase(Context context) {
        this(context, null, Mode.PULL_FROM_START);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        this(context, attrs, Mode.PULL_FROM_START);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        this(context, null, mode);
    }

    public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
        this(context, null, mode);
    }

    @SuppressWarnings("unchecked")
    private PullToRefreshBase(Context context, AttributeSet attrs, Mode mode) {
        super(context, attrs);
        setOrientation(VERTICAL);
        this.mode = mode;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        refreshableView = (T) createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        headerLayout = createLoadingLayout(context, Mode.PULL_FROM_START, a);
        footerLayout = createLoadingLayout(context, Mode.PULL_FROM_END, a);
        handleStyledAttributes(a);
        a.recycle();
        addView(headerLayout, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        loadingLayoutProxy = createLoadingLayouts(true, true);
    }

    protected abstract View createRefreshableView(Context context, AttributeSet attrs);

    public abstract Orientation getPullToRefreshScrollDirection();

    protected void handleStyledAttributes(TypedArray typedArray) {
    }

    protected LoadingLayout createLoadingLayout(Context context, Mode mode, TypedArray attrs) {
        return new LoadingLayout(context, mode, attrs);
    }

    protected LoadingLayoutProxy createLoadingLayouts(boolean includeStart, boolean includeEnd) {
        LoadingLayoutProxy proxy = new LoadingLayoutProxy();
        if (includeStart && mode.permitsPullFromStart()) {
            proxy.addLoadingLayout(headerLayout);
        }
        if (includeEnd && mode.permitsPullFromEnd()) {
            proxy.addLoadingLayout(footerLayout);
        }
        return proxy;
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final LoadingLayoutProxy getLoadingLayoutProxy() {
        return loadingLayoutProxy;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public final void setScrollingWhileRefreshingEnabled(boolean enabled) {
        scrollingWhileRefreshingEnabled = enabled;
    }

    public final Mode getMode() {
        return mode;
    }

    public final Mode getCurrentMode() {
        return currentMode;
    }

    public final State getState() {
        return state;
    }

    public final boolean getShowViewWhileRefreshing() {
        return showViewWhileRefreshing;
    }

    protected final LoadingLayout getHeaderLayout() {
        return headerLayout;
    }

    protected final LoadingLayout getFooterLayout() {
        return footerLayout;
    }

    protected final int getHeaderSize() {
        return headerLayout.getContentSize();
    }

    protected final int getFooterSize() {
        return footerLayout.getContentSize();
    }

    public final boolean isRefreshing() {
        return state == State.REFRESHING || state == State.MANUAL_REFRESHING;
    }

    /**
     * Ends a refresh: the loading layout scrolls back out of sight.
     */
    public final void onRefreshComplete() {
        if (isRefreshing()) {
            setState(State.RESET, false);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Header and footer sit outside the visible area until scrolled into view; their heights
        // are known once this layout pass has laid them out.
        post(new Runnable() {
            @Override
            public void run() {
                setPadding(getPaddingLeft(), -headerLayout.getHeight(), getPaddingRight(), -footerLayout.getHeight());
                requestLayout();
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || mode == Mode.MANUAL_REFRESH_ONLY) {
            return false;
        }
        if (isRefreshing() && scrollingWhileRefreshingEnabled) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = event.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                if (Math.abs(dy) > touchSlop) {
                    if (dy > 0 && mode.permitsPullFromStart() && isReadyForPullStart()) {
                        lastY = event.getY();
                        beingDragged = true;
                        currentMode = Mode.PULL_FROM_START;
                    } else if (dy < 0 && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
                        lastY = event.getY();
                        beingDragged = true;
                        currentMode = Mode.PULL_FROM_END;
                    }
                }
                break;
            default:
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || mode == Mode.MANUAL_REFRESH_ONLY) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = event.getY();
                return isReadyForPullStart() || isReadyForPullEnd();
            case MotionEvent.ACTION_MOVE:
                if (beingDragged) {
                    lastY = event.getY();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    if (state == State.RELEASE_TO_REFRESH && onRefreshListener != null) {
                        setState(State.REFRESHING, true);
                        return true;
                    }
                    if (isRefreshing()) {
                        smoothScrollTo(0);
                        return true;
                    }
                    setState(State.RESET, false);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void pullEvent() {
        final int scroll;
        final int itemSize;
        if (currentMode == Mode.PULL_FROM_END) {
            scroll = Math.round(Math.max(initialY - lastY, 0) / FRICTION);
            itemSize = getFooterSize();
        } else {
            scroll = Math.round(Math.min(initialY - lastY, 0) / FRICTION);
            itemSize = getHeaderSize();
        }
        setHeaderScroll(scroll);
        if (scroll != 0 && !isRefreshing()) {
            if (itemSize >= Math.abs(scroll)) {
                if (state != State.PULL_TO_REFRESH) {
                    setState(State.PULL_TO_REFRESH, false);
                }
            } else if (state == State.PULL_TO_REFRESH) {
                setState(State.RELEASE_TO_REFRESH, false);
            }
        }
    }

    private void setState(State newState, boolean doScroll) {
        state = newState;
        LoadingLayout layout = currentMode == Mode.PULL_FROM_END ? footerLayout : headerLayout;
        switch (newState) {
            case RESET:
                restoreScrollPosition();
                break;
            case PULL_TO_REFRESH:
                layout.pullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                layout.releaseToRefresh();
                break;
            case REFRESHING:
            case MANUAL_REFRESHING:
                refreshForAdapter(doScroll);
                if (onRefreshListener != null) {
                    onRefreshListener.onRefresh(this);
                }
                break;
        }
    }

    /**
     * Shows the refreshing state; with doScroll the loading layout is scrolled fully into view.
     */
    protected void refreshForAdapter(boolean doScroll) {
        if (mode.permitsPullFromStart()) {
            headerLayout.onRefreshing();
        }
        if (mode.permitsPullFromEnd()) {
            footerLayout.onRefreshing();
        }
        if (doScroll) {
            if (showViewWhileRefreshing) {
                smoothScrollTo(currentMode == Mode.PULL_FROM_END ? getFooterSize() : -getHeaderSize());
            } else {
                smoothScrollTo(0);
            }
        }
    }

    /**
     * Back to rest: labels reset and the view scrolls back to 0.
     */
    protected void restoreScrollPosition() {
        beingDragged = false;
        layoutVisibilityChangesEnabled = true;
        headerLayout.reset();
        footerLayout.reset();
        smoothScrollTo(0);
    }

    protected final void disableLoadingLayoutVisibilityChanges() {
        layoutVisibilityChangesEnabled = false;
    }

    protected final void setHeaderScroll(int value) {
        if (layoutVisibilityChangesEnabled) {
            if (value < 0) {
                headerLayout.setVisibility(View.VISIBLE);
            } else if (value > 0) {
                footerLayout.setVisibility(View.VISIBLE);
            } else {
                headerLayout.setVisibility(View.INVISIBLE);
                footerLayout.setVisibility(View.INVISIBLE);
            }
        }
        scrollTo(0, value);
    }

    protected final void smoothScrollTo(int scrollValue) {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        ValueAnimator animator = ValueAnimator.ofInt(getScrollY(), scrollValue);
        scrollAnimator = animator;
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderScroll((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private boolean isReadyForPullStart() {
        if (refreshableView instanceof AbsListView) {
            AbsListView list = (AbsListView) refreshableView;
            if (list.getCount() == 0 || list.getChildCount() == 0) {
                return true;
            }
            // PullToRefreshListView's own loading row is position 0 and has no height while hidden
            return list.getFirstVisiblePosition() <= 1
                    && list.getChildAt(0).getTop() >= list.getPaddingTop();
        }
        return refreshableView.getScrollY() == 0;
    }

    private boolean isReadyForPullEnd() {
        if (refreshableView instanceof AbsListView) {
            AbsListView list = (AbsListView) refreshableView;
            int count = list.getCount();
            if (count == 0 || list.getChildCount() == 0) {
                return true;
            }
            View last = list.getChildAt(list.getChildCount() - 1);
            return list.getLastVisiblePosition() >= count - 1
                    && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
        }
        return false;
    }
}
