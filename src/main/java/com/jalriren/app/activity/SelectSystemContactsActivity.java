/*
 * Lets the user pick phone contacts from a list and return them to the caller as JSON. onCreate
 * reads the "noMax", "count" and "max" extras and sets maxCount to max minus count before
 * initViews and bindListeners run. initViews copies the contacts cached in
 * AppSession.systemContacts, or starts ContactsLoadTask if that cache is null or empty. onClick
 * handles three buttons: back clears the selected flags, done checks the selection against
 * maxCount and returns a "jsonStr" extra with RESULT_OK, and select-all applies the checkbox
 * state.
 */
package com.jalriren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jalriren.app.BaseActivity;
import com.jalriren.app.R;
import com.jalriren.app.adapter.ContactsAdapter;
import com.jalriren.app.entity.SystemContactsEntity;
import com.jalriren.app.log.AppLogger;
import com.jalriren.app.util.StringUtil;
import com.jalriren.app.view.SideBar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class SelectSystemContactsActivity extends BaseActivity implements
		View.OnClickListener {

	// 标题
	private TextView titleText;
	// 完成按钮
	private Button rightButton;
	// 搜索框清除按钮
	private ImageView clearImage;
	// 全选按钮
	private CheckBox selectAllBox;
	// 右边字母面板
	private SideBar letterBar;
	// 搜索框
	EditText searchInput;
	// 字母提示弹窗
	LinearLayout popupLayout;
	// 字母提示
	TextView popupTopText;
	// 弹出名字面板scroll
	private ScrollView popupScroll;
	// 弹出名字面板container
	LinearLayout popupBottomLayout;
	Handler handler = new Handler();
	// 通讯录列表
	ListView contactsList;
	ArrayList contacts;
	ContactsAdapter contactsAdapter;
	// 是否不限制数量
	private boolean noMax = false;
	/**
	 * maxCount is the room left, max minus count; max itself is used only in the limit toast. For
	 * example, max 10 and count 3 allow 7 more.
	 */
	private int maxCount = 10;
	private int count = 0;
	private int max = 10;

	/**
	 * 获取指定字母下各联系人名字的首字
	 */
	final List getNamesByLetter(String letter) {
		// Collects the distinct first characters of names, or of phone numbers when the name is
		// empty, for contacts whose letter matches. Each matching contact needs a non-empty name
		// or number for substring(0, 1).
		List resultList = new ArrayList();
		for (int i = 0; i < contacts.size(); i++) {
			SystemContactsEntity systemContactsEntity = (SystemContactsEntity) contacts
					.get(i);
			String name = "";
			if (!StringUtil.isEmpty(systemContactsEntity.getContactsName())) {
				name = systemContactsEntity.getContactsName();
			} else {
				name = systemContactsEntity.getPhoneNumber();
			}
			if (((SystemContactsEntity) contacts.get(i)).getLetter().equals(
					letter)) {
				String fistStr = name.substring(0, 1);
				if (!resultList.contains(fistStr)) {
					resultList.add(fistStr);
				}
				// Stops at the last match that is followed by a different letter, so the list must
				// be grouped by letter. For example, letters A, A, B searched with "A" stop at
				// index 1.
				if (i < contacts.size() - 1) {
					if (!((SystemContactsEntity) contacts.get(i + 1)).getLetter().equals(((SystemContactsEntity) contacts.get(i)).getLetter())) {
						break;
					}
				}

			}
		}
		return resultList;
	}

	private void loadContacts() {
		showProgress("正在加载...");
		ContactsLoadTask loadTask = new ContactsLoadTask(this);
		// The task runs on a newly created cached thread pool and is then also handed to runTask.
		loadTask.executeOnExecutor(Executors.newCachedThreadPool(), null);
		runTask(loadTask);
	}

	/**
	 * 获取name的开头字母，非字母返回#
	 */
	public String getLetterOf(String name) {
		// 35 is the code of '#', the fallback for null, empty or non A-Z input. For example, "bob"
		// gives 'B', while "9x" or a name starting with a Chinese character gives '#'.
		int num = 35;
		if (name != null && name.length() > 0) {
			String str = name.toUpperCase();
			try {
				num = (int) str.charAt(0);
				if (num >= 'a' && num <= 'z') {
					num = (char) (num - 'a');
					num = (char) (num + 'A');
				}
				if (num > 'Z' || num < 'A') {
					num = 35;
				}
			} catch (Exception e) {
				num = 35;
			}
		}
		return String.valueOf((char) num);
	}

	protected void initViews() {
		titleText = (TextView) findViewById(R.id.public_titlebar_title);
		titleText.setText(getString(R.string.contact_title));

		rightButton = (Button) findViewById(R.id.public_titlebar_button_right);
		rightButton.setText(getString(R.string.complete));
		rightButton.setVisibility(View.VISIBLE);
		
		clearImage = (ImageView) findViewById(R.id.iv_text_clear);
		clearImage.setVisibility(View.GONE);

		selectAllBox = (CheckBox) findViewById(R.id.cb_select_all);

		searchInput = (EditText) findViewById(R.id.et_search_input);

		letterBar = (SideBar) findViewById(R.id.right_letter_bar);
		letterBar.setFocusLetter(0);
		popupLayout = (LinearLayout) findViewById(R.id.ll_letter_bar_poptip);
		popupTopText = (TextView) findViewById(R.id.tv_letter_bar_poptip_top);
		popupScroll = (ScrollView) findViewById(R.id.sv_letter_bar_poptip_bottom_scoll);
		popupBottomLayout = (LinearLayout) findViewById(R.id.ll_letter_bar_poptip_bottom);
		contactsList = (ListView) findViewById(R.id.lv_contacts_list);

		// Copies references into a new list. The entities themselves are shared with the cache,
		// which is why back clears their selected flags.
		contacts = new ArrayList();
		if (AppSession.systemContacts != null&& AppSession.systemContacts.size() > 0) {
			contacts.addAll(AppSession.systemContacts);
		} else {
			loadContacts();
		}

		// When loading, the adapter is first built over the still-empty list.
		contactsAdapter = new ContactsAdapter(contacts, this);
		contactsList.setAdapter(contactsAdapter);
	}

	// 绑定监听事件
	protected void bindListeners() {
		// 编辑框改变监听
		searchInput.addTextChangedListener(new SearchTextWatcher(this));

		contactsList.setOnItemClickListener(new ContactItemClickListener(this));

		// 字母栏触摸事件
		letterBar.setOnLetterTouchListener(new LetterTouchListener(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_titlebar_image_left:// 返回
			// 上次联系人状态重置
			if (contactsAdapter.getSelectedContacts().size() > 0) {
				for (SystemContactsEntity contacts : (ArrayList<SystemContactsEntity>) contactsAdapter
						.getSelectedContacts()) {
					contacts.setSelected(false);
				}
			}
			finish();
			break;
		case R.id.public_titlebar_button_right:// 完成
			// 选择联系人数量
			int selectCount = contactsAdapter.applySelection(contacts);
			if (selectCount == 0) {
				break;
			}
			// 最多限制只能选择max个数
			if (!noMax && (selectCount) > this.maxCount) {
				showToast(new StringBuilder(getString(R.string.select_max))
						.append(this.max).append(getString(R.string.select_max2)).toString());
				break;
			}
			Intent intent = new Intent();
			// The "jsonStr" extra holds the selected contacts serialized with fastjson.
			intent.putExtra("jsonStr", JSON.toJSONString(contactsAdapter
					.getSelectedContacts()));
			AppLogger.log(AppLogger.getInstance(), "SelectSystemContactsActivity","jsonStr" + JSON.toJSONString(contactsAdapter.getSelectedContacts()), null);

			this.setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.cb_select_all:// 全选
			// Sets every contact's selection to the checkbox state, then applies it to the
			// contacts list.
			contactsAdapter.selectAll(selectAllBox.isChecked());
			contactsAdapter.applySelection(contacts);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_system_contacts);
		noMax = getIntent().getBooleanExtra("noMax", false);
		count = getIntent().getIntExtra("count", 0);
		max = getIntent().getIntExtra("max",10);
		// If count is at least max, maxCount is zero or negative, and any non-empty selection is
		// refused unless noMax is set.
		this.maxCount = max-count;
		initViews();
		bindListeners();
	}

}
