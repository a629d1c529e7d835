/*
 * Shows the app's version and settings rows for update check, feedback, help, about and logout,
 * and reacts to taps on them in onClick. onCreate reads the "isHaveNewVersion" extra before
 * initView, because initView uses it to show or hide the new-version badge. Checking for updates
 * shows a loading message and sends a GET whose reply goes to VersionCheckCallback. installApk
 * opens the system installer only for an existing file whose package name and signatures match
 * this app. logout sends an account command, clears stored login state, broadcasts a finish action
 * to other screens and opens LoginActivity.
 */
package com.jalriren.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.jalriren.app.BaseActivity;
import com.jalriren.app.BaseApplication;
import com.jalriren.app.R;
import com.jalriren.app.e.DialogUtil;
import com.jalriren.app.f.HttpUtil;
import com.jalriren.app.g.DeviceCommandBuilder;
import com.jalriren.app.g.RequestSender;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/***
 * 关于页面
 */
public class AboutAliguliActivity extends BaseActivity implements View.OnClickListener {

	private TextView versionView;
	private TextView titleView;
	private ImageView backImage;
	private Button rightButton;
	//检查更新布局
	private RelativeLayout checkUpdateLayout;
	//反馈布局
	private RelativeLayout feedbackLayout;
	//帮助布局
	private RelativeLayout helpLayout;
	//关于布局
	private RelativeLayout aboutLayout;
	//退出当前账号布局
	private RelativeLayout logoutLayout;
	//新版本提示
	private ImageView newVersionImage;
	private String downloadName = "";
	TextView titleView2;
	/**
	 * Folder that installApk resolves the given file name against.
	 */
	private String downloadDir;
	Dialog dialog;
	ProgressBar progressBar;
	int unused;
    boolean flag = false;
    
    
    //检查是否有新版本
    private boolean hasNewVersion = false;
    /**
     * Bound to this activity, so the handler can reach it.
     */
    private Handler handler = new ActivityHandler(this);
   
	/***
	 * 更新app
	 * @param file
	 */
	final void installApk(String file) {
		// The file name is taken relative to downloadDir; a missing file ends the call with no
		// message to the user.
		final File apkfile = new File(downloadDir, file);
		if (!apkfile.exists()) {
			return;
		}
		// An archive that fails the package-name or signature check is never handed to the
		// installer, again with no message.
		if (!hasSameSignature(apkfile)) {
			return;
		}
		Intent mIntent = new Intent(Intent.ACTION_VIEW);
		// The read-permission flag lets the installer open the content URI built below; NEW_TASK
		// starts it as its own task.
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// From Android 7 a file: address can't leave the app; the package's FileProvider hands it on.
		mIntent.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				? FileProvider.getUriForFile(this, getPackageName(), apkfile) : Uri.fromFile(apkfile),
				"application/vnd.android.package-archive");
		startActivity(mIntent);
		
	}

	/***
	 * 校验安装包的包名和签名与当前应用一致
	 * @param apkfile
	 * @return
	 */
	private boolean hasSameSignature(File apkfile) {
		try {
			PackageManager pm = getPackageManager();
			// The archive is parsed from its path without installing it; null means the file could
			// not be read as a package.
			PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			// Any missing signature data, or a package name different from this app's, fails the
			// check before the installed app is queried.
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			// Compared as sets, so order and duplicates are ignored: an archive signed [A, B]
			// matches an installed [B, A], but [A] does not match [A, B].
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	final void logout() {
		// 发送指令要退出账号
		DeviceCommandBuilder builder = new DeviceCommandBuilder();
		// The command body is built from the request key and the current session's user name.
		String body = builder.buildBody(builder.getRequestKey(), AppSession.getSession().getUsername(AboutAliguliActivity.this));
		System.out.println("body="+body);
		RequestSender.sendCommand(AboutAliguliActivity.this, body);
		RequestSender.cancelAll(AboutAliguliActivity.this);
		//清除记住的账号
		PrefUtil.put("remember_account", "");
		PrefUtil.put("logined", false);
		AppSession.setUser(null);
		AppSession.loggedOut= true;
		BaseApplication.account = "";
		//发送广播通知其他页面finish
		Intent intent = new Intent();
		intent.setAction("com.aliguli.jalriren.ACTION_FOR_FINISH");
		sendBroadcast(intent);
		// Login opens before this screen finishes, so the user lands on it rather than on whatever
		// lies underneath.
		intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		AppSession.clear();
		finish();
	}
	
	/***
	 * 检查更新
	 */
	private void checkVersion() {
		showLoading(getString(R.string.check_version));
		// The reply is handled by VersionCheckCallback, which is given this activity.
		HttpUtil.get("https://server.example/api/android_dowm.php", new VersionCheckCallback(this));
	}
	

	@Override
	protected void initView() {
		versionView = (TextView) findViewById(R.id.version);
		titleView = (TextView) findViewById(R.id.public_titlebar_title);
		titleView.setText(getString(R.string.about_aliguli));
		backImage = (ImageView) findViewById(R.id.public_titlebar_image_left);
		rightButton = (Button) findViewById(R.id.public_titlebar_button_right);
		rightButton.setVisibility(View.GONE);
		checkUpdateLayout = (RelativeLayout) findViewById(R.id.rl_setting_check_update);
		feedbackLayout = (RelativeLayout) findViewById(R.id.rl_setting_feedback);
		helpLayout = (RelativeLayout) findViewById(R.id.rl_setting_help);
		aboutLayout = (RelativeLayout) findViewById(R.id.rl_setting_about);
		logoutLayout = (RelativeLayout) findViewById(R.id.rl_setting_logout);
		newVersionImage = (ImageView) findViewById(R.id.new_version);
		// INVISIBLE keeps the badge's space in the row, so the layout does not shift when it is
		// shown.
		if(hasNewVersion) {
			newVersionImage.setVisibility(View.VISIBLE);
		} else {
			newVersionImage.setVisibility(View.INVISIBLE);
		}
		
		PackageManager packageManager = getPackageManager();
		// If the version lookup fails, the version text stays at its layout default.
		try {
			PackageInfo info = packageManager.getPackageInfo(getPackageName(), 0);
			versionView.setText(info.versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	protected void initListener() {
		backImage.setOnClickListener(this);
		checkUpdateLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		helpLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		logoutLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.public_titlebar_image_left:
			finish();
			break;
		case R.id.rl_setting_check_update:
			//检查版本
			checkVersion();
			break;
		case R.id.rl_setting_feedback:
			Intent intent = new Intent();
			intent.setClass(AboutAliguliActivity.this, FeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_setting_help:
			Intent helpIntent = new Intent();
			helpIntent.setClass(AboutAliguliActivity.this, HtmlActivity.class);
			helpIntent.putExtra("type", "help");
			startActivity(helpIntent);
			break;
		case R.id.rl_setting_about:
			Intent aboutIntent = new Intent();
			aboutIntent.setClass(AboutAliguliActivity.this, HtmlActivity.class);
			aboutIntent.putExtra("type", "about");
			startActivity(aboutIntent);
			break;
		case R.id.rl_setting_logout:
			// Logout only runs after confirmation; the yes/no choice goes to LogoutDialogListener.
			DialogUtil.showDialog(this, getString(R.string.alert_if_logout),
					getResources().getStringArray(R.array.yes_o_no_menu), 
					new LogoutDialogListener(this), false, null);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_aliguli);
		hasNewVersion = getIntent().getBooleanExtra("isHaveNewVersion", false);
		initView();
		initListener();

	}


}
