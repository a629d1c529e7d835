/*
 * Shows the saved contacts passed in under "list", lets the user tick entries and asks the device
 * over IM to delete them, with a 60-second timeout. On a broadcast reply containing "delphone" and
 * "200", it drops the ticked entries from the shown list and then reports the deletion to the
 * server over HTTP. Entries whose server deletion succeeded build up in remainingContacts, which
 * is returned under "list" as the result so the caller can remove them from its saved list.
 */
package com.jalriren.app.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriren.app.R;
import com.jalriren.app.http.RequestFactory;
import com.jalriren.app.http.callback.ResponseCallback;
import com.jalriren.app.http.request.HttpRequest;
import com.jalriren.app.http.request.PostRequest;
import com.jalriren.app.protocol.ImPushManager;
import com.jalriren.app.protocol.MessageBuilder;
import com.jalriren.app.ui.adapter.ContactCheckAdapter;
import com.jalriren.app.ui.entity.SystemContactsEntity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetPhoneHistoryActivity extends BaseActivity implements View.OnClickListener {
    private ListView historyListView;
    private ContactCheckAdapter adapter;
    private ArrayList<SystemContactsEntity> allContacts = new ArrayList<SystemContactsEntity>();
    /**
     * Ticked entries, toggled by row clicks.
     */
    private ArrayList<SystemContactsEntity> selectedContacts = new ArrayList<SystemContactsEntity>();
    /**
     * Holds every contact the server confirmed as deleted during this visit.
     */
    private ArrayList<SystemContactsEntity> remainingContacts = new ArrayList<SystemContactsEntity>();
    private TextView deleteButton;
    
    private HistoryReplyReceiver replyReceiver;
    private Timer countdownTimer;
    private TimerTask countdownTask;
    
    private int elapsedSeconds = 0;

    private void deleteSelectedContacts() {
		
    	// Copies the batch and clears the selection, so the callback works on the entries present
    	// at call time and later taps start afresh.
    	final ArrayList<SystemContactsEntity> deletedContacts = new ArrayList<SystemContactsEntity>(selectedContacts);
    	selectedContacts.clear();
    	JSONArray array = new JSONArray();
		for (SystemContactsEntity entity : deletedContacts){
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
		// Same endpoint as the family upload, with the "delmobile" action and the same {mobile,
		// name} array.
		postRequest.setUrl("https://api.example/user/setinfo.php");
		((PostRequest) postRequest).addParam("action", "delmobile");
		((PostRequest) postRequest).addParam("imei", app.getCurrentUser().getUsername());
		((PostRequest) postRequest).addParam("data", array.toString());
		((PostRequest) postRequest).setTag(this);
		((PostRequest) postRequest).build().execute(new ResponseCallback() {
			
			@Override
			public void onResponse(JSONObject json, int code, String message) {
				// The result is set only on server success; it gathers every contact deleted in this visit.
				if (code == 0){
					Intent intent = new Intent();
					remainingContacts.addAll(deletedContacts);
					intent.putParcelableArrayListExtra("list", remainingContacts);
					SetPhoneHistoryActivity.this.setResult(RESULT_OK, intent);
					if (adapter != null){
						adapter.notifyDataSetChanged();
					}
				}else{
					showToastText(message);
				}
			}
		});
	}

	protected void bindListeners() {
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				// Uses the entity's equals: if the row was already ticked it is unticked,
				// otherwise it is added and ticked.
				if (true == selectedContacts.remove(allContacts.get(position))){
					adapter.setChecked(position, false);
				}else{
					selectedContacts.add(allContacts.get(position));
					adapter.setChecked(position, true);
				}
			}
		});
        deleteButton.setOnClickListener(this);
    }

    /**
     * Always returns RESULT_OK with remainingContacts, which is empty when nothing was deleted;
     * the back key is routed here as well.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("list", remainingContacts);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    protected void initViews() {
        historyListView = (ListView) findViewById(R.id.contact_list);
        ((TextView) findViewById(R.id.head_title)).setText(this.getString(R.string.phone_book_list));
        deleteButton = (TextView) findViewById(R.id.header_button_right);
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setText(this.getString(R.string.delete));
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_button_right:
                submitSelection();
                break;
            case R.id.head_button_left:
                finish();
                break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_history);

        initViews();
        bindListeners();
        
        allContacts = getIntent().getParcelableArrayListExtra("list");
        // The adapter is built only when the caller passed a list.
        if (allContacts != null){
        	adapter = new ContactCheckAdapter(SetPhoneHistoryActivity.this, allContacts);
        	historyListView.setAdapter(adapter);
        }
        
        replyReceiver = new HistoryReplyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jalriren.app.im.REPLY_RECEIVED");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(replyReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(replyReceiver, intentFilter);
        }
    }

    /**
     * Sends the back key through finish so the result is always set.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onDestroy() {
    	// Each cleanup sits in its own try, so a failure in one does not skip the others.
    	super.onDestroy();
    	try{
    	if (replyReceiver != null){
    		unregisterReceiver(replyReceiver);
    	}
    	}catch (Exception e) {
			e.printStackTrace();
		}
    	try{
    	if (countdownTask != null){
    		countdownTask.cancel();
    	}
    	}catch (Exception e) {
			e.printStackTrace();
		}
    	try{
    	if (countdownTimer != null){
    		countdownTimer.cancel();
    	}
    	}catch (Exception e) {
			e.printStackTrace();
		}
    }

	/**
	 * Nothing is sent when no entry is ticked. The countdown starts right after the IM request is
	 * sent.
	 */
	private void submitSelection() {
		if (selectedContacts != null && selectedContacts.size() > 0) {
			showLoading(getText(R.string.isbeset).toString());
			//更新IM中电话
			String sesion = app.userSession.getFullPhone(this);
			String imei = app.getCurrentUser().getUsername();
			MessageBuilder builder = new MessageBuilder();
			ImPushManager.sendRequest(this, builder.buildDelPhone(builder.timeStamp(), sesion, imei, selectedContacts));
			startCountdown();
		}else{
			showToast(R.string.select_phone);
		}
		
	}
	
	/**
	 * Restarts from zero on each call. The first tick runs at once and then one runs every second,
	 * and the 60th tick shows the timeout. Because the timer thread cannot touch views, the dialog
	 * and toast go through runOnUiThread.
	 */
	protected void startCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        elapsedSeconds = 0;
        countdownTimer = new Timer();
        countdownTask = new TimerTask() {
            @Override
            public void run() {
            	elapsedSeconds ++;
            	
            	if (elapsedSeconds >= 60){
            		runOnUiThread(new Runnable() {
						  
						@Override
						public void run() {
							dismissLoading();
							showToast(R.string.operator_time_out);
						}
					});
   
            		if (countdownTimer != null) {
            			countdownTimer.cancel();
            		}
            	}            	
            }
        };
        countdownTimer.schedule(countdownTask, 0, 1000);
    }
	
	
	 class HistoryReplyReceiver extends BroadcastReceiver{

			@Override
			public void onReceive(Context context, Intent intent) {
				// Only "delphone" replies containing "200" are acted on; any other delphone reply
				// is ignored, and the loading dialog stays until the timeout.
				String message = intent.getExtras().getString("message");
				
				if (message.contains("delphone")){
					if (message.contains("200")){
						dismissLoading();
						showToast(R.string.boot_boon);
						if (countdownTimer != null) {
			            	countdownTimer.cancel();
						}
						
						// The ticked entries must leave the shown list before
						// deleteSelectedContacts clears the selection.
						for (SystemContactsEntity entity : selectedContacts){
							allContacts.remove(entity);
						}
						deleteSelectedContacts();
						if (adapter != null){
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
	    	
	    }
}
