package com.bririra.mob.ads.aggregation.baidu.interfaces.nativ;

import android.view.View;

/**
 * A click on a Baidu feed ad's video view.
 */
public interface BaiduVideoViewClickListener {
    void onClick(View view);
}
