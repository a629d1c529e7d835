/*
 * Concrete IM broadcast receiver that passes each connection-lost, network, message and state
 * event to every listener in ImListenerRegistry, in list order.
 */
package com.jalriren.app.receiver;

import android.net.NetworkInfo;

import com.jalriren.app.protocol.ImListenerRegistry;

public final class CustomIMMessageReceiver extends IMEnventListenerReceiver {

		
	/**
	 * 连接断开时通知所有监听器
	 */
	@Override
	public void onConnectionLost() {
		// getListeners() is called again on every iteration, for both the size check and the
		// element lookup.
		for(int i=0;i<ImListenerRegistry.getListeners().size();i++){
			ImListenerRegistry.getListeners().get(i).onConnectionLost();
		}
	}

	/**
	 * 网络变化时，可能为空
	 * @param networkInfo  网络数据
	 */
	@Override
	public void onNetworkChanged(NetworkInfo networkInfo) {
		// networkInfo is passed on unchanged, including null when the base receiver finds no
		// active network.
		for(int i=0;i<ImListenerRegistry.getListeners().size();i++){
			ImListenerRegistry.getListeners().get(i).onNetworkChanged(networkInfo);
		}
	}

	
	/**
	 * 收到新消息
	 * @param msg  新消息内容
	 */
	@Override
	public void onMessage(String msg) {
		for(int i=0;i<ImListenerRegistry.getListeners().size();i++){
			ImListenerRegistry.getListeners().get(i).onMessage(msg);
		}
	}

	/**
	 * 状态变化
	 * true:连接
	 * false:未连接
	 */
	@Override
	public void onStateChanged(boolean isConnected) {
		for(int i=0;i<ImListenerRegistry.getListeners().size();i++){
			ImListenerRegistry.getListeners().get(i).onStateChanged(isConnected);
		}
	}

}
