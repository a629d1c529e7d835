/*
 * Runs the screen for creating or editing a voice reminder: a time picked on hour and minute
 * wheels, a set of repeat weekdays, an optional remark and a press-and-hold voice take of up to 20
 * seconds that can be played back. Confirming uploads the take, stores the reminder through
 * RemindDao, registers AlarmReplyReceiver and pushes an alarm message, then waits for an "alarm"
 * reply with ACK=200 before finishing with RESULT_OK. Timer ticks, listeners and dialogs never
 * touch the layout directly for recording results; they post codes 1001, 100, 101, 102 and 103 to
 * messageHandler, which updates the views on the main thread. The fields audioFilePath ("" when
 * there is no take), recordStartTime (0 when not recording), repeatDays and tempFilePaths are
 * shared by the touch handler, the confirm button and the upload callback. A proximity sensor
 * switches audio mode, screen wake lock and keyguard while the phone is held close.
 */
package com.jalriren.app.ui.activity;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jalriren.app.R;
import com.jalriren.app.dao.RemindDao;
import com.jalriren.app.dialog.CheckListDialog;
import com.jalriren.app.http.RequestFactory;
import com.jalriren.app.http.callback.ResponseCallback;
import com.jalriren.app.http.request.HttpRequest;
import com.jalriren.app.http.request.PostRequest;
import com.jalriren.app.media.AudioPlayer;
import com.jalriren.app.protocol.ImPushManager;
import com.jalriren.app.protocol.MessageBuilder;
import com.jalriren.app.ui.entity.RemindEntity;
import com.jalriren.app.ui.view.wheel.NumericWheelAdapter;
import com.jalriren.app.ui.view.wheel.OnWheelChangedListener;
import com.jalriren.app.ui.view.wheel.WheelView;
import com.jalriren.app.ui.view.wheel.WheelViewRemind;
import com.jalriren.app.util.DensityUtils;
import com.jalriren.app.util.Logger2;
import com.jalriren.app.util.PermissionUtils;
import com.jalriren.app.util.StringUtils;
import com.jalriren.app.util.DateFormats.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Implements SensorEventListener so the activity itself can be registered with the proximity
 * sensor in onResume and removed in onPause.
 */
public class RemindRepeatActivity extends BaseActivity implements SensorEventListener {

    /**
     * Time of the reminder as "HH:mm"; set in initViews, rebuilt each time a wheel finishes
     * scrolling, and copied into the entity on confirm.
     */
    private String alarmTime = "";

    /**
     * Path of the current voice take; "" or null means there is no usable take, which the confirm
     * button reports instead of uploading. In edit mode it starts as the stored entity's local
     * URL.
     */
    private String audioFilePath;

    private ImageView backButton;

    private TextView repeatText;

    private LinearLayout contentLayout;

    private RelativeLayout repeatLayout;

    private RelativeLayout playButtonLayout;

    /**
     * Non-null when passed in the intent, which switches the screen to edit mode; in create mode
     * it is built on confirm.
     */
    private RemindEntity remindEntity;

    private TextView durationText;

    private EditText remarkInput;

    private ImageView deleteButton;

    private TextView countdownText;

    private SeekBar playbackSeekBar;

    /**
     * Press point of the current gesture, compared with upX and upY on release to detect the
     * cancel swipe.
     */
    private float downX;

    private float downY;

    /**
     * Last position seen by ACTION_MOVE; reset to the press point on ACTION_DOWN.
     */
    private float upX;

    private float upY;

    private TextView tipText;

    /**
     * Shared AudioPlayer instance used both to record takes and to play them back.
     */
    private AudioPlayer recorder;

    private WheelViewRemind hourWheel;

    private WheelViewRemind minuteWheel;

    /**
     * Reused by message 102 to build the repeat text; cleared rather than recreated on each
     * refresh.
     */
    private StringBuilder repeatTextBuilder;

    /**
     * Selected weekdays as strings "0" to "6", used as indices into the week_short array and saved
     * comma-joined into the entity; all seven by default in create mode.
     */
    private ArrayList<String> repeatDays = new ArrayList<String>();

    /**
     * Registered only after a successful upload and cleared again by unregisterReplyReceiver; null
     * means no receiver is registered.
     */
    private AlarmReplyReceiver replyReceiver;

