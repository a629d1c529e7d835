/*
 * Result of a native ad request: either an error message or the list of loaded items.
 */
package com.bririra.mob.ads.aggregation.toutiao.interfaces.nativ;

import java.util.List;

public interface ITTNativeLoadListener {
    void onError(String message);

    void onAdLoad(List<ITTNativeAdItem> list);
}
