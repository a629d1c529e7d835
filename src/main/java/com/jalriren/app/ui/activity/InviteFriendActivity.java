/*
 * Gathers phone numbers from the inherited contact picker and an optional typed number, asks the
 * server for invite text, and opens the SMS app addressed to all of them with that text.
 * submitContacts builds phoneNumbers as a comma-terminated string, and sendInviteSms turns it into
 * recipients once the server reply arrives. The reply's text is also kept in inviteContent. An SMS
 * content observer compares it with the newest outbox or sent message and resets the form on a
 * match. The observer is registered either straight away in onCreate or after the READ_SMS request
 * is granted, and it is unregistered in onDestroy.
 */
package com.jalriren.app.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.jalriren.app.R;
import com.jalriren.app.http.RequestFactory;
import com.jalriren.app.http.callback.ResponseCallback;
import com.jalriren.app.http.request.PostRequest;
import com.jalriren.app.ui.entity.SystemContactsEntity;
import com.jalriren.app.util.DeviceUtils;
import com.jalriren.app.util.PermissionUtils;
import com.jalriren.app.util.StringUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class InviteFriendActivity extends SetPhoneBookActivity {
	private String phoneNumbers = "";
	private MyServiceReceiver smsReceiver;
	private RelativeLayout tipLayout;
	private ImageView tipImage;
	private String inviteContent;
	private SmsObserver smsObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the value is already in place while the parent's onCreate
		// runs.
		syncPhoneBook = false;
		super.onCreate(savedInstanceState);
		setTitleText(getString(R.string.addbyinputnumber));
		nameEdit.setVisibility(View.GONE);
		tipLayout = (RelativeLayout) findViewById(R.id.rl_tip);
		tipImage = (ImageView) findViewById(R.id.tip_img);
		emptyView.setText(R.string.selectfromloginmobile);
		historyLayout.setVisibility(View.GONE);
		tipLayout.setVisibility(View.GONE);
		tipImage.setVisibility(View.GONE);

		// Request code 4096 is the one onRequestPermissionsResult checks. When the helper returns
		// true, observer registration waits for that callback.
		if (PermissionUtils.requestPermissionsIfMissing(this, 4096, Manifest.permission.READ_SMS)) {
			// wait for user granting permission
		} else {
			uploadFamilyContacts();
		}

		selectContactsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InviteFriendActivity.this, SelectSystemContactsActivity.class);
				intent.putExtra("noMax", true);
				startActivityForResult(intent, 99);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Each is released only if it was created, because the observer exists only when READ_SMS
		// is held.
		if (smsReceiver != null) {
			unregisterReceiver(smsReceiver);
		}
		if (smsObserver != null) {
			getContentResolver().unregisterContentObserver(smsObserver);
		}
		super.onDestroy();
	}

	@Override
	public void submitContacts() {
		// Null editor text counts as empty, and surrounding spaces are trimmed before validation.
		String linkerPhone = phoneEdit.getText() == null
				? "" : phoneEdit.getText().toString().trim();
		int errorMessageId;

		// Accepts an empty field or 1 to 11 digits only. "13800138000" passes, while a 12-digit or
		// "+"-prefixed number shows the linker-phone message instead.
		if (StringUtils.isEmpty(linkerPhone) || linkerPhone.matches("\\d{1,11}")) {
			ArrayList<SystemContactsEntity> systemContactsEntities = collectContacts();
			if (!StringUtils.isEmpty(linkerPhone)) {
				SystemContactsEntity systemContactsEntity = new SystemContactsEntity();
				systemContactsEntity.setPhone(linkerPhone);
				systemContactsEntities.add(systemContactsEntity);
			}
			// Cleared on each submit so numbers from an earlier attempt are not sent again.
			// Entries "111" and "222" give "111,222,", whose trailing comma sendInviteSms strips.
			phoneNumbers = "";
			if (systemContactsEntities != null && systemContactsEntities.size() != 0) {
				for (SystemContactsEntity systemContactsEntity : systemContactsEntities) {
					phoneNumbers += systemContactsEntity.getPhone() + ",";
					Log.i("life", phoneNumbers);
				}
				loadFamilyContacts();
				return;
			}
			// Reached only when nothing was picked and nothing was typed.
			errorMessageId = R.string.pleaseselectphonebook;
		} else {
			errorMessageId = R.string.table_title_linkerPhone;
		}
		showToast(errorMessageId);
	}

	public class MyServiceReceiver extends BroadcastReceiver {
		InviteFriendActivity activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Only a RESULT_OK broadcast result resets the form. Other codes and any exception
				// are ignored.
				switch (getResultCode()) {
					case Activity.RESULT_OK:
						System.out.println("SMS_OK");
						activity.resetForm();
						break;
					default:
						break;
				}
			} catch (Exception e) {
				e.getStackTrace();
			}
		}
	}

	/**
	 * Relies on phoneNumbers holding at least one comma, which submitContacts guarantees before it
	 * starts the request. "111,222," is cut to "111,222", split, and joined as "111;222;". The
	 * final ";" is then dropped, giving "smsto:111;222".
	 */
	private void sendInviteSms(JSONObject json) {
		if (json == null) return;
		String inviteContent = json.optString("content");
		String phoneNumber = "";
		if (StringUtils.isEmpty(inviteContent)) {
			return;
		}
		// Stored before the SMS app opens so the observer can recognise the sent message.
		this.inviteContent = inviteContent;
		String[] phoneNumberSet = phoneNumbers.substring(0, phoneNumbers.lastIndexOf(",")).split(",");

		for (String phoneNum : phoneNumberSet) {
			phoneNumber += phoneNum + ";";
		}

		Uri uri = Uri.parse("smsto:" + phoneNumber.substring(0, phoneNumber.length() - 1));
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		intent.putExtra("sms_body", inviteContent);
		startActivityForResult(intent, 98);
	}

	/**
	 * Does nothing without a current user. Otherwise it posts the "sendcode" action, sending the
	 * username as "imei". The loading dialog closes on every reply. Code 0 hands the JSON to
	 * sendInviteSms; any other code shows the server message or a fallback.
	 */
	private void loadFamilyContacts() {
		if (app.getCurrentUser() == null) return;
		showLoading(getString(R.string.loading_Text));
		String user = app.userSession.getFullPhone(this);
		String imei = app.getCurrentUser().getUsername();
		String udid = DeviceUtils.getUdid(this);

		PostRequest request =
				(PostRequest) RequestFactory.createPostRequest();
		request.setUrl("https://api.example/user/attention.php");
		request.addParam("user", user);
		request.addParam("imei", imei);
		request.addParam("udid", udid);
		request.addParam("action", "sendcode");
		request.setContext(this);

		request.build().execute(
				new ResponseCallback() {
					@Override
					public void onResponse(JSONObject json, int responseCode, String msg) {
						dismissLoading();
						if (responseCode == 0) {
							sendInviteSms(json);
						} else {
							showToastText(!StringUtils.isEmpty(msg) ? msg : getString(R.string.invalidatainfo));
						}

					}
				}
		);
	}

	private void uploadFamilyContacts() {
		smsObserver = new SmsObserver(this, handler);
		getContentResolver().registerContentObserver(
				Uri.parse("content://sms"), true, smsObserver);
	}

	public class SmsObserver extends ContentObserver {
		private Uri outboxUri = Uri.parse("content://sms/outbox");
		private Uri sentUri = Uri.parse("content://sms/sent");
		private ContentResolver contentResolver;
		private String[] projection = new String[]{"body"};

		public SmsObserver(Context context, Handler handler) {
			super(handler);
			contentResolver = context.getContentResolver();
			Log.i("SmsObserver", "My Oberver on create");
		}

		@Override
		public void onChange(boolean selfChange) {
			Log.i("SmsObserver", "sms onChange###### ");
			// Until a server reply has set inviteContent, or while no contacts are picked, nothing
			// is queried.
			if (contentResolver != null && collectContacts() != null && collectContacts().size() > 0 && inviteContent != null) {
				try {
					// Newest outbox message first. The sent box is checked only when the outbox
					// query returns no rows.
					Cursor cursor = contentResolver.query(outboxUri, null, null, null, "date desc");
					if (cursor != null && cursor.getCount() > 0) {
						if (cursor.moveToFirst()) {
							String body = cursor.getString(cursor.getColumnIndex("body"));
							if (body != null) {
								// A contains check still matches when the user adds words around
								// the invite text.
								if (body.contains(inviteContent)) {
									resetForm();
								}

							}
						}
					} else {
						if (cursor != null) {
							cursor.close();
						}
						cursor = contentResolver.query(sentUri, null, null, null, "date desc");
						if (cursor != null && cursor.moveToFirst()) {
							String body = cursor.getString(cursor.getColumnIndex("body"));
							if (body != null) {
								if (body.contains(inviteContent)) {
									resetForm();
								}
							}
						}
					}
					// Closes whichever cursor is still open: the outbox one in the first branch,
					// or the sent one after the fallback.
					if (cursor != null) {
						cursor.close();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Any denial stops here. An empty results array passes this loop, so request 4096 then
		// registers the observer.
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return;
			}
		}

		switch (requestCode) {
			case 4096:
				uploadFamilyContacts();
				break;
			default:
				break;
		}
	}
}
