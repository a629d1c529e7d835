/*
 * Country picker that lists entries from the countries string array, grouped by an initial letter,
 * with a search box and a letter side bar. onCreate must call initViews, then setListeners, then
 * loadCountries, because setListeners creates the list and adapter that loadCountries fills and
 * refreshes. Typing filters the adapter, and touching a side-bar letter jumps to that section.
 * Tapping a row returns its name and code to the caller and finishes.
 */
package com.jalriren.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriren.app.R;
import com.jalriren.app.ui.adapter.ContactListAdapter;
import com.jalriren.app.ui.entity.Contact;
import com.jalriren.app.ui.view.SideBar;
import com.jalriren.app.util.PinyinHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 国家区号界面
 * 
 */
public class CountryCodeActivity extends BaseActivity implements View.OnClickListener {

	private ListView listView;
	private ContactListAdapter adapter;
	private EditText searchEdit;
	private ImageView clearButton;
	/**
	 * Replaced with a new list in setListeners, and the adapter is built on that replacement, so
	 * entries must be added only after setListeners has run.
	 */
	private ArrayList<Contact> countryList = new ArrayList<Contact>();
	
	private TextView titleView;
	private SideBar sideBar = null;	//侧边字母表

	private void loadCountries() {
		String[] temp = getResources().getStringArray(R.array.countries);
		if (temp != null) {
			int length = temp.length;
			for (int i = 0; i < length; i++) {
				String str = temp[i];
				// Each entry is split at its first '(': the text before it, and the text between
				// it and the last character, are both trimmed. For "Abc (123)", idx is 4, which
				// gives "123" and "Abc". Entries with no '(' are skipped.
				int idx = str.indexOf("(");
				if (idx > -1) {
					String n1 = str.substring(idx + 1, str.length() - 1).trim();
					String n2 = str.substring(0, idx).trim();
					// The section tag is the first letter of the initial that PinyinHelper gives
					// for the whole entry, or "#" when that letter is not A to Z.
					String tag = getFirstLetter(PinyinHelper.getInitial(str));
					Contact contact = new Contact(n1, n2, tag);

					// 添加
					countryList.add(contact);
				}
			}
		}

		// Sorted by tag, with "#" last, before the adapter is told to redraw.
		Collections.sort(countryList, new CountryCodeComparator());
		adapter.notifyDataSetChanged();
	}

	protected void setListeners() {
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence sequence, int start, int arg2, int arg3) {
				if (TextUtils.isEmpty(searchEdit.getText())) {
					clearButton.setVisibility(View.GONE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
				}
				adapter.getFilter().filter(sequence);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		sideBar.setOnLetterTouchListener(new SideBar.OnLetterTouchListener() {

			@Override
			public void onTouchUp(String letters) {
				
			}
			
			@Override
			public void onLetterChanged(String letters, int touchY) {
				// Only the first character of the touched letter is used. A result of -1 means no
				// section starts with it, so the list stays where it is.
				int scrollPosition = adapter.positionForSection(letters.charAt(0));
				if (scrollPosition != -1) {
					listView.setSelection(scrollPosition);
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Contact c = (Contact) adapter.getItem(arg2);
				if (c != null) {
					Intent intent = new Intent();
					intent.putExtra("name", c.getCounryName());
					intent.putExtra("code", c.getCounryCode());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		countryList = new ArrayList<Contact>();
		adapter = new ContactListAdapter(countryList, this);
		listView.setAdapter(adapter);
	}

	/**
	 * 返回大写首字母, 非字母时返回#
	 * 
	 * @return String
	 */
	public String getFirstLetter(String chs) {
		// Null, empty or non-letter input yields "#". Upper-casing happens first, so for "beijing"
		// the character tested is 'B'.
		String letter = "#";
		if (chs != null && chs.length() > 0) {
			chs = chs.toUpperCase();
			try {
				char ch = chs.charAt(0);
				if (ch >= 'a' && ch <= 'z') {
					ch = (char) (ch - 'a');
					ch = (char) (ch + 'A');
				}
				if (ch <= 'Z' && ch >= 'A') {
					letter = String.valueOf(ch);
				} else {
					letter = "#";
				}
			} catch (Exception e) {
			}
		}
		return letter;
	}

	protected void initViews() {
		titleView = (TextView) findViewById(R.id.topbar_title_tv);
		titleView.setText(this.getString(R.string.title_select_country));
		sideBar = (SideBar) findViewById(R.id.act_phonebook_sidebar);
		listView = (ListView) findViewById(R.id.act_phone_book_listview);
		sideBar.initLetters();
		clearButton = (ImageView) findViewById(R.id.select_contact_clear);
		clearButton.setVisibility(View.GONE);
		searchEdit = (EditText) findViewById(R.id.select_contact_search_edit);
	}

	/** 按键点击事件 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.topbar_back_iv) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_countrycode);
		initViews();
		setListeners();
		loadCountries();
	}
	
	public class CountryCodeComparator implements Comparator<Contact> {
	    @Override
		public int compare(Contact c1, Contact c2) {    
	    	// Entries tagged "#" compare greater than any lettered one, so "A" against "#" returns
	    	// -1 and "#" goes last. Otherwise tags compare as strings, so "B" sorts after "A".
	    	if (c2.getLetter().equals("#") && !c1.getLetter().equals("#")) {
	    		return -1;
			} else if (c1.getLetter().equals("#") && !c2.getLetter().equals("#")) {
				return 1;
			}
	    	
	        return c1.getLetter().compareTo(c2.getLetter());
	    }

	}
}
