/*
 * Activity screen for choosing one of three work modes for the current device. On creation it
 * preselects a mode checkbox from the "mode" intent extra, posts a "setworkmode" request for the
 * device's IMEI and user, and registers a receiver for reply broadcasts. Failures reach the UI as
 * message 100 on a main-thread Handler, and a Timer ticks once per second while an operation is
 * pending.
 */
package com.jalriren.app.activity;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalriren.app.BaseActivity;
import com.jalriren.app.R;
import com.jalriren.app.http.HttpUtil;
import com.jalriren.app.command.DeviceCommandBuilder;
import com.jalriren.app.util.StringUtil;

import java.util.Timer;
import java.util.TimerTask;

public class WorkModeActivity extends BaseActivity implements Handler.Callback {

	/**
	 * 保存当前未完成的定时器
	 */
	public TimerTask timerTask;
	/**
	 * 定时 操作计时
	 */
	public  Timer timer;

	/** 操作已花时间  */
	public int elapsedSeconds = 0;

	private ImageView backImage;
	private TextView titleView;
	private Button rightButton;
	CheckBox mode1Check,mode2Check,mode3Check;
	DeviceCommandBuilder modeSettings;
	String username,imei;
	int mode;

	private ReplyReceiver3 replyReceiver;
	Handler handler;
	/**
	 * Message code that handleMessage turns into dismissing the loading dialog plus a failure
	 * toast; any other code is ignored.
	 */
	private final int setFailureWhat = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_mode);
		handler = new Handler(this);
		modeSettings = new DeviceCommandBuilder();
		username = AppSession.getUser().getUsername(this);
		// Yields null when no device is selected, so the isEmpty check below treats a missing
		// device like an empty IMEI.
		imei     = AppSession.getCurrentDevice() == null ? null : AppSession.getCurrentDevice().getImei();
		// Defaults to 0 when the extra is absent, which initViews maps to the first checkbox.
		mode = this.getIntent().getIntExtra("mode", 0);
		if(StringUtil.isEmpty(imei)){
			showToast(R.string.oral_no_old_imei);
			finish();
		}

		// 初始化组件
		initViews();
		// 绑定监听事件
		bindListeners();
		//发送命令
		sendWorkMode();

		replyReceiver = new ReplyReceiver3(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.aliguli.jalriren.im.REPLY_RECEIVED");
		registerReceiver(replyReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// The receiver is only created at the end of onCreate, so it may still be null here.
		if(replyReceiver!=null){
			unregisterReceiver(replyReceiver);
		}
		super.onDestroy();
	}

	private void sendWorkMode(){
		showLoadingDialog(getString(R.string.loading));
		// The request is sent only when a current device with a non-empty IMEI exists.
		if(AppSession.getCurrentDevice()==null) return;
		if(StringUtil.isEmpty(AppSession.getCurrentDevice().getImei())) return;
		com.a.a.a.x requestParams = new com.a.a.a.x();
		requestParams.b("imei", AppSession.getCurrentDevice().getImei());
		requestParams.b("user", AppSession.getUser().getUsername(this));
		requestParams.b("msgtype", "setworkmode");
		HttpUtil.request("https://server.example/api/timer.php", requestParams, new SetModeCallback(this));

	}

	// 初始化组件
	protected void initViews() {
		titleView = (TextView) findViewById(R.id.public_titlebar_title);
		titleView.setText(getString(R.string.mode));
		backImage = (ImageView) findViewById(R.id.public_titlebar_image_left);
		rightButton = (Button) findViewById(R.id.public_titlebar_button_right);
		rightButton.setVisibility(View.GONE);
		mode1Check = (CheckBox) findViewById(R.id.mode1);
		mode2Check = (CheckBox) findViewById(R.id.mode2);
		mode3Check = (CheckBox) findViewById(R.id.mode3);
		// 0 checks mode1 and 1 checks mode2; any other value, such as 2 or -1, checks mode3.
		if(mode == 0) mode1Check.setChecked(true);
		else if(mode == 1) mode2Check.setChecked(true);
		else mode3Check.setChecked(true);
	}

	// 绑定监听事件
	protected void bindListeners() {
		backImage.setOnClickListener(new BackClickListener2(this));
		mode1Check.setOnClickListener(new Mode1ClickListener(this));
		mode2Check.setOnClickListener(new Mode2ClickListener(this));
		mode3Check.setOnClickListener(new Mode3ClickListener(this));
	}



	/**
	 * 开始计时
	 */
	protected void startTimer() {
		// Cancelling the previous timer keeps a single task ticking, and the elapsed count
		// restarts at zero.
		if(timer != null) {
			timer.cancel();
			elapsedSeconds = 0;
		}
		timer = new Timer();
		timerTask = new ElapsedTimerTask(WorkModeActivity.this);
		// Zero delay and a 1000 ms period, so the task runs immediately and then every second.
		timer.schedule(timerTask, 0, 1 * 1000);
	}




	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case setFailureWhat:
				dismissLoadingDialog();
				showToast(R.string.set_failure);
				break;
		}
		// Returning false lets the Handler go on to its own handleMessage.
		return false;
	}

}
