/*
 * Shows one web page in a WebView, chosen by the "type" intent extra. The choices are fixed help,
 * about and declaration pages with a language parameter, a third-party ride page built from the
 * user's location, or an update page whose downloads are saved through DownloadManager. initViews
 * picks the URL and title, configures the WebView and loads the page. The ride page may instead
 * wait for a location broadcast handled by LocationReceiver. An update download is followed by
 * watchDownload, whose receiver opens the package installer when that download completes, and
 * onDestroy releases receivers still registered.
 */
package com.jalriren.app.ui.activity;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.jalriren.app.R;
import com.jalriren.app.http.HttpConfig;
import android.util.Base64;
import com.jalriren.app.util.DateFormats;
import com.jalriren.app.util.StringUtils;
import com.jalriren.app.dialog.DialogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class HtmlActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private ImageView backButton;
    private WebView webView;

    /**
     * Read from the "type" extra in onCreate before initViews, which branches on it.
     */
    private String type;
    /**
     * Built up across initViews: a base address by type, then an optional language suffix, or
     * replaced entirely for "update"; LocationReceiver also rebuilds it.
     */
    private String url;
    /**
     * Fetched from the system on first use, either when enqueuing or when a completion arrives.
     */
    private DownloadManager downloadManager;
    /**
     * At most one completion watcher is kept; watchDownload replaces the previous one.
     */
    private BroadcastReceiver downloadReceiver;
    private LocationReceiver locationReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html);
        type = getIntent().getStringExtra("type");
        initViews();
        setupListeners();
    }

    /**
     * Registers a receiver for download-complete broadcasts that reacts only to the given id. On a
     * match it looks up the download and, when there is a local file, opens it with the
     * package-installer MIME type and a read grant on its URI. It then unregisters itself.
     */
    private void watchDownload(final long downloadId) {
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        if (downloadReceiver != null) {
            // unregisterReceiver throws if the receiver is not registered, as after it has already
            // unregistered itself, so the exception is ignored.
            try {
                unregisterReceiver(downloadReceiver);
            } catch (Exception ignored) {
            }
        }
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long lastDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Completions of other downloads arrive through the same broadcast and are ignored
                // here.
                if (lastDownloadId == downloadId) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(lastDownloadId);
                    if (downloadManager == null) {
                        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    }
                    Cursor cursor = downloadManager.query(query);
                    if (cursor.moveToFirst()) {
                        // From Android 7 the file name column is refused and a file: address can't leave the
                        // app, so the installer gets the download's content: address
                        int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                        String fileUri = cursor.getString(columnIndex);
                        // A null local URI means there is no file to open, so the installer is not
                        // started.
                        if (fileUri != null) {
                            Intent openIntent = new Intent(Intent.ACTION_VIEW);
                            // The read grant lets the installer open the content URI.
                            openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            openIntent.setDataAndType(downloadManager.getUriForDownloadedFile(lastDownloadId), "application/vnd.android.package-archive");
                            startActivity(openIntent);
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    // Unregistering after the first matching completion limits the receiver to one
                    // download.
                    try {
                        unregisterReceiver(this);
                    } catch (Exception ignored) {
                    }
                }
            }
        };
        registerReceiver(downloadReceiver, filter);
    }

    @Override
    protected void setupListeners() {
        backButton.setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.common_title);
        backButton = (ImageView) findViewById(R.id.common_back);
        // Each known type sets the address and title; other types leave both untouched here.
        if (!StringUtils.isEmpty(type)) {
            if (type.equals("help")) {
                url = "http://server.example/api/help.php";
                titleView.setText(getString(R.string.help));
            }
            else if (type.equals("about")) {
                url = "http://server.example/api/about.php";
                titleView.setText(getString(R.string.about));
            }
            else if (type.equals("declare")) {
                url = "http://server.example/api/declare.php";
                titleView.setText(getString(R.string.declaration, getString(R.string.app_name)));
            }
            else if (type.equals("fun")) {
                url = "http://server.example/api/thirdpart.php";
                titleView.setText(getString(R.string.fun_app));
            }
            else if (type.equals("car")) {
                // Ride page: when the session already has a location, the pickup coordinates,
                // URL-encoded address, phone and two timestamps are appended as query parameters.
                // The phone number is Base64-encoded twice with flag 2, which leaves out line
                // breaks.
                url = "http://webapp.diditaxi.com.cn/?channel=1357&maptype=baidu&";
                if (app.userSession != null) {
                    if (app.userSession.getLocation() != null) {
                        BDLocation location = app.userSession.getLocation();
                        String from = null;
                        String phone = null;
                        try {
                            from = URLEncoder.encode(location.getAddrStr(), "UTF-8");
                            phone = new String(Base64.encode(
                                Base64.encode(app.userSession.getPhoneNumber().getBytes(), 2),
                                2));
                            url += "fromlat=" + location.getLatitude() + "&fromlng=" + location.getLongitude() + "&fromaddr=" + from
                                + "&phone=" + phone + "&scheduletime=" + System.currentTimeMillis()
                                + "&d=" + System.currentTimeMillis();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        // Without a location, loading is shown, and LocationReceiver builds and
                        // loads the ride URL once a location-update broadcast arrives.
                        showLoading(getString(R.string.is_getting_location));
                        locationReceiver = new LocationReceiver();
                        IntentFilter filter = new IntentFilter();
                        filter.addAction("com.jalriren.app.ACTION_LOCATION_UPDATE");
                        registerReceiver(locationReceiver, filter);
                    }
                }
                titleView.setText(getString(R.string.call_didi));
            }
        }

        // Help, about and declaration pages get a lang parameter from the locale string: "zh_CN"
        // contains "zh" and yields "cn", "it_IT" yields "it", and anything else, such as "en_US",
        // yields "en".
        if ("help".equals(type) || "about".equals(type)
            || "declare".equals(type)) {
            Locale mLocale = getResources().getConfiguration().locale;
            String language = mLocale.toString().toLowerCase();
            String region = "en";
            if (language.contains("zh")) {
                region = "cn";
            }
            else if (language.contains("it")) {
                region = "it";
            }
            url += "?lang=" + region;
        }

        webView = (WebView) findViewById(R.id.html_webview);
        // Links load inside this WebView instead of leaving for a browser. A finished page ends
        // the loading indicator, and a load error hides the WebView and shows a toast.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                dismissLoading();
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                showToast(R.string.load_html_failed);
                webView.setVisibility(View.GONE);
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setDatabaseEnabled(true);
        // Geolocation data is stored in a private app directory named "database".
        String databasePath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath(databasePath);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        // Online, pages load normally without the app cache; offline, cached copies are used when
        // present, with the network as the fallback.
        boolean state = isNetworkConnected();
        if (state) {
            settings.setAppCacheEnabled(false);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        else {
            settings.setAppCacheEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // For updates the page address comes from the "url" extra, overriding anything set above,
        // and downloads started by the page go through the dialog below.
        if ("update".equals(type)) {
            url = getIntent().getStringExtra("url");
            titleView.setText(getString(R.string.update));
            webView.setDownloadListener(new DownloadListener() {
                @SuppressLint("NewApi") @Override
                public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype,
                                            long contentLength) {
                    DialogUtil.OnItemClickListener listener = new DialogUtil.OnItemClickListener() {
                        @Override
                        public void onItemSelected(int position, String value) {
                            // Only the first dialog entry starts a download; other choices do
                            // nothing.
                            if (position == 0) {
                                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                                // Saved as JalriRen.apk in the public directory named by
                                // DateFormats.Paths.DOWNLOAD_DIR, visible in the downloads UI,
                                // with a notification on completion.
                                request.setDestinationInExternalPublicDir(DateFormats.Paths.DOWNLOAD_DIR, "JalriRen.apk");
                                request.setTitle("JalriRen.apk");
                                request.setVisibleInDownloadsUi(true);
                                request.setMimeType("application/vnd.android.package-archive");
                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                if (downloadManager == null) {
                                    downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                                }
                                long downloadId = downloadManager.enqueue(request);
                                // The enqueue id links this download to the completion receiver.
                                watchDownload(downloadId);
                             }
                        }
                    };
                    DialogUtil.showListDialog(HtmlActivity.this, getString(R.string.select_apk_download_location),
                        getResources().getStringArray(R.array.select_apk_download_location), listener, false, null);
                }
            });
        }
        // The address goes through HttpConfig.resolveUrl before loading; the loading indicator
        // stays until onPageFinished.
        webView.loadUrl(HttpConfig.resolveUrl(url));
        showLoading(getString(R.string.is_loading));
    }

    /**
     * Returns true as soon as any network reported by the system is CONNECTED; a missing service
     * or an empty list counts as offline. Each network's state and type are printed while
     * scanning.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo[] info = manager.getAllNetworkInfo();
        if (info == null || info.length <= 0) {
            return false;
        }
        for (int i = 0; i < info.length; i++) {
            System.out.println(i + "===状态===" + info[i].getState());
            System.out.println(i + "===类型===" + info[i].getTypeName());
            if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_back) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history and shows the WebView again, since a load error may
        // have hidden it; with no history the activity handles back as usual.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            webView.setVisibility(View.VISIBLE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Only the ride page without a known location registers this receiver, hence the null
        // check.
        if (locationReceiver != null) {
            unregisterReceiver(locationReceiver);
        }
        try {
            // The download receiver may already have unregistered itself, so the exception is
            // ignored.
            if (downloadReceiver != null) {
                unregisterReceiver(downloadReceiver);
            }
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    /**
     * Handles the location-update broadcast for the ride page. It hides loading, rebuilds the URL
     * from the base with the session's location and the twice-encoded phone, and loads it. If
     * there is still no location, nothing is loaded.
     */
    class LocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            dismissLoading();
            url = "http://webapp.diditaxi.com.cn/?channel=1357&maptype=baidu&";
            if (app.userSession != null && app.userSession.getLocation() != null) {
                BDLocation location = app.userSession.getLocation();
                String from = location.getAddrStr();
                try {
                    // URLEncoder.encode fails on a null string, so the address is only encoded
                    // when present and a null address is appended as it is.
                    if (from != null) {
                        from = URLEncoder.encode(from, "UTF-8");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String phone = new String(Base64.encode(
                    Base64.encode(app.userSession.getPhoneNumber().getBytes(), 2),
                    2));
                url += "fromlat=" + location.getLatitude() + "&fromlng=" + location.getLongitude() + "&fromaddr=" + from
                    + "&phone=" + phone + "&scheduletime=" + System.currentTimeMillis()
                    + "&d=" + System.currentTimeMillis();
                webView.loadUrl(url);
            }
        }
    }
}
