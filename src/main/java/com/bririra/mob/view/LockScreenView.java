/*
 * Gets a LockScreenApi from BlockManager's block proxy and forwards calls to it as mBaseView. If
 * the manager is not initialised at construction, the object registers itself as an
 * InitializeListener. Meanwhile, show records the container and category, and the lock-screen
 * calls record a display mode and delay, with one cached loading overlay placed in the container.
 * onInitSuccess fetches the base view and, on the main thread, removes the overlay and replays the
 * recorded show and lock-screen call. Subclasses override getBaseView and onInitSuccess to reuse
 * this flow for other block types.
 */
package com.bririra.mob.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririra.mob.emp.IFeatureApi;
import com.bririra.mob.emp.LockScreenApi;
import com.bririra.mob.progress.CircleProgressDrawable;
import com.bririra.mob.protocol.BlockManager;
import com.bririra.mob.protocol.IBlock;
import com.bririra.mob.protocol.InitializeListener;

/**
 * 锁屏baseview实现类
 */
@Deprecated
public class LockScreenView implements LockScreenApi, InitializeListener {

    /**
     * 未调显示接口
     */
    protected static final int SHOW_INTERFACE_NONE = 0;
    /**
     * 调用了baseview显示接口
     */
    protected static final int SHOW_INTERFACE_BASE = 1;
    /**
     * 不显示
     */
    private static final int MODE_NONE = 0;
    /**
     * 从页面中
     */
    private static final int MODE_VIEW = 1;
    /**
     * 弹窗锁屏
     */
    private static final int MODE_ACTIVITY = 2;

    /**
     * 显示模式
     */
    private int LOCK_SCREEN_DISPLAY_MODE = MODE_NONE;
    /**
     * 延时时间
     */
    private long mLockScreenShowDelayTime;
    /**
     * 给bv设置显示的容器
     */
    ViewGroup mContainer;

    /**
     * 某个方式显示 模块
     */
    volatile IFeatureApi mBaseView;
    /**
     * 加载容器
     */
    private RelativeLayout flowLoadingView;

    /**
     * 调用基类接口类型
     */
    protected int mCallShowInterface = SHOW_INTERFACE_NONE;
    /**
     * 新闻类型名称
     */
    String mCategoryName;

    /**
     * 构造方法,初始化成功后设置
     */
    public LockScreenView() {
        // When already initialised, the base view is fetched at once. Otherwise it stays null
        // until onInitSuccess, and the forwarding methods record the request or return false.
        if (BlockManager.getInstance().isInitSuccess()) {
            IBlock iBlock = BlockManager.getInstance().getBlockProxy();
            mBaseView = getBaseView(iBlock);
        } else {
            BlockManager.getInstance().addInitializeListener(this, true);
        }
    }

    /**
     * Builds a full-size centred failure message, black on white at text size 30. It takes its
     * Context from mContainer, so mContainer must be set.
     */
    private View getErrorView() {
        TextView textView = new TextView(mContainer.getContext());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        textView.setLayoutParams(lp);
        textView.setText("加载失败");
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(30);
        textView.setTextColor(Color.BLACK);
        textView.setBackgroundColor(Color.WHITE);
        return textView;
    }

    /**
     * Clears the container, destroys the base view and unregisters the listener, so a later
     * initialisation does not fetch a new base view for this object.
     */
    @Override
    public void destory() {
        mContainer = null;
        if (mBaseView != null) {
            mBaseView.destory();
            mBaseView = null;
        }
        BlockManager.getInstance().removeInitializeListener(this);
    }

    /**
     * 获取baseView
     *
     * @param iBlock sdk
     */
    protected IFeatureApi getBaseView(IBlock iBlock) {
        // Returns null for a missing block or an object that is not a LockScreenApi; otherwise the
        // object is cast to IFeatureApi, the type mBaseView holds.
        if (iBlock != null) {
            Object baseView = iBlock.getBlockProxy("LockScreenApi", null);
            if (baseView != null && baseView instanceof LockScreenApi) {
                return (IFeatureApi) baseView;
            }
        }
        return null;
    }

