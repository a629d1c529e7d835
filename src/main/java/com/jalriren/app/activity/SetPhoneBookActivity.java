/*
 * Lets the user build a list of family phone numbers for the current device and sends it to the
 * device as a phone-book command. The list combines contacts picked in another screen with one
 * typed name and number. Picked contacts return from SelectSystemContactsActivity as JSON and fill
 * contactsAdapter. submitContacts checks them through buildContactList, starts a one-second timer
 * and sends the command, while replies arrive through the registered broadcast receiver. Reset
 * work is posted to messageHandler, so it runs in handleMessage on the main thread, and the
 * selected flags in AppSession.allContacts are cleared on reset and on destroy.
 */
package com.jalriren.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a.a.a.x;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalriren.app.BaseActivity2;
import com.jalriren.app.R;
import com.jalriren.app.adapter.ContactsAdapter2;
import com.jalriren.app.command.DeviceCommandBuilder;
import com.jalriren.app.command.RequestSender;
import com.jalriren.app.entity.SystemContactsEntity;
import com.jalriren.app.http.HttpUtil;
import com.jalriren.app.log.AppLogger;
import com.jalriren.app.util.JsonUtils;
import com.jalriren.app.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 亲情号码设置
 * 
 */
public class SetPhoneBookActivity extends BaseActivity2 implements Handler.Callback,View.OnClickListener {


	/**
	 * 联系人添加
	 */
	public RelativeLayout phonebookAddLayout;
	/**
	 * 联系人删除
	 */
	public RelativeLayout historyLayout;

	public TextView titleText;
	/**
	 * 姓名
	 */
	public EditText nameInput;
	/**
	 * 电话号码
	 */
	public EditText mobileInput;
	/**
	 * 发送按钮
	 */
	public android.widget.Button rightButton;
	/**
	 * 联系人列表
	 */
	public ListView contactList;
	public TextView tipsText;
	public ContactsAdapter2 contactsAdapter;
	/**
	 * Contacts parsed from the picker result. Its size decides how many selected flags in
	 * AppSession.allContacts are cleared on reset and on destroy, and its first three entries feed
	 * uploadSosContacts.
	 */
	public ArrayList contacts;
	/**
	 * Holds the entries of the last submission. submitContacts refills it and uploadFamilyContacts
	 * reads it, so it must be filled before that upload runs.
	 */
	private ArrayList newContacts = new ArrayList();

	/**
	 * Sent to the history screen and counted against maxContacts. Entries that the history screen
	 * reports as removed are taken out in onActivityResult.
	 */
	ArrayList selectedContacts = new ArrayList();
	/**
	 * 广播接收器
	 */
	public PhoneBookReplyReceiver replyReceiver;

	/**
	 * 更新联系人UI信息
	 */
	public  final int msgReset = 100;
	/**
	 * 请求电话本信息
	 */
	public  final int requestSelect = 99;
	/**
	 * 请求历史联系人
	 */
	public  final int requestHistory = 98;
	
	/**
	 * 失败
	 */
	public  final int msgFailure = 101;

	/**
	 * Restarted by startTimer. Its task runs at once and then every 1000 ms.
	 */
	public Timer timer;
	public int tickCount = 0;
	public TimerTask timerTask;
	/**
	 * 添加联系人最大
	 * */
	public int maxContacts = 10;

	public boolean loadOnStart = false;

	/**
	 * When false, onCreate skips the first family info request.
	 */
	public boolean fetchOnCreate = true;

	public boolean busy = false;

	/**
	 * Created in onCreate with this activity as its callback, so requestReset must not run before
	 * onCreate.
	 */
	Handler messageHandler;


	/**
	 * Turns newContacts into an array of mobile/name objects and posts it with the device IMEI
	 * under action family. The response goes to FamilyUploadResponseHandler.
	 */
	private void uploadFamilyContacts() {
		JSONArray jsonArray = new JSONArray();

		for (Iterator iterator = newContacts.iterator(); iterator
				.hasNext();) {
			SystemContactsEntity contact = (SystemContactsEntity) iterator
					.next();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("mobile", contact.getPhoneNumber());
			jsonObject.put("name", contact.getContactsName());
			jsonArray.add(jsonObject);
		}

		x params = new x();
		params.b("action", "family");
		params.b("imei", AppSession.getDevice()
				.getImei());
		params.b("data", jsonArray.toJSONString());
		HttpUtil.post("https://api.watch.example/user/setinfo.php",
				params, new FamilyUploadResponseHandler(this));

	}
	
