/*
 * Lets the user choose a volume level from 0 to 6 and sends it to the device as a set-system
 * request. The level starts from a preference keyed by "sound_level" plus the user's full phone
 * number, or "4" if none is stored. It is chosen in a list dialog and kept only as the text of
 * volText. Submitting shows a loading view and starts a 60-second timer. A reply broadcast
 * containing "setsys" ends the wait; on "200" the shown level is saved back under the same key.
 */
package com.jalriren.app.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalriren.app.R;
import com.jalriren.app.protocol.ImPushManager;
import com.jalriren.app.protocol.MessageBuilder;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 音量设置界面
 */
public class SetSysVolActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {
	/**
	 * Kept as a field so the negative button's listener can dismiss the dialog.
	 */
	private AlertDialog levelDialog;

	private Timer timer;
	private TimerTask timerTask;
	private int seconds = 0;
	private boolean needFinish = false;
	private Handler handler;
	private TextView volText;
	private Button confirmButton;
	private TextView titleText;

	/**
	 * 设置系统音量接收收到消息广播
	 */
	class SetSysVolReplyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Saves volText only on success, so a failed or timed-out request leaves the stored
			// level unchanged. The saved value is the text shown at reply time.
			String msg = intent.getExtras().getString("message");
			if (msg.contains("setsys")) {
				dismissLoading();
				if (msg.contains("200")) {
					showToast(R.string.set_datetime_success);
					prefs.putString("sound_level"+app.userSession.getFullPhone(SetSysVolActivity.this),volText.getText().toString());
				} else {
					handler.sendEmptyMessage(100);
				}
				if (timer != null) {
					timer.cancel();
					seconds = 0;
				}
				if (needFinish) {
					finishDelayed();
				}
			}
		}
	}

	private SetSysVolReplyReceiver receiver;

	protected void bindClickListeners() {
		volText.setOnClickListener(this);
	}

	/**
	 * Ticks once a second and, at 60 ticks, posts 101 and cancels itself. Any earlier countdown is
	 * cancelled first.
	 */
	protected void startTimer() {
		if (timer != null) {
			timer.cancel();
			seconds = 0;
		}
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				seconds++;
				if (seconds >= 60) {
					handler.sendEmptyMessage(101);
					if (timer != null) {
						timer.cancel();
						seconds = 0;
					}
				}
			}
		};
		timer.schedule(timerTask, 0, 1000);
	}

	protected void initViews() {
		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText(getString(R.string.set_vol_control));
		confirmButton = (Button) findViewById(R.id.bt_confirm);
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setText(getString(R.string.submit));
		volText = (TextView) findViewById(R.id.tv_volume);
		// The key includes the phone number, so each account keeps its own level.
		String volContent = prefs.getString("sound_level"+app.userSession.getFullPhone(this),"4");
		volText.setText(volContent);
	}

	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 100:
			showToast(R.string.operation_failed);
			break;
		case 101:
			dismissLoading();
			showToast(R.string.operation_overtime);
			break;
		}
		return false;
	}

	/**
	 * 提交音量
	 */
	public void submitVolume() {
		showLoading(getText(R.string.operation_waiting).toString());
		startTimer();

		String account = app.userSession.getFullPhone(this);
		String deviceId = app.getCurrentUser().getUsername();
		String volContent = volText.getText().toString();

		MessageBuilder mb = new MessageBuilder();
		// Mirrors the date request but with the time argument null and the volume text, e.g. "4".
		String reqMsg = mb.buildSetSys(mb.timeStamp(), account, deviceId,volContent, null);
		ImPushManager.sendRequest(this, reqMsg);// 发送请求
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_cancel:
			finish();
			break;
		case R.id.bt_confirm:
			submitVolume();
			break;
		case R.id.tv_volume:
			showLevelDialog();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c_sys_vol);

		initViews();
		bindClickListeners();

		receiver = new SetSysVolReplyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalriren.app.im.REPLY_RECEIVED");
		registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);

		handler = new Handler(this);
	}

	/**
	 * 音量等级对话框
	 */
	public void showLevelDialog() {

		// The dialog item index equals the level because the array lists "0" to "6" in order.
		// Tapping "5" sets the text to "5".
		final String[] levels = { "0", "1", "2", "3", "4", "5", "6" };
		levelDialog = new AlertDialog.Builder(this).setTitle(getText(R.string.sound_range))
				.setItems(levels, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int item) {
						volText.setText(item+"");
					}
				}).setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

						/**
						 * 取消对话框
						 */
						if (levelDialog != null && levelDialog.isShowing()) {
							levelDialog.dismiss();
						}
					}
				}).show();
	}

	@Override
	protected void onDestroy() {
		if (receiver != null) {
			this.unregisterReceiver(receiver);
		}
		if (timer != null) {
			timer.cancel();
			seconds = 0;
		}
		super.onDestroy();
	}

}
