/*
 * Lets the user pick the weekdays on which something repeats. The "week" extra is a list of string
 * codes "0" to "6" for Monday to Sunday. initViews shows a check mark for each code present, and
 * each row tap toggles its mark and its code. Leaving, by the title icon or any key, returns the
 * list under "values" with RESULT_OK. At least one day always stays selected.
 */
package com.jalriren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalriren.app.BaseActivity;
import com.jalriren.app.R;

import java.util.ArrayList;

public class WeekActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleView;

	private Button rightButton;

	/**
	 * onCreate replaces this with the caller's list, so taps edit that list directly. Codes are
	 * compared as strings.
	 */
	private ArrayList selectedDays = new ArrayList();

	private RelativeLayout mondayRow;

	private RelativeLayout tuesdayRow;

	private RelativeLayout wednesdayRow;

	private RelativeLayout thursdayRow;

	private RelativeLayout fridayRow;

	private RelativeLayout saturdayRow;

	private RelativeLayout sundayRow;

	private ImageView mondayCheck;

	private ImageView tuesdayCheck;

	private ImageView wednesdayCheck;

	private ImageView thursdayCheck;

	private ImageView fridayCheck;

	private ImageView saturdayCheck;

	private ImageView sundayCheck;

	protected void initViews() {
		titleView = (TextView) findViewById(R.id.public_titlebar_title);
		titleView.setText(getString(R.string.repeat));
		rightButton = (Button) findViewById(R.id.public_titlebar_button_right);
		rightButton.setVisibility(View.GONE);

		mondayRow = (RelativeLayout) findViewById(R.id.monday);
		tuesdayRow = (RelativeLayout) findViewById(R.id.tuesday);
		wednesdayRow = (RelativeLayout) findViewById(R.id.wednesday);
		thursdayRow = (RelativeLayout) findViewById(R.id.thursday);
		fridayRow = (RelativeLayout) findViewById(R.id.friday);
		saturdayRow = (RelativeLayout) findViewById(R.id.saturday);
		sundayRow = (RelativeLayout) findViewById(R.id.sunday);

		mondayCheck = (ImageView) findViewById(R.id.monday_cb);
		tuesdayCheck = (ImageView) findViewById(R.id.tuesday_cb);
		wednesdayCheck = (ImageView) findViewById(R.id.wednesday_cb);
		thursdayCheck = (ImageView) findViewById(R.id.thursday_cb);
		fridayCheck = (ImageView) findViewById(R.id.friday_cb);
		saturdayCheck = (ImageView) findViewById(R.id.saturday_cb);
		sundayCheck = (ImageView) findViewById(R.id.sunday_cb);

		// Only selected marks are changed here; the others keep the layout's visibility. onClick
		// counts a mark as unselected only when it is INVISIBLE.
		if (selectedDays.indexOf("0") != -1) {
			mondayCheck.setVisibility(View.VISIBLE);
		}

		if (selectedDays.indexOf("1") != -1) {
			tuesdayCheck.setVisibility(View.VISIBLE);
		}
		if (selectedDays.indexOf("2") != -1) {
			wednesdayCheck.setVisibility(View.VISIBLE);
		}
		if (selectedDays.indexOf("3") != -1) {
			thursdayCheck.setVisibility(View.VISIBLE);
		}
		if (selectedDays.indexOf("4") != -1) {
			fridayCheck.setVisibility(View.VISIBLE);
		}

		if (selectedDays.indexOf("5") != -1) {
			saturdayCheck.setVisibility(View.VISIBLE);
		}
		if (selectedDays.indexOf("6") != -1) {
			sundayCheck.setVisibility(View.VISIBLE);
		}

	}

	protected void bindListeners() {

		mondayRow.setOnClickListener(this);
		tuesdayRow.setOnClickListener(this);
		wednesdayRow.setOnClickListener(this);
		thursdayRow.setOnClickListener(this);
		fridayRow.setOnClickListener(this);
		saturdayRow.setOnClickListener(this);
		sundayRow.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Returns the edited list under "values" and closes the screen.
		case R.id.public_titlebar_image_left:
			Intent intent = new Intent();
			intent.putStringArrayListExtra("values", selectedDays);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.monday:
			// With ["0"] selected, tapping Monday again finds a size of 1 and shows date_null
			// instead of removing it. With ["0","2"], the same tap leaves ["2"].
			if (mondayCheck.getVisibility() == View.INVISIBLE) {
				mondayCheck.setVisibility(View.VISIBLE);
				// New codes are appended, so the list follows tap order: from ["2"], tapping
				// Friday and then Monday gives ["2","4","0"].
				selectedDays.add("0");
			} else if (selectedDays.size() > 1) {
				mondayCheck.setVisibility(View.INVISIBLE);
				// remove with a String argument deletes the first matching code, not an index.
				selectedDays.remove("0");
			} else {
				showToast(R.string.date_null);
			}

			break;
		case R.id.tuesday:
			if (tuesdayCheck.getVisibility() == View.INVISIBLE) {
				tuesdayCheck.setVisibility(View.VISIBLE);
				selectedDays.add("1");
			} else if (selectedDays.size() > 1) {
				tuesdayCheck.setVisibility(View.INVISIBLE);
				selectedDays.remove("1");
			} else {
				showToast(R.string.date_null);
			}
			break;
		case R.id.wednesday:
			if (wednesdayCheck.getVisibility() == View.INVISIBLE) {
				wednesdayCheck.setVisibility(View.VISIBLE);
				selectedDays.add("2");
			} else if (selectedDays.size() > 1) {
				wednesdayCheck.setVisibility(View.INVISIBLE);
				selectedDays.remove("2");
			} else {
				showToast(R.string.date_null);
			}
			break;
		case R.id.thursday:
			if (thursdayCheck.getVisibility() == View.INVISIBLE) {
				thursdayCheck.setVisibility(View.VISIBLE);
				selectedDays.add("3");
			} else if (selectedDays.size() > 1) {
				thursdayCheck.setVisibility(View.INVISIBLE);
				selectedDays.remove("3");
			} else {
				showToast(R.string.date_null);
			}
			break;
		case R.id.friday:
			if (fridayCheck.getVisibility() == View.INVISIBLE) {
				fridayCheck.setVisibility(View.VISIBLE);
				selectedDays.add("4");
			} else if (selectedDays.size() > 1) {
				fridayCheck.setVisibility(View.INVISIBLE);
				selectedDays.remove("4");
			} else {
				showToast(R.string.date_null);
			}
			break;
		case R.id.saturday:
			if (saturdayCheck.getVisibility() == View.INVISIBLE) {
				saturdayCheck.setVisibility(View.VISIBLE);
				selectedDays.add("5");
			} else if (selectedDays.size() > 1) {
				saturdayCheck.setVisibility(View.INVISIBLE);
				selectedDays.remove("5");
			} else {
				showToast(R.string.date_null);
			}
			break;
		case R.id.sunday:
			if (sundayCheck.getVisibility() == View.INVISIBLE) {
				sundayCheck.setVisibility(View.VISIBLE);
				selectedDays.add("6");
			} else if (selectedDays.size() > 1) {
				sundayCheck.setVisibility(View.INVISIBLE);
				selectedDays.remove("6");
			} else {
				showToast(R.string.date_null);
			}
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_week);
		// A missing extra finishes the screen before views are bound, so onClick never works on a
		// null list.
		selectedDays = getIntent().getStringArrayListExtra("week");
		if (selectedDays == null) {
			finish();
			return;
		}
		initViews();
		bindListeners();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Intent intent = new Intent();
		intent.putStringArrayListExtra("values", selectedDays);
		setResult(RESULT_OK, intent);
		return super.onKeyDown(keyCode, event);
	}

}
