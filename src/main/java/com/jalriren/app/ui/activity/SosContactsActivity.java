/*
 * Edits a device's SOS numbers in three fixed phone fields, on top of the phone book screen it
 * extends. onCreate first looks up the views, then wires the picker, the clear buttons and
 * handler2, and only then asks the server for the saved numbers. The server reply and the system
 * contact picker both hand their results to handler2, which writes them into the fields on the UI
 * thread. submitContacts turns the fields into up to three entries and sends them as an SOS push
 * request, starting the inherited countdown first.
 */
package com.jalriren.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalriren.app.R;
import com.jalriren.app.protocol.ImPushManager;
import com.jalriren.app.protocol.MessageBuilder;
import com.jalriren.app.http.RequestFactory;
import com.jalriren.app.http.request.HttpRequest;
import com.jalriren.app.http.request.PostRequest;
import com.jalriren.app.http.callback.ResponseCallback;
import com.jalriren.app.ui.entity.SystemContactsEntity;
import com.jalriren.app.util.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sos 報警人
 */
public class SosContactsActivity extends SetPhoneBookActivity {

	private LinearLayout emptyLayout;
	private LinearLayout contactsLayout;
	private EditText phoneEdit1;
	private EditText phoneEdit2;
	private EditText phoneEdit3;
	private EditText[] phoneEdits;
	/**
	 * Passed to the contact picker as "max", and used by submitContacts to reject lists longer
	 * than this.
	 */
	private int maxContacts = 3; // 最多联系人人数

