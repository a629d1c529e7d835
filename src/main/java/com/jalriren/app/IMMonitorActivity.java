/*
 * Base activity that registers itself as an IM NetworkListener when it is created or restarted and
 * removes itself when it finishes. The four callbacks are empty defaults for subclasses to
 * override.
 */
package com.jalriren.app;

import android.net.NetworkInfo;
import android.os.Bundle;

import com.jalriren.app.protocol.ImListenerRegistry;
import com.jalriren.app.protocol.NetworkListener;
import com.jalriren.app.ui.activity.BaseActivity;

public abstract class IMMonitorActivity extends BaseActivity implements NetworkListener {

  @Override
  public void onMessage(String message) {

  }

  @Override
  public void onConnectionLost() {

  }


  @Override
  public void onStateChanged(boolean connected) {

  }

  @Override
  public void onNetworkChanged(NetworkInfo networkInfo) {

  }

  @Override
  public void finish() {
    super.finish();
    ImListenerRegistry.removeListener(this);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ImListenerRegistry.addListener(this, this);

  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // Adding again on restart is harmless, because addListener skips a listener that is already in
    // the list.
    ImListenerRegistry.addListener(this, this);
  }
}
