/*
 * Shows an information-flow feed through an InfoFlowApi instance taken from the block proxy, and
 * forwards each call directly once mBlockInstance is set. Until then, show and setter calls are
 * wrapped in Runnables and handed to saveAction under a name. The show variants first put a
 * full-size loading overlay into the container. Each deferred show Runnable calls the real show
 * and then removes that overlay, which it finds again by this instance's tag object. Theme colours
 * come from the static sThemeConfig, which every instance shares and which is also passed to the
 * proxy when the instance is fetched.
 */
package com.bririra.mob.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bririra.mob.emp.IThemeConfig;
import com.bririra.mob.emp.InfoFlowApi;
import com.bririra.mob.progress.CircleProgressDrawable;
import com.bririra.mob.protocol.BlockManager;
import com.bririra.mob.protocol.IBlock;
import com.bririra.mob.utils.BlockHolder;

/**
 * 信息流BaseView实现类
 */
public class InfoFlowApiImpl extends BlockHolder<InfoFlowApi> implements InfoFlowApi {

    /**
     * 主题配置
     */
    private static IThemeConfig sThemeConfig;

    /**
     * 加载view tag
     */
    private final Object mLoadingViewTag = new Object();
    /**
     * 容器加载view
     */
    private ViewGroup mLoadingView;

    /**
     * 构造方法
     */
    public InfoFlowApiImpl() {
        this.prepareBlockInstance();
    }

    /**
     * Adds at most one overlay per container: an existing view carrying this instance's tag is
     * reused, so repeated show calls before the instance arrives do not stack overlays.
     * mLoadingView is only updated when this method creates a new overlay.
     */
    private void addLoadingView(ViewGroup viewGroup) {
        ViewGroup loadingView = mLoadingViewTag != null ? (ViewGroup) viewGroup.findViewWithTag(mLoadingViewTag) : null;
        if (loadingView == null) {
            loadingView = createLoadingView(viewGroup.getContext());
            loadingView.setTag(mLoadingViewTag);
            viewGroup.addView(loadingView);
            mLoadingView = loadingView;
        }
    }