    /**
     * 加载loadingView
     */
    RelativeLayout getLoadingView(Context context) {
        // One overlay is cached per object. On reuse it is first detached from its current parent,
        // because addView on a view that already has a parent throws IllegalStateException.
        if (flowLoadingView != null) {
            removeLoadView();
            return flowLoadingView;
        }
        // 旋转小球控件
        flowLoadingView = new RelativeLayout(context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // 消耗事件阻止穿透点击
                return true;
            }
        };
        ViewGroup.LayoutParams lp2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        flowLoadingView.setLayoutParams(lp2);
        flowLoadingView.setBackgroundColor(Color.WHITE);
        ImageView imgv = new ImageView(context);
        // Size单位dp
        int size = (int) (100 * context.getResources().getDisplayMetrics().density + 0.5f);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        imgv.setLayoutParams(lp);
        // GRAY表示旋转小圆球的颜色
        imgv.setImageDrawable(new CircleProgressDrawable(Color.GRAY));
        flowLoadingView.addView(imgv);
        return flowLoadingView;
    }

    @Override
    public boolean isCanShowLockScreen() {
        // False until the base view exists.
        if (mBaseView != null) {
            return mBaseView.isCanShowLockScreen();
        }
        return false;
    }

    @Override
    public void onInitSuccess(IBlock iBlock) {
        // mBaseView is written here and read inside the Runnable, which may run on another thread;
        // the field is volatile so the main thread sees this write.
        mBaseView = getBaseView(iBlock);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBaseView != null) {
                    // The recorded base show is replayed before the lock-screen mode. Both use the
                    // same mContainer and mCategoryName, so the values from the last recording
                    // call win.
                    if (mCallShowInterface == SHOW_INTERFACE_BASE) {
                        final ViewGroup baseContainer = mContainer;
                        if (baseContainer != null) {
                            removeLoadView();
                            mBaseView.show(baseContainer, mCategoryName);
                        }
                    }
                    switch (LOCK_SCREEN_DISPLAY_MODE) {
                        // The activity mode needs no container and uses the stored delay.
                        case MODE_ACTIVITY:
                            mBaseView.showLockScreen(mLockScreenShowDelayTime);
                            break;
                        case MODE_VIEW:
                            final ViewGroup container = mContainer;
                            // A container cleared by destory skips the view-mode replay.
                            if (container == null) {
                                return;
                            }
                            removeLoadView();
                            mBaseView.showLockScreen(container, mCategoryName);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return (mBaseView != null && mBaseView.onKeyUp(keyCode, event));
    }

    /**
     * Detaches the cached overlay from whatever parent holds it; the overlay stays cached for
     * getLoadingView to reuse.
     */
    protected void removeLoadView() {
        if (flowLoadingView != null) {
            ViewGroup parent = (ViewGroup) flowLoadingView.getParent();
            if (parent != null) {
                parent.removeView(flowLoadingView);
            }
        }
    }

    /**
     * Runs the specified action on the UI thread. If the current thread is the
     * UI thread, then the action is executed immediately. If the current thread
     * is not the UI thread, the action is posted to the event queue of the UI
     * thread.
     *
     * @param action
     *            the action to run on the UI thread
     */
    public final void runOnUiThread(Runnable action) {
        Handler handler = new Handler(Looper.getMainLooper());
        // Comparing the current thread with the main looper's thread means that a call made on the
        // main thread, such as an onInitSuccess delivered there, finishes its replay before
        // returning.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            handler.post(action);
        } else {
            action.run();
        }
    }

    @Override
    public void show(final ViewGroup container, String categoryName) {
        if (mBaseView != null) {
            mBaseView.show(container, categoryName);
        } else {
            // Records the base overload so onInitSuccess replays it. The container must be
            // non-null because the overlay is added right away.
            mCallShowInterface = SHOW_INTERFACE_BASE;
            mContainer = container;
            mCategoryName = categoryName;
            mContainer.addView(getLoadingView(mContainer.getContext()));
        }
    }

    @Override
    public void showLockScreen(long delayTime) {
        // Mode and delay are recorded even when the call is forwarded, so they stay set for any
        // later onInitSuccess replay.
        mLockScreenShowDelayTime = delayTime;
        LOCK_SCREEN_DISPLAY_MODE = MODE_ACTIVITY;
        if (mBaseView != null) {
            mBaseView.showLockScreen(delayTime);
        }
    }

    @Override
    public void showLockScreen(final ViewGroup container, String categoryName) {
        // The mode is set before the check. Unlike show, this leaves mCallShowInterface unchanged,
        // yet it overwrites the shared mContainer and mCategoryName.
        LOCK_SCREEN_DISPLAY_MODE = MODE_VIEW;
        if (mBaseView != null) {
            mBaseView.showLockScreen(container, categoryName);
        } else {
            mContainer = container;
            mCategoryName = categoryName;
            mContainer.addView(getLoadingView(mContainer.getContext()));
        }
    }
}
