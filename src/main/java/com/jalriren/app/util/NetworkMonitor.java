package com.jalriren.app.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘显示/隐藏监听（按窗口可见区域的高度判断）
 */
public class NetworkMonitor {

    public interface NetworkStateListener {
        void onHidden();

        void onShown(int keyboardHeight);

        Activity getContext();
    }

    private static NetworkMonitor instance;

    private NetworkStateListener listener;
    private View rootView;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private boolean shown;

    public static synchronized NetworkMonitor getInstance() {
        if (instance == null) {
            instance = new NetworkMonitor();
        }
        return instance;
    }

    public void setListener(NetworkStateListener l) {
        Activity activity = l.getContext();
        dismiss(listener != null ? listener.getContext() : activity);
        listener = l;
        shown = false;
        rootView = activity.getWindow().getDecorView();
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                rootView.getWindowVisibleDisplayFrame(visible);
                int height = rootView.getHeight();
                int keyboardHeight = height - visible.bottom;
                // 被遮住超过四分之一屏高时认为键盘弹出
                boolean nowShown = height > 0 && keyboardHeight > height / 4;
                if (nowShown != shown && listener != null) {
                    shown = nowShown;
                    if (nowShown) {
                        listener.onShown(keyboardHeight);
                    } else {
                        listener.onHidden();
                    }
                }
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * 停止监听该Activity
     */
    public void dismiss(Activity activity) {
        if (rootView != null && layoutListener != null
                && (listener == null || listener.getContext() == activity)) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            rootView = null;
            layoutListener = null;
            listener = null;
        }
    }
}
