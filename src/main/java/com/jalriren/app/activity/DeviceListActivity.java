/*
 * Lists the watches bound to the signed-in user and lets the user switch between them. onCreate
 * builds the grid and its adapter, posts a device-list request, and registers a broadcast receiver
 * for reply messages. parseDeviceArray turns a JSON array into OldInfoEntity items in the list the
 * adapter shares. It also sends one device-info command per device. switchDevice posts a switch
 * request for a chosen IMEI to the same endpoint the list request uses. The receiver stays
 * registered until onDestroy.
 */
package com.jalriren.app.activity;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalriren.app.BaseActivity;
import com.jalriren.app.R;
import com.jalriren.app.adapter.DeviceAdapter;
import com.jalriren.app.command.DeviceCommandBuilder;
import com.jalriren.app.command.RequestSender;
import com.jalriren.app.entity.OldInfoEntity;
import com.jalriren.app.http.HttpUtil;
import com.jalriren.app.util.DeviceUtils;
import com.jalriren.app.view.MyGridView;

import java.util.ArrayList;

public class DeviceListActivity extends BaseActivity implements
		View.OnClickListener {
	
	String username;
	MyGridView deviceGridView;
	DeviceAdapter deviceAdapter;
	private RelativeLayout rootLayout;
	ArrayList deviceList;
	
	
	private ReplyReceiver replyReceiver;
	
	/**
	 * Each entry supplies mobile (used as the IMEI), names and image, and the image URL has its
	 * backslashes stripped. The entity is appended to deviceList, and the adapter is refreshed
	 * once after the loop.
	 */
	private void parseDeviceArray(JSONArray dataArray){
		DeviceCommandBuilder cmdBuilder = new DeviceCommandBuilder();
		for(int i = 0 ; i < dataArray.size(); i++){
			JSONObject deviceObj = dataArray.getJSONObject(i);
			OldInfoEntity oldInfo = new OldInfoEntity();
			String imei = deviceObj.getString("mobile");
			String oldName = deviceObj.getString("names");
			String headUrl = deviceObj.getString("image");
			headUrl = headUrl.replace("\\", "");
			oldInfo.setImei(imei);
			oldInfo.setNickname(oldName);
			oldInfo.setHeaderUrl(headUrl);
			deviceList.add(oldInfo);
			/** 发送获得此设备当前信息的命令*/
			String cmdId = cmdBuilder.newCommandId();
			String cmd = cmdBuilder.buildDeviceInfoCommand(cmdId, username, oldInfo.getImei());
			// One command per device, each with a fresh command id, so N devices produce N sends.
			// The receiver registered in onCreate listens for the reply action.
			RequestSender.send(this,cmd);
		}
		deviceAdapter.notifyDataSetChanged();
	}

	/**
	 * Reads the user name from appContext on every call, whereas requestDeviceList uses the
	 * username field cached in onCreate. The two requests differ in the action value ("switch" or
	 * "list") and in the mobile entry that carries the target IMEI.
	 */
	final void switchDevice(String imei) {
		String user = appContext.getUserInfo().getUsername(this);
		String udid = DeviceUtils.getUdid(this);
		com.a.a.a.x requestParams = new com.a.a.a.x();
		requestParams.b("user", user);
		requestParams.b("udid", udid);
		requestParams.b("mobile", imei);
		requestParams.b("action", "switch");
		HttpUtil.post("https://api.watchapp.example/user/switch.php", requestParams,
				new DeviceSwitchCallback(this));
	}

	private void requestDeviceList() {
		// Stays null if appContext had no user info when onCreate ran.
		String user = username;
		String udid = DeviceUtils.getUdid(this);
		com.a.a.a.x requestParams = new com.a.a.a.x();
		requestParams.b("user", user);
		requestParams.b("udid", udid);
		requestParams.b("action", "list");
		HttpUtil.post("https://api.watchapp.example/user/switch.php", requestParams,
				new DeviceListCallback(this));
	}

	protected void initViews() {
		this.rootLayout = ((RelativeLayout) findViewById(R.id.rl));
		this.deviceGridView = ((MyGridView) findViewById(R.id.gv_device_list));
		// The adapter and parseDeviceArray share this list, so it must exist before any device
		// data is parsed.
		deviceList = new ArrayList();
		deviceAdapter = new DeviceAdapter(deviceList, this, deviceGridView, appContext.getImageLoader());
		this.deviceGridView.setAdapter(deviceAdapter);
	}

	protected void initListeners() {
		this.rootLayout.setOnClickListener(new DeviceLayoutClickListener(this));
		this.deviceGridView.setOnItemClickListener(new DeviceItemClickListener(
				this));
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.public_titlebar_image_left:
			finish();
			break;
		default:
			break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_list);
		if (appContext.getUserInfo() != null) {
			this.username = appContext.getUserInfo().getUsername(this);
		}
		initViews();
		initListeners();
		// Views and listeners are set up before the request is sent, so the grid and its list are
		// ready for the response.
		requestDeviceList();
		
		replyReceiver = new ReplyReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.aliguli.jalriren.im.REPLY_RECEIVED");
	
		// Registered here and unregistered in onDestroy, so replies are received for the
		// activity's whole lifetime, including while it is paused.
		registerReceiver(replyReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		if(replyReceiver != null){
			unregisterReceiver(replyReceiver);
		}
		super.onDestroy();
	}
}
