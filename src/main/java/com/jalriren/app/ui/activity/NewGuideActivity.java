/*
 * Runs app startup: on first launch it shows a swipeable picture guide with narration, otherwise a
 * splash image with a splash ad, and then it logs in automatically from a remembered account.
 * onCreate picks the layout from the "is_frist" preference and builds the handler and views. The
 * first window-focus change requests permissions once, and startAppFlow starts only after all of
 * them are granted. Message 2 on the handler is the only trigger for checkLogin, which chains
 * autoLogin, saveUserInfo and requestServerList to onLoginSuccess. Any failed step in that chain
 * goes to goToLogin instead.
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
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.baidu.mapapi.SDKInitializer;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;
import com.bririra.mob.ads.MobAdsManager;
import com.bririra.mob.ads.interfaces.splash.SplashAdListener;
import com.bririra.mob.ads.splash.SplashAd;
import com.bririra.mob.ads.splash.SplashAdRequest;
import com.jalriren.app.R;
import com.jalriren.app.media.AudioPlayer;
import com.jalriren.app.http.RequestFactory;
import com.jalriren.app.http.request.HttpRequest;
import com.jalriren.app.http.request.PostRequest;
import com.jalriren.app.http.callback.ResponseCallback;
import com.jalriren.app.interfaces.MyPageChangeListener;
import com.jalriren.app.protocol.ImPrefs;
import com.jalriren.app.protocol.ImPushManager;
import com.jalriren.app.ui.adapter.GuideAdapter;
import com.jalriren.app.ui.entity.OldPersonInfo;
import com.jalriren.app.ui.service.GTPushService;
import com.jalriren.app.ui.service.IMPushService;
import com.jalriren.app.util.AdUtil;
import com.jalriren.app.util.AppBootstrap;
import com.jalriren.app.util.AppUtils;
import com.jalriren.app.util.AppVersion;
import com.jalriren.app.util.Logger;
import com.jalriren.app.util.Logger2;
import com.jalriren.app.util.PermissionUtils;
import com.jalriren.app.util.StringUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Only the skip button is routed to onClick.
 */
