/*
 * Screen for a watch's electronic fence (on/off switch, radius and centre). onCreate loads the
 * label and value arrays, then initViews restores the switch and the radius index from per-IMEI
 * preferences. loadFenceInfo then requests the stored fence from the server. onActivityResult
 * takes a new range and the user's position from the edit screen. uploadFence sends the fence as a
 * JSON option object. Click handling lives in separate listener classes that receive this
 * activity.
 */
package com.jalriren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.baidu.mapapi.model.LatLng;
import com.jalriren.app.BaseActivity;
import com.jalriren.app.R;
import com.jalriren.app.http.HttpUtil;

public class ElectronicFenceActivity extends BaseActivity {
	/**
	 * rangeMenu and rangeValues are parallel resource arrays: rangeMenu holds the labels shown and
	 * rangeValues the numeric strings. The same stored index selects from both.
	 */
	String[] rangeMenu;
	String[] rangeValues;
	private TextView titleView;
	private ImageView backButton;
	TextView rangeView;
	Button editButton;
	private RelativeLayout fenceLayout;
	CheckBox fenceSwitch;

	private final int requestCode = 100;

	/**
	 * State for the next upload. The range and position come from the edit screen's result, and
	 * enabled becomes "1" when a result arrives.
	 */
	int fenceRange = 0;
	LatLng position = null;
	String enabled = "0";

	private void loadFenceInfo() {
		showLoading(getString(R.string.loading));
		com.a.a.a.x params = new com.a.a.a.x();
		params.b("user", appContext.getUserInfo().getUsername(this));
		params.b("imei", appContext.getCurrentDevice().getImei());
		HttpUtil.get("https://api.watchapp.example/user/getuserinfo.php", params,
				new FenceInfoCallback(this));
	}

	final void uploadFence() {
		com.a.a.a.x params = new com.a.a.a.x();
		params.b("user", appContext.getUserInfo().getUsername(this));
		params.b("imei", appContext.getCurrentDevice().getImei());

		// Built as {"1":{"x":lat,"y":lng,"status":0,"range":r},"2":{"status":0},"3":{"status":0}}.
		// x and y are left out when no position is set. For example, range 500 at 39.9, 116.4
		// gives x 39.9, y 116.4 and range 500 under "1".
		JSONObject opObj = new JSONObject();

		JSONObject range1 = new JSONObject();
		if (position != null) {
			range1.put("x", position.latitude);
			range1.put("y", position.longitude);
		}
		range1.put("status", 0);
		range1.put("range", fenceRange);
		opObj.put("1", range1);

		JSONObject status = new JSONObject();
		status.put("status", 0);
		opObj.put("2", status);
		opObj.put("3", status);

		// Keys "2" and "3" share one JSONObject. This feature makes fastjson write {"status":0}
		// twice instead of a $ref reference for the second key.
		params.b("option", JSON.toJSONString(opObj,
				SerializerFeature.DisableCircularReferenceDetect));
		HttpUtil.post("https://api.watchapp.example/user/upload_ios.php", params,
				new FenceUploadCallback(this));
	}

	Handler handler = new Handler(new FenceHandlerCallback(this));

	protected void initViews() {
		this.titleView = ((TextView) findViewById(R.id.public_titlebar_title));
		this.titleView.setText(getString(R.string.electronic_fence_title));
		this.backButton = ((ImageView) findViewById(R.id.public_titlebar_image_left));
		this.editButton = ((Button) findViewById(R.id.public_titlebar_button_right));
		this.editButton.setText(getString(R.string.edit));
		this.rangeView = ((TextView) findViewById(R.id.range));
		this.fenceLayout = ((RelativeLayout) findViewById(R.id.rl_electronic_fence));
		this.fenceSwitch = ((CheckBox) findViewById(R.id.ef_switch));

		// Preferences are keyed per watch as "<imei>_electronic_fence" and "<imei>_fence_range",
		// so each device keeps its own switch and radius.
		boolean isFenceEnabled = preferences.getBoolean(
				this.appContext.getCurrentDevice().getImei() + "_electronic_fence", false);
		this.fenceSwitch.setChecked(isFenceEnabled);
		if (isFenceEnabled) {
			this.fenceLayout.setVisibility(View.VISIBLE);
		}
		// The stored index must be valid for both arrays. For example, index 2 shows rangeMenu[2]
		// and sets fenceRadius from rangeValues[2], parsed as a float.
		int defIndex = preferences.getInt(
				this.appContext.getCurrentDevice().getImei() + "_fence_range", 0);
		this.rangeView.setText(this.rangeMenu[defIndex]);
		this.appContext.fenceRadius = Float.parseFloat(this.rangeValues[defIndex]);
	}

	protected void initListeners() {
		this.fenceSwitch.setOnClickListener(new FenceSwitchClickListener(this));
		this.fenceLayout.setOnClickListener(new FenceLayoutClickListener(this));
		this.backButton.setOnClickListener(new FenceBackClickListener(this));
		this.editButton.setOnClickListener(new FenceEditClickListener(this));
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, final Intent arg2) {
		// -1 is Activity.RESULT_OK. The new range and the user's current position are stored in
		// fields and the switch and edit button updated. Nothing is uploaded here.
		if (arg0 == this.requestCode && arg1 == -1) {
			this.fenceRange = arg2.getIntExtra("range", 0);
			this.enabled = "1";
			this.position = this.appContext.getUserInfo().getMyPosition();
			this.fenceSwitch.setChecked(true);
			this.editButton.setVisibility(View.VISIBLE);
		}
		super.onActivityResult(arg0, arg1, arg2);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_electronic_fence);
		// Both arrays must be loaded before initViews, which indexes them.
		this.rangeMenu = getResources().getStringArray(R.array.ef_menu);
		this.rangeValues = getResources().getStringArray(R.array.ef);
		initViews();
		initListeners();
		loadFenceInfo();
	}
}
