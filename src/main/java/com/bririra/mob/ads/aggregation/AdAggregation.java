package com.bririra.mob.ads.aggregation;

import com.bririra.mob.ads.aggregation.baidu.interfaces.IBDMobAdsManager;
import com.bririra.mob.ads.aggregation.gdt.GdtMobAdsManager;
import com.bririra.mob.ads.aggregation.gdt.interfaces.IGdtMobAdsManager;
import com.bririra.mob.ads.aggregation.toutiao.TTMobAdsManager;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.ITTMobAdsManager;
import com.bririra.mob.ads.interfaces.aggregation.IAggregationMagager;

/**
 * The ad networks' adapters, handed to the ad block. There is no Baidu manager class (nothing names
 * one), so none is handed out.
 */
public class AdAggregation implements IAggregationMagager {

    @Override
    public IGdtMobAdsManager getGdtMobAdsManager() {
        return new GdtMobAdsManager();
    }

    @Override
    public IBDMobAdsManager getBDMobAdsManager() {
        return null;
    }

    @Override
    public ITTMobAdsManager getTTMobAdsManager() {
        return new TTMobAdsManager();
    }
}
