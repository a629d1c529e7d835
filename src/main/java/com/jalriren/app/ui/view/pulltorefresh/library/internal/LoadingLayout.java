package com.jalriren.app.ui.view.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalriren.app.R;
import com.jalriren.app.ui.view.pulltorefresh.library.PullToRefreshBase;

/**
 * Header or footer shown while pulling: a progress wheel (while refreshing), the state label and
 * the "last updated" label.
 */
public class LoadingLayout extends FrameLayout {

    private final LinearLayout content;
    private final ProgressBar progress;
    private final TextView label;
    private final TextView subLabel;

    public LoadingLayout(Context context, PullToRefreshBase.Mode mode, TypedArray attrs) {
        super(context);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progress.setVisibility(View.GONE);
        content.addView(progress);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        texts.setPadding(padding, 0, 0, 0);
        label = new TextView(context);
        subLabel = new TextView(context);
        subLabel.setVisibility(View.GONE);
        texts.addView(label);
        texts.addView(subLabel);
        content.addView(texts);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                mode == PullToRefreshBase.Mode.PULL_FROM_END ? Gravity.TOP : Gravity.BOTTOM));
        reset();
    }

    /**
     * Height of the visible content, the distance a pull must reach to refresh.
     */
    public final int getContentSize() {
        return content.getHeight();
    }

    public final void pullToRefresh() {
        label.setText(R.string.pull_to_refresh_pull_label);
    }

    public final void releaseToRefresh() {
        label.setText(R.string.pull_to_refresh_release_label);
    }

    public final void onRefreshing() {
        progress.setVisibility(View.VISIBLE);
        label.setText(R.string.pull_to_refresh_refreshing_label);
    }

    public final void reset() {
        progress.setVisibility(View.GONE);
        label.setText(R.string.pull_to_refresh_pull_label);
    }

    /**
     * Hides the content but keeps the space.
     */
    public final void releaseLayout() {
        content.setVisibility(View.INVISIBLE);
    }

    public final void showInvisibleViews() {
        content.setVisibility(View.VISIBLE);
    }

    public void setLastUpdatedLabel(CharSequence text) {
        subLabel.setText(text);
        subLabel.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
