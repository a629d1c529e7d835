/*
 * Reward video request built with chained setters that each return this, carrying reward name and
 * amount, extra media data, orientation and a pre-cache flag. Any value never set stays at its
 * Java default: null strings, zero amount and orientation, false flag. Values are stored as given,
 * with no range checks.
 */
package com.bririra.mob.ads.rewardvideo;

import com.bririra.mob.ads.core.BaseAdRequest;
import com.bririra.mob.ads.interfaces.rewardvideo.IRewardVideoRequest;

public class RewardVideoRequest extends BaseAdRequest<RewardVideoRequest>
		implements IRewardVideoRequest{
	
	private String rewardName;
	private long rewardAmount;
	private String mediaExtra;
	private int orientation;
	private boolean videoPreCache;
	
	public RewardVideoRequest() {
	}

	public RewardVideoRequest(String adUnitId) {
		super(adUnitId);
	}
	
	/**
	 * Each setter returns this so calls can be chained, for example new
	 * RewardVideoRequest(id).setRewardAmount(10).setOrientation(1).
	 */
	public RewardVideoRequest setRewardName(String rewardName) {
		this.rewardName = rewardName;
		return this;
	}

	public RewardVideoRequest setRewardAmount(long rewardAmount) {
		this.rewardAmount = rewardAmount;
		return this;
	}

	public RewardVideoRequest setMediaExtra(String mediaExtra) {
		this.mediaExtra = mediaExtra;
		return this;
	}

	public RewardVideoRequest setOrientation(int orientation) {
		this.orientation = orientation;
		return this;
	}

	public RewardVideoRequest setVideoPreCache(boolean videoPreCache) {
		this.videoPreCache = videoPreCache;
		return this;
	}

	@Override
	public String getRewardName() {
		return rewardName;
	}

	@Override
	public long getRewardAmount() {
		return rewardAmount;
	}

	@Override
	public String getMediaExtra() {
		return mediaExtra;
	}

	@Override
	public int getOrientation() {
		return orientation;
	}

	@Override
	public boolean getVideoPreCache() {
		return videoPreCache;
	}
	
}
