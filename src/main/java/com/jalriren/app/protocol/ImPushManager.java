/*
 * Drives the IM service: each operation starts IMPushService with an action string, and sometimes
 * a body, in the intent extras. The KEY_IM_DESTROYED flag in ImPrefs blocks sending, login, sound
 * and stop requests until connect or reconnect clears it. Connection settings are saved to both
 * ImPrefs and the app's PrefsHelper, so the next reconnect reuses them.
 */
package com.jalriren.app.protocol;

import android.content.Context;
import android.content.Intent;

import com.jalriren.app.BaseApplication;
import com.jalriren.app.ui.service.IMPushService;
import com.jalriren.app.util.Logger;
import com.jalriren.app.util.PrefsHelper;

public class ImPushManager {

  public static void connectFromSaved(Context context) {

    // If nothing was saved, the host is null and the port is 0, and these are passed on to connect
    // unchanged.
    String host = ImPrefs.getString(context, ImPrefs.KEY_IM_SERVER_HOST);
    int port = ImPrefs.getInt(context, ImPrefs.KEY_IM_SERVER_PORT);
    connect(context, host, port);
  }

  public static void sendRequest(Context context, String json_str) {

    if (ImPrefs.getBoolean(context, ImPrefs.KEY_IM_DESTROYED))
      return;

    Intent intent = new Intent(context, IMPushService.class);
    // The body travels in the "KEY_SEND_BODY_jalriren" extra; other methods reuse this key for
    // boolean flags.
    intent.putExtra("KEY_SEND_BODY_jalriren", json_str);
    intent.putExtra("SERVICE_ACTION_jalriren", "ACTION_SENDREQUEST_jalriren");
    IMPushService.startServiceCompat(context, intent);

  }

  public static void connect(Context context, String server, int host) {

    //保存配置
    ImPrefs.putBoolean(context, ImPrefs.KEY_IM_DESTROYED, false);

    //连接服务器
    Intent intent = new Intent(context, IMPushService.class);
    intent.putExtra(ImPrefs.KEY_IM_SERVER_HOST, server);
    intent.putExtra(ImPrefs.KEY_IM_SERVER_PORT, host);
    intent.putExtra("SERVICE_ACTION_jalriren", "ACTION_CONNECTION_jalriren");
    IMPushService.startServiceCompat(context, intent);

    ImPrefs.putString(context, ImPrefs.KEY_IM_SERVER_HOST, server);
    ImPrefs.putInt(context, ImPrefs.KEY_IM_SERVER_PORT, host);

    PrefsHelper prefs = PrefsHelper.getInstance(BaseApplication.getInstance());
    prefs.putString(ImPrefs.KEY_IM_SERVER_HOST, server);
    // The second parameter, named host, carries the port number and is saved under the port key.
    prefs.saveInt(ImPrefs.KEY_IM_SERVER_PORT, host);

  }

  public static void sendLogin(Context context, boolean log) {

    if (ImPrefs.getBoolean(context, ImPrefs.KEY_IM_DESTROYED))
      return;

    Intent intent = new Intent(context, IMPushService.class);
    intent.putExtra("KEY_SEND_BODY_jalriren", log);
    intent.putExtra("SERVICE_ACTION_jalriren", "ACTION_LOGINDE_jalriren");
    IMPushService.startServiceCompat(context, intent);

  }

  public static void reconnect(Context context) {

    // Reads back the last saved server and writes it again, so both preference stores stay in step
    // after a reconnect.
    String saved_ip = ImPrefs.getString(context, ImPrefs.KEY_IM_SERVER_HOST);
    int saved_port = ImPrefs.getInt(context, ImPrefs.KEY_IM_SERVER_PORT);

    //保存配置
    ImPrefs.putBoolean(context, ImPrefs.KEY_IM_DESTROYED, false);

    //连接服务器
    Intent intent = new Intent(context, IMPushService.class);
    intent.putExtra(ImPrefs.KEY_IM_SERVER_HOST, saved_ip);
    intent.putExtra(ImPrefs.KEY_IM_SERVER_PORT, saved_port);
    intent.putExtra("SERVICE_ACTION_jalriren", "ACTION_RECONNECTION_jalriren");
    IMPushService.startServiceCompat(context, intent);

    ImPrefs.putString(context, ImPrefs.KEY_IM_SERVER_HOST, saved_ip);
    ImPrefs.putInt(context, ImPrefs.KEY_IM_SERVER_PORT, saved_port);

    PrefsHelper prefs = PrefsHelper.getInstance(BaseApplication.getInstance());
    prefs.putString(ImPrefs.KEY_IM_SERVER_HOST, saved_ip);
    prefs.saveInt(ImPrefs.KEY_IM_SERVER_PORT, saved_port);

  }

  public static void setAccount(Context context, String account) {

    // Null or blank accounts are ignored and nothing is saved.
    if (account == null || account.trim().length() == 0)
      return;

    // The account is saved even when the service is marked destroyed; only the login request is
    // skipped.
    ImPrefs.putString(context, ImPrefs.KEY_ACCOUNT, account);

    if (ImPrefs.getBoolean(context, ImPrefs.KEY_IM_DESTROYED))
      return;

    MessageBuilder builder = new MessageBuilder();
    String body = builder.buildLogin(builder.timeStamp(), account);

    sendRequest(context, body);

    Logger.log("IMPushManager", "setAccount:" + account, null);
  }

  public static void playSound(Context context, boolean play) {

    if (ImPrefs.getBoolean(context, ImPrefs.KEY_IM_DESTROYED))
      return;

    Intent intent = new Intent(context, IMPushService.class);
    intent.putExtra("KEY_SEND_BODY_jalriren", play);
    intent.putExtra("SERVICE_ACTION_jalriren", "ACTION_PLAY_SOUND_jalriren");
    IMPushService.startServiceCompat(context, intent);

  }

  public static String getAccount(Context context) {
    String account = ImPrefs.getString(context, ImPrefs.KEY_ACCOUNT);
    // Side effect: reading the account also sends a login request for it, unless the account is
    // blank or the service is marked destroyed.
    setAccount(context, account);
    return account;
  }

  public static void stopManually(Context context) {

    if (ImPrefs.getBoolean(context, ImPrefs.KEY_IM_DESTROYED))
      return;

    // The manual-stop flag is written before the stop intent is sent and is left set afterwards.
    ImPrefs.putBoolean(context, ImPrefs.KEY_MANUAL_STOP, true);

    Intent intent = new Intent(context, IMPushService.class);
    intent.putExtra("SERVICE_ACTION_jalriren", "ACTION_DISSENDREQUEST_jalriren");
    IMPushService.startServiceCompat(context, intent);

  }

}
