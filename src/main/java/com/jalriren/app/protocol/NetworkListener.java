/*
 * Callback contract for connection state, network changes, lost connections and incoming text
 * messages.
 */
package com.jalriren.app.protocol;

import android.net.NetworkInfo;

public abstract interface NetworkListener {
	public abstract void onStateChanged(boolean connected);

	public abstract void onNetworkChanged(NetworkInfo networkInfo);

	public abstract void onConnectionLost();

	public abstract void onMessage(String message);
}
