/*
 * Decides between a first-run image guide and an automatic sign-in from saved credentials, behind
 * a storage, phone-state and coarse-location permission check. The first window focus requests the
 * permissions. Once they are granted, either at once or through the result callback, a returning
 * user sees the splash fade in before initAndStart, while a first-time user goes straight to it.
 * initAndStart sets up push and other SDKs. It then either shows the pager with narrated pages, or
 * chains login, server-list fetch and IM connection through nested HTTP callbacks that end in the
 * main screen. A failed step in that chain falls back to the login screen.
 */
package com.jalriren.app.ui.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.baidu.mapapi.SDKInitializer;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;
import com.jalriren.app.CommonApp;
import com.jalriren.app.R;
import com.jalriren.app.media.AudioPlayer;
import com.jalriren.app.http.RequestFactory;
import com.jalriren.app.http.callback.ResponseCallback;
import com.jalriren.app.http.request.HttpRequest;
import com.jalriren.app.http.request.PostRequest;
import com.jalriren.app.interfaces.MyPageChangeListener;
import com.jalriren.app.protocol.ImPrefs;
import com.jalriren.app.protocol.ImPushManager;
import com.jalriren.app.ui.adapter.GuideAdapter;
import com.jalriren.app.ui.entity.OldPersonInfo;
import com.jalriren.app.ui.service.GTPushService;
import com.jalriren.app.ui.service.IMPushService;
import com.jalriren.app.util.AppBootstrap;
import com.jalriren.app.util.AppUtils;
import com.jalriren.app.util.AppVersion;
import com.jalriren.app.util.Logger;
import com.jalriren.app.util.PermissionUtils;
import com.jalriren.app.util.StringUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class GuideActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One full-screen page per drawable; the array's length also fixes which page reveals the skip
     * button.
     */
    private int[] guideImages = {R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3};
    private ViewPager guidePager;
    private TextView skipButton;
    /**
     * Set on the first window focus so the permission request and start-up sequence run at most
     * once per activity instance.
     */
    private boolean permissionChecked;
    /**
     * Read from the "is_frist" preference, defaulting to true. It selects the layout, which views
     * exist and which start-up path runs, so guide-only views stay null when it is false.
     */
    private boolean firstLaunch;
    private Handler mainHandler;
    private ImageView splashImage;
    /**
     * Guards checkSavedLogin against a second run, which would otherwise send a second login
     * request.
     */
    private boolean loginStarted;
    /**
     * Only assigned on the first-launch path; it stays null on the sign-in path, where the page
     * audio and skip handling check for it.
     */
    private AudioPlayer player;

    /**
     * Full phone number from the user session, used as login name, preference key prefix and IM
     * account.
     */
    private String username;
    private String password;
    /**
     * Country code, phone and password are filled by loginWithCredentials and written to
     * preferences by saveUserInfo after a successful login.
     */
    private String countryCode;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstLaunch = prefs.getBoolean("is_frist", true);
        // The layout chosen here decides which views initViews can find, so it must be set before
        // initViews runs.
        setContentView(firstLaunch ? R.layout.activity_guide : R.layout.activity_guide_login);
        AppVersion.init(this, true);
        unregisterMessageReceiver();
        // Created on the main looper so the delayed exit and posted navigation run on the UI
        // thread.
        if (mainHandler == null) {
            mainHandler = new Handler(getMainLooper());
        }
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mainHandler != null) {
            // Drops any pending exit or navigation posts so they cannot fire after the activity is
            // gone.
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void setupListeners() {
        if (guidePager != null) {
            guidePager.addOnPageChangeListener(new MyPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Narration only plays for a Chinese locale, and only after initAndStart has
                    // fetched the player.
                    if (player != null && AppUtils.isChinese()) {
                        AssetFileDescriptor afd = null;
                        switch (position) {
                            case 0:
                                afd = getResources().openRawResourceFd(R.raw.guide1_zh_cy);
                                break;

                            case 1:
                                afd = getResources().openRawResourceFd(R.raw.guide2_zh_cy);
                                break;
                            case 2:
                                afd = getResources().openRawResourceFd(R.raw.guide3_zh_cy);
                                break;
                            case 3:
                                afd = getResources().openRawResourceFd(R.raw.guide4_zh_cy);
                                break;
                        }
                        // A position without a matching clip leaves afd null and plays nothing.
                        if (afd != null) {
                            player.playAssetWithListener(afd, null);
                        }
                    }
                    // With three images the last index is 2, so the skip button shows only on the
                    // third page and hides again when the user swipes back.
                    skipButton.setVisibility(position >= guideImages.length - 1 ? View.VISIBLE : View.GONE);
                }
            });
        }
        if (skipButton != null) {
            skipButton.setOnClickListener(this);
        }
    }

    @Override
    protected void initViews() {
        // Guide views exist only in the first-launch layout and the splash image only in the
        // other, so each branch looks up just its own views.
        if (firstLaunch) {
            skipButton = (TextView) findViewById(R.id.skip);
            if (AppUtils.isMitoBuild()) {
                skipButton.setText(R.string.deviate_from_the_course);
            }
            guidePager = (ViewPager) findViewById(R.id.guide_viewpager);
            ArrayList<View> views = new ArrayList<>();

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
            for (int i = 0; i < guideImages.length; i++) {
                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(params);
                imageView.setImageResource(guideImages[i]);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                views.add(imageView);
            }

            GuideAdapter adapter = new GuideAdapter(views);
            guidePager.setAdapter(adapter);
        }
        else {
            splashImage = (ImageView) findViewById(R.id.splash_image);
            // Starts half transparent; fadeInSplash animates it to full opacity before start-up
            // continues.
            splashImage.setAlpha(0.5f);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.skip) {
            if (player != null) {
                player.stopPlaying();
            }
            v.setVisibility(View.GONE);
            // Navigation is posted to the main handler, so onDestroy clearing the queue drops it
            // if the activity is torn down first.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    goToLogin();
                }
            });
        }
    }

    /**
     * Hands over to the login screen and closes this one, so back does not return here; each
     * failed step of the sign-in chain ends in this method.
     */
    private void goToLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * Reads the comma-separated saved account: index 0 is the udid, 1 the phone, the
     * second-to-last a pwd value and the last the country code. For "a,b,c,d,e" that gives udid a,
     * phone b, pwd d and country e. Returns false without a request when the phone or the
     * remembered password is empty, and true once the request is sent. The response then arrives
     * in the callback, which continues to the server list or falls back to login.
     */
    private boolean loginWithCredentials(String[] credentials) {
        String udid = credentials[0];
        phone = credentials[1];
        password = LoginActivity.rememberedPassword(credentials);
        String pwd = credentials[credentials.length - 2];
        countryCode = credentials[credentials.length - 1];
        if (StringUtils.isEmpty(phone)) {
            return false;
        }
        if (StringUtils.isEmpty(password)) {
            return false;
        }

        // The session needs country and phone set before getFullPhone can build the login name.
        app.userSession.setCountryCode(countryCode);
        app.userSession.setPhoneNumber(phone);
        username = app.userSession.getFullPhone(this);
        app.userSession.setUdid(udid);
        HttpRequest request = RequestFactory.createPostRequest();
        request.setUrl("https://server.example/user/login.php");
        PostRequest requester = (PostRequest) request;
        requester.addParam("udid", udid);
        requester.addParam("user", username);
        requester.addParam("upass", password);
        requester.addParam("pwd", pwd);
        requester.addParam("country", countryCode);
        requester.setTag(this);
        requester.build()
            .execute(new ResponseCallback() {

                @Override
                public void onResponse(JSONObject response, int errorCode, String errorMessage) {
                    // Error code 0 means success; any other code sends the user to the manual
                    // login screen.
                    if (errorCode == 0) {
                        saveUserInfo(response);
                        fetchServerList();
                    }
                    else {
                        goToLogin();
                    }
                }
            });
        return true;
    }

    /**
     * Stores the login result. An imei in the response becomes the current user, while an empty
     * imei clears both the stored imei and the current user. The token goes to the app, and
     * country, phone and password are kept in preferences.
     */
    private void saveUserInfo(JSONObject response) {
        MobclickAgent.onEvent(this, "login");
        String userId = response.optString("userid");
        String token = response.optString("token");
        String imei = response.optString("imei");
        // 设置旧人信息
        if (!StringUtils.isEmpty(imei)) {
            OldPersonInfo mOldInfo = new OldPersonInfo();
            mOldInfo.setUsername(imei);
            // The key is prefixed with the full username so each account keeps its own imei entry.
            prefs.putString(username + "_oldinfo_imei", imei);
            app.setCurrentUser(mOldInfo);
        }
        else {
            prefs.putString(username + "_oldinfo_imei", "");
            app.setCurrentUser(null);
        }
        app.userSession.setUserId(userId);
        app.token = token;
        prefs.putString("country_code", countryCode);
        prefs.putString("phone_number", phone);
        prefs.putString("password", password);
    }

    /**
     * Requests the server list after login; only a servers object holding both ip and port moves
     * on to connectServer, and anything else ends at the login screen.
     */
    private void fetchServerList() {
        HttpRequest request = RequestFactory.createPostRequest();
        request.setUrl("https://server.example/api/gklist.php");
        PostRequest requester = (PostRequest) request;
        requester.addParam("format", "json");
        requester.setTag(this);
        requester.build()
            .execute(new ResponseCallback() {
                @Override
                public void onResponse(JSONObject response, int errorCode, String errorMessage) {
                    if (errorCode == 0) {
                        JSONObject serverJson = response.optJSONObject("servers");
                        if (serverJson != null && serverJson.has("ip") && serverJson.has("port")) {
                            connectServer(serverJson);
                        }
                        else {
                            goToLogin();
                        }

                    }
                    else {
                        goToLogin();
                    }
                }
            });
    }

    /**
     * Stores the server JSON for the IM layer, marks the login, connects to the given ip and port,
     * sets the account and starts the push service, then opens the main screen and closes this
     * one.
     */
    private void connectServer(JSONObject json) {
        ImPrefs.putString(this, ImPrefs.KEY_IM_SERVER_JSON, json.toString());
        ImPushManager.sendLogin(app, true);
        ImPushManager.connect(app, json.optString("ip"), json.optInt("port"));
        ImPushManager.setAccount(app, username);
        Logger.log("GuideActivity", "login:" + username, null);
        Intent i = new Intent(this, IMPushService.class);
        IMPushService.startServiceCompat(this, i);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Runs once permissions are settled. Bootstrap and push set-up happen on both paths. The
     * returning-user path then tries the saved login. The first-launch path plays page 0's
     * narration here, because the page listener is only attached afterwards, and then shows the
     * pager.
     */
    private void initAndStart() {
        AppBootstrap.init();
        PushManager.getInstance().initialize(getApplicationContext(), GTPushService.class);
        // This SDK is only initialized when shouldShowAds returns false.
        if (!AppUtils.shouldShowAds()) {
            SDKInitializer.initialize(CommonApp.app);
        }
        if (!firstLaunch) {
            checkSavedLogin();
        }
        else {
            player = AudioPlayer.getInstance();
            if (player != null && AppUtils.isChinese()) {
                AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.guide1_zh_cy);
                player.playAssetWithListener(afd, null);
            }
            guidePager.setVisibility(View.VISIBLE);
            setupListeners();
        }
    }

    private void fadeInSplash() {
        // Fades the splash from 0.5 to full opacity over 1000 ms and only then continues with
        // initAndStart.
        splashImage.animate().setDuration(1000).alpha(1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                initAndStart();
            }
        });
    }

    /**
     * Synchronized plus the loginStarted flag makes the saved-login attempt happen at most once.
     * It clears pending handler posts, splits the "remember_account" preference on commas and
     * needs at least five fields. An empty preference, too few fields or a false from
     * loginWithCredentials goes straight to the login screen.
     */
    private synchronized void checkSavedLogin() {
        if (loginStarted) {
            return;
        }
        loginStarted = true;
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        String savedAccount = prefs.getString("remember_account", "");
        String[] credentials = null;
        if (!StringUtils.isEmpty(savedAccount)) {
            credentials = savedAccount.split(",");
        }
        boolean loginResult = credentials != null && credentials.length >= 5 && loginWithCredentials(credentials);
        if (!loginResult) {
            goToLogin();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // 4096 matches the request code passed in onWindowFocusChanged.
            case 4096: {
                for (int grantResult : grantResults) {
                    // A single denied permission shows a warning and exits the app after 2000 ms;
                    // the return stops start-up from continuing.
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        showToastById(R.string.no_storage_permission_warning);
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AppVersion.exit();
                            }
                        }, 2000);
                        return;
                    }
                }
                // With every permission granted, start-up continues the same way as when nothing
                // needed asking.
                if (!firstLaunch) {
                    fadeInSplash();
                }
                else {
                    initAndStart();
                }
                break;
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The first focus change starts the permission check; the flag keeps later focus changes
        // from repeating it.
        if (!permissionChecked) {
            permissionChecked = true;
            // A false result means nothing was requested, so start-up continues here; otherwise it
            // waits for onRequestPermissionsResult.
            if (!PermissionUtils.requestPermissionsIfMissing(this, 4096,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION)) {
                if (!firstLaunch) {
                    fadeInSplash();
                }
                else {
                    initAndStart();
                }
            }
        }
    }
}
