/*
 * Screen for linking a device by IMEI, in two stages on one input field. While the code row is
 * visible, a confirm (iv_settings) click validates the typed or scanned IMEI and asks the server
 * whether the device already has an admin. A 200 reply hides that row and turns the field into
 * code entry, so the next confirm submits the code with the stored IMEI. A 300 reply opens the
 * device-info screen instead. A successful code submission saves the device as current user,
 * broadcasts a change and closes.
 */
package com.jalriren.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalriren.app.R;
import com.jalriren.app.http.RequestFactory;
import com.jalriren.app.http.callback.ResponseCallback;
import com.jalriren.app.http.request.HttpRequest;
import com.jalriren.app.http.request.PostRequest;
import com.jalriren.app.ui.entity.OldPersonInfo;
import com.jalriren.app.util.DeviceUtils;
import com.jalriren.app.util.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 添加设备
 */
public class AddAdminActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleView;

	private TextView scanButton;

	private Button confirmButton;

	private EditText imeiInput;

	/**
	 * Full phone of the signed-in user, read once in onCreate and sent by checkAdminExists.
	 */
	private String userName;
	/**
	 * Set during stage one and kept for stage two, when the field holds the code instead.
	 */
	private String imei;

	/**
	 * Its visibility marks the stage: visible means IMEI entry, gone means code entry.
	 */
	private RelativeLayout codeLayout;

	private TextView successHint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_admin);
		userName = app.userSession.getFullPhone(this);
		initViews();
		bindListeners();
	}

	
	/**
	 * 设置监听器
	 */
	protected void bindListeners() {
		scanButton.setOnClickListener(this);
	}

	/**
	 * 初始化UI
	 */
	protected void initViews() {
		scanButton = (TextView) findViewById(R.id.tv_add_admin_scan);
		titleView = (TextView) findViewById(R.id.tv_title_name);
		titleView.setText(R.string.add_devices);
		imeiInput = (EditText) findViewById(R.id.et_add_admin);
		// The title bar's settings button is reused as the confirm button and labelled "finish".
		confirmButton = (Button) findViewById(R.id.iv_settings);
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setText(getString(R.string.finish));
		codeLayout = (RelativeLayout) findViewById(R.id.rl_check_code);
		successHint = (TextView) findViewById(R.id.tv_add_admin_status);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Cancelled scans and results without data are ignored.
		if (Activity.RESULT_OK == resultCode && intent != null) {
			switch (requestCode) {
				// 100 is the request code onClick uses when starting CaptureActivity.
				case 100:
					String scanCode = intent.getStringExtra("result_code");
					// Scanned text goes into the field only if it matches the IMEI pattern.
					// setSelection then moves the cursor to the end.
					if (isValidImei(scanCode)) {
						imeiInput.setText(scanCode);
						imeiInput.setSelection(scanCode.length());
					}
					else {
						showToastById(R.string.invalid_imei);
					}
					break;

				default:
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		String code = "";
		switch (v.getId()) {
			case R.id.tv_add_admin_scan:
				startActivityForResult(new Intent(this, CaptureActivity.class), 100);
				break;

			case R.id.iv_settings:
				// Stage one: the field holds the IMEI, which must match the pattern before
				// anything is sent.
				if (codeLayout.getVisibility() == View.VISIBLE) {
					imei = imeiInput.getText().toString();
					if (!isValidImei(imei)) {
						showToastById(R.string.invalid_imei);
						return;
					}
				}
				else {
					// Stage two: the field holds the code, while imei keeps the value from stage
					// one.
					code = imeiInput.getText().toString();
				}

				// A stage-one IMEI that passed validation is never empty, so this check matters
				// for stage two, where imei is the stored value and may still be null.
				if (StringUtils.isEmpty(imei)) {
					showToast(R.string.imei_cannot_be_empty);
					return;
				}

				if (codeLayout.getVisibility() == View.VISIBLE) {
					checkAdminExists(imei);
				}
				else {
					if (StringUtils.isEmpty(code)) {
						showToast(R.string.code_cannot_be_empty);
						return;
					}
					submitAdminCode(code, imei);
				}
				break;

			case R.id.iv_back:
				finish();
				break;

			default:
				break;
		}
	}

	/**
	 * 提交验证码以添加设备
	 */
	private void submitAdminCode(String code, final String imei) {
		// Posts the user, IMEI, device udid, action "adduser" and the code as form parameters.
		showLoading(getString(R.string.loading_devices));
		String user = app.userSession.getFullPhone(this);
		String udid = DeviceUtils.getUdid(this);
		HttpRequest request = RequestFactory.createPostRequest();
		request.setUrl("https://api.app-server.example/user/attention.php");
		PostRequest formRequest = (PostRequest) request;
		formRequest.addParam("user", user);
		formRequest.addParam("imei", imei);
		formRequest.addParam("udid", udid);
		formRequest.addParam("action", "adduser");
		formRequest.addParam("code", code);
		formRequest.setContext(AddAdminActivity.this);
		formRequest.build()
		           .execute(new ResponseCallback() {
			@Override
			public void onResponse(JSONObject response, int errno, String errmsg) {
				dismissLoading();
				// On success, the server's content text is shown and the returned imei becomes the
				// current device. It is also saved under the key formed by the full phone plus
				// "_oldinfo_imei".
				if (errno == 0) {
					showToastText(response.optString("content"));
					OldPersonInfo user = new OldPersonInfo();
					user.setUsername(response.optString("imei"));
					app.setCurrentUser(user);
					prefs.putString(app.userSession.getFullPhone(AddAdminActivity.this) + "_oldinfo_imei", user.getUsername());
					notifyDeviceAdded();
				}
				else {
					showToastText(StringUtils.isEmpty(errmsg) ? getString(R.string.false_imei_code) : errmsg);
				}

			}
		});
	}

	/**
	 * 检查设备是否已有管理员
	 */
	private void checkAdminExists(final String imei) {
		showLoading(getString(R.string.loading_submit_imei));
		String udid = DeviceUtils.getUdid(this);
		HttpRequest request = RequestFactory.createPostRequest();
		request.setUrl("https://api.app-server.example/user/admingroup.php");
		PostRequest formRequest = (PostRequest) request;
		formRequest.addParam("user", userName);
		formRequest.addParam("imei", imei);
		formRequest.addParam("udid", udid);
		// With action "exists", errno picks the next step rather than only signalling success or
		// failure.
		formRequest.addParam("action", "exists");
		formRequest.setContext(this);
		formRequest.build()
		           .execute(new ResponseCallback() {
			@Override
			public void onResponse(JSONObject response, int errno, String errmsg) {
				dismissLoading();
				switch (errno) {
					// 200: switch to code entry by hiding the IMEI row, showing the success hint
					// and clearing the field with a code hint.
					case 200:
						codeLayout.setVisibility(View.GONE);
						successHint.setVisibility(View.VISIBLE);
						imeiInput.setText("");
						imeiInput.setHint(R.string.input_code);
						break;

					// 300: open OldInfoActivity for this IMEI with remark false and close this
					// screen. An empty imei stops here without navigating.
					case 300:
						if (StringUtils.isEmpty(imei)) {
							break;
						}

						Intent intent = new Intent(AddAdminActivity.this, OldInfoActivity.class);
						intent.putExtra("imei", imei);
						intent.putExtra("remark", false);
						startActivity(intent);
						finish();
						break;

					default:
						// Any other errno shows the server message, or a fallback when it is
						// empty.
						showToastText(StringUtils.isEmpty(errmsg) ? getString(R.string.false_imei_code) : errmsg);
						break;

				}
			}
		});
	}

	/**
	 * 通知已添加设备
	 * 
	 */
	private void notifyDeviceAdded() {
		Intent intent = new Intent("com.jalriren.app.ACTION_DEVICE_INFO_CHANGED");
		// Marks this device-change broadcast as an added device. The activity then finishes
		// itself.
		intent.putExtra("is_add_device", true);
		sendBroadcast(intent);
		finish();
	}

	// Check if the imei is valid
	public static boolean isValidImei(String imei) {

		// Null or empty input fails before the regex is built.
		if (TextUtils.isEmpty(imei)) return false;
		// Accepts exactly 14 or 15 ASCII letters or digits. For example, 15 digits pass, while a
		// 16-character or hyphenated string fails.
		String regex = "^[0-9a-zA-Z]{14,15}$";
		Matcher mat = Pattern.compile(regex).matcher(imei);
		return mat.matches();
	}
	
	
}
