/*
 * Lets the user pick a volume level from 0 to 6 and send it to the current device as a command.
 * The shown level starts from a per-user preference, and tapping it opens a choice dialog. The
 * title-bar button submits the level: this shows a progress dialog, restarts a one-second timer
 * and sends a command built with a fresh sequence number. A broadcast receiver for the reply
 * action and the handler's offline and failure messages report the outcome. onDestroy cancels the
 * timer and unregisters the receiver.
 */
package com.jalriren.app.activity;

import android.app.AlertDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.jalriren.app.BaseActivity;
import com.jalriren.app.R;
import com.jalriren.app.command.DeviceCommandBuilder;
import com.jalriren.app.command.RequestSender;

import java.util.Timer;
import java.util.TimerTask;

public class SetSysVolActivity extends BaseActivity implements Callback, OnClickListener {

	/**
	 * Built in onCreate with this activity as its callback, so posted messages reach handleMessage
	 * on the main thread.
	 */
	Handler handler;
	AlertDialog volumeDialog;
	TextView volumeView;
	private TextView titleView;
	private Button rightButton;
	
	private VolumeReceiver receiver;
	
	Timer timer;
	private TimerTask timerTask;
	int elapsedSeconds = 0;
	boolean sending = false;

	/**
	 * Codes matched in handleMessage: 0x65 closes the progress dialog and shows a failure toast,
	 * while 0x64 only shows the offline toast.
	 */
	private final int failureMessage = 0x65;
	private final int offlineMessage = 0x64;

	protected void initViews() {
		titleView = (TextView) findViewById(R.id.public_titlebar_title);
		titleView.setText(getString(R.string.set_old_vol_title));
		rightButton = (Button) findViewById(R.id.public_titlebar_button_right);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(getString(R.string.send));
		volumeView = (TextView) findViewById(R.id.vol);
		String param = "4";
		// The key joins "sound_level" with the username, so each account keeps its own level; "4"
		// is used when nothing is stored for that key.
		String volume=PrefsUtil.getString("sound_level" + AppSession.getAccount().getUsername(SetSysVolActivity.this), param);
		volumeView.setText(volume);
	}

	protected void initListeners() {
		volumeView.setOnClickListener(this);
	}

	public void submitVolume() {
		showProgressDialog(getText(R.string.setting).toString());
		startTimer();
		
		String user = AppSession.getAccount().getUsername(this);
		String imei = AppSession.getCurrentDevice().getImei();
		// The command parameter is the text the volume view shows at the moment of submitting.
		String param = volumeView.getText().toString();

		DeviceCommandBuilder builder = new DeviceCommandBuilder();
		String command = builder.build(builder.nextSequence(), user, imei, param, null);
		RequestSender.send(SetSysVolActivity.this, command);
	}

	protected void startTimer() {
		// A cancelled Timer cannot be scheduled again, so any earlier one is cancelled and
		// replaced, which keeps a single ticking task per submission. The new task runs at once
		// and then every 1000 ms.
		if (timer != null) {
			timer.cancel();
			elapsedSeconds = 0;
		}

		timer = new Timer();
		timerTask = new VolumeTimerTask(this);
		timer.schedule(timerTask, 0, 1000);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case offlineMessage:

			showToast(R.string.set_failure_offline);
			break;
		case failureMessage:

			dismissProgressDialog();
			showToast(R.string.set_failure);
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well, and that does nothing
		// here.
		return false;
	}

	public void showVolumeDialog() {

		// Seven entries, so a list position matches the level of the same number.
		String[] vols = { "0", "1", "2", "3", "4", "5", "6" };
		volumeDialog = new AlertDialog.Builder(this)
				.setTitle(getText(R.string.vol))
				.setItems(vols, new VolumeItemClickListener(this))
				.setNegativeButton(getText(R.string.cancel),
						new CancelClickListener(this)).show();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.public_titlebar_image_left:
			finish();
			break;
		case R.id.vol:
			showVolumeDialog();
			break;
		case R.id.public_titlebar_button_right:

			submitVolume();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_old_vol);

		initViews();
		initListeners();
		receiver = new VolumeReceiver(SetSysVolActivity.this);
		IntentFilter filter = new IntentFilter();
		// Reply broadcasts for this action go to the receiver until onDestroy unregisters it.
		filter.addAction("com.aliguli.jalriren.im.REPLY_RECEIVED");
		registerReceiver(receiver, filter);
		handler = new Handler(this);
	}

	@Override
	protected void onDestroy() {
		// Cancelling ends the timer thread, so its task no longer runs after the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	

}
