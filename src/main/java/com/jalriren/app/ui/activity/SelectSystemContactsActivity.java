/*
 * Lets the user pick several phone contacts and returns them to the caller as a parcelable list.
 * Contacts come from the app-wide cache or, after READ_CONTACTS is granted, from ContactsDao. The
 * load runs as a background task that stores a sort letter in each entity's email field, sorts
 * with '#' last, and fills the cache. The side bar jumps to a letter group and lists the distinct
 * first characters of that group's names as shortcuts, while the search box filters the adapter.
 * Confirm checks the count against the caller's max minus its existing count, unless no limit was
 * asked for.
 */
package com.jalriren.app.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jalriren.app.R;
import com.jalriren.app.dao.ContactsDao;
import com.jalriren.app.ui.adapter.IndexedContactAdapter;
import com.jalriren.app.ui.entity.SystemContactsEntity;
import com.jalriren.app.ui.view.SideBar;
import com.jalriren.app.util.DensityUtils;
import com.jalriren.app.util.PermissionUtils;
import com.jalriren.app.util.PinyinHelper;
import com.jalriren.app.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executors;

public class SelectSystemContactsActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleView;
	private SideBar sideBar;
	private LinearLayout letterOverlay;
	private TextView letterHint;
	private LinearLayout letterContainer;
	private ListView contactList;
	private EditText searchEdit;
	private CheckBox selectAllBox;
	private ImageView clearButton;
	private Button confirmButton;
	private ArrayList<SystemContactsEntity> contacts;
	private IndexedContactAdapter adapter;
	private Handler handler = new Handler();
	private boolean noMaxLimit = false;
	/**
	 * Remaining picks allowed: the caller's max minus the count it already holds, set in onCreate.
	 */
	private int maxSelectable = 10;
	private int existingCount = 0;
	/**
	 * The caller's total limit, used only in the over-limit message.
	 */
	private int maxCount = 10;

	/**
	 * Orders contacts by the sort letter kept in the email field, with '#' after every letter. For
	 * example, 'B' against '#' gives -1, so B comes first, and two '#' compare equal.
	 */
	public class ContactComparator implements Comparator<SystemContactsEntity> {

		@Override
		public int compare(SystemContactsEntity lhs, SystemContactsEntity rhs) {
			if (rhs.getEmail().equals("#") && lhs.getEmail().equals("#"))
				return 0;
			else if (rhs.getEmail().equals("#"))
				return -1;
			else if (lhs.getEmail().equals("#"))
				return 1;
			else
				return lhs.getEmail().compareTo(rhs.getEmail());
		}

	}

	/**
	 * 收集指定字母分组中联系人名称的首字符
	 */
	private List<String> collectGroupLetters(String letter) {
		// Walks the sorted contacts and, for members of the given group, adds once each the first
		// character of the name, or of the phone when the name is empty. For example, members
		// named Ann, Al and Eve give [A, E].
		List<String> letters = new ArrayList<>();
		for (int i = 0; i < contacts.size(); i++) {
			String name;
			SystemContactsEntity entity = contacts.get(i);
			if (!StringUtils.isEmpty(entity.getName()))
				name = entity.getName();
			else
				name = entity.getPhone();

			if (contacts.get(i).getEmail().equals((letter))) {
				if (!letters.contains(name.substring(0, 1)))
					letters.add(name.substring(0, 1));
				// Sorting keeps a group contiguous, so the scan stops at the last member, when the
				// next contact's letter differs.
				if (i < contacts.size() - 1 && !contacts.get(i + 1).getEmail().equals(contacts.get(i).getEmail())) {
					break;
				}
			}
		}
		return letters;
	}

	/**
	 * 加载联系人列表
	 */
	private void loadContacts() {
		// When the permission still has to be asked, loading waits for onRequestPermissionsResult
		// to call this again.
		if (PermissionUtils.requestPermissionsIfMissing(this, 4098, Manifest.permission.READ_CONTACTS))
			return;
		showProgressDialog("正在加载...");
		LoadContactsTask task = new LoadContactsTask();
		// Each call uses a fresh cached thread pool, so the read runs off the main thread; the
		// task is also handed to addTask.
		task.executeOnExecutor(Executors.newCachedThreadPool());
		addTask(task);
	}

	/**
	 * 为控件设置监听
	 */
	protected void setListeners() {
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear icon shows only while there is text, and each change reruns the
				// adapter filter.
				clearButton.setVisibility(TextUtils.isEmpty(searchEdit.getText()) ? View.GONE : View.VISIBLE);
				adapter.getFilter().filter(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
				if (checkBox != null) {
					boolean checked = !checkBox.isChecked();
					checkBox.setChecked(checked);
					// Toggles the row's checkbox and mirrors the state into the adapter;
					// updateSelection then recounts against the full contacts list.
					adapter.setChecked(position, checked);
					adapter.updateSelection(contacts);
				}
			}
		});
		sideBar.setOnLetterTouchListener(new SideBar.OnLetterTouchListener() {
			@Override
			@SuppressLint("StaticFieldLeak")
			public void onLetterChanged(final String letter, int y) {
				letterOverlay.setVisibility(View.VISIBLE);
				letterHint.setText(letter);
				// Group letters are collected on a background task, and currentLetter keeps the
				// touched letter for onPostExecute.
				AsyncTask<String, Integer, List<String>> task = new AsyncTask<String, Integer, List<String>>() {

					String currentLetter = "";

					@Override
					protected List<String> doInBackground(String... params) {
						currentLetter = params[0];
						return collectGroupLetters(params[0]);
					}

					@Override
					protected void onPostExecute(List<String> list) {
						if (list != null) {
							// Old shortcuts are removed, then one full-size centred view is added
							// per first character, each jumping to its section when tapped.
							letterContainer.removeAllViews();
							for (final String s : list) {
								TextView tv = new TextView(SelectSystemContactsActivity.this);
								ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
								tv.setLayoutParams(params);
								tv.setText(s);
								tv.setPadding(0, DensityUtils.dp2px(SelectSystemContactsActivity.this, 12), 0, DensityUtils.dp2px(SelectSystemContactsActivity.this, 12));
								tv.setPadding(0, DensityUtils.dp2px(SelectSystemContactsActivity.this, 12), 0, DensityUtils.dp2px(SelectSystemContactsActivity.this, 12));
								tv.setGravity(Gravity.CENTER);
								tv.setTextSize(19);
								tv.setBackgroundDrawable(null);
								letterContainer.addView(tv);
								tv.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										TextView t = (TextView) v;
										int position = adapter.getPositionForSection(t.getText().toString());
										if (position != -1) {
											contactList.setSelection(position);
										}
									}
								});
							}
						}
						// The list then scrolls to the start of the touched group, if the adapter
						// finds one.
						int index = adapter.getPositionForSectionChar(currentLetter.charAt(0));
						if (index != -1) {
							contactList.setSelection(index);
						}
						// Each touch schedules its own hide of the overlay 5 seconds later.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								letterOverlay.setVisibility(View.GONE);
							}
						}, 5000);
						super.onPostExecute(list);
					}
				};
				task.execute(letter);
			}

			@Override
			public void onTouchUp(String letter) {

			}
		});
	}

	/**
	 * Returns the uppercased first character when it is A to Z, and '#' otherwise. For example,
	 * "li" gives "L", while "3d" or null gives "#".
	 */
	public String getSortLetter(String text) {
		int letter = '#';
		if (text != null && text.length() > 0) {
			text = text.toUpperCase();
			try {
				char first = text.charAt(0);  //获取第一个字符
				if (first >= 'a' && first <= 'z') {
					first = (char) (first - 32);
				}
				if 	(first <= 'Z' && first >= 'A') {
					letter = first;
				}
			} catch (Exception e) {
			}
		}
		return String.valueOf((char)letter);
	}

	/**
	 * 初始化控件
	 */
	protected void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(getString(R.string.contact_title));
		confirmButton = (Button) findViewById(R.id.btn_ok);
		confirmButton.setVisibility(View.VISIBLE);
		clearButton = (ImageView) findViewById(R.id.iv_clear);
		clearButton.setVisibility(View.GONE);
		selectAllBox = (CheckBox) findViewById(R.id.check_box);
		searchEdit = (EditText) findViewById(R.id.et_search);
		sideBar = (SideBar) findViewById(R.id.side_bar);
		sideBar.setFocusLetter(0);
		letterOverlay = (LinearLayout) findViewById(R.id.ll_overlay);
		letterHint = (TextView) findViewById(R.id.tv);
		letterContainer = (LinearLayout) findViewById(R.id.ll_container);
		contactList = (ListView) findViewById(R.id.lv);
		contacts = new ArrayList<>();
		// A non-empty cache is copied by reference, so no permission or read is needed. Otherwise
		// loading starts here, and the adapter is created right after, before the task's
		// onPostExecute can run on the main thread.
		if (app.contacts != null && app.contacts.size() > 0) {
			contacts.addAll(app.contacts);
		} else {
			loadContacts();
		}
		adapter = new IndexedContactAdapter(contacts, this);
		contactList.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				// Selected flags are cleared before leaving, because these entities are the same
				// objects held in app.contacts and would otherwise stay marked on the next
				// opening.
				if (adapter.getSelectedContacts().size() > 0)
					for (SystemContactsEntity contacts : adapter.getSelectedContacts()) {
						contacts.setSelected(false);
					}
				finish();
				break;
			case R.id.btn_ok:
				// Nothing happens when zero contacts are selected. Going over the remaining
				// allowance shows the limit and keeps the screen open.
				int count = adapter.updateSelection(contacts);
				if (count == 0) return;
				if (!noMaxLimit && count > maxSelectable) {
					showMessage(getString(R.string.select_max) + maxCount + getString(R.string.select_max2));
					return;
				}
				Intent intent = new Intent();
				// The selected contacts go back under "select_contact_list" with RESULT_OK.
				intent.putParcelableArrayListExtra("select_contact_list", adapter.getSelectedContacts());
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;
			case R.id.check_box:
				// Select-all applies the box's state to every item and then recounts.
				adapter.setAllChecked(selectAllBox.isChecked());
				adapter.updateSelection(contacts);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_system_contacts);
		noMaxLimit = getIntent().getBooleanExtra("noMax", false);
		existingCount = getIntent().getIntExtra("count", 0);
		maxCount = getIntent().getIntExtra("max", 10);
		// For example, max 10 and count 3 leave 7 picks.
		maxSelectable = maxCount - existingCount;
		initViews();
		setListeners();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Any denied permission ends here; only request 4098, the contacts request made in
		// loadContacts, retries loading.
		for (int grantResult : grantResults) {
			if (grantResult != PackageManager.PERMISSION_GRANTED)
				return;
		}
		switch (requestCode) {
			case 4098:
				loadContacts();
				break;
		}
	}

	private class LoadContactsTask extends AsyncTask<Object, Integer, ArrayList<SystemContactsEntity>> {

		@Override
		protected void onPostExecute(ArrayList<SystemContactsEntity> list) {
			dismissLoading();
			// Loaded contacts are appended to the shared list that the adapter wraps.
			if (list != null && list.size() > 0) {
				contacts.addAll(list);
			}
			adapter.notifyDataSetChanged();
			if (app.contacts == null) {
				app.contacts = new ArrayList<>();
			}
			// The cache is replaced by this result, so the next opening copies it instead of
			// reading again.
			app.contacts = list;
			super.onPostExecute(list);
		}

		@Override
		protected ArrayList<SystemContactsEntity> doInBackground(Object... params) {
			ContactsDao dao = ContactsDao.getInstance();
			ArrayList<SystemContactsEntity> list = dao.readContacts(SelectSystemContactsActivity.this);
			if (list != null && list.size() > 0) {
				for (SystemContactsEntity systemContacts : list) {
					// Each contact's sort letter comes from the initial that PinyinHelper gives
					// for its name. It is stored in the email field, which the comparator and
					// collectGroupLetters read.
					String sortLetter = getSortLetter(PinyinHelper.getInitial(systemContacts.getName()));
					systemContacts.setEmail(sortLetter);
				}
				Collections.sort(list, new ContactComparator());
			}
			return list;
		}
	}
}
