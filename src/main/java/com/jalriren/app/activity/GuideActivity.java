/*
 * Shows a four-page image guide on first launch; on later launches it hides the pager and either
 * opens the login screen or logs in automatically from a saved account. onCreate reads the
 * "is_frist" preference, builds the pages in initViews, then takes one of the two paths, and
 * finally stores false so the guide appears once. Auto login fills the session user, hashes the
 * credentials and posts them with a LoginCallback. onLoginResponse then copies userid and token
 * into the HTTP headers together with versionCode and locale, so onCreate must have set those two
 * first. Selecting a page can play a matching voice clip and reveals the enter button on the last
 * page.
 */
package com.jalriren.app.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.a.a.a.x;
import com.umeng.analytics.MobclickAgent;
import com.jalriren.app.BaseActivity;
import com.jalriren.app.R;
import com.jalriren.app.adapter.GuidePagerAdapter;
import com.jalriren.app.entity.OldInfoEntity;
import com.jalriren.app.http.HttpUtil;
import com.jalriren.app.media.AudioRecorder;
import com.jalriren.app.util.DeviceUtils;
import com.jalriren.app.util.HashUtil;
import com.jalriren.app.util.SharedPrefs;
import com.jalriren.app.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
		View.OnClickListener {

	/**
	 * Hidden except on the last page (see onPageSelected); clicking it stops any clip and opens
	 * the login screen.
	 */
	private Button enterButton;

	/**
	 * One drawable per page; the array length bounds goToPage and fixes the last page at index 3.
	 */
	private static int[] guideImages = {
			R.drawable.guide1,
			R.drawable.guide2,
			R.drawable.guide3,
			R.drawable.guide4 };

	private ViewPager guidePager;

	/**
	 * Loaded from the "is_frist" preference with default true, so a fresh install sees the guide.
	 */
	private boolean isFirstLaunch = false;
	
	private GuidePagerAdapter pagerAdapter;
	private List pageViews;

	private String udid;
	private String phoneNumber;
	private String password;
	private String signedPassword;
	private String countryCode;

	/**
	 * Assigned only on the first-launch path, so on other paths it stays null and every audio
	 * branch is skipped.
	 */
	private AudioRecorder audioRecorder;
	
	//自动登录需要的全局变量
	private String userId = "";
	/**
	 * token, versionCode and locale are passed to HttpUtil.setHeaders; versionCode and locale are
	 * filled in onCreate.
	 */
	private String token = "";
	private String versionCode = "";
	private String locale = "";
	/**
	 * Filled by autoLogin; onLoginResponse uses it as the prefix of the per-user imei preference
	 * key.
	 */
	String username = "";

	/**
	 * Reads userid and token from a login reply, then records an optional imei under a key built
	 * from username, e.g. "u1_oldinfo_imei", and saves the country code, phone number and password
	 * to preferences.
	 */
	private void onLoginResponse(JSONObject jObject) {
		
		MobclickAgent.onEvent(this, "login");
		
		userId = jObject.getString("userid");
		token = jObject.getString("token");
		String imei = "";
		// A missing imei key leaves the value empty, which takes the else branch: the stored imei
		// is blanked and the session's old info becomes null.
		if (jObject.containsKey("imei")) {
			imei = jObject.getString("imei");
		}
		if (!StringUtil.isEmpty(imei)) {
			OldInfoEntity _oldInfoEntity = new OldInfoEntity();
			_oldInfoEntity.setImei(imei);
			prefs.putString(username + "_" + "oldinfo_imei", imei);
			AppSession.setOldInfo(_oldInfoEntity);
		} else {
			prefs.putString(username + "_" + "oldinfo_imei", "");
			AppSession.setOldInfo(null);
		}

		AppSession.getUser().setUserId(userId);
		// The second argument is the OS release string; versionCode and locale come from onCreate.
		HttpUtil.setHeaders(userId, token,
				new StringBuilder(String.valueOf(Build.VERSION.RELEASE)).toString(), versionCode,
				locale);
		prefs.putString("country_code", countryCode);
		prefs.putString("phone_number", phoneNumber);
		prefs.putString("password", password);
	}

	/**
	 * Indexes outside 0..3 are ignored, so the pager never gets an invalid item.
	 */
	private void goToPage(int index) {
		if (index < 0 || index >= guideImages.length) {
			
		} else {
			guidePager.setCurrentItem(index);
		}
	}
	
	/**
	 * Runs only when both phone number and password are non-empty; otherwise it returns without a
	 * request or any navigation.
	 */
	private void autoLogin(){
		if (!StringUtil.isEmpty(phoneNumber)
				&& !StringUtil.isEmpty(password)) {
			AppSession.getUser().setCountryCode(countryCode);
			AppSession.getUser().setPhoneNumber(phoneNumber);

			username = AppSession.getUser().getUsername(GuideActivity.this);
			udid = DeviceUtils.getUdid(GuideActivity.this);
			// Recomputes the signed password from udid, username, password and a constant suffix,
			// concatenated in that order, replacing the value read from the saved account;
			// changing the order changes the hash.
			signedPassword = HashUtil
					.hash(new StringBuilder(String.valueOf(udid)).append(
							username).append(password).append("SALT_PLACEHOLDER")
							.toString());
			AppSession.getUser().setUdid(udid);

			System.out.println("---------->udid=" + udid);

			// Request fields: udid, user name, plain password, hashed password and country code.
			x params = new x();
			params.b("udid", udid);
			params.b("user", username);
			params.b("upass", password);
			params.b("pwd", signedPassword);
			params.b("country", countryCode);
			String url = "https://api.guardian.example/user/login.php";
			HttpUtil.post(url, params, new LoginCallback(
					GuideActivity.this));
		}
	}
	
	/**
	 * Posts format=json to the guide list endpoint; the reply goes to GuideListCallback.
	 */
	final void loadGuideList() {

		x params = new x();
		params.b("format", "json");
		String url = "https://api.guardian.example/api/gklist.php";
		HttpUtil.post(url, params,
				new GuideListCallback(this));

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
		
	}

	/**
	 * Pages 0–3 map to raw clips guide1–guide4; any other index leaves fd null and nothing plays.
	 * The locale test matches lowercased locales such as "zh_cn".
	 */
	@Override
	public void onPageSelected(int arg0) {
		if(audioRecorder!=null&&locale.contains("cn")){
			AssetFileDescriptor fd = null;
			switch (arg0) {
			case 0:
				fd = GuideActivity.this.getResources().openRawResourceFd(
						R.raw.guide1);
				break;
			case 1:
				fd = GuideActivity.this.getResources().openRawResourceFd(
						R.raw.guide2);
				break;
			case 2:
				fd = GuideActivity.this.getResources().openRawResourceFd(
						R.raw.guide3);
				break;
			case 3:
				fd = GuideActivity.this.getResources().openRawResourceFd(
						R.raw.guide4);
				break;
		
			default:
				break;
			}
			if(fd!=null){
				audioRecorder.play(fd, null);
			}

			
		}
		
		// With four images this is true only at index 3, the last page.
		if (arg0 >= guideImages.length-1) {
			enterButton.setVisibility(View.VISIBLE);
		} else {
			enterButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds one wrap-content ImageView per drawable, with the image as its background, and hands
	 * the list to the pager adapter.
	 */
	protected void initViews() {
		
		enterButton = (Button) findViewById(R.id.enter);
		pageViews = new ArrayList();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				 LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < guideImages.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(params);
			imageView.setBackgroundResource(guideImages[i]);
			pageViews.add(imageView);
		}
		guidePager = (ViewPager) findViewById(R.id.viewpager);
		pagerAdapter = new GuidePagerAdapter(pageViews);
		guidePager.setAdapter(pagerAdapter);
		
	}

	/**
	 * Called only on the first-launch path, so returning users get neither page callbacks nor the
	 * enter-button handler.
	 */
	protected void setListeners() {
		
		guidePager.setOnPageChangeListener(this);
		enterButton.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		
		// Any other clicked view must carry an Integer tag, because the cast requires it.
		if(v.getId() == R.id.enter) {
			
			if(audioRecorder!=null){
				audioRecorder.stop();
			}
			startActivity(new Intent(GuideActivity.this, LoginActivity.class));
			finish();
			
		}else {
			goToPage((Integer) v.getTag());
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Unregisters the receiver held by the base class; any exception (for example, one that
		// was never registered) is swallowed.
		try{
			
			if(receiver!=null) {
				unregisterReceiver(receiver);
			}
			
		} catch (Exception e) {
			
		}
		
		setContentView(R.layout.activity_guide);
		
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.setDebugMode(true);
		
		SharedPrefs prefs = SharedPrefs.getInstance(this);
		// The key must match the one written at the end of onCreate; renaming only one of them
		// resets the flag.
		isFirstLaunch = prefs.getBoolean("is_frist", true);
		System.err.println("GuideActivity onCreate");

		
		PackageManager pm = getPackageManager();  
        PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}  
      
        // Package version code as text, used later in the request headers.
        versionCode = new StringBuilder(String.valueOf(
                        pi.versionCode)).toString();
        
        // Lowercased locale string, e.g. "zh_CN" becomes "zh_cn".
        locale = getResources().getConfiguration().locale.toString().toLowerCase();
		
		initViews();

		if (isFirstLaunch == false) {
			
			guidePager.setVisibility(View.GONE);
			
			String account = prefs.getString("remember_account", "");
			System.err.println("account:"+account);
			if (account.equals(""))
			{
				startActivity(new Intent(this, LoginActivity.class));
				finish();
				
			} else {
				
				 // The saved account holds five comma-separated fields: udid, phone, password,
				 // signed password and country code; fewer fields throw on indexing.
				 String[] accounts = account.split(",");
				 udid = accounts[0];
				 phoneNumber = accounts[1];
				 password = accounts[2];
				 signedPassword = accounts[3];
				 countryCode = accounts[4];
				 autoLogin();
			}

		} else {
			// The page listener is attached later, in setListeners, so page 0's clip is started
			// here directly.
			audioRecorder = AudioRecorder.getInstance();
			if(audioRecorder!=null&&locale.contains("cn")){
				AssetFileDescriptor fd = GuideActivity.this.getResources().openRawResourceFd(
						R.raw.guide1);
				audioRecorder.play(fd, null);
			}
			guidePager.setVisibility(View.VISIBLE);
			setListeners();
		}
		
		// Runs after either path, so the guide is shown only once.
		prefs.putBoolean("is_frist", false);
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		System.err.println("GuideActivity onResume");
		super.onResume();
	}

}
