/*
 * Shows a web page chosen by the "type" extra under a title bar. initViews maps the type to a URL
 * and title, adds a lang query for help, about and declare, configures the WebView (JavaScript,
 * DOM storage, geolocation, and a cache mode set by connectivity) and loads the page. For "update"
 * the URL comes from the "url" extra and is accepted only with an http or https scheme. The car
 * page appends the session location and a transformed phone number; if no location is known, it
 * registers a receiver for location update broadcasts instead. onDestroy unregisters the
 * receivers, and the back key walks WebView history before closing.
 */
package com.jalriren.app.activity;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.jalriren.app.BaseActivity;
import com.jalriren.app.R;
import com.jalriren.app.util.CipherUtils;
import com.jalriren.app.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HtmlActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView titleText;
	private ImageView backButton;
	/**
	 * Read from the "type" extra in onCreate before initViews uses it.
	 */
	private String pageType;
	
	WebView webView;
	String url;
	
	DownloadManager downloadManager;
    /**
     * Set by listenDownloadComplete and unregistered in onDestroy.
     */
    BroadcastReceiver downloadReceiver;
    
    /**
     * Registered only for the car page when the session has no location yet.
     */
    private LocationReceiver locationReceiver;
	
    /**
     * Registers a DownloadCompleteReceiver, holding the given download id, for
     * ACTION_DOWNLOAD_COMPLETE broadcasts; onDestroy unregisters it.
     */
    private void listenDownloadComplete(final long referece){

        IntentFilter iFilter=new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        downloadReceiver=new DownloadCompleteReceiver(HtmlActivity.this, referece);

        registerReceiver(downloadReceiver, iFilter);

    }
    
	protected void initViews() {
		titleText = (TextView)findViewById(R.id.public_titlebar_title);
		backButton = (ImageView)findViewById(R.id.public_titlebar_image_left);
		
		// An unknown or empty type leaves url null unless the update branch below sets it.
		if(!StringUtil.isEmpty(pageType)){
			if (pageType.equals("help")) {
				url = "http://api.guardian.example/api/help.php";
				titleText.setText(getString(R.string.help));
			} else if (pageType.equals("about")) {
				url = "http://api.guardian.example/api/about.php";
				titleText.setText(getString(R.string.about));
			} else if (pageType.equals("declare")) {
				url = "http://api.guardian.example/api/declare.php";
				titleText.setText(getString(R.string.terms_of_service));
			} else if (pageType.equals("fun")) {
				url = "http://api.guardian.example/api/thirdpart.php";
				titleText.setText(getString(R.string.fun));
			} else if (pageType.equals("car")) {
				// The base URL ends in "&" so location parameters append directly; they are added
				// only when both the session user and its location exist.
				url = "http://webapp.diditaxi.com.cn/?channel=1357&maptype=baidu&";
				
				if(AppSession.getUser() != null){
					if(AppSession.getUser().getBdLocation() != null ){
						BDLocation mBDLocation = AppSession.getUser().getBdLocation();
						try {
							// Appends latitude, longitude and the URL-encoded address, the phone
							// number passed twice through CipherUtils.transform with mode 2, and
							// the current time in milliseconds as both scheduletime and d.
							url += "fromlat=" + mBDLocation.getLatitude() + "&fromlng=" + mBDLocation.getLongitude() + "&fromaddr=" + URLEncoder.encode(mBDLocation.getAddrStr(), "UTF-8") +
									"&phone="+ new String(CipherUtils.transform(CipherUtils.transform(AppSession.getUser().getPhoneNumber().getBytes(), 2), 2))+
									"&scheduletime=" + System.currentTimeMillis() +
									"&d=" + System.currentTimeMillis();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else {
						showToast(getString(R.string.location_tip));
						
						// Without a location, it shows a tip and listens for the location update
						// action; the URL loads without location parameters.
						locationReceiver = new LocationReceiver(this);
						IntentFilter mApkDownLoadFilter = new IntentFilter();
						mApkDownLoadFilter.addAction("com.aliguli.jalriren.ACTION_LOCATION_UPDATE");
						registerReceiver(locationReceiver, mApkDownLoadFilter);
					}
				}
				titleText.setText(getString(R.string.car));
			}
		}

		// Chooses lang by substring of the lowercased locale: "zh_cn" gives cn, "it_it" gives it,
		// anything else gives en, e.g. ".../help.php?lang=cn".
		if ("help".equals(pageType) || "about".equals(pageType) || "declare".equals(pageType)) {
			String lang = "en";
			String localStr = getResources().getConfiguration().locale.toString().toLowerCase();
			if (localStr.contains("zh")) {
				lang = "cn";			
			}else if(localStr.contains("it")){
				lang = "it";
			}

			url = url + "?lang=" + lang;
		}

		webView = (WebView) findViewById(R.id.web);
		webView.setWebViewClient(new HtmlWebViewClient(this));

		WebSettings ws = webView.getSettings();
		
		ws.setDatabaseEnabled(true);
		// Private app directory that serves as the geolocation database path.
		String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		
		//启用地理定位
		ws.setGeolocationEnabled(true);
		//设置定位的数据库路径
		ws.setGeolocationDatabasePath(dir);
		
		//启用DOM storage API
		ws.setDomStorageEnabled(true);
		//启用JavaScript
		ws.setJavaScriptEnabled(true);
		
		// When online, the normal cache mode applies; when offline, cached pages are preferred
		// over the network.
		if (isNetworkConnected()) {
			
			// 设置 缓存模式
			ws.setAppCacheEnabled (false);
			ws.setCacheMode(WebSettings.LOAD_DEFAULT);
			
		} else {
			
			ws.setAppCacheEnabled (true);
			ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			
		}
		
		// Replaces any URL chosen above; a missing or non-web extra makes url null. Only this page
		// type gets the download listener.
		if ("update".equals(pageType)) {
			
			String requestedUrl = getIntent().getStringExtra("url");
			url = isWebUrl(requestedUrl) ? requestedUrl : null;
			titleText.setText(getString(R.string.app_update_content));
			webView.setDownloadListener(new HtmlDownloadListener(this));
			
		}
		webView.loadUrl(url);
		
		showToast(getString(R.string.loading));
	}

	private static boolean isWebUrl(String value) {
		if (value == null) {
			return false;
		}
		String scheme = Uri.parse(value).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

    @SuppressWarnings("deprecation")
	public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
        	NetworkInfo[] networkInfo = cm.getAllNetworkInfo();
			if (networkInfo != null && networkInfo.length > 0) {
				for (int i = 0; i < networkInfo.length; i++) {
					System.out.println(i + "===状态===" + networkInfo[i].getState());
					System.out.println(i + "===类型===" + networkInfo[i].getTypeName());
					if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		} 
        return false;
    }
    
	protected void setListeners() {
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_titlebar_image_left:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		pageType = getIntent().getStringExtra("type");
		initViews();
		setListeners();
	}
	
	@Override
	protected void onDestroy() {
		// The download receiver is removed inside a try block that ignores any failure; the
		// location receiver is not.
		if (locationReceiver != null) {

			unregisterReceiver(locationReceiver);
		}
		
		try {	
			if (downloadReceiver != null) {
				
				unregisterReceiver(downloadReceiver);
			}
			
		} catch (Exception e) {

		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){  
	       // 如果按下的是回退键且历史记录里确实还有页面  
	       if((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {  
	    	   	webView.goBack();  
	           	webView.setVisibility(View.VISIBLE);
	           	return true;  
	       } else {
	    	   return super.onKeyDown(keyCode, event);
	       }  
	      
	} 
}
