/*
 * Lets the signed-in user edit nickname, gender, birthday and avatar, then sends the changes to
 * the server. onCreate takes the shared session profile, and initViews fills the widgets from it
 * and positions three birthday wheels. bindListeners then wires clicks and edits, and every edit
 * sets the changed flag. On submit, a new photo goes first through uploadAvatar, which chains into
 * saveProfile when fields also changed; otherwise saveProfile runs alone. The profile object is
 * updated only after the server answers with code 0, and the activity then finishes.
 */
package com.jalriren.app.ui.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalriren.app.R;
import com.jalriren.app.http.RequestFactory;
import com.jalriren.app.http.callback.ResponseCallback;
import com.jalriren.app.http.request.HttpRequest;
import com.jalriren.app.http.request.PostRequest;
import com.jalriren.app.ui.camera.SetIconActivity;
import com.jalriren.app.ui.entity.PersonInfo;
import com.makeramen.roundedimageview.RoundedImageView;
import com.jalriren.app.ui.view.wheel.NumericWheelAdapter;
import com.jalriren.app.ui.view.wheel.OnWheelChangedListener;
import com.jalriren.app.ui.view.wheel.WheelView;
import com.jalriren.app.util.ImageLoader;
import com.jalriren.app.util.StringUtils;

import java.io.File;
import java.util.Calendar;

import org.json.JSONObject;

public class PersonInfoActivity extends SetIconActivity implements View.OnClickListener, Handler.Callback {

	/**
	 * Same object as app.userSession (assigned in onCreate), so the setters called here change the
	 * session's profile directly.
	 */
	private PersonInfo userInfo;

	private Button cancelButton, confirmButton, submitButton;
	private RoundedImageView avatarView;
	private EditText nicknameEdit;
	private RadioGroup genderGroup;
	private LinearLayout birthdayLayout;
	private TextView titleText, birthdayText;

	/**
	 * Used by the dialog built in onCreateDialog(1); it stores the picked date and posts message
	 * 100 so that handleMessage updates the text through the handler.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener;
	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;
	private RelativeLayout pickerLayout;

	private Handler handler;
	/**
	 * Date taken from the dialog; month is zero-based as DatePicker reports it, and all three stay
	 * 0 until a date is set.
	 */
	private int year, month, day;
	/**
	 * Account key from getFullPhone, sent as the "user" param and used to build the prefs key and
	 * the sessions lookup.
	 */
	private String userId;

	/**
	 * Set by nickname, gender, birthday or wheel edits; if it is still false and there is no
	 * photo, submit just finishes without a request.
	 */
	private boolean changed = false;
	/**
	 * Gender code sent as "sex": "0" for the male button and "1" for the other; initViews also
	 * uses it as the radio group child index.
	 */
	private String gender = "0";

