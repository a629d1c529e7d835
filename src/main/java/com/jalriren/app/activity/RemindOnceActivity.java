/*
 * Screen for creating or editing a one-time reminder made of a date and time picked on five
 * wheels, a voice recording and a remark. onCreate reads an optional "remind" extra and, if it is
 * present, initViews loads the reminder's date, time, local audio path and remark; otherwise the
 * current time is used. Both paths end in updateWheels and a msgInitWheels message to
 * messageHandler. Recording runs through startRecording and stopRecording, which start and cancel
 * a one-second Timer and queue upload and stop messages for recordings of at least a second. While
 * the screen is resumed, proximity readings switch the audio mode, keyguard and wake lock.
 */
package com.jalriren.app.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.jalriren.app.BaseActivity;
import com.jalriren.app.R;
import com.jalriren.app.entity.RemindEntity;
import com.jalriren.app.http.HttpUtil;
import com.jalriren.app.media.AudioRecorder;
import com.jalriren.app.util.FileUtil;
import com.jalriren.app.util.StringUtil;
import com.jalriren.app.view.wheel.NumericWheelAdapter;
import com.jalriren.app.view.wheel.WheelViewRemind;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.UUID;

public class RemindOnceActivity extends BaseActivity implements SensorEventListener {

	private TextView titleText;
	private ImageView backButton;
	private Button saveButton;
	TextView contentText;
	TextView dividerLine;
	LinearLayout remarkLayout;

	private ImageView deleteButton;
	EditText remarkInput;

	SeekBar playProgress;
	private RelativeLayout playLayout;

	private RelativeLayout recordRootLayout;
	RelativeLayout soundDownLayout;
	private LinearLayout recordLayout;

	ImageView recordAnimView;
	TextView recordingTimeText;
	private AnimationDrawable recordAnimation;
	TextView recordLengthText;

	WheelViewRemind minuteWheel;
	WheelViewRemind hourWheel;

	WheelViewRemind yearWheel;
	WheelViewRemind monthWheel;
	WheelViewRemind dayWheel;

	/**
	 * The year wheel's index 0 is minYear, so index = year - minYear, for example 76 for the year
	 * 2011.
	 */
	private final int minYear = 1935;
	private final int maxYear = 2035;
	private Button recordButton;

	/**
	 * Created on demand by startTimer and cancelled and nulled by stopTimer, because a cancelled
	 * Timer cannot schedule again.
	 */
	private Timer timer = null;
	/**
	 * Set when the timer starts; stopRecording measures the recording's length from it.
	 */
	long recordStartTime = 0L;

	boolean isRecording = false;
	AudioRecorder recorder;
	String filePath;
	/**
	 * Message codes handled by messageHandler.
	 */
	private final int msgUpload = 100;
	private final int msgStopRecording = 101;
	private final int msgInitWheels = 102;
	@SuppressWarnings("unused")
	private final int msgReserved = 103;

	// 是否为编辑模式，编辑已存在的提醒事件
	boolean isEditMode = false;
	int elapsedSeconds = 0;

	RemindEntity remindEntity;

	/**
	 * Hold the "HH:mm" and "yyyy-MM-dd" halves of formatDateTime's output, or the edited
	 * reminder's values.
	 */
	String time = "";
	String date = "";
	String username;

	private SensorManager sensorManager = null;
	private Sensor proximitySensor = null;
	private AudioManager audioManager;
	// One keyguard lock and one wake lock, so that what one reading takes the next one gives back
	private KeyguardManager.KeyguardLock mkeyguardlock;
	private PowerManager.WakeLock wl;

	ReplyReceiver replyReceiver;
	IntentFilter intentFilter;

