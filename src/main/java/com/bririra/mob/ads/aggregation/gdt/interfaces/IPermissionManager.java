/*
 * Contract for checking and requesting, for a given context, the runtime permissions the ad SDK
 * uses.
 */
package com.bririra.mob.ads.aggregation.gdt.interfaces;

import android.content.Context;

public interface IPermissionManager {

    void checkAndRequestPermission(Context context);
}
