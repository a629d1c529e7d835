// Stand-in for the SDK's "block" (the ad/news code it loads at run time): does no ad or news work of its own; ads go to the SDK's own network adapters through the AdAggregation it is given, news answers are plain stand-in channels and items made from what it is asked.
package com.bririra.mob.protocol;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririra.mob.ads.aggregation.toutiao.interfaces.ITTMobAdsManager;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.rewardvideo.IAdSlot;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.splash.ITTSplashAd;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.splash.ITTSplashAdInteractionListener;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.splash.ITTSplashAdListener;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.splash.ITTSplashManager;
import com.bririra.mob.ads.interfaces.IDispatcherReport;
import com.bririra.mob.ads.interfaces.IMobAdsManager;
import com.bririra.mob.ads.interfaces.ISDKSlot;
import com.bririra.mob.ads.interfaces.ResultCode;
import com.bririra.mob.ads.interfaces.aggregation.IAggregationMagager;
import com.bririra.mob.ads.interfaces.banner.IBannerAd;
import com.bririra.mob.ads.interfaces.interstitial.IInterstitialAd;
import com.bririra.mob.ads.interfaces.nativ.INativeAdListener;
import com.bririra.mob.ads.interfaces.nativ.INativeAdManager;
import com.bririra.mob.ads.interfaces.rewardvideo.IRewardVideoManager;
import com.bririra.mob.ads.interfaces.splash.ISplashAd;
import com.bririra.mob.ads.interfaces.splash.ISplashAdRequest;
import com.bririra.mob.ads.interfaces.splash.SplashAdListener;
import com.bririra.mob.data.ChannelProviderListener;
import com.bririra.mob.data.IChannelProvider;
import com.bririra.mob.data.INativChannel;
import com.bririra.mob.data.INewsConfig;
import com.bririra.mob.emp.IThemeConfig;
import com.bririra.mob.emp.InfoFlowApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BlockClient implements InnerBlock {
    private Context context;

    @Override
    public boolean onCreate(Context context, ClassLoader blockClassLoader, String previousImplPkgName, Map param, Object... mobValues) {
        this.context = context;
        return true;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public Object getInnerBlockProxy(String clsName, Map params, Object... mobValues) {
        return null;
    }

    @Override
    public void setInnerProtocolInterfaceMap(Map<String, String> maps) {
    }

    @Override
    public Object command(String cmdName, Map params, Object... mobValues) {
        return null;
    }

    @Override
    public Object getBlockProxy(String clsName, Map params, Object... mobValues) {
        switch (clsName) {
            case "MobAdsManager":
                return new AdsManager((IAggregationMagager) mobValues[0]);
            case "InfoFlowApi":
                return new InfoFlow();
            case "IChannelProvider":
                return new ChannelProvider();
            default:
                return null;
        }
    }

    // ---- ads: each kind is handed to the Toutiao adapters of the aggregation ----

    static class AdsManager implements IMobAdsManager {
        private final IAggregationMagager aggregation;
        private String appId;

        AdsManager(IAggregationMagager aggregation) {
            this.aggregation = aggregation;
        }

        private ITTMobAdsManager tt(Context context) {
            ITTMobAdsManager tt = aggregation.getTTMobAdsManager();
            if (tt == null || !tt.isExist()) {
                return null;
            }
            tt.getInit().init(context.getApplicationContext(), appId, false);
            return tt;
        }

        @Override
        public void setAppId(String appId) {
            this.appId = appId;
        }

        @Override
        public void setUserId(String userId) {
        }

        @Override
        public void setLogSwitch(boolean allow) {
        }

        @Override
        public void setAllowApplicationContext(boolean allow) {
        }

        @Override
        public void setAllowLandingPageShowWhenScreenLock(boolean allow) {
        }

        @Override
        public void init(Context context, ISDKSlot slot, IDispatcherReport report) {
        }

        @Override
        public ISplashAd createSplashAd(Context context, final ViewGroup container, ISplashAdRequest request, final SplashAdListener listener) {
            final ITTMobAdsManager tt = tt(context);
            final ITTSplashManager manager = tt == null ? null : tt.getSplashAd();
            ISplashAd ad = new ISplashAd() {
                @Override
                public void destroy() {
                    if (manager != null) {
                        manager.destory();
                    }
                }
            };
            if (container == null) {
                listener.onAdFailed(ResultCode.RESULT_CODE_VIEW_GROUP_IS_NULL, "container is null");
                return ad;
            }
            if (request == null || TextUtils.isEmpty(request.getPositionId())) {
                listener.onAdFailed(ResultCode.RESULT_CODE_POSITION_ID_IS_EMPTY, "position id is empty");
                return ad;
            }
            if (manager == null) {
                listener.onAdFailed(ResultCode.RESULT_CODE_NO_AD, "no ad network");
                return ad;
            }
            manager.create(context);
            Slot slot = new Slot();
            slot.setCodeId(request.getPositionId());
            manager.loadSplashAd(slot, new ITTSplashAdListener() {
                @Override
                public void onError(int code, String message) {
                    listener.onAdFailed(ResultCode.RESULT_CODE_NO_AD, code + " " + message);
                }

                @Override
                public void onTimeout() {
                    listener.onAdFailed(ResultCode.RESULT_CODE_NO_AD, "timeout");
                }

                @Override
                public void onSplashAdLoad(ITTSplashAd splash) {
                    if (splash == null) {
                        listener.onAdFailed(ResultCode.RESULT_CODE_NO_AD, "no ad");
                        return;
                    }
                    container.removeAllViews();
                    container.addView(splash.getSplashView(), new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    splash.setSplashInteractionListener(new ITTSplashAdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                            listener.onAdClick();
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                            listener.onAdShow();
                        }

                        @Override
                        public void onAdSkip() {
                            listener.onAdDismissed();
                        }

                        @Override
                        public void onAdTimeOver() {
                            listener.onAdDismissed();
                        }
                    });
                }
            });
            return ad;
        }

        @Override
        public IInterstitialAd createInterstitialAd(Context context) {
            return null;
        }

        @Override
        public INativeAdManager createNativeAdManager(Context context, INativeAdListener listener, boolean allowShowVideo) {
            return null;
        }

        @Override
        public IRewardVideoManager createRewardVideoManager(Context context) {
            return null;
        }

        @Override
        public IBannerAd createBannerAd(Context context, ViewGroup container) {
            return null;
        }
    }

    /** The request as the Toutiao adapters take it. */
    static class Slot implements IAdSlot {
        String codeId, userId, mediaExtra, rewardName;
        int adCount = 1, orientation, width = 1080, height = 1920, rewardAmount, nativeAdType;
        boolean deepLink = true;

        public void setCodeId(String codeId) { this.codeId = codeId; }
        public String getCodeId() { return codeId; }
        public String getUserID() { return userId; }
        public String getMediaExtra() { return mediaExtra; }
        public int getAdCount() { return adCount; }
        public void setAdCount(int count) { adCount = count; }
        public int getOrientation() { return orientation; }
        public boolean isSupportDeepLink() { return deepLink; }
        public void setSupportDeepLink(boolean support) { deepLink = support; }
        public void setImageAcceptedSize(int w, int h) { width = w; height = h; }
        public int getImgAcceptedWidth() { return width; }
        public int getImgAcceptedHeight() { return height; }
        public int getRewardAmount() { return rewardAmount; }
        public String getRewardName() { return rewardName; }
        public int getNativeAdType() { return nativeAdType; }
        public void setRewardName(String name) { rewardName = name; }
        public void setRewardAmount(int amount) { rewardAmount = amount; }
        public void setUserID(String id) { userId = id; }
        public void setNativeAdType(int type) { nativeAdType = type; }
        public void setMediaExtra(String extra) { mediaExtra = extra; }
        public void setOrientation(int o) { orientation = o; }
    }

    // ---- news: plain stand-in channels and items ----

    static class Channel implements INativChannel {
        final String name;

        Channel(String name) {
            this.name = name;
        }

        public String getName() { return name; }
        public String getUrl() { return ""; }
        public void onExposed() { }
        public int getResType() { return 0; }
    }

    static class ChannelProvider implements IChannelProvider {
        @Override
        public void getAllChannels(final ChannelProviderListener callback) {
            final List<INativChannel> channels = new ArrayList<>();
            for (int i = 1; i <= 3; i++) {
                channels.add(new Channel("Channel " + i));
            }
            callback.onFinish(new INewsConfig() {
                public List<INativChannel> getFeedsChannelList() { return channels; }
                public List<INativChannel> getImageChannelList() { return channels; }
                public List<INativChannel> getVideosChannelList() { return channels; }
                public String getChannelsHandler() { return "standin"; }
            });
        }
    }

    /** Shows five text items named after the channel asked for (the last argument of show). */
    static class InfoFlow implements InfoFlowApi {
        private LinearLayout list;
        private IThemeConfig theme;

        private void showItems(ViewGroup parent, String channel) {
            list = new LinearLayout(parent.getContext());
            list.setOrientation(LinearLayout.VERTICAL);
            int color = Color.BLACK;
            if (theme != null && !TextUtils.isEmpty(theme.getItemTitleColor())) {
                color = Color.parseColor(theme.getItemTitleColor());
            }
            for (int i = 1; i <= 5; i++) {
                TextView item = new TextView(parent.getContext());
                item.setText(channel + " item " + i);
                item.setTextColor(color);
                list.addView(item);
            }
            parent.addView(list);
        }

        public void show(ViewGroup parent, String channel) { showItems(parent, channel); }
        public void show(ViewGroup parent, String handler, String channel) { showItems(parent, channel); }
        public void show(ViewGroup parent, String handler, String category, String channel) { showItems(parent, channel); }
        public void showLockScreen(ViewGroup parent, String channel) { showItems(parent, channel); }
        public boolean isCanShowLockScreen() { return false; }
        public void showLockScreen(long showTime) { }
        public void setPullToRefreshEnabled(boolean enable) { }
        public void setThemeConfig(IThemeConfig config) { theme = config; }
        public boolean scrollToTop() { return list != null; }
        public boolean executeRefresh() { return list != null; }
        public boolean onKeyUp(int keyCode, KeyEvent event) { return false; }

        public void destory() {
            if (list != null && list.getParent() instanceof ViewGroup) {
                ((ViewGroup) list.getParent()).removeView(list);
            }
            list = null;
        }
    }
}
