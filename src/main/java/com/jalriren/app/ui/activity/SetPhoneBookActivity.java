/*
 * Lets the user choose phone contacts, either from a system contact picker or typed into the name
 * and phone fields, checks them against a cap, and sends them to a device as an IM request, with a
 * 60-second timeout. At start it fetches the already saved family list over HTTP into
 * saveContacts, which feeds the cap check and the history screen. When a broadcast reply
 * containing "setphone" or "sos" and "200" arrives, it mirrors the new batch to the server over
 * HTTP, can also upload SOS entries, and resets the form. The timer thread never touches views: it
 * posts message 101 to the Handler, which also runs the form reset posted as message 100.
 */
package com.jalriren.app.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalriren.app.IMMonitorActivity;
import com.jalriren.app.R;
import com.jalriren.app.http.RequestFactory;
import com.jalriren.app.http.callback.ResponseCallback;
import com.jalriren.app.http.request.HttpRequest;
import com.jalriren.app.http.request.PostRequest;
import com.jalriren.app.protocol.ImPushManager;
import com.jalriren.app.protocol.MessageBuilder;
import com.jalriren.app.ui.adapter.EditableContactAdapter;
import com.jalriren.app.ui.entity.OldPersonInfo;
import com.jalriren.app.ui.entity.SystemContactsEntity;
import com.jalriren.app.util.Logger2;
import com.jalriren.app.util.StringUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetPhoneBookActivity extends IMMonitorActivity implements View.OnClickListener, Handler.Callback {
    public TextView titleView;
    public ListView contactListView;
    public EditText nameEdit;
    public EditText phoneEdit;
    public TextView emptyView;
    public Button submitButton;
    public RelativeLayout selectContactsLayout;
    public EditableContactAdapter adapter;
    /**
     * The batch being submitted: filled by submitContacts and read by uploadFamilyContacts after a
     * success reply.
     */
    private ArrayList<SystemContactsEntity> newContacts = new ArrayList<SystemContactsEntity>();
    /**
     * The list already stored on the server. Each successful load or upload response replaces it,
     * and entries come off it when the history screen returns them. Its size plus the new batch
     * must not exceed maxCount.
     */
    private ArrayList<SystemContactsEntity> saveContacts = new ArrayList<SystemContactsEntity>();
    /**
     * Set from the picker result (request 99); null until the first pick.
     */
    public ArrayList<SystemContactsEntity> selectedContacts;
    
    public PhoneBookReplyReceiver replyReceiver;
    /**
     * The timer and its task share the count field, which counts ticks up to 60.
     */
    public Timer timer;
    public TimerTask task;
    
    //加载家人电话本
    private void loadFamilyContacts(){
    	OldPersonInfo info = app.getCurrentUser();
    	// Runs only when a current user with a non-empty username exists; that username is sent as
    	// the imei parameter.
    	if (info != null && !TextUtils.isEmpty(info.getUsername())){
    		showLoading(this.getString(R.string.loading));
    		HttpRequest postRequest = RequestFactory.createPostRequest();
    		postRequest.setUrl("https://api.example/user/getimeiinfo.php");
    		((PostRequest) postRequest).addParam("action", "family");
    		((PostRequest) postRequest).addParam("imei", info.getUsername());
    		
    		((PostRequest) postRequest).setTag(this);
    		((PostRequest) postRequest).build().execute(new ResponseCallback() {
				
				@Override
				public void onResponse(JSONObject json, int code, String message) {
					// The loading dialog is dismissed whatever the result code.
					dismissLoading();
					if (code == 0){
						// Cleared before parsing, so a success with a missing or empty data array
						// leaves the saved list empty. A nonzero code keeps the previous list.
						saveContacts.clear();
						JSONArray data = json.optJSONArray("data");
						if (data == null || data.length() <= 0){
							return;
						}
						for (int i = 0; i < data.length(); i ++){
							SystemContactsEntity entity = new SystemContactsEntity();
							JSONObject object = data.optJSONObject(i);
							
							// optString yields an empty string for a missing key.
							entity.setPhone(object.optString("mobile"));
							entity.setName(object.optString("name"));
							
							saveContacts.add(entity);
						}
					}
				}
			});
    		
    	}
		 
		 
	}
    //家人电话本上传
    private void uploadFamilyContacts(){

    	// Builds [{mobile, name}, ...] from newContacts only, the batch the device just confirmed;
    	// a JSONException on one entry drops only that entry.
    	JSONArray array = new JSONArray();
		for (SystemContactsEntity entity : newContacts){
			try{
				JSONObject object = new JSONObject();
				object.put("mobile", entity.getPhone());
				object.put("name", entity.getName());
				array.put(object);
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		
		HttpRequest postRequest = RequestFactory.createPostRequest();
		postRequest.setUrl("https://api.example/user/setinfo.php");
		((PostRequest) postRequest).addParam("action", "family");
		((PostRequest) postRequest).addParam("imei", app.getCurrentUser().getUsername());
		((PostRequest) postRequest).addParam("data", array.toString());
		((PostRequest) postRequest).setTag(this);
		((PostRequest) postRequest).build().execute(new ResponseCallback() {
			
			@Override
			public void onResponse(JSONObject json, int code, String message) {
				// On success the response's data array replaces saveContacts, parsed the same way
				// as in loadFamilyContacts; this callback shows no loading dialog and no error.
				if (code == 0){
					saveContacts.clear();
					JSONArray data = json.optJSONArray("data");
					if (data == null || data.length() <= 0){
						return;
					}
					for (int i = 0; i < data.length(); i ++){
						SystemContactsEntity entity = new SystemContactsEntity();
						JSONObject object = data.optJSONObject(i);
						
						entity.setPhone(object.optString("mobile"));
						entity.setName(object.optString("name"));
						
						saveContacts.add(entity);
					}
				}
			}
		});
	
	}
    
    //SOS电话上传
    private void uploadSosContacts(){
    	JSONArray array = new JSONArray();
		// Only the first three selected entries are sent; with none selected the content is an
		// empty JSON array.
		if (selectedContacts != null && selectedContacts.isEmpty() == false){
			for (int i = 0; i < selectedContacts.size(); i ++){
				if (i >= 3){
					break;
				}
				try{
					SystemContactsEntity entity = selectedContacts.get(i);
					JSONObject object = new JSONObject();
					// The entry id is taken from the entity's type; empty names or phones are sent
					// as empty strings.
					object.put("id", entity.getType());
					object.put("user_name", StringUtils.isEmpty(entity.getName()) ? "" : entity.getName());
					object.put("mobile", StringUtils.isEmpty(entity.getPhone()) ? "" : entity.getPhone());
					object.put("imei", app.getCurrentUser().getUsername());
					array.put(object);
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
		}
		
		HttpRequest postRequest = RequestFactory.createPostRequest();	
		postRequest.setUrl("https://api.example/user/SOS.php");
		((PostRequest) postRequest).addParam("action", "add");
		((PostRequest) postRequest).addParam("content", array.toString());
		((PostRequest) postRequest).setTag(this);
		((PostRequest) postRequest).build().execute(new ResponseCallback() {
			
			@Override
			public void onResponse(JSONObject json, int code, String message) {
				
				// Success is only logged; a failure shows the server's message.
				if (code == 0){
					Logger2.info("更新SOS电话成功");
					return;
				}
				showToastText(message);
			}
		});
    	
    }
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_set);
        initViews();
        bindListeners();
        // The Handler is bound to the main thread's looper, so handleMessage runs on the UI thread
        // even for messages sent from the timer thread.
        handler = new Handler(this);
        //添加广播接收器
    	replyReceiver = new PhoneBookReplyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jalriren.app.im.REPLY_RECEIVED");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(replyReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(replyReceiver, intentFilter);
        }
        
        // syncPhoneBook defaults to true, so the saved list is loaded at start.
        if (syncPhoneBook){
        	loadFamilyContacts();
        }
        // The cap becomes the user's retryLimit; without a user it stays at the default of 10.
        if (app.getCurrentUser() != null){
        	maxCount = app.getCurrentUser().retryLimit;
        }
    }

    @Override
    public void onMessage(String message) {

    }

    /**
     * Merges the adapter's selected contacts with the typed entry and returns null after a toast
     * if any entry lacks a name or phone. Example: two picked contacts plus "Ann"/"123" typed in
     * give a list of three.
     */
    public ArrayList<SystemContactsEntity> collectContacts() {
        ArrayList<SystemContactsEntity> list = adapter.getSelectedContacts();
        if (list == null) {
            list = new ArrayList<SystemContactsEntity>();
        }

        Editable name = nameEdit.getText();
        Editable phone = phoneEdit.getText();

        // The typed entry is added only when both fields are filled; if just one is filled, it is
        // left out without a message.
        if (name != null && !StringUtils.isEmpty(name.toString()) && phone != null && !StringUtils.isEmpty(phone.toString())) {
            SystemContactsEntity entity = new SystemContactsEntity();
            if (StringUtils.isEmpty(name.toString()) || StringUtils.isEmpty(phone.toString())) {
                showToast(R.string.please_write_name_phone);
                return null;
            }
            entity.setName(name.toString());
            entity.setPhone(phone.toString());
            list.add(entity);
        }

        // A picked contact with an empty name or phone rejects the whole batch.
        for (SystemContactsEntity e : list) {
            if (StringUtils.isEmpty(e.getName()) || StringUtils.isEmpty(e.getPhone())) {
                showToast(R.string.please_write_name_phone);
                return null;
            }
        }
        return list;
    }

    /**
     * Returns false for every message.
     */
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            //重置表单
            case 100:
                try {
                    if (adapter != null) {
                        adapter.clearSelection();
                    }
                    // Read the size before the list is cleared below. The loop then unticks only
                    // that many flags in app.contacts.
                    int count = selectedContacts == null ? 0 : selectedContacts.size();
                    nameEdit.setText("");
                    phoneEdit.setText("");
                    newContacts.clear();
                    if (selectedContacts != null) {
                        selectedContacts.clear();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // Example: with two contacts picked and three flagged entries in app.contacts,
                    // the first two flagged entries are cleared and the third stays selected.
                    if (count > 0) {
                        int index = 0;
                        for (SystemContactsEntity e : app.contacts) {
                            if (e.isSelected()) {
                                e.setSelected(false);
                                index++;
                                if (index >= count) {
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            //回复超时
            case 101:{
            	// Posted by the countdown after 60 ticks with no reply.
            	dismissLoading();
            	showToast(R.string.operator_time_out);
            }
                break;
        }
        return false;
    }

    /**
     * The adapter made here starts empty and is not attached to the list; the list gets an adapter
     * only when a picker result arrives.
     */
    protected void initViews() {
        historyLayout = (RelativeLayout) findViewById(R.id.header_right);
        selectContactsLayout = (RelativeLayout) findViewById(R.id.rl_selector);
        titleView = (TextView) findViewById(R.id.head_title);
        titleView.setText(getString(R.string.phone_book));
        nameEdit = (EditText) findViewById(R.id.et_name);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        contactListView = (ListView) findViewById(R.id.contact_list);
        submitButton = (Button) findViewById(R.id.header_button_right);
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setText(getString(R.string.commit));
        adapter = new EditableContactAdapter(this, new ArrayList<SystemContactsEntity>());
        historyLayout.setVisibility(View.VISIBLE);
        emptyView = (TextView) findViewById(R.id.empty_view);
    }

    protected void bindListeners() {
        selectContactsLayout.setOnClickListener(this);
        historyLayout.setOnClickListener(this);
        contactListView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) {

            }

            // Shows the empty view when rows are removed and nothing is selected.
            public void onChildViewRemoved(View parent, View child) {
                if (selectedContacts == null || selectedContacts.size() < 1) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onStateChanged(boolean state) {

    }

    public void setTitleText(String text) {
        if (!StringUtils.isEmpty(text)) {
            titleView.setText(text);
        }
    }

    /**
     * Cancels any running timer and resets count, so only one countdown runs at a time. The first
     * tick fires at once and then one fires every second, so tick 60 comes about 59 seconds after
     * the start. count is changed on the timer thread and reset on the main thread by the
     * receiver.
     */
    protected void startCountdown() {
    	if (timer != null){
    		timer.cancel();
    		count = 0;
    	}
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
            	count ++;
            	
            	// On the 60th tick it posts the timeout and stops itself.
            	if (count >= 60){
            		handler.sendEmptyMessage(101);
            		
            		if (timer != null) {
                    	timer.cancel();
                    	count = 0;
            		}
            	}            	
            }
        };
        timer.schedule(task, 0, 1000);
    }

    /**
     * Posts message 100 rather than resetting directly, so the reset runs on the UI thread after
     * the current callback returns.
     */
    public void resetForm() {
        handler.sendEmptyMessage(100);
    }

    /**
     * Checks run in this order: user present, phone format, collected contacts valid, batch not
     * empty, cap respected. Only then does it show loading, start the countdown and send the IM
     * request.
     */
    public void submitContacts() {
        	if (app.getCurrentUser() == null){
        		return ;
        	}
        	Editable phone = phoneEdit.getText();
	        // A non-empty phone field must be 1 to 11 digits: "13800138000" passes, while
	        // "+8613800138000" and "138-0013" are rejected.
	        if (!StringUtils.isEmpty(phone.toString()) && phone.toString().matches("\\d{1,11}") == false){
	        	showToast(R.string.please_check_phone);
	        	return;
	        }
	        
	        // Cleared first, so a failed validation leaves no stale batch for a later upload.
	        newContacts.clear();
	        ArrayList<SystemContactsEntity> contacts = collectContacts();
	        
	        if (contacts == null)
	            return;
	        newContacts.addAll(contacts);
	
	        if (newContacts.size() <= 0) {
	            showToast(R.string.please_select_one);
	            return;
	        }
	        
	        // Example: with 8 saved contacts, 3 new ones and a maxCount of 10, the total of 11 is
	        // over the cap and the batch is refused.
	        if (saveContacts.size() + newContacts.size() > maxCount){
	        	showMessage(getString(R.string.an_up_to) + maxCount + getString(R.string.phone_number));
	        	return;
	        }
	        
	        if (app.getCurrentUser() == null) {
	            return;
	        }
	
	        // The countdown starts before the send, so a send that gets no reply still times out.
	        showLoading(getText(R.string.isbeset).toString());
	        startCountdown();
	        //更新IM中电话
	        String sesion = app.userSession.getFullPhone(this);
	        String imei = app.getCurrentUser().getUsername();
	        MessageBuilder builder = new MessageBuilder();
	        // The device's answer comes back as a broadcast handled by PhoneBookReplyReceiver.
	        ImPushManager.sendRequest(this, builder.buildSetPhone(builder.timeStamp(), sesion, imei, newContacts));
	       
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A picker result (request 99) counts only with RESULT_OK. It replaces selectedContacts
        // and gets a fresh adapter, so earlier typed-in picks are not carried over.
        if (intent != null && resultCode == RESULT_OK && requestCode == 99) {
            ArrayList<SystemContactsEntity> list = intent.getParcelableArrayListExtra("select_contact_list");
            if (list != null) {
                selectedContacts = list;
                adapter = new EditableContactAdapter(SetPhoneBookActivity.this, selectedContacts);
                contactListView.setAdapter(adapter);
                if (selectedContacts != null && selectedContacts.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        } else if (intent != null && requestCode == 98) {
        	ArrayList<SystemContactsEntity> list = intent.getParcelableArrayListExtra("list");
        	if (list != null) {
        		for (SystemContactsEntity entity : list){
        			for (int i = 0; i < saveContacts.size(); i ++){
        				if (saveContacts.get(i).getName().equals(entity.getName())
        						&& saveContacts.get(i).getPhone().equals(entity.getPhone())){
        					saveContacts.remove(i);
        					break;
        				}
        			}
        		}
        	}
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public void onClick(View view) {
        Intent intent = null;
        int index = 0;
        switch (view.getId()) {
            case R.id.header_right:
            	intent = new Intent(SetPhoneBookActivity.this, SetPhoneHistoryActivity.class);
            	// The history screen gets the saved list; the picker gets the saved count and the
            	// cap so it can limit how many are chosen.
            	intent.putParcelableArrayListExtra("list", saveContacts);
            	index = 98;
                break;
            case R.id.rl_selector:
                intent = new Intent(SetPhoneBookActivity.this, SelectSystemContactsActivity.class);
                intent.putExtra("count", saveContacts.size());
                intent.putExtra("max", maxCount);
                index = 99;
                break;
            case R.id.header_button_right:
            	submitContacts();
                return;
            case R.id.head_button_left:
                finish();
                return;
            default:
                return;
        }
        // The request codes 98 and 99 are the ones matched in onActivityResult.
        startActivityForResult(intent, index);
    }

    @Override
	protected void onDestroy() {
    	// The timer is cancelled so no timeout message is posted after destruction. Selection
    	// flags in app.contacts are cleared the same way as in the form reset.
    	if (timer != null) {
    		timer.cancel();
    	}
    	if (replyReceiver != null){
    		unregisterReceiver(replyReceiver);
    	}
    
    	if (selectedContacts != null && app.contacts != null){
    		int count = selectedContacts.size();
            if (count > 0) {
                int index = 0;
                for (SystemContactsEntity e : app.contacts) {
                    if (e.isSelected()) {
                        e.setSelected(false);
                        index++;
                        if (index >= count) {
                            break;
                        }
                    }
                }
            }
    	}
		super.onDestroy();
	}
    
    /**
     * Number of countdown ticks since the last start or reset.
     */
    public int count = 0;
    
    public int maxCount = 10;
    
    /**
     * When true, a successful reply also closes the screen through finishDelayed.
     */
    public boolean refreshOnReply = false;
    
    public boolean syncPhoneBook = true;
    
    /**
     * When true, a successful reply also uploads up to three selected contacts as SOS numbers.
     */
    public boolean syncSos = false;
    
    protected Handler handler;
    
    public RelativeLayout historyLayout;
    
    class PhoneBookReplyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Replies are matched by substring, so "200" anywhere in a setphone or sos message
			// counts as success. Both outcomes stop the timer. Messages with neither keyword are
			// ignored, and the loading dialog and countdown go on.
			String message = intent.getExtras().getString("message");
			
			if (message.contains("setphone") || message.contains("sos")){
				dismissLoading();
				if (message.contains("200")){
					showToast(R.string.boot_boon);

					if (syncPhoneBook){
						// This reads newContacts at once, before the reset posted just below
						// clears it on a later pass of the handler.
						uploadFamilyContacts();
					}
					if (syncSos){
						uploadSosContacts();
					}
					
					resetForm();
					
					if (refreshOnReply){
						finishDelayed();
					}
				}else{
					showToast(R.string.boot_setfailed);
				}
				
				if (timer != null) {
	            	timer.cancel();
	            	count = 0;
				}
			}
		}
    	
    }
}
