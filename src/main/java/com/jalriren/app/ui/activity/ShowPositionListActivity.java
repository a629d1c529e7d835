/*
 * Lists the user's recorded positions and returns the tapped one to the caller. requestPositions
 * fetches the history on create and on every pull-to-refresh. loadPositions merges runs of nearby
 * fixes into one row. The item listener sends the chosen entry back with the extra "positionInfo".
 */
package com.jalriren.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.jalriren.app.R;
import com.jalriren.app.dao.LocationDao;
import com.jalriren.app.http.RequestFactory;
import com.jalriren.app.http.callback.ResponseCallback;
import com.jalriren.app.http.request.HttpRequest;
import com.jalriren.app.http.request.PostRequest;
import com.jalriren.app.ui.adapter.DateListAdapter;
import com.jalriren.app.ui.entity.PositionEntity;
import com.jalriren.app.ui.view.pulltorefresh.library.PullToRefreshBase;
import com.jalriren.app.ui.view.pulltorefresh.library.PullToRefreshListView;
import com.jalriren.app.util.DeviceUtils;
import com.jalriren.app.util.StringUtils;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowPositionListActivity extends BaseActivity implements View.OnClickListener {

	private PullToRefreshListView	refreshList;
	private ListView				listView;

	private DateListAdapter		adapter;

	/**
	 * Backs the adapter; loadPositions edits it in place, then notifies the adapter.
	 */
	private LinkedList<PositionEntity>	positionList;

	private LocationDao				addressCache;

	/**
	 * Rebuilds the rows and skips fixes whose x or y is an empty string. The first and last array
	 * entries are always added, and so is any entry while the list is empty. A middle fix under
	 * 250 m from the last row is merged into that row, which takes the fix's time as its create
	 * time. For example, fixes at 0, 100 and 300 m followed by an end fix give three rows.
	 */
	private void loadPositions(JSONArray jsonArray) {
		try {
			positionList.clear();
			for (int j = 0; j < jsonArray.length(); j++) {
				JSONObject object = jsonArray.getJSONObject(j);

				PositionEntity position = new PositionEntity();

				if (object.getString("x").equals("") || object.getString("y").equals("")) {
					continue;
				}

				position.setId(object.optLong("time") * 1000);

				position.setX(object.optDouble("x"));
				position.setY(object.optDouble("y"));

				if (j > 0 && !positionList.isEmpty() && j < jsonArray.length() - 1) {
					// Converts as COMMON or GPS according to the user's commonCoord flag; the same
					// converter is reused for both points.
					CoordinateConverter converter = new CoordinateConverter();
					converter.from(app.getCurrentUser().commonCoord ? CoordinateConverter.CoordType.COMMON : CoordinateConverter.CoordType.GPS);
					converter.coord(new LatLng(position.getX(), position.getY()));

					LatLng latLng = converter.convert();

					PositionEntity entity = positionList.get(positionList.size() - 1);

					converter.coord(new LatLng(entity.getX(), entity.getY()));
					LatLng previous = converter.convert();

					// 与上一条记录相距不足250米时并入上一条
					if (DistanceUtil.getDistance(latLng, previous) < 250) {
						entity.setCreateTime(position.getId());
						continue;
					} else {
						// Uses the cached address, or a fixed label string when none is cached.
						String address = addressCache.queryAddress(position);
						if (StringUtils.isEmpty(address)) {
							address = getString(R.string.map_label7);
						}

						position.setAddress(address);

						positionList.add(position);
					}
				} else {
					String address = addressCache.queryAddress(position);
					if (StringUtils.isEmpty(address)) {
						address = getString(R.string.map_label7);
					}

					position.setAddress(address);

					positionList.add(position);
				}
			}

			refreshList.onRefreshComplete();

			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void bindListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position is one past the adapter index, e.g. position 1 maps to item
				// 0. The entity goes back in "positionInfo" with RESULT_OK, which the map screen
				// reads for request 1000.
				Intent intent = new Intent();
				intent.putExtra("positionInfo", (PositionEntity) adapter.getItem(position - 1));
				ShowPositionListActivity.this.setResult(Activity.RESULT_OK, intent);

				finish();
			}
		});
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.title)).setText(getString(R.string.positions));

		refreshList = (PullToRefreshListView) findViewById(R.id.refresh_list);
		refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				requestPositions();
			}
		});

		listView = refreshList.getRefreshableView();
		listView.setVerticalScrollBarEnabled(false);

		positionList = new LinkedList<PositionEntity>();
		adapter = new DateListAdapter(positionList, this);
		listView.setAdapter(adapter);
	}

	/**
	 * Completes the refresh indicator on any reply. It shows a toast only on a nonzero code, so
	 * code 0 without xylist leaves the list unchanged.
	 */
	protected void requestPositions() {
		if (app.getCurrentUser() == null) return;

		showLoading(getString(R.string.msg_wait));

		String user = app.userSession.getFullPhone(this);

		String imei = app.getCurrentUser().getUsername();

		HttpRequest request = RequestFactory.createPostRequest();
		request.setUrl("https://app.example/user/xylog.php");
		PostRequest postRequest = (PostRequest) request;
		postRequest.addParam("user", user);
		postRequest.addParam("imei", imei);
		postRequest.addParam("udid", DeviceUtils.getUdid(this));
		postRequest.setTag(this);
		postRequest.build().execute(new ResponseCallback() {

			@Override
			public void onResponse(JSONObject json, int code, String errmsg) {
				dismissLoading();

				if (refreshList != null) {
					refreshList.onRefreshComplete();
				}

				if (code == 0) {
					if (json.has("xylist")) {
						loadPositions(json.optJSONArray("xylist"));
					}
				} else {
					showToastText(StringUtils.isEmpty(errmsg) ? getString(R.string.err_api) : errmsg);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;


			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_date_list);

		addressCache = LocationDao.getInstance(this);

		initViews();
		bindListeners();

		requestPositions();
	}

	/**
	 * Redraws the rows from positionList each time this screen resumes.
	 */
	@Override
	protected void onResume() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}

}
