/*
 * Lists the alarm reminders stored for the current user and device, and refreshes them from the
 * server when none are stored. onCreate loads the list from RemindDao, and the adapter built in
 * initViews keeps a reference to that same list. Later refreshes, message refreshWhat and an OK
 * result from request addRequestCode, clear and refill that list in place and notify the adapter.
 * downloadRecording saves a reminder with a new local audio path and then downloads its recording
 * to that path.
 */
package com.jalriren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.a.a.a.x;
import com.jalriren.app.BaseActivity;
import com.jalriren.app.R;
import com.jalriren.app.adapter.RemindAdapter;
import com.jalriren.app.db.RemindDao;
import com.jalriren.app.entity.RemindEntity;
import com.jalriren.app.http.DownloadTask;
import com.jalriren.app.http.HttpUtil;
import com.jalriren.app.util.FileUtil;
import com.jalriren.app.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 用户闹钟提醒管理
 * 
 */
public class RemindListActivity extends BaseActivity implements Handler.Callback {
	private TextView titleText;
	private Button onceButton;
	private Button repeatButton;
	private Button rightButton;
	private ImageView leftImage;
	private ListView listView;
	/**
	 * Bound to remindList by reference, so the list must be refilled in place, not replaced, after
	 * initViews.
	 */
	RemindAdapter adapter;
	RemindDao remindDao;
	/**提醒列表*/
	List remindList = new ArrayList();
	String userName;
	/**简单UI处理类*/
	Handler handler;
	
	/**
	 * Request code that onActivityResult checks before reloading the list from the DAO.
	 */
	private final int addRequestCode = 100;
	private final int refreshWhat = 0x65;

	/**下载录音文件*/
	private void downloadRecording(RemindEntity remind){
		// Each download gets a fresh random .amr file name, so earlier recordings are not
		// overwritten.
		String path = FileUtil.getAudioDir() + File.separator+UUID.randomUUID().toString()+".amr";
		remind.setLocalUrl(path);
		// The reminder is saved with its local path before the download starts.
		RemindDao.getInstance(getApplicationContext()).save(remind);
		DownloadTask task = new DownloadTask(remind.getUrl()+"&format=json",new DownloadCallback(this));
		task.setSavePath(path);
		task.start();
	}
	
	/**向服务器请求刷新闹钟*/
	final void refreshReminders(){
		// A request is made only with a device, a non-empty IMEI and person info; otherwise
		// nothing happens and no progress is shown.
		if (AppSession.getDevice() != null && !StringUtil.isEmpty(AppSession.getDevice().getImei()) && AppSession.getPersonInfo() != null) {
			showProgress(getString(R.string.remind_refreshing));
			x params = new x();
			params.b("imei", AppSession.getDevice().getImei());
			params.b("user", AppSession.getPersonInfo().getUsername(this));
			params.b("msgtype", "alarm");
			HttpUtil.request("https://server.example/api/timer.php", params, new RefreshCallback(this));
		}
	}
	
	protected void initViews() {
		rightButton = (Button) findViewById(R.id.public_titlebar_button_right);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(R.string.remind_refresh);
		
		titleText = (TextView)findViewById(R.id.public_titlebar_title);
		titleText.setText(R.string.remind_title);
		leftImage = (ImageView) findViewById(R.id.public_titlebar_image_left);
		repeatButton = (Button) findViewById(R.id.repeat_remind);
		onceButton = (Button) findViewById(R.id.once_remind);
		listView = (ListView) findViewById(R.id.remind_list);
		adapter = new RemindAdapter(remindList, this);
		listView.setAdapter(adapter);
	}
	
	protected void bindListeners() {
		listView.setOnItemLongClickListener(new ReminderLongClickListener(this));
		listView.setOnItemClickListener(new ReminderItemClickListener(this));
		leftImage.setOnClickListener(new RemindBackListener(this));
		repeatButton.setOnClickListener(new RepeatRemindListener(this));
		onceButton.setOnClickListener(new OnceRemindListener(this));
		rightButton.setOnClickListener(new RefreshClickListener(this));
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case refreshWhat:
			// Reloads from the DAO into the same list object that the adapter holds.
			remindList.clear();
			remindList.addAll(remindDao.findByUser(userName, AppSession.getDevice().getImei()));
			// Creates the adapter only if it is still missing; otherwise notifyDataSetChanged is
			// enough.
			if (adapter == null) {
				adapter = new RemindAdapter(remindList, this);
				listView.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
			break;
		}
		return false;
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (addRequestCode == requestCode) {
			// Only an OK result reloads. Without a device the list is left empty.
			if (resultCode == RESULT_OK) {
				remindList.clear();
				if (AppSession.getDevice() != null) {
					remindList.addAll(remindDao.findByUser(userName, AppSession.getDevice().getImei()));
				}
				if (adapter == null) {
					adapter = new RemindAdapter(remindList, this);
					listView.setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind_list);
		handler = new Handler(this);
		userName = AppSession.getPersonInfo().getUsername(this);
		remindDao = RemindDao.getInstance(getApplicationContext());
		// Without a device or IMEI the list stays empty, which then triggers a server refresh.
		if(AppSession.getDevice()!=null&&!StringUtil.isEmpty(AppSession.getDevice().getImei())){
			remindList = remindDao.findByUser(userName,AppSession.getDevice().getImei());
		}
		//如果本地没有提醒，则向服务器请求刷新
		if(remindList.size() <= 0){
			refreshReminders();
		}
		// Must come after the list is loaded, because the adapter captures the remindList
		// reference.
		initViews();
		bindListeners();
	}
}
