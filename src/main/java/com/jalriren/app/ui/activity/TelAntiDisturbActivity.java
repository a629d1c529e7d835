/*
 * Shows and changes the on/off state of a device's call anti-disturb setting. The checkbox starts
 * from the "onoff" extra and is then overwritten by the latest harass record fetched from the
 * server. Each tap sends a harass push request and starts a 60-second countdown on a timer thread.
 * A broadcast reply beginning with "harass" stops the countdown and reports success with the new
 * state as the activity result; if the count reaches 60 first, timeoutHandler reports failure.
 * onDestroy unregisters the receiver and stops the timer and pending messages.
 */
package com.jalriren.app.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalriren.app.R;
import com.jalriren.app.protocol.ImPushManager;
import com.jalriren.app.protocol.MessageBuilder;
import com.jalriren.app.http.RequestFactory;
import com.jalriren.app.http.request.HttpRequest;
import com.jalriren.app.http.request.PostRequest;
import com.jalriren.app.http.callback.ResponseCallback;
import com.jalriren.app.util.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 手机反打扰
 */
public class TelAntiDisturbActivity extends BaseActivity implements
        View.OnClickListener, Handler.Callback {

    private TextView titleView;
    private ImageView backButton;
    /**
     * Runs on its own thread; elapsedSeconds is shared between that thread, the receiver and
     * onDestroy.
     */
    private Timer countdownTimer; // 倒计时器
    private TimerTask countdownTask;
    private Handler timeoutHandler; // 超时更新
    private int elapsedSeconds = 0; // 已经用了多少秒
    private CheckBox antiDisturbSwitch;
    private HarassReplyReceiver replyReceiver;
    /**
     * "1" for on and "0" for off, as sent in the push request and returned in the "onoff" result
     * extra.
     */
    private String switchState;

    protected void bindListeners() {
        backButton.setOnClickListener(TelAntiDisturbActivity.this);

        antiDisturbSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already toggled when onClick runs, so isChecked gives the newly
                // requested state.
                if (antiDisturbSwitch.isChecked()) {
                    switchState = "1";			//反打扰设置
                } else {
                    switchState = "0";
                }

                final MessageBuilder builder = new MessageBuilder();

                // Without a session or device username nothing is sent and no countdown starts,
                // but the checkbox keeps its toggled state.
                if (app.userSession == null || app.getCurrentUser() == null || StringUtils.isEmpty(app.getCurrentUser().getUsername())) {
                    return;
                }
                showLoading(getString(R.string.setting));
                ImPushManager.sendRequest(TelAntiDisturbActivity.this, builder.buildHarass(builder.timeStamp(), app.userSession.getFullPhone(TelAntiDisturbActivity.this), app.getCurrentUser().getUsername(), switchState));
                startCountdown();
            }
        });
    }

    /**
     * 启动倒计时
     */
    protected void startCountdown() {
        // Cancels any earlier run so a second tap restarts the count from 0 instead of leaving two
        // timers running.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            elapsedSeconds = 0;
        }
        countdownTimer = new Timer();
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                // The first run is immediate and later runs come every second, so the count
                // reaches 60 on the run about 59 seconds after the start.
                elapsedSeconds++;
                if (elapsedSeconds >= 60) {
                    // The task runs on the timer thread, so the timeout goes through the handler
                    // to reach handleMessage on the UI thread.
                    timeoutHandler.sendEmptyMessage(100);
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                        elapsedSeconds = 0;
                    }
                }
            }
        };
        countdownTimer.schedule(countdownTask, 0, 1000);
    }
    private void fetchAntiDisturbStatus() {
        if (app.getCurrentUser() == null || StringUtils.isEmpty(app.getCurrentUser().getUsername())) {
            return;
        }

        showLoading(getString(R.string.loading));

        HttpRequest unReadRequest = RequestFactory.createPostRequest();
        unReadRequest.setUrl("https://server.example/api/timer.php");

        // 需要参数
        ((PostRequest) unReadRequest).addParam("imei", app.getCurrentUser().getUsername());
        ((PostRequest) unReadRequest).addParam("user", app.userSession.getFullPhone(this));
        ((PostRequest) unReadRequest).addParam("msgtype", "harass");
        ((PostRequest) unReadRequest).setTag(this);
        ((PostRequest) unReadRequest).build().execute(new ResponseCallback() {
            @Override
            public void onResponse(JSONObject responseObj, int status, String message) {
                dismissLoading();

                // Status 0 is success; otherwise the server message, or a generic failure text
                // when it is empty, is shown.
                if (status == 0) {
                    // 更新视图
                    if (responseObj.has("content")) {
                        try {
                            JSONArray dataArray = responseObj.optJSONArray("content");
                            // Only the last record in "content" is read; its msgbody is split on
                            // "$" and the second part on "=", so a body shaped like "x$y=1" gives
                            // "1" and checks the box. A missing part throws, is caught, and leaves
                            // the box as it was.
                            JSONObject messageObj = dataArray.getJSONObject(dataArray.length() - 1);
                            String messageBody = messageObj.optString("msgbody");
                            String[] bodyArray = messageBody.split("\\$");
                            String status0 = bodyArray[1].split("=")[1];
                            switchState = status0;
                            // Values other than empty, "0" or "1" still replace switchState but
                            // leave the checkbox unchanged.
                            if (StringUtils.isEmpty(status0) || status0.equals("0")) {
                                antiDisturbSwitch.setChecked(false);
                            } else if (!StringUtils.isEmpty(status0) && status0.equals("1")) {
                                antiDisturbSwitch.setChecked(true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    showToastText(StringUtils.isEmpty(message) ? getString(R.string.request_failed) : message);
                }
            }
        });
    }

    protected void initViews() {
        titleView = (TextView) this.findViewById(R.id.titleView);
        titleView.setText(R.string.tel_anti_disturb);
        backButton = (ImageView) this.findViewById(R.id.onwayBackImage);

        antiDisturbSwitch = (CheckBox) this
                .findViewById(R.id.antiDisturbSwitchCheckBox);
        // Same mapping as the server reply: a missing value or "0" is off, "1" is on.
        if (StringUtils.isEmpty(switchState) || switchState.equals("0")) {
            antiDisturbSwitch.setChecked(false);
        } else if (!StringUtils.isEmpty(switchState) && switchState.equals("1")) {
            antiDisturbSwitch.setChecked(true);
        }


    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 100: // 超时
                dismissLoading();
                showToast(R.string.set_failure);
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.onwayBackImage:
                finish();
                break;

            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warning);
        switchState = getIntent().getStringExtra("onoff");

        initViews();
        bindListeners();
        fetchAntiDisturbStatus();

        // 注册广播接收者，监听设备回复
        replyReceiver = new HarassReplyReceiver();
        IntentFilter be = new IntentFilter();
        be.addAction("com.jalriren.app.im.REPLY_RECEIVED");
        // Registered as not exported, so only broadcasts sent from within this app reach it;
        // onDestroy unregisters it.
        registerReceiver(replyReceiver, be, Context.RECEIVER_NOT_EXPORTED);

        // Created after bindListeners but before any tap can reach startCountdown, since taps
        // arrive only after onCreate returns.
        timeoutHandler = new Handler(this);

    }


    @Override
    protected void onDestroy() {
        if (replyReceiver != null) {
            unregisterReceiver(replyReceiver);
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
            elapsedSeconds = 0;
        }
        if (timeoutHandler != null) {
            // Drops a timeout message already queued, so no failure toast is shown after
            // destruction.
            timeoutHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    class HarassReplyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Bundle extras = intent.getExtras();
                String fromJid = extras.getString("message");
                // Only messages beginning with "harass" count as the device's reply; other
                // broadcasts on the same action are ignored.
                if (!StringUtils.isEmpty(fromJid) && fromJid.startsWith("harass")) {
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                        elapsedSeconds = 0;
                    }
                    Intent intent2 = new Intent();
                    // The result carries the state that was sent, so the caller gets the new value
                    // without fetching it again.
                    intent2.putExtra("onoff", switchState);
                    TelAntiDisturbActivity.this.setResult(RESULT_OK, intent2);
                    dismissLoading();
                    showToast(R.string.set_success);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
