package com.jalriren.app.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;
import com.jalriren.app.BaseApplication;
import com.jalriren.app.CommonApp;
import com.jalriren.app.R;
import com.jalriren.app.dao.ChatMessageDao;
import com.jalriren.app.dialog.DialogUtil;
import com.jalriren.app.dialog.LoadingDialog;
import com.jalriren.app.http.RequestFactory;
import com.jalriren.app.http.callback.ResponseCallback;
import com.jalriren.app.http.request.HttpRequest;
import com.jalriren.app.http.request.PostRequest;
import com.jalriren.app.protocol.ImPrefs;
import com.jalriren.app.protocol.ImPushManager;
import com.jalriren.app.receiver.SystemDialogMonitor;
import com.jalriren.app.ui.activity.fragment.Home2GMFragment;
import com.jalriren.app.ui.activity.fragment.HomeFragment;
import com.jalriren.app.ui.activity.fragment.OralMessageFragment;
import com.jalriren.app.ui.activity.fragment.SettingFragment;
import com.jalriren.app.ui.entity.MessageEntity;
import com.jalriren.app.ui.entity.OldPersonInfo;
import com.jalriren.app.ui.entity.PersonInfo;
import com.jalriren.app.ui.service.LocationService;
import com.jalriren.app.ui.service.NotificationHelper;
import com.jalriren.app.ui.service.PushIntentService;
import com.jalriren.app.util.ActivityCollector;
import com.jalriren.app.util.AlertPlayer;
import com.jalriren.app.util.AppUtils;
import com.jalriren.app.util.AppVersion;
import com.jalriren.app.util.DensityUtils;
import com.jalriren.app.util.DeviceUtils;
import com.jalriren.app.util.HashUtils;
import com.jalriren.app.util.Logger;
import com.jalriren.app.util.Logger2;
import com.jalriren.app.util.NetworkStateMonitor;
import com.jalriren.app.util.PrefsHelper;
import com.jalriren.app.util.StringUtils;
import com.jalriren.app.util.ToastUtil;

import java.util.List;

import org.json.JSONObject;

public class MainActivity extends FragmentActivity {
    private int[] tabIconsNormal = new int[] {
            R.drawable.icon_tab_home_normal,
            R.drawable.icon_tab_voice_normal,
            R.drawable.icon_tab_voice_normal1,
            R.drawable.icon_tab_profile_normal,
    };
    private int[] tabIconsSelected = new int[] {
            R.drawable.icon_tab_home_selected,
            R.drawable.icon_tab_voice_selected,
            R.drawable.icon_tab_voice_selected1,
            R.drawable.icon_tab_profile_selected,
    };

    private PrefsHelper prefs;
    private LoadingDialog progressDialog;

    //电子围栏提示弹框
    private Dialog fenceDialog;
    private LinearLayout tabLayout;
    private BaseApplication app;
    private String userKey;

    private ImageView settingBadge;

    public boolean settingDotVisible;
    public boolean soundEnabled;
    private ChatMessageDao unreadStore;
    private ActionReceiver actionReceiver;
    private ElectronicFenceReceiver fenceReceiver;

    public Handler handler;

    private String udid;
    private String phoneNumber;
    private String password;
    private String token;
    private String countryCode;

    private String[] tabNames;
    private int currentTab = -1;
    /** 是否显示使用说明提示 */
    private boolean showTips = true;

    private boolean adShown;
    private long backgroundTime;

    //保存登录时返回的信息
    private void saveLoginInfo(JSONObject o) {
        MobclickAgent.onEvent(this, "login");

        final String userId = o.optString("userid");
        String token = o.optString("token");
        String imei = "";
        if (o.has("imei")) {
            imei = o.optString("imei");
        }
        OldPersonInfo op = null;
        if (!StringUtils.isEmpty(imei)) {
            op = new OldPersonInfo();
            op.setUsername(imei);
            //保存oldinfo
            prefs.putString(userKey + "_oldinfo_imei", imei);
        } else {
            prefs.putString(userKey + "_oldinfo_imei", "");
        }
        app.setCurrentUser(op);//保存当前操作的IMEI信息

        app.userSession.setUserId(userId);
        app.token = token;

        prefs.putString("country_code", countryCode);
        prefs.putString("phone_number", phoneNumber);
        prefs.putString("password", password);

    }

