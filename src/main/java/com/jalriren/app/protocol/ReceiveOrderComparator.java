/*
 * Orders IM listeners by an integer "IM_RECEIVE_ORDER" read from each activity's manifest
 * meta-data, highest first.
 */
package com.jalriren.app.protocol;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.util.Comparator;

public class ReceiveOrderComparator implements Comparator<NetworkListener> {
  Context context;

  public ReceiveOrderComparator(Context context) {
    this.context = context;
  }

  @Override
  public int compare(NetworkListener listener1, NetworkListener listener2) {
    Integer v1 = 1;
    Integer v2 = 1;
    try {
      if (listener1 instanceof Activity) {
        ActivityInfo info1 = context.getPackageManager().getActivityInfo(((Activity) listener1).getComponentName(),
          PackageManager.GET_META_DATA);
        if (info1.metaData != null) {
          v1 = info1.metaData.getInt("IM_RECEIVE_ORDER", 1);
        }
      }
    } catch (Exception ignored) {
    }
    try {
      if (listener2 instanceof Activity) {
        ActivityInfo info2 = context.getPackageManager().getActivityInfo(((Activity) listener2).getComponentName(),
          PackageManager.GET_META_DATA);
        if (info2.metaData != null) {
          v2 = info2.metaData.getInt("IM_RECEIVE_ORDER", 1);
        }
      }
    } catch (Exception ignored) {
    }
    return v2.compareTo(v1);
  }
}
