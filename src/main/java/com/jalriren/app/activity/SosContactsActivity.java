/*
 * Reuses the phone-book settings screen inherited from SetPhoneBookActivity to edit up to three
 * SOS numbers. onCreate switches the layout to the three-field SOS block, attaches listeners and
 * the message handler, and then asks the server for the stored SOS numbers. submitContacts builds
 * one SystemContactsEntity per field, taking names from contacts2 when a number matches, and sends
 * the whole list to the watch as a single command through RequestSender. contacts2 is filled from
 * the JSON returned by the code-99 activity result.
 */
package com.jalriren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.a.a.a.x;
import com.jalriren.app.R;
import com.jalriren.app.command.DeviceCommandBuilder;
import com.jalriren.app.command.RequestSender;
import com.jalriren.app.entity.SystemContactsEntity;
import com.jalriren.app.http.HttpUtil;
import com.jalriren.app.log.AppLogger;
import com.jalriren.app.util.JsonUtils;
import com.jalriren.app.util.StringUtil;

import java.util.ArrayList;

public class SosContactsActivity extends SetPhoneBookActivity {

	private LinearLayout llMain, llSos;

	EditText sosPhone1;

	EditText sosPhone2;

	EditText sosPhone3;

	ImageView deleteButton1;

	ImageView deleteButton2;

	ImageView deleteButton3;

	EditText[] phoneInputs;

	/**
	 * Filled only by onActivityResult for request 99; submitContacts searches it by exact phone
	 * number to copy the matching contact's name.
	 */
	ArrayList contacts2 = new ArrayList(); // 系统联系人缓存

	/**
	 * Checked against contacts.size() in submitContacts before anything is sent.
	 */
	int maxContacts2 = 3; // 支持的联系人个数限制

	Handler handler;

	/**
	 * Binds the SOS views and hides the inherited history, main and list areas. It must run before
	 * uploadSosContacts, which uses the fields bound here.
	 */
	private void uploadFamilyContacts() {
		historyLayout.setVisibility(View.GONE);
		showTitle(getString(R.string.sos_title));
		tipsText.setText(R.string.sos_tips);
		llSos = (LinearLayout) findViewById(R.id.sos_ll);
		llMain = (LinearLayout) findViewById(R.id.ll);
		sosPhone1 = (EditText) findViewById(R.id.et_sos1);
		sosPhone2 = (EditText) findViewById(R.id.et_sos2);
		sosPhone3 = (EditText) findViewById(R.id.et_sos3);
		deleteButton1 = (ImageView) findViewById(R.id.delete1);
		deleteButton2 = (ImageView) findViewById(R.id.delete2);
		deleteButton3 = (ImageView) findViewById(R.id.delete3);
		// The array order sets the entity ids in submitContacts: index 0 becomes id 1 and index 2
		// becomes id 3.
		phoneInputs = new EditText[] { sosPhone1, sosPhone2, sosPhone3 };
		llSos.setVisibility(View.VISIBLE);
		llMain.setVisibility(View.GONE);
		contactList.setVisibility(View.GONE);

	}

	private void uploadSosContacts() {
		phonebookAddLayout.setOnClickListener(new SosSaveListener(this));

		deleteButton1.setOnClickListener(new SosDelete1Listener(this));

		deleteButton2.setOnClickListener(new SosDelete2Listener(this));

		deleteButton3.setOnClickListener(new SosDelete3Listener(this));

		sosPhone1.addTextChangedListener(new SosPhone1Watcher(this));

		sosPhone2.addTextChangedListener(new SosPhone2Watcher(this));

		sosPhone3.addTextChangedListener(new SosPhone3Watcher(this));

		// onActivityResult sends message 100 to this handler after it refreshes contacts2.
		handler = new Handler(new SosHandlerCallback(this));

	}

	/**
	 * 获取大后方联系人信息
	 */
	private void fetchFamilyInfo() {
		showLoading(getText(R.string.loading).toString());
		x params = new x();
		// The "search" action with the current device's IMEI asks for the saved SOS list, and
		// SosContactsCallback receives the reply.
		params.b("action", "search");
		params.b("imei", AppSession.getCurrentDevice().getImei());
		HttpUtil.get("https://api.watchguard.example/user/SOS.php", params,
				new SosContactsCallback(this));

	}