	private ImageView clearButton1;
	private ImageView clearButton2;
	private ImageView clearButton3;
	/**
	 * Contacts last returned by the system picker, kept so submitContacts can reuse a picked
	 * contact's name when a field still holds that contact's phone.
	 */
	private ArrayList<SystemContactsEntity> selectedContacts2 = new ArrayList<SystemContactsEntity>();
	/**
	 * What 100 does is fill fields in order from selectedContacts2; what 101 does is fill them by
	 * slot from the inherited selectedContacts.
	 */
	private Handler handler2;
	/**
	 * 从服务器获取手机号码
	 */
	private void loadFamilyContacts() {
		showLoading(getText(R.string.loading).toString());
		HttpRequest sosRequest = RequestFactory.createPostRequest();
		sosRequest.setUrl("https://server.example/user/SOS.php");
		((PostRequest) sosRequest).addParam("action", "search");
		((PostRequest) sosRequest).addParam("imei", app.getCurrentUser().getUsername());
		((PostRequest) sosRequest).setTag(this);
		((PostRequest) sosRequest).build().execute(new ResponseCallback() {
			@Override
			public void onResponse(JSONObject responseObj, int status, String message) {
				dismissLoading();
				// Only a non-zero callback status with a JSON body carrying "status" is handled; a
				// body status other than 200 shows the server's "content" text, and every other
				// case just ends once the spinner is gone.
				if (status != 0 && responseObj != null && responseObj.has("status")) {
					if (responseObj.optInt("status") != 200) {
						showToastText(responseObj.optString("content"));
					} else {
						JSONArray dataArey = responseObj.optJSONArray("data");
						if (dataArey!= null && dataArey.length() > 0) {
							for (int i=0;i<dataArey.length();i++){
								JSONObject contactsObj = dataArey.optJSONObject(i);
								if (contactsObj != null && contactsObj.length() > 0) {
									SystemContactsEntity contacts = new SystemContactsEntity();
									contacts.setPhone(contactsObj.optString("mobile"));
									// The server "id" becomes the entity type, which handler2
									// reads as a 1-based field slot, so id 2 fills phoneEdit2.
									contacts.setType(contactsObj.optInt("id"));
									// Entries without "user_name" get the name "1", the same
									// default that submitContacts uses.
									String str = "1";
									if (contactsObj.has("user_name")){
										str = contactsObj.optString("user_name");
									}
									contacts.setName(str);

									if (selectedContacts == null) {
										selectedContacts = new ArrayList<SystemContactsEntity>();
									}
									selectedContacts.add(contacts);
									// One 101 message is queued per parsed entry; each fills
									// fields from whatever selectedContacts holds when it is
									// handled and then clears it, so later messages can find an
									// empty list and change nothing.
									handler2.sendEmptyMessage(101);
								}
							}
						}
					}
				}
			}
        });
	}
	private void uploadFamilyContacts(){
		selectContactsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取系统通讯录联系人
                Intent i = new Intent(SosContactsActivity.this, SelectSystemContactsActivity.class);
                i.putExtra("max", maxContacts);
                // Request code 99 is the one onActivityResult checks before reading the picked
                // list.
                startActivityForResult(i, 99);
            }
        });
        clearButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneEdit1.setText("");
            }
        });

        clearButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneEdit2.setText("");
            }
        });

        clearButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneEdit3.setText("");
            }
        });

        // Each of the three watchers shows its clear button only while the matching field has
        // text, so an emptied field hides its clear icon again.
        phoneEdit1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.toString().length() > 0) {
                    clearButton1.setVisibility(View.VISIBLE);
                } else {
                    clearButton1.setVisibility(View.GONE);
                }
            }
        });

        phoneEdit2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.toString().length() > 0) {
                    clearButton2.setVisibility(View.VISIBLE);
                } else {
                    clearButton2.setVisibility(View.GONE);
                }
            }
        });

        phoneEdit3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.toString().length() > 0) {
                    clearButton3.setVisibility(View.VISIBLE);
                } else {
                    clearButton3.setVisibility(View.GONE);
                }
            }
        });
		// Built without an explicit Looper, so it is bound to the thread running onCreate and its
		// field updates run on the UI thread.
		handler2 = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    switch (msg.what) {
						case 100:
							int i100 = 0;
							// Fills fields in pick order and stops after three or at the end of
							// the list; picking a single contact sets only phoneEdit1 and leaves
							// the other two unchanged.
							while(selectedContacts2 != null && i100 < selectedContacts2.size() && i100 < 3) {
								phoneEdits[i100].setText(selectedContacts2.get(i100).getPhone());
								i100++;
							}
							break;
						case 101:
							int i101 = 0;
							while(selectedContacts != null && i101 < selectedContacts.size() && i101 < 3) {
								// Types 1 to 3 map to fields 1 to 3, whatever order the server
								// listed them in.
								phoneEdits[selectedContacts.get(i101).getType()-1].setText(selectedContacts.get(i101).getPhone());
								i101++;
							}
                            if (selectedContacts != null) {
                                // Clearing lets submitContacts find an empty list and rebuild
                                // entries from the fields rather than resending the loaded ones.
                                selectedContacts.clear();
                            }
							break;
						default:
							break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Returning false lets the Handler's own handleMessage run too, which by default
                // does nothing.
                return false;
            }
        });

    }


	/**
	 * Hides the inherited history and list views and shows the three-field layout; it must run
	 * before uploadFamilyContacts, which uses the fields and buttons looked up here.
	 */
	private void uploadSosContacts() {

		historyLayout.setVisibility(View.GONE);
		setTitleText(getString(R.string.sos_title));
		emptyView.setText(R.string.sos_tips);

		contactsLayout = (LinearLayout) findViewById(R.id.contactsLayout);
		emptyLayout = (LinearLayout) findViewById(R.id.contactsEmptyLayout);

		phoneEdit1 = (EditText) findViewById(R.id.phoneEdit1);
		phoneEdit2 = (EditText) findViewById(R.id.phoneEdit2);
		phoneEdit3 = (EditText) findViewById(R.id.phoneEdit3);
		clearButton1 = (ImageView) findViewById(R.id.clearButton1);
		clearButton2 = (ImageView) findViewById(R.id.clearButton2);
		clearButton3 = (ImageView) findViewById(R.id.clearButton3);

		// Array index i is the slot that submitContacts turns into type i+1 and that handler2
		// writes for type i+1.
		phoneEdits = new EditText[] {
				phoneEdit1, phoneEdit2, phoneEdit3,
		};
		contactsLayout.setVisibility(View.VISIBLE);
		emptyLayout.setVisibility(View.GONE);

		contactListView.setVisibility(View.GONE);
	}

	@Override
	public void submitContacts() {
		if (app.getCurrentUser() == null)
			return;
		Editable label = phoneEdit.getText();

		// The inherited phoneEdit may be empty; otherwise it must be 1 to 11 digits, so "138 0000"
		// is rejected with the mobile tips toast.
		if (!StringUtils.isEmpty(label.toString()) && !label.toString().matches("\\d{1,11}")) {
			showToast(R.string.mobile_tips);
			return;
		}

		// Entries are built from the fields only when nothing is pending in selectedContacts, for
		// example after handler2 has cleared the server's entries.
		if (this.selectedContacts == null || this.selectedContacts.size() <= 0) {
			this.selectedContacts = new ArrayList<SystemContactsEntity>();

			for (int i = 0; i < phoneEdits.length; i++) {
				// An empty field passes and still yields an entry with an empty phone, so a valid
				// form gives three entries of types 1, 2 and 3. With "13800000000", "" and "12ab"
				// the third field fails, the toast shows, the list is cleared and nothing is sent.
				if (phoneEdits[i].getText().toString().equals("") || phoneEdits[i].getText().toString().matches("\\d{1,11}")) {
					SystemContactsEntity contacts = new SystemContactsEntity();
					contacts.setType(i + 1);
					contacts.setName("1");// 默认添加
					// A field whose text equals a picked contact's phone takes that contact's
					// name; otherwise the name stays "1".
					for(int j=0;j<selectedContacts2.size();j++){
						if(phoneEdits[i].getText().toString().equals(selectedContacts2.get(j).getPhone())){
							contacts.setName(selectedContacts2.get(j).getName());
							break;
						}
					}
					contacts.setPhone(phoneEdits[i].getText().toString());

					this.selectedContacts.add(contacts);
				}else {
					showToast(R.string.mobile_tips);
					this.selectedContacts.clear();
					return;
				}
			}
		}
		if (this.selectedContacts != null && this.selectedContacts.size() > 0) {
			// Lists built from the three fields hold at most 3, equal to maxContacts, so this
			// limit only rejects longer lists already in selectedContacts.
			if (this.selectedContacts.size() > maxContacts) {
				showMessage(getString(R.string.select_max)
						+ this.maxContacts
						+ getString(R.string.select_max2));
				return;
			}
			showLoading(getText(R.string.setting).toString());
			startCountdown(); // 启动倒计时
			String callerId = app.userSession.getFullPhone(this);
			String imei = app.getCurrentUser().getUsername();
			MessageBuilder builder = new MessageBuilder();
			ImPushManager.sendRequest(this,
					builder.buildSos(builder.timeStamp(), callerId, imei, selectedContacts));

			refreshOnReply = true;
		} else {
			showToast(R.string.phonebook_mobile_null);
			return;
		}
		if (this.adapter != null) {
			this.adapter.clearSelection();
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null && resultCode == RESULT_OK) {
			if (requestCode == 99) {
				// Only results for request code 99 with data and RESULT_OK are read; a null list
				// keeps the previous picks.
				ArrayList<SystemContactsEntity> newUids = data.getParcelableArrayListExtra("select_contact_list");
				if (newUids != null) {
					selectedContacts2 = newUids;
					handler2.sendEmptyMessage(100);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// syncPhoneBook is already false while the parent's onCreate runs, whereas syncSos is set
		// only after it returns.
		syncPhoneBook = false;
		super.onCreate(savedInstanceState);
		syncSos = true;

		// Order matters: views first, then listeners and handler2, then the request whose callback
		// posts to handler2.
		uploadSosContacts();
		uploadFamilyContacts();
		loadFamilyContacts();
	}
}
