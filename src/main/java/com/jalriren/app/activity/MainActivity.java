package com.jalriren.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.async.http.client.RequestParameters;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;
import com.jalriren.app.BaseApplication;
import com.jalriren.app.R;
import com.jalriren.app.activity.fragment.HomeFragment;
import com.jalriren.app.activity.fragment.OralMessageFragment;
import com.jalriren.app.activity.fragment.SettingFragment;
import com.jalriren.app.db.DatabaseManager;
import com.jalriren.app.dialog.DialogUtil;
import com.jalriren.app.dialog.LoadingDialog;
import com.jalriren.app.entity.OldInfoEntity;
import com.jalriren.app.http.HttpUtil;
import com.jalriren.app.service.PushIntentService;
import com.jalriren.app.service.PushService;
import com.jalriren.app.util.DensityUtil;
import com.jalriren.app.util.DeviceUtils;
import com.jalriren.app.util.HashUtil;
import com.jalriren.app.util.PreferencesUtil;
import com.jalriren.app.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends FragmentActivity{

	private Class[] fragments = { HomeFragment.class,OralMessageFragment.class,
			SettingFragment.class };
	public FragmentTabHost mTabHost;
	public LinearLayout bg;
	private FrameLayout fl;
	private int[] fragmentMenuIcons = new int[] { R.drawable.selector_menu_btn_home,
			R.drawable.selector_menu_btn_oral, R.drawable.selector_menu_btn_setting };
	String[] mfragmentTag = new String[] {  "HomeFragment", "OralMessageFragment", "SettingFragment"};
	private String menuTitles[];
	private LayoutInflater inflater;
	public HashMap badgeViews = new HashMap();
	public ArrayList tabTitleViews = new ArrayList();
	private LocationManager locationManager = null;

	RelativeLayout tipsLayout;
	private Button ok;
	private boolean tipsFlag=true;
	private boolean ifFirstStart=true;
	private boolean ipGPSFlag=true;
	private MainReceiver receiver;
	private LocationTipsReceiver locationTipsReceiver;

	private String userId="",token="";
	private String countryCode,phoneNumber,password,udid, encryptedPassword,versionCode="",locale="";
	protected LoadingDialog loadingDialog;
	BaseApplication app;
	DatabaseManager db;
	PreferencesUtil prefs;
	String username;
	ImageView newVersionIcon;
	int counter = 0;
	private final LocationListener locationListener = new LocationUpdateListener(this);
	
	private View getTabItemView(int index) {
		View view = inflater.inflate(R.layout.tab_item_view, null);
		ImageView im = (ImageView) view.findViewById(R.id.iv_menu);
		TextView num = (TextView) view.findViewById(R.id.new_msg);
		TextView tv = (TextView) view.findViewById(R.id.textview);
		if (index == 1) {
			// Red dot used as the unread badge background
			Bitmap bm = Bitmap.createBitmap(DensityUtil.dpToPx(this, 18),
					DensityUtil.dpToPx(this, 18), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bm);
			canvas.drawColor(Color.TRANSPARENT);
			Paint paint = new Paint();
			paint.setColor(Color.RED);
			paint.setAntiAlias(true);
			canvas.drawBitmap(bm, new Matrix(), paint);
			canvas.drawCircle(DensityUtil.dpToPx(this, 9),
					DensityUtil.dpToPx(this, 9), DensityUtil.dpToPx(this, 8), paint);
			num.setBackgroundDrawable(new BitmapDrawable(bm));
			 
		}
		if (index==2) {
			newVersionIcon=(ImageView) view.findViewById(R.id.new_version);
		}
		im.setImageResource(fragmentMenuIcons[index]);
		badgeViews.put(mfragmentTag[index], num);
		tv.setText(menuTitles[index]);
		tabTitleViews.add(tv);
		return view;
	}

	private void updateLocation(Location location) {
	}

	private void initLayout() {
		bg = (LinearLayout) findViewById(R.id.bg);
		inflater = LayoutInflater.from(this);
		fl = (FrameLayout) findViewById(R.id.realtabcontent);

		tipsLayout = (RelativeLayout) findViewById(R.id.tips);
		if (tipsFlag) {
			tipsLayout.setVisibility(View.VISIBLE);
		}
		ok = (Button) findViewById(R.id.ok);
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tipsLayout.setVisibility(View.GONE);
				PreferencesUtil.getInstance(MainActivity.this).put("isShowTips",
						false);
			}
		});

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		for (int i = 0; i < fragments.length; i++) {
			TabSpec spec = mTabHost
					.newTabSpec(mfragmentTag[i])
					.setIndicator(getTabItemView(i));
			mTabHost.addTab(spec, fragments[i], null);
		}

		mTabHost.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(String arg0) {
				for (int i = 0; i < fragments.length; i++) {
					TextView badge = (TextView) badgeViews.get(mfragmentTag[i]);
					if (badge != null) {
						if (mTabHost.getCurrentTab() == i) {
							badge.setVisibility(View.GONE);
						}
					}
				}

			}
		});
		int num=0;
		if (app.getOldInfo()!=null) {
			num=db.getUnreadCount(app.getOldInfo().getImei(), username);
		}
		
		if (app.getOldInfo()!=null&&num > 0&&mTabHost.getCurrentTab()!=1&&badgeViews!=null) {
			((TextView) badgeViews.get(mfragmentTag[1])).setVisibility(View.VISIBLE);
			((TextView) badgeViews.get(mfragmentTag[1])).setText(num + "");
		}


	}

	private void toLogin() {
		showLoading(getString(R.string.logining));

		app.getUserInfo().setCountryCode(countryCode);
		app.getUserInfo().setPhoneNumber(phoneNumber);
		String sourceUsername = countryCode + phoneNumber;

		udid = DeviceUtils.getUdid(MainActivity.this);
		String sourceData = udid + sourceUsername + password + "SALT_PLACEHOLDER";
		encryptedPassword = HashUtil.hash(sourceData);

		app.getUserInfo().setUdid(udid);
		System.out.println("---------->udid=" + udid);

		RequestParameters asyncHttpClient = new RequestParameters();
		asyncHttpClient.put("udid", udid);
		asyncHttpClient.put("user", sourceUsername);
		asyncHttpClient.put("upass", password);
		asyncHttpClient.put("pwd", encryptedPassword);
		asyncHttpClient.put("country", countryCode);
		HttpUtil.post("https://api.service.example/user/login.php",
				asyncHttpClient, new LoginResponseHandler(this));

	}

	private void handleLoginInfo(JSONObject json) {
		MobclickAgent.onEvent(MainActivity.this, "login");
		userId = json.getString("userid");
		token = json.getString("token");
		String imei = "";
		if (json.containsKey("imei")) {
			imei = json.getString("imei");

		}
		if (!StringUtil.isEmpty(imei)) {

			OldInfoEntity oldInfoEntity = new OldInfoEntity();
			oldInfoEntity.setImei(imei);
			prefs.put(username + "_"
					+ "oldinfo_imei", imei);

			app.setOldInfo(oldInfoEntity);
		} else {
			prefs.put(username + "_"
					+ "oldinfo_imei", "");
			app.setOldInfo(null);
		}
		
		app.getUserInfo().setUserId(userId);

		HttpUtil.initSession(userId, token,
				Build.VERSION.RELEASE + "", versionCode, locale);

		prefs.put("country_code", countryCode);
		prefs.put("phone_number", phoneNumber);
		prefs.put("password", password);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (BaseApplication) this.getApplication();
		menuTitles = getResources().getStringArray(R.array.fragment_menu);
		db = DatabaseManager.getInstance(MainActivity.this);
		prefs = PreferencesUtil.getInstance(MainActivity.this);
		prefs.put("logined", true);
		loadingDialog = new LoadingDialog(MainActivity.this);
		setContentView(R.layout.fragment_tabs);


		
		username = app.getUserInfo().getUsername(this);
		if (app.getUserInfo() != null
				&& StringUtil.isEmpty(app.getUserInfo().getUserId())) {
			// Saved account: udid,phone,password,hash,country
			String str = prefs.getString(
					"remember_account", "");
			System.err.println("account:" + (str.equals("") ? "" : "saved"));
			if (!str.equals("")) {
				String[] account = str.split(",");
				udid = account[0];
				phoneNumber = account[1];
				password = account[2];
				encryptedPassword = account[3];
				countryCode = account[4];
				PackageManager manager = getPackageManager();
				PackageInfo info = null;
				try {
					info = manager.getPackageInfo(getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				versionCode = info.versionCode + "";
				locale = getResources().getConfiguration().locale.toString()
						.toLowerCase();

				toLogin();
			} else {
				startActivity(new Intent(MainActivity.this, LoginActivity.class));
				finish();
			}

			
		}
		
	    		PushManager.getInstance().initialize(getApplicationContext(), 
	    				PushService.class);
	    		PushManager.getInstance().registerPushIntentService(getApplicationContext(),
	    				PushIntentService.class);
	    		

		tipsFlag = prefs.getBoolean("isShowTips", true);
		initLayout();

		receiver = new MainReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.aliguli.jalriren.im.MESSAGE_RECEIVED");
		filter.addAction("com.aliguli.jalriren.ACTION_NEW_VERSION");
		filter.addAction("com.aliguli.jalriren.ACTION_IXINTUI_TOKEN");
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		filter.addAction("com.aliguli.jalriren.ACTION_SHEDDING");
		filter.addAction("com.aliguli.jalriren.ACTION_FOR_FINISH");
		filter.addAction("com.aliguli.jalriren.ACTION_FOR_UNREAD_MSG");
		registerReceiver(receiver, filter);




		
		
		locationTipsReceiver = new LocationTipsReceiver(this);
	}


	@Override
	protected void onDestroy() {
		try {
			if (receiver != null) {
				unregisterReceiver(receiver);
			}
			
			if (locationTipsReceiver != null) {
				unregisterReceiver(locationTipsReceiver);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
			if (app.getOldInfo() == null && app.getUserInfo() != null) {

				String imei = prefs.get(app.getUserInfo()
						.getUsername(this)
						+ "_" + "oldinfo_imei");
				app.setOldInfo(app.getOldInfoStore().findByImei(imei));
			}
		if (mTabHost.getCurrentTab()!=1) {
			int num=0;
			if (app.getOldInfo()!=null) {
				num=db.getUnreadCount(app.getOldInfo().getImei(), username);
			}
			if (num > 0) {
				((TextView) badgeViews.get(mfragmentTag[1]))
						.setText(num + "");
				((TextView) badgeViews.get(mfragmentTag[1]))
						.setVisibility(View.VISIBLE);
			}
		}
		
		if (ifFirstStart) {

			mTabHost.setCurrentTab(2);
			setVisible(true);
			ifFirstStart = false;
		}
		MobclickAgent.onResume(this);
		
		String s=getIntent().getStringExtra("oral");
		System.out.println("value:"+s+",mTabHost"+mTabHost );
		if (s!=null&&s.equals("oral")&&mTabHost!=null) {
			System.out.println("mTabHost.setCurrentTab(1)");
			mTabHost.setCurrentTab(1);
			setVisible(true);
			getIntent().putExtra("oral", "");
		}
		
		
		if (locationTipsReceiver!=null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.aliguli.jalriren.ACTION_LOCATION_TIPS");
			registerReceiver(locationTipsReceiver, filter);
		}
		
		if (prefs.getBoolean("electronic_fence_tips", false)
				&&app.getOldInfo()!=null) {
			prefs.put("electronic_fence_tips", false);
			
			fenceDialog= DialogUtil.show(this, null, new String[]{getText(R.string.electronic_fence_tips).toString(), getText(R.string.electronic_fence_content)+(StringUtil.isEmpty(app.getOldInfo().getNickname())?"他/她":app.getOldInfo().getNickname())+getText(R.string.electronic_fence_content2).toString()}, null, true, new FenceTipsCallback(this));
			
		}
		super.onResume();
		
	}
	Dialog fenceDialog;

	


	
	
	@Override
	public void startActivity(Intent intent) {
		try {
			if (locationTipsReceiver != null) {
				unregisterReceiver(locationTipsReceiver);
			}

		} catch (Exception e) {

		}
		super.startActivity(intent);
	}
	
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		try {
			if (locationTipsReceiver != null) {
				unregisterReceiver(locationTipsReceiver);
			}

		} catch (Exception e) {

		}
		super.startActivityForResult(intent, requestCode);
	}

	

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	
	

	 final void fetchGkList() {
		RequestParameters params = new RequestParameters();
		params.put("format", "json");
		HttpUtil.post( "https://api.service.example/api/gklist.php",
				params, new GkListCallback(this));
	}

	 final void uploadDeviceToken() {
		if (BaseApplication.getInstance().getUserInfo() != null) {
			String username = BaseApplication.getInstance().getUserInfo().getUsername(this);
			if (!StringUtil.isEmpty(BaseApplication.deviceToken)) {
				RequestParameters params = new RequestParameters();
				params.put("user", username);
				params.put("devicetoken", BaseApplication.deviceToken);

				HttpUtil.postWithToken( "https://api.service.example/user/upload_ios.php",
						params, new UploadTokenCallback(this));
			}
		}
	}

	protected void showLoading(String msg) {
		if (msg != null) {
			loadingDialog.setMessage(msg);
		}
		loadingDialog.setCancelable(true);
		loadingDialog.show();
	}
	


	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back key sends the app to the background instead of closing it
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			moveTaskToBack(true);
			return false;
		}
		return super.dispatchKeyEvent(event);
	}

	protected void hideLoading() {
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

}
