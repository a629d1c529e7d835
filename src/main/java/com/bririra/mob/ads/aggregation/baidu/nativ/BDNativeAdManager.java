/*
 * Fetches Baidu native feed ads and hands them to an IBaiduNativeAdListener as IBaiduNativeAdItem
 * adapters. loadAD runs on a background thread and calls getNativeResponse once per wanted ad;
 * that method takes the next usable response from a cached list, and when the list is empty it
 * fires an SDK request and blocks on a monitor until the network listener set up in create clears
 * a flag and notifies. The gathered items are then delivered on the main thread. create must run
 * before loadAD or destory.
 */
package com.bririra.mob.ads.aggregation.baidu.nativ;

import android.content.Context;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.bririra.mob.ads.aggregation.baidu.interfaces.nativ.IBaiduNative;
import com.bririra.mob.ads.aggregation.baidu.interfaces.nativ.IBaiduNativeAdItem;
import com.bririra.mob.ads.aggregation.baidu.interfaces.nativ.IBaiduNativeAdListener;
import com.bririra.mob.ads.util.DensityUtil;
import com.bririra.mob.ads.util.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class BDNativeAdManager implements IBaiduNative {

    private Context mContext;
    private BaiduNative mSspAd;
    private volatile List<NativeResponse> mNativeResponseList;
    /**
     * True while an SDK request is outstanding; the wait loop in getNativeResponse keeps waiting
     * until a listener callback sets it false.
     */
    private boolean mIsGettingAd = false;

    private final Object mObject = new Object();
    private IBaiduNativeAdListener listener;

    private NativeResponse getNativeResponse() {

        // Requests a new batch only when nothing is cached, so leftovers from an earlier batch are
        // used up first.
        if (mNativeResponseList == null || mNativeResponseList.size() == 0) {
            mIsGettingAd = true;

            RequestParameters.Builder builder = new RequestParameters.Builder();
            builder.downloadAppConfirmPolicy(1);
            float density = DensityUtil.getDensity(mContext);
            // Size is 640x360 scaled by screen density and truncated, e.g. density 2.75 gives
            // 1760x990.
            builder.setWidth((int) (640 * density))
                    .setHeight((int) (360 * density));

            RequestParameters requestParameters = builder.build();

            mSspAd.makeRequest(requestParameters);
            // block until the network listener reports a result
            synchronized (mObject) {
                while (mIsGettingAd) {
                    try {
                        // Blocks the calling thread, which is why loadAD only reaches this from a
                        // background runnable; an interrupt is printed and the loop waits again.
                        mObject.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (mNativeResponseList != null && !mNativeResponseList.isEmpty()) {

            List<NativeResponse> nativeResponses = mNativeResponseList;

            // Takes ads from the head of the list, removing each, until one passes isAdAvailable;
            // if none does, the list ends empty and null is returned.
            while (true) {
                NativeResponse nativeResponse = nativeResponses.get(0);
                mNativeResponseList.remove(0);
                if (nativeResponse.isAdAvailable(mContext)) {
                    return nativeResponse;
                } else if (mNativeResponseList != null && mNativeResponseList.size() != 0) {
                    nativeResponses = mNativeResponseList;
                } else {
                    return null;
                }
            }
        }

        return null;
    }

    @Override
    public void create(Context context, String adPlaceId, IBaiduNativeAdListener listener){
        this.mContext = context;
        this.listener = listener;

        mSspAd = new BaiduNative(context, adPlaceId, new BaiduNative.BaiduNativeNetworkListener() {
            @Override
            public void onNativeFail(NativeErrorCode nativeErrorCode) {
                mIsGettingAd = false;
                synchronized (mObject) {
                    mObject.notify();
                }
            }

            @Override
            public void onNativeLoad(List<NativeResponse> list) {
                mIsGettingAd = false;

                // An empty or null result, like onNativeFail, leaves the cached list as it was,
                // which after a request is empty or null, so getNativeResponse returns null.
                if (list != null && list.size() > 0) {
                    mNativeResponseList = list;
                }

                synchronized (mObject) {
                    mObject.notify();
                }
            }
        });
    }

    @Override
    public void destory(){
        mSspAd.destroy();
    }

    @Override
    public void loadAD(final int count){
        ThreadUtils.runInBackground(new Runnable() {
            public void run() {
                final List<IBaiduNativeAdItem> adItemList = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    NativeResponse nativeResponse = getNativeResponse();
                    if (nativeResponse != null) {
                        adItemList.add(new BaiduNativeAdItemAdapter(nativeResponse));
                    }
                }

                ThreadUtils.runOnMainThread(new Runnable() {
                    public void run() {
                        if (listener != null) {
                            if (adItemList.isEmpty()) {
                                // Also reached when count is zero or negative, since the loop then
                                // adds nothing.
                                listener.onNativeFail("null.");
                            } else {
                                listener.onNativeLoad(adItemList);
                            }
                        }
                    }
                });
            }
        });
    }

}
