/*
 * Wraps the Android View that displays an ad.
 */
package com.bririra.mob.ads.interfaces.base;

import android.view.View;

public interface IADView {

    View getADView();
}