	public PersonInfoActivity() {
		// Built in the constructor, but handler is only assigned in onCreate, so this listener
		// must not fire before onCreate has run.
		dateSetListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int y, int m, int d) {
				year = y;
				month = m;
				day = d;
				handler.sendEmptyMessage(100);
			}

		};

	}

	/**
	 * Takes a one-based month and returns its length, e.g. (2024, 2) gives 29. The day is set to 1
	 * before the month so that a current day such as 31 cannot push the date into the following
	 * month.
	 */
	private int getDaysInMonth(int year, int month) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.MONTH, month - 1);
		return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Zero-pads a single-digit month and day: ("1990", "3", "7") gives "1990-03-07".
	 */
	private String formatDate(String y, String m, String d) {
		m = m.length() <= 1 ? "0" + m : m;
		d = d.length() <= 1 ? "0" + d : d;
		return y + "-" + m + "-" + d;
	}

	/**
	 * Also closes the loading dialog. The avatar URL is held in the profile's imei field, which
	 * uploadAvatar fills from "headimag".
	 */
	private void refreshAvatar() {
		dismissLoading();
		if (userInfo != null) {
			ImageLoader.load(avatarView, userInfo.getImei());
		}
	}

	/**
	 * Reads nickname, gender and the birthday text at send time. On code 0 it copies those same
	 * values into userInfo, shows success and finishes; otherwise it toasts the server text pwd.
	 */
	private void saveProfile() {
		HttpRequest request = RequestFactory.createPostRequest();
		request.setUrl("https://server.example/user/setinfo.php");
		((PostRequest) request).addParam("user", userId);
		((PostRequest) request).addParam("nickname", nicknameEdit.getText().toString());
		((PostRequest) request).addParam("sex", gender);
		((PostRequest) request).addParam("birthday", birthdayText.getText().toString());
		((PostRequest) request).addParam("action", "machine");
		((PostRequest) request).setContext(this);

		((PostRequest) request).build().execute(new ResponseCallback() {

			@Override
			public void onResponse(JSONObject path, int code, String pwd) {
				// Ends the loading state in both branches, whether it was started by onClick or
				// left open by uploadAvatar.
				dismissLoading();
				if (code == 0) {
					userInfo.setNickname(nicknameEdit.getText().toString());
					userInfo.setSex(gender);
					userInfo.setBirthday(birthdayText.getText().toString());
					showMessage(getString(R.string.personinfo_update_succ));
					finish();
				} else {
					showToastText(pwd);
				}
			}
		});
	}

	/**
	 * Sends the picked photo as the multipart field "pic"; when getPhotoFile returns null, the
	 * request is sent without a file.
	 */
	private void uploadAvatar() {
		HttpRequest request = RequestFactory.createPostRequest();
		request.setUrl("https://server.example/user/upload.php");
		((PostRequest) request).addParam("user", userId);
		((PostRequest) request).addParam("action", "machine");
		File photo = getPhotoFile();
		if (photo != null) {
			((PostRequest) request).addFile("pic", photo.getName(), photo);
		}
		((PostRequest) request).setContext(this);
		((PostRequest) request).build().execute(new ResponseCallback() {

			@Override
			public void onResponse(JSONObject path, int code, String pwd) {
				if (code == 0) {
					// The new avatar URL from data.headimag is stored in three places: the
					// profile, prefs under userId + "_account_header", and the sessions entry for
					// userId if there is one.
					if (path.has("data")) {
						JSONObject head = path.optJSONObject("data");
						userInfo.setImei(head.optString("headimag"));
						prefs.putString(userId + "_account_header", head.optString("headimag"));
						if (app.sessions.get(userId) != null) {
							app.sessions.get(userId).setImageUrl(head.optString("headimag"));
						}
					}
					// The loading dialog stays up while saveProfile runs, because saveProfile
					// dismisses it itself.
					if (changed) {
						saveProfile();
					} else {
						dismissLoading();
						showMessage(getString(R.string.personinfo_update_succ));
						finish();
					}
				} else {
					dismissLoading();
					showToastText(pwd);
				}
			}
		});
	}

	/**
	 * 照相或者选择照片后的回调函数
	 *
	 * @param uri
	 *            图片uri
	 * @param path
	 *            图片文件
	 * @param photoView
	 *            true 是头像
	 */
	@Override
	public void onPhotoReady(Uri uri, File path, boolean photoView) {
		// Only previews the picked image; nothing is sent until submit, where getPhotoFile decides
		// whether an upload happens.
		ImageLoader.load(avatarView, path.getAbsolutePath());
	}

	/**
	 * Wheel indexes are offsets: the year index is year minus 1935, the month index is the
	 * zero-based month, and the day index is day minus 1. For example, 1990-03-07 gives indexes
	 * 55, 2 and 6.
	 */
	public void setupWheels(Calendar calendar) {
		int y = calendar.get(Calendar.YEAR);
		int m = calendar.get(Calendar.MONTH);
		int d = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		OnWheelChangedListener dayListener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel) {
				changed = true;
			}

			@Override
			public void onChanging(WheelView wheel) {
			}
		};

		// Year and month changes rebuild the day wheel for the new month length
		OnWheelChangedListener listener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel) {
				// Rebuilds the day range for the selected month, e.g. February 2023 gives 1..28,
				// and then re-applies the current index to the new adapter.
				dayWheel.setAdapter(new NumericWheelAdapter(1, getDaysInMonth(yearWheel.getCurrentItem() + 1935, monthWheel.getCurrentItem() + 1), "%02d"));
				dayWheel.setCurrentItem(dayWheel.getCurrentItem());
				changed = true;
			}

			@Override
			public void onChanging(WheelView wheel) {
			}
		};

		// Covers 1935 through 2035, and 1935 is the same offset that onClick adds back when it
		// reads the wheel.
		yearWheel.setAdapter(new NumericWheelAdapter(1935, 2035));
		yearWheel.setCurrentItem(y - 1935);
		yearWheel.setCyclic(true);

		monthWheel.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		// Calendar.MONTH is already zero-based, so it maps directly to the wheel index.
		monthWheel.setCurrentItem(m);
		monthWheel.setCyclic(true);

		// Must run after the year and month wheels are positioned, because the day count comes
		// from their current items.
		dayWheel.setAdapter(new NumericWheelAdapter(1, getDaysInMonth(yearWheel.getCurrentItem() + 1935, monthWheel.getCurrentItem() + 1), "%02d"));
		dayWheel.setCurrentItem(d - 1);
		dayWheel.setCyclic(true);

		// The listeners are attached only after the initial positions are set, so the initial
		// setup does not mark the profile as changed.
		yearWheel.addChangedListener(listener);
		monthWheel.addChangedListener(listener);
		dayWheel.addChangedListener(dayListener);
	}

	protected void bindListeners() {
		this.cancelButton.setOnClickListener(this);
		this.confirmButton.setOnClickListener(this);
		this.avatarView.setOnClickListener(this);
		this.birthdayLayout.setOnClickListener(this);
		genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				changed = true;
				// The male button gives "0"; any other checked button gives "1".
				gender = group.getCheckedRadioButtonId() == R.id.male ? "0" : "1";
			}
		});
		this.nicknameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Attached in bindListeners after initViews has filled the text, so the initial
				// nickname does not set changed.
				changed = true;
			}
		});
	}

	protected void initViews() {
		this.cancelButton = (Button) findViewById(R.id.cancel_btn);
		this.confirmButton = (Button) findViewById(R.id.confirm_btn);
		this.pickerLayout = (RelativeLayout) findViewById(R.id.picker_layout);
		this.titleText = (TextView) findViewById(R.id.title_text);
		this.titleText.setText(getString(R.string.tab_me_personinfo));
		this.submitButton = (Button) findViewById(R.id.right_btn);
		this.submitButton.setVisibility(View.VISIBLE);
		this.avatarView = (RoundedImageView) findViewById(R.id.person_avatar_img);
		this.nicknameEdit = (EditText) findViewById(R.id.nickname_edit);
		this.genderGroup = (RadioGroup) findViewById(R.id.gender_group);
		this.birthdayLayout = (LinearLayout) findViewById(R.id.birth_layout);
		this.birthdayText = (TextView) findViewById(R.id.birth_text);

		// Runs before the text watcher exists, which keeps changed false.
		this.nicknameEdit.setText(userInfo.getNickname());
		// Moves the cursor to the end of the prefilled nickname.
		try {
			this.nicknameEdit.setSelection(this.nicknameEdit.getText().toString().length());
		} catch (Exception e) {
		}

		// The stored sex string is used as a child index of the group, so "0" checks the first
		// button and "1" the second; this runs before the check listener is attached.
		if (!StringUtils.isEmpty(userInfo.getSex())) {
			((RadioButton) this.genderGroup.getChildAt(Integer.parseInt(userInfo.getSex()))).setChecked(true);
			gender = userInfo.getSex();
		}

		Calendar calendar = Calendar.getInstance();
		// A birthday starting with "0000" counts as unset, and the wheels then start at today.
		if (!StringUtils.isEmpty(userInfo.getBirthday()) && !userInfo.getBirthday().startsWith("0000")) {
			try {
				this.birthdayText.setText(userInfo.getBirthday());
				// Expects the form "y-m-d"; the month is made zero-based for Calendar. If parsing
				// fails, the calendar stays at today even though the text was already set.
				String[] strings = userInfo.getBirthday().split("-");
				calendar.set(Integer.parseInt(strings[0]), Integer.parseInt(strings[1]) - 1, Integer.parseInt(strings[2]));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// refreshAvatar also dismisses loading.
		refreshAvatar();
		// The wheels are looked up here because setupWheels, called next, dereferences all three.
		this.yearWheel = (WheelView) findViewById(R.id.year);
		this.monthWheel = (WheelView) findViewById(R.id.month);
		this.dayWheel = (WheelView) findViewById(R.id.day);
		setupWheels(calendar);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 100:
				// Adds 1 to the zero-based month without padding, e.g. 1990, 2, 7 gives
				// "1990-3-7".
				this.birthdayText.setText(year + "-" + (month + 1) + "-" + day);
				this.userInfo.setBirthday(year + "-" + (month + 1) + "-" + day);
				changed = true;
				break;
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancel_btn:
				pickerLayout.setVisibility(View.GONE);
				break;
			case R.id.confirm_btn:
				// Turns the wheel indexes back into a date, e.g. 55, 2 and 6 give "1990-03-07".
				// Only the text changes here; userInfo takes the value after saveProfile succeeds.
				String birth =
						formatDate("" + (yearWheel.getCurrentItem() + 1935), "" + (monthWheel.getCurrentItem() + 1), "" + (dayWheel.getCurrentItem() + 1));
				this.birthdayText.setText(birth);
				changed = true;
				pickerLayout.setVisibility(View.GONE);
				break;
			case R.id.person_avatar_img:
				showPhotoPicker(true);
				break;
			case R.id.birth_layout:
				if (pickerLayout.getVisibility() == View.VISIBLE) {
					pickerLayout.setVisibility(View.GONE);
				} else {
					// If the birthday is empty when the picker opens, today's date is written in;
					// initViews already positioned the wheels at today in that case.
					if (StringUtils.isEmpty(birthdayText.getText().toString())) {
						Calendar calendar = Calendar.getInstance();
						int currentYear = calendar.get(Calendar.YEAR);
						int currentMonth = calendar.get(Calendar.MONTH);
						int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
						String birthday = formatDate("" + currentYear, "" + (currentMonth + 1), "" + currentDay);
						this.birthdayText.setText(birthday);
					}
					pickerLayout.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.right_btn:
				String nick = nicknameEdit.getText().toString();
				// An empty nickname blocks submit before any request is made.
				if (nick.isEmpty()) {
					showToast(R.string.personinfo_nick_notnull);
					return;
				}
				File photo = getPhotoFile();
				if (!changed && photo == null) {
					finish();
					return;
				}
				showLoading(getString(R.string.personinfo_updating));
				// With a photo, uploadAvatar runs first and calls saveProfile afterwards only if
				// changed is set.
				if (photo == null) {
					saveProfile();
				} else {
					uploadAvatar();
				}
				break;
			case R.id.left_btn:
				finish();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("PersonInfoActivity onCreate");
		setContentView(R.layout.activity_person_info);
		// The handler must exist before dateSetListener can post message 100.
		this.handler = new Handler(this);
		// The session must be non-null here, because userId and all the initial widget values come
		// from it.
		this.userInfo = this.app.userSession;
		this.userId = userInfo.getFullPhone(this);
		this.initViews();
		this.bindListeners();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case 1:
				// Opens at the year, month and day fields, which are 0 until a date has been
				// picked.
				return new DatePickerDialog(this, dateSetListener, year, month, day);
		}
		return null;
	}
}
