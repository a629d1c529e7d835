/*
 * About screen that shows the installed version name and offers back, check-for-update, feedback,
 * help, about and logout rows. The update dot follows an extra passed by the caller. checkUpdate
 * asks the server for an upgrade and passes any download URL to AppVersion. logout notifies the IM
 * server, stops the push connection, clears session state and returns to the login screen.
 */
package com.jalriren.app.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalriren.app.R;
import com.jalriren.app.dialog.DialogUtil;
import com.jalriren.app.http.RequestFactory;
import com.jalriren.app.http.callback.ResponseCallback;
import com.jalriren.app.http.request.HttpRequest;
import com.jalriren.app.http.request.PostRequest;
import com.jalriren.app.protocol.ImPushManager;
import com.jalriren.app.protocol.MessageBuilder;
import com.jalriren.app.ui.entity.OldPersonInfo;
import com.jalriren.app.ui.service.NotificationHelper;
import com.jalriren.app.ui.service.PushIntentService;
import com.jalriren.app.util.AppVersion;
import com.jalriren.app.util.StringUtils;

import org.json.JSONObject;

/**
 * “关于”页面
 */
public class AboutAliguliActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backButton;

	private RelativeLayout checkUpdateLayout;

	private RelativeLayout feedbackLayout;

	private RelativeLayout helpLayout;

	private ImageView updateDot;

	private RelativeLayout aboutLayout;

	private RelativeLayout logoutLayout;

	// 是否有新版本
	private boolean hasNewVersion = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// This must be read before initViews, which uses it to set the update dot's visibility. A
		// missing extra means no dot.
		hasNewVersion = getIntent().getBooleanExtra("isHaveNewVersion", false);
		initViews();
		// bindListeners must run after initViews, which assigns every view field it uses.
		bindListeners();
	}

	
	/**
	 * 监听UI交互事件
	 */
	protected void bindListeners() {
		backButton.setOnClickListener(this);
		checkUpdateLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		helpLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		logoutLayout.setOnClickListener(this);
	}
	
	/**
	 * 初始化UI视图
	 */
	protected void initViews() {
		TextView versionText = (TextView) findViewById(R.id.tv_version);
		TextView titleView = (TextView) findViewById(R.id.tv_title_name);
		String appName = getString(R.string.app_name);
		// The title is a format string filled with the app name.
		titleView.setText(getString(R.string.str_setting_about_aliguli, appName));
		
		backButton = (ImageView) findViewById(R.id.iv_back);
		findViewById(R.id.iv_settings).setVisibility(View.GONE);
		checkUpdateLayout = (RelativeLayout) findViewById(R.id.rl_check_update);
		feedbackLayout = (RelativeLayout) findViewById(R.id.rl_opinion_feedback);
		helpLayout = (RelativeLayout) findViewById(R.id.rl_help);
		aboutLayout = (RelativeLayout) findViewById(R.id.rl_about);
		logoutLayout = (RelativeLayout) findViewById(R.id.rl_setting_quit);
		updateDot = (ImageView) findViewById(R.id.iv_check_update);
		// INVISIBLE rather than GONE keeps the row's layout the same whether or not the dot shows.
		updateDot.setVisibility(hasNewVersion ? View.VISIBLE : View.INVISIBLE);

		PackageManager manager = this.getPackageManager();
		PackageInfo info;
		// If the package lookup throws, the stack trace is printed and the version text keeps its
		// layout default.
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
			versionText.setText(info.versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
					break;
	
				case R.id.rl_about:
					intent = new Intent();
					intent.setClass(AboutAliguliActivity.this, HtmlActivity.class);
					// The about and help rows both open HtmlActivity and differ only in the "type"
					// extra: "about" or "help".
					intent.putExtra("type", "about");
					startActivity(intent);

				break;
			case R.id.rl_check_update:
					checkUpdate();
				break;
	
	
			case R.id.rl_opinion_feedback:
					intent = new Intent();
					intent.setClass(AboutAliguliActivity.this, FeedbackActivity.class);
					startActivity(intent);
				break;
			case R.id.rl_help:
					intent = new Intent();
					intent.setClass(AboutAliguliActivity.this, HtmlActivity.class);
					intent.putExtra("type", "help");
					startActivity(intent);
				break;
	
	
			case R.id.rl_setting_quit:
	
				// The dialog items come from the legal_info array. Only position 0 triggers
				// logout; other positions do nothing here.
				final String[] items = getResources().getStringArray(R.array.legal_info);
				DialogUtil.showListDialog(this, getString(R.string.logout), items, new DialogUtil.OnItemClickListener() {
					@Override
					public void onItemSelected(int position, String item) {
						if (position == 0) {
							logout();
						}
					}
				}, false, null);
				break;
				default:
					break;

		}
	}


	/**
	 * 檢查更新
	 */
	private void checkUpdate() {
		showLoading(getString(R.string.loading_check_update));
		HttpRequest request = RequestFactory.createPostRequest();
		request.setUrl("https://api.app-server.example/api/android_dowm.php");
		request.setContext(AboutAliguliActivity.this);
		((PostRequest)request).build().execute(new ResponseCallback() {
			@Override
			public void onResponse(JSONObject response, int errno, String errmsg) {
				// The loading indicator is dismissed first, before any branch, so every response
				// outcome clears it.
				dismissLoading();
				// errno 0 means success. A missing upgrate object or an empty downloadurl ends
				// quietly, with no toast.
				if (errno == 0) {
					JSONObject upgrate = response.optJSONObject("upgrate");
					if (upgrate != null) {
						final String url = upgrate.optString("downloadurl");
						if (TextUtils.isEmpty(url)) {
							return;
						}
						AppVersion.startDownload(AboutAliguliActivity.this, url);
					}
				}
				else {
					// On error, show the server message, or a fallback string when it is empty.
					showToastText(StringUtils.isEmpty(errmsg) ? getString(R.string.request_novelty) : errmsg);
				}
			}
		});
	}

	/**
	 * 退出登录
	 */
	private void logout() {
		MessageBuilder builder = new MessageBuilder();
		String session = app.userSession.getFullPhone(this);
		// The logout message carries the current timestamp and the user's full phone. It is passed
		// to ImPushManager before stopManually is called.
		String presenceBody = builder.buildLogout(builder.timeStamp(),session);
		System.out.println("body="+presenceBody);
		ImPushManager.sendRequest(this, presenceBody);
		ImPushManager.stopManually(this);
		// These lines reset the session: remembered account, logged-in flag, current user, push
		// client id and token.
		prefs.putString("remember_account", "");
		prefs.putBoolean("logined",false);
		app.setCurrentUser((OldPersonInfo)null);
		app.isNotificationEnabled = true;
		PushIntentService.clientId = "";
		app.token = "";
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		NotificationHelper.getInstance().clearNotifications();
		finish();
		// After finishing itself, the activity broadcasts ACTION_FOR_FINISH so other components
		// listening for it can react.
		Intent intent2 = new Intent().setAction("com.jalriren.app.ACTION_FOR_FINISH");
		sendBroadcast(intent2);
	}
	
}