public class NewGuideActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The number of entries sets both the guide page count and the skip threshold: with three
     * images, skip is shown from page index 2 onward.
     */
    private int[] guideImages = {
            R.drawable.guide1,
            R.drawable.guide2,
            R.drawable.guide3
    };
    /**
     * Main-looper handler created in onCreate, where message 2 means run checkLogin; pending work
     * is cleared before each login check and in onDestroy.
     */
    private Handler handler;
    private ViewPager viewPager;
    private TextView skipButton;
    private ImageView splashImage;
    private AudioPlayer audioPlayer;
    /**
     * Kept so onDestroy can release the ad.
     */
    private SplashAd splashAd;
    /**
     * Set only by an ad click, so that onResume can move on to login when the user comes back from
     * the ad.
     */
    private boolean adClicked;
    /**
     * Set on the first checkLogin and never cleared in this class, so each instance attempts login
     * at most once.
     */
    private boolean loggingIn;
    private boolean isFirstLaunch;
    /**
     * Limits the permission request to the first focus change.
     */
    private boolean permissionRequested;
    private String phoneNumber;
    private String password;
    private String countryCode;
    private String userName;


    /**
     * Configures the ad manager, builds the request and shows the ad inside flAd. Dismissal and
     * failure both call finishSplash, so login proceeds whether or not an ad appears; a click only
     * records the flag.
     */
    private void loadSplashAd(final ViewGroup flAd) {
        Logger2.info("广告：开始");
        MobAdsManager.getInstance(app).setAppId("YOUR_AD_APP_ID")
                .setAllowLandingPageShowWhenScreenLock(false);

        SplashAdRequest splashAdRequest = new SplashAdRequest()
                .setPositionId("YOUR_AD_POSITION_ID")    // 广告位Id
                .setDownloadConfirmPolicy(0)  // 下载确认方式
                ;

        splashAd = new SplashAd(this, flAd, splashAdRequest, new SplashAdListener() {
            @Override
            public void onAdShow() {
                Logger2.info("广告：onAdShow");
            }

            @Override
            public void onAdDismissed() {
                Logger2.info("广告：onAdDismissed");
                finishSplash();
            }

            @Override
            public void onAdClick() {
                Logger2.info("广告：onAdClick");
                adClicked = true;
            }

            @Override
            public void onAdFailed(String code, String msg) {
                Logger2.info("广告获取失败："+code+"; "+msg);
                AdUtil.uploadADError(NewGuideActivity.this, code, msg);
                finishSplash();
            }
        });
    }

    /**
     * Reached only after requestServerList has checked that servers has ip and port. Stores the
     * server JSON, tells the push layer about the login, connects it, sets userName as the account
     * and starts the IM service. It then replaces this screen with MainActivity.
     */
    private void onLoginSuccess(JSONObject servers) {
        ImPrefs.putString(this, ImPrefs.KEY_IM_SERVER_JSON, servers.toString());

        ImPushManager.sendLogin(app, true);
        ImPushManager.connect(app, servers.optString("ip"), servers.optInt("port"));
        ImPushManager.setAccount(app, userName);
        Logger.log("GuideActivity", "login:"+userName, null);

        IMPushService.startServiceCompat(this, new Intent(this, IMPushService.class));

        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * accountInfo is the comma-split remembered account: index 0 is the udid, 1 the phone, the
     * last two pwd and country code; checkLogin guarantees at least 5 fields. For "a,b,c,d,e",
     * phoneId=a, phone=b, pwd=d, country=e. It returns false without any network call when phone
     * or password is empty; true means the request was sent and its callback decides the next
     * screen.
     */
    private boolean autoLogin(String[] accountInfo) {
        String phoneId = accountInfo[0];
        phoneNumber = accountInfo[1];
        password = LoginActivity.rememberedPassword(accountInfo);
        String pwd = accountInfo[accountInfo.length - 2];
        countryCode = accountInfo[accountInfo.length - 1];

        if (StringUtils.isEmpty(phoneNumber)
                || StringUtils.isEmpty(password)) {
            return false;
        }

        // userName is read from the session after the country code and phone are stored on it; it
        // is sent as "user" and later used as the IM account and a preference key prefix.
        app.userSession.setCountryCode(countryCode);
        app.userSession.setPhoneNumber(phoneNumber);
        userName = app.userSession.getFullPhone(this);
        app.userSession.setUdid(phoneId);

        HttpRequest httpRequest = RequestFactory.createPostRequest();
        httpRequest.setUrl("https://api.example/user/login.php");
        PostRequest postRequest = (PostRequest) httpRequest;
        postRequest.addParam("udid", phoneId);
        postRequest.addParam("user", this.userName);
        postRequest.addParam("upass", password);
        postRequest.addParam("pwd", pwd);
        postRequest.addParam("country", countryCode);
        postRequest.setTag(this);
        postRequest.build().execute(new ResponseCallback() {
            @Override
            public void onResponse(JSONObject response, int statusCode, String msg) {
                // Status 0 is success; any other status sends the user to the login screen.
                if (statusCode == 0) {
                    saveUserInfo(response);
                    requestServerList();
                } else {
                    goToLogin();
                }
            }
        });
        return true;
    }

    /**
     * Copies userid and token onto the app. A non-empty imei becomes the current user's username
     * and is saved under userName + "_oldinfo_imei"; otherwise the current user is null and the
     * key is cleared to "". It also remembers country code, phone and password for the next start.
     */
    private void saveUserInfo(JSONObject response) {
        MobclickAgent.onEvent(this, "login");

        String userId = response.optString("userid");
        String tempPwd = response.optString("token");
        String boxName = response.optString("imei");
        OldPersonInfo oldPersonInfo = null;
        if (!StringUtils.isEmpty(boxName)) {
            oldPersonInfo = new OldPersonInfo();
            oldPersonInfo.setUsername(boxName);
            prefs.putString(userName + "_oldinfo_imei", boxName);
        }
        else {
            prefs.putString(userName + "_oldinfo_imei", "");
        }
        app.setCurrentUser(oldPersonInfo);
        app.userSession.setUserId(userId);
        app.token = tempPwd;
        prefs.putString("country_code", countryCode);
        prefs.putString("phone_number", phoneNumber);
        prefs.putString("password", password);
    }

    /**
     * Raises the splash image from the 0.5 alpha set in initViews to 1 over 2000 ms. Only when
     * loginDirect is true does the end of the animation send message 2; with an ad, the ad
     * callbacks trigger login instead.
     */
    private void fadeInSplash(final boolean loginDirect) {
        splashImage.animate()
                .setDuration(2000)
                .alpha(1)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (loginDirect) {
                            handler.sendEmptyMessage(2);
                        }
                    }
                });
    }

    /**
     * The second step of auto-login. Success needs status 0 and a "servers" object with both "ip"
     * and "port"; a missing object or key, or any other status, falls through to goToLogin.
     */
    private void requestServerList() {
        HttpRequest httpRequest = RequestFactory.createPostRequest();
        httpRequest.setUrl("https://api.example/api/gklist.php");
        PostRequest postRequest = (PostRequest) httpRequest;
        postRequest.addParam("format", "json");
        postRequest.setTag(this);
        postRequest.build().execute(new ResponseCallback() {
            @Override
            public void onResponse(JSONObject response, int statusCode, String msg) {
                if (statusCode == 0) {
                    JSONObject servers = response.optJSONObject("servers");
                    if (servers != null
                            && servers.has("ip")
                            && servers.has("port")) {
                        onLoginSuccess(servers);
                        return;
                    }
                }
                goToLogin();
            }
        });
    }

    private void goToLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * Drops anything pending, such as a queued fade trigger, before queuing login. It can be
     * reached from ad dismissal, ad failure and onResume, and the loggingIn guard keeps repeats
     * harmless.
     */
    private void finishSplash() {
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(2);
    }

    /**
     * Runs only once every requested permission is granted. The map SDK is initialised only when
     * ads are not shown. The first launch plays the first guide clip in Chinese and shows the
     * pager; other launches go through the ad path.
     */
    private void startAppFlow() {
        AppBootstrap.init();
        PushManager.getInstance().initialize(this.getApplicationContext(), GTPushService.class);
        if (!AppUtils.shouldShowAds()) {
            SDKInitializer.initialize(this.getApplicationContext());   // 初始化地图
        }

        if (isFirstLaunch) {
            // 播放向导音频
            audioPlayer = AudioPlayer.getInstance();
            if (audioPlayer != null && AppUtils.isChinese()) {
                AssetFileDescriptor afdFirst;
                afdFirst = NewGuideActivity.this.getResources().openRawResourceFd(R.raw.jalriren_guide1);
                audioPlayer.playAssetWithListener(afdFirst, null);
            }

            viewPager.setVisibility(View.VISIBLE);
            setupPageListener();
        } else {
            // 显示开机广告
            final FrameLayout flAd = (FrameLayout) findViewById(R.id.flAd);
            // With no ad container, the splash fades and then logs in directly.
            if (flAd == null) {
                Logger2.info("广告容器：flAd = null");
                fadeInSplash(true);
            } else {
                ViewGroup.LayoutParams layoutParams = AdUtil.getInstance().getAdViewLayoutParams(flAd);
                if (layoutParams != null) {
                    flAd.setLayoutParams(layoutParams);
                }
                // Posted to the main looper. If loading the ad throws, it falls back to
                // fade-then-login so that startup does not stall.
                handler.post(() -> {
                    try {
                        loadSplashAd(flAd);
                        fadeInSplash(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        fadeInSplash(true);
                    }
                });
            }
        }
    }

    /**
     * synchronized together with loggingIn lets only the first call proceed. Pending handler work
     * is removed even on repeat calls. An empty "remember_account", or fewer than 5 fields, goes
     * straight to the login screen.
     */
    private synchronized void checkLogin() {
        String[] accountInfo = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (loggingIn) {
            return;
        }

        loggingIn = true;

        String temp = prefs.getString("remember_account", "");
        if (!StringUtils.isEmpty(temp)) {
            accountInfo = temp.split(",");
        }
        if (accountInfo == null
                || accountInfo.length < 5
                || !autoLogin(accountInfo)) {
            goToLogin();
        }
    }

    /**
     * On each page change it plays that page's clip for indices 0 to 3 when a player exists and
     * the locale is Chinese. The skip button is shown only on the last image page.
     */
    protected void setupPageListener() {
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new MyPageChangeListener() {
                @Override
                public void onPageSelected(int pos) {
                    if (audioPlayer != null && AppUtils.isChinese()) {
                        AssetFileDescriptor afd = null;
                        switch (pos) {
                            case 0:
                                afd = getResources().openRawResourceFd(R.raw.jalriren_guide1);
                                break;
                            case 1:
                                afd = getResources().openRawResourceFd(R.raw.jalriren_guide2);
                                break;
                            case 2:
                                afd = getResources().openRawResourceFd(R.raw.jalriren_guide3);
                                break;
                            case 3:
                                afd = getResources().openRawResourceFd(R.raw.jalriren_guide4);
                                break;
                        }
                        if (afd != null) {
                            audioPlayer.playAssetWithListener(afd, null);
                        }
                    }

                    skipButton.setVisibility(pos >= guideImages.length - 1 ? View.VISIBLE : View.GONE);
                }
            });
        }
        if (skipButton != null) {
            skipButton.setOnClickListener(this);
        }
    }

    /**
     * On first launch it builds one full-screen, stretched ImageView per guide image for the
     * pager. Otherwise it only fetches the splash image at half alpha, ready for fadeInSplash.
     */
    protected void initViews() {
        if (isFirstLaunch) {
            //初始化控件
            skipButton = (TextView) findViewById(R.id.skip_btn);
            if (AppUtils.isMitoBuild()) {
                skipButton.setText(R.string.mito_done_t);
            }
            viewPager = (ViewPager) findViewById(R.id.view_pager);

            //添加图片控件
            ArrayList<View> viewList = new ArrayList<View>();
            ViewGroup.LayoutParams mLayoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            for (int i = 0; i < guideImages.length; i++) {
                ImageView iv = new ImageView(this);
                iv.setLayoutParams(mLayoutParams);
                iv.setImageResource(this.guideImages[i]);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                viewList.add(iv);
            }

            GuideAdapter mAdapter = new GuideAdapter(viewList);
            viewPager.setAdapter(mAdapter);
        } else {
            splashImage = (ImageView) findViewById(R.id.splash_image);
            splashImage.setAlpha(0.5f);
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Stopping the audio and hiding the button before the posted goToLogin keeps narration
        // from running on and prevents a second tap.
        if (vId == R.id.skip_btn) {
            if (audioPlayer != null) {
                audioPlayer.stopPlaying();
            }
            v.setVisibility(View.GONE);
            handler.post(this::goToLogin);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 不是任务栈根且由桌面图标启动时直接结束
        if (!this.isTaskRoot()) {
            Intent mainIntent = getIntent();
            if (mainIntent != null && mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && Intent.ACTION_MAIN.equals(mainIntent.getAction())) {
                try {
                    finish();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Defaults to true, so the guide layout is used when the preference was never written.
        isFirstLaunch = prefs.getBoolean("is_frist", true);

        setContentView(isFirstLaunch ? R.layout.activity_guide : R.layout.activity_splash);

        AppVersion.init(this, true);

        initActivity();

        // The handler must exist before startAppFlow or the ad callbacks use it.
        if (handler == null) {
            handler = new Handler(getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 2:
                            checkLogin();
                            break;
                        default:
                            break;
                    }
                }
            };
        }

        initViews();
    }

    /**
     * Clearing message 2 and the posted callbacks keeps checkLogin and the ad load from running
     * after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 释放广告资源
        try {
            if (splashAd != null) {
                splashAd.destroy();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        if (handler != null) {
            handler.removeMessages(2);
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 4096 matches the request code used in onWindowFocusChanged.
        if (requestCode != 4096) {
            return;
        }

        // A single denial shows a warning and exits the app after 2000 ms without starting the
        // flow; an empty result array starts the flow.
        for (int permissionsResult : grantResults) {
            if (permissionsResult != PackageManager.PERMISSION_GRANTED) {
                showToastById(R.string.no_permission_warning);
                handler.postDelayed(AppVersion::exit, 2000);
                return;
            }
        }
        startAppFlow();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returning from a clicked ad goes on to login even if the ad never reported dismissal.
        if (adClicked) {
            // 如果广告页没有结束，回到程序之后也会从广告页进入主页
            finishSplash();
            return;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (permissionRequested) {
            return;
        }
        permissionRequested = true;
        // When this returns false, the flow starts here; otherwise it starts from
        // onRequestPermissionsResult.
        if (!PermissionUtils.requestPermissionsIfMissing(this,
                4096,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION)) {
            startAppFlow();
        }
    }
}
