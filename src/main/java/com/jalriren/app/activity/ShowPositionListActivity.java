/*
 * Shows a device's position log as a pull-to-refresh list in which nearby consecutive fixes are
 * merged into one entry. requestPositions posts the account and device to the server.
 * loadPositions turns the returned JSON array into PositionInfo entries in the list the adapter
 * was built on, then ends the refresh and notifies the adapter. Each entry takes its address from
 * PositionStore, or a placeholder string when none is cached. Refresh, last-item and item-click
 * handling go to listener objects created in initViews and initListeners.
 */
package com.jalriren.app.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.CoordinateConverter.CoordType;
import com.baidu.mapapi.utils.DistanceUtil;
import com.jalriren.app.BaseActivity;
import com.jalriren.app.R;
import com.jalriren.app.adapter.PositionAdapter;
import com.jalriren.app.db.PositionStore;
import com.jalriren.app.entity.PositionInfo;
import com.jalriren.app.http.HttpUtil;
import com.jalriren.app.util.DeviceUtils;
import com.jalriren.app.util.StringUtil;
import com.jalriren.app.view.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.LinkedList;

public class ShowPositionListActivity extends BaseActivity implements OnClickListener {

	private TextView titleView;
	PullToRefreshListView pullList;
	private ListView listView;
	/**
	 * The adapter gets this same list, so loadPositions changes it in place and then calls
	 * notifyDataSetChanged.
	 */
	private LinkedList positions;
	PositionAdapter positionAdapter;
	private PositionStore addressStore;

	private void loadPositions(JSONArray posArray) {
		try {

			positions.clear();

			for (int i = 0; i < posArray.size(); i++) {

				JSONObject posObject = posArray.getJSONObject(i);

				PositionInfo info = new PositionInfo();
				if (!posObject.getString("x").equals("") && !posObject.getString("y").equals("")) {

					info.setTime(posObject.getLongValue("time") * 1000);
					info.setX(posObject.getDoubleValue("x"));
					info.setY(posObject.getDoubleValue("y"));

					// The first and last records always become their own entries, and a middle
					// record is merged into the last entry when it is closer than 250 m. If the
					// last entry is at A, a fix 120 m away only sets A's end time, while a fix 400
					// m away is added as a new entry. The empty-list test covers a skipped first
					// record.
					if (i > 0 && i < posArray.size() - 1 && !positions.isEmpty()) {
						// 距离过近只更新结束时间
						CoordinateConverter converter = new CoordinateConverter();
						// Both points go through the same coordinate type, chosen by the device's
						// is_dianxin flag, so the distance compares like with like.
						if (AppSession.getCurrentDevice().is_dianxin) {
							converter.from(CoordType.COMMON);// 电信坐标
						} else {
							converter.from(CoordType.GPS);// GPS 坐标
						}

						converter.coord(new LatLng(info.getX(), info.getY()));
						LatLng newLatLng = converter.convert();

						converter.coord(new LatLng(((PositionInfo) positions.get(positions.size() - 1)).getX(), ((PositionInfo) positions.get(positions.size() - 1)).getY()));
						LatLng oldLatLng = converter.convert();

						if (DistanceUtil.getDistance(newLatLng, oldLatLng) < 250) {
							((PositionInfo) positions.get(positions.size() - 1)).setEndTime(info.getTime());
						} else {
							String storeAddress = addressStore.getAddress(info);
							if (StringUtil.isEmpty(storeAddress)) {
								// Without a cached address a placeholder string is shown.
								storeAddress = getString(R.string.check_position);
							}
							info.setAddress(storeAddress);
							positions.add(info);
						}

					} else {
						String storeAddress = addressStore.getAddress(info);
						if (StringUtil.isEmpty(storeAddress)) {
							storeAddress = getString(R.string.check_position);
						}
						info.setAddress(storeAddress);
						positions.add(info);
					}

				}
			}

			// The refresh is ended and the adapter notified on both paths, so after an exception
			// the list shows the entries added before it.
			pullList.onRefreshComplete();

			positionAdapter.notifyDataSetChanged();
		} catch (Exception e) {

			e.printStackTrace();
			pullList.onRefreshComplete();
			positionAdapter.notifyDataSetChanged();
		}
	}

	protected void initViews() {
		titleView = (TextView) findViewById(R.id.public_titlebar_title);
		titleView.setText(getString(R.string.position_list_title));

		pullList = (PullToRefreshListView) findViewById(R.id.plv_datalist);
		pullList.setOnRefreshListener(new OnPositionRefreshListener(ShowPositionListActivity.this));
		pullList.setOnLastItemVisibleListener(new OnLastItemVisibleListener(this));
		listView = pullList.getRefreshableView();
		listView.setVerticalScrollBarEnabled(false);
		// The list must exist before the adapter is built on it.
		positions = new LinkedList();
		positionAdapter = new PositionAdapter(positions, this);
		listView.setAdapter(positionAdapter);
	}

	protected void initListeners() {
		listView.setOnItemClickListener(new OnPositionItemClickListener(ShowPositionListActivity.this));
	}

	protected void requestPositions() {
		if (AppSession.getCurrentDevice() != null) {
			showProgressDialog(getString(R.string.position_loading));

			String user = AppSession.getAccount().getUsername(this);
			String imei = AppSession.getCurrentDevice().getImei();

			RequestParams param = new RequestParams();
			param.put("user", user);
			param.put("imei", imei);
			param.put("udid", DeviceUtils.getUdid(this));
			HttpUtil.post("https://api.example/user/xylog.php", param, new PositionRequestCallback(ShowPositionListActivity.this));
		}
	}

	@Override
	protected void onResume() {
		// Redraws from the current list whenever the activity returns to the front.
		if (positionAdapter != null) {
			positionAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.public_titlebar_image_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_show_position_list);

		// The store is set before requestPositions so that loadPositions can read cached
		// addresses.
		addressStore = PositionStore.getInstance(this);

		initViews();
		initListeners();

		requestPositions();

	}

}
