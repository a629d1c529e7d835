/*
 * Records a short voice clip by press-and-hold, lets the user replay or discard it, picks a date
 * and time on five wheels, and sends the result as a one-off reminder. Sending uploads the audio
 * file, stores the reminder through RemindDao and pushes an alarm message through ImPushManager. A
 * broadcast receiver then waits for the reply: an "alarm" reply ends the screen, and a third
 * heartbeat without one reports failure. The main shared state is recordPath, dateText/timeText,
 * reminder and isEditing. onCreate must set reminder and isEditing before initViews reads them. A
 * proximity sensor switches between earpiece and speaker audio and manages the screen wake lock
 * and keyguard.
 */
package com.jalriren.app.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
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
import com.jalriren.app.protocol.ImPushManager;
import com.jalriren.app.protocol.MessageBuilder;
import com.jalriren.app.media.AudioPlayer;
import com.jalriren.app.http.RequestFactory;
import com.jalriren.app.http.request.HttpRequest;
import com.jalriren.app.http.request.PostRequest;
import com.jalriren.app.http.callback.ResponseCallback;
import com.jalriren.app.dao.RemindDao;
import com.jalriren.app.ui.entity.RemindEntity;
import com.jalriren.app.ui.view.wheel.NumericWheelAdapter;
import com.jalriren.app.ui.view.wheel.OnWheelChangedListener;
import com.jalriren.app.ui.view.wheel.WheelView;
import com.jalriren.app.ui.view.wheel.WheelViewRemind;
import com.jalriren.app.util.DensityUtils;
import com.jalriren.app.util.PermissionUtils;
import com.jalriren.app.util.StringUtils;
import com.jalriren.app.util.DateFormats.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;

public class RemindOnceActivity extends BaseActivity implements SensorEventListener {

	private String userName; // 用户名
	private EditText noteEdit; // 留言
	private TextView pressHintText; // 按住说话提示
	private RelativeLayout touchArea; // 按住说话布局
	private RelativeLayout playLayout; // 试听布局
	private TextView countdownText; // 计时
	private TextView elapsedText; // 试听的时间
	private TextView tipText; // 试听录音提示
	private String timeText = "";
	private String dateText = "";
	private ImageView waveImage; // 声波动画
	private AnimationDrawable waveAnimation = null;
	private AudioPlayer recorder; // 录音器
	private String recordPath; // 录音路径
	private SeekBar progressBar; // 进度条
	private Button sendButton; // 发送按钮
	/**
	 * Upper bound of the year wheel: the current year plus 20, fixed when the activity instance is
	 * created.
	 */
	private final int maxYear = Calendar.getInstance().get(Calendar.YEAR) + 20;
	private ImageView backButton; // 返回按钮
	/**
	 * True when a reminder arrived in the intent, or after the first successful insert, so that
	 * later sends update the stored row instead of inserting a new one.
	 */
	private boolean isEditing = false;
	private ImageView deleteButton; // 删除按钮
	/**
	 * Reminder being sent: taken from the intent, or built on the first send and reused by later
	 * sends.
	 */
	private RemindEntity reminder;
	private LinearLayout timeLayout; // 时间布局
	private WheelViewRemind minuteWheel;
	private WheelViewRemind hourWheel;
	private WheelViewRemind dayWheel;
	private WheelViewRemind monthWheel;
	private WheelViewRemind yearWheel;

	private RelativeLayout resultLayout; // 录音后的layout

	private Timer timer = null;
	private long startTime = 0;
	/**
	 * Set when the timer stops recording at the 20-second limit, so that the ACTION_UP that
	 * follows is swallowed instead of stopping a second time.
	 */
	private boolean longPressFired = false;

	private SensorManager sensorManager;
	private Sensor proximitySensor;
	private AudioManager audioManager;// 音频管理器
	private PowerManager.WakeLock wakeLock; // 距离感应唤醒锁
	private KeyguardManager.KeyguardLock keyguardLock; // the one lock that both disables and re-enables the keyguard
	private float downX;
	private float downY;
	private float moveX;
	private float moveY;

