/*
 * Lists a device's admin group and, unless opened with "member" set to true, lets the user choose
 * someone to transfer the admin role to. onCreate reads the user name and the flag, builds the
 * list over members, and posts a "list" request. parseAdminList turns that reply into
 * SetAdminEntity objects, stored both in AppSession.adminCache and in the visible list. The
 * complete button sends a "move" request to the same endpoint naming selectedAdmin.
 */
package com.jalriren.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.a.a.a.x;
import com.jalriren.app.BaseActivity;
import com.jalriren.app.R;
import com.jalriren.app.adapter.AdminListAdapter;
import com.jalriren.app.entity.SetAdminEntity;
import com.jalriren.app.http.HttpUtil;
import com.jalriren.app.util.DeviceUtils;

import java.util.ArrayList;

public class TransferAdminActivity extends BaseActivity implements
		View.OnClickListener {

	TextView titleView;

	private Button completeButton;

	AdminListAdapter adapter;

	/**
	 * Stays null until someone is chosen, and onClick refuses to call moveAdmin while it is null.
	 */
	SetAdminEntity selectedAdmin; // 选中的管理员

	private ListView listView;

	String username;

	private TextView adminTipsView;

	boolean isMember = false;

	private final int timeoutMillis = 100;

	/**
	 * The same list object is shared with the adapter, which is why parseAdminList must notify the
	 * adapter after appending.
	 */
	private ArrayList members = new ArrayList();

	private void parseAdminList(JSONArray jsonArray) {
		// The cache is emptied and rebuilt from each reply, keyed by username, so a repeated
		// username keeps only its last entry.
		AppSession.adminCache.clear();
		JSONObject jsonObj;
		SetAdminEntity admin;
		for (int i = 0; i < jsonArray.size(); i++) {
			jsonObj = jsonArray.getJSONObject(i);
			admin = new SetAdminEntity();
			admin.setUsername(jsonObj.getString("username"));
			admin.setName(jsonObj.getString("name"));
			admin.setIamgeUrl(jsonObj.getString("headimag"));
			
			AppSession.adminCache.put(jsonObj.getString("username"), admin);
			// The current user is never listed. In admin mode, an entry whose username equals the
			// device IMEI is also skipped. For example, with device IMEI "123", the entry "123"
			// appears only when isMember is true or no device is selected.
			if (!(jsonObj.getString("username").equals(username))
					&&(isMember ||(AppSession.getCurrentDevice() == null ||(!(jsonObj.getString("username").equals(AppSession
					.getCurrentDevice().getImei())))))) {
				members.add(admin);
			}
		}
		adapter.notifyDataSetChanged();
		runOnUiThread(new AdminRefreshRunnable(this));
	}

	/**
	 * Posts user, IMEI, udid and action "list"; without a selected device no request is made.
	 */
	private void requestAdminList() {
		if (AppSession.getCurrentDevice() != null) {
			showLoading(getString(R.string.loading));
			String imei = AppSession.getCurrentDevice().getImei();
			String udid = DeviceUtils.getUdid(this);
			x params = new x();
			params.b("user", username);
			params.b("imei", imei);
			params.b("udid", udid);
			params.b("action", "list");
			HttpUtil.post("https://api.watchguard.example/user/admingroup.php",
					params, new AdminListCallback(this));

		}
	}

	/**
	 * Same parameters as the list request, plus moveuser set to the chosen username and action
	 * "move".
	 */
	private void moveAdmin() {
		if (AppSession.getCurrentDevice() != null) {
			showLoading(getString(R.string.loading));
			String imei = AppSession.getCurrentDevice().getImei();
			String udid = DeviceUtils.getUdid(this);
			x params = new x();
			params.b("user", username);
			params.b("imei", imei);
			params.b("udid", udid);
			params.b("moveuser", selectedAdmin.getUsername());
			params.b("action", "move");
			HttpUtil.post("https://api.watchguard.example/user/admingroup.php",
					params, new AdminMoveCallback(this));

		}
	}

	protected void initViews() {
		adminTipsView = (TextView) this.findViewById(R.id.admin_tips);
		titleView = (TextView) findViewById(R.id.public_titlebar_title);
		titleView.setText(getString(R.string.set_admin));

		completeButton = (Button) findViewById(R.id.public_titlebar_button_right);
		completeButton.setVisibility(View.VISIBLE);
		completeButton.setText(getString(R.string.complete));
		// Member mode hides the complete button and the tips and retitles the screen, so no
		// transfer can be started.
		if (isMember) {
			completeButton.setVisibility(View.GONE);
			adminTipsView.setVisibility(View.GONE);
			titleView.setText(getString(R.string.member));

		}

		listView = (ListView) findViewById(R.id.trans_list);
		adapter = new AdminListAdapter(this, members, isMember);
		listView.setAdapter(adapter);
	}

	protected void bindListeners() {
		listView.setOnItemClickListener(new AdminItemClickListener(this));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_titlebar_image_left:
			finish();
			break;
		case R.id.public_titlebar_button_right:
			if (selectedAdmin == null) {
				showToast(R.string.transfer_user_null);
			} else {
				moveAdmin();
			}

			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfera_admin);
		username = AppSession.getUser().getUsername(this);
		// Read before initViews, because the flag shapes both the title bar and the adapter.
		isMember = getIntent().getBooleanExtra("member", false);
		initViews();
		bindListeners();

		requestAdminList();
	}

}
