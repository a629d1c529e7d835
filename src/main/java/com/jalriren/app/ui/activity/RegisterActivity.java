/*
 * Collects a phone number and password, checks them locally and posts a registration request. The
 * country code defaults to 0086, becomes 0039 when the locale string contains "it", and can be
 * replaced by the result of CountryCodeActivity (request 2000). On success, the entered username,
 * password and country code are returned to the caller through setResult and the screen finishes.
 */
package com.jalriren.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalriren.app.R;
import com.jalriren.app.http.RequestFactory;
import com.jalriren.app.http.callback.ResponseCallback;
import com.jalriren.app.http.request.HttpRequest;
import com.jalriren.app.http.request.PostRequest;
import com.jalriren.app.util.DeviceUtils;
import com.jalriren.app.util.HashUtils;
import com.jalriren.app.util.StringUtils;

import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleText;
	private TextView declareLink;

	private TextView countryCodeText;

	private EditText usernameEdit, passwordEdit;
	private EditText confirmEdit;

	/**
	 * Captured from the fields at submit time and kept as fields so that the response callback can
	 * return them in the result intent.
	 */
	private String username, password, confirmPassword, countryCode;

	/**
	 * Four-digit code with leading zeros; the "+" label shown to the user drops the first two
	 * characters.
	 */
	public RegisterActivity() {
		this.countryCode = "0086";
	}

	/**
	 * 向服务器提交注册信息
	 */
	private void submitRegistration() {

		this.username = usernameEdit.getText().toString();
		this.password = passwordEdit.getText().toString();
		this.confirmPassword = confirmEdit.getText().toString();

		if (StringUtils.isEmpty(this.username)) {
			showMessage(getString(R.string.account_hint_phone));
			return;
		}

		if (StringUtils.isEmpty(this.password)) {
			showMessage(getString(R.string.account_hint_password));
			return;
		}

		// The password must be 6 to 20 letters, digits or underscores: "abc_123" passes, while
		// "abc12" (five characters) fails.
		if (!this.password.matches("[a-zA-Z0-9_]{6,20}")) {
			showToastById(R.string.account_err_password_not_valid);
			return;
		}

		// The confirm field must be non-empty and exactly equal to the password.
		if (StringUtils.isEmpty(this.confirmPassword) || !this.password.equals(this.confirmPassword)) {
			showToastById(R.string.account_confirm_password_notvalid);
			return;
		}

		// 提交数据
		showLoading(getString(R.string.tips_submitting));

		// The account id is the country code followed by the number, e.g. "0086" + "123456789"
		// gives "0086123456789".
		final String user = this.countryCode + this.username;
		final String udid = DeviceUtils.getUdid(RegisterActivity.this);

		// The request carries udid, the combined user id, the password as "upass", a "pwd" hash of
		// udid + user + password plus a fixed suffix, and the country code.
		HttpRequest request = RequestFactory.createPostRequest();
		request.setUrl("https://server.example/user/register.php");
		((PostRequest) request).addParam("udid", udid);
		((PostRequest) request).addParam("user", user);
		((PostRequest) request).addParam("upass", password);
		((PostRequest) request).addParam("pwd", HashUtils.hash(udid + user + password + "<SIGN_SALT>"));
		((PostRequest) request).addParam("country", countryCode);
		((PostRequest) request).setContext(this);
		((PostRequest) request).build().execute(new ResponseCallback() {

			@Override
			public void onResponse(JSONObject path, int code, String pwd) {
				dismissLoading();
				if (code == 0) {
					// Records an analytics event named "register".
					MobclickAgent.onEvent(RegisterActivity.this, "register");
					showToastById(R.string.toast_register_success);
					// The caller receives the number without the country code, plus the password
					// and the code as separate extras.
					Intent intent = new Intent();
					intent.putExtra("username", username);
					intent.putExtra("password", password);
					intent.putExtra("countryCode", countryCode);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					// Falls back to a generic failure text when the server sends no message.
					showToastText(StringUtils.isEmpty(pwd) ? getString(R.string.account_request_falid) : pwd);
				}
			}
		});
	}

	protected void bindListeners() {

		this.countryCodeText.setOnClickListener(this);
		this.declareLink.setOnClickListener(this);
	}

	protected void initViews() {
		this.declareLink = (android.widget.TextView) findViewById(R.id.register_declare_text);
		this.titleText = (TextView) findViewById(R.id.title_text);
		// The title string is formatted with the app name.
		this.titleText.setText(getString(R.string.account_register_title, getString(R.string.app_name)));
		this.countryCodeText = (TextView) findViewById(R.id.country_code);
		this.countryCodeText.setText("+86");
		// The locale's string form is lowercased and tested for the substring "it", e.g. "it_IT"
		// switches the default to 0039.
		String lan = getResources().getConfiguration().locale.toString();
		if (lan.toLowerCase().contains("it")) {
			this.countryCode = "0039";
			this.countryCodeText.setText("+39");
		}

		this.usernameEdit = (EditText) findViewById(R.id.username_edit);
		this.passwordEdit = (EditText) findViewById(R.id.password_edit);
		this.confirmEdit = (EditText) findViewById(R.id.confirm_password_edit);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		if (requestCode == 2000) {
			if (resultCode == RESULT_OK) {
				String countryName = data.getStringExtra("name");
				this.countryCode = data.getStringExtra("code");
				// Expects the code as four digits with two leading zeros, so "0039" is shown as
				// "+39".
				this.countryCodeText.setText("+" + this.countryCode.substring(2));
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.country_code:
				intent = new Intent();
				intent.setClass(RegisterActivity.this, CountryCodeActivity.class);
				// Request code 2000 is the one onActivityResult checks.
				startActivityForResult(intent, 2000);
				break;

			case R.id.register_declare_text:
				intent = new Intent();
				intent.setClass(this, HtmlActivity.class);
				intent.putExtra("type", "declare");
				startActivity(intent);
				break;
			case R.id.btn_register:
				submitRegistration();
				break;

			case R.id.left_btn:
				finish();
				break;

			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_register);
		this.initViews();
		this.bindListeners();
		// Stores is_reg as false in prefs every time this screen is created.
		this.prefs.put("is_reg", Boolean.valueOf(false));
	}
}