    private View createTabView(int pos) {
        View v = LayoutInflater.from(this).inflate(R.layout._activitymain_tab, null, false);
        ImageView iv = (ImageView) v.findViewById(R.id.iv_main_tab_img);
        TextView tv_num = (TextView) v.findViewById(R.id.tv_num);
        TextView tv = (TextView) v.findViewById(R.id.tv_main_tab_text);

        if (pos == 1) {
            Bitmap output = Bitmap.createBitmap(DensityUtils.dp2px(this, 18.0F), DensityUtils.dp2px(this, 18.0F), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            canvas.drawColor(Color.TRANSPARENT);
            Paint paint = new Paint();
            paint.setColor(0xffff0000);
            paint.setAntiAlias(true);
            canvas.drawBitmap(output, new Matrix(), paint);
            canvas.drawCircle(DensityUtils.dp2px(this, 9.0F), DensityUtils.dp2px(this, 9.0F), DensityUtils.dp2px(this, 8.0F), paint);
            tv_num.setBackgroundDrawable(new BitmapDrawable(output));

        }
        if (pos == 3) {
            settingBadge = (ImageView) v.findViewById(R.id.iv_setting_dot);
        }
        iv.setImageResource(tabIconsNormal[pos]);
        tv.setText(tabNames[pos]);
        return v;
    }

    /**
     * 检测版本是否需要升级
     */
    private void checkUpgrade() {
        HttpRequest request = RequestFactory.createPostRequest();
        request.setUrl("https://server.example/api/android_dowm.php");
        PostRequest post = (PostRequest) request;
        post.setContext(this);
        post.build().execute(new ResponseCallback() {
            @Override
            public void onResponse(JSONObject response, int code, String errMsg) {
                if (code == 0) {
                    JSONObject info = response.optJSONObject("upgrate");
                    if (info == null)
                        return;
                    final String downloadUrl = info.optString("downloadurl");
                    if (TextUtils.isEmpty(downloadUrl))
                        return;
                    DialogUtil.showListDialog(MainActivity.this,
                            getString(R.string.android_version) + getString(R.string.version_has_new_version), getResources()
                                    .getStringArray(
                                            R.array._array_upgrade),
                            new DialogUtil.OnItemClickListener() {
                                @Override
                                public void onItemSelected(int position, String text) {
                                    switch (position) {
                                        case 0:
                                            AppVersion.startDownload(MainActivity.this, downloadUrl);
                                            break;
                                        case 1:
                                            break;
                                    }
                                }
                            }, false, null);
                }
            }
        });
    }

    private void showFragment(int pos) {
        // get add cur position fragment
        Fragment f = getSupportFragmentManager().findFragmentByTag(String.valueOf(pos));
        if (f == null) {
            switch (pos) {
                case 0:
                default:
                    if (AppUtils.shouldShowAds()) {
                        f = new Home2GMFragment();
                    } else {
                        f = new HomeFragment();
                    }
                    break;
                case 1:
                    f = new OralMessageFragment();
                    break;
                case 2:
                    f = AppUtils.createMainFragment();
                    break;
                case 3:
                    f = new SettingFragment();
                    break;
            }
            if (f != null) {
                getSupportFragmentManager().beginTransaction().add(R.id.fl_content, f, String.valueOf(pos))
                        .commitAllowingStateLoss();
            }
        }
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (fragmentList.isEmpty())
            return;
        for (Fragment fragment : fragmentList) {
            String fragmentTag = fragment.getTag();
            if (fragmentTag == null)
                continue;
            int fragmentPosition;
            try {
                fragmentPosition = Integer.parseInt(fragmentTag);
            } catch (NumberFormatException e) {
                Logger2.info("解析 fragment tag 错误：" + fragmentTag);
                continue;
            }
            if (pos == fragmentPosition) {
                ft.show(fragment);
            } else {
                ft.hide(fragment);
            }
        }
        ft.commitAllowingStateLoss();
        switch (pos) {
            case 1:
                OldPersonInfo op = app.getCurrentUser();
                if (op == null || StringUtils.isEmpty(op.getUsername())) {
                    break;
                }

                app.settings.remove(app.getCurrentUser().getUsername());
                if (unreadStore != null) {
                    unreadStore.clearNotifications(op.getUsername(), userKey);
                    Logger2.info("更新未读消息数量为：" + unreadStore.countUnreadNotifications(op.getUsername(), userKey));
                }

                setUnreadBadge(false, 0);
                break;
            case 3:
                if (settingBadge != null) {
                    settingBadge.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    private void loadServers() {
        HttpRequest request = RequestFactory.createPostRequest();
        request.setUrl("https://server.example/api/gklist.php");
        PostRequest post = (PostRequest) request;
        post.addParam("format", "json");
        post.setContext(this);
        post.build().execute(new ResponseCallback() {

            @Override
            public void onResponse(JSONObject response, int code, String errMsg) {
                dismissLoading();
                switch (code) {
                    case 0:
                        JSONObject servers = response.optJSONObject("servers");
                        if (!servers.has("ip") || !servers.has("port")) {
                            return;
                        }
                        ImPrefs.putString(MainActivity.this, ImPrefs.KEY_IM_SERVER_JSON, servers.toString());

                        ImPushManager.sendLogin(app, true);
                        ImPushManager.connect(app, servers.optString("ip"), servers.optInt("port"));
                        ImPushManager.setAccount(app, userKey);
                        Logger.log("MainActivity", "login:" + userKey, null);

                        if (app.getCurrentUser() == null) {
                            startActivity(new Intent(MainActivity.this, AddAdminActivity.class));
                        }
                        break;
                    default:
                        startActivity(new Intent(MainActivity.this, LoginActivity.class));
                        MainActivity.this.finish();
                        break;
                }

            }
        });
    }

    private void updateTabIcons(int pos) {
        for (int i = 0, len = tabLayout.getChildCount(); i < len; i++) {
            if (pos < 0 || pos >= tabLayout.getChildCount())
                return;
            View v = tabLayout.getChildAt(i);
            if (v == null)
                continue;
            ImageView iv = (ImageView) v.findViewById(R.id.iv_main_tab_img);
            if (iv != null) {
                iv.setImageResource(pos == i ? tabIconsSelected[i] : tabIconsNormal[i]);
            }
            TextView tv = (TextView) v.findViewById(R.id.tv_main_tab_text);
            if (tv != null) {
                tv.setTextColor(getResources().getColor(pos == i ? R.color.ui_main_color : R.color.cc_999999));
            }
        }
    }

    private TextView getUnreadView() {
        View v = tabLayout.getChildAt(1);
        if (v == null)
            return null;
        return (TextView) v.findViewById(R.id.tv_num);
    }

    private void registerReceivers() {
        actionReceiver = new ActionReceiver();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.jalriren.app.im.MESSAGE_RECEIVED");
        iFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        iFilter.addAction("com.jalriren.app.ACTION_SHEDDING");
        iFilter.addAction("com.jalriren.app.ACTION_FOR_FINISH");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(actionReceiver, iFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(actionReceiver, iFilter);
        }

        fenceReceiver = new ElectronicFenceReceiver();

        CommonApp.app.registerLifecycle();
    }

    private void restoreLogin() {
        PersonInfo userSession = app.userSession;
        userKey = userSession.getFullPhone(this);

        if (StringUtils.isEmpty(userSession.getUserId())) {//用户会话不是登录状态
            String account = prefs.getString("remember_account", "");
            if (StringUtils.isEmpty(account) || !account.contains(",")) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(MainActivity.this, LoginActivity.class));
                        MainActivity.this.finish();
                    }
                }, 300);
                return;
            }
            String[] as = account.split(",");
            udid = as[0];
            phoneNumber = as[1];
            password = LoginActivity.rememberedPassword(as);
            token = as[as.length - 2];
            countryCode = as[as.length - 1];
            handler.post(new Runnable() {
                @Override
                public void run() {
                    doLogin();
                }
            });
        }
        //刷新未读信息
        refreshUnreadBadge();
    }

    private void initPush() {
        //个推
        Logger2.info("个推 == nativeLibraryDir ：" + this.getApplicationContext().getApplicationInfo().nativeLibraryDir);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), PushIntentService.class);
    }

    private void initTabs() {
        View tipsParent = findViewById(R.id.rl_tips);
        tipsParent.setVisibility(showTips ? View.VISIBLE : View.GONE);
        if (showTips) {
            tipsParent.setBackgroundResource(R.drawable.image_tipsid);
        }
        findViewById(R.id.tv_tipstext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((View) v.getParent()).setVisibility(View.GONE);
                prefs.putValue("isShowTips", false);
            }
        });

        tabLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        int count = tabNames.length;
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
            View tabView = createTabView(i);
            tabLayout.addView(tabView, lp);
            tabView.setTag(i);
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object obj = v.getTag();
                    if (!(obj instanceof Integer)) {
                        Logger2.error("索引异常：不是Integer");
                        return;
                    }

                    int pos = (Integer) obj;
                    if (pos < 0 || pos >= count) {
                        Logger2.error("索引异常：超过根布局的数量");
                        return;
                    }

                    selectTab(pos);
                }
            });
        }
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_content, AppUtils.shouldShowAds() ? new Home2GMFragment() : new HomeFragment(), String.valueOf(0))
                .commit();
        currentTab = 0;
        updateTabIcons(0);
    }

    private void doLogin() {
        showLoading(getString(R.string.requesting_login));

        app.userSession.setCountryCode(countryCode);
        app.userSession.setPhoneNumber(phoneNumber);
        String account = countryCode + phoneNumber;
        udid = DeviceUtils.getUdid(this);
        token = HashUtils.hash(udid + account + password + "SALT_PLACEHOLDER");
        app.userSession.setUdid(udid);
        System.out.println("---------->udid=" + udid);
        HttpRequest request = RequestFactory.createPostRequest();
        request.setUrl("https://server.example/user/login.php");
        PostRequest post = (PostRequest) request;
        post.addParam("udid", udid);
        post.addParam("user", account);
        post.addParam("upass", password);
        post.addParam("pwd", token);
        post.addParam("country", countryCode);
        post.setContext(this);
        post.build().execute(new ResponseCallback() {
            @Override
            public void onResponse(JSONObject response, int code, String errMsg) {
                switch (code) {
                    case 0:
                        saveLoginInfo(response);
                        loadServers();
                        break;
                    default:
                        dismissLoading();
                        startActivity(new Intent(MainActivity.this, LoginActivity.class));
                        MainActivity.this.finish();
                        break;
                }
            }
        });
    }

    private void showAd() {
        if (AppUtils.isMitoBuild())
            return;
        final FrameLayout container = findViewById(R.id.fl_container);
        if (container == null)
            return;
        container.post(() -> {
            adShown = true;
            AppUtils.showOpenAd(container);
        });
    }

    private void refreshUnreadBadge() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (currentTab == 1) {
                    return;
                }
                OldPersonInfo op = app.getCurrentUser();
                int count = 0;
                if (op != null) {
                    count = unreadStore.countUnreadNotifications(op.getUsername(), userKey);
                }
                setUnreadBadge(count > 0, count);
            }
        });
    }

    protected void dismissLoading() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showNotice(int noticeId) {
        AlertPlayer.getInstance().alert(this, noticeId, false);
    }

    protected void showLoading(String message) {
        if (message != null) {
            progressDialog.setMessage(message);
        }
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._activitymain);
        ActivityCollector.addActivity(this);
        handler = new Handler(getMainLooper());

        app = (BaseApplication) getApplication();
        tabNames = getResources().getStringArray(R.array._array_bottom_item);
        unreadStore = ChatMessageDao.getInstance(this);
        prefs = PrefsHelper.getInstance(this);

        prefs.putValue("logined", true);

        soundEnabled = prefs.getBoolean("sound", true);
        progressDialog = new LoadingDialog(this);

        showTips = prefs.getBoolean("isShowTips", true);
        if (prefs.getBoolean("is_frist", true)) {
            prefs.putValue("is_frist", false);
        }

        initTabs();
        initPush();
        registerReceivers();
        restoreLogin();
    }

    @Override
    protected void onDestroy() {
        try {
            if (actionReceiver != null) {
                unregisterReceiver(actionReceiver);
            }
            if (fenceReceiver != null) {
                unregisterReceiver(fenceReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (handler != null)
            handler.removeCallbacksAndMessages(null);

        CommonApp.app.unregisterLifecycle();
        ActivityCollector.removeActivity(this);

        AppUtils.destroyAd();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (currentTab == 2) {
                Fragment mainFragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(2));
                if (AppUtils.canFragmentGoBack(mainFragment)) {
                    return true;
                }
            }
            if (currentTab != 0) {
                selectTab(0);
                setTabLayoutExpanded(true);
            } else {
                adShown = false;
                backgroundTime = System.currentTimeMillis();
                moveTaskToBack(true);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        try {
            if (fenceReceiver != null) {
                unregisterReceiver(fenceReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
        MobclickAgent.onPause(this);
        SystemDialogMonitor.getInstance().unregister(this);
        SystemDialogMonitor.getInstance().setCallback(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        OldPersonInfo op = app.getCurrentUser();
        PersonInfo userSession = app.userSession;
        if (op == null && userSession != null) {
            String imei = prefs.getString(userSession.getFullPhone(this) + "_oldinfo_imei");
            app.setCurrentUser(app.getSecretHelper().queryByImei(imei));
        }
        refreshUnreadBadge();
        if (TextUtils.equals(getIntent().getStringExtra("oral"), "oral")) {
            selectTab(1);
            getIntent().putExtra("oral", "");
        }

        if (fenceReceiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.jalriren.app.ACTION_LOCATION_TIPS");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(fenceReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(fenceReceiver, filter);
            }
        }

        if (prefs.getBoolean("electronic_fence_tips", false)) {
            if (op != null) {
                prefs.putValue("electronic_fence_tips", false);
                fenceDialog = DialogUtil.showConfirmDialog(MainActivity.this, op.getRemark(), null);
            }
        }

        if (backgroundTime > 0 && System.currentTimeMillis() - backgroundTime >= 3 * 60 * 1000) {
            if (handler != null) {
                handler.postDelayed(() -> showAd(), 500);
            }
        } else if (adShown) {
            AppUtils.resumeAds();
        }
        adShown = false;
        backgroundTime = System.currentTimeMillis();

        // home键监听
        SystemDialogMonitor.getInstance().register(this);
        SystemDialogMonitor.getInstance().setCallback(new SystemDialogMonitor.DialogMonitor.Callback() {
            @Override
            public void onRecentApps() {

            }

            @Override
            public void onHomeKey() {
                Logger2.info("广告：HOME键被按下");
                adShown = false;
                backgroundTime = System.currentTimeMillis();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (tabLayoutHeight == 0) {
            tabLayoutHeight = tabLayout.getLayoutParams().height;

            checkUpgrade();
        }
    }

    /** 设置消息tab是否隐藏 */
    public void setTabHidden(boolean hidden) {
        View v = tabLayout.getChildAt(1);
        if (v == null)
            return;
        if ((v.getVisibility() == View.GONE) == hidden)
            return;
        v.setVisibility(hidden ? View.GONE : View.VISIBLE);
        if (currentTab == 1) {
            selectTab(0);
        }
    }

    /** 设置未读消息tip */
    public void setUnreadBadge(boolean show, int unreadCount) {
        TextView tv = getUnreadView();
        if (tv == null) {
            Logger2.error("=============控件没找到=============");
            return;
        }
        if (show) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(String.valueOf(unreadCount));
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    public SettingFragment getSettingFragment() {
        Fragment settingFragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(3));
        if (settingFragment instanceof SettingFragment) {
            return (SettingFragment) settingFragment;
        }
        return null;
    }

    public void selectTab(int pos) {
        if (pos == currentTab)
            return;

        currentTab = pos;
        updateTabIcons(pos);
        showFragment(pos);
    }

    private int tabLayoutHeight;
    /** 设置底部tab高度, 为0则隐藏 */
    public void setTabLayoutExpanded(boolean expanded) {
        ViewGroup.LayoutParams lp = tabLayout.getLayoutParams();
        if (tabLayoutHeight == 0 && expanded) {
            return;
        }
        lp.height = expanded ? tabLayoutHeight : 0;
        tabLayout.requestLayout();
    }

    public void showSettingDot() {
        settingDotVisible = true;
        if (currentTab != 3 && settingBadge != null) {
            settingBadge.setVisibility(View.VISIBLE);
        }
    }

    /** 收到消息 */
    class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (StringUtils.isEmpty(action))
                return;
            int actionCode;
            switch (action) {
                case "com.jalriren.app.im.MESSAGE_RECEIVED":
                    actionCode = 1;
                    break;
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    actionCode = 2;
                    break;
                case "com.jalriren.app.ACTION_SHEDDING":
                    actionCode = 3;
                    break;
                case "com.jalriren.app.ACTION_FOR_FINISH":
                    actionCode = 0;
                    break;
                default:
                    actionCode = -1;
                    break;

            }

            switch (actionCode) {
                case 0:
                    MainActivity.this.finish();
                    break;
                case 1:
                    Bundle b = intent.getExtras();
                    if (b == null)
                        return;
                    MessageEntity mi = (MessageEntity) b.getSerializable("message");
                    if (mi == null) return;
                    if (mi.getMsgType().equals("image")) return;

                    String str = getString(R.string.message_tips);
                    if (CommonApp.app.isAppInForeground()) {
                        if (soundEnabled) {
                            showNotice(R.raw.presence_receive);
                        }
                    } else {
                        NotificationHelper.getInstance().showServiceNotification(MainActivity.this, OralMessageFragment.class, str,
                                MainActivity.this.getString(R.string.notitle), str, soundEnabled);
                    }

                    app.settings.put(mi.getGroupId(), mi.getGroupId());
                    //通知界面更新
                    OldPersonInfo op = app.getCurrentUser();
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(0));
                    boolean is = false;
                    if (fragment instanceof HomeFragment) {
                        ((HomeFragment) fragment).onNewMessage(mi.getGroupId(), true);
                        is = true;
                    } else if (fragment instanceof Home2GMFragment) {
                        ((Home2GMFragment) fragment).onNewMessage(mi.getGroupId(), true);
                    }
                    if (op == null || !TextUtils.equals(mi.getGroupId(), op.getUsername())) {
                        app.isOnline = true;
                        if (is) {
                            HomeFragment homeF = (HomeFragment) fragment;
                            homeF.handler.sendEmptyMessage(107);
                        } else if (fragment instanceof Home2GMFragment) {
                            ((Home2GMFragment) fragment).handler.sendEmptyMessage(107);
                        }
                        String remark = "";
                        for (OldPersonInfo op1 : app.users) {
                            if (TextUtils.equals(op1.getUsername(), mi.getGroupId())) {
                                remark = op1.getRemarkOf(op1.getUsername());
                                if (StringUtils.isEmpty(remark)) {
                                    remark = op1.getUsername();
                                }
                                break;
                            }
                        }
                        ToastUtil.show(MainActivity.this, remark + getString(R.string.message_new_unreadmessage));
                        return;
                    }

                    if (currentTab != 1) {
                        TextView tvUnReadCount = getUnreadView();
                        if (tvUnReadCount == null)
                            return;
                        String countShow = tvUnReadCount.getText().toString();
                        int count = 0;
                        try {
                            if (!StringUtils.isEmpty(countShow)) {
                                count = Integer.parseInt(countShow);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        if (tvUnReadCount.getVisibility() == View.VISIBLE && count > 0) {//只+1, 不真实查询数据库
                            count++;
                            tvUnReadCount.setText(String.valueOf(count));
                        } else {
                            if (unreadStore == null)
                                unreadStore = ChatMessageDao.getInstance(MainActivity.this);
                            count = unreadStore.countUnreadNotifications(op.getUsername(), userKey);
                            tvUnReadCount.setVisibility(View.VISIBLE);
                            tvUnReadCount.setText(String.valueOf(count));
                        }
                    } else {
                        if (unreadStore == null || StringUtils.isEmpty(op.getUsername())) {
                            break;
                        }
                        unreadStore.clearNotifications(op.getUsername(), userKey);
                    }
                    break;
                case 2:
                    NetworkStateMonitor nsm = new NetworkStateMonitor(MainActivity.this);
                    if (nsm.getNetworkType() == NetworkStateMonitor.NetworkType.NONE) {
                        ToastUtil.show(MainActivity.this, R.string.networ_state_ERROR);
                    }
                    break;
                case 3:
                    Logger2.info("收到广播：ACTION_SHEDDING");
                    if (app.tipsActivity != null) {
                        app.tipsActivity.finish();
                        app.tipsActivity = null;
                    }
                    Intent msgs = new Intent(MainActivity.this, TipsActivity.class);
                    msgs.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    msgs.putExtra("msg", intent.getStringExtra("msg"));
                    startActivity(msgs);
            }
        }

    }

    /** 电子围栏接受广播 */
    class ElectronicFenceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (fenceDialog != null && fenceDialog.isShowing()) {
                fenceDialog.dismiss();
            }
            if (app.getCurrentUser() != null) {
                prefs.putValue("electronic_fence_tips", false);
                fenceDialog = DialogUtil.showConfirmDialog(MainActivity.this, app.getCurrentUser().getRemark(), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        prefs.putValue(app.getCurrentUser().getUsername() + "_electronic_fence", false);
                        startService(new Intent(MainActivity.this, LocationService.class)
                                .setAction("com.aliguli.xiaobaobiao.LOCATION_ACTION").putExtra("isOpen", false));
                    }
                });
            }
        }
    }
}