	/**
	 * monthOfYear is 1-based. DAY_OF_MONTH is set to 1 before the month so that a current day of
	 * 31 cannot roll, for example, February over into March. Example: days(2024, 2) returns 29 and
	 * days(2023, 2) returns 28.
	 */
	private int days(int proYear, int monthOfYear) { // 获取天数
		final Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, proYear);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.MONTH, monthOfYear - 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 格式化时间
	 */
	private String formatDuration(long seconds) {
		// Minutes are reduced modulo an hour and hours are dropped from the output. Example: 75
		// gives "01:15", and 3725 gives m=62, h=1, so "02:05".
		long m = seconds / 60;
		long s = seconds % 60;
		long h = m >= 60 ? m / 60 : 0;
		return String.format(Locale.getDefault(), "%1$02d:%2$02d", m
				- h * 60, s);
	}

	/**
	 * Builds "yyyy-MM-dd,HH:mm", zero-padding one-digit parts; the year is not padded. Callers
	 * split on the comma to get the date and the time. Example: ("2024","3","7","9","5") gives
	 * "2024-03-07,09:05".
	 */
	private String generateTime(String year, String month, String day,
			String hour, String minute) {

		StringBuilder sb = new StringBuilder();
		sb.append(year);
		sb.append("-");

		if (month.length() > 1) {
			sb.append(month);
		} else {
			sb.append("0" + month);// 单字前加"0"
		}
		sb.append("-");
		if (day.length() > 1) {
			sb.append(day);
		} else {
			sb.append("0").append(day);
		}
		sb.append(",");

		if (hour.length() > 1) {
			sb.append(hour);
		} else {
			sb.append("0").append(hour);
		}
		sb.append(":");
		if (minute.length() > 1) {
			sb.append(minute);
		} else {
			sb.append("0") .append(minute);
		}

		return sb.toString();
	}

	/**
	 * Does nothing when the file is missing or empty. On err 0 it stores the returned url, saves
	 * the entity, deletes queued old recordings, registers the reply receiver and pushes the
	 * alarm. The loading dialog stays up until the receiver dismisses it. Any other err hides the
	 * dialog and shows the server message.
	 */
	private void uploadRecording(String path, final RemindEntity entity) { // 上传录音到服务器
		final File file = new File(path);

		if (file.exists() && file.length() > 0) {

			showLoading(getString(R.string.uploading));
			final HttpRequest request = RequestFactory.createPostRequest();
			request.setUrl("https://media.example/media/upload.php");
			((PostRequest) request).addParam("username", userName);
			((PostRequest) request).addParam("mediatype", "audio");
			((PostRequest) request).addParam("format", "json");
			((PostRequest) request).addFile("attachment", file.getName(), file);
			((PostRequest) request).setContext(this);
			((PostRequest) request).build()
					.execute(new ResponseCallback() {
						@Override
						public void onResponse(JSONObject obj, int err, String msg) {
							if (err == 0) {
								final MessageBuilder builder = new MessageBuilder();

								final String urlString = obj.optString("url");
								entity.setAction("1");
								entity.setUrl(urlString);

								RemindDao remindDao = RemindDao
										.getInstance(RemindOnceActivity.this);

								if (isEditing) {
									remindDao.updateRemind(entity);
								} else {
									remindDao.insertRemind(entity);
									isEditing = true;
								}

								// 重新提交后删除以前的文件
								for (String deletePath : pendingDeleteFiles) {
									File deleteFile = new File(deletePath);
									if (deleteFile.exists()) {
										deleteFile.delete();
									}
								}

								// The receiver is registered at most once; unregisterReplyReceiver
								// clears the field so a later send registers a new one.
								if (replyReceiver == null) {
									replyReceiver = new ReminderReceiver();
									IntentFilter filter = new IntentFilter(
											"com.jalriren.app.im.REPLY_RECEIVED");
									// From API 33, registerReceiver takes an export flag, and
									// RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from
									// reaching this receiver.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
										registerReceiver(replyReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
									} else {
										registerReceiver(replyReceiver, filter);
									}
								}
								ImPushManager.sendRequest(
										RemindOnceActivity.this,
										builder.buildAlarm(entity));
							} else {
								dismissLoading();
								showToastText(msg);
							}
						}
					});

		}
	}

