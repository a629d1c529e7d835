/*
 * Shows and changes a device's harassment-call setting. The checkbox starts from the "onoff"
 * extra, and requestStatus then queries the server with msgtype "harass" through HarassCallback.
 * WarningCheckListener handles taps on the checkbox. While the screen exists, ReplyReceiver2
 * listens for the reply broadcast; startTimer runs ReminderTimerTask once a second, and message
 * 100 on handler reports a failed setting.
 */
package com.jalriren.app.activity;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.a.a.x;
import com.jalriren.app.BaseActivity;
import com.jalriren.app.R;
import com.jalriren.app.http.HttpUtil;
import com.jalriren.app.util.StringUtil;

import java.util.Timer;
import java.util.TimerTask;

public class TelAntiDisturbActivity extends BaseActivity implements
		Handler.Callback, View.OnClickListener {

	private TextView titleView;

	private ImageView backButton;

	CheckBox warningCheckBox;

	/**
	 * "0" or empty unchecks the box and "1" checks it; any other value leaves the layout's default
	 * state.
	 */
	String switchState;

	private ReplyReceiver2 replyReceiver;

	Timer timer;

	private TimerTask timerTask;

	private final int timeoutMillis = 100;

	int elapsedSeconds = 0;

	Handler handler;

	private void requestStatus() {
		showLoading(getString(R.string.loading));
		if (AppSession.getCurrentDevice() != null
				&& !StringUtil.isEmpty(AppSession.getCurrentDevice().getImei())) {
			// The request carries the device IMEI, the user's name and msgtype "harass".
			x params = new x();
			params.b("imei", AppSession.getCurrentDevice().getImei());
			params.b("user", AppSession.getUser().getUsername(this));
			params.b("msgtype", "harass");
			HttpUtil.get("https://api.watchguard.example/api/timer.php", params,
					new HarassCallback(this));
		}
	}

	protected void initViews() {
		titleView = (TextView) findViewById(R.id.public_titlebar_title);
		titleView.setText(R.string.tel_anti_disturb);
		backButton = (ImageView) findViewById(R.id.public_titlebar_image_left);
		warningCheckBox = (CheckBox) findViewById(R.id.warning);
		if (StringUtil.isEmpty(switchState) || switchState.equals("0")) {

			warningCheckBox.setChecked(false);
		} else if (!StringUtil.isEmpty(switchState) && switchState.equals("1")) {
			warningCheckBox.setChecked(true);
		}
	}

	protected void bindListeners() {
		backButton.setOnClickListener(this);
		warningCheckBox.setOnClickListener(new WarningCheckListener(this));
	}

	/**
	 * Message 100 hides the loading dialog and shows set_failure. Returning false lets the
	 * Handler's own handleMessage run as well.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 100:
			hideLoading();
			showToast(R.string.set_failure);
			break;

		default:
			break;
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warning);
		// Read before initViews, because initViews sets the checkbox from it.
		switchState = getIntent().getStringExtra("onoff");
		initViews();
		bindListeners();

		requestStatus();

		replyReceiver = new ReplyReceiver2(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.aliguli.jalriren.im.REPLY_RECEIVED");

		// Registered here and unregistered in onDestroy, so replies are received only while the
		// activity exists.
		registerReceiver(replyReceiver, filter);

		handler = new Handler(this);

	}

	@Override
	protected void onDestroy() {
		if (replyReceiver != null) {
			unregisterReceiver(replyReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_titlebar_image_left:
			finish();
			break;
		}
	}

	/**
	 * Cancelling an earlier timer keeps a single ReminderTimerTask running and restarts
	 * elapsedSeconds at 0. The first tick fires at once, then one every 1000 ms.
	 */
	protected void startTimer() {
		if (timer != null) {
			timer.cancel();
			elapsedSeconds = 0;
		}
		timer = new Timer();
		timerTask = new ReminderTimerTask(this);
		timer.schedule(timerTask, 0, 1000);
	}

}