    private boolean editMode = false;

    private TextView pressHintView;

    private Button confirmButton;

    /**
     * Drives the once-a-second 1001 ticks while recording; null when no timer is running.
     */
    private Timer timer = null;

    /**
     * Wall-clock start of the current take in ms; 0 means no take is in progress, which
     * stopRecording and message 100 both check.
     */
    private long recordStartTime = 0;

    /**
     * Full phone number from the session, sent as the upload username and stored as the entity's
     * user id.
     */
    private String userName;

    /**
     * Set when the 20 second limit stops recording by itself, so the finger's later ACTION_UP is
     * consumed instead of stopping a second time.
     */
    private boolean reachedMaxLength = false;

    /**
     * Heartbeats seen since the last failure while waiting for an alarm reply.
     */
    private int heartbeatCount = 0;

    /**
     * Files of discarded takes; they are deleted only after a successful upload, so they remain on
     * disk otherwise.
     */
    private ArrayList<String> tempFilePaths = new ArrayList<String>();

    private AnimationDrawable playAnimation;

    private ImageView recordingIcon;

    /**
     * Main-thread handler that runs progressUpdater.
     */
    Handler progressHandler = new Handler();

    /**
     * Moves the seek bar to the player position and reposts itself, so it keeps running until
     * removeCallbacks is called on pause, playback pause, completion, delete or a new press.
     */
    Runnable progressUpdater = new Runnable() {
        public void run() {
            if (recorder != null) {
                playbackSeekBar.setProgress(recorder.getPosition());
            }
            //每100毫秒更新一次位置
            progressHandler.postDelayed(this, 100);
        }
    };

    private RelativeLayout voiceLayout;

    private RelativeLayout resultLayout;

