// Stand-in for the Toutiao (Pangle) ad SDK's TTFeedAd: a TTNativeAd of the feed.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public class TTFeedAd extends TTNativeAd {
    TTFeedAd(View view, String title) {
        super(view, title);
    }
}
