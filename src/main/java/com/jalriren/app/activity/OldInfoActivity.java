/*
 * Shows and edits one profile tied to an imei (nickname, phone, sex, birthday and header picture)
 * and posts changes to a server. onCreate reads the session entity and the intent extras, then
 * initViews fills the fields and date wheels and bindListeners wires them, with less wired when
 * readOnly is set. A picture flows through onActivityResult to startCrop and then
 * handleCropResult, which writes a 100x100 PNG and sets headerChanged. The title bar's right
 * button decides which request to send. That choice rests on state shared across methods: oldInfo,
 * sex, headerPath, birthdayChanged and headerChanged.
 */
package com.jalriren.app.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soundcloud.android.crop.Crop;
import com.jalriren.app.BaseActivity;
import com.jalriren.app.R;
import com.jalriren.app.dialog.DialogUtil;
import com.jalriren.app.entity.OldInfoEntity;
import com.jalriren.app.http.HttpUtil;
import com.jalriren.app.util.BitmapUtil;
import com.jalriren.app.util.FileUtil;
import com.jalriren.app.util.StringUtil;
import com.jalriren.app.view.RoundImageView;
import com.jalriren.app.view.wheel.NumericWheelAdapter;
import com.jalriren.app.view.wheel.WheelView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Calendar;

public class OldInfoActivity extends BaseActivity implements Handler.Callback, View.OnClickListener{
	/**
	 * Today's date, set in initViews; currentMonth is zero-based as Calendar returns it, so
	 * handleMessage adds 1 while onCreateDialog passes it unchanged to DatePickerDialog.
	 */
	int	currentYear;
	int	currentMonth;
	int	currentDay;
	private Button			cancelButton;
	private Button			confirmButton;
	private TextView		hintText;
	private RelativeLayout	datetimeLayout;
	private ImageView	titlebarLeftImage;
	private TextView		titleView;
	private Button			rightButton;
	private RoundImageView	headerImage;
	EditText		nicknameEdit;
	private EditText		phoneEdit;
	private EditText		imeiEdit;
	private RadioGroup		sexGroup;
	private RadioButton		maleButton;
	private RadioButton		femaleButton;
	TextView		birthdayView;
	private LinearLayout	dateLayout;
	WheelView		yearWheel;
	WheelView		monthWheel;
	WheelView		dayWheel;
	
	/**
	 * Year wheel bounds; a wheel item index is year minus minYear, so 1990 is item 55.
	 */
	private final int		minYear	= 1935;
	private final int		maxYear	= 2035;
	OldInfoEntity	oldInfo;
	/**
	 * Request 0x23cb crops from this path; a successful crop repoints it to tempPath, and that
	 * file is what gets uploaded.
	 */
	String			headerPath				= FileUtil.getAppDirectory() + File.separator + "old_header.jpg";
	private String	tempPath				= FileUtil.getAppDirectory() + File.separator + "old_temp.jpg";
	String			defaultHeaderPath		= FileUtil.getAppDirectory() + File.separator + "old_header.jpg";
	Handler			handler;

