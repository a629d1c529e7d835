/*
 * Runs the login screen: it fills the form from the last saved account, checks the entered number
 * and password, and posts them with a device id and a derived hash to the login endpoint. onCreate
 * reads the app version and locale and passes them to HttpUtil. It then either opens registration
 * (request 2001) or checks for a new version, and only after that builds the views and listeners.
 * Country picker and registration results come back through onActivityResult and overwrite
 * countryCode and the form fields. handleLoginResponse and onLoginSuccess take a login reply. They
 * share username, countryCode, userId and token with doLogin, so those fields carry state from
 * request to response.
 */
package com.jalriren.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.b.a.b.g_2;
import com.umeng.analytics.MobclickAgent;
import androidx.core.content.FileProvider;

import com.jalriren.app.BaseActivity;
import com.jalriren.app.R;
import com.jalriren.app.entity.OldInfoEntity;
import com.jalriren.app.http.HttpUtil;
import com.jalriren.app.log.AppLogger;
import com.jalriren.app.net.RequestSender;
import com.jalriren.app.util.DeviceUtils;
import com.jalriren.app.util.HashUtil;
import com.jalriren.app.util.StringUtil;
import com.jalriren.app.view.RoundImageView;

import java.io.File;
import java.util.Arrays;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private ScrollView rootScroll;
	private RoundImageView appIcon;
	private TextView countryCodeText;
	private TextView findPasswordText;
	private TextView registerText;
	TextView labelText;
	private EditText usernameEdit;
	/** 密码框 */
	EditText passwordEdit;
	CheckBox rememberCheckBox;
	// 删除账号图标
	ImageView deleteIcon;

	boolean loggingIn = false;

	/**
	 * Set by doLogin from the form each time a login is attempted.
	 */
	String phoneNumber;
	String password;

	/** 国家或地区代码 */
	String countryCode = "0086";

	private String username;
	/**
	 * Hash of udid, username, password and a fixed suffix, recomputed on every doLogin call.
	 */
	String encryptedPassword;
	private String userId = "";
	private String token = "";
	/**
	 * Filled in onCreate from the package info and sent to HttpUtil together with the OS release
	 * and the locale.
	 */
	private String versionCode = "";
	/**
	 * Lowercased locale string such as "it_it"; it must be set before initViews runs, which
	 * onCreate ensures.
	 */
	private String locale = "";

	private Handler handler;
	/**
	 * 下载目录
	 */
	private String downloadDir;
	/** 是否检查新版本 */
	private boolean checkNewVersion = false;

	String udid;

	boolean pendingLogin = false;

	String lastError = "";

	int retryCount;

	ProgressBar progressBar;

	Dialog dialog;

	/**
	 * Binds the views, picks a default country code from the locale, then overrides it and the
	 * form with any saved account.
	 */
	protected void initViews() {
		appIcon = (RoundImageView) findViewById(R.id.iv_app_icon);
		countryCodeText = (TextView) findViewById(R.id.tv_country_code);
		// 意大利语环境默认使用+39
		countryCodeText.setText("+86");
		// With a locale of "it_it" this switches both the stored code and the label from China's
		// to Italy's.
		if (locale.contains("it")) {
			countryCode = "0039";
			countryCodeText.setText("+39");
		}
		findPasswordText = (TextView) findViewById(R.id.tv_find_password);
		registerText = (TextView) findViewById(R.id.tv_register);

		deleteIcon = (ImageView) findViewById(R.id.delete_icon);

		usernameEdit = (EditText) findViewById(R.id.et_username);
		passwordEdit = (EditText) findViewById(R.id.et_password);
		rememberCheckBox = (CheckBox) findViewById(R.id.remember_account);
		// 滚动到底部
		rootScroll = (ScrollView) findViewById(R.id.root);
		// Scrolls so the lower part of the form is visible when the screen opens.
		rootScroll.fullScroll(ScrollView.FOCUS_DOWN);

		// 取出上次登录的账号信息，以逗号分隔：第2项为用户名，第3项为密码，第5项为国家或地区代码
		String accountInfo = prefs.getString("account_info", "");
		if (!StringUtil.isEmpty(accountInfo)) {
			// Example: "x,alice,pw,y,0086" splits into five items, giving username "alice" and
			// country code "0086".
			String[] temp = accountInfo.split(",");
			String username = temp[1];
			// Joins the items between the username and the last two, so a password containing
			// commas survives; "x,alice,p,w,y,0086" yields "p,w".
			String pass = TextUtils.join(",", Arrays.copyOfRange(temp, 2, temp.length - 2));
			countryCode = temp[temp.length - 1];
			usernameEdit.setText(username);
			usernameEdit.setSelection(usernameEdit.getText().toString()
					.length());
			passwordEdit.setText(pass);
			passwordEdit.setSelection(passwordEdit.getText().toString()
					.length());

			// 加载上次登录的头像
			String avatarUrl = prefs.getString(countryCode + username + "_"
					+ "account_header", "");
			// The avatar pref key is the country code, username and "_account_header", e.g.
			// "0086alice_account_header"; an empty value skips loading.
			if (!avatarUrl.equals("")) {
				loadAvatar(countryCode + username, avatarUrl);
			}

			deleteIcon.setVisibility(View.VISIBLE);
			// substring(2) drops the "00" prefix, so "0086" displays as "+86".
			countryCodeText.setText("+" + countryCode.substring(2));
		}
	}

	protected void initListeners() {
		countryCodeText.setOnClickListener(this);
		findPasswordText.setOnClickListener(this);
		registerText.setOnClickListener(this);

		// Each watcher and listener receives this activity so it can reach the shared fields and
		// views.
		usernameEdit.addTextChangedListener(new UsernameWatcher(this));
		passwordEdit.addTextChangedListener(new PasswordWatcher(this));
		deleteIcon.setOnClickListener(new DeleteClickListener(this));
		usernameEdit.setOnFocusChangeListener(new UsernameFocusListener(this));
		passwordEdit.setOnFocusChangeListener(new PasswordFocusListener(this));
	}

	/**
	 * 安装下载目录中的安装包
	 * 
	 * @param filename
	 *            安装文件名
	 */
	final void installApk(String filename) {
		// Nothing happens when the named file is not in downloadDir.
		File file = new File(downloadDir, filename);
		if (file.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// FLAG_GRANT_READ_URI_PERMISSION lets the installer read the content URI produced by
			// FileProvider.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// From Android 7 a file: address can't leave the app; the package's FileProvider hands it on.
			intent.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
					? FileProvider.getUriForFile(this, getPackageName(), file) : Uri.fromFile(file),
					"application/vnd.android.package-archive");
			startActivity(intent);
		}
	}

	/**
	 * 获取gk列表
	 */
	final void loadGkList() {
		com.a.a.a.x params = new com.a.a.a.x();
		params.b("format", "json");
		HttpUtil.post("https://api.example/api/gklist.php", params, new GkListCallback(this));
	}

	/**
	 * 加载头像
	 * 
	 * @param avatarKey
	 *            头像KEY值
	 * @param avatarUrl
	 *            头像地址
	 */
	final void loadAvatar(final String avatarKey, final String avatarUrl) {
		g_2.a().a(avatarUrl, appIcon);
	}

	/**
	 * Validation stops at the first empty field, checking the number before the password, and only
	 * a complete form shows progress and posts.
	 */
	private void doLogin() {
		phoneNumber = usernameEdit.getText().toString();
		password = passwordEdit.getText().toString();
		if (StringUtil.isEmpty(phoneNumber)) {
			showToast(getString(R.string.number_null));
		} else if (StringUtil.isEmpty(password)) {
			showToast(getString(R.string.password_null));
		} else {
			showProgress(getString(R.string.logining));
			app.getUserInfo().setCountryCode(countryCode);
			app.getUserInfo().setPhoneNumber(phoneNumber);
			// Read only after the country code and phone number are set on the user info object.
			username = app.getUserInfo().getUsername(LoginActivity.this);
			udid = DeviceUtils.getUdid(this);
			// 由udid、用户名、密码和盐生成校验串
			encryptedPassword = HashUtil.hash(udid + username + password
					+ "PASSWORD_SALT_PLACEHOLDER");
			app.getUserInfo().setUdid(udid);
			System.out.println("---------->udid=" + udid);
			com.a.a.a.x params = new com.a.a.a.x();
			// The request carries the device id, username, the typed password, the hash and the
			// country code.
			params.b("udid", udid);
			params.b("user", username);// 用户名
			params.b("upass", password);// 明文密码
			params.b("pwd", encryptedPassword);// 校验串
			params.b("country", countryCode);// 国别
			HttpUtil.post("https://api.example/user/login.php", params, new LoginCallback(this));
		}
	}

	/**
	 * Shows a progress message before the GET; VersionCallback receives the reply.
	 */
	private void checkAppVersion() {

		showProgress(getString(R.string.check_version));
		HttpUtil
				.get("https://api.example/api/android_dowm.php", new VersionCallback(this));
	}

	/**
	 * 保存登录返回结果中的用户ID和token
	 * 
	 * @param loginResult
	 *            登录返回结果
	 */
	private void handleLoginResponse(JSONObject loginResult) {

		// Counts a "login" analytics event before storing anything.
		MobclickAgent.onEvent(this, "login");
		userId = loginResult.getString("userid");
		token = loginResult.getString("token");
		String imeiOld = "";
		// A missing "imei" key and an empty value are treated the same and clear the stored value.
		if (loginResult.containsKey("imei")) {
			imeiOld = loginResult.getString("imei");
		}

		if (!StringUtil.isEmpty(imeiOld)) {
			OldInfoEntity oldInfoEntity = new OldInfoEntity();
			oldInfoEntity.setImei(imeiOld);
			// Stored under the username plus "_oldinfo_imei", so each account keeps its own value.
			prefs.putString(username + "_"
					+ "oldinfo_imei", imeiOld);
			app.setOldInfo(oldInfoEntity);
		} else {
			prefs.putString(username + "_"
					+ "oldinfo_imei", "");
			app.setOldInfo(null);
		}

		app.getUserInfo().setUserId(userId);
		// Re-sends client info to HttpUtil now that userId and token hold the reply's values
		// rather than the empty defaults.
		HttpUtil.setUserInfo(userId, token, Build.VERSION.RELEASE
				+ "", versionCode, locale);
		// Saves what is currently in the form fields, not the values captured by doLogin.
		prefs.putString("country_code", countryCode);
		prefs.putString("phone_number", usernameEdit.getText().toString());
		prefs.putString("password", passwordEdit.getText()
				.toString());
	}

	/**
	 * Marks the session logged in, points RequestSender at the server from the reply's "ip" and
	 * "port", and replaces this screen with MainActivity.
	 */
	private void onLoginSuccess(JSONObject loginResult) {

		// 关闭进度框
		dismissProgress();

		RequestSender.setLoggedIn(app, true);
		String serverIP = loginResult.getString("ip");
		int serverPort = loginResult.getIntValue("port");
		RequestSender.setServer(app, serverIP, serverPort);

		RequestSender.setUsername(app,
				username);

		AppLogger.log(AppLogger.getInstance(), "LoginActivity", "login:" + username,
				null);

		Intent intent = new Intent();
		// getOldInfo is set by handleLoginResponse, so NO_IMEI reflects this reply only if that
		// method ran first.
		if (app.getOldInfo() == null) {
			intent.putExtra("NO_IMEI", true);
		}
		intent.setClass(LoginActivity.this, MainActivity.class);
		LoginActivity.this.startActivity(intent);
		LoginActivity.this.finish();
	}

	private Handler loginHandler = new LoginHandler(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 2000 is the country picker; its "code" extra replaces the country code.
		if (requestCode == 2000 && resultCode == RESULT_OK) {
			// 自选国家或地区
			data.getStringExtra("name");
			countryCode = data.getStringExtra("code");
			countryCodeText.setText("+" + countryCode.substring(2));
		}
		else if (requestCode == 2001) {
			if (resultCode == RESULT_OK) {
				usernameEdit.setText(data.getStringExtra("username"));
				passwordEdit.setText(data.getStringExtra("password"));
				countryCode = data.getStringExtra("countryCode");
				countryCodeText.setText("+" + countryCode.substring(2));
			}
			if (checkNewVersion) {
				checkAppVersion();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Dispatches on view id; ids without a case are ignored.
		switch (v.getId()) {
		case R.id.tv_country_code:
			// 选择国家或地区
			intent = new Intent();
			intent.setClass(this, CountryCodeActivity.class);
			startActivityForResult(intent, 2000);
			break;
		case R.id.btn_login:
			doLogin();
			break;
		case R.id.tv_register:
			intent = new Intent();
			intent.setClass(this, RegisterActivity.class);
			startActivityForResult(intent, 2001);
			break;
		case R.id.tv_find_password:
			intent = new Intent();
			intent.setClass(this, FindPasswordActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		handler = new Handler();
		PackageManager manager;
		PackageInfo info = null;
		// 获取包管理器
		manager = this.getPackageManager();
		try {
			// 获取包信息
			info = manager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// info stays null if the package lookup throws.
		versionCode = info.versionCode + "";
		locale = getResources().getConfiguration().locale.toString().toLowerCase();
		HttpUtil.setUserInfo(userId, token, Build.VERSION.RELEASE
				+ "", versionCode, locale);

		if (getIntent().getBooleanExtra("isLogout", false)) {
			showMessage(R.string.login_elsewhere);
		}
		HttpUtil.setClientInfo(Build.VERSION.RELEASE + "",
				versionCode, locale);
		checkNewVersion = prefs.getBoolean("check_new_version",
				true);
		// 未注册时先进入注册页面
		if (prefs.getBoolean("is_reg", true)) {
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, RegisterActivity.class);
			LoginActivity.this.startActivityForResult(intent, 2001);
		} else if (checkNewVersion) {
			checkAppVersion();
		}
		// Runs after the registration screen is started, so the form is built underneath it.
		initViews();
		initListeners();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean actionConsumed = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 返回键时将应用退到后台
			moveTaskToBack(true);
			actionConsumed = true;
			break;
		default:
			break;
		}
		if (!actionConsumed) {
			actionConsumed = super.onKeyDown(keyCode, event);
		}
		return actionConsumed;
	}

	@Override
	protected void onResume() {
		// Clears the logged-in flag in preferences and on the application object every time this
		// screen comes to the foreground.
		prefs.put("logined", Boolean.valueOf(false));
		app.logined = false;
		super.onResume();
	}
}
