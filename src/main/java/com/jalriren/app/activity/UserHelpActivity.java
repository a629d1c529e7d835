/*
 * Help screen that fires two GET requests from onCreate: one for the question-and-answer list,
 * handled by HelpCallback, and one for the about text, handled by AboutCallback. parseHelpItems
 * wraps each JSON object in a UserHelpEntity and appends it to items, which HelpListAdapter
 * displays. contentView and contactView are bound for the about section.
 */
package com.jalriren.app.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.a.a.a.x;
import com.jalriren.app.BaseActivity;
import com.jalriren.app.R;
import com.jalriren.app.adapter.HelpListAdapter;
import com.jalriren.app.entity.UserHelpEntity;
import com.jalriren.app.http.HttpUtil;

import java.util.ArrayList;

@SuppressLint("SetJavaScriptEnabled")
public class UserHelpActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleView;

	private Button rightButton;

	private ListView listView;

	/**
	 * Shared with the adapter and appended in place, so new rows appear only after
	 * notifyDataSetChanged.
	 */
	private ArrayList items = new ArrayList();

	private HelpListAdapter adapter;

	TextView contentView;

	TextView contactView;

	private void parseHelpItems(JSONArray jsonArray) {
		// An empty array adds nothing, but the adapter is still notified.
		for (int i = 0; i < jsonArray.size(); i++) {
			items.add(new UserHelpEntity(jsonArray.getJSONObject(i)));
		}
		adapter.notifyDataSetChanged();

	}

	private void requestHelp() {
		showLoading(getString(R.string.loading));
		HttpUtil.get("https://api.watchguard.example/api/help.php",
				new x(), new HelpCallback(this));
	}

	/**
	 * No loading dialog is shown here. The two requests are independent, so their replies may
	 * arrive in either order.
	 */
	private void requestAbout() {
		HttpUtil.get("https://api.watchguard.example/api/about.php",
				new x(), new AboutCallback(this));
	}

	protected void initViews() {
		titleView = (TextView) findViewById(R.id.public_titlebar_title);
		titleView.setText(getString(R.string.user_help_title));
		rightButton = (Button) findViewById(R.id.public_titlebar_button_right);
		rightButton.setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.lv_q_a);
		adapter = new HelpListAdapter(this, items);
		listView.setAdapter(adapter);
		contentView = (TextView) findViewById(R.id.content);
		contactView = (TextView) findViewById(R.id.contact);
	}

	protected void bindListeners() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_titlebar_image_left:
			finish();
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_help);
		// Views and the adapter must exist before the requests that fill them are sent.
		initViews();
		bindListeners();
		requestHelp();
		requestAbout();
	}

}
