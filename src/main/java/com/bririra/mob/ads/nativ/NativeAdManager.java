/*
 * Native ad manager that forwards to a real INativeAdManager created through getBlockAdInstance
 * with the context and listener given at construction. Both loadAD overloads and setBrowserType go
 * straight to the instance when it exists; without one, each load is saved through saveAction with
 * a deferred call and "101" timeout and "102" failure reports to the listener. The browser type is
 * remembered and applied in onNewBlockAdInstance, so a value set early is not lost. Once destroy
 * sets mIsDestroy, loads and setBrowserType return at once.
 */
package com.bririra.mob.ads.nativ;

import android.content.Context;

import com.bririra.mob.ads.core.BaseBlockAd;
import com.bririra.mob.ads.interfaces.IMobAdsManager;
import com.bririra.mob.ads.interfaces.nativ.INativeAdListener;
import com.bririra.mob.ads.interfaces.nativ.INativeAdManager;
import com.bririra.mob.ads.interfaces.nativ.INativeAdRequest;
import com.bririra.mob.ads.interfaces.nativeexpress.INativeExpressADRequest;

public class NativeAdManager extends BaseBlockAd<INativeAdManager> implements INativeAdManager {

    Context mContext;
    INativeAdListener mNativeAdListener;
    /**
     * Volatile so calls on other threads see the destroyed state; it is set first in destroy and
     * never cleared, so the object cannot be reused.
     */
    private volatile boolean mIsDestroy;
    /**
     * Starts at 0 and holds the last value from setBrowserType, so a new instance can be given it.
     */
    private int mBrowserType;

    public NativeAdManager(Context context, INativeAdListener listener) {
        super(context);
        mContext = context;
        mNativeAdListener = listener;
        prepareBlockAdInstance();
    }

    @Override
    protected INativeAdManager getBlockAdInstance(IMobAdsManager manager) {
        // The listener is handed to the real manager here, so its native callbacks come from that
        // instance; false is passed as given.
        return manager.createNativeAdManager(mContext, mNativeAdListener, false);
    }

    @Override
    public void destroy() {
        mIsDestroy = true;
        cancel();
        if (null != mBlockAdInstance) {
            mBlockAdInstance.destroy();
            mBlockAdInstance = null;
        }
        mContext = null;
        mNativeAdListener = null;
    }

    @Override
    public void loadAD(final INativeAdRequest request, final int adCounts) {
        // After destroy, a load is dropped with no callback, not even a failure report.
        if (mIsDestroy) {
            return;
        }
        INativeAdManager blockAdInstance = mBlockAdInstance;
        if (null != blockAdInstance) {
            blockAdInstance.loadAD(request, adCounts);
        } else {
            // Saved as "loadAD" with the real call, a "101" timeout report and a "102" failure
            // report, plus 1000L and false.
            saveAction("loadAD", new Runnable() {
                @Override
                public void run() {
                    // Reads the field at run time, so it uses the instance present when the saved
                    // action runs, not the earlier null local.
                    mBlockAdInstance.loadAD(request, adCounts);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    // The listener is read into a local once because destroy may null the field
                    // between the check and the call.
                    INativeAdListener listener = mNativeAdListener;
                    if (null != listener) {
                        listener.onNativeFail("101",
                                "Create real ad instance timeout");
                    }
                }
            }, 1000L, new Runnable() {
                @Override
                public void run() {
                    INativeAdListener listener = mNativeAdListener;
                    if (null != listener) {
                        listener.onNativeFail("102",
                                "Create real ad instance failure");
                    }
                }
            }, false);
        }
    }

    @Override
    public void loadAD(final INativeExpressADRequest request, final int adCnt) {
        if (mIsDestroy) {
            return;
        }
        INativeAdManager blockAdInstance = mBlockAdInstance;
        if (null != blockAdInstance) {
            blockAdInstance.loadAD(request, adCnt);
        } else {
            // Same saving as the other overload, under the same "loadAD" name, for an express
            // request.
            saveAction("loadAD", new Runnable() {
                @Override
                public void run() {
                    mBlockAdInstance.loadAD(request, adCnt);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    INativeAdListener listener = mNativeAdListener;
                    if (null != listener) {
                        listener.onNativeFail("101",
                                "Create real ad instance timeout");
                    }
                }
            }, 1000L, new Runnable() {
                @Override
                public void run() {
                    INativeAdListener listener = mNativeAdListener;
                    if (null != listener) {
                        listener.onNativeFail("102",
                                "Create real ad instance failure");
                    }
                }
            }, false);
        }
    }

    @Override
    protected void onNewBlockAdInstance(INativeAdManager blockAd) {
        super.onNewBlockAdInstance(blockAd);
        // Applies a browser type set before the instance existed; without it the real manager
        // would never get that value.
        blockAd.setBrowserType(mBrowserType);
    }

    @Override
    public void setBrowserType(int browserType) {
        // Ignored after destroy, so no stored value can reach an instance created later.
        if (mIsDestroy) {
            return;
        }
        mBrowserType = browserType;
        INativeAdManager blockAdInstance = mBlockAdInstance;
        if (null != blockAdInstance) {
            blockAdInstance.setBrowserType(browserType);
        }
    }

}
