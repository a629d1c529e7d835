/*
 * Shows the device's work mode as three mutually exclusive check boxes, loads the stored mode over
 * HTTP, and sends a new mode through ImPushManager when the user picks one. After each send, a
 * 60-second countdown runs on a Timer thread; if it expires, message 100 goes to the handler,
 * which hides the loading indicator and reports failure. A reply broadcast whose message starts
 * with "setworkmode" instead stops the countdown and sets RESULT_OK with the chosen mode. The mode
 * field is shared by all these paths: it is seeded from the intent, replaced by the server value,
 * and set on each selection.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;


import com.jalriren.app.R;
import com.jalriren.app.http.RequestFactory;
import com.jalriren.app.http.callback.ResponseCallback;
import com.jalriren.app.http.request.HttpRequest;
import com.jalriren.app.http.request.PostRequest;
import com.jalriren.app.protocol.ImPushManager;
import com.jalriren.app.protocol.MessageBuilder;
import com.jalriren.app.util.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkModeActivity extends BaseActivity implements Handler.Callback {

    private ImageView backButton;

    private CheckBox mode0CheckBox;
    private CheckBox mode1CheckBox;
    private CheckBox mode2CheckBox;

    private ReplyReceiver receiver;
    private Handler handler;
    private MessageBuilder messageBuilder;

    private String userName;
    private String imei;
    /**
     * Mode 0, 1 or 2; initViews and loadWorkMode show any other value as mode 2.
     */
    private int mode;

    /**
     * 获取工作模式
     */
    private void loadWorkMode() {
        // Skips the request when there is no current user or it has no username, which leaves the
        // mode from the intent on screen.
        if (app.getCurrentUser() == null || StringUtils.isEmpty(app.getCurrentUser().getUsername())) {
            return;
        }
        showLoading(getString(R.string.loading));
        HttpRequest builder = RequestFactory.createPostRequest();
        builder.setUrl("https://app-server.example/api/timer.php");
        PostRequest request = (PostRequest) builder;
        request.addParam("imei", app.getCurrentUser().getUsername());
        request.addParam("user", app.userSession.getFullPhone(this));
        request.addParam("msgtype", "setworkmode");
        request.setTag(this);
        request.build().execute(new ResponseCallback() {
            @Override
            public void onResponse(JSONObject data, int hint, String info) {
                dismissLoading();
                if (hint == 0) {
                    if (data.has("content")) {
                        try {
                            JSONArray list = data.optJSONArray("content");
                            // Only the last entry in the content array is read. Its msgbody is
                            // split on "$", and the second part is split on "="; for "a$b=2" that
                            // gives "a" and "b=2", then "b" and "2", so mode becomes 2.
                            JSONObject item = list.optJSONObject(list.length() - 1);
                            String msgbody = item.optString("msgbody");
                            String bodyArray[] = msgbody.split("\\$");
                            String timerInfo[] = bodyArray[1].split("=");
                            mode = Integer.parseInt(timerInfo[1]);
                        } catch (Exception e) {
                            // A short or malformed body ends up here and leaves mode unchanged,
                            // but the boxes below are still reset from it.
                            e.printStackTrace();
                        }
                    } else {
                        mode = 0;
                    }
                    // Clears all three boxes, then checks exactly one, so the boxes match mode
                    // whatever they showed before.
                    mode0CheckBox.setChecked(false);
                    mode1CheckBox.setChecked(false);
                    mode2CheckBox.setChecked(false);
                    if (mode == 0) {
                        mode0CheckBox.setChecked(true);
                    } else if (mode == 1) {
                        mode1CheckBox.setChecked(true);
                    } else {
                        mode2CheckBox.setChecked(true);
                    }
                } else {
                    showToastText(hint > 9 ? getString(R.string.request_failed) : info);
                }
            }
        });
    }

    protected void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WorkModeActivity.this.finish();
            }
        });
        mode0CheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox flips its own state before the click listener runs, so checked here
                // means the user has just selected this mode. Unchecked means the box was tapped
                // while already selected, and re-checking it keeps one mode always chosen.
                if (mode0CheckBox.isChecked()) {
                    mode1CheckBox.setChecked(false);
                    mode2CheckBox.setChecked(false);
                    showLoading(getString(R.string.setting));
                    ImPushManager.sendRequest(WorkModeActivity.this, messageBuilder.buildSetWorkMode(messageBuilder.timeStamp(), userName, imei, "0"));
                    startCountdown();
                    // mode holds the requested value, which the reply receiver later returns to
                    // the caller.
                    mode = 0;
                } else {
                    mode0CheckBox.setChecked(true);
                }
            }
        });
        mode1CheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode1CheckBox.isChecked()) {
                    mode0CheckBox.setChecked(false);
                    mode2CheckBox.setChecked(false);
                    showLoading(getString(R.string.setting));
                    ImPushManager.sendRequest(WorkModeActivity.this, messageBuilder.buildSetWorkMode(messageBuilder.timeStamp(), userName, imei, "1"));
                    startCountdown();
                    mode = 1;
                } else {
                    mode1CheckBox.setChecked(true);
                }
            }
        });
        mode2CheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode2CheckBox.isChecked()) {
                    mode1CheckBox.setChecked(false);
                    mode0CheckBox.setChecked(false);
                    showLoading(getString(R.string.setting));
                    ImPushManager.sendRequest(WorkModeActivity.this, messageBuilder.buildSetWorkMode(messageBuilder.timeStamp(), userName, imei, "2"));
                    startCountdown();
                    mode = 2;
                } else {
                    mode2CheckBox.setChecked(true);
                }
            }
        });
    }

    public Timer countdownTimer;
    public TimerTask countdownTask;
    public int elapsedSeconds = 0;

    /**
     * 开始倒计时
     */
    protected void startCountdown() {
        // A new request restarts the window: the old timer is stopped and the counter reset. On
        // the first call the counter is already 0.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            elapsedSeconds = 0;
        }
        countdownTimer = new Timer();
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                // The task runs at once and then every 1000 ms, so the counter reaches 60 on the
                // tick about 59 seconds after scheduling. The result is posted to the handler
                // because this code runs on the Timer's own thread, not the UI thread.
                elapsedSeconds++;
                if (elapsedSeconds >= 60) {
                    handler.sendEmptyMessage(100);
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                        elapsedSeconds = 0;
                    }
                }
            }
        };
        countdownTimer.schedule(countdownTask, 0, 1000);
    }

    protected void initViews() {
        TextView titleView = (TextView) findViewById(R.id.activity_title);
        titleView.setText(getString(R.string.mode));
        backButton = (ImageView) findViewById(R.id.activity_back);

        Button handleButton = (Button) findViewById(R.id.activity_handle);
        handleButton.setVisibility(View.GONE);

        mode0CheckBox = (CheckBox) findViewById(R.id.activity_work_mode0);
        mode1CheckBox = (CheckBox) findViewById(R.id.activity_work_mode1);
        mode2CheckBox = (CheckBox) findViewById(R.id.activity_work_mode2);
        // Pre-checks the box for the intent's mode, so the screen shows a choice before the server
        // answers.
        if (mode == 0) {
            mode0CheckBox.setChecked(true);
        } else if (mode == 1) {
            mode1CheckBox.setChecked(true);
        } else {
            mode2CheckBox.setChecked(true);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 100) {
            dismissLoading();
            showToast(R.string.set_failure);
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_mode);
        // The handler is created here on the main thread, before any selection can start a
        // countdown that posts to it.
        handler = new Handler(this);
        messageBuilder = new MessageBuilder();
        userName = app.userSession.getFullPhone(this);
        imei = app.getCurrentUser().getUsername();
        // Defaults to 0 when the caller passes no mode.
        mode = this.getIntent().getIntExtra("mode", 0);
        if (StringUtils.isEmpty(imei)) {
            showToast(R.string.oral_no_old_imei);
            finish();
        }
        initViews();
        bindListeners();
        loadWorkMode();
        receiver = new ReplyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalriren.app.im.REPLY_RECEIVED");
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering this action to the receiver.
        registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        if (handler != null) {
            // Drops a pending timeout message, so the failure toast cannot fire after the screen
            // is gone.
            handler.removeMessages(100);
        }
        super.onDestroy();
    }

    /**
     * 接收服务器发过来的信息
     */
    class ReplyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // An intent with no extras throws here and is caught below; an empty body is
                // ignored.
                String body = intent.getExtras().getString("message");
                if (StringUtils.isEmpty(body)) {
                    return;
                }
                // Any reply starting with setworkmode counts as success for the pending request;
                // the code does not check which mode the reply names.
                if (body.startsWith("setworkmode")) {
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                        elapsedSeconds = 0;
                    }
                    WorkModeActivity.this.setResult(RESULT_OK, new Intent().putExtra("mode", mode));
                    dismissLoading();
                    showToast(R.string.set_success);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
