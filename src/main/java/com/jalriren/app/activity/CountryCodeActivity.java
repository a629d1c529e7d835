/*
 * Shows a searchable list of countries with their dialing codes, grouped by first letter. onCreate
 * finds the views, then wires the search box, the letter side bar and item clicks, and creates the
 * adapter over a fresh list. loadCountryData then parses the country string array into entities,
 * sorts them with PinyinComparator and refreshes the adapter. loadCountryData fills the list the
 * adapter holds, so it must run after initListeners.
 */
package com.jalriren.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriren.app.BaseActivity;
import com.jalriren.app.R;
import com.jalriren.app.adapter.CountryAdapter;
import com.jalriren.app.entity.CounryEntity;
import com.jalriren.app.util.PinyinUtil;
import com.jalriren.app.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;

public class CountryCodeActivity extends BaseActivity implements
		View.OnClickListener {

	CountryAdapter countryAdapter;
	ListView countryListView;
	ImageView clearSearchButton;
	EditText searchInput;

	private TextView titleView;
	/**
	 * Reassigned in initListeners to the list handed to the adapter. Only that shared list is
	 * filled by loadCountryData.
	 */
	private ArrayList countryList = new ArrayList();

	private SideBar sideBar = null;

	private void loadCountryData() {
		String[] country_pinyin_list = getResources().getStringArray(
				R.array.counry_list);
		if (country_pinyin_list != null) {
			for (String item : country_pinyin_list) {
				// Entries without "(" are skipped. For example, "Abc(123)" gives index 3, the code
				// "123" (from index 4 up to the last character, dropping ")") and the name "Abc".
				int index = item.indexOf("(");
				if (index > -1) {
					String code = item.substring(index + 1, item.length() - 1)
							.trim();
					String counryName = item.substring(0, index).trim();
					// The pinyin, and so the index letter, is taken from the whole entry,
					// including the code part.
					String pinyin = PinyinUtil.getPinyin(item);
					String firstLetter = getFirstLetter(pinyin);
					CounryEntity coun = new CounryEntity(code, counryName,
							firstLetter);
					countryList.add(coun);
				}
			}
		}
		// The list is sorted before the adapter is told to redraw, so the first display is already
		// in letter order.
		Collections.sort(countryList, new PinyinComparator(this));
		countryAdapter.notifyDataSetChanged();
	}

	public String getFirstLetter(String pinyin) {
		// 35 is '#', the bucket for empty input or a first character outside A–Z. For example,
		// "zhong" gives "Z" and "1abc" gives "#".
		int letter = 35;
		try {
			if ((pinyin != null) && (pinyin.length() > 0)) {
				pinyin = pinyin.toUpperCase();
				letter = pinyin.charAt(0);
				if ((letter >= 97) && (letter <= 122))
					letter -= 32;
				else if ((letter < 65) || (letter > 90)) {
					letter = 35;
				}
			}
			return String.valueOf((char) letter);
		} catch (Exception e) {
		}
		return String.valueOf((char) letter);
	}

	protected void initViews() {

		titleView = (TextView) findViewById(R.id.public_titlebar_title);
		titleView.setText(getString(R.string.country_code_title));

		sideBar = (SideBar) findViewById(R.id.right_letter_bar);
		countryListView = (ListView) findViewById(R.id.lv_country_code_list);

		sideBar.initLetters();

		clearSearchButton = (ImageView) findViewById(R.id.iv_text_clear);
		// 8 is View.GONE, so the clear button starts hidden.
		clearSearchButton.setVisibility(8);
		searchInput = (EditText) findViewById(R.id.et_search_input);
	}

	protected void initListeners() {
		searchInput.addTextChangedListener(new SearchTextWatcher2(this));
		sideBar.setOnLetterTouchListener(new LetterTouchListener2(this));
		countryListView.setOnItemClickListener(new CountryItemClickListener(
				this));
		countryList = new ArrayList();
		countryAdapter = new CountryAdapter(countryList, this);
		countryListView.setAdapter(countryAdapter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.public_titlebar_image_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_country_code);
		initViews();
		initListeners();
		loadCountryData();
	}
}