    /**
     * Created on the main thread, so every case here may touch views even when the message comes
     * from the Timer thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Runs every second while recording. Example: at 16.3 s elapsed time2/1000 is 16,
                // above 14, so the tip shows formatDuration(4) = "00:04"; at 20 s recording stops
                // and the flag tells ACTION_UP to ignore the release.
                case 1001: //录音计时
                    if (recordStartTime != 0) {
                        long time2 = System.currentTimeMillis() - recordStartTime;
                        countdownText.setText(R.string.audio_recording);
                        if (time2 / 1000 > 14) {
                            countdownText.setText(formatDuration(20 - time2 / 1000));
                        }
                        if (time2 / 1000 >= 20) { //超过最大录制时间20s
                            voiceLayout.setPressed(false);
                            reachedMaxLength = true;
                            stopRecording();
                        }
                    }
                    break;

                case 100: //显示录音结果
                    // Duration is measured when the message is handled, just after stopRecording,
                    // and recordStartTime is still set then. Example: 7400 ms gives 7, padded to
                    // "00:07"; 12000 ms gives "00:12". Takes never pass 20 s, so two digits are
                    // enough.
                    resultLayout.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.VISIBLE);
                    if (recordStartTime != 0) {
                        long time = System.currentTimeMillis() - recordStartTime;
                        String timing = "00:" + (time / 1000 < 10 ? "0" + time / 1000 : time / 1000);
                        durationText.setText(timing);
                        playbackSeekBar.setProgress(0);
                    }
                    break;

                case 101: //切换录音区域
                    // Toggles between the recorder area and the result area, and re-anchors
                    // contentLayout below whichever of the result or repeat layout is then in
                    // view.
                    if (voiceLayout.getVisibility() == View.VISIBLE) {
                        tipText.setVisibility(View.VISIBLE);
                        voiceLayout.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams LP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        LP.setMargins(0, 0, 0, 0);
                        LP.addRule(RelativeLayout.BELOW, R.id.voice_recorder_result_lyt);
                        contentLayout.setLayoutParams(LP);
                        resultLayout.setVisibility(View.VISIBLE);
                    } else {
                        tipText.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams LP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        LP.setMargins(0, DensityUtils.dp2px(RemindRepeatActivity.this, 10), 0, 0);
                        LP.addRule(RelativeLayout.BELOW, R.id.voice_repeat_lyt);
                        contentLayout.setLayoutParams(LP);
                        voiceLayout.setVisibility(View.VISIBLE);
                        resultLayout.setVisibility(View.GONE);
                    }
                    break;

                case 102: //刷新重复日期
                    // More than six entries means all seven weekdays, shown as the single
                    // "everyday" label; returning skips the sort and text build.
                    if (repeatDays.size() > 6) {
                        repeatText.setText(R.string.everyday);
                        return;
                    }
                    // Sorts numerically in place, so the displayed days and the week string later
                    // saved into the entity are both in week order.
                    Collections.sort(repeatDays, new Comparator<String>() {
                        @Override
                        public int compare(String arg0, String arg1) {
                            int i0 = Integer.parseInt(arg0);
                            int i1 = Integer.parseInt(arg1);
                            return i0 < i1 ? -1 : i0 == i1 ? 0 : 1;
                        }
                    });

                    String[] repeat = getResources().getStringArray(R.array.week_short);
                    if (repeatTextBuilder == null) {
                        repeatTextBuilder = new StringBuilder();
                    } else {
                        repeatTextBuilder.delete(0, repeatTextBuilder.length());
                    }

                    // Joins the short names by index with commas, then trims the trailing comma;
                    // e.g. ["1","3"] becomes repeat[1] + "," + repeat[3]. An empty list leaves an
                    // empty label.
                    for (int i = 0; i < repeatDays.size(); i++) {
                        repeatTextBuilder.append(repeat[Integer.parseInt(repeatDays.get(i))]).append(",");
                    }
                    if (repeatTextBuilder.length() > 0) {
                        repeatTextBuilder.delete(repeatTextBuilder.length() - 1, repeatTextBuilder.length());
                    }
                    repeatText.setText(repeatTextBuilder.toString());

                    break;

                case 103: //播放完成
                    // Playback finished: seek bar back to the start and thumb back to the play
                    // icon.
                    playbackSeekBar.setProgress(0);
                    playbackSeekBar.setThumb(getResources().getDrawable(R.drawable.sound_icon_play));
                    break;
            }
        }

    };

    /**
     * Receives the app's REPLY_RECEIVED broadcasts and reads the reply text from the "message"
     * extra; only texts starting with "alarm" or "heartbeat" are acted on.
     */
    class AlarmReplyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }
            try {
                String message = bundle.getString("message");

                if (!StringUtils.isEmpty(message) && message.startsWith("alarm")) {
                    // An "alarm" reply ends the wait: ACK=200 closes the screen with RESULT_OK,
                    // anything else reports failure.
                    dismissLoading();
                    if (message.contains("ACK=200")) {
                        showToast(R.string.assign_successed);
                        RemindRepeatActivity.this.setResult(RESULT_OK);
                        finish();
                    } else {
                        showToast(R.string.assign_failed);
                        // On failure the receiver is removed so later replies are ignored, while
                        // the screen stays open and confirm can be pressed again.
                        unregisterReplyReceiver();
                    }
                }
                if (!StringUtils.isEmpty(message) && message.startsWith("heartbeat")) {
                    // The third heartbeat without an alarm reply counts as failure. The count is
                    // bumped first and reset to 0 on failure.
                    if (++heartbeatCount > 2) {
                        dismissLoading();
                        unregisterReplyReceiver();
                        showToast(R.string.assign_failed);
                        heartbeatCount = 0;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 格式化显示时间
     *
     * @param timex 秒数
     */
    private String formatDuration(long timex) {
        // Formats a count of seconds as mm:ss for the countdown tip; e.g. 4 gives "00:04" and 75
        // gives "01:15".
        long min = timex / 60;
        long sec = timex % 60;
        long hour = 0;
        if (min >= 60) {
            hour = min / 60;
            min = min - hour * 60;
        }
        return String.format(Locale.getDefault(), "%1$02d:%2$02d", min, sec);
    }

    /**
     * 格式化显示时间
     *
     * @param hour 时
     * @param minute 分
     */
    private String formatTime(String hour, String minute) {
        // Pads each part to two digits; e.g. ("7", "5") gives "07:05", while "12" and "30" pass
        // unchanged as "12:30".
        if (hour.length() <= 1) {
            hour = "0" + hour;
        }
        if (minute.length() <= 1) {
            minute = "0" + minute;
        }
        return hour + ":" + minute;
    }

    /**
     * 上传录音
     *
     * @param audioFile 录音文件路径
     */
    private void uploadRecording(String audioFile, final RemindEntity entity) {
        // Returns without any message when the file is missing or empty. Otherwise the file goes
        // up as a multipart POST; only errorCode 0 continues, where the returned url is stored,
        // the entity saved, discarded takes deleted and the alarm message pushed. Other error
        // codes only hide the loading dialog.
        File file = new File(audioFile);
        if (!file.exists() || file.length() <= 0) {
            return;
        }
        showLoading(getString(R.string.alarm_reply));
        HttpRequest request = RequestFactory.createPostRequest();
        request.setUrl("https://media.example/media/upload.php");
        PostRequest postRequest = (PostRequest) request;
        postRequest.addParam("username", userName);
        postRequest.addParam("mediatype", "audio");
        postRequest.addParam("format", "json");
        postRequest.addFile("attachment", file.getName(), file);
        postRequest.setContext(this);
        postRequest.build().execute(new ResponseCallback() {
                    @Override
                    public void onResponse(JSONObject result, int errorCode, String error) {
                        dismissLoading();
                        if (0 == errorCode) {
                            String url = result.optString("url");
                            entity.setAction("1");
                            entity.setUrl(url);
                            RemindDao dao = RemindDao.getInstance(RemindRepeatActivity.this);
                            // Edit mode updates the existing row, create mode inserts a new one;
                            // both happen before the device has acknowledged the alarm.
                            if (editMode) {
                                dao.updateRemind(entity);
                            } else {
                                dao.insertRemind(entity);
                            }
                            //清理临时文件
                            for (String filex : tempFilePaths) {
                                File tempFile = new File(filex);
                                if (tempFile.exists()) {
                                    tempFile.delete();
                                }
                            }
                            // Registered only once, so pressing confirm again after a failed reply
                            // does not stack receivers. On Android 13 and later it is registered
                            // as not exported, so broadcasts from other apps cannot reach it.
                            if (replyReceiver == null) {
                                replyReceiver = (new AlarmReplyReceiver());
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    registerReceiver(replyReceiver, new IntentFilter("com.jalriren.app.im.REPLY_RECEIVED"), Context.RECEIVER_NOT_EXPORTED);
                                } else {
                                    registerReceiver(replyReceiver, new IntentFilter("com.jalriren.app.im.REPLY_RECEIVED"));
                                }
                            }
                            // The reply to this message arrives through AlarmReplyReceiver.
                            ImPushManager.sendRequest(RemindRepeatActivity.this, new MessageBuilder().buildAlarm(entity));
                        }
                    }
                });
    }

    /**
     * 切换录音动画
     *
     * @param b 动画状态
     */
    private void toggleAnimation(boolean b) {
        // The animation is taken lazily from recordingIcon's background, which must be an
        // AnimationDrawable for the cast to succeed.
        if (null == playAnimation) {
            playAnimation = (AnimationDrawable) recordingIcon.getBackground();
        }
        if (b) {
            playAnimation.start();
        } else {
            playAnimation.stop();
        }
    }

    /**
     * 取消定时器
     */
    private void cancelTimer() {
        // A cancelled Timer cannot schedule again, so the reference is dropped and startTimer
        // creates a fresh one.
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 开始定时器
     */
    private void startTimer() {
        // Start time is set before the first tick, which fires at once and then every 1000 ms on
        // the Timer thread, handing each tick to messageHandler for the UI work.
        recordStartTime = System.currentTimeMillis();
        if (null == timer) {
            timer = new Timer();
        }
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Message message = messageHandler.obtainMessage();
                message.what = 1001;
                messageHandler.sendMessage(message);
            }
        }, 0, 1000);
    }

    /**
     * 开始录音
     */
    private void startRecording() {
        // When the call returns true nothing is recorded, and recordStartTime is reset to 0 so the
        // coming ACTION_UP makes stopRecording treat it as no take.
        if (PermissionUtils.requestPermissionsIfMissing(this, 8192, "android.permission.RECORD_AUDIO")) {
            recordStartTime = 0;
            return;
        }
        recordingIcon.setVisibility(View.VISIBLE);
        try {
            toggleAnimation(true);
            // Animation and timer start before the recorder, so a failure in setOutputPath or
            // startRecording is rolled back in the catch.
            startTimer();
            //生成临时录音文件名（UUID）
            audioFilePath = StoragePaths.voiceDir + File.separator + UUID.randomUUID().toString() + ".amr";
            // A new UUID name per take keeps each attempt in its own file, so discarded takes can
            // be queued for deletion by path.
            if (recorder == null) {
                recorder = AudioPlayer.getInstance();
            }
            recorder.setOutputPath(audioFilePath);
            recorder.startRecording();
        } catch (Exception e) {
            // Rolls back to the idle state: no timer, no animation, recordStartTime 0 and
            // audioFilePath "", so confirm reports that nothing was recorded.
            e.printStackTrace();
            toggleAnimation(false);
            cancelTimer();
            recordingIcon.setVisibility(View.GONE);
            recordStartTime = 0;
            audioFilePath = "";
            showToastById(R.string.recordplayer_startfail);
        }
    }

    /**
     * 停止录音
     */
    private void stopRecording() {
        // Called on a normal finger release and from the 1001 tick when the 20 second limit is
        // reached.
        try {
            if (recorder != null) {
                recorder.stopRecording();
            }
            toggleAnimation(false);
            cancelTimer();
            long time = System.currentTimeMillis() - recordStartTime;
            // Under one second the message is shown, the take is dropped and the recorder area
            // stays up. A start time of 0 means no recording was started.
            if (recordStartTime == 0) {
                // nothing was recorded
            } else if (time / 1000 < 1) { //时间太短
                showMessage(getString(R.string.record_min_time));
                // The too-short file is queued for deletion and the path cleared, so it can be
                // neither played nor uploaded.
                tempFilePaths.add(audioFilePath);
                audioFilePath = "";
            } else {
                // Order matters: 100 shows the result and reads the duration, then 101 swaps the
                // recorder area out for the result area.
                messageHandler.sendEmptyMessage(100); //录音结果
                messageHandler.sendEmptyMessage(101); //显示录音区域
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Hint and recording icon are hidden even when stopping threw.
        pressHintView.setVisibility(View.GONE);
        recordingIcon.setVisibility(View.GONE);
    }

    /**
     * Safe to call repeatedly: nothing is done when no receiver is set, errors from unregistering
     * are swallowed, and the field is cleared so the next upload registers a fresh receiver.
     */
    private void unregisterReplyReceiver() {
        try {
            if (replyReceiver != null) {
                unregisterReceiver(replyReceiver);
            }
            replyReceiver = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化轮子
     *
     * @param calendar 初始时间
     */
    public void initWheels(Calendar calendar) {
        // The adapters start at 0, so the item index equals the hour or minute and the current
        // time can be set directly as the index. Both wheels wrap around. The shared listener only
        // rebuilds alarmTime when scrolling finishes, e.g. indices 7 and 5 give "07:05".
        int curHour = calendar.get(Calendar.HOUR_OF_DAY);
        int curMinute = calendar.get(Calendar.MINUTE);
        hourWheel.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        hourWheel.setCurrentItem(curHour);// 当前时
        hourWheel.setLabel("");
        hourWheel.setCyclic(true);
        minuteWheel.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        minuteWheel.setCurrentItem(curMinute);//当前分
        minuteWheel.setLabel("");
        minuteWheel.setCyclic(true);

        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onScrollingFinished(WheelView wheel) {
                alarmTime = formatTime(hourWheel.getCurrentItem() + "", minuteWheel.getCurrentItem() + "");
            }

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }
        };
        hourWheel.addChangedListener(listener);
        minuteWheel.addChangedListener(listener);
    }

    /**
     * Must run after initViews, since every listener uses the views it looks up.
     */
    protected void bindListeners() {
        repeatLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The dialog opens with the current days ticked; on dismiss its selection replaces
                // repeatDays and message 102 redraws the repeat text.
                CheckListDialog dialog = new CheckListDialog(RemindRepeatActivity.this);
                dialog.setSelectedItems(repeatDays);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    public void onDismiss(DialogInterface dialog) {
                        CheckListDialog repeatDialog = (CheckListDialog) dialog;
                        repeatDays = repeatDialog.getSelectedItems();
                        messageHandler.sendEmptyMessage(102);
                    }
                });

            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Checks run in order: a logged-in user, a current take, then a readable file; the
                // first failure shows its toast and stops.
                if (app.getCurrentUser() == null || StringUtils.isEmpty(app.getCurrentUser().getUsername())) {
                    showToast(R.string.friend_nouser);
                    return;
                }

                //为空则未录音
                if (StringUtils.isEmpty(audioFilePath)) {
                    showToast(R.string.remind_voice_canempty);
                    return;
                }

                File audioFile = new File(audioFilePath);
                if (!audioFile.exists() || !audioFile.canRead()) {
                    showToast(R.string.remind_voice_empty);
                    return;
                }

                if (!editMode) {
                    // New reminder: msgId is the current time in ms, user id is the phone number,
                    // imei is the current user's username.
                    final RemindEntity entity = new RemindEntity();
                    entity.setAction("1");
                    entity.setMsgId("" + System.currentTimeMillis());
                    entity.setUserId(userName);
                    entity.setImei(app.getCurrentUser().getUsername());
                    entity.setTime(alarmTime);
                    // List.toString gives "[1, 3]", stripped of brackets and spaces to "1,3", the
                    // format initViews splits on comma when editing.
                    entity.setWeek(repeatDays.toString().replace("[", "").replace("]", "").replace(" ", ""));
                    entity.setLocalUrl(audioFilePath);
                    entity.setRemark(remarkInput.getText().toString());
                    remindEntity = entity;
                } else {
                    // Edit mode keeps the loaded entity's id and owner fields and only replaces
                    // time, days, audio path and remark.
                    remindEntity.setTime(alarmTime);
                    remindEntity.setWeek(repeatDays.toString().replace("[", "").replace("]", "").replace(" ", ""));
                    remindEntity.setLocalUrl(audioFilePath);
                    remindEntity.setRemark(remarkInput.getText().toString());
                }
                //上传录音，发送提醒请求
                uploadRecording(audioFilePath, remindEntity);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });
        // Press starts a take after stopping any playback; release either cancels it with a
        // sideways upward swipe or stops and keeps it. Returning true claims the whole gesture so
        // MOVE and UP events keep arriving.
        voiceLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pressHintView.setVisibility(View.VISIBLE);
                    downX = event.getX();
                    downY = event.getY();
                    // Starting up at the press point means a release without any move counts as no
                    // swipe.
                    upX = downX;
                    upY = downY;
                    if (null != recorder) {
                        recorder.stopPlaying();
                    }
                    progressHandler.removeCallbacks(progressUpdater);
                    // The user check comes after playback is stopped, so pressing without a user
                    // still stops playback but records nothing.
                    if (app.getCurrentUser() == null || StringUtils.isEmpty(app.getCurrentUser().getUsername())) {
                        showToast(R.string.friend_nouser);
                        return true;
                    }
                    startRecording();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    pressHintView.setVisibility(View.GONE);
                    // Without a user nothing was started on press, so there is nothing to stop.
                    if (app.getCurrentUser() == null || StringUtils.isEmpty(app.getCurrentUser().getUsername())) {
                        return true;
                    }
                    if (reachedMaxLength) { //达到最大时长
                        reachedMaxLength = false;
                        return true;
                    }
                    // A release above the press point and more than 30 px away sideways cancels
                    // the take. upX and upY start at the press point and follow ACTION_MOVE.
                    if ((upY - downY < 0) && Math.abs(upX - downX) > 30) {
                        //放弃录音
                        try {
                            if (recorder != null) {
                                recorder.stopRecording();
                            }
                            toggleAnimation(false);
                            cancelTimer();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        recordingIcon.setVisibility(View.GONE);
                        // The cancelled file is queued for deletion and the path cleared;
                        // recordStartTime keeps its old value but no result message is sent.
                        if (!StringUtils.isEmpty(audioFilePath)) {
                            tempFilePaths.add(audioFilePath);
                        }
                        audioFilePath = "";
                    } else { //停止录音
                        stopRecording();
                    }
                }
                // Only moves update the release point; UP itself uses the last MOVE position.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    upX = event.getX();
                    upY = event.getY();
                }
                return true;
            }
        });
        // Toggles playback of the current take: pauses a running player; otherwise checks the
        // file, resumes a paused player or starts a new one with a completion listener, then sets
        // the stop icon and the seek bar range and starts the 100 ms progress updates.
        playButtonLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (null != recorder) {
                    if (recorder.isPlaying()) {
                        recorder.pausePlaying();
                        playbackSeekBar.setThumb(getResources().getDrawable(R.drawable.sound_icon_play));
                        progressHandler.removeCallbacks(progressUpdater);
                    } else {
                        File file = new File(audioFilePath);
                        if (!file.exists() || !file.canRead()) {
                            showToast(R.string.remind_voice_empty);
                            return;
                        }
                        if (recorder.getPlayer() != null) {
                            recorder.resumePlaying();
                        } else {
                            recorder.playFile(audioFilePath, new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer arg0) {
                                    progressHandler.removeCallbacks(progressUpdater);
                                    messageHandler.sendEmptyMessage(103);
                                }
                            });
                        }
                        playbackSeekBar.setThumb(getResources().getDrawable(R.drawable.sound_icon_stop));
                        // The maximum is set after playback starts so getDuration refers to the
                        // loaded file.
                        playbackSeekBar.setMax(recorder.getDuration());
                        progressHandler.post(progressUpdater);
                    }
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            // Stops playback, queues the take for deletion, clears the path and posts 101, which
            // swaps the result area back to the recorder area.
            public void onClick(View view) {
                if (null != recorder && recorder.isPlaying()) {
                    recorder.stopPlaying();
                    playbackSeekBar.setThumb(getResources().getDrawable(R.drawable.sound_icon_play));
                    progressHandler.removeCallbacks(progressUpdater);
                }
                tempFilePaths.add(audioFilePath);
                audioFilePath = "";
                messageHandler.sendEmptyMessage(101);
            }
        });

    }

    /**
     * Must run after onCreate sets editMode and remindEntity, since edit mode reads the stored
     * time, days, audio path and remark from the entity.
     */
    protected void initViews() {
        pressHintView = (TextView) findViewById(R.id.press_hint);
        tipText = (TextView) findViewById(R.id.remind_tip);
        repeatText = (TextView) findViewById(R.id.voice_repeat_selected);
        confirmButton = (Button) findViewById(R.id.btn_right);
        confirmButton.setVisibility(View.VISIBLE);
        TextView headerTitle = (TextView) findViewById(R.id.tv_title);
        headerTitle.setText(R.string.remind_repeat_head);
        backButton = (ImageView) findViewById(R.id.back_main);
        deleteButton = (ImageView) findViewById(R.id.objectslect_at_del_iv);
        contentLayout = (LinearLayout) findViewById(R.id.voice_record_content);
        playbackSeekBar = (SeekBar) findViewById(R.id.voice_player_seekbar);
        playbackSeekBar.setEnabled(false);
        durationText = (TextView) findViewById(R.id.voice_player_time);
        playButtonLayout = (RelativeLayout) findViewById(R.id.voice_play_lyt);
        resultLayout = (RelativeLayout) findViewById(R.id.voice_recorder_result_lyt);
        repeatLayout = (RelativeLayout) findViewById(R.id.voice_repeat_lyt);
        voiceLayout = (RelativeLayout) findViewById(R.id.voice_recorder_lyt);
        recordingIcon = (ImageView) findViewById(R.id.record_icon);
        countdownText = (TextView) findViewById(R.id.record_tip);
        minuteWheel = (WheelViewRemind) findViewById(R.id.voice_new_minute);
        hourWheel = (WheelViewRemind) findViewById(R.id.voice_new_hour);
        remarkInput = (EditText) findViewById(R.id.voice_title_input);
        Calendar calendar = Calendar.getInstance();
        //录音播放器
        if (recorder == null) {
            recorder = AudioPlayer.getInstance();
            if (recorder.getPlayer() != null) {
                recorder.setPlayer(null);
            }
        }
        if (!editMode) {
            // Create mode defaults: every weekday and the current time.
            repeatDays.add("0");
            repeatDays.add("1");
            repeatDays.add("2");
            repeatDays.add("3");
            repeatDays.add("4");
            repeatDays.add("5");
            repeatDays.add("6");
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            alarmTime = formatTime(hour + "", minute + "");
        } else {
            alarmTime = remindEntity.getTime();
            // The stored time must be "HH:mm" with integer parts, or parseInt throws. Only the
            // hour and minute of today's calendar change, so the wheels open on the saved time.
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                    Integer.parseInt(alarmTime.split(":")[0]), Integer.parseInt(alarmTime.split(":")[1]));
            audioFilePath = remindEntity.getLocalUrl();
            // The stored week string is split on commas, e.g. "1,3" becomes ["1","3"], matching
            // what confirm saves.
            String[] s_repeat = remindEntity.getWeek().split(",");
            for (String r : s_repeat) {
                repeatDays.add(r);
            }
            // An existing reminder already has a take, so the screen opens on the result area
            // instead of the recorder.
            voiceLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(remindEntity.getRemark())) {
                remarkInput.setText(remindEntity.getRemark());
            }
        }
        initWheels(calendar);
        // Posted rather than handled inline, so the repeat text is drawn after initViews returns.
        messageHandler.sendEmptyMessage(102);
    }

    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_record);
        userName = app.userSession.getFullPhone(this);
        remindEntity = (RemindEntity) getIntent().getSerializableExtra("remind");
        if (null != remindEntity) {
            editMode = true;
        }
        initViews();
        bindListeners();
        try { //传感器接近功能
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Removing pending messages stops handler cases from touching views after the activity is
        // destroyed.
        unregisterReplyReceiver();
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (sensorManager != null && proximitySensor != null) {
            sensorManager.unregisterListener(this, proximitySensor);
        }
        if (recorder != null) {
            recorder.stopPlaying();
        }
        progressHandler.removeCallbacks(progressUpdater);
        if (proximityWakeLock != null && proximityWakeLock.isHeld()) {
            proximityWakeLock.release();
        }
        // The keyguard comes back while the screen is away; after resume the sensor decides again.
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 8192) {
            return;
        }
        for (int r : grantResults) {
            if (r != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        // 注册距离传感器
        if (sensorManager != null) {
            if (audioManager == null) {
                audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            }
            if (proximitySensor != null) {
                sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
        super.onResume();
    }

    /**
     * Null when the device has no sensor service; checked before every sensor call.
     */
    private SensorManager sensorManager;

    private AudioManager audioManager;

    private Sensor proximitySensor;

    /**
     * Created on the first sensor event and kept, so later events acquire and release the same
     * lock.
     */
    private PowerManager.WakeLock proximityWakeLock;

    private KeyguardManager.KeyguardLock keyguardLock; // the one lock that both disables and re-enables the keyguard

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.values == null || event.values.length <= 0 || event.sensor.getType() != Sensor.TYPE_PROXIMITY) {
            return;
        }
        Logger2.info("proximity:" + event.values[0]);
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager != null && keyguardLock == null) {
            keyguardLock = keyguardManager.newKeyguardLock("remind");
        }
        PowerManager.WakeLock wakeLock = proximityWakeLock;
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null && wakeLock == null) {
            // Because & binds tighter than |, the flags reduce to SCREEN_BRIGHT_WAKE_LOCK alone.
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE & 0, "VoiceApp:remind");
            // Not reference counted, so one release undoes any number of acquires from repeated
            // near readings.
            wakeLock.setReferenceCounted(false);
            proximityWakeLock = wakeLock;
        }

        if (proximitySensor != null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (event.values[0] < proximitySensor.getMaximumRange()) {
                if (audioManager != null) {
                    try {
                        // When setting in-communication mode throws, in-call mode is used instead.
                        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    } catch (Exception e) {
                        audioManager.setMode(AudioManager.MODE_IN_CALL);
                    }

                }
                if (null != keyguardLock) {
                    keyguardLock.reenableKeyguard();
                }
                if (null != wakeLock) {
                    wakeLock.acquire();
                }
            } else {
                if (audioManager != null) {
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                }
                if (null != keyguardLock) {
                    keyguardLock.disableKeyguard();
                }
                if (null != wakeLock) {
                    wakeLock.release();
                }
            }
        }
    }
}
