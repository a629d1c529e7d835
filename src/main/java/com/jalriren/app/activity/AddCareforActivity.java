/*
 * Adds a care device from two fields: an invitation code or key, and an IMEI or mobile number that
 * can be filled by scanning. The confirm tap requires both fields and picks one of two requests by
 * the code's length. Exactly four characters posts it as a registration code to the attention
 * endpoint. Any other length posts it as a password with the second field as mobile. The OK button
 * only hides the SMS help panel.
 */
package com.jalriren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a.a.a.x;
import com.jalriren.app.BaseActivity;
import com.jalriren.app.R;
import com.jalriren.app.f.HttpUtil;
import com.jalriren.app.i.DeviceUtils;
import com.jalriren.app.i.StringUtil;

public class AddCareforActivity extends BaseActivity implements View.OnClickListener {

	/*** titlebar start ***/
	private TextView titleView;
	private Button rightButton;
	/*** titlebar end ***/
	private EditText invitationCodeEdit;
	private EditText oldImeiEdit;
	/**
	 * The scan screen must return this same value as its result code for the result to be used.
	 */
	private final int requestScanCode = 100;
	
	private LinearLayout scanLayout;
	
	private RelativeLayout smsHelpLayout;
	
	private Button okButton;

	@Override
	protected void initView() {
		smsHelpLayout = (RelativeLayout) findViewById(R.id.sms_help);
		okButton = (Button) findViewById(R.id.ok);
		scanLayout = (LinearLayout) findViewById(R.id.scan);
		titleView = (TextView) findViewById(R.id.public_titlebar_title);
		titleView.setText(getString(R.string.add_carefor_title));
		rightButton = (Button) findViewById(R.id.public_titlebar_button_right);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(getString(R.string.complete));
		invitationCodeEdit = (EditText) findViewById(R.id.et_invitationcode);
		oldImeiEdit = (EditText) findViewById(R.id.et_input_old_imei);
	}

	@Override
	protected void initListener() {
		scanLayout.setOnClickListener(this);
		okButton.setOnClickListener(this);
	}

	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (requestScanCode == requestCode && requestScanCode == resultCode) {
			String result = data.getStringExtra("imei");
			// The scanned "imei" extra fills the second field, not the invitation field.
			oldImeiEdit.setText(result);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_titlebar_image_left:
			finish();
			break;
		case R.id.scan:
			Intent scanIntent = new Intent(this, CaptureActivity.class);
			startActivityForResult(scanIntent, requestScanCode);
			break;
		case R.id.public_titlebar_button_right:
			
			String code = invitationCodeEdit.getText().toString();
			String oldImei = oldImeiEdit.getText().toString();
			// The invitation field is checked first, so with both empty only its prompt is shown.
			if (StringUtil.isEmpty(code)){
				showToast(R.string.input_invitation_code);
				break;
			}
			if (StringUtil.isEmpty(oldImei)){
				showToast(R.string.input_imei);
				break;
			}
			
			//通过注册码添加关爱设备
			if (code.length() == 4) {
				addCareforByCode(code, oldImei);
			}
			else
			{
				addCareforByMobile(oldImei, code);
			}
			break;
		case R.id.ok:
			
			smsHelpLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}


	/**
	 * 
	 * 功能描述：通过注册码添加关爱设备
	 * @param: @param invitationCode
	 * @param: @param imei 
	 * @return: void
	 */
	final void addCareforByCode(String invitationCode, String imei) {
		showLoading(getString(R.string.add_carefor));
		String user = AppSession.getSession().getUsername(this);
		String udid = DeviceUtils.getUdid(this);
		x requestParams = new x();
		requestParams.b("user", user);
		// The value is sent under the "mobile" key even though it arrives here as imei.
		requestParams.b("mobile", imei);
		requestParams.b("udid", udid);
		requestParams.b("code", invitationCode);
		requestParams.b("action", "adduser");
		// The callback is given the same value, so it can refer to it once the server replies.
		HttpUtil.post("https://server.example/user/attention.php", requestParams, new CareforAddCallback(this, imei));
	}
	
	/**
	 * 
	 * 功能描述：通过手机号添加关爱设备
	 * @param: @param mobile
	 * @param: @param key 
	 * @return: void
	 */
	private void addCareforByMobile(String mobile, String key){
		showLoading(getString(R.string.add_device));
		String udid = DeviceUtils.getUdid(this);
		String user = AppSession.getSession().getUsername(this);
		x requestParams = new x();
		requestParams.b("user", user);
		requestParams.b("mobile", mobile);
		requestParams.b("udid", udid);
		// The invitation-field text is sent as the password.
		requestParams.b("pass", key);
		requestParams.b("action", "adduser");
		// The callback receives the mobile, user and key that were sent.
		HttpUtil.post("https://server.example/user/admingroup.php", requestParams, new DeviceAddCallback(this, mobile, user, key));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_carefor);
		initView();
		initListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
