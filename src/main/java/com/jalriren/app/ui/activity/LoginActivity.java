/*
 * Shows the login screen, restores a remembered account into its fields and signs the user in. A
 * tap on the submit button runs doLogin, which checks the input, posts the phone, password and a
 * hash to the login endpoint and, on success, stores the session through saveLoginInfo. It then
 * asks for a server list, and onLoginSuccess uses the returned ip and port to connect the IM push
 * layer before opening MainActivity. The account fields, countryCode and the hash are shared
 * between these callbacks. Other taps open registration, password recovery or the country picker,
 * whose results refill the fields in onActivityResult.
 */
package com.jalriren.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalriren.app.R;
import com.jalriren.app.http.RequestFactory;
import com.jalriren.app.http.request.HttpRequest;
import com.jalriren.app.http.request.PostRequest;
import com.jalriren.app.http.callback.ResponseCallback;
import com.jalriren.app.protocol.ImPushManager;
import com.jalriren.app.ui.entity.OldPersonInfo;
import com.makeramen.roundedimageview.RoundedImageView;
import com.jalriren.app.util.StringUtils;
import com.jalriren.app.util.ImageLoader;
import com.jalriren.app.util.Logger;
import com.jalriren.app.util.DeviceUtils;
import com.jalriren.app.util.AppUtils;
import com.jalriren.app.util.HashUtils;
import com.jalriren.app.util.StatusBarUtils;

import org.json.JSONObject;

