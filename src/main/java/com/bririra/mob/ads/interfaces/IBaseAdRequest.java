/*
 * Common request fields shared by every ad request type: the target position ID and a download
 * confirmation policy.
 */
package com.bririra.mob.ads.interfaces;

public interface IBaseAdRequest {
    String getPositionId();

    int getDownloadConfirmPolicy();
}