	@SuppressWarnings("unchecked")
	@Override
	public void submitContacts() {
		// Without a selected device the method does nothing.
		if (AppSession.getCurrentDevice() != null) {
			Editable mobileEd = mobileInput.getText();
			// The inherited mobile field must be empty or 1 to 11 digits. For example,
			// "13800138000" passes, while "+8613800138000" fails the pattern and shows
			// mobile_tips.
			if (StringUtil.isEmpty(mobileEd.toString())
					|| mobileEd.toString().matches("\\d{1,11}")) {
				// The list is rebuilt from the three fields only when it is null or empty; a list
				// that already has entries is sent unchanged.
				if (contacts == null || contacts.size() <= 0) {
					contacts = new ArrayList();
					SystemContactsEntity entity;
					for (int i = 0; i < phoneInputs.length; i++) {

						// An empty field still yields an entity with an empty number, so three
						// valid fields always produce three entries with ids 1 to 3.
						if (phoneInputs[i].getText().toString().equals("")
								|| phoneInputs[i].getText().toString()
										.matches("\\d{1,11}")) {
							entity = new SystemContactsEntity();
							entity.setId(i + 1);
							// "1" is the fallback name. The first contact in contacts2 whose
							// number equals the field replaces it, and the break stops the search
							// there.
							entity.setContactsName("1");
							for (int j = 0; j < contacts2.size(); j++) {
								if (phoneInputs[i].getText().toString()
										.equals(((SystemContactsEntity) contacts2
												.get(j)).getPhoneNumber())) {
									entity.setContactsName(((SystemContactsEntity) contacts2
											.get(j)).getContactsName());
									break;
								}
							}
							
							entity.setPhoneNumber(phoneInputs[i].getText()
									.toString());
							contacts.add(entity);
						}  else {
							// One invalid field discards the entries already built, so a partial
							// list is never sent and the next attempt rebuilds from scratch.
							contacts.clear();
							showToast(R.string.mobile_tips);
							return;
						}
					
						
					}
					
					
				}if (contacts != null && contacts.size() > 0) {
					// With maxContacts2 at 3, a list of 4 or more is refused with the select_max
					// message, which embeds the limit.
					if (contacts != null && contacts.size() > maxContacts2) {
						showMessage(getString(R.string.select_max) + maxContacts2
								+ getString(R.string.select_max2));
					} else {
						showLoading(getText(R.string.setting).toString());
						startTimer();
						String senderImei = AppSession.getUser().getUsername(
								this);
						String targetImei = AppSession.getCurrentDevice().getImei();
						DeviceCommandBuilder builder = new DeviceCommandBuilder();
						// One command carries a new command id, the user's name as sender, the
						// device IMEI as target and the full contact list.
						RequestSender.send(
								this,
								builder.build(builder.newCommandId(), senderImei,
										targetImei, contacts));
						loadOnStart = true;
						if (contactsAdapter != null) {
							contactsAdapter.refresh();

						}
					}
				}else{
					showToast(R.string.phonebook_mobile_null);
				}
			} else {
				showToast(R.string.mobile_tips);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
				// Request 99 returns the picked contacts as a JSON string under "jsonStr". It
				// replaces contacts2 entirely before message 100 is posted.
				case 99:

					String jsonStr = data.getStringExtra("jsonStr");
					AppLogger.log(AppLogger.getInstance(),
							"SetPhoneBookActivity", "jsonStr" + jsonStr, null);
					if (jsonStr != null) {
						contacts2 = (ArrayList) JsonUtils.parseList(jsonStr,
								SystemContactsEntity.class);
						handler.sendEmptyMessage(100);
					}

					break;
				}

			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These flags are set after super.onCreate and before the setup calls. The setup calls run
		// in this order because uploadSosContacts needs the views bound by uploadFamilyContacts.
		fetchOnCreate = false;
		busy = true;
		uploadFamilyContacts();
		uploadSosContacts();
		fetchFamilyInfo();
	}

}
