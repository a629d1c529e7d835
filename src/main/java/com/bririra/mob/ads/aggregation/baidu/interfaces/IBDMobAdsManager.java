package com.bririra.mob.ads.aggregation.baidu.interfaces;

/**
 * The Baidu adapters' manager, as the aggregation hands it out.
 */
public interface IBDMobAdsManager {
}
