// Stand-in for the SDK's "block" (the ad/news code it loads at run time): does no ad or news work of its own; ads go to the SDK's own (Toutiao) network adapters through the AdAggregation it is given; channels, info-flow and lock-screen items, deep links and block pages are plain stand-ins made from what it is asked.
package com.bririra.mob.protocol;

import android.app.Activity;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.banner.ITTBannerAdListener;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.banner.ITTBannerAdManager;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.interstitial.ITTInterstitialAd;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.interstitial.ITTInterstitialAdListener;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.nativ.ITTNativeAdItem;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.nativ.ITTNativeAdManager;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.nativ.ITTNativeLoadListener;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.nativ.TTAdInteractionListener;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.rewardvideo.ITTRewardAdInteractionListener;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.rewardvideo.ITTRewardVideo;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.rewardvideo.ITTRewardVideoAd;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.rewardvideo.ITTRewardVideoAdListener;
import com.bririra.mob.ads.interfaces.IBaseAdRequest;
import com.bririra.mob.ads.interfaces.banner.BannerAdListener;
import com.bririra.mob.ads.interfaces.banner.IBannerAdRequest;
import com.bririra.mob.ads.interfaces.base.IADView;
import com.bririra.mob.ads.interfaces.interstitial.IInterstitialAdRequest;
import com.bririra.mob.ads.interfaces.interstitial.InterstitialAdListener;
import com.bririra.mob.ads.interfaces.nativ.AdInteractionListener;
import com.bririra.mob.ads.interfaces.nativ.INativeAdItem;
import com.bririra.mob.ads.interfaces.nativ.INativeAdRequest;
import com.bririra.mob.ads.interfaces.nativeexpress.INativeExpressADRequest;
import com.bririra.mob.ads.interfaces.rewardvideo.IRewardAdEventListener;
import com.bririra.mob.ads.interfaces.rewardvideo.IRewardVideoAd;
import com.bririra.mob.ads.interfaces.rewardvideo.IRewardVideoAdListener;
import com.bririra.mob.ads.interfaces.rewardvideo.IRewardVideoRequest;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import android.content.Context;
import android.os.Bundle;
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
import com.bririra.mob.activity.IActivityBridge;
import com.bririra.mob.activity.IBridgeFactory;
import com.bririra.mob.emp.IGlobalConfig;
import com.bririra.mob.emp.ILockScreenController;
import com.bririra.mob.emp.INewsFeedManager;
import com.bririra.mob.emp.IShowListener;
import com.bririra.mob.emp.InfoFlowApi;
import com.bririra.mob.emp.LockScreenApi;
import com.bririra.mob.emp.deeplink.IDeepLinkAdItem;
import com.bririra.mob.emp.deeplink.IDeepLinkAdListener;
import com.bririra.mob.emp.deeplink.ILinkActiveManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlockClient implements InnerBlock {
    private Context context;
    private final Map<String, Object> globalConfig = new HashMap<>();
    private final LockScreenController lockScreenController = new LockScreenController();
    private final LinkActive linkActiveManager = new LinkActive();
    private final INewsFeedManager newsFeedManager = new INewsFeedManager() {
        public IGlobalConfig getGlobalConfig() {
            return new IGlobalConfig() {
                public void setConfig(String key, Object value) {
                    globalConfig.put(key, value);
                }
            };
        }

        public ILockScreenController getLockScreenController() {
            return lockScreenController;
        }
    };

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
        return "activityBridgeFactory".equals(clsName) ? new BridgeFactory() : null;
    }

    @Override
    public void setInnerProtocolInterfaceMap(Map<String, String> maps) {
    }

    /** "globalConfig" answers the values set through IGlobalConfig. */
    @Override
    public Object command(String cmdName, Map params, Object... mobValues) {
        return "globalConfig".equals(cmdName) ? new HashMap<>(globalConfig) : null;
    }

    @Override
    public Object getBlockProxy(String clsName, Map params, Object... mobValues) {
        switch (clsName) {
            case "MobAdsManager":
                return new AdsManager((IAggregationMagager) mobValues[0]);
            case "InfoFlowApi":
            case "LockScreenApi":
                return new InfoFlow();
            case "IChannelProvider":
                return new ChannelProvider();
            case "NewsFeedManager":
                return newsFeedManager;
            case "ILinkActiveManager":
                return linkActiveManager;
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

        private static Slot slot(IBaseAdRequest request) {
            Slot slot = new Slot();
            slot.setCodeId(request == null ? null : request.getPositionId());
            return slot;
        }

        @Override
        public IBannerAd createBannerAd(final Context context, final ViewGroup container) {
            final ITTMobAdsManager tt = tt(context);
            return new IBannerAd() {
                private BannerAdListener listener;
                private long refresh;
                private ITTBannerAdManager manager;

                public void setListener(BannerAdListener l) { listener = l; }
                public void setRefresh(long time) { refresh = time; }

                public void loadAd(IBannerAdRequest request) {
                    if (container == null) {
                        listener.onAdFailed(ResultCode.RESULT_CODE_VIEW_GROUP_IS_NULL, "container is null");
                    } else if (tt == null) {
                        listener.onAdFailed(ResultCode.RESULT_CODE_NO_AD, "no ad network");
                    } else {
                        manager = tt.getBannerAd();
                        manager.create(context, container);
                        manager.loadBannerAd(slot(request), new ITTBannerAdListener() {
                            public long getRefreshTime() { return refresh; }
                            public void onADLoaded() { listener.onADLoaded(); }
                            public void onAdShow() { listener.onAdShow(); }
                            public void onAdClick() { listener.onAdClick(); }
                            public void onAdDismissed() { listener.onAdDismissed(); }
                            public void onAdFailed(String code, String message) { listener.onAdFailed(ResultCode.RESULT_CODE_NO_AD, code + " " + message); }
                        });
                    }
                }

                public IADView getADView() {
                    return new IADView() {
                        public View getADView() { return container == null || container.getChildCount() == 0 ? null : container.getChildAt(0); }
                    };
                }

                public void destroy() {
                    if (manager != null) {
                        manager.destroy();
                    }
                }
            };
        }

        @Override
        public IInterstitialAd createInterstitialAd(final Context context) {
            final ITTMobAdsManager tt = tt(context);
            final ITTInterstitialAd ad = tt == null ? null : tt.getInterstitialAd();
            if (ad != null) {
                ad.create(context);
            }
            return new IInterstitialAd() {
                private InterstitialAdListener listener;

                public void setListener(final InterstitialAdListener l) {
                    listener = l;
                    if (ad != null && l != null) {
                        ad.setListener(new ITTInterstitialAdListener() {
                            public void onAdReady() { l.onAdReady(); }
                            public void onAdFailed(String code, String message) { l.onAdFailed(ResultCode.RESULT_CODE_NO_AD, code + " " + message); }
                            public void onAdShow() { l.onAdShow(); }
                            public void onAdClick() { l.onAdClick(); }
                            public void onAdDismissed() { l.onAdDismissed(); }
                        });
                    }
                }

                public void loadAd(IInterstitialAdRequest request) {
                    if (ad == null) {
                        listener.onAdFailed(ResultCode.RESULT_CODE_NO_AD, "no ad network");
                    } else {
                        ad.loadAd(slot(request));
                    }
                }

                public boolean isAdReady() { return ad != null && ad.isAdReady(); }

                public void show(Activity activity) {
                    if (ad != null) {
                        ad.showAd(activity);
                    }
                }

                public void destroy() {
                    if (ad != null) {
                        ad.destory();
                    }
                }
            };
        }

        @Override
        public INativeAdManager createNativeAdManager(final Context context, final INativeAdListener listener, boolean allowShowVideo) {
            final ITTMobAdsManager tt = tt(context);
            return new INativeAdManager() {
                private ITTNativeAdManager manager;

                public void setBrowserType(int browserType) { }

                public void loadAD(INativeAdRequest request, int count) {
                    if (tt == null) {
                        listener.onNativeFail(ResultCode.RESULT_CODE_NO_AD, "no ad network");
                        return;
                    }
                    manager = tt.getNativeAdManager();
                    manager.create(context, new ITTNativeLoadListener() {
                        public void onError(String message) {
                            listener.onNativeFail(ResultCode.RESULT_CODE_NO_AD, message);
                        }

                        public void onAdLoad(List<ITTNativeAdItem> list) {
                            List<INativeAdItem> items = new ArrayList<>();
                            for (ITTNativeAdItem item : list) {
                                items.add(nativeItem(item));
                            }
                            listener.onNativeLoad(items);
                        }
                    });
                    Slot slot = slot(request);
                    slot.setAdCount(count);
                    manager.loadAd(slot);
                }

                public void loadAD(INativeExpressADRequest request, int count) {
                    loadAD((INativeAdRequest) request, count);
                }

                public void destroy() {
                    if (manager != null) {
                        manager.destory();
                    }
                }
            };
        }

        /** A Toutiao feed ad as an INativeAdItem: title, description, source, image mode, filter words, views. */
        static INativeAdItem nativeItem(final ITTNativeAdItem item) {
            return (INativeAdItem) Proxy.newProxyInstance(INativeAdItem.class.getClassLoader(), new Class[]{INativeAdItem.class},
                    new InvocationHandler() {
                        public Object invoke(final Object self, Method m, Object[] a) {
                            switch (m.getName()) {
                                case "getTitle": return item.getTitle();
                                case "getDesc": return item.getDescription();
                                case "getSource": return item.getSource();
                                case "getImageMode": return item.getImageMode();
                                case "getFilterWords": return item.getFilterWords();
                                case "isValid": return true;
                                case "destroy": item.destroy(); return null;
                                case "registerViewForInteraction":
                                    final AdInteractionListener l = (AdInteractionListener) a[3];
                                    item.registerViewForInteraction((ViewGroup) a[0], (List<View>) a[1], (List<View>) a[2], new TTAdInteractionListener() {
                                        public void onAdClicked(View view) { l.onAdClicked(view, (INativeAdItem) self); }
                                        public void onAdShow() { l.onAdShow((INativeAdItem) self); }
                                    });
                                    return null;
                                case "toString": return "INativeAdItem[" + item.getTitle() + "]";
                                case "hashCode": return System.identityHashCode(self);
                                case "equals": return self == a[0];
                                default:
                                    Class<?> t = m.getReturnType();
                                    return t == boolean.class ? (Object) false : t == int.class ? (Object) 0 : t == long.class ? (Object) 0L : null;
                            }
                        }
                    });
        }

        @Override
        public IRewardVideoManager createRewardVideoManager(final Context context) {
            final ITTMobAdsManager tt = tt(context);
            return new IRewardVideoManager() {
                public void loadRewardVideoAd(IRewardVideoRequest request, final IRewardVideoAdListener listener) {
                    if (tt == null) {
                        listener.onError(ResultCode.RESULT_CODE_NO_AD, "no ad network");
                        return;
                    }
                    ITTRewardVideo video = tt.getRewardVideo();
                    video.create(context);
                    Slot slot = slot(request);
                    slot.setRewardName(request.getRewardName());
                    slot.setRewardAmount((int) request.getRewardAmount());
                    slot.setMediaExtra(request.getMediaExtra());
                    slot.setOrientation(request.getOrientation());
                    video.loadRewardVideoAd(slot, new ITTRewardVideoAdListener() {
                        public void onError(int code, String message) {
                            listener.onError(ResultCode.RESULT_CODE_NO_AD, code + " " + message);
                        }

                        public void onRewardVideoCached() {
                            listener.onRewardVideoCached();
                        }

                        public void onRewardVideoAdLoad(final ITTRewardVideoAd ad) {
                            listener.onRewardVideoAdLoad(new IRewardVideoAd() {
                                private IRewardAdEventListener events;

                                public void setClosable(boolean closable) { }
                                public void setRewardAdEventListener(IRewardAdEventListener l) { events = l; }
                                public boolean isVideoCached() { return true; }
                                public void onResume() { }
                                public void onPause() { }

                                public void showRewardVideoAd() {
                                    final IRewardAdEventListener e = events;
                                    ad.setRewardAdInteractionListener(new ITTRewardAdInteractionListener() {
                                        public void onAdShow() { e.onAdShow(); }
                                        public void onAdVideoBarClick() { e.onAdVideoBarClick(); }
                                        public void onAdClose() { e.onAdClose(); }
                                        public void onVideoComplete() { e.onVideoComplete(); }
                                        public void onVideoError() { }
                                        public void onRewardVerify(boolean verify, int amount, String name) { e.onRewardVerify(verify, name, amount); }
                                    });
                                    ad.showRewardVideoAd(context instanceof Activity ? (Activity) context : null);
                                }
                            });
                        }
                    });
                }

                public void destroy() { }
            };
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

    /** Lock screen per policy: show() asks the listener, and reports whether the lock screen came up. */
    static class LockScreenController implements ILockScreenController {
        private String policy = DEFAULT;
        private IShowListener listener;
        private boolean existed;

        public boolean isLockScreenExisted() { return existed; }

        public void registerLockScreen(String policy, IShowListener listener) {
            this.policy = policy;
            this.listener = listener;
        }

        public void show() {
            existed = !STOP.equals(policy) && listener != null && listener.onShow();
            if (listener != null) {
                listener.onLockScreen(existed, 0);
            }
        }
    }

    /** Deep-link ads while enabled: one item per request, named after the ads id. */
    static class LinkActive implements ILinkActiveManager {
        private boolean enabled;

        public void enable(String appKey, String deviceId) { enabled = true; }
        public void disable() { enabled = false; }

        public void getDeepLinkAds(String appId, final String adsId, IDeepLinkAdListener listener) {
            if (!enabled || TextUtils.isEmpty(adsId)) {
                listener.onNativeFail(ResultCode.RESULT_CODE_NO_AD, "no deep link ad");
                return;
            }
            IDeepLinkAdItem item = new IDeepLinkAdItem() {
                public com.bririra.mob.emp.deeplink.INativeAdItem getNativeAdItem() { return null; }
                public void onOpenAppByDeepLink() { }
                public String getDeepLink() { return "standin://" + adsId; }
                public int getFallBackType() { return 0; }
            };
            listener.onNativeLoad(Collections.singletonList(item));
        }
    }

    /** Makes a bridge for a host activity started with a "page" extra: it shows the page's name. */
    static class BridgeFactory implements IBridgeFactory {
        public Context replaceBaseContext(Activity activity, Context base) {
            return base;
        }

        public IActivityBridge produce(final Activity activity, Bundle params) {
            final String page = activity.getIntent().getStringExtra("page");
            if (page == null) {
                return null;
            }
            return (IActivityBridge) Proxy.newProxyInstance(IActivityBridge.class.getClassLoader(), new Class[]{IActivityBridge.class},
                    new InvocationHandler() {
                        public Object invoke(Object self, Method m, Object[] a) {
                            if (m.getName().equals("onAfterCreate")) {
                                TextView text = new TextView(activity);
                                text.setText(page);
                                activity.setContentView(text);
                            }
                            Class<?> t = m.getReturnType();
                            return t == boolean.class ? (Object) false : t == int.class ? (Object) 0 : null;
                        }
                    });
        }
    }

    /** Shows five text items named after the channel asked for (the last argument of show). */
    static class InfoFlow implements InfoFlowApi, LockScreenApi {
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
        public boolean isCanShowLockScreen() { return true; }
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
