/*
 * Service that only logs its lifecycle, hands binding clients a DeamonBinder built with itself,
 * and returns START_STICKY so the system recreates it after killing it; IMPushService starts it
 * when it is not running.
 */
package com.jalriren.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class IMDeamonService extends Service {

	private IBinder binder = new DeamonBinder(this);
	
	@Override
	public IBinder onBind(Intent intent) {
		System.out.println("IMDeamonService onBind");
		return binder;
	}
	
	@Override
	public void onCreate() {
		System.out.println("IMDeamonService onCreate");
	}
	
	@Override
	public void onDestroy() {
		System.out.println("IMDeamonService onDestroy");
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("IMDeamonService onStartCommand");
		return START_STICKY;
	}
}