	/**
	 * Sent to the server as is; initViews also uses the stored value as a child index into
	 * sexGroup.
	 */
	String			sex						= "0";
	String			username;
	/**
	 * Together with headerChanged, decides in onClick whether any request is sent at all.
	 */
	boolean			birthdayChanged			= false;
	private boolean	headerChanged			= false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_old_info);
		handler = new Handler(this);
		oldInfo = AppSession.getOldInfo();
		username = AppSession.getAccount().getUsername(this);
		// Read before initViews and bindListeners because both branch on noBack, readOnly and
		// imei.
		noBack = getIntent().getBooleanExtra("no_back", false);
		readOnly = getIntent().getBooleanExtra("remark", false);
		imei = getIntent().getStringExtra("imei");
		initViews();
		bindListeners();
		
	}
	
	/**
	 * Day is set to 1 before the month so the lenient Calendar cannot roll over (the 31st in
	 * February would become March); daysInMonth(2024, 2) uses month index 1 and returns 29.
	 */
	private int daysInMonth(int year, int month) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.MONTH, month - 1);
		return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Pads a single-digit month or day with a leading zero, e.g. ("1990", "3", "7") gives
	 * "1990-03-07"; the year is kept as given.
	 */
	private String formatDate(String year, String month, String day) {
		if (month.length() <= 1) {
			month = "0" + month;
		}
		if (day.length() <= 1) {
			day = "0" + day;
		}
		return year + "-" + month + "-" + day;
	}

	/**
	 * On success shows the crop output, turns the drawable into a bitmap, scales it to 100x100,
	 * rotates it by the degree read from the crop file, and writes it as PNG to tempPath. Code 404
	 * shows the crop error as a toast; any other code is ignored.
	 */
	private void handleCropResult(int resultCode, Intent result) {
		if (resultCode == RESULT_OK) {
			headerImage.setImageDrawable(null);
			headerImage.setImageURI(Crop.getOutput(result));
			FileOutputStream b = null;
			try {
				headerImage.setDrawingCacheEnabled(true);
				Bitmap bitmap = BitmapUtil.drawableToBitmap(headerImage.getDrawable());
				Bitmap scale = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
				headerImage.setDrawingCacheEnabled(false);
				File tempFile = new File(tempPath);
				// The previous temp picture is removed before the new one is written.
				if (tempFile.exists()) {
					tempFile.delete();
				}
				Bitmap b2 = BitmapUtil.rotateBitmap(scale, BitmapUtil.readPictureDegree(Crop.getOutput(result).getPath()));
				headerImage.setImageBitmap(b2);
				b = new FileOutputStream(tempPath);
				b2.compress(Bitmap.CompressFormat.PNG, 100, b);
				// Only reached when every step above succeeded; an exception leaves headerPath and
				// headerChanged as they were.
				headerPath = tempPath;
				headerChanged = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					b.flush();
					b.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		} else if (resultCode == 404) {
			Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 0x64:
				birthdayView.setText(currentYear + "-" + (currentMonth + 1) + "-" + currentDay);
				if (oldInfo != null) {
					oldInfo.setBirthday(currentYear + "-" + (currentMonth + 1) + "-" + currentDay);
				}
				birthdayChanged = true;
				break;
			default:
				break;
		}
		return false;
	}

	/**
	 * Shows the stored picture URL when an entity exists, and always dismisses the progress
	 * dialog.
	 */
	private void loadHeaderImage() {
		if (oldInfo != null) {
			ImageLoader.getInstance().displayImage(oldInfo.getHeaderUrl(), headerImage);
		}
		dismissProgressDialog();
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		if (requestCode == 0x23ca && resultCode == Activity.RESULT_OK) {
			Uri source = data.getData();
			startCrop(source);
		} else if (requestCode == 0x23cb && resultCode == Activity.RESULT_OK) {
			Uri source = Uri.fromFile(new File(headerPath));
			startCrop(source);
		} else if (requestCode == 6709) {
			// result of the crop screen
			handleCropResult(resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * In readOnly mode only the nickname watcher is attached and the phone and sex controls are
	 * disabled. Otherwise the date buttons, header picture and date row also get this activity as
	 * click listener.
	 */
	protected void bindListeners() {
		if (!readOnly) {
			cancelButton.setOnClickListener(this);
			confirmButton.setOnClickListener(this);
			headerImage.setOnClickListener(this);
			dateLayout.setOnClickListener(this);
		} 
		nicknameEdit.addTextChangedListener(new NicknameWatcher(this)); 
		if (!readOnly) {
			phoneEdit.addTextChangedListener(new PhoneWatcher(this));
			sexGroup.setOnCheckedChangeListener(new SexCheckedListener(this));
		} else {
			phoneEdit.setEnabled(false);
			sexGroup.setEnabled(false);
			maleButton.setEnabled(false);
			femaleButton.setEnabled(false);
		}
	}

	/**
	 * Sends the profile to setinfo; mobile comes from oldInfo rather than phoneEdit, and birthday
	 * is the text in birthdayView. Sends nothing when oldInfo is null.
	 */
	final void submitInfo() {
		try {
			if (oldInfo != null) {
				RequestParams params = new RequestParams();
				String imei = oldInfo.getImei();
				params.put("user", username);
				params.put("imei", imei);
				params.put("nickname", nicknameEdit.getText().toString());
				params.put("sex", sex);
				params.put("mobile", oldInfo.getMobile());
				params.put("birthday", birthdayView.getText().toString());
				params.put("action", "cdma");
				HttpUtil.post("https://app-server.example/user/setinfo.php", params, new SetInfoCallback(this));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void initViews() {
		cancelButton = (Button) findViewById(R.id.cancel);
		confirmButton = (Button) findViewById(R.id.confirm);
		hintText = (TextView) findViewById(R.id.textView1);
		datetimeLayout = (RelativeLayout) findViewById(R.id.datetime_layout);
		titlebarLeftImage = (ImageView) findViewById(R.id.public_titlebar_image_left);
		if (noBack) {
			titlebarLeftImage.setVisibility(View.INVISIBLE);
		}
		titleView = (TextView) findViewById(R.id.public_titlebar_title);
		titleView.setText(getString(R.string.old_info_title));
		rightButton = (Button) findViewById(R.id.public_titlebar_button_right);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(getString(R.string.complete));
		headerImage = (RoundImageView) findViewById(R.id.riv_header_image);
		nicknameEdit = (EditText) findViewById(R.id.ev_nickname);
		// The hint shows the required marker in red after the field name.
		nicknameEdit.setHint(Html.fromHtml(getString(R.string.nickname_hint) + "（<font color=\"#ff0000\">" + getString(R.string.must_hint) + "</font>）"));
		phoneEdit = (EditText) findViewById(R.id.ev_phonenumber);
		phoneEdit.setHint(Html.fromHtml(getString(R.string.input_watch_number) + "（<font color=\"#ff0000\">" + getString(R.string.must_hint) + "</font>）"));
		imeiEdit = (EditText) findViewById(R.id.ev_imei);
		sexGroup = (RadioGroup) findViewById(R.id.rg_sex);
		maleButton = (RadioButton) findViewById(R.id.radioButton1);
		femaleButton = (RadioButton) findViewById(R.id.radioButton2);
		birthdayView = (TextView) findViewById(R.id.tv_birthday_year);
		dateLayout = (LinearLayout) findViewById(R.id.ll_date);
		Calendar calendar = Calendar.getInstance();
		currentYear = calendar.get(Calendar.YEAR);
		currentMonth = calendar.get(Calendar.MONTH);
		currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		// Read-only mode hides the hint and greys out fields that cannot be edited.
		if (readOnly) {
			hintText.setVisibility(View.GONE);
			phoneEdit.setTextColor(Color.parseColor("#aaaaaa"));
			birthdayView.setTextColor(Color.parseColor("#aaaaaa"));
			maleButton.setTextColor(Color.parseColor("#aaaaaa"));
			femaleButton.setTextColor(Color.parseColor("#aaaaaa"));
		}
		yearWheel = (WheelView) findViewById(R.id.years);
		monthWheel = (WheelView) findViewById(R.id.months);
		dayWheel = (WheelView) findViewById(R.id.day);
		// Starts from now; a stored birthday below overwrites it before setupDateWheels positions
		// the wheels.
		calendar = Calendar.getInstance();
		// An imei extra replaces the session entity with a new one holding only that imei, so the
		// fill-in block below is skipped.
		if (!StringUtil.isEmpty(imei)) {
			oldInfo = new OldInfoEntity();
			oldInfo.setImei(imei);
		}
		if (oldInfo != null) {
			imeiEdit.setText(oldInfo.getImei());
			try {
				if (StringUtil.isEmpty(imei)) {
					nicknameEdit.setText(oldInfo.getNickname(oldInfo.getImei()));
					try {
						nicknameEdit.setSelection(nicknameEdit.getText().toString().length());
					} catch (Exception e) {
					}
					phoneEdit.setText(oldInfo.getMobile());
					loadHeaderImage();
					if (!StringUtil.isEmpty(oldInfo.getSex())) {
						// The stored sex string is the radio index: "0" checks the first child and
						// "1" the second.
						RadioButton c = (RadioButton) sexGroup.getChildAt(Integer.parseInt(oldInfo.getSex()));
						c.setChecked(true);
						sex = oldInfo.getSex();
					}
					// A birthday starting with "0000" counts as unset; "1950-06-15" sets the
					// calendar to 1950, month index 5, day 15.
					if (!StringUtil.isEmpty(oldInfo.getBirthday()) && !oldInfo.getBirthday().startsWith("0000")) {
						birthdayView.setText(oldInfo.getBirthday());
						String[] parts = oldInfo.getBirthday().split("-");
						calendar.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		setupDateWheels(calendar);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancel:
				datetimeLayout.setVisibility(View.GONE);
				break;
			case R.id.confirm: {
				// Wheel items map back to values: day and month add 1, and year adds 1935
				// (minYear). Items (55, 2, 6) give "1990-03-07".
				String day = new StringBuilder().append(dayWheel.getCurrentItem() + 1).toString();
				String month = new StringBuilder().append(monthWheel.getCurrentItem() + 1).toString();
				String year = new StringBuilder().append(yearWheel.getCurrentItem() + 1935).toString();
				String birthday = formatDate(year, month, day);
				birthdayView.setText(birthday);
				birthdayChanged = true;
				datetimeLayout.setVisibility(View.GONE);
				break;
			}
			case R.id.riv_header_image:
				if (!readOnly) {
					DialogUtil.showListDialog(this, "", getResources().getStringArray(R.array.photo_menu), new PhotoMenuListener(this), true, null);
				}
				break;
			// Toggles the wheel panel; if no birthday is shown yet, today's date is filled in
			// first.
			case R.id.ll_date:
				if (datetimeLayout.getVisibility() == View.VISIBLE) {
					datetimeLayout.setVisibility(View.GONE);
				} else {
					if (StringUtil.isEmpty(birthdayView.getText().toString())) {
						final Calendar c = Calendar.getInstance();
						int year = c.get(Calendar.YEAR);
						int month = c.get(Calendar.MONTH);
						int day = c.get(Calendar.DAY_OF_MONTH);
						String birthday = formatDate(year + "", (month + 1) + "", day + "");
						birthdayView.setText(birthday);
					}
					datetimeLayout.setVisibility(View.VISIBLE);
				}
				break;
			// Needs a nickname, then a phone number. With an imei extra it always sends one
			// combined request. Otherwise the picture upload and info submit are separate
			// requests, each sent only if its flag is set. With neither flag set it just finishes,
			// so an edited nickname or phone alone sends nothing.
			case R.id.public_titlebar_button_right:
				if (!readOnly) {
					if (nicknameEdit == null || nicknameEdit.getText().toString().isEmpty()) {
						showToast(R.string.nickname_hint);
						return;
					}
					if (phoneEdit.getText().toString().isEmpty()) {
						showToast(R.string.input_watch_number);
					} else {
						if (!StringUtil.isEmpty(imei)) {
							if (oldInfo != null) {
								showProgressDialog(getString(R.string.uploading));
								// saveAttention attaches this picture only when headerChanged is
								// set.
								saveAttention(headerPath);
							}
							return;
						}
						if ((headerChanged || birthdayChanged) && oldInfo != null) {
							showProgressDialog(getString(R.string.uploading));
							if (headerChanged) {
								uploadHeader(headerPath);
							}
							if (birthdayChanged) {
								submitInfo();
							}
						} else {
							finish();
						}
					}
				} else {
					// In read-only mode the nickname is kept on the entity locally and nothing is
					// sent.
					if (oldInfo != null) {
						oldInfo.setNickname(nicknameEdit.getText().toString());
					}
					finish();
				}
				break;
			case R.id.public_titlebar_image_left:
				finish();
				break;
		}
	}

	/**
	 * Sets the ranges and current items of the three wheels from the given calendar. Year and
	 * month share one listener and the day wheel has its own.
	 */
	public void setupDateWheels(Calendar calendar) {
		int currentYear1 = calendar.get(Calendar.YEAR);
		int currentMonth1 = calendar.get(Calendar.MONTH);
		int currentDay1 = calendar.get(Calendar.DAY_OF_MONTH);
		int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
		int currentMinute = calendar.get(Calendar.MINUTE);

		yearWheel.setAdapter(new NumericWheelAdapter(minYear, maxYear));
		// E.g. 1990 becomes item 55.
		yearWheel.setCurrentItem(currentYear1 - minYear);
		yearWheel.setCyclic(true);
		monthWheel.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		// Calendar.MONTH is zero-based, which matches the item index of the 1 to 12 adapter.
		monthWheel.setCurrentItem(currentMonth1);
		monthWheel.setCyclic(true);
		// The day range comes from the selected year and month, so February 2023 gets 28 items.
		dayWheel.setAdapter(new NumericWheelAdapter(1, daysInMonth(yearWheel.getCurrentItem() + minYear, monthWheel.getCurrentItem() + 1), "%02d"));
		dayWheel.setCurrentItem(currentDay1 - 1);
		dayWheel.setCyclic(true);
		YearMonthWheelListener yearMonthListener = new YearMonthWheelListener(this);
		DayWheelListener dayListener = new DayWheelListener(this);
		yearWheel.addChangingListener(yearMonthListener);
		monthWheel.addChangingListener(yearMonthListener);
		dayWheel.addChangingListener(dayListener);
	}

	/**
	 * Sends the same fields as submitInfo, plus the picture when headerChanged is set, to
	 * attention_save; the callback also gets the imei.
	 */
	private void saveAttention(String headerPath2) {
		try {
			if (oldInfo != null) {
				RequestParams params = new RequestParams();
				String imei = oldInfo.getImei();
				params.put("user", username);
				params.put("imei", imei);
				params.put("nickname", nicknameEdit.getText().toString());
				params.put("sex", sex);
				params.put("mobile", oldInfo.getMobile());
				params.put("birthday", birthdayView.getText().toString());
				params.put("action", "cdma");
				if (headerChanged) {
					params.put("pic", new File(headerPath2));
				}
				HttpUtil.post("https://app-server.example/user/attention_save.php", params, new AttentionSaveCallback(this, imei));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends only user, imei, action and the picture file. RequestParams.put throws
	 * FileNotFoundException for a missing file, which is caught here, so no request is sent.
	 */
	private void uploadHeader(String headerPath2) {
		try {
			if (oldInfo != null) {
				RequestParams params = new RequestParams();
				String imei = oldInfo.getImei();
				params.put("user", username);
				params.put("imei", imei);
				params.put("action", "cdma");
				params.put("pic", new File(headerPath2));
				HttpUtil.post("https://app-server.example/user/upload.php", params, new UploadCallback(this, imei));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes a square crop to a "cropped" file in the cache directory; the result returns through
	 * onActivityResult with request code 6709.
	 */
	private void startCrop(Uri source) {
		Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
		Crop c = new Crop(source).output(destination);
		c.asSquare().start(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 1:
				dialog = new DatePickerDialog(this, dateSetListener, currentYear, currentMonth, currentDay);
				break;
		}
		return dialog;
	}

	private DatePickerDialog.OnDateSetListener	dateSetListener	= new DatePickerListener(this);

	private String								imei;
	private boolean								noBack			= false;
	boolean										readOnly		= false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && noBack) {
			showToast(R.string.set_old_message);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
