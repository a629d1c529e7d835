/*
 * Shared base for the app's activities: each one adds itself to ActivityCollector, owns a loading
 * dialog and a list of AsyncTasks, and receives location-tip and IM-message broadcasts while it
 * lives. onCreate sets up app, prefs, the dialog and the receiver, and onDestroy tears these down,
 * cancels tasks and pending requests, and removes the activity from the collector. onResume and
 * MessageReceiveBroad both clear the electronic-fence flag when they show the fence dialog. Page
 * start and end are reported to MobclickAgent from onResume and onPause.
 */
package com.jalriren.app.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.umeng.analytics.MobclickAgent;
import com.jalriren.app.BaseApplication;
import com.jalriren.app.R;
import com.jalriren.app.dialog.DialogUtil;
import com.jalriren.app.dialog.LoadingDialog;
import com.jalriren.app.http.RequestFactory;
import com.jalriren.app.ui.entity.MessageEntity;
import com.jalriren.app.ui.entity.OldPersonInfo;
import com.jalriren.app.ui.service.LocationService;
import com.jalriren.app.util.ActivityCollector;
import com.jalriren.app.util.StringUtils;
import com.jalriren.app.util.Logger2;
import com.jalriren.app.util.NetworkStateMonitor;
import com.jalriren.app.util.PrefsHelper;
import com.jalriren.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseActivity extends Activity {
    protected PrefsHelper prefs;
    protected BaseApplication app;
    protected LoadingDialog loadingDialog;
    protected Dialog dialog;

    /**
     * Tasks registered through addTask; cancelTasks interrupts and clears them when the activity
     * is destroyed.
     */
    protected List<AsyncTask> asyncTasks = new ArrayList<>();

    /**
     * From Lollipop on, sets the status bar colour from a colour resource and lays content out
     * behind the status and navigation bars; older versions and a missing window are left
     * unchanged.
     */
    public static void setStatusBarColor(Activity activity, int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            if(window != null) {
                window.setStatusBarColor(activity.getResources().getColor(colorId));
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        app = (BaseApplication) getApplication();
        prefs = PrefsHelper.getInstance(this);
        loadingDialog = new LoadingDialog(this);
        // Only the location-tip and IM-message actions are registered here, and the receiver stays
        // registered until onDestroy calls unregisterMessageReceiver.
        messageReceiver = new MessageReceiveBroad();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jalriren.app.ACTION_LOCATION_TIPS");
        intentFilter.addAction("com.jalriren.app.im.MESSAGE_RECEIVED");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(messageReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(messageReceiver, intentFilter);
        }
    }

    @Override
    protected void onDestroy() {
        // 注销消息接收广播
        unregisterMessageReceiver();
        // 销毁进度更新对话框
        dismissLoading();
        // Closes any fence or confirm dialog still showing when the activity goes away.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // 取消所有未执行的异步任务
        cancelTasks();
        // 取消所有未返回的请求
        RequestFactory.getInstance().cancelRequests(this);

        ActivityCollector.removeActivity(this);

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        String className = getClass().getName();
        MobclickAgent.onPageEnd(className);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        // Skipped when the running class is GuideActivity or one of its superclasses. The flag is
        // cleared before the dialog opens, so each time the flag is set it yields one dialog; with
        // no current user the flag stays set for the next resume.
        if(!getClass().isAssignableFrom(GuideActivity.class)  && prefs.getBoolean("electronic_fence_tips",false)){
            OldPersonInfo info = app.getCurrentUser();
            if(info != null) {
                prefs.putBoolean("electronic_fence_tips",false);
                dialog = DialogUtil.showConfirmDialog(this, info.getRemark(),null);
            }
        }

        super.onResume();
        String className = getClass().getName();
        MobclickAgent.onPageStart(className);
        MobclickAgent.onResume(this);
    }

    protected MessageReceiveBroad messageReceiver;

    /** Hooks that subclasses override and call themselves after setContentView. */
    protected void initViews() {
    }

    protected void bindListeners() {
    }

    protected void setupListeners() {
    }

    protected void initListeners() {
    }

    protected void initActivity() {
    }

    /**
     * Sets the field to null after unregistering, so later calls do nothing; an error while
     * unregistering is only logged.
     */
    public void unregisterMessageReceiver() {
        try {
            if (messageReceiver != null) {
                unregisterReceiver(messageReceiver);
            }
            messageReceiver = null;
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示进度
     *
     * @param msg
     */
    public void showLoading(String msg) {
        // Makes the dialog cancelable with the back key; showProgressDialog instead stops touches
        // outside from closing it and leaves the cancelable setting as it was.
        if (loadingDialog == null) {
            return;
        }
        if (msg != null) {
            loadingDialog.setMessage(msg);
        }
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }
    /**
     * 显示进度对话框（对话框外部不可触）
     *
     * @param msg
     */
    public void showProgressDialog(String msg) {
        try {
            if (loadingDialog == null) {
                return;
            }
            if (msg != null) {
                loadingDialog.setMessage(msg);
            }
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when there is no dialog or it is hidden, and logs an error from dismiss instead
     * of throwing it.
     */
    public void dismissLoading() {
        try{
            if (loadingDialog == null) {
                return;
            }
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    public void showToastText(String s) {
        ToastUtil.show(this, s);
    }

    public void showToastById(int strId) {
        ToastUtil.show(this, strId);
    }

    /**
     * Alias of showToastById, which AntidisturbDetailActivity calls.
     */
    public void showToast(int strId) {
        showToastById(strId);
    }

    protected void addTask(AsyncTask task) {
        asyncTasks.add(task);
    }

    /**
     * cancel(true) also interrupts a task that is already running; the list is emptied afterwards
     * so no task is cancelled twice.
     */
    protected void cancelTasks() {
        for (AsyncTask task : asyncTasks) {
            if (task != null && !task.isCancelled()) {
                task.cancel(true);
            }
        }
        asyncTasks.clear();
    }

    protected void showMessage(String msg) {
        showToastText(msg);
    }

    /**
     * Finishes the activity 1.5 seconds later from the Timer's thread; the task cancels the timer
     * so its thread ends after this single run.
     */
    protected void finishDelayed() {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                try {
                    finish();
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, 1500);
    }

    public class MessageReceiveBroad extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every incoming broadcast first closes an open dialog, so a new fence tip replaces an
            // older one.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            String action = intent.getAction();
            //电子围栏
            if(action.equals("com.jalriren.app.ACTION_LOCATION_TIPS")) {
                if(app.getCurrentUser()!= null) {
                    prefs.putBoolean("electronic_fence_tips",false);
                    // The dialog's button turns off this user's "_electronic_fence" preference and
                    // sends LocationService the location action with isOpen set to false.
                    dialog = DialogUtil.showConfirmDialog(BaseActivity.this,app.getCurrentUser().getRemark(),new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            prefs.putBoolean(app.getCurrentUser().getUsername() + "_electronic_fence",false);
                            startService(new Intent(BaseActivity.this, LocationService.class)
                                    .setAction("com.aliguli.xiaobaobiao.LOCATION_ACTION").putExtra("isOpen", false));
                        }
                    });
                }

            }else if(action.equals("com.jalriren.app.im.MESSAGE_RECEIVED")) {
                // Messages are ignored when no user is signed in. A toast appears only when the
                // group id differs from the current username, naming the sender by remark, then by
                // username, or by nothing if no entry in app.users matches.
                if(app.getCurrentUser() == null || StringUtils.isEmpty(app.getCurrentUser().getUsername())) {
                    return;
                }
                Bundle extras = intent.getExtras();
                MessageEntity message = (MessageEntity)extras.getSerializable("message");
                if(message == null) {
                    return;
                }
                if(!message.getGroupId().equals(app.getCurrentUser().getUsername())) {
                    String remark = "";
                    for(OldPersonInfo info : app.users) {
                        if(info.getUsername().equals(message.getGroupId())) {
                            if(!StringUtils.isEmpty(info.getRemarkOf(info.getUsername()))) {
                                remark = info.getRemarkOf(info.getUsername());
                            } else {
                                remark = info.getUsername();
                            }
                            break;
                        }
                    }
                    showToastText(remark + getString(R.string.received_messages));
                }

            }else if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
                // Warns only when NetworkStateMonitor reports no network at all.
                NetworkStateMonitor networkStateMonitor = new NetworkStateMonitor(BaseActivity.this);
                if(networkStateMonitor.getNetworkType() == NetworkStateMonitor.NetworkType.NONE) {
                    showToast(R.string.network_unavailable);
                }
            }else if(intent.getAction().equals("com.jalriren.app.ACTION_SHEDDING")){
                Logger2.info("收到广播：ACTION_SHEDDING");
                // Acts as a toggle: with no tracked TipsActivity, one is started with the
                // broadcast's "msg" text; otherwise the tracked one is finished and its reference
                // is cleared.
                Activity tipsActivity = app.tipsActivity;
                if(tipsActivity == null){
                    Intent intent2 = new Intent(BaseActivity.this,TipsActivity.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent2.putExtra("msg",intent.getStringExtra("msg"));
                    BaseActivity.this.startActivity(intent2);
                }else{
                    tipsActivity.finish();
                    app.tipsActivity = null;
                }
            }
        }
    }

}
