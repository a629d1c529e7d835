/*
 * Base class for the app's screens. It inflates the layout named by getLayoutId, lets the subclass
 * wire its views in initViews, and offers a shared loading dialog, toasts and findView over the
 * inflated root. On teardown it cancels network requests tagged with the fragment when the view
 * goes, and any AsyncTasks registered through addTask when the fragment is destroyed. It also
 * reports page start and end on resume and pause.
 */
package com.jalriren.app.ui.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.umeng.analytics.MobclickAgent;
import com.jalriren.app.BaseApplication;
import com.jalriren.app.http.RequestFactory;
import com.jalriren.app.dialog.LoadingDialog;
import com.jalriren.app.util.Logger2;
import com.jalriren.app.util.PrefsHelper;
import com.jalriren.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragment extends Fragment {
    protected BaseApplication app;
    protected PrefsHelper prefs;
    protected LoadingDialog loadingDialog;
    protected Activity activity;
    protected List<AsyncTask> asyncTasks = new ArrayList(); // 避免过早销毁fragment的时候,课没有取消网络请求
    protected View rootView;

    /**
     * Valid only after onCreateView has set rootView; before that the call fails on the null root.
     */
    public View findView(int id) {
        return rootView.findViewById(id);
    }

    /**
     * cancel(true) also interrupts a running task; the list is cleared so a second call finds
     * nothing to cancel.
     */
    protected void cancelAllTasks() {
        for (AsyncTask task : asyncTasks) {
            if (task != null && !task.isCancelled()) {
                task.cancel(true);
            }
        }
        asyncTasks.clear();
    }

    protected void addTask(AsyncTask task) {
        asyncTasks.add(task);
    }

    protected void initArguments(Bundle savedInstanceState) {
    }

    /**
     * The dialog is created once and reused; a null message keeps the text from the previous call,
     * and any exception from showing it is printed and swallowed.
     */
    protected void showLoading(String message) {
        try {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(activity);
            }

            if (message != null) {
                loadingDialog.setMessage(message);
            }

            loadingDialog.setCancelable(true);
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no dialog exists or it is already hidden; exceptions are printed, not
     * thrown.
     */
    protected void hideLoading() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showToastById(int messageId) {
        showToast(messageId);
    }

    public void showToast(String message) {
        ToastUtil.show(activity, message);
    }

    protected abstract int getLayoutId();

    public void showToast(int messageId) {
        ToastUtil.show(activity, messageId);
    }

    protected abstract void initViews();

    public boolean isAttached() {
        return getActivity() != null && isAdded();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger2.info(getClass().getSimpleName() + ": onActivityCreated()");

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored here because onCreate and the helpers rely on activity; onAttach runs before
        // onCreate, so it is set in time.
        activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.info(getClass().getSimpleName() + ": onCreate()");
        app = (BaseApplication) activity.getApplication();
        prefs = PrefsHelper.getInstance(activity);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            Logger2.info(getClass().getSimpleName() + ": onCreateView()");
            // The order matters: inflate first, since initViews looks views up through findView,
            // then initArguments. Any exception is printed and then rethrown, so a failure
            // is not hidden behind a partly set up or null view.
            rootView = inflater.inflate(getLayoutId(), container, false);
            initViews();
            initArguments(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Registered tasks are cancelled before the base teardown runs.
        cancelAllTasks();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // 删除该Fragment界面中，所有当前需要响应的网络请求回调对象监听
        RequestFactory.getInstance().cancelRequests(this);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume, using the same class-name key.
        MobclickAgent.onPageEnd(getClass().getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
    }
}
