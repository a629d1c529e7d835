/*
 * Grid of the devices tied to the signed-in user, with each device's admin flag filled in from
 * push replies. onCreate records the user's full phone number, sets up the grid, posts a "list"
 * action to the switch endpoint and registers DeviceStateReceiver. Each device in the reply is
 * added to the grid, and a getstate query for it is sent through ImPushManager. The receiver
 * matches replies back to devices by number and refreshes the grid.
 */
package com.jalriren.app.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalriren.app.R;
import com.jalriren.app.http.RequestFactory;
import com.jalriren.app.http.request.HttpRequest;
import com.jalriren.app.http.request.PostRequest;
import com.jalriren.app.http.callback.ResponseCallback;
import com.jalriren.app.protocol.ImPushManager;
import com.jalriren.app.protocol.MessageBuilder;
import com.jalriren.app.ui.adapter.AvatarListAdapter;
import com.jalriren.app.ui.entity.OldPersonInfo;
import com.jalriren.app.ui.entity.PersonInfo;
import com.jalriren.app.ui.view.MyGridView;
import com.jalriren.app.util.DeviceUtils;
import com.jalriren.app.util.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceListActivity extends BaseActivity implements View.OnClickListener {
	
	private RelativeLayout backLayout;
	private MyGridView gridView;
	private ArrayList<OldPersonInfo> deviceList;
	private AvatarListAdapter deviceAdapter;
	
	private DeviceStateReceiver stateReceiver;
	
	/**
	 * Full phone number of the session user. It stays null when there is no session, and then no
	 * getstate reply matches.
	 */
	private String currentUser;
	
	private void addDevices(JSONArray arr) {
		MessageBuilder builder = new MessageBuilder();
		for (int i = 0; i < arr.length(); i ++) {
			JSONObject item = arr.optJSONObject(i);
			OldPersonInfo person = new OldPersonInfo();
			// The JSON keys map as follows: mobile goes to username, names to remark, and image,
			// with every backslash removed, is stored through setSex.
			person.setUsername(item.optString("mobile"));
			person.setRemark(item.optString("names"));
			person.setSex(item.optString("image").replace("\\", ""));
			deviceList.add(person);
			//查询设备管理状态
			String msg = builder.buildGetState(builder.timeStamp(), currentUser, person.getUsername());
			ImPushManager.sendRequest(this, msg);
		}
		deviceAdapter.notifyDataSetChanged();
	}
	
	
	private void switchDevice(String mobile) {
		String user = app.userSession.getFullPhone(this);
		String udid = DeviceUtils.getUdid(this);
		HttpRequest httpRequest = RequestFactory.createPostRequest();
		httpRequest.setUrl("https://server.example/user/switch.php");
		PostRequest request = (PostRequest) httpRequest;
		request.addParam("user", user);
		request.addParam("udid", udid);
		request.addParam("mobile", mobile);
		request.addParam("action", "switch");
		request.setContext(this);
		
		request.build().execute(new ResponseCallback() {

			@Override
			public void onResponse(JSONObject obj, int code, String message) {
				if (code == 0) {
					if (obj.has("list")) {
						JSONArray arr = obj.optJSONArray("list");
						// A list in the switch reply is appended to the grid through the same path
						// as the first load, which also sends the state queries again.
						addDevices(arr);
					} 
				} 
			}
		});
	}
	
	private void loadDeviceList() {
		// Without a session there is nothing to ask for, so no request is sent and the grid stays
		// empty.
		if (app.userSession == null) {
			return;
		}
		String user = app.userSession.getFullPhone(this);
		String udid = DeviceUtils.getUdid(this);
		HttpRequest httpRequest = RequestFactory.createPostRequest();
		httpRequest.setUrl("https://server.example/user/switch.php");
		PostRequest request = (PostRequest) httpRequest;
		request.addParam("user", user);
		request.addParam("udid", udid);
		request.addParam("action", "list");
		request.setContext(this);
		
		request.build().execute(new ResponseCallback() {

			@Override
			public void onResponse(JSONObject obj, int code, String message) {
				DeviceListActivity.this.dismissLoading();
				if (code == 0) {
					if (obj.has("list")) {
						JSONArray arr = obj.optJSONArray("list");
						addDevices(arr);
					} 
				} else {
					// Shows the server's message, or the generic server_error text when that
					// message is empty.
					showToastText(StringUtils.isEmpty(message) ? getString(R.string.server_error) : message);
				}
			}
		});
	}
	
	protected void setListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				OldPersonInfo person = (OldPersonInfo) gridView.getItemAtPosition(arg2);
				app.setCurrentUser(person);
				switchDevice(person.getUsername());
				// Reads the badge visibility of the tapped cell before finishing and passes it
				// back as new_msg.
				ImageView hasMsg = (ImageView) arg1.findViewById(R.id.badge);
				Intent intent = new Intent();
				intent.putExtra("new_msg", hasMsg.getVisibility() == View.VISIBLE ? true : false);
				setResult(RESULT_OK, intent);
				finish();
				
			}
		});
		
	}

	protected void initViews() {
		backLayout = (RelativeLayout) findViewById(R.id.topbar_left_id);
		gridView = (MyGridView) findViewById(R.id.device_gridview);
		deviceList = new ArrayList<OldPersonInfo>();
		deviceAdapter = new AvatarListAdapter(deviceList, this, gridView, app.getDbHelper());
		gridView.setAdapter(deviceAdapter);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.topbar_back_iv) {
			finish();
		}
		
	}
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_device_manager);
		
		//获取当前用户
		PersonInfo info = app.userSession;
		if (info != null) {
			currentUser = info.getFullPhone(this);
		}
		
		initViews();
		setListeners();
		loadDeviceList();
		
		//注册广播
		stateReceiver = new DeviceStateReceiver();
		IntentFilter filter = new IntentFilter();
		// Replies to the getstate queries sent in addDevices arrive on this action.
		filter.addAction("com.jalriren.app.im.REPLY_RECEIVED");
		registerReceiver(stateReceiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		// Only unregistered when onCreate got far enough to register it.
		if (stateReceiver != null) {
			unregisterReceiver(stateReceiver);
		}
		super.onDestroy();
	}


	class DeviceStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String msg = intent.getExtras().getString("message");
				//设备状态消息: 第3段为当前用户, 第4段为设备号(mobile=...), 第5段为管理状态(...=1)
				if (msg.startsWith("getstate")) {
					// For the message "getstate$a$u$mobile=m$state=1", the parts are getstate, a,
					// u, mobile=m and state=1. When u equals currentUser, the device whose
					// username is m gets admin true. Any value other than "1" gives false.
					String[] temp = msg.split("\\$");
					if (temp[2].equals(currentUser)) {
						for (OldPersonInfo p : deviceList) {
							String[] remote = temp[3].split("=");
							if (!remote[1].equals(p.getUsername())) {
								continue;
							}
							String[] status = temp[4].split("=");
							if (status[1].equals("1")) {
								p.setAdmin(true);
							} else {
								p.setAdmin(false);
							}
							// Only the first device with a matching number is updated.
							break;
						}
						if (deviceAdapter != null) {
							deviceAdapter.notifyDataSetChanged();
						}
					} 
				} 
				
			} catch (Exception e) {
				// Missing extras, or a message with too few '$' or '=' parts, end up here and
				// leave the flags unchanged.
				e.printStackTrace();
			}
		}
		
	}
}
