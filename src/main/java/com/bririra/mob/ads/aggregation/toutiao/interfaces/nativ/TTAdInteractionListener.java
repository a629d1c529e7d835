/*
 * Reports a click on a registered view and the ad being shown.
 */
package com.bririra.mob.ads.aggregation.toutiao.interfaces.nativ;

import android.view.View;

public interface TTAdInteractionListener {
    void onAdClicked(View view);

    void onAdShow();
}
