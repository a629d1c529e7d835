/*
 * Device settings menu. The back button always closes it. Every other row opens its settings
 * screen only when the application's current user has an admin flag that is not empty and not "0";
 * otherwise a device_not_bind toast is shown. The admin transfer screen is started for a result,
 * and when it returns result code 100 this menu closes too.
 */
package com.jalriren.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalriren.app.R;
import com.jalriren.app.util.StringUtils;

/**
 * 设备管理界面
 * 
 */
public class DeviceManagerActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView titleView;

	/** 按键点击事件 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.topbar_back_iv) {
			finish();
			return;
		}
		// This check runs before every other branch, so the other buttons only show the toast. That
		// happens while the current user is null or its admin flag is empty or "0".
		if (app.getCurrentUser() == null || StringUtils.isEmpty(app.getCurrentUser().getIsAdmin()) 
				|| app.getCurrentUser().getIsAdmin().equals("0")) {
			showToast(R.string.device_not_bind);
			return;
		}
		
		int id = v.getId();
		if (id == R.id.topbar_back_iv) {
			finish();
		} else if (id == R.id.dm_age_gender_rl) {	//老人信息
			Intent intent = new Intent(this, OldInfoActivity.class);
			startActivity(intent);
		} else if (id == R.id.dm_sos_contact_rl) {	//求助联系人
			Intent intent = new Intent(this, SosContactsActivity.class);
			startActivity(intent);
		} else if (id == R.id.dm_phone_sms_rl) {	//通话短信防扰
			Intent intent = new Intent();
			intent.setClass(this, TelAntiDisturbActivity.class);
			startActivity(intent);
		} else if (id == R.id.dm_set_contact_rl) {	//设置联系人
			Intent intent = new Intent(this, SetPhoneBookActivity.class);
			startActivity(intent);
		} else if (id == R.id.dm_systime_rl) {	//系统时间
			Intent intent = new Intent(this, SetSysDatetimeActivity.class);
			startActivity(intent);
		} else if (id == R.id.dm_sys_vol_rl) {	//系统音量
			Intent intent = new Intent(this, SetSysVolActivity.class);
			startActivity(intent);
		} else if (id == R.id.dm_change_admin_rl) {	//更换管理员
			Intent intent = new Intent(this, TransferAdminActivity.class);
			// Request code 100 is what onActivityResult checks to recognise this screen's reply.
			startActivityForResult(intent, 100);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both codes must be 100. Any other result, including RESULT_OK, keeps this menu open.
		if (requestCode == 100 && resultCode == 100) {
			finish();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	protected void initViews() {
		titleView = (TextView) findViewById(R.id.topbar_title_tv);
		titleView.setText(getString(R.string.device_set));
	}
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// The layout is set here, before initViews looks up the title view.
		setContentView(R.layout.activity_dm_manager);
		initViews();
		setListeners();
	}

	protected void setListeners() {
		
	}
}
