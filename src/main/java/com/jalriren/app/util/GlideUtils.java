package com.jalriren.app.util;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

public final class GlideUtils {

  @NonNull
  public static GlideRequestManager with(@NonNull Activity activity) {
    // The cast requires the returned manager to be a GlideRequestManager; any other type throws
    // ClassCastException.
    return (GlideRequestManager) c.a.a.e.a(activity);
  }

  @NonNull
  public static GlideRequestManager with(@NonNull Context context) {
    return (GlideRequestManager) c.a.a.e.e(context);
  }
}
