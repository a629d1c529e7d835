package com.jalriren.app.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.bririra.mob.ads.MobAdsManager;
import com.bririra.mob.ads.interfaces.splash.SplashAdListener;
import com.bririra.mob.ads.splash.SplashAd;
import com.bririra.mob.ads.splash.SplashAdRequest;
import com.bririra.mob.utils.PriInIt;
import com.umeng.analytics.MobclickAgent;

/**
 * The app's use of the bundled SDK: starts the news tab's block, and shows the open-app (splash) ad
 * over the main screen when the app comes back after a while.
 */
public class AdUtil {
    private static final String AD_APP_ID = "YOUR_AD_APP_ID";
    private static final String AD_POSITION_ID = "YOUR_AD_POSITION_ID";
    private static final String NEWS_APP_KEY = "YOUR_NEWS_APP_KEY";
    private static final String NEWS_CHANNEL = "YOUR_NEWS_CHANNEL";
    private static final String NEWS_SUB_CHANNEL = "YOUR_NEWS_SUB_CHANNEL";

    private static AdUtil instance;
    private SplashAd openAppAd;
    private ViewGroup openAppAdContainer;
    private boolean openAppAdClicked;

    public static synchronized AdUtil getInstance() {
        if (instance == null) {
            instance = new AdUtil();
        }
        return instance;
    }

    /**
     * Starts the news block (in the background); true when the news tab can be shown.
     */
    public boolean initInfoStream(Context context) {
        return PriInIt.init(context.getApplicationContext(), NEWS_APP_KEY, NEWS_CHANNEL, NEWS_SUB_CHANNEL, null);
    }

    public void showOpenAppAd(final ViewGroup container) {
        destroyOpenAppAd();
        final Context context = container.getContext();
        openAppAdContainer = container;
        container.setVisibility(View.VISIBLE);
        MobAdsManager.getInstance(context).setAppId(AD_APP_ID);
        openAppAd = new SplashAd(context, container, new SplashAdRequest().setPositionId(AD_POSITION_ID),
                new SplashAdListener() {
                    @Override
                    public void onAdDismissed() {
                        destroyOpenAppAd();
                    }

                    @Override
                    public void onAdShow() {
                    }

                    @Override
                    public void onAdFailed(String code, String message) {
                        uploadADError(context, code, message);
                        destroyOpenAppAd();
                    }

                    @Override
                    public void onAdClick() {
                        openAppAdClicked = true;
                    }
                });
    }

    /**
     * Back from the page a clicked ad opened: the ad is over.
     */
    public void onResume() {
        if (openAppAdClicked) {
            destroyOpenAppAd();
        }
    }

    public void destroyOpenAppAd() {
        if (openAppAd != null) {
            openAppAd.destroy();
            openAppAd = null;
        }
        if (openAppAdContainer != null) {
            openAppAdContainer.removeAllViews();
            openAppAdContainer.setVisibility(View.GONE);
            openAppAdContainer = null;
        }
        openAppAdClicked = false;
    }

    public static void uploadADError(Context context, String code, String message) {
        MobclickAgent.reportError(context, "ad error " + code + ": " + message);
    }

    /**
     * The splash ad takes the full width and the top four fifths of the screen; the app's own splash
     * shows below it.
     */
    public ViewGroup.LayoutParams getAdViewLayoutParams(ViewGroup adView) {
        ViewGroup.LayoutParams params = adView.getLayoutParams();
        if (params == null) {
            return null;
        }
        DisplayMetrics dm = adView.getResources().getDisplayMetrics();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = dm.heightPixels * 4 / 5;
        return params;
    }
}
