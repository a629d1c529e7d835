/*
 * Reuses SetPhoneBookActivity's contact screen to invite people by SMS, hiding the name and
 * history widgets and routing the add-layout click to InviteClickListener. submitContacts checks
 * the typed number, merges it with the built contact list into a comma-terminated phoneNumbers
 * string, and calls uploadFamilyContacts. That sends a GET with action sendcode, handled by
 * VerifyCodeCallback. sendInviteSms takes the reply's "content" and opens an SMS composer
 * addressed to every collected number. The SMS content observer registered in onCreate and any
 * sent receiver are unregistered in onDestroy.
 */
package com.jalriren.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.a.a.a.x;
import com.alibaba.fastjson.JSONObject;
import com.jalriren.app.R;
import com.jalriren.app.entity.SystemContactsEntity;
import com.jalriren.app.http.HttpUtil;
import com.jalriren.app.util.DeviceUtils;
import com.jalriren.app.util.StringUtil;

import java.util.ArrayList;

/**
 * 邀请亲友页面
 */
public class InviteFriendActivity extends SetPhoneBookActivity {
	
	private RelativeLayout nameLayout;
	private ImageView lineView;
	
	/**
	 * Each number is followed by a comma, e.g. "111,222,"; sendInviteSms strips the last one.
	 */
	private String phoneNumbers = "";
	/**
	 * Request code passed with the SMS composer intent.
	 */
	private final int requestCode = 98;
	private String smsSendAction = "SMS_SEND_ACTIOIN";
	private SmsSentReceiver smsReceiver;
	private SmsObserver smsObserver;
	String inviteContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so that the value is already in place while the parent's
		// onCreate runs.
		fetchOnCreate = false;
		
		super.onCreate(savedInstanceState);
		
		showTitle(getString(R.string.invite_friend_title));
		
		nameInput.setVisibility(View.GONE);
		nameLayout = (RelativeLayout)findViewById(R.id.name_layout);
		lineView = (ImageView)findViewById(R.id.line);
		tipsText.setText(R.string.invite_tips);
		
		historyLayout.setVisibility(View.GONE);
		nameLayout.setVisibility(View.GONE);
		lineView.setVisibility(View.GONE);
		
		smsObserver = new SmsObserver(this, this, new Handler());
		getContentResolver().registerContentObserver(Uri.parse("content://sms"), 
				true, smsObserver);
		
		phonebookAddLayout.setOnClickListener(new InviteClickListener(this));
	}
	
	@Override
	protected void onDestroy() {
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
		// Accepts an empty field or 1–11 digits only: "12345" passes, while "+86123" or "12a"
		// shows the mobile_tips toast.
		Editable phoneNumberEditable = mobileInput.getText();
		if (StringUtil.isEmpty(phoneNumberEditable.toString()) ||
				phoneNumberEditable.toString().matches("\\d{1,11}")) {

			// Contacts picked through the parent screen, plus the typed number when present.
			ArrayList<SystemContactsEntity> contactList = buildContactList();

			Editable mobileEditable = mobileInput.getText();
			if (mobileEditable != null) {
				String mobile = mobileEditable.toString();
				if (!StringUtil.isEmpty(mobile)) {
					SystemContactsEntity _contactsEntity = new SystemContactsEntity();
					_contactsEntity.setPhoneNumber(mobile);
					contactList.add(_contactsEntity);
				}
			} 
			
			 // Rebuilt on every submit, so numbers from an earlier attempt are not carried over.
			 phoneNumbers = "";
			for (SystemContactsEntity _contactsEntity : contactList) {
				 phoneNumbers = phoneNumbers + _contactsEntity.getPhoneNumber() + ",";

				Log.i("life", phoneNumbers);
			}
		
			// An empty list (nothing picked and nothing typed) only shows a toast and sends no
			// request.
			if (contactList != null && contactList.size() != 0) {
				
				uploadFamilyContacts();
			} else {
				
				showToast(R.string.phonebook_mobile_null);
			}
		} else {
			
			showToast(R.string.mobile_tips);
		}
	}
	
	private void uploadFamilyContacts() {
		// Without old info in the session, nothing is sent and no feedback is shown.
		if (AppSession.getOldInfo() != null) {		
			showToast(getString(R.string.loading));
			
			String username = AppSession.getUser().getUsername(InviteFriendActivity.this);
			String imei = AppSession.getOldInfo().getImei();
			String udid = DeviceUtils.getUdid(InviteFriendActivity.this);
			x params = new x();
			params.b("user", username);
			params.b("imei", imei);
			params.b("udid", udid);
			params.b("action", "sendcode");
			String url = "https://api.guardian.example/user/attention.php";
			
			HttpUtil.get(url,
					params, new VerifyCodeCallback(InviteFriendActivity.this));
		}
	}
	
	/**
	 * Traced: "111,222," is cut at the last comma to "111,222", split, and joined as "111;222;",
	 * then the trailing ";" is dropped, giving "smsto:111;222". phoneNumbers must contain at least
	 * one comma.
	 */
	private void sendInviteSms(JSONObject jObject){
		// Also kept in inviteContent for later use by this activity.
		String content = inviteContent = jObject.getString("content");
		
		String[] phoneNumbersArray = phoneNumbers.substring(0, phoneNumbers.lastIndexOf(",")).split(",");
		
		String intentPhoneNumbers = "";
		for (String phoneNumber : phoneNumbersArray) {
			intentPhoneNumbers += phoneNumber + ";";
		}
		
		Uri uri = Uri.parse("smsto:" + intentPhoneNumbers.substring(0, intentPhoneNumbers.length()-1));
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		intent.putExtra("sms_body", content);
		startActivityForResult(intent, requestCode);
	}

}
