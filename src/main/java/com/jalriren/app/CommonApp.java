/*
 * Abstract base Application that keeps a static reference to itself and runs shared startup
 * helpers in onCreate. Subclasses provide the concrete instance, the request headers and the
 * skip-init flag. It can also track activity lifecycle callbacks to estimate whether the app is in
 * the foreground, but only after registerLifecycle has been called.
 */
package com.jalriren.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Process;

import com.jalriren.app.interfaces.ActivityCallbacks;
import com.jalriren.app.util.AppBootstrap;
import com.jalriren.app.util.AppVersion;
import com.jalriren.app.util.DensityUtils;
import com.jalriren.app.util.Logger2;

import java.util.HashMap;
import java.util.List;

public abstract class CommonApp extends Application {
  public static CommonApp app;
  public boolean mainProcess;
  private boolean foreground;
  private int activityCount = 0;
  private ActivityCallbacks lifecycleCallbacks;

  /**
   * Finds this process's name by matching Process.myPid() against the running app processes;
   * returns null when the service, the list or a match is missing.
   */
  public static String getProcessName(Context context) {
    ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
    if (am == null) {
      return null;
    }
    List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
    if (processes == null) {
      return null;
    }
    for (ActivityManager.RunningAppProcessInfo process : processes) {
      if (process.pid == Process.myPid()) {
        String processName = process.processName;
        if (processName != null)
          return processName;
      }
    }
    return null;
  }

  public abstract HashMap<String, String> getHeaders();

  public abstract void clearHeaders();

  protected abstract CommonApp getApp();

  /**
   * 获取应用是否在前台（注意，必须在 registerLifecycle 之后调用，否则返回值一直是 false）
   *
   * @return app is running on foreground
   */
  public boolean isAppInForeground() {
    // foreground reflects only the latest callback, and activityCount counts starts minus pauses.
    // For example, two starts and one pause give a count of 1 and foreground false, so this
    // returns false.
    final boolean flag = foreground || activityCount > 1;
    Logger2.info("app 运行在栈顶 ： " + flag);
    return flag;
  }

  protected abstract boolean isSkipInit();

  /**
   * 注册生命周期
   */
  public void registerLifecycle() {
    // Guard makes repeated calls register the callbacks only once.
    if (lifecycleCallbacks != null) {
      return;
    }
    lifecycleCallbacks = new ActivityCallbacks() {
      @Override
      public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        foreground = true;

      }

      @Override
      public void onActivityStarted(Activity activity) {
        foreground = true;
        ++activityCount;

      }

      @Override
      public void onActivityPaused(Activity activity) {
        foreground = false;
        --activityCount;
        // Clamped so extra pauses cannot drive the count below zero.
        if (activityCount < 0) activityCount = 0;
      }
    };
    registerActivityLifecycleCallbacks(lifecycleCallbacks);
  }

  /**
   * 注销生命周期
   */
  public void unregisterLifecycle() {
    // Resetting the count here means a later registerLifecycle starts from zero.
    activityCount = 0;
    if (lifecycleCallbacks != null)
      unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    lifecycleCallbacks = null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // getApp is resolved on the subclass, so app points to the concrete application before the
    // init helpers run.
    app = getApp();
    mainProcess = isSkipInit();
    AppBootstrap.init();
    DensityUtils.init(this);
    AppVersion.init(this);
  }
}
