/*
 * Shows the reminders stored for the current user and device, and keeps that list in step with the
 * local RemindDao and the server. On create it reads the DAO and, when nothing is stored, fetches
 * from the server. Each fetched reminder is saved and its voice file downloaded, and then a
 * handler message makes handleMessage reload the shared reminders list from the DAO. Adding or
 * editing opens a repeat or one-off editor for a result, and onActivityResult reloads the same
 * way. Deleting sends an alarm message with action 0, removes the DAO row and refreshes the
 * adapter.
 */
package com.jalriren.app.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jalriren.app.R;
import com.jalriren.app.dao.RemindDao;
import com.jalriren.app.http.RequestFactory;
import com.jalriren.app.http.callback.DownloadCallback;
import com.jalriren.app.http.callback.ResponseCallback;
import com.jalriren.app.http.request.HttpRequest;
import com.jalriren.app.http.request.PostRequest;
import com.jalriren.app.protocol.ImPushManager;
import com.jalriren.app.protocol.MessageBuilder;
import com.jalriren.app.ui.adapter.RemindListAdapter;
import com.jalriren.app.ui.entity.OldPersonInfo;
import com.jalriren.app.ui.entity.RemindEntity;
import com.jalriren.app.util.DateFormats.StoragePaths;
import com.jalriren.app.util.Logger2;
import com.jalriren.app.util.PermissionUtils;
import com.jalriren.app.util.StringUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemindListActivity extends BaseActivity implements Handler.Callback, View.OnClickListener {

	/**
	 * Request code for both editors; onActivityResult reloads only for results that carry it.
	 */
	public static final int REQUEST_CODE = 100;
	/**
	 * The what-code that handleMessage treats as a request to reload from the DAO.
	 */
	public static final int MESSAGE_WHAT = 101;
	private ListView remindListView;
	/**
	 * Shared with the adapter: refreshes clear and refill this same instance so the adapter sees
	 * the change. onCreate replaces it before initViews builds the adapter.
	 */
	private List<RemindEntity> reminders = new ArrayList<>();

	private RemindListAdapter adapter;
	private Button syncButton;
	private Button repeatButton;
	private Button onceButton;
	private String userId;
	private RemindDao remindDao;
	private Handler handler;
	/**
	 * The add button last pressed, kept so that a granted permission can replay the click.
	 */
	private View pendingView;

	/**
	 * 下载语音提醒
	 */
	private void downloadVoice(final RemindEntity remind) {
		final HttpRequest request;
		// Appends a format parameter with '&', so the reminder's URL gets one more query field.
		final String netPath = remind.getUrl() + "&format=json";
		final String fileName = UUID.randomUUID().toString() + ".amr";
		// The local path is set and saved to the DAO before the download starts, so the stored
		// record already names the file that DownloadCallback writes under VOICE_DIR with this
		// random name.
		remind.setLocalUrl(StoragePaths.VOICE_DIR + fileName);
		RemindDao.getInstance(getApplicationContext()).saveOrReplace(remind);
		request = RequestFactory.createPostRequest();
		request.setUrl(netPath);
		((PostRequest	)request).setTag(this);
		((PostRequest)request).build().execute(new DownloadCallback(StoragePaths.VOICE_DIR, fileName) {
			@Override
			public void onError(Call call, Exception e) {
			}

			@Override
			public void onProgress(float progress, long total) {

			}

			@Override
			public void onResponse(File file) {
				Logger2.debug("filePath=" + file.getAbsolutePath());
			}
		});
	}

	/**
	 * 获取已设置的提醒
	 */
	private void fetchReminders() {
		// Without a session there is no phone number to send, so nothing is fetched and no loading
		// dialog is shown.
		if (app.userSession == null)
			return;
		showLoading(getString(R.string.remind_refreshing));
		HttpRequest request;
		request = RequestFactory.createPostRequest();
		request.setUrl("https://api.service.example/api/timer.php");
		((PostRequest) request).addParam("imei", app.getCurrentUser().getUsername());
		((PostRequest) request).addParam("user", app.userSession.getFullPhone(this));
		((PostRequest) request).addParam("msgtype", "alarm");
		((PostRequest) request).setTag(this);
		((PostRequest) request).build().execute(new ResponseCallback() {
			@Override
			public void onResponse(JSONObject response, int errcode, String errmessage) {
				dismissLoading();
				// On success each entry of content becomes a reminder, and a missing or empty
				// array ends here without posting the reload. Nonzero codes above 9 show a generic
				// failure text; lower ones show the server's message.
				if (errcode == 0) { // get回复成功
					JSONArray array = response.optJSONArray("content");
					if (array == null || array.length() <= 0)
						return;
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.optJSONObject(i);
						final RemindEntity entity = new RemindEntity();
						entity.setMsgId(object.optString("msgid"));
						entity.setUserId(object.optString("sender"));
						String string = object.optString("msgbody");
						// msgbody is '$'-separated key=value pairs, each split at its first '=' so
						// values may contain '='. For example, ACTION=1$TIME=08:30$NOTE=a=b gives
						// ACTION 1, TIME 08:30 and NOTE a=b, and a piece without '=' is skipped.
						String[] strings = string.split("\\$");
						if (strings.length > 0) {
							Map<String, String> map = new HashMap<String, String>();
							for (String kv : strings) {
								if (kv.contains("=")) {
									String[] tmp = kv.split("=", 2);
									if (tmp.length > 1)
										map.put(tmp[0], tmp[1]);
								}
							}
							entity.setAction(map.get("ACTION"));
							entity.setImei(map.get("IMEI"));
							entity.setTime(map.get("TIME"));
							entity.setUrl(map.get("URL"));
							// NOTE, DATE and WEEK are set only when present, while an absent
							// ACTION, IMEI, TIME or URL is stored as null.
							if (map.containsKey("NOTE"))
								entity.setRemark(map.get("NOTE"));
							if (map.containsKey("DATE"))
								entity.setDate(map.get("DATE"));
							if (map.containsKey("WEEK"))
								entity.setWeek(map.get("WEEK"));
						}
						// Each entry is saved before its voice download, which saves it again with
						// the local path.
						RemindDao.getInstance(getApplicationContext()).saveOrReplace(entity);
						downloadVoice(entity);
					}
					// Posted once after all entries are stored, so the list reloads from the DAO
					// in a single pass.
					handler.sendEmptyMessage(MESSAGE_WHAT);
				} else
					showToastText(errcode > 9 ? getString(R.string.request_failed) : errmessage);
			}
		});
	}

	/**
	 * 为控件设置监听
	 */
	protected void setListeners() {
		remindListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			@SuppressLint("NewApi")
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				new AlertDialog.Builder(RemindListActivity.this)
						.setTitle(R.string.remind_operation)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setItems(getResources().getStringArray(R.array.remind_operation_items), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case 0:
										// For delete, the item leaves the in-memory list first.
										// Action 0 is then sent in an alarm message built from it,
										// and the DAO row is removed.
										RemindEntity entity = reminders.remove(position);
										entity.setAction("0");
										ImPushManager.sendRequest(RemindListActivity.this, new MessageBuilder().buildAlarm(entity));
										remindDao.deleteRemind(entity);
										adapter.notifyDataSetChanged();
										break;
									case 1:
										// The second item only closes the dialog; any other index
										// returns without dismissing it.
										break;
									default:
										return;
								}
								dialog.dismiss();
							}
						}).create().show();
				// Returning true consumes the long press, so no item click follows.
				return true;
			}
		});

		remindListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent;
				// A non-empty week marks a repeating reminder and opens the repeat editor;
				// otherwise the one-off editor opens. Both receive the entity under "remind" and
				// are started for a result.
				if (!StringUtils.isEmpty(reminders.get(position).getWeek())) {
					intent = new Intent(RemindListActivity.this, RemindRepeatActivity.class);
				} else {
					intent = new Intent(RemindListActivity.this, RemindOnceActivity.class);
				}
				intent.putExtra("remind", (Serializable) reminders.get(position));
				startActivityForResult(intent, REQUEST_CODE);
			}
		});
		repeatButton.setOnClickListener(this);
		onceButton.setOnClickListener(this);
		syncButton.setOnClickListener(this);
	}

	/**
	 * 初始化控件
	 */
	protected void initViews() {

		syncButton = (Button) findViewById(R.id.btn_ok);
		syncButton.setVisibility(View.VISIBLE);
		syncButton.setText(R.string.remind_refresh);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.remind_title);
		ImageView backView = (ImageView) findViewById(R.id.btn_back);
		repeatButton = (Button) findViewById(R.id.btn_repeat);
		onceButton = (Button) findViewById(R.id.btn_once);
		remindListView = (ListView) findViewById(R.id.lv_reminds);
		// The adapter wraps the reminders list itself, which onCreate has already filled from the
		// DAO.
		adapter = new RemindListAdapter(reminders, this);
		remindListView.setAdapter(adapter);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Reloads this user's and device's reminders from the DAO, creating the adapter here if it
		// is missing. Returning false lets the Handler's own handleMessage run as well.
		if (msg.what == MESSAGE_WHAT) {
			reminders.clear();
			reminders.addAll(remindDao.queryReminds(userId, app.getCurrentUser().getUsername()));
			if (adapter == null) {
				adapter = new RemindListAdapter(reminders, this);
				remindListView.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (REQUEST_CODE == requestCode) {
			// Only RESULT_OK from an editor reloads the list; a cancelled edit leaves it as it is.
			if (resultCode == RESULT_OK) {
				reminders.clear();
				reminders.addAll(remindDao.queryReminds(userId, app.getCurrentUser().getUsername()));
				if (adapter == null) {
					adapter = new RemindListAdapter(reminders, this);
					remindListView.setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_ok:
				fetchReminders();
				break;
			case R.id.btn_repeat:
			case R.id.btn_once:
				// Stored before the permission check so that onRequestPermissionsResult can replay
				// this click once RECORD_AUDIO is granted.
				pendingView = view;
				if (PermissionUtils.requestPermissionsIfMissing(this, 4096, Manifest.permission.RECORD_AUDIO))
					return;
				// At most 10 reminders are allowed; with 10 or more, no editor opens.
				if (reminders.size() >= 10) {
					showToast(R.string.remind_max_count);
					return;
				}
				if (R.id.btn_repeat == view.getId())
					intent = new Intent(this, RemindRepeatActivity.class);
				else
					intent = new Intent(this, RemindOnceActivity.class);
				startActivityForResult(intent, REQUEST_CODE);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind_list);
		handler = new Handler(this);
		userId = app.userSession.getFullPhone(this);
		remindDao = RemindDao.getInstance(this.getApplicationContext());
		OldPersonInfo device = app.getCurrentUser();
		// Without a device username, neither the DAO query nor the server fetch has a key, so the
		// screen closes.
		if (device == null || StringUtils.isEmpty(device.getUsername())) {
			Logger2.error("数据异常：没有设备信息");
			finish();
			return;
		}
		// Replaces the initial empty list. An empty result triggers a server fetch.
		reminders = remindDao.queryReminds(userId, device.getUsername());
		if (reminders.size() <= 0)
			fetchReminders();
		initViews();
		setListeners();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 4096 is the request code used for RECORD_AUDIO in onClick. An empty result array or a
		// grant replays the stored click.
		if (requestCode == 4096) {
			if (grantResults.length <= 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED)
				onClick(pendingView);
		}
	}
}
