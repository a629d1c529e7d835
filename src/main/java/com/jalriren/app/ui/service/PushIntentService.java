/*
 * Receives Getui push callbacks and keeps the server informed of this device's client ID.
 * onReceiveClientId stores the ID, tags the device by build and calls uploadToken. uploadToken
 * posts the user and the ID, and keeps doing so on each call in this process until the server
 * answers code 0. onReceiveMessageData shows each payload as a notification and rebroadcasts it as
 * ACTION_SHEDDING. The remaining callbacks are empty.
 */
package com.jalriren.app.ui.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.jalriren.app.BaseApplication;
import com.jalriren.app.R;
import com.jalriren.app.http.RequestFactory;
import com.jalriren.app.http.callback.ResponseCallback;
import com.jalriren.app.http.request.HttpRequest;
import com.jalriren.app.http.request.PostRequest;
import com.jalriren.app.ui.activity.MainActivity;
import com.jalriren.app.util.AppUtils;
import com.jalriren.app.util.Logger2;
import com.jalriren.app.util.PrefsHelper;

import org.json.JSONObject;

public class PushIntentService extends GTIntentService {
    /**
     * Set to true only by a code-0 response, so after a failed upload the next call tries again.
     * Because it is static, it resets when the process restarts.
     */
    private static boolean uploaded = false;

    public static void uploadToken() {
        BaseApplication app = BaseApplication.getInstance();
        // Nothing is sent without a logged-in session. A null clientId is sent as an empty string,
        // for example when this runs before any ID has arrived.
        if (app.userSession != null && !uploaded) {
            if (clientId == null) {
                clientId = "";
            }
            String user = app.userSession.getFullPhone(app);
            HttpRequest requestFor2Param =
                    RequestFactory.createPostRequest();
            requestFor2Param.setUrl("https://api.example" +
                    "/user/upload_ios.php");
            PostRequest request = (PostRequest) requestFor2Param;
            request.addParam("user", user);
            request.addParam("devicetoken", clientId);
            request.build().execute(new ResponseCallback() {
                @Override
                public void onResponse(JSONObject data, int code, String desc) {
                    Logger2.info("上传token ： " + (code == 0 ? "成功" : "失败"));
                    uploaded = (code == 0);
                }
            });
        }
    }

    public static String clientId;

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {

    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {

    }

    @Override
    public void onReceiveClientId(Context context, String s) {
        Logger2.infoWithTag(TAG, "收到个推 CID =  " + s);
        // The ID is stored with "###" appended, and that form is what uploadToken sends.
        clientId = s+"###";
        Tag[] tags = new Tag[1];
        Tag tag = new Tag();
        tag.setName(AppUtils.isMitoBuild() ? "mito" : "lihao");
        tags[0] = tag;
        // The current time in milliseconds serves as the serial number of the tag request.
        boolean b = PushManager.getInstance().setTag(context, tags, String.valueOf(System.currentTimeMillis()));
        Logger2.info("设置个推标签：" + b);
        uploadToken();
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {

    }


    private final static String TAG = "GTIntentService";

    @Override
    public void onReceiveMessageData(final Context context, GTTransmitMessage msg) {
        // The payload bytes are decoded with the platform default charset, here and again for the
        // notification and the broadcast.
        Log.e(TAG, "onReceiveMessageData -> msg = " + new String(msg.getPayload()));

        boolean soundOn = PrefsHelper.getInstance(context).getBoolean("sound", true);
        NotificationHelper.getInstance().showMessageNotification(context,
                MainActivity.class, context.getString(R.string.app_name),
                context.getString(R.string.app_name),
                new String(msg.getPayload()), soundOn);
        Intent intent = new Intent();
        intent.setAction("com.jalriren.app.ACTION_SHEDDING");
        intent.putExtra("msg", new String(msg.getPayload()));
        BaseApplication.getInstance().sendBroadcast(intent);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean b) {

    }

    @Override
    public void onReceiveServicePid(Context context, int i) {

    }
}