import java.util.Arrays;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private String phoneNumber;
	private String password;
	private EditText accountInput;
	private EditText passwordInput;
	private View clearPasswordView;
	private TextView forgotPasswordView;
	private TextView registerView;
	private TextView countryCodeView;
	private CheckBox rememberCheckBox;
	private RoundedImageView avatarView;
	private ScrollView scrollView;

	/**
	 * Dialling prefix with two leading zeros, e.g. "0086", shown as "+86" by dropping the first
	 * two characters. The language check, a remembered account, the country picker or registration
	 * can replace it.
	 */
	private String countryCode = "0086";
	/**
	 * username is the full phone built by the session and sign is the request hash, both set in
	 * doLogin. userId and token start empty until saveLoginInfo fills them.
	 */
	private String username, sign, udid, userId = "", token = "";

	/**
	 * The password of a remembered account, stored as "udid,phone,password,sign,countryCode":
	 * the fields between the phone and the sign, as the password may hold commas.
	 */
	static String rememberedPassword(String[] account) {
		// For "u1,138,a,b,s,0086" split on commas the length is 6, so the range 2..4 gives
		// ["a","b"], joined back to "a,b". This needs at least four fields and a udid without
		// commas.
		return TextUtils.join(",", Arrays.copyOfRange(account, 2, account.length - 2));
	}

	private void loadAvatar(String username, String url) {
		ImageLoader.load(avatarView, url, R.drawable.password_icon);
	}

	private void onLoginSuccess(JSONObject user) {
		dismissLoading();
		// Reached only after the server list answered with an ip and port. The push layer gets the
		// login, that address and the full phone as account before the main screen opens.
		ImPushManager.sendLogin(app, true);
		ImPushManager.connect(app, user.optString("ip"), user.optInt("port"));
		ImPushManager.setAccount(app, username);
		Logger.log("LoginActivity", "login:" + username, null);

		startActivity(new Intent(this, MainActivity.class));
		// Finishing here takes the login screen off the back stack.
		finish();
	}

	private void saveLoginInfo(JSONObject json) {
		MobclickAgent.onEvent(this, "login");
		userId = json.optString("userid");
		token = json.optString("token");

		// A non-empty imei makes a person info named by it; otherwise info stays null.
		String oldImei = json.has("imei") ? String.valueOf(json.optString("imei"))
				: "";
		OldPersonInfo info = null;
		if (!StringUtils.isEmpty(oldImei)) {
			info = new OldPersonInfo();
			info.setUsername(oldImei);
			// The key is per full phone, so several accounts keep separate imei values.
			prefs.putString(username + "_oldinfo_imei",
					oldImei);
		} else {
			prefs.putString(username + "_oldinfo_imei", "");
		}

		// info is null here when the response held no imei.
		app.setCurrentUser(info);
		app.userSession.setUserId(userId);
		app.token = token;
		// These are written whether or not the remember box is checked; account_info is handled in
		// doLogin.
		prefs.putString("country_code", countryCode);
		prefs.putString("phone_number", phoneNumber);
		prefs.putString("password", password);
	}

	private void requestServerList() {
		HttpRequest request = RequestFactory.createPostRequest();
		request.setUrl("https://server.example/api/gklist.php");
		((PostRequest) ((PostRequest) request).addParam("format", "json").setTag(this)).build()
				.execute(new ResponseCallback() {
					@Override
					public void onResponse(JSONObject json, int statusCode,
							String errorMsg) {
						if (statusCode == 0) {
							JSONObject server = json.optJSONObject("servers");
							// The login goes on to onLoginSuccess only when both fields are
							// present.
							if (server.has("ip") && server.has("port")) {//get server ip and port info
								onLoginSuccess(server);
							}

						} else {
							dismissLoading();
							showMessage(StringUtils.isEmpty(errorMsg) ? getString(R.string.network_err) : errorMsg);
						}
					}
				});
	}

	private void doLogin() {

		// The raw field text, not trimmed, is both validated and sent.
		phoneNumber = accountInput.getText().toString();
		password = passwordInput.getText().toString();
		// Phone is checked before password, so only one toast shows at a time.
		if (StringUtils.isEmpty(phoneNumber)) {
			showToastText(getString(R.string.phone_number_input_empty));
			return;
		} else if (StringUtils.isEmpty(password)) {
			showToastText(getString(R.string.password_input_empty));
			return;
		}

		showLoading(getString(R.string.logging_in));

		app.userSession.setCountryCode(countryCode);
		app.userSession.setPhoneNumber(phoneNumber);
		// getFullPhone runs after the two setters above, so it uses the country code and phone
		// just entered.
		username = app.userSession.getFullPhone(LoginActivity.this);

		udid = DeviceUtils.getUdid(LoginActivity.this);
		// The hash covers device id, full phone, password and a fixed suffix, and is sent as the
		// "pwd" parameter next to the plain "upass".
		sign = HashUtils.hash(udid + username + password + "SIGN_SALT");

		app.userSession.setUdid(udid);

		HttpRequest request = RequestFactory.createPostRequest();
		request.setUrl("https://server.example/user/login.php");
		((PostRequest)((PostRequest) request).addParam("udid", udid).addParam("user", username)
				.addParam("upass", password).addParam("pwd", sign)
				.addParam("country", countryCode).setTag(this)).build()
				.execute(new ResponseCallback() {
					@Override
					public void onResponse(JSONObject json, int statusCode,
							String errorMsg) {
						if (statusCode == 0) {// login success
							saveLoginInfo(json);
							// The server list is a second request; the loading dialog stays up
							// until it answers.
							requestServerList();

							if (rememberCheckBox.isChecked()) {
								// Same layout that rememberedPassword and initViews read back,
								// e.g. "u1,13800000000,pw,abc,0086".
								String info = udid + "," + phoneNumber
										+ "," + password + "," + sign + ","
										+ countryCode;
								prefs.putString("account_info", info);
								prefs.putString("remember_account", info);
							} else {
								// Empty strings mean initViews restores no account on the next
								// start.
								prefs.putString("account_info", "");
								prefs.putString("remember_account", "");
							}
						} else {
							dismissLoading();
							showMessage((TextUtils.isEmpty(errorMsg) ? getString(R.string.network_err) : errorMsg));
						}
					}
				});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back sends the whole task to the background instead of finishing this activity, and
			// returning true consumes the key.
			moveTaskToBack(true);
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_submit_btn:
			doLogin();
			break;
		case R.id.register:
			Intent register = new Intent();
			register.setClass(this, RegisterActivity.class);
			// Request code 2001 brings the registered username, password and country code back
			// through onActivityResult.
			startActivityForResult(register, 2001);
			break;
		case R.id.forgot_password:
			Intent forgot = new Intent();
			forgot.setClass(this, FindPasswordActivity.class);
			startActivity(forgot);
			break;
		case R.id.country_code_tv:
			Intent country = new Intent();
			country.setClass(this, CountryCodeActivity.class);
			startActivityForResult(country, 2000);
			break;
		default:
			break;
		}
	}

	@Override
	protected void initListeners() {
		countryCodeView.setOnClickListener(this);
		forgotPasswordView.setOnClickListener(this);
		registerView.setOnClickListener(this);
		accountInput
				.addTextChangedListener(new com.jalriren.app.interfaces.TrimmedTextWatcher() {
					@Override
					public void onTrimmedTextChanged(String newText) {
						// Avatars are stored under country code plus phone plus "_account_header";
						// an empty string means none is saved.
						String pic = prefs.getString(
								countryCode + newText + "_account_header", "");
						if (pic.equals("")) {
							return;
						}
						loadAvatar(countryCode + newText, pic);
					}
				});
		passwordInput
				.addTextChangedListener(new com.jalriren.app.interfaces.TrimmedTextWatcher() {
					@Override
					public void onTrimmedTextChanged(String newText) {
						// The clear button is shown only while the password field has text.
						clearPasswordView
								.setVisibility(TextUtils.isEmpty(newText) ? View.GONE
										: View.VISIBLE);
					}
				});
		clearPasswordView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				passwordInput.setText("");
				clearPasswordView.setVisibility(View.GONE);
			}
		});

	}

	@Override
	protected void initViews() {
		avatarView = (RoundedImageView) findViewById(R.id.avatar);
		countryCodeView = (TextView) findViewById(R.id.country_code_tv);
		countryCodeView.setText("+86");
		// Italian language defaults to +39
		if (AppUtils.languageCode.toLowerCase().contains("it")) {
			countryCode = "0039";
			countryCodeView.setText("+39");
		}
		forgotPasswordView = (TextView) findViewById(R.id.forgot_password);
		registerView = (TextView) findViewById(R.id.register);
		clearPasswordView = findViewById(R.id.clear_password);
		accountInput = (EditText) findViewById(R.id.et_account);
		passwordInput = (EditText) findViewById(R.id.et_password);
		rememberCheckBox = (CheckBox) findViewById(R.id.remember_account_cb);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		// Scrolls to the bottom so the input fields start in view.
		scrollView.fullScroll(ScrollView.FOCUS_DOWN);

		String account = prefs.getString("account_info", "");
		// restore the remembered account and its avatar
		if (!StringUtils.isEmpty(account)) {
			// Index 1 is the phone and the last field the country code, whatever commas the
			// password holds.
			String[] array = account.split(",");
			String username = array[1], password = rememberedPassword(array);
			countryCode = array[array.length - 1];
			accountInput.setText(username);
			accountInput.setSelection(accountInput.getText().toString().length());
			passwordInput.setText(password);
			passwordInput.setSelection(passwordInput.getText().toString().length());
			String pic = prefs.getString(
					countryCode + username + "_account_header", "");
			if (!pic.equals("")) {
				loadAvatar(countryCode + username, pic);
			}
			clearPasswordView.setVisibility(View.VISIBLE);
			// "0086" is shown as "+86".
			countryCodeView.setText("+" + countryCode.substring(2));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed child screen leaves the fields unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}

		if (requestCode == 2000) {
			data.getStringExtra("name");
			// The picker returns a code in the same two-leading-zero form, trimmed for display
			// below.
			countryCode = data.getStringExtra("code");
			countryCodeView.setText("+" + countryCode.substring(2));
		} else if (requestCode == 2001) {
			accountInput.setText(data.getStringExtra("username"));
			passwordInput.setText(data.getStringExtra("password"));
			countryCode = data.getStringExtra("countryCode");
			countryCodeView.setText("+" + countryCode.substring(2));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setStatusBarColor(this, R.color.color_accent);
		StatusBarUtils.setStatusBarMode(this, true);
		setContentView(R.layout.activity_login);
		// Set when the user is sent back here after the session ends.
		if (getIntent().getBooleanExtra("isLogout", false)) {
			showToast(R.string.session_timeout);
		}

		// The flag defaults to true, so without a stored value registration opens first; initViews
		// and initListeners still run below it.
		if (prefs.getBoolean("is_reg", true)) {
			Intent register = new Intent();
			register.setClass(LoginActivity.this, RegisterActivity.class);
			startActivityForResult(register, 2001);
		}
		initViews();
		initListeners();
	}

	@Override
	protected void onResume() {
		// Resets the logged-in flag and the IM stop flag on every return to this screen, before
		// the base class resumes.
		prefs.putBoolean("logined", false);
		app.isImStopped = false;
		super.onResume();
	}

}
