/*
 * Extends the lock-screen wrapper with the feed-specific show overloads and the pull-to-refresh
 * and theme settings. Before the block proxy has initialised, each show call records its arguments
 * and which overload was used (mCallShowInterface), and puts the shared loading overlay into the
 * container. onInitSuccess then fetches the InfoFlowApi, passing any theme stored here. On the UI
 * thread it replays the pull-to-refresh flag and the recorded show call.
 */
package com.bririra.mob.view;

import android.view.ViewGroup;

import com.bririra.mob.emp.IFeatureApi;
import com.bririra.mob.emp.IThemeConfig;
import com.bririra.mob.emp.InfoFlowApi;
import com.bririra.mob.protocol.IBlock;

/**
 * 信息流baseview实现类
 */
@Deprecated
public class InfoFlowView extends LockScreenView implements InfoFlowApi {

    /**
     * These continue the parent's show-interface codes, NONE 0 and BASE 1, so onInitSuccess can
     * tell which overload to replay.
     */
    protected static final int SHOW_INTERFACE_CLASSIFICATION = 3;
    private static final int SHOW_INTERFACE_CHANNEL_HANDLER = 2;
    /**
     * 频道id
     */
    private String mChannelsHandler = null;
    /**
     * 分类
     */
    private String mClassification = null;
    /**
     * 主题管理器
     */
    private IThemeConfig mThemeConfig = null;
    /**
     * bv设置
     */
    private Boolean mPullToRefreshEnabled;

    @Override
    public void destory() {
        super.destory();
        mThemeConfig = null;
    }

    @Override
    public boolean executeRefresh() {
        return (mBaseView != null && mBaseView instanceof InfoFlowApi && ((InfoFlowApi) mBaseView).executeRefresh());
    }

    @Override
    protected IFeatureApi getBaseView(IBlock iBlock) {
        if (iBlock != null) {
            // mThemeConfig is only non-null here if setThemeConfig was called before the base view
            // existed, so that theme reaches the new instance when it is created.
            Object objectView = iBlock.getBlockProxy("InfoFlowApi", null, mThemeConfig);
            if (objectView != null && objectView instanceof InfoFlowApi) {
                return (IFeatureApi) objectView;
            }
        }
        return null;
    }

    /**
     * Replaces the parent's handling entirely: lock-screen display modes recorded by
     * LockScreenView are not replayed here, only the pull-to-refresh flag and the recorded show
     * call.
     */
    @Override
    public void onInitSuccess(IBlock iBlock) {
        // Fetched even before any show, so that later calls go to the base view.
        mBaseView = getBaseView(iBlock);

        // 先设置bv进模式
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Applied before the replayed show, so the setting is in place before the feed is
                // shown.
                if (mPullToRefreshEnabled != null && mBaseView != null && mBaseView instanceof InfoFlowApi) {
                    ((InfoFlowApi) mBaseView).setPullToRefreshEnabled(mPullToRefreshEnabled);
                }

                final ViewGroup container = mContainer;
                // A null container means no show was recorded or destory has cleared it, and
                // nothing more is replayed.
                if (container == null) {
                    return;
                }

                if (mBaseView != null) {
                    removeLoadView();
                    if (mBaseView instanceof InfoFlowApi) {
                        // Dispatches on the recorded overload. SHOW_INTERFACE_NONE, for example
                        // when only showLockScreen set the container, falls into default and shows
                        // nothing.
                        switch (mCallShowInterface) {
                            case SHOW_INTERFACE_BASE:
                                mBaseView.show(container, mCategoryName);
                                break;
                            case SHOW_INTERFACE_CHANNEL_HANDLER:
                                ((InfoFlowApi) mBaseView).show(container, mChannelsHandler, mCategoryName);
                                break;
                            case SHOW_INTERFACE_CLASSIFICATION:
                                ((InfoFlowApi) mBaseView).show(container, mChannelsHandler, mClassification, mCategoryName);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean scrollToTop() {
        return (mBaseView != null && mBaseView instanceof InfoFlowApi && ((InfoFlowApi) mBaseView).scrollToTop());
    }

    @Override
    public void setPullToRefreshEnabled(boolean isEnabled) {
        // Always stored, and kept as a Boolean so that null means never set; onInitSuccess only
        // replays a value that was given.
        mPullToRefreshEnabled = isEnabled;
        if (mBaseView != null && mBaseView instanceof InfoFlowApi) {
            ((InfoFlowApi) mBaseView).setPullToRefreshEnabled(isEnabled);
        }
    }

    @Override
    public void setThemeConfig(IThemeConfig themeConfig) {
        // With a base view, the config is forwarded but not kept here; otherwise it is kept for
        // getBaseView to pass on.
        if (mBaseView != null && mBaseView instanceof InfoFlowApi) {
            ((InfoFlowApi) mBaseView).setThemeConfig(themeConfig);
        } else {
            this.mThemeConfig = themeConfig;
        }
    }

    @Override
    public void show(ViewGroup contanter, String channelHandler, String categoryName) {
        if (mBaseView != null && mBaseView instanceof InfoFlowApi) {
            ((InfoFlowApi) mBaseView).show(contanter, channelHandler, categoryName);
        } else {
            // The container must be non-null. getLoadingView hands back the single cached overlay
            // after detaching it, so repeated calls move it instead of adding a second one.
            mCallShowInterface = SHOW_INTERFACE_CHANNEL_HANDLER;
            mContainer = contanter;
            mChannelsHandler = channelHandler;
            mCategoryName = categoryName;
            mContainer.addView(getLoadingView(mContainer.getContext()));
        }
    }

    @Override
    public void show(final ViewGroup contanter, String channelHandler, String classification, String categoryName) {
        if (mBaseView != null && mBaseView instanceof InfoFlowApi) {
            ((InfoFlowApi) mBaseView).show(contanter, channelHandler, classification, categoryName);
        } else {
            // Also stores the classification, which only this overload's replay uses.
            mCallShowInterface = SHOW_INTERFACE_CLASSIFICATION;
            mContainer = contanter;
            mChannelsHandler = channelHandler;
            mCategoryName = categoryName;
            mClassification = classification;
            mContainer.addView(getLoadingView(mContainer.getContext()));
        }
    }
}
