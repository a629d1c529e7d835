/*
 * Registers a phone user: the number, country code and password are checked, then sent to the
 * register endpoint. The country code defaults to 0086, switches to 0039 for Italian locales, and
 * can be picked in CountryCodeActivity, which returns via request 2000. The account name sent is
 * the country code followed by the phone number.
 */
package com.jalriren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.a.a.a.x;
import com.jalriren.app.BaseActivity;
import com.jalriren.app.R;
import com.jalriren.app.http.HttpUtil;
import com.jalriren.app.util.DeviceUtils;
import com.jalriren.app.util.HashUtil;
import com.jalriren.app.util.StringUtil;

/**
 * 手机用户注册界面
 *
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	/**标题*/
	private TextView titleText;
	/**服务条款*/
	private TextView termsText;
	/**国家代码控件*/
	private TextView countryCodeText;
	/**手机号输入框*/
	private EditText usernameEdit;
	/**输入密码框*/
	private EditText passwordEdit;
	/**确认密码框*/
	private EditText confirmPasswordEdit;
	/**手机号*/
	String phoneNumber;
	/**密码*/
	String password;
	/**确认密码*/
	private String confirmPassword;
	/**默认国家为中国*/
	String countryCode = "0086";
	/**
	 * Starts false and is not changed here.
	 */
	boolean registrationStarted = false;

	protected void initViews() {
		termsText = (TextView) findViewById(R.id.terms_of_service);
		
		titleText = (TextView) findViewById(R.id.public_titlebar_title);
		titleText.setText(getString(R.string.reg_title));
		countryCodeText = (TextView) findViewById(R.id.tv_country_code);
		countryCodeText.setText("+86");
		// Example: locale "it_IT" lowercased contains "it", so the default code becomes 0039 and
		// the label +39.
		if (getResources().getConfiguration().locale.toString().toLowerCase().contains("it")) {
			countryCode = "0039";
			countryCodeText.setText("+39");
		}
		usernameEdit = (EditText) findViewById(R.id.et_username);
		passwordEdit = (EditText) findViewById(R.id.et_password);
		confirmPasswordEdit = (EditText) findViewById(R.id.et_confirm_password);
	}

	protected void bindListeners() {
		countryCodeText.setOnClickListener(this);
		termsText.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2000 && resultCode == RESULT_OK) {
			@SuppressWarnings("unused")
			String countryName = data.getStringExtra("name");
			countryCode = data.getStringExtra("code");
			// Drops the first two characters for display, so "0086" shows as "+86"; the returned
			// code must be at least two characters long.
			countryCodeText.setText("+" + countryCode.substring(2));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//跳转到服务条款界面
		case R.id.terms_of_service:
			Intent intent = new Intent();
			intent.setClass(this, HtmlActivity.class);
			intent.putExtra("type", "declare");
			this.startActivity(intent);
			break;
		case R.id.public_titlebar_image_left:
			finish();
			break;
		//开始注册过程，校验信息
		case R.id.btn_register:
			submitRegistration();
			break;
		//跳转到国家代码表
		case R.id.tv_country_code:
			Intent intent2 = new Intent();
			intent2.setClass(this, CountryCodeActivity.class);
			startActivityForResult(intent2, 2000);
			break;
		default:
			break;
		}
	}
	
	/**开始注册过程，校验信息*/
	private void submitRegistration() {
		// Checks run in order and stop at the first failure: empty number, empty password, then a
		// password of 6 to 20 letters, digits or underscores.
		phoneNumber = usernameEdit.getText().toString();
		password = passwordEdit.getText().toString();
		confirmPassword = confirmPasswordEdit.getText().toString();
		if (StringUtil.isEmpty(phoneNumber)) {
			buildMsg(getString(R.string.number_null));
		} else if (StringUtil.isEmpty(password)) {
			buildMsg(getString(R.string.password_null));
		} else if (!password.matches("[a-zA-Z0-9_]{6,20}")) {
			showErrorMessage(getString(R.string.password_not_match2));
		} else if (!StringUtil.isEmpty(confirmPassword) && password.equals(confirmPassword)) {
			showProgress(getString(R.string.registing));
			// Example: code "0039" and number "12345" give user "003912345".
			String username = countryCode+phoneNumber;
			String udid = DeviceUtils.getUdid(this);
			x params = new x();
			params.b("udid", udid );
			params.b("user", username);
			params.b("upass", password);
			// Hashes udid, username and password, followed by a fixed suffix, joined in that
			// order.
			params.b("pwd", HashUtil.digest(udid+username+password+"REPLACE_WITH_SALT"));
			params.b("country", countryCode);
			HttpUtil.request("https://server.example/user/register.php", params, new RegisterCallback(this));
		} else {
			showErrorMessage(getString(R.string.password_not_match));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initViews();
		bindListeners();
		// Each time this screen is created, the "is_reg" setting is reset to false.
		AppSettings.save("is_reg", Boolean.valueOf(false));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