	/**
	 * Sends at most the first three entries of contacts, each with its id, name, number and the
	 * device IMEI. An empty name or number is sent as an empty string, not skipped. Example: five
	 * picked contacts send indexes 0 to 2 only. contacts must not be null here.
	 */
	private  void uploadSosContacts(){
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < contacts.size()&&i<3; i++) {
			SystemContactsEntity contact = (SystemContactsEntity)contacts.get(i);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", contact.getId());
			jsonObject.put("user_name", StringUtil.isEmpty(contact.getContactsName())?"":contact.getContactsName());
			jsonObject.put("mobile", StringUtil.isEmpty(contact.getPhoneNumber())?"":contact.getPhoneNumber());
			jsonObject.put("imei", AppSession.getDevice().getImei());
			jsonArray.add(jsonObject);
		}
		x params = new x();
		params.b("action", "add");
		params.b("content", jsonArray.toJSONString());
		HttpUtil.post("https://api.watch.example/user/SOS.php",
				params, new SosUploadResponseHandler(this));
	}

	/**
	 * 获取家庭成员信息
	 */
	private void fetchFamilyInfo() {

		showLoading(SetPhoneBookActivity.this.getText(R.string.loading).toString());
		x params = new x();
		params.b("action", "family");
		params.b("imei", AppSession.getDevice()
				.getImei());
		HttpUtil.get("https://api.watch.example/user/getimeiinfo.php",
				params, new FamilyInfoResponseHandler(this));
	}

	/**
	 * Checks the typed number, merges typed and picked contacts, and applies the size limit. It
	 * then shows loading, starts the timeout timer and sends the device command. Returns without
	 * doing anything when no device is selected.
	 */
	public void submitContacts() {
		if (null == AppSession.getDevice()) {
			return;
		}
		
		Editable mobile = mobileInput.getText();
		// Only a non-empty typed number is checked. It must be 1 to 12 digits, so "12345" passes
		// while "+12345" or a 13-digit number is refused.
		if(!StringUtil.isEmpty(mobile.toString()))
			if(!mobile.toString().matches("\\d{1,12}")){
				showToast(R.string.mobile_tips);
				return;
			}
		// Cleared first, so a failed build leaves newContacts empty instead of holding the
		// previous submission.
		this.newContacts.clear();
		ArrayList built = buildContactList();
		// Null means buildContactList has already shown a toast about an incomplete entry.
		if (built == null) {
			return;
		}
		this.newContacts.addAll(built);
		if (this.newContacts != null) {
			if (this.newContacts.size() > 0) {

				// The limit counts the contacts already in selectedContacts plus this batch. With
				// maxContacts 10, 8 selected plus 3 new gives 11, which is refused.
				if((selectedContacts.size()+newContacts.size())>maxContacts){
					showMessage(getString(R.string.select_max)+maxContacts+getString(R.string.select_max2));
					return;
				}
				if (null != AppSession.getDevice()) {
					showLoading(getText(R.string.setting).toString());
					// The timer starts before the send, so the timeout covers the whole request.
					startTimer();
					String username = AppSession.getAccount()
							.getUsername(this);
					String imei = AppSession.getDevice().getImei();
					DeviceCommandBuilder builder = new DeviceCommandBuilder();
					// Each command gets a fresh serial from nextSerial, along with the account
					// name, the device IMEI and the new contact list.
					String command = builder.buildPhoneBookCommand(builder.nextSerial(),
							username, imei, newContacts);
					RequestSender.send(this, command);
				}

			} else{
				// Reached when neither the picker nor the inputs give any contact.
				showToast(R.string.phonebook_mobile_null);
				
			}
		}
	}

	/**
	 * 
	 * @param notice
	 * 显示提示
	 */
	public void showTitle(String notice) {
		if(!StringUtil.isEmpty(notice))
			titleText.setText(notice);
	}

	protected void initViews() {
		historyLayout = (RelativeLayout) findViewById(R.id.history);
		phonebookAddLayout =  (RelativeLayout) findViewById(R.id.phonebook_add);
		titleText = (TextView) findViewById(R.id.public_titlebar_title);
		titleText.setText(getString(R.string.phonebook_title));
		nameInput = (EditText)findViewById(R.id.et_contact_name);
		mobileInput = (EditText)findViewById(R.id.et_old_phone_namber);
		contactList = (ListView) findViewById(R.id.set_phone_book_list);
		rightButton = (Button) findViewById(R.id.public_titlebar_button_right);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(getString(R.string.send));
		contactsAdapter = new ContactsAdapter2(
				SetPhoneBookActivity.this, new ArrayList());
		historyLayout.setVisibility(View.VISIBLE);
		tipsText = (TextView)findViewById(R.id.tips);
	}

	protected void bindListeners() {
		phonebookAddLayout.setOnClickListener(this);
		historyLayout.setOnClickListener(this);
		
		contactList.setOnHierarchyChangeListener(new ContactListHierarchyListener(this));

	}

	/**
	 * Returns the adapter's contacts, plus the typed name and number when both are filled. Returns
	 * null after a toast when any entry lacks a name or a number. Example: a name typed without a
	 * number is not added, so with no picked contacts the result is an empty list, not null.
	 */
	public ArrayList buildContactList() {
		ArrayList list = contactsAdapter
				.getContactList();
		if (list == null)
			list = new ArrayList();
		Editable name = this.nameInput.getText();
		Editable phoneNum = this.mobileInput.getText();
		if ((name != null) && (!StringUtil.isEmpty(name.toString()))
				&& (phoneNum != null)
				&& (!StringUtil.isEmpty(phoneNum.toString()))) {
			SystemContactsEntity entity = new SystemContactsEntity();
			if ((StringUtil.isEmpty(name.toString()))
					|| (StringUtil.isEmpty(phoneNum
							.toString()))) {
				this.showToast(R.string.mobile_tips2);
				return null;
			}
			entity.setContactsName(name.toString());
			entity.setPhoneNumber(phoneNum.toString());
			
			list.add(entity);
		}
		// Stops at the first incomplete entry. A complete list is kept when the iterator runs out.
		Iterator localIterator = list.iterator();
		SystemContactsEntity entity;
		do {
			if (!localIterator.hasNext())
				break;
			entity = (SystemContactsEntity) localIterator
					.next();
			if ((!StringUtil.isEmpty(entity
					.getContactsName()))
					&& (!StringUtil.isEmpty(entity
							.getPhoneNumber())))
				continue;
			showToast(R.string.mobile_tips2);
			list = null;
			break;
		} while (list.size() != 0 || true);

		return list;
	}

	/**
	 * 处理重置与失败消息
	 */
	@Override
	@SuppressWarnings("null")
	public boolean handleMessage(Message msg) {
		// Only msgReset and msgFailure are handled. Returning false lets the Handler's own
		// handleMessage run as well.
		switch (msg.what) {
		case msgReset:
			try {
				
				if (contactsAdapter != null)
					contactsAdapter.clearContacts();
				// The count is taken before contacts is cleared below. It sets how many selected
				// flags are removed.
				int selectedCt = contacts == null ? 0 : contacts.size();
				nameInput.setText("");
				mobileInput.setText("");
				newContacts.clear();
				if (contacts != null)
					contacts.clear();
				if (null != contactsAdapter) {
					contactsAdapter.notifyDataSetChanged();
				}
				
				// 取消与已提交数量相同的选中状态
				if (selectedCt > 0)
					for (Iterator localIterator = AppSession.allContacts
							.iterator(); localIterator.hasNext();) {
						 SystemContactsEntity contact = (SystemContactsEntity) localIterator
								.next();
						// Flags are cleared in iteration order, not matched to the submitted
						// entries. With 3 submitted contacts, the first 3 selected entries in
						// allContacts are unselected.
						if (contact.isSelected()) {
							contact.setSelected(false);
							selectedCt--;
							if (selectedCt < 1)
								break;
						}
					}
			} catch (Exception localException) {
				// Any exception stops the rest of the reset and is only printed.
				localException.printStackTrace();
			}
			break;
		case msgFailure:
			dismissLoading();
			showToast(R.string.set_failure);
			break;
		}
		return false;
	}
	
	/**
	 * Replaces any running timer. tickCount is set to zero only when an earlier timer existed.
	 */
	protected void startTimer() {
		if (timer != null) {
			timer.cancel();
			tickCount = 0;
		}
		timer = new Timer();
		timerTask = new PhoneBookTimeoutTask(this);
		timer.schedule(timerTask, 0, 1000);
	}
	
	public void requestReset() {
		// Posting through the Handler runs the reset on the thread that created it in onCreate, so
		// callers on other threads may use this.
		messageHandler.sendEmptyMessage(msgReset);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		 // A picker result replaces contacts and the adapter entirely. The tips text shows only
		 // when the parsed list is empty or null.
		 if ((data != null) && (resultCode == Activity.RESULT_OK)&&requestCode==requestSelect) {
			 String jsonStr = data.getStringExtra("jsonStr");
			 AppLogger.log(AppLogger.getDefault(), "SetPhoneBookActivity", "jsonStr"+jsonStr, null);
		        if (jsonStr != null) {
		        	this.contacts = (ArrayList) JsonUtils.parseList(jsonStr,
		        			SystemContactsEntity.class);
		        	contactsAdapter = new ContactsAdapter2(
		    				SetPhoneBookActivity.this,contacts);
		        	contactList.setAdapter(contactsAdapter);
		        	if(contacts!=null&&contacts.size()>0){
						tipsText.setVisibility(View.GONE);
					}else{
						tipsText.setVisibility(View.VISIBLE);
					}
		        }
		        
		    }else if(data != null&&requestCode==requestHistory){
		    	// History results are read for any result code. Each removed entry deletes the
		    	// first selectedContacts item with the same name and number.
		    	ArrayList list = data.getParcelableArrayListExtra("list");
		    	if(list!=null){
		    		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
		    			SystemContactsEntity contactsEntity = (SystemContactsEntity)iterator.next();
		    			for (int i = 0; i < selectedContacts.size(); i++) {
		    				if(((SystemContactsEntity) selectedContacts.get(i)).getContactsName().equals(contactsEntity.getContactsName())
		    						&&((SystemContactsEntity) selectedContacts.get(i)).getPhoneNumber().equals(contactsEntity.getPhoneNumber()))
		    				{
		    					selectedContacts.remove(i);
		    					break;
		    				}
						}
		    		}
		    	}
		    	
		    }

		    super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {

		case R.id.public_titlebar_button_right://发送
			submitContacts();
			break;
		case R.id.public_titlebar_image_left://返回
			finish();
			break;
		case R.id.phonebook_add:
			Intent i = new Intent(SetPhoneBookActivity.this,
					SelectSystemContactsActivity.class);
			// The picker gets the current count and the limit. Request code 99 equals
			// requestSelect.
			i.putExtra("count", selectedContacts.size());
			i.putExtra("max", maxContacts);
			startActivityForResult(i, 99);
			break;
		case R.id.history:
			Intent intent = new Intent(SetPhoneBookActivity.this,SetPhoneHistoryActivity.class);
			// Request code 98 equals requestHistory.
			intent.putParcelableArrayListExtra("list", selectedContacts);
			startActivityForResult(intent, 98);
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setphonebook);
		initViews();// 初始化控件
		bindListeners();// 绑定事件监听器
		// 此Handler用于将消息更新到UI线程
		this.messageHandler = new Handler(this);
		// 注册广播接收器
		this.replyReceiver = new PhoneBookReplyReceiver(this);
		// Registered here and unregistered in onDestroy. Only the reply broadcast action is
		// listened for.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.aliguli.jalriren.im.REPLY_RECEIVED");
		this.registerReceiver(replyReceiver, intentFilter);
		if(fetchOnCreate && null != AppSession.getDevice()){
			fetchFamilyInfo();
		}
		
		if (null != AppSession.getDevice()) {
			// maxContacts stays at 10 unless a device exists, in which case that device's
			// phone_nums value replaces it.
			maxContacts = AppSession.getDevice().phone_nums;
		}
	}

	@Override
	protected void onDestroy() {// 解除广播接收器
		if (replyReceiver != null) {
			unregisterReceiver(replyReceiver);
		}
		if(contacts!=null){
			// The same selection rollback as the reset message, using the number of contacts still
			// held.
			int count = contacts.size();//需要回归原来的数据结构的列表数据
			if (count > 0)
				for (Iterator localIterator = AppSession.allContacts
						.iterator(); localIterator.hasNext();) {
					SystemContactsEntity entity = (SystemContactsEntity) localIterator
							.next();
					if (entity.isSelected()) {
						entity.setSelected(false);
						count--;
						if (count < 1) {
							break;
						}
					}
				}
		}
		super.onDestroy();
	}

}
