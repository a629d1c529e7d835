package com.jalriren.app.util;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.util.Collections;
import java.util.Set;

public final class GlideUtils {

  /**
   * One manager for the whole process, bound to the application (always started, as Glide's own
   * application-level manager is). A view that is given a new request drops its old one.
   */
  private static GlideRequestManager manager;

  @NonNull
  public static GlideRequestManager with(@NonNull Activity activity) {
    return with(activity.getApplicationContext());
  }

  @NonNull
  public static synchronized GlideRequestManager with(@NonNull Context context) {
    if (manager == null) {
      Context app = context.getApplicationContext();
      manager = new GlideRequestManager(Glide.get(app), new Lifecycle() {
        @Override
        public void addListener(@NonNull LifecycleListener listener) {
          listener.onStart();
        }

        @Override
        public void removeListener(@NonNull LifecycleListener listener) {
        }
      }, new RequestManagerTreeNode() {
        @NonNull
        @Override
        public Set<RequestManager> getDescendants() {
          return Collections.emptySet();
        }
      }, app);
    }
    return manager;
  }
}
