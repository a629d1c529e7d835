/*
 * Builds an activity bridge from an activity and bundle, and supplies a replacement base context.
 */
package com.bririra.mob.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public interface IBridgeFactory {
    IActivityBridge produce(Activity activity, Bundle params);

    Context replaceBaseContext(Activity activity, Context base);
}
