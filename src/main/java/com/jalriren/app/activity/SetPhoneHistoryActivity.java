/*
 * Shows the contact list passed in through the list extra and lets the user delete the selected
 * entries. Delete sends a delete phone-book command to the device through RequestSender and starts
 * a one-second timeout timer, with replies caught by the registered broadcast receiver.
 * deleteFromServer posts the same selection to the server under action delmobile. Every exit
 * passes through finish, which returns removedContacts with RESULT_OK. SetPhoneBookActivity uses
 * that result to drop matching entries from its own selection.
 */
package com.jalriren.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.a.a.a.x;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalriren.app.BaseActivity;
import com.jalriren.app.R;
import com.jalriren.app.adapter.HistoryAdapter;
import com.jalriren.app.command.DeviceCommandBuilder;
import com.jalriren.app.command.RequestSender;
import com.jalriren.app.entity.SystemContactsEntity;
import com.jalriren.app.http.HttpUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 历史联系人
 */
public class SetPhoneHistoryActivity extends BaseActivity implements View.OnClickListener {

	/** UI */
	private TextView titleText;
	private Button rightButton;
	/* 联系人列表 */
	private ListView contactList;
	HistoryAdapter historyAdapter;

	/* Timer */
	Timer timer;
	int tickCount = 0;
	private TimerTask timerTask;

	/* 广播接收器 */
	private HistoryReplyReceiver replyReceiver;

	/* 联系人列表 */
	ArrayList contacts = new ArrayList();
	/*
	 * Selected contacts
	 */
	ArrayList selectedContacts = new ArrayList();

	/**
	 * Always returned to the caller by finish as the list extra.
	 */
	ArrayList removedContacts = new ArrayList();

	
	/**
	 * 移除历史联系人
	 */
	private void deleteSelected() {
		// Nothing is sent when no contact is selected.
		if (null == selectedContacts || selectedContacts.size() <= 0) {
			showToast(R.string.phonebook_history_null);
			return;
		}
		showLoading(getText(R.string.setting).toString());
		
		String username = AppSession.getAccount()
				.getUsername(this);
		String imei = AppSession.getDevice().getImei();
		DeviceCommandBuilder builder = new DeviceCommandBuilder();
		String command = builder.buildDeletePhoneBookCommand(builder.nextSerial(),
				username, imei, selectedContacts);
		RequestSender.send(this, command);

		startTimer();

	}

	/**
	 * Posts the selected contacts as mobile/name objects with the device IMEI under action
	 * delmobile. The reply goes to DeleteMobileResponseHandler.
	 */
	final void deleteFromServer() {
		JSONArray jsonArray = new JSONArray();

		for (Iterator iterator = selectedContacts.iterator(); iterator
				.hasNext();) {
			SystemContactsEntity contact = (SystemContactsEntity) iterator
					.next();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("mobile", contact.getPhoneNumber());
			jsonObject.put("name", contact.getContactsName());
			jsonArray.add(jsonObject);
		}

		x params = new x();
		params.b("action", "delmobile");
		params.b("imei", AppSession.getDevice().getImei());
		params.b("data", jsonArray.toJSONString());
		HttpUtil.post("https://api.watch.example/user/setinfo.php",
				params, new DeleteMobileResponseHandler(this));
	}

	protected void initViews() {
		contactList = (ListView) findViewById(R.id.set_phone_book_list);
		titleText = (TextView) findViewById(R.id.public_titlebar_title);
		titleText.setText(getString(R.string.history));
		rightButton = (Button) findViewById(R.id.public_titlebar_button_right);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(getString(R.string.delete));
		rightButton.setTextColor(Color.WHITE);
		// Clearing the background makes the right button appear as plain white text.
		rightButton.setBackgroundDrawable(null);
		rightButton.setTextSize(18);
	}

	protected void bindListeners() {
		contactList
				.setOnItemClickListener(new HistoryItemClickListener(
						SetPhoneHistoryActivity.this));
		rightButton.setOnClickListener(this);
	}

	/**
	 * Every exit, including the back key and the title-bar back button, passes through here. So
	 * the caller always receives RESULT_OK with removedContacts.
	 */
	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putParcelableArrayListExtra("list", removedContacts);
		setResult(Activity.RESULT_OK, intent);
		super.finish();
	}

	/**
	 * 开启定时器
	 */
	protected void startTimer() {
		if (timer != null) {
			timer.cancel();
		}
		// Set to zero on every restart, whether or not an earlier timer existed.
		tickCount = 0;
		timer = new Timer();
		timerTask = new HistoryTimeoutTask(SetPhoneHistoryActivity.this);
		timer.schedule(timerTask, 0, 1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_titlebar_button_right:
			deleteSelected();
			break;
		case R.id.public_titlebar_image_left:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setphonebookhistory);

		initViews();// 初始化控件
		bindListeners();// 绑定事件监听器
		// contacts is replaced by the extra. When the extra is absent, no adapter is set.
		contacts = getIntent().getParcelableArrayListExtra("list");
		if (contacts != null) {
			historyAdapter = new HistoryAdapter(SetPhoneHistoryActivity.this,
					contacts);
			contactList.setAdapter(historyAdapter);
		}

		replyReceiver = new HistoryReplyReceiver(this);
		IntentFilter itFilter = new IntentFilter();
		itFilter.addAction("com.aliguli.jalriren.im.REPLY_RECEIVED");
		this.registerReceiver(replyReceiver, itFilter);

	}

	@Override
	protected void onDestroy() {// 解除广播接收器
		super.onDestroy();
		// The timer is cancelled so its task stops once the screen is gone.
		if (timer != null) {
			timer.cancel();
		}
		// unregisterReceiver throws when the receiver is not registered, so the call is wrapped
		// and any exception is ignored.
		try {
			if (replyReceiver != null) {
				unregisterReceiver(replyReceiver);
			}

		} catch (Exception e) {

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is consumed and sent through finish so the result is always set.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
