package com.bririra.mob.ads.core;

import com.bririra.mob.ads.interfaces.splash.ISplashAdRequest;

/*
 * Splash ad request holding the position id and download confirm policy;
 * the setters return the concrete request type for chaining.
 */
public class BaseAdRequest<T extends BaseAdRequest> implements ISplashAdRequest {
    private int downloadConfirmPolicy;
    private String positionId;

    public BaseAdRequest(String positionId) {
        this.positionId = positionId;
    }

    /**
     * Leaves positionId null and downloadConfirmPolicy 0 until set.
     */
    public BaseAdRequest() {
    }

    @Override
    public int getDownloadConfirmPolicy() {
        return downloadConfirmPolicy;
    }

    @Override
    public String getPositionId() {
        return positionId;
    }

    /**
     * The unchecked cast holds only if T is the subclass itself, so chained setters keep that
     * type.
     */
    public T setDownloadConfirmPolicy(int downloadConfirmPolicy) {
        this.downloadConfirmPolicy = downloadConfirmPolicy;
        return (T) this;
    }

    public T setPositionId(String positionId) {
        this.positionId = positionId;
        return (T) this;
    }
}