	/**
	 * Returns the number of days of the given year and month
	 * 
	 * @param year
	 *            the year of which the number of days is to be determined
	 * @param month
	 *            the month of which the number of days is to be determined
	 * @return the number of days of the given year and month
	 */
	private int daysInMonth(int year, int month) {
		// Day is set to 1 so that a current day such as 31 cannot roll the calendar into the next
		// month before the maximum is read; month 2 of a leap year gives 29.
		Calendar mycal = Calendar.getInstance();
		mycal.set(Calendar.YEAR, year);
		mycal.set(Calendar.DAY_OF_MONTH, 1);
		// The parameter month is 1-based, while Calendar.MONTH is 0-based.
		mycal.set(Calendar.MONTH, month - 1);
		return mycal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Splits seconds into minutes and seconds and keeps only minutes below an hour: 3725 gives 62
	 * minutes and 5 seconds, then 62 drops to 2, giving "02:05".
	 */
	private String formatDuration(long totalSeconds) {
		long left = totalSeconds / 60;
		long remainSeconds = totalSeconds % 60;

		left = left - (left >= 60 ? (left / 60) : 0) * 60;
		return String.format("%1$02d:%2$02d", left, remainSeconds);
	}

	/**
	 * format remind time as "yyyy-MM-dd,HH:mm"
	 */
	final String formatDateTime(String year, String month, String day, String hour, String minute) {
		// Single-digit parts get a leading zero while the year is left as is: month "3", day "7",
		// hour "9" and minute "5" become "-03-07,09:05" after the year.
		if (month.length() <= 1) {
			month = "0" + month;
		}
		if (day.length() <= 1) {
			day = "0" + day;
		}
		if (hour.length() <= 1) {
			hour = "0" + hour;
		}
		if (minute.length() <= 1) {
			minute = "0" + minute;
		}
		return new StringBuilder(String.valueOf(year)).append("-").append(month).append("-").append(day).append(",").append(hour).append(":")
				.append(minute).toString();
	}

	/**
	 * Posts the recording as a multipart request with the username, media type and format fields;
	 * UploadResponseHandler receives the response together with the reminder.
	 */
	private void uploadAudio(String filePath, final RemindEntity remindEntity) {
		showLoading(getString(R.string.uploading));
		System.out.println("filePath=" + filePath);
		try {
			RequestParams joRequest = new RequestParams();
			joRequest.put("username", username);
			joRequest.put("mediatype", "audio");
			joRequest.put("format", "json");
			// Putting a File throws FileNotFoundException when it does not exist, which the catch
			// below only prints.
			joRequest.put("attachment", new File(filePath));
			HttpUtil.post("https://upload.example/media/upload.php", joRequest, new UploadResponseHandler(this, remindEntity));
		}
		catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * set Recording Animation
	 * 
	 * @param isRecording
	 *            whether start the animation
	 */
	private void setRecordingAnimation(boolean isRecording) {
		// The AnimationDrawable is taken from the view's background once and reused for every
		// start and stop.
		if (recordAnimation == null) {
			recordAnimation = (AnimationDrawable) recordAnimView.getBackground();
		}
		if (isRecording) {
			recordAnimation.start();
		}
		else {
			recordAnimation.stop();
		}
	}

	final void startRecording() {
		recordAnimView.setVisibility(View.VISIBLE);
		try {
			// 开启动画
			setRecordingAnimation(true);
			// 开始录制定时器
			startTimer();

			// Each recording gets a new UUID-named .amr file in the record directory, and filePath
			// is overwritten to point at it.
			filePath = new StringBuilder(String.valueOf(FileUtil.getRecordDir())).append(File.separator).append(UUID.randomUUID().toString()).append(".amr").toString();
			if (recorder == null) {
				recorder = AudioRecorder.getInstance();
			}
			recorder.setFilePath(filePath);
			recorder.startRecording();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	final void stopRecording() {
		try {
			if (recorder != null) {
				recorder.stopRecording();
			}
			// 关闭动画
			setRecordingAnimation(false);
			// 关闭计时器
			stopTimer();

			// Length is counted in whole seconds: 800 ms gives 0, so a toast is shown and no
			// message is sent.
			if ((System.currentTimeMillis() - recordStartTime) / 1000 < 1) {
				showToast(getString(R.string.oral_message_under_time));
			}
			else {
				// msgUpload is queued before msgStopRecording, so the handler receives them in
				// that order.
				messageHandler.sendEmptyMessage(msgUpload);
				messageHandler.sendEmptyMessage(msgStopRecording);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// These views are hidden even when stopping threw.
		contentText.setVisibility(View.GONE);
		recordAnimView.setVisibility(View.GONE);
	}

	private void startTimer() {
		recordStartTime = System.currentTimeMillis();
		if (timer == null) {
			timer = new Timer();
		}
		// TimerTickTask runs at once and then every 1000 ms on the timer's own thread, not the UI
		// thread.
		timer.scheduleAtFixedRate(new TimerTickTask(this), 0, 1000);
	}

	final void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public void updateWheels(Calendar now) {
		int curYear = now.get(Calendar.YEAR);
		int curMonth = now.get(Calendar.MONTH);
		int curDay = now.get(Calendar.DAY_OF_MONTH);
		int curHour = now.get(Calendar.HOUR_OF_DAY);
		int curMinute = now.get(Calendar.MINUTE);

		// 年
		yearWheel.setAdapter(new NumericWheelAdapter(minYear, maxYear));
		// The wheel's index is the offset from minYear.
		yearWheel.setCurrentItem(curYear - minYear);

		yearWheel.setLabel("");
		yearWheel.setCyclic(true);

		// 月
		monthWheel.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		// Calendar's 0-based month is also the index into the 1 to 12 adapter.
		monthWheel.setCurrentItem(curMonth);

		monthWheel.setLabel("");
		monthWheel.setCyclic(true);

		// 日
		dayWheel.setAdapter(new NumericWheelAdapter(1, daysInMonth(minYear + yearWheel.getCurrentItem(), monthWheel.getCurrentItem() + 1), "%02d"));
		// Days start at 1, so day d sits at index d - 1.
		dayWheel.setCurrentItem(curDay - 1);

		dayWheel.setLabel("");
		dayWheel.setCyclic(true);

		// 时
		hourWheel.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		hourWheel.setCurrentItem(curHour);

		hourWheel.setLabel("");
		hourWheel.setCyclic(true);

		minuteWheel.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		minuteWheel.setCurrentItem(curMinute);

		minuteWheel.setLabel("");
		minuteWheel.setCyclic(true);

		// Year and month changes go to one listener, while day, hour and minute changes go to
		// another.
		DateWheelListener dateChangedListener = new DateWheelListener(this);
		TimeWheelListener timeChangedListener = new TimeWheelListener(this);

		yearWheel.addChangingListener(dateChangedListener);
		monthWheel.addChangingListener(dateChangedListener);
		dayWheel.addChangingListener(timeChangedListener);
		hourWheel.addChangingListener(timeChangedListener);
		minuteWheel.addChangingListener(timeChangedListener);
	}

	/**
	 * isEditMode and remindEntity must already be set, which onCreate does before calling this.
	 */
	protected void initViews() {

		contentText = (TextView) findViewById(R.id.tv_contant);
		dividerLine = (TextView) findViewById(R.id.line);

		saveButton = ((Button) findViewById(R.id.public_titlebar_button_right));
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setText(R.string.complete);

		titleText = (TextView) findViewById(R.id.public_titlebar_title);
		titleText.setText(R.string.new_remind);

		backButton = (ImageView) findViewById(R.id.public_titlebar_image_left);

		deleteButton = (ImageView) findViewById(R.id.delete);

		remarkLayout = (LinearLayout) findViewById(R.id.ll_remark);

		playProgress = (SeekBar) findViewById(R.id.record_progress);
		playProgress.setEnabled(false);
		playProgress.setClickable(false);
		playProgress.setFocusable(false);
		playProgress.setFocusableInTouchMode(false);

		recordLengthText = (TextView) findViewById(R.id.record_lenght);

		playLayout = (RelativeLayout) findViewById(R.id.play);

		recordRootLayout = (RelativeLayout) findViewById(R.id.rl_record);
		soundDownLayout = (RelativeLayout) findViewById(R.id.btn_sound_down);
		recordLayout = (LinearLayout) findViewById(R.id.ll_record_layout);
		recordAnimView = (ImageView) findViewById(R.id.iv_recording_anim);
		recordingTimeText = (TextView) findViewById(R.id.tv_recording_time);
		recordButton = (Button) findViewById(R.id.recording_btn);

		minuteWheel = (WheelViewRemind) findViewById(R.id.minute);
		hourWheel = (WheelViewRemind) findViewById(R.id.hour);
		yearWheel = (WheelViewRemind) findViewById(R.id.years);
		monthWheel = (WheelViewRemind) findViewById(R.id.months);
		dayWheel = (WheelViewRemind) findViewById(R.id.day);

		minuteWheel.setTextSizes(50, 80);
		hourWheel.setTextSizes(50, 80);
		yearWheel.setTextSizes(50, 80);
		monthWheel.setTextSizes(50, 80);
		dayWheel.setTextSizes(50, 80);

		remarkInput = (EditText) findViewById(R.id.remark);
		Calendar now = Calendar.getInstance();

		// A recorder fetched here has any previously set player cleared.
		if (recorder == null) {
			recorder = AudioRecorder.getInstance();
			if (recorder.getPlayer() != null) {
				recorder.setPlayer((MediaPlayer) null);
			}
		}

		if (!isEditMode) {
			// new remind
			int curYear = now.get(Calendar.YEAR);
			int curMonth = now.get(Calendar.MONTH);
			int curDay = now.get(Calendar.DAY_OF_MONTH);
			int curHour = now.get(Calendar.HOUR_OF_DAY);
			int curMinute = now.get(Calendar.MINUTE);
			// Calendar's month is 0-based, so 1 is added before formatting.
			String text = formatDateTime(curYear + "", (curMonth + 1) + "", curDay + "", curHour + "", curMinute + "");
			// The comma in formatDateTime's output separates the date from the time.
			time = text.split(",")[1];
			date = text.split(",")[0];
		}
		else {
			// edit remind
			time = remindEntity.getTime();
			date = remindEntity.getDate();

			// update Date
			String t = date;
			String[] ds = t.split("-");
			// Parses "yyyy-MM-dd" and "HH:mm" into the calendar, subtracting 1 from the month for
			// Calendar's 0-based field.
			now.set(Integer.parseInt(ds[0]), Integer.parseInt(ds[1]) - 1, Integer.parseInt(ds[2]), Integer.parseInt(time.split(":")[0]),
					Integer.parseInt(time.split(":")[1]));

			filePath = remindEntity.getLocalUrl();
			// An edited reminder shows the record section and remark, with the record button
			// hidden.
			soundDownLayout.setVisibility(View.GONE);
			recordRootLayout.setVisibility(View.VISIBLE);
			remarkLayout.setVisibility(View.VISIBLE);

			if (!StringUtil.isEmpty(remindEntity.getRemark())) {
				remarkInput.setText(remindEntity.getRemark());
			}
		}

		updateWheels(now);

		// The message is handled on the handler's loop after initViews returns.
		messageHandler.sendEmptyMessage(msgInitWheels);
	}

	protected void initListeners() {

		saveButton.setOnClickListener(new SaveClickListener(this));

		backButton.setOnClickListener(new BackClickListener(this));

		soundDownLayout.setOnTouchListener(new RecordTouchListener(this));

		playLayout.setOnClickListener(new PlayClickListener(this));

		deleteButton.setOnClickListener(new DeleteClickListener(this));

	}

	ArrayList dataList = new ArrayList<>();

	/**
	 * Shared task objects and handlers built at construction, before onCreate runs.
	 */
	Runnable tickRunnable = new RecordTickTask(this);

	Handler uiHandler = new Handler();

	Handler messageHandler = new MessageHandlerCallback(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind_once);

		username = AppContext.getInstance().getUsername(this);

		// A "remind" extra selects edit mode, which must happen before initViews reads isEditMode.
		remindEntity = (RemindEntity) getIntent().getSerializableExtra("remind");
		if (remindEntity != null) {
			isEditMode = true;
		}
		initViews();
		initListeners();

		replyReceiver = new ReplyReceiver(this);
		intentFilter = new IntentFilter();
		intentFilter.addAction("com.aliguli.jalriren.im.REPLY_RECEIVED");

		// If the lookup fails, the sensor fields stay null, and onResume and onPause check them
		// before use.
		try {
			sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException, which
		// this catch absorbs.
		try {
			if (replyReceiver != null) {
				unregisterReceiver(replyReceiver);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Stops proximity readings first so that no later event can take the locks again after
		// they are released below.
		if ((sensorManager != null) && (proximitySensor != null)) {
			sensorManager.unregisterListener(this, proximitySensor);
		}

		if (recorder != null) {
			recorder.stopPlaying();
		}
		if (wl != null && wl.isHeld()) {
			wl.release();
		}
		// The keyguard comes back while the screen is away; after resume the sensor decides again.
		if (mkeyguardlock != null) {
			mkeyguardlock.reenableKeyguard();
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		// The listener is registered only when a proximity sensor was found in onCreate.
		if (sensorManager != null) {
			if (audioManager == null) {
				audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
			}
			if (proximitySensor != null) {
				sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
		super.onResume();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Ignores events without readings or from other sensor types.
		if (event.values == null || event.values.length <= 0 || event.sensor.getType() != Sensor.TYPE_PROXIMITY) {
			return;
		}
		System.out.println("proximity:" + event.values[0]);
		// The keyguard lock and wake lock are created on the first reading; the wake lock is not
		// reference-counted, so one release undoes any number of acquires.
		if (mkeyguardlock == null) {
			mkeyguardlock = ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("oral");
			wl = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
					"oral");
			wl.setReferenceCounted(false);
		}
		if (proximitySensor != null) {
			audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
			// A reading below the sensor's maximum range means something is near, so audio
			// switches to communication mode, the keyguard is re-enabled and the screen-bright
			// lock is held. If setting the mode throws, MODE_IN_CALL is tried instead.
			if (event.values[0] < proximitySensor.getMaximumRange()) {
				if (audioManager != null) {
					try {
						audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
					}
					catch (Exception e) {
						audioManager.setMode(AudioManager.MODE_IN_CALL);
					}
				}
				mkeyguardlock.reenableKeyguard();
				wl.acquire();
			}
			else {
				if (audioManager != null) {
					audioManager.setMode(AudioManager.MODE_NORMAL);
				}
				mkeyguardlock.disableKeyguard();
				wl.release();
			}
		}
	}

	float downX;
	float downY;
	float moveX;
	float moveY;

}
