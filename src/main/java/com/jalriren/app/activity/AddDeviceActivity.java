/*
 * Menu screen that opens either the care-device or the administrator screen, both with request
 * code 102. When a child returns result code 101, as AddAdminActivity does after a successful add,
 * this screen passes 101 up to its own caller and closes, so the whole flow exits together.
 */
package com.jalriren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalriren.app.BaseActivity;
import com.jalriren.app.R;

public class AddDeviceActivity extends BaseActivity implements View.OnClickListener{
	
	/*** titlebar  start ***/
	private TextView titleView;
	/***titlebar  end ***/

	@Override
	protected void initView() {
		titleView = (TextView) findViewById(R.id.public_titlebar_title);
		titleView.setText(getString(R.string.add_device_title));
	}

	@Override
	protected void initListener() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_titlebar_image_left:
			finish();
			break;
		case R.id.add_carefor://添加关爱设备
			startActivityForResult(new Intent(this, AddCareforActivity.class), 102);
			break;
		case R.id.add_admin://添加管理员
			startActivityForResult(new Intent(this, AddAdminActivity.class), 102);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, such as a plain back press, leaves this menu open.
		if (101 == resultCode && 102 == requestCode) {
			setResult(101);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_device);
		initView();
		initListener();
	}

}
