/*
 * Adds an administrator to a device in two steps on one screen: an IMEI entered or scanned on the
 * main layout, then an invitation code on the verification view. The scan screen's result fills
 * the input field. The confirm tap either checks that the IMEI exists, via an "exists" POST, or
 * posts user, IMEI, device id and code with action "adduser". When the screen started with request
 * code 101 reports RESULT_OK, this screen returns result code 101 to its caller and closes.
 */
package com.jalriren.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a.a.a.x;
import com.jalriren.app.BaseActivity;
import com.jalriren.app.R;
import com.jalriren.app.f.HttpUtil;
import com.jalriren.app.i.DeviceUtils;
import com.jalriren.app.i.StringUtil;

public class AddAdminActivity extends BaseActivity implements View.OnClickListener {

	/*** titlebar  start ***/
	private TextView titleView;
	private TextView scanView;
	private Button rightButton;
	/***titlebar  end ***/
	private String userName;
	/**
	 * Holds the value from the first step, kept while the same field is reused for the invitation
	 * code.
	 */
	private String code;
	EditText invitationCodeEdit;
	/**
	 * Also the result code expected back from the scan screen.
	 */
	private final int requestScanCode = 100;
	private final int requestAddDevice = 101;
	RelativeLayout mainLayout;
	TextView verificationLayout;

	@Override
	protected void initView() {
		scanView = (TextView) findViewById(R.id.scan);
		titleView = (TextView) findViewById(R.id.public_titlebar_title);
		titleView.setText(getStringById(R.string.add_admin));
		invitationCodeEdit = (EditText) findViewById(R.id.et_invitationcode);
		rightButton = (Button) findViewById(R.id.public_titlebar_button_right);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(getString(R.string.confirm));
		mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
		verificationLayout = (TextView) findViewById(R.id.verification_layout);
	}

	@Override
	protected void initListener() {
		scanView.setOnClickListener(this);
	}

	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The scan result is accepted only when the result code equals 100, not RESULT_OK; the
		// scanned value is read from the "imei" extra.
		if (requestScanCode == requestCode && requestScanCode == resultCode) {
			String result = data.getStringExtra("imei");
			invitationCodeEdit.setText(result);
		} else if(requestAddDevice == requestCode && Activity.RESULT_OK == resultCode) {
			// 101 is the result AddDeviceActivity waits for before closing itself.
			setResult(requestAddDevice);
			finish();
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
			// Local code is the invitation code from the second step; this.code is the first-step
			// value.
			String code = "";
			if (mainLayout.getVisibility() == View.VISIBLE) {
				this.code = invitationCodeEdit.getText().toString();
				// Example: "12345" (5 chars) switches to the code step and clears the field; a
				// 15-char entry stays here and goes on to the existence check.
				if (this.code.length()<14) {
					mainLayout.setVisibility(View.GONE);
					verificationLayout.setVisibility(View.VISIBLE);
					invitationCodeEdit.setText("");
					invitationCodeEdit.setHint(R.string.input_invitation_code);
					break;
				}
			}else{
				code = invitationCodeEdit.getText().toString();
			}
			// In the second step, this.code still holds the first-step value, so an empty first
			// entry is reported here.
			if (StringUtil.isEmpty(this.code)){
				showToast(R.string.input_imei);
				break;
		    }
			if (mainLayout.getVisibility() == View.VISIBLE) {
				//通过IMEI添加管理员
				addAdminByImei(this.code);
			}else if(StringUtil.isEmpty(code)){
				showToast(R.string.input_key_code);
			}else{
				// Arguments go as invitation code first, then the first-step value sent as "imei".
				addAdminByCode(code, this.code);
			}
			break;
		default:
			break;
		}
	}


	/**
	 * 
	 * 功能描述：通过注册码、IMEI添加关爱设备
	 * @param: @param invitationCode
	 * @param: @param imei 
	 * @return: void
	 */
	private void addAdminByCode(String invitationCode, String imei) {
		showLoading(getString(R.string.add_carefor));
		String user = AppSession.getSession().getUsername(this);
		String udid = DeviceUtils.getUdid(this);
		x requestParams = new x();
		requestParams.b("user", user);
		requestParams.b("imei", imei);
		requestParams.b("udid", udid);
		requestParams.b("code", invitationCode);
		requestParams.b("action", "adduser");
		HttpUtil.post("https://server.example/user/attention.php", requestParams, new AttentionCallback(this));
	}
	
	/**
	 * 
	 * 功能描述：通过IMEI查询设备是否存在
	 * @param:@param imei 
	 * @return: void
	 */
	private void addAdminByImei(String imei){
		showLoading(getString(R.string.add_device));
		String udid = DeviceUtils.getUdid(this);
		x requestParams = new x();
		requestParams.b("user", userName);
		requestParams.b("imei", imei);
		requestParams.b("udid", udid);
		requestParams.b("action", "exists");
		// The IMEI is passed to the callback as well, so it can act on that device once the server
		// replies.
		HttpUtil.post("https://server.example/user/admingroup.php", requestParams, new DeviceExistsCallback(this, imei));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_admin);
		// Loaded before initView, because addAdminByImei sends this field rather than reading the
		// session again.
		userName = AppSession.getSession().getUsername(this);
		initView();
		initListener();
	}

}