    /**
     * Builds the overlay: a full-size layout tinted with the theme background, holding a single
     * centred ImageView. updateLoadingViewTheme relies on that ImageView being child 0.
     */
    private ViewGroup createLoadingView(Context context) {
        // 旋转小球控件
        RelativeLayout flowLoadingView = new RelativeLayout(context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // 消耗事件，阻止穿透点击
                return true;
            }
        };
        ViewGroup.LayoutParams lp2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        flowLoadingView.setLayoutParams(lp2);
        flowLoadingView.setBackgroundColor(getLoadingViewBackgroundColor());
        ImageView imgv = new ImageView(context);
        // Size是旋转小球的大小 单位是dp
        int size = (int) (100 * context.getResources().getDisplayMetrics().density + 0.5f);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        imgv.setLayoutParams(lp);
        imgv.setImageDrawable(new CircleProgressDrawable(getDotCircleColor()));
        flowLoadingView.addView(imgv);
        return flowLoadingView;
    }

    /**
     * Picks the spinner colour. With no theme it is black; otherwise the item title colour is used
     * if it parses, else black when the theme mode is "1" and the semi-transparent constant for
     * any other mode.
     */
    private int getDotCircleColor() {
        IThemeConfig themeConfig = sThemeConfig;
        if (themeConfig == null) {
            return Color.BLACK;
        }
        String itemTitleColor = themeConfig.getItemTitleColor();
        if (!TextUtils.isEmpty(itemTitleColor)) {
            // Color.parseColor throws IllegalArgumentException for unrecognised strings; the
            // exception is logged and the code falls through to the theme-mode choice.
            try {
                return Color.parseColor(itemTitleColor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.equals(themeConfig.getThemeMode(), "1")) {
            return Color.BLACK;
        } else {
            return 0xB3FFFFFF; // 70%
        }
    }

    /**
     * Uses the same fallback order as getDotCircleColor, but with the item background colour:
     * white with no theme or when the mode is "1", and the fixed opaque constant for any other
     * mode.
     */
    private int getLoadingViewBackgroundColor() {
        IThemeConfig themeConfig = sThemeConfig;
        if (themeConfig == null) {
            return Color.WHITE;
        }
        String itemBackgroundColor = themeConfig.getItemBackGroundColor();
        if (!TextUtils.isEmpty(itemBackgroundColor)) {
            try {
                return Color.parseColor(itemBackgroundColor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.equals(themeConfig.getThemeMode(), "1")) {
            return Color.WHITE;
        } else {
            return 0xFF061727;
        }
    }

    /**
     * Clears mLoadingView first, then removes the tagged overlay from whatever parent holds it; if
     * no tagged view is found, nothing else happens.
     */
    private void removeLoadingView(ViewGroup viewGroup) {
        mLoadingView = null;
        View loadingView = viewGroup.findViewWithTag(mLoadingViewTag);
        if (loadingView != null) {
            ViewParent parent = loadingView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(loadingView);
            }
        }
    }

    /**
     * Recolours the overlay that is showing, so a theme change during loading takes effect. A new
     * drawable is set because the colour reaches CircleProgressDrawable through its constructor
     * here, and the cast of child 0 holds because createLoadingView adds the ImageView as the only
     * child.
     */
    private void updateLoadingViewTheme() {
        ViewGroup loadingView = mLoadingView;
        if (loadingView != null) {
            loadingView.setBackgroundColor(getLoadingViewBackgroundColor());
            ImageView imgv = (ImageView) loadingView.getChildAt(0);
            imgv.setImageDrawable(new CircleProgressDrawable(getDotCircleColor()));
        }
    }

    @Override
    public void destory() {
        if (mBlockInstance != null) {
            mBlockInstance.destory();
        }
        cancel();
    }

    @Override
    public boolean executeRefresh() {
        // Returns false while no instance is available; otherwise it returns the instance's own
        // result.
        return (mBlockInstance != null && mBlockInstance.executeRefresh());
    }

    @Override
    protected InfoFlowApi getBlockInstance() {
        // Returns null when the manager has no block proxy or the proxy's object is not an
        // InfoFlowApi. The current static theme config is passed so the instance starts with it.
        IBlock iBlock = BlockManager.getInstance().getBlockProxy();
        if (iBlock == null) {
            return null;
        }
        Object object = iBlock.getBlockProxy("InfoFlowApi", null, sThemeConfig);
        if (object == null || !(object instanceof InfoFlowApi)) {
            return null;
        }
        return (InfoFlowApi) object;
    }

    @Override
    public boolean isCanShowLockScreen() {
        return mBlockInstance != null && mBlockInstance.isCanShowLockScreen();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return (mBlockInstance != null && mBlockInstance.onKeyUp(keyCode, event));
    }

    @Override
    public boolean scrollToTop() {
        return (mBlockInstance != null && mBlockInstance.scrollToTop());
    }

    @Override
    public void setPullToRefreshEnabled(final boolean enabled) {
        if (mBlockInstance != null) {
            mBlockInstance.setPullToRefreshEnabled(enabled);
        } else {
            // The Runnable calls mBlockInstance without a null check, so it depends on being run
            // only after the instance is set; the enabled value is captured at call time.
            saveAction("setPullToRefreshEnabled", new Runnable() {
                @Override
                public void run() {
                    mBlockInstance.setPullToRefreshEnabled(enabled);
                }
            }, true);
        }
    }

    @Override
    public void setThemeConfig(IThemeConfig themeConfig) {
        // Stored statically before branching, so the overlay recolour, the deferred Runnable and
        // later getBlockInstance calls all read the newest config, including from other instances.
        sThemeConfig = themeConfig;
        updateLoadingViewTheme();
        if (mBlockInstance != null) {
            mBlockInstance.setThemeConfig(sThemeConfig);
        } else {
            // The Runnable reads sThemeConfig when it runs, not the argument, so a config set
            // after this call is the one applied.
            saveAction("setThemeConfig", new Runnable() {
                @Override
                public void run() {
                    mBlockInstance.setThemeConfig(sThemeConfig);
                }
            }, true);
        }
    }

    @Override
    public void show(final ViewGroup container, final String categoryName) {
        if (mBlockInstance != null) {
            mBlockInstance.show(container, categoryName);
        } else {
            // The overlay goes in before the call is deferred. The Runnable shows the feed first
            // and only then removes the overlay, so the overlay covers the container until the
            // feed has been added.
            addLoadingView(container);
            saveAction("show", new Runnable() {
                @Override
                public void run() {
                    mBlockInstance.show(container, categoryName);
                    removeLoadingView(container);
                }
            }, true);
        }
    }

    @Override
    public void show(final ViewGroup container, final String channelsHandler, final String categoryName) {
        if (mBlockInstance != null) {
            mBlockInstance.show(container, channelsHandler, categoryName);
        } else {
            addLoadingView(container);
            saveAction("show", new Runnable() {
                @Override
                public void run() {
                    mBlockInstance.show(container, channelsHandler, categoryName);
                    removeLoadingView(container);
                }
            }, true);
        }
    }

    @Override
    public void show(final ViewGroup container, final String channelsHandler, final String classification, final String categoryName) {
        if (mBlockInstance != null) {
            mBlockInstance.show(container, channelsHandler, classification, categoryName);
        } else {
            // Same overlay-then-defer pattern as the two-argument show, with the channel handler
            // and classification captured for the Runnable.
            addLoadingView(container);
            saveAction("show", new Runnable() {
                @Override
                public void run() {
                    mBlockInstance.show(container, channelsHandler, classification, categoryName);
                    removeLoadingView(container);
                }
            }, true);
        }
    }

    @Override
    public void showLockScreen(final long delayTime) {
        if (mBlockInstance != null) {
            mBlockInstance.showLockScreen(delayTime);
        } else {
            // Deferred under a different key from the container overload below. No overlay is
            // added because no container is involved.
            saveAction("showLockScreenDelayed", new Runnable() {
                @Override
                public void run() {
                    mBlockInstance.showLockScreen(delayTime);
                }
            }, true);
        }
    }

    @Override
    public void showLockScreen(final ViewGroup container, final String categoryName) {
        if (mBlockInstance != null) {
            mBlockInstance.showLockScreen(container, categoryName);
        } else {
            // No loading overlay is added for the lock-screen view, so the container stays as it
            // is until the Runnable runs.
            saveAction("showLockScreen", new Runnable() {
                @Override
                public void run() {
                    mBlockInstance.showLockScreen(container, categoryName);
                }
            }, true);
        }
    }
}
