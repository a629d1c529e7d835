/*
 * Gives access to three network-specific managers, one getter each, whose types come from the
 * aggregation packages.
 */
package com.bririra.mob.ads.interfaces.aggregation;

import com.bririra.mob.ads.aggregation.baidu.interfaces.IBDMobAdsManager;
import com.bririra.mob.ads.aggregation.gdt.interfaces.IGdtMobAdsManager;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.ITTMobAdsManager;

public interface  IAggregationMagager{

    IGdtMobAdsManager getGdtMobAdsManager();

    IBDMobAdsManager getBDMobAdsManager();

    ITTMobAdsManager getTTMobAdsManager();

}
