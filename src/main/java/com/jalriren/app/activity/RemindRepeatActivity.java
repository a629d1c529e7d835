/*
 * Builds the screen for creating a reminder or, when a RemindEntity arrives in the "remind" extra,
 * editing one. Hour and minute wheels set the time, and a press-to-record area captures an .amr
 * voice note. onCreate reads the session user and the edit state, then initViews fills fields and
 * wheels and bindListeners attaches the click and touch handlers. startRecording and stopRecording
 * share recordStartTime, which decides whether the upload and finish messages go to
 * messageHandler. While the screen is resumed, proximity readings switch the audio mode and toggle
 * a keyguard lock and a bright-screen wake lock.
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

import com.a.a.a.x;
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

/**
 * 闹钟重复设置界面
 */
public class RemindRepeatActivity extends BaseActivity implements
		SensorEventListener {

	private TextView titleText;// 标题
	private Button rightButton;// 完成按钮
	private ImageView titleLeftImage;// 返回按钮
	private RelativeLayout repeatLayout;// 重复周期
	WheelViewRemind minuteWheel;// 分钟选择
	WheelViewRemind hourWheel;// 小时选择
	/**
	 * Kept as "HH:mm". Edit mode copies it from the entity, and new mode builds it with
	 * formatTime.
	 */
	String time = "";// 选择的时间
	EditText remarkEdit;// 备注
	TextView contentText;// 按住说话提示语
	LinearLayout remarkLayout;// 备注layout
	private RelativeLayout playLayout;// 播放条容器
	SeekBar progressBar;// 播放进度条
	TextView recordLengthText;// 录音时长
	private ImageView deleteImage;// 删除录音按钮
	RelativeLayout recordLayout;// 录音layout，默认隐藏
	private LinearLayout recordContainer;// loading和暂停动画容器
	ImageView recordingAnimImage;// 录音动画imageView
	TextView repeatText;// 重复周期显示
	private AnimationDrawable recordingAnimation;// 录音动画
	TextView recordingTimeText;// 录音时间显示
	TextView lineText;// 线条
	AudioRecorder recorder;// 录音
	String recordPath;// 录音地址
	/**
	 * These are the codes handled by messageHandler. stopRecording posts the upload and finish
	 * codes together, and initViews posts the init code once setup is done.
	 */
	private final int messageUpload = 100;// 上传文件
	private final int messageFinish = 101;// 录音完成
	private final int messageInit = 102;// 初始化录音按钮点击状态和界面布局
	private final int messageReserved = 103;// 保留
	Button recordingButton;// 录音按钮
	/**
	 * Holds day index strings. New mode fills in "0" through "6", and edit mode splits the
	 * entity's comma-separated week text into it.
	 */
	ArrayList weekDays = new ArrayList();// 周期
	boolean editMode = false;// 是否编辑模式
	RemindEntity remindEntity;// 编辑闹钟
	ReplyReceiver2 replyReceiver;// 回复消息广播接收器
	IntentFilter intentFilter;// 意图过滤器
	String username;
	int state = 0;// 录音按钮状态；1:按钮弹起来，0:按住状态
	// 传感器管理对象
	private SensorManager sensorManager = null;
	// 距离传感器
	private Sensor proximitySensor = null;
	// 音频管理
	private AudioManager audioManager;
	// One keyguard lock and one wake lock, so that what one reading takes the next one gives back
	private KeyguardManager.KeyguardLock keyguardLock;
	/**
	 * Created together with keyguardLock on the first proximity reading and made
	 * non-reference-counted, so one release undoes any number of acquires.
	 */
	private PowerManager.WakeLock mWakeLock;
	//录音下拉按钮
	RelativeLayout soundDownLayout;
	
	float downX;//按住时横坐标
	float downY;
	float upX;//放开时横坐标
	float upY;
	
	/**
	 * 定时更新界面的Handler
	 */
	Handler handler = new Handler();
	/**
	 * 通知界面更新的Runnable
	 */
	Runnable updateTask = new UpdateTimeTask(this);
	/**
	 * 声明一个记录录音开始时间的成员变量
	 */
	long recordStartTime = 0L;
	/**
	 * startTimer builds a new Timer whenever this is null, because a cancelled Timer cannot
	 * schedule again.
	 */
	private Timer timer = null;
	boolean recording = false;// 正在录音标记
	//选中星期的文字
	ArrayList selectedItems = new ArrayList();
	
	/**
	 * 将秒数格式化为mm:ss
	 */
	private String formatDuration(long duration) {
		long second = duration % 60L;
		long allMinute = duration / 60L;
		long tmpHour = 0l;
		// Hours are split off only to be subtracted, so they never appear in the result. For
		// example, 3725 seconds gives second 5, allMinute 62, tmpHour 1 and minute 2, which
		// formats as "02:05".
		if (allMinute >= 60l) {
			tmpHour = allMinute / 60l;
		}
		long minute = allMinute - (tmpHour * 60l);
		return String.format("%1$02d:%2$02d", minute, second);
	}

	/**
	 * 格式化时间为HH:mm，不足两位补0
	 */
	private String formatTime(String hour, String minute) {
		// Pads single-digit parts, so ("9", "5") becomes "09:05". An empty part becomes "0", and
		// parts longer than two digits are kept as given.
		if (hour.length() <= 1) {
			hour = "0" + hour;
		}
		if (minute.length() <= 1) {
			minute = "0" + minute;
		}
		return hour + ":" + minute;
	}

	/**
	 * Shows the loading text, then posts the username, media type, response format and recorded
	 * file as request parameters. UploadCallback2 receives the response along with the entity. If
	 * the file is not found, the exception is only printed and no request is sent.
	 */
	private void uploadFile(String filePath, RemindEntity remindEntity) {
		showLoading(getString(R.string.uploading));
		System.out.println("filePath=" + filePath);
		try {
			x params = new x();
			params.a("username", this.username);
			params.a("mediatype", "audio");
			params.a("format", "json");
			params.a("attachment", new File(filePath));
			HttpUtil
					.post("https://app.example/media/upload.php", params, new UploadCallback2(this,remindEntity));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 录音动画的开始与停止
	 * @param param
	 *            [boolean] true:开始动画，false:停止动画
	 */
	private void animateRecording(boolean param) {
		// Reads the AnimationDrawable from the image background on the first call and reuses it
		// for every later start or stop.
		if (recordingAnimation == null) {
			recordingAnimation = (AnimationDrawable) recordingAnimImage.getBackground();
		}
		if (param) {
			recordingAnimation.start();
		} else {
			recordingAnimation.stop();
		}
	}

	/**
	 * 开始录音
	 */
	final void startRecording() {
		recordingAnimImage.setVisibility(View.VISIBLE);
		try {
			// 录音动画
			animateRecording(true);
			// startTimer stores recordStartTime here, and stopRecording later subtracts it from
			// the current time.
			startTimer();
			// Each recording gets a fresh UUID file name in the app directory, so earlier
			// recordings are not overwritten.
			recordPath = FileUtil.getDirectory() + File.separator + UUID.randomUUID().toString() + ".amr";
			if (recorder == null) {
				recorder = AudioRecorder.getInstance();
			}
			recorder.setFilePath(recordPath);
			recorder.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止录音
	 */
	final void stopRecording() {
		try {
			// 停止录音
			if (recorder != null) {
				recorder.stop();
			}
			// 录音动画
			animateRecording(false);
			stopTimer();
			
			// 判断录音时长是否不足1秒
			long duration = System.currentTimeMillis() - recordStartTime;
			// The duration is truncated to whole seconds. A 999 ms press gives 0 and only shows
			// the too-short toast, while 1000 ms or more posts upload and then finish.
			long second = duration / 1000;
			if (second < 1) {
				showToast(getString(R.string.oral_message_under_time));
			} else {
				messageHandler.sendEmptyMessage(messageUpload);
				messageHandler.sendEmptyMessage(messageFinish);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after both the success path and the catch path, so the hint and animation are
		// hidden even when stopping throws.
		contentText.setVisibility(View.GONE);
		recordingAnimImage.setVisibility(View.GONE);

	}

	private void startTimer() {
		recordStartTime = System.currentTimeMillis();
		if (timer == null) {
			timer = new Timer();
		}
		// Starts with no delay, then repeats RecordTimerTask every 1000 ms until stopTimer cancels
		// it.
		timer.scheduleAtFixedRate(new RecordTimerTask(this), 0, 1000);
	}

	/**
	 * Cancelling drops every scheduled task, and nulling the field lets the next startTimer create
	 * a new Timer.
	 */
	final void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Receives the codes posted by stopRecording and initViews. Messages are queued, so they are
	 * handled on a later turn of the main looper.
	 */
	Handler messageHandler = new MessageCallback(this);

	/**
	 * The hour wheel covers 0 to 23 and the minute wheel 0 to 59, both starting at zero. An item
	 * index therefore equals its value, and the Calendar fields can be used directly as current
	 * items. One WheelChangeListener instance serves both wheels.
	 */
	public void updateWheels(Calendar cl) {
		int hour = cl.get(Calendar.HOUR_OF_DAY);
		int minute = cl.get(Calendar.MINUTE);
		// 时针滚轮
		NumericWheelAdapter hourAdapter = new NumericWheelAdapter(0, 23, "%02d");
		hourWheel.setAdapter(hourAdapter);
		hourWheel.setCurrentItem(hour);
		hourWheel.setLabel("");
		hourWheel.setCyclic(true);
		// 分针滚轮
		NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(0, 59, "%02d");
		minuteWheel.setAdapter(minuteAdapter);
		minuteWheel.setCurrentItem(minute);
		minuteWheel.setLabel("");
		minuteWheel.setCyclic(true);

		WheelChangeListener listener = new WheelChangeListener(this);

		hourWheel.addChangingListener(listener);
		minuteWheel.addChangingListener(listener);
	}

	protected void initViews() {
		contentText = (TextView) findViewById(R.id.tv_contant);
		lineText = (TextView) findViewById(R.id.line);
		repeatText = (TextView) findViewById(R.id.repeat);
		rightButton = (Button) findViewById(R.id.public_titlebar_button_right);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(R.string.complete);
		
		titleText = (TextView) findViewById(R.id.public_titlebar_title);
		titleText.setText(R.string.new_remind);
		titleLeftImage = (ImageView) findViewById(R.id.public_titlebar_image_left);
		deleteImage = (ImageView) findViewById(R.id.delete);
		remarkLayout = (LinearLayout) findViewById(R.id.ll_remark);
		progressBar = (SeekBar) findViewById(R.id.record_progress);
		progressBar.setEnabled(false);
		recordLengthText = (TextView) findViewById(R.id.record_lenght);
		playLayout = (RelativeLayout) findViewById(R.id.play);
		recordLayout = (RelativeLayout) findViewById(R.id.rl_record);
		repeatLayout = (RelativeLayout) findViewById(R.id.rl_repeat);
		soundDownLayout = (RelativeLayout) findViewById(R.id.btn_sound_down);
		recordContainer = (LinearLayout) findViewById(R.id.ll_record_layout);
		recordingAnimImage = (ImageView) findViewById(R.id.iv_recording_anim);
		recordingTimeText = (TextView) findViewById(R.id.tv_recording_time);
		recordingButton = (Button) findViewById(R.id.recording_btn);
		minuteWheel = (WheelViewRemind) findViewById(R.id.minute);
		hourWheel = (WheelViewRemind) findViewById(R.id.hour);
		remarkEdit = (EditText) findViewById(R.id.remark);
		// 日历对象
		Calendar cl = Calendar.getInstance();

		// Clears any player left on the shared recorder instance the first time this screen takes
		// it.
		if (recorder == null) {
			recorder = AudioRecorder.getInstance();
			if(recorder.getPlayer()!=null){
				recorder.setPlayer(null);
			}
		}

		// Edit mode needs the entity's time as "hour:minute" and its week as comma-separated
		// indexes. A time without a colon or with a non-numeric part makes the split index or
		// parseInt throw.
		if (editMode) {// 编辑闹钟模式
			// 设置时间
			time = remindEntity.getTime();
			// Only the hour and minute change; today's date stays, since this Calendar only feeds
			// the wheels. For example, "07:30" sets hour 7 and minute 30.
			cl.set(cl.get(Calendar.YEAR), cl.get(Calendar.MONTH),
					cl.get(Calendar.DATE), Integer.parseInt(time.split(":")[0]),
					Integer.parseInt(time.split(":")[1]));

			// Reuses the saved recording. The press-to-record button is hidden and the recording
			// row is shown in its place.
			recordPath = remindEntity.getLocalUrl();

			// 重复周期
			String repeats = remindEntity.getWeek();
			String[] repeatArray = repeats.split(",");
			for (String repeat : repeatArray) {
				weekDays.add(repeat);
			}
			soundDownLayout.setVisibility(View.GONE);
			recordLayout.setVisibility(View.VISIBLE);
			remarkLayout.setVisibility(View.VISIBLE);
			// 备注显示
			if (!StringUtil.isEmpty(remindEntity.getRemark())) {
				remarkEdit.setText(remindEntity.getRemark());
			}
		} else {// 新建闹钟模式
			// 默认重复周期为每天
			weekDays.add("0");
			weekDays.add("1");
			weekDays.add("2");
			weekDays.add("3");
			weekDays.add("4");
			weekDays.add("5");
			weekDays.add("6");

			// New mode starts at the current time, so 8:05 becomes "08:05".
			int currentHours = cl.get(Calendar.HOUR_OF_DAY);
			int currentMinute = cl.get(Calendar.MINUTE);
			time = formatTime(currentHours + "", currentMinute + "");
		}

		updateWheels(cl);

		// 初始化界面布局
		messageHandler.sendEmptyMessage(messageInit);
	}

	/**
	 * Each listener is given this activity and works on its fields. Must run after initViews,
	 * because it uses the views looked up there.
	 */
	protected void bindListeners() {
		// 周期点击
		repeatLayout.setOnClickListener(new RepeatClickListener(this));
		// 完成按钮点击
		rightButton.setOnClickListener(new CompleteClickListener(this));
		// 返回按钮点击
		titleLeftImage.setOnClickListener(new BackClickListener(this));
		// 按住录音
		soundDownLayout.setOnTouchListener(new SoundTouchListener(this));
		// 播放按钮点击事件
		playLayout.setOnClickListener(new PlayClickListener(this));
		// 删除录音按钮点击事件
		deleteImage.setOnClickListener(new DeleteClickListener(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind_repeat);

		username = AppSession.getInstance().getUsername(this);

		// 编辑状态
		remindEntity = (RemindEntity) getIntent().getSerializableExtra(
				"remind");
		// editMode has to be set before initViews runs, because initViews branches on it.
		if (remindEntity != null) {
			editMode = true;
		}

		initViews();
		bindListeners();

		replyReceiver = new ReplyReceiver2(this);
		intentFilter = new IntentFilter();
		intentFilter.addAction("com.aliguli.jalriren.im.REPLY_RECEIVED");
		try {
			// Failures here are only printed, leaving sensorManager or proximitySensor null.
			// onResume and onPause check both before using them.
			sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so the exception is caught and printed.
		try {
			if (replyReceiver != null) {
				unregisterReceiver(replyReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	protected void onPause() {
		// Stops proximity readings while paused, releases the shared recorder and drops the wake
		// lock if it is held.
		if (sensorManager != null && proximitySensor != null) {
			sensorManager.unregisterListener(this, proximitySensor);
		}
		if(recorder!=null){
			recorder.release();
		}
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		// The keyguard comes back while the screen is away; after resume the sensor decides again.
		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Registration happens only while the screen is resumed and is paired with the unregister
		// in onPause.
		if (sensorManager != null) {
			if (audioManager == null) {
				audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			}

			if (proximitySensor != null) {
				sensorManager.registerListener(this, proximitySensor,
						SensorManager.SENSOR_DELAY_NORMAL);
			}

		}
		super.onResume();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Ignores empty readings and any sensor other than the proximity one.
		if (event.values == null || event.values.length <= 0
				|| event.sensor.getType() != Sensor.TYPE_PROXIMITY)
			return;
		System.out.println("proximity:" + event.values[0]);

		// Both locks are created together, so checking keyguardLock alone also covers mWakeLock.
		if (keyguardLock == null) {
			KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			keyguardLock = keyguardManager
					.newKeyguardLock("oral");
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

			mWakeLock = pm.newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "oral");
			mWakeLock.setReferenceCounted(false);
		}

		if (proximitySensor != null) {
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// A reading below the sensor's maximum range counts as near, for example 0 against a
			// maximum of 5. Near switches to communication mode, or to in-call mode if that
			// throws, re-enables the keyguard and holds the screen on. Far restores normal mode,
			// disables the keyguard and releases the wake lock.
			if (event.values[0] < proximitySensor.getMaximumRange()) {
				if (audioManager != null) {
					try {
						audioManager
								.setMode(AudioManager.MODE_IN_COMMUNICATION);
					} catch (Exception e) {
						audioManager.setMode(AudioManager.MODE_IN_CALL);
					}
				}
				keyguardLock.reenableKeyguard();
				mWakeLock.acquire();
			} else {
				if (audioManager != null) {
					audioManager.setMode(AudioManager.MODE_NORMAL);
				}
				keyguardLock.disableKeyguard();
				mWakeLock.release();
			}
		}
	}

}
