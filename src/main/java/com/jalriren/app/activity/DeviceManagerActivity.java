/*
 * Menu of settings screens for the current watch. Each row opens its own screen, but only when the
 * current device marks the user as admin. The admin-transfer screen is started for a result. When
 * it ends with result code 100, this menu closes too.
 */
package com.jalriren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalriren.app.BaseActivity;
import com.jalriren.app.R;
import com.jalriren.app.util.StringUtil;

public class DeviceManagerActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleView;
	private RelativeLayout oldDataLayout;
	private RelativeLayout oldPhoneLayout;
	private RelativeLayout oldSosLayout;
	private RelativeLayout volumeLayout;
	private RelativeLayout datetimeLayout;
	private RelativeLayout antiDisturbLayout;
	private RelativeLayout adminLayout;
	
	/**
	 * Request code for the admin-transfer screen. It is also the result code that onActivityResult
	 * waits for.
	 */
	private final int requestCode = 100;
	protected void initViews() {
		titleView=(TextView) findViewById(R.id.public_titlebar_title);
		titleView.setText(getString(R.string.device_manager_title));
		
		oldDataLayout = (RelativeLayout)findViewById(R.id.set_old_data);
		oldPhoneLayout = (RelativeLayout)findViewById(R.id.set_old_phone);
		oldSosLayout = (RelativeLayout)findViewById(R.id.set_old_sos);
		adminLayout = (RelativeLayout) findViewById(R.id.set_admin);
		volumeLayout = (RelativeLayout)findViewById(R.id.set_vol);
		datetimeLayout = (RelativeLayout)findViewById(R.id.set_datetime);
		antiDisturbLayout = (RelativeLayout)findViewById(R.id.tel_anti_disturb);
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		// This menu closes only when the transfer screen finishes with result code 100. Any other
		// result leaves it open.
		if (arg0 == requestCode) {
			if (arg1 == requestCode) {
				this.finish();
			}
		}
		super.onActivityResult(arg0, arg1, arg2);
	}

	@Override
	public void onClick(View view) {
		// Every click other than back needs a current device whose admin value is non-empty and
		// not "0". Otherwise a toast is shown and nothing opens. For example, admin "1" passes,
		// while admin "0" or no device shows no_admin.
		if (view.getId() != R.id.public_titlebar_image_left && (appContext.getCurrentDevice() == null
				|| StringUtil.isEmpty(appContext.getCurrentDevice().getAdmin())
				|| appContext.getCurrentDevice().getAdmin().equals("0"))) {
			showToast(R.string.no_admin);
			return;
		}
		switch (view.getId()) {
		case R.id.public_titlebar_image_left:
			this.finish();
			break;
		case R.id.set_old_data:
			startActivity(new Intent(this, OldInfoActivity.class));
			break;
		case R.id.set_old_phone:
			startActivity(new Intent(this, SetPhoneBookActivity.class));
			break;
		case R.id.set_old_sos:
			startActivity(new Intent(this, SosContactsActivity.class));
			break;
		case R.id.set_vol:
			startActivity(new Intent(this, SetSysVolActivity.class));
			break;
		case R.id.set_datetime:
			startActivity(new Intent(this, SetSysDatetimeActivity.class));
			break;
		case R.id.tel_anti_disturb:
			Intent intent = new Intent();
			intent.setClass(this, TelAntiDisturbActivity.class);
			startActivity(intent);
			break;
		case R.id.set_admin:
			startActivityForResult(new Intent(this, TransferAdminActivity.class), requestCode);
			break;
		default:
			break;
		
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_manager);
		
		initViews();
		initListeners();
	}

	/**
	 * Left empty; the rows are handled through onClick.
	 */
	protected void initListeners() {
		
	}
}