	/**
	 * The wave image's background must be an AnimationDrawable, or the cast fails. It is fetched
	 * once and cached.
	 */
	private void toggleWaveAnimation(boolean enable) { // 录音时的声波特效
		if (waveAnimation == null) {
			waveAnimation = (AnimationDrawable) waveImage.getBackground();
		}

		if (enable) {
			waveAnimation.start();
		} else {
			waveAnimation.stop();
		}
	}

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Resets startTime, then ticks immediately and once per second after that. The TimerTask runs
	 * on the timer's thread, so it only posts 1001 to messageHandler, which updates the views on
	 * the main thread.
	 */
	private void startTimer() {

		startTime = System.currentTimeMillis();

		if (timer == null) {
			timer = new Timer();
		}
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				Message message = messageHandler.obtainMessage();
				message.what = 1001;
				messageHandler.sendMessage(message);
			}
		}, 0, 1 * 1000);

	}

	/**
	 * When the permission helper returns true, under request code 8192, the method returns before
	 * anything starts, so the user has to press again.
	 */
	private void startRecording() { // 开始录音

		if (PermissionUtils.requestPermissionsIfMissing(this, 8192,
				Manifest.permission.RECORD_AUDIO)) {
			return;
		}

		waveImage.setVisibility(View.VISIBLE);
		try {

			// 1.显示声波动画
			toggleWaveAnimation(true);

			// 2.开始计时
			startTimer();

			// Each take gets a new UUID file name. Earlier takes stay on disk until they are
			// queued in pendingDeleteFiles and an upload succeeds.
			recordPath = StoragePaths.recordDir + File.separator
					+ UUID.randomUUID().toString() + ".amr";

			if (recorder == null) {
				recorder = AudioPlayer.getInstance();
			}

			recorder.setOutputPath(recordPath);
			recorder.startRecording();

		} catch (Exception e) {
			e.printStackTrace();
			toggleWaveAnimation(false);
			stopTimer();
			waveImage.setVisibility(View.GONE);
			recordPath = "";
			showToastById(R.string.failed_record);
		}
	}

	/**
	 * Duration is in whole seconds since startTime. Under one second the take is queued for
	 * deletion and its path is cleared. Otherwise 100 (show the length) and then 101 (switch to
	 * the preview layout) are posted in that order.
	 */
	private void stopRecording() { // 关闭录音时

		try {
			if (recorder != null) {
				recorder.stopRecording();
			}
			// 关闭声波动画
			toggleWaveAnimation(false);

			// 关闭录音计时器
			stopTimer();

			final long currentTime = System.currentTimeMillis();
			final long duration = (currentTime - startTime) / 1000L;

			if (duration < 1) {
				showMessage(getString(R.string.oral_message_under_time));
				pendingDeleteFiles.add(recordPath);
				recordPath = "";
			} else {
				messageHandler.sendEmptyMessage(100);
				messageHandler.sendEmptyMessage(101);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		pressHintText.setVisibility(View.GONE);
		waveImage.setVisibility(View.GONE);
	}

	/**
	 * progressRunnable re-posts itself every 100 ms while a clip plays, moving the seek bar to the
	 * player position. Pause, completion, delete and onPause remove it.
	 */
	Handler handler = new Handler();
	Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			if (recorder != null)
				progressBar.setProgress(recorder.getPosition());
			handler.postDelayed(progressRunnable, 100);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

				// startTime is 0 only before the first recording. The text is "00:" plus two-digit
				// seconds, e.g. 7 gives "00:07". Recording is stopped at 20 seconds, so minutes
				// are never needed here.
				case 100: { // 显示录音时长

					resultLayout.setVisibility(View.VISIBLE);
					timeLayout.setVisibility(View.VISIBLE);

					if (startTime == 0) {
						return;
					}

					final long currentTime = System.currentTimeMillis();
					final long duration = (currentTime - startTime) / 1000L;
					final String text = "00:"
							+ (duration >= 10 ? duration : ("0" + duration));

					elapsedText.setText(text);
					break;
				}

				// Switches between the hold-to-record area and the preview layout, depending on
				// which one is showing. After a recording the time wheels are anchored under
				// result_layout. After a delete they move back under style_layout2 with a 10 dp
				// top margin.
				case 101: { // 切换录音与试听布局

					if (touchArea.getVisibility() == View.VISIBLE) {

						touchArea.setVisibility(View.GONE);
						resultLayout.setVisibility(View.VISIBLE);

						final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						layoutParams.setMargins(0, 0, 0, 0);

						layoutParams.addRule(RelativeLayout.BELOW, R.id.result_layout);// 位于该控件下方
						timeLayout.setLayoutParams(layoutParams);
						tipText.setVisibility(View.VISIBLE);
					} else {
						tipText.setVisibility(View.GONE);
						final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						layoutParams.setMargins(0,
								DensityUtils.dp2px(RemindOnceActivity.this, 10f),
								0, 0);
						layoutParams.addRule(RelativeLayout.BELOW,
								R.id.style_layout2);// 位于该控件下方
						timeLayout.setLayoutParams(layoutParams);
						touchArea.setVisibility(View.VISIBLE);
						resultLayout.setVisibility(View.GONE);
					}

				}

					// Returns so that the progress reset at the end does not run for this case.
					return;

				case 103: // 试听播放结束
					progressBar.setThumb(getResources().getDrawable(
							R.drawable.sound_icon_play));
					break;

				// Runs on each timer tick. From the 15th second the label counts down the
				// remaining time, e.g. current 15 gives formatDuration(5) = "00:05". At 20 the
				// touch area is unpressed and recording stops.
				case 1001:
				{
					if (startTime == 0) {
						return;
					}

					final long currentTime = System.currentTimeMillis();
					final long duration = (currentTime - startTime);
					countdownText.setText(R.string.audio_recording);

					final long current = duration / 1000L;
					// 15s
					if (current > 14) {
						countdownText
								.setText(formatDuration((20 - current)));
					}

					// 20s
					if (current >= 20) {
						touchArea.setPressed(false);
						longPressFired = true;
						stopRecording();
					}
				}

				return;

				default:
					return;

			}

			// Reached only by the cases that break, 100 and 103, and resets the seek bar to the
			// start.
			progressBar.setProgress(0);
		}
	};

	private ReminderReceiver replyReceiver; // 提醒回复信息接收

	/**
	 * Only messages starting with "alarm" or "heartbeat" are acted on. "alarm" containing
	 * "ACK=200" returns RESULT_OK and finishes; any other "alarm" reports failure and unregisters
	 * so the user can send again.
	 */
	class ReminderReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context con, Intent it) {
			Bundle extra = it.getExtras();

			if (extra == null) {
				return;
			}

			try {
				String message = extra.getString("message");

				if (!StringUtils.isEmpty(message) && message.startsWith("alarm")) {
					dismissLoading();
					if (message.contains("ACK=200")) {
						showToast(R.string.set_success);
						RemindOnceActivity.this.setResult(RESULT_OK);
						finish();
					} else {
						showToast(R.string.set_failure);
						unregisterReplyReceiver();
					}
				}

				if (!StringUtils.isEmpty(message)
						&& message.startsWith("heartbeat")) {

					// The count is incremented before the test, so the third heartbeat (count 3 >
					// 2) reports failure and starts counting from zero again.
					if (++heartbeatCount > 2) {
						dismissLoading();
						unregisterReplyReceiver();
						showToast(R.string.set_failure);
						heartbeatCount = 0;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Clearing the field lets the next successful upload register a fresh receiver; exceptions
	 * from unregistering are caught and printed.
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

	private int heartbeatCount = 0; // 收到的心跳包计数
	/**
	 * Recording paths to delete once an upload succeeds, filled by short takes and the delete
	 * button.
	 */
	private ArrayList<String> pendingDeleteFiles = new ArrayList<String>();

	/**
	 * Wheel indexes map to values as follows: year = index + 1935 (2024 is index 89), month =
	 * index + 1 (the same as Calendar.MONTH), day = index + 1, and hour and minute equal their
	 * index.
	 */
	public void initWheels(final Calendar cal) { // 年月日时分实现
		final int year = cal.get(Calendar.YEAR);
		final int curMonth = cal.get(Calendar.MONTH);
		final int curDay = cal.get(Calendar.DAY_OF_MONTH);
		final int curHour = cal.get(Calendar.HOUR_OF_DAY);
		final int intMinute = cal.get(Calendar.MINUTE);

		// 年
		final NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(
				1935, maxYear);
		yearWheel.setAdapter(numericWheelAdapter1);
		yearWheel.setCurrentItem(year - 1935); // 从1935算起
		yearWheel.setLabel(""); // 年标签
		yearWheel.setCyclic(true); // 循环

		// 初始化月
		final NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(
				1, 12, "%02d");
		monthWheel.setAdapter(numericWheelAdapter2);
		monthWheel.setCurrentItem(curMonth); // 月份从0~11
		monthWheel.setLabel("");
		monthWheel.setCyclic(true);

		// 初始化日
		dayWheel.setAdapter(new NumericWheelAdapter(1, days(
				(yearWheel.getCurrentItem() + 1935),
				monthWheel.getCurrentItem() + 1), "%02d"));
		dayWheel.setCurrentItem(curDay - 1);
		dayWheel.setLabel("");
		dayWheel.setCyclic(true);

		// 初始化小时
		hourWheel.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		hourWheel.setCurrentItem(curHour);
		hourWheel.setLabel("");
		hourWheel.setCyclic(true);

		// 初始化分钟
		minuteWheel.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		minuteWheel.setCurrentItem(intMinute);
		minuteWheel.setLabel("");
		minuteWheel.setCyclic(true);

		// A change of year or month rebuilds the day adapter for the new month length before the
		// texts are recomputed, so the day choices match the month.
		final OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel) {

				// 年或月变化时重新计算当月天数
				dayWheel.setAdapter(new NumericWheelAdapter(1, days(
						yearWheel.getCurrentItem() + 1935,
						monthWheel.getCurrentItem() + 1), "%02d"));
				dayWheel.setCurrentItem(dayWheel.getCurrentItem());
				dayWheel.setLabel("日");

				// Example: year index 89, month 1, day 14, hour 8, minute 30 give
				// "2024-02-15,08:30", so dateText is "2024-02-15" and timeText is "08:30".
				final String[] generateTime = generateTime(
						"" + (yearWheel.getCurrentItem() + 1935), "" // year
								+ (monthWheel.getCurrentItem() + 1),// month
								"" + (dayWheel.getCurrentItem() + 1), // day
								hourWheel.getCurrentItem() + "",// hour
								minuteWheel.getCurrentItem() + "")// minute
						.split(",");

				dateText = generateTime[0];
				timeText = generateTime[1];
			}

			@Override
			public void onChanging(WheelView wheel) {
			}
		};

		// A change of day, hour or minute cannot alter the month length, so it only recomputes
		// dateText and timeText.
		final OnWheelChangedListener listener2 = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel) {

				final String[] generateTime = generateTime(
						"" + (yearWheel.getCurrentItem() + 1935), "" // year
								+ (monthWheel.getCurrentItem() + 1),// month
								"" + (dayWheel.getCurrentItem() + 1), // day
								hourWheel.getCurrentItem() + "",// hour
								minuteWheel.getCurrentItem() + "")// minute
						.split(",");

				dateText = generateTime[0];
				timeText = generateTime[1];
			}

			@Override
			public void onChanging(WheelView wheel) {
			}
		};

		yearWheel.addChangingListener(listener);
		monthWheel.addChangingListener(listener);
		dayWheel.addChangingListener(listener2);
		hourWheel.addChangingListener(listener2);
		minuteWheel.addChangingListener(listener2);
	}

	@SuppressLint("ClickableViewAccessibility")
	protected void bindListeners() {

		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Checks run in order: a logged-in user, a recording path, a readable file, and a
				// time that is not in the past.
				if (app.getCurrentUser() == null
						|| StringUtils.isEmpty(app.getCurrentUser().getUsername())) {
					showToast(R.string.oral_no_old_imei);
				} else if (StringUtils.isEmpty(recordPath)) {
					showToast(R.string.remind_voice_canempty);
				} else {

					final File file = new File(recordPath);

					if (!file.exists() || !file.canRead()) {
						showToast(R.string.remind_voice_empty);
					}
					else {

						// endCal keeps the current seconds and milliseconds, and currentCal is
						// taken first, so the current minute still passes. Example: at 09:05:30,
						// choosing 09:05 is accepted and choosing 09:04 is rejected.
						final Calendar currentCal = Calendar.getInstance();
						final Calendar endCal = Calendar.getInstance();
						final String date[] = dateText.split("-");
						endCal.set(Integer.parseInt(date[0]),
								Integer.parseInt(date[1]) - 1,
								Integer.parseInt(date[2]),
								Integer.parseInt(timeText.split(":")[0]),
								Integer.parseInt(timeText.split(":")[1]));

						if (currentCal.after(endCal)) {
							showToast(R.string.remind_time_expired);
						} else {

							// A new reminder takes the current millis as its msgId. When editing,
							// the existing reminder keeps its msgId and only the time, date, file
							// and remark change.
							if (!isEditing) {
								final RemindEntity entity = new RemindEntity();
								entity.setAction("1");
								entity.setMsgId("" + System.currentTimeMillis());
								entity.setUserId(userName);
								entity.setImei(app.getCurrentUser().getUsername());
								entity.setTime(timeText);
								entity.setDate(dateText);
								entity.setLocalUrl(recordPath);
								entity.setRemark(noteEdit.getText().toString());

								reminder = entity;
							} else {
								reminder.setTime(timeText);
								reminder.setDate(dateText);
								reminder.setLocalUrl(recordPath);
								reminder.setRemark(noteEdit.getText().toString());
							}

							// 上传录音内容到服务器
							uploadRecording(recordPath, reminder);
						}

					}

				}
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// DOWN stops any playback, checks the user and starts recording. MOVE tracks the finger.
		// UP either cancels, is swallowed after the 20-second auto-stop, or stops normally. Each
		// event is consumed.
		touchArea.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {

				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					pressHintText.setVisibility(View.VISIBLE);
					downX = e.getX();
					downY = e.getY();
					moveX = downX;
					moveY = downY;

					if (recorder != null) {
						recorder.stopPlaying();
					}

					if (app.getCurrentUser() == null
							|| StringUtils.isEmpty(app.getCurrentUser().getUsername())) {
						showToast(R.string.oral_no_old_imei);
						return true;
					}

					startRecording();

				} else if (e.getAction() == MotionEvent.ACTION_UP) {
					pressHintText.setVisibility(View.GONE);

					if (app.getCurrentUser() == null
							|| StringUtils.isEmpty(app.getCurrentUser().getUsername())) {
						return true;
					}

					if (longPressFired) {
						longPressFired = false;
						return true;
					}

					// 向上并横向滑动时取消录音
					if ((moveY - downY) < 0
							&& Math.abs(moveX - downX) > 30) {

						try {

							// 1.停止录音
							if (recorder != null) {
								recorder.stopRecording();
							}

							// 2.关闭声波动画
							toggleWaveAnimation(false);

							// 3.停止计时器
							stopTimer();

						} catch (Exception e2) {
							e2.printStackTrace();
						}
						waveImage.setVisibility(View.GONE);
						// The path is cleared, so this take cannot be sent.
						recordPath = "";
					} else if (!StringUtils.isEmpty(recordPath)) {
						stopRecording();
					}
				}

				if (e.getAction() == MotionEvent.ACTION_MOVE) {
					moveX = e.getX();
					moveY = e.getY();
				}

				return true;
			}
		});

		// Pauses while playing. Otherwise it resumes an existing player or starts a new one on
		// recordPath. Completion removes progressRunnable and posts 103, which restores the play
		// icon and resets the bar.
		playLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 播放录音
				if (recorder != null) {
					if (recorder.isPlaying()) {
						recorder.pausePlaying();
						progressBar.setThumb(getResources().getDrawable(
								R.drawable.sound_icon_play));
						handler.removeCallbacks(progressRunnable);
					} else {

						final File file = new File(recordPath);

						if (!file.exists() || !file.canRead()) {
							showToast(R.string.remind_voice_empty);
							return;
						}

						if (recorder.getPlayer() != null) {
							recorder.resumePlaying();
						} else {
							recorder.playFile(recordPath,
									new MediaPlayer.OnCompletionListener() {
										@Override
										public void onCompletion(MediaPlayer mp) {
											handler.removeCallbacks(progressRunnable);
											messageHandler
													.sendEmptyMessage(103);
										}
									});
						}
						progressBar.setThumb(getResources().getDrawable(
								R.drawable.sound_icon_stop));
						// Sets the seek bar maximum to the clip length, in the same units as the
						// position that progressRunnable reads.
						progressBar.setMax(recorder.getDuration());

						handler.post(progressRunnable);
					}
				}

			}
		});

		// Stops playback, queues the file for deletion after the next successful upload, clears
		// the path, and posts 101 to return to the recording view.
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 停止播放
				if (recorder != null && recorder.isPlaying()) {
					recorder.stopPlaying();
					progressBar.setThumb(getResources().getDrawable(
							R.drawable.sound_icon_play));
					handler.removeCallbacks(progressRunnable);
				}

				pendingDeleteFiles.add(recordPath);
				recordPath = "";

				messageHandler.sendEmptyMessage(101);
			}
		});

	}

	/**
	 * Reads isEditing and reminder, so onCreate must set them first. The seek bar is disabled and
	 * only shows progress.
	 */
	protected void initViews() {
		pressHintText = (TextView) findViewById(R.id.push_to_talk_bottom);
		tipText = (TextView) findViewById(R.id.tips_text);
		sendButton = (Button) findViewById(R.id.button_right);
		sendButton.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.textview_title)).setText(R.string.new_remind);
		backButton = (ImageView) findViewById(R.id.imageview_back);
		deleteButton = (ImageView) findViewById(R.id.remove_btn);
		timeLayout = (LinearLayout) findViewById(R.id.time_layout);

		progressBar = (SeekBar) findViewById(R.id.condition_seek);
		progressBar.setEnabled(false);
		progressBar.setClickable(false);
		progressBar.setFocusable(false);
		progressBar.setFocusableInTouchMode(false);

		elapsedText = (TextView) findViewById(R.id.time_length);
		playLayout = (RelativeLayout) findViewById(R.id.triangle_layout); // 点击播放

		resultLayout = (RelativeLayout) findViewById(R.id.result_layout);
		touchArea = (RelativeLayout) findViewById(R.id.press_on_layout);
		waveImage = (ImageView) findViewById(R.id.wave_view);

		countdownText = (TextView) findViewById(R.id.time_record_view_txt);

		minuteWheel = (WheelViewRemind) findViewById(R.id.min);
		hourWheel = (WheelViewRemind) findViewById(R.id.hour);
		yearWheel = (WheelViewRemind) findViewById(R.id.year);
		monthWheel = (WheelViewRemind) findViewById(R.id.month);
		dayWheel = (WheelViewRemind) findViewById(R.id.day);

		minuteWheel.setTextSizes(50, 80);
		hourWheel.setTextSizes(50, 80);
		yearWheel.setTextSizes(50, 80);
		monthWheel.setTextSizes(50, 80);
		dayWheel.setTextSizes(50, 80);

		noteEdit = (EditText) findViewById(R.id.remark_txt);

		Calendar cal = Calendar.getInstance();

		// AudioPlayer is obtained through getInstance; a leftover player is cleared so that the
		// first play on this screen starts a new one instead of resuming.
		if (recorder == null) {
			recorder = AudioPlayer.getInstance();
			if (recorder.getPlayer() != null) {
				recorder.setPlayer(null);
			}
		}

		// A new reminder starts at the current time. An edited one parses the stored "yyyy-MM-dd"
		// and "HH:mm" into the calendar and goes straight to the preview layout. Either way,
		// dateText and timeText are set here because the wheel listeners only update them on a
		// change.
		if (!isEditing) {
			final int curYear = cal.get(Calendar.YEAR);
			final int curMonth = cal.get(Calendar.MONTH);
			final int curDay = cal.get(Calendar.DAY_OF_MONTH);
			final int curHour = cal.get(Calendar.HOUR_OF_DAY);
			final int curMinute = cal.get(Calendar.MINUTE);
			final String generateTime = generateTime("" + curYear, // year
					"" + (curMonth + 1),// month
					"" + curDay, // day
					"" + curHour,// hour
					"" + curMinute);// minute

			timeText = generateTime.split(",")[1];
			dateText = generateTime.split(",")[0];

		} else {
			timeText = reminder.getTime();
			dateText = reminder.getDate();
			final String date[] = dateText.split("-");
			cal.set(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1,
					Integer.parseInt(date[2]),
					Integer.parseInt(timeText.split(":")[0]),
					Integer.parseInt(timeText.split(":")[1]));
			recordPath = reminder.getLocalUrl();
			touchArea.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);
			timeLayout.setVisibility(View.VISIBLE);
			if (!StringUtils.isEmpty(reminder.getRemark())) {
				noteEdit.setText(reminder.getRemark());
			}
		}
		initWheels(cal);

		messageHandler.sendEmptyMessage(102);
	}

	/**
	 * The "remind" extra decides between editing and creating. The proximity sensor lookup is
	 * wrapped so that a failure leaves the sensor null and the sensor features off.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind_once);
		userName = app.userSession.getFullPhone(this);
		reminder = (RemindEntity) getIntent().getSerializableExtra(
				"remind");

		if (reminder != null) {// 是否返回了remind值
			isEditing = true;
		}

		initViews();
		bindListeners();

		try {
			sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			if (sensorManager != null) {
				proximitySensor = sensorManager
						.getDefaultSensor(Sensor.TYPE_PROXIMITY);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Removing queued messages keeps handler code from touching views after the activity is
	 * destroyed.
	 */
	@Override
	protected void onDestroy() {
		unregisterReplyReceiver();
		if (messageHandler != null) {
			messageHandler.removeCallbacksAndMessages(null);// 删除所有消息
		}
		super.onDestroy();
	}

	/**
	 * Undoes the sensor registration, playback, progress updates and wake lock that are active
	 * while the screen is in front.
	 */
	@Override
	protected void onPause() {
		if (sensorManager != null && proximitySensor != null) {
			sensorManager.unregisterListener(this, proximitySensor);
		}

		if (recorder != null) {
			recorder.stopPlaying();
		}
		handler.removeCallbacks(progressRunnable);

		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		// The keyguard comes back while the screen is away; after resume the sensor decides again.
		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard();
		}

		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(
			int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {

			case 8192:

				for (int grantResult : grantResults) {
					if (grantResult != PackageManager.PERMISSION_GRANTED) {


						break;
					}
				}

				break;

		}
	}

	/**
	 * Pairs with onPause: the listener is registered again on each resume and unregistered on each
	 * pause.
	 */
	@Override
	protected void onResume() {
		if (sensorManager != null) {
			if (audioManager == null) {
				audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			}

			if (proximitySensor != null) {// 找到了传感器后要以某种速度监听
				sensorManager.registerListener(this, proximitySensor,
						SensorManager.SENSOR_DELAY_NORMAL);
			}

		}
		super.onResume();
	}

	/**
	 * A reading below the sensor's maximum range counts as near: communication audio mode for the
	 * earpiece, keyguard re-enabled and a bright screen wake lock held. A far reading switches
	 * back to normal mode, disables the keyguard and releases the lock. The keyguard lock and wake
	 * lock are created once, and the wake lock is not reference counted, so repeated readings do
	 * not stack.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {

		if (event.values == null || event.values.length <= 0) {
			return;
		}

		if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
			System.out.println("proximity:" + event.values[0]);

			KeyguardManager keyguard = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			if (keyguard != null && keyguardLock == null) {
				keyguardLock = keyguard.newKeyguardLock("oral");
			}
			PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

			if (powerManager != null && wakeLock == null) {

				wakeLock = powerManager.newWakeLock(
						PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getPackageName() + ":oral");
				wakeLock.setReferenceCounted(false);
			}

			if (proximitySensor != null) {// 判断此设备是否有传感器
				audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

				if (event.values[0] < proximitySensor.getMaximumRange()) {// near,受话器模式
					if (audioManager != null) {
						try {
							// If setting communication mode throws, in-call mode is used instead.
							audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
						} catch (Exception e) {
							audioManager.setMode(AudioManager.MODE_IN_CALL);
						}
					}
					if (keyguardLock != null) {
						keyguardLock.reenableKeyguard();
					}
					if (wakeLock != null) {
						wakeLock.acquire();
					}
				} else {// 扬声器模式
					if (audioManager != null) {
						audioManager.setMode(AudioManager.MODE_NORMAL);
					}
					if (keyguardLock != null) {
						keyguardLock.disableKeyguard();
					}
					if (wakeLock != null) {
						wakeLock.release();
					}
				}
			}

		}

	}

	/**
	 * Accuracy changes do not affect the near/far decision, so they are ignored.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

}
