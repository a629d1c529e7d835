/*
 * Lets the session's user edit nickname, sex, birthday and avatar, then sends the changes to the
 * server. onCreate takes personInfo and username from AppSession, initViews fills the form and the
 * year/month/day wheels from personInfo, and bindListeners routes clicks to onClick. Avatar
 * changes go through onActivityResult: a gallery or camera result starts a crop, and the crop
 * result is scaled, rotated, saved to tempHeaderPath and marks headerChanged. Form edits set
 * infoChanged, and on save uploadHeader and submitInfo run only for the flags that are set; with
 * neither set the screen just closes.
 */
package com.jalriren.app.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.a.x;
import com.b.a.b.g_2;
import com.soundcloud.android.crop.Crop;
import com.jalriren.app.BaseActivity;
import com.jalriren.app.R;
import com.jalriren.app.dialog.DialogUtil;
import com.jalriren.app.entity.PersonInfoEntity;
import com.jalriren.app.http.HttpUtil;
import com.jalriren.app.util.BitmapUtil;
import com.jalriren.app.util.FileUtil;
import com.jalriren.app.util.StringUtil;
import com.jalriren.app.view.RoundImageView;
import com.jalriren.app.view.wheel.NumericWheelAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Calendar;

/**
 * 个人信息界面
 * 
 */
public class PersonInfoActivity extends BaseActivity implements Handler.Callback, View.OnClickListener {
	private TextView titleText;
	/**保存按钮*/
	private Button rightButton;
	/**头像*/
	private RoundImageView headerImage;
	/**昵称*/
	EditText nicknameEdit;
	/**性别*/
	private RadioGroup sexGroup;
	/**日期控件父视图*/
	private LinearLayout dateLayout;
	/**出生年月*/
	TextView birthdayText;
	/**出生日期窗体*/
	private RelativeLayout datetimeLayout;
	/**取消按钮*/
	private Button cancelButton;
	/**确定按钮*/
	private Button confirmButton;
	/**年*/
	com.jalriren.app.view.wheel.WheelView yearWheel;
	/**月*/
	com.jalriren.app.view.wheel.WheelView monthWheel;
	/**日*/
	com.jalriren.app.view.wheel.WheelView dayWheel;
	/**本地头像路径*/
	String headerPath = FileUtil.getImageDir() + File.separator +"person_header.jpg";
	/**最新头像路径*/
	private String tempHeaderPath = FileUtil.getImageDir() + File.separator +"person_temp.jpg";
	/**默认用户头像路径*/
	String defaultHeaderPath = FileUtil.getImageDir() + File.separator +"person_header.jpg";
	/**个人信息*/
	PersonInfoEntity personInfo;
	/**Handler 发消息通知UI*/
	Handler handler;
	
	/**
	 * Birthday parts used by handleMessage and onCreateDialog; birthMonth is zero-based, since
	 * handleMessage adds 1 before display.
	 */
	int birthYear;
	int birthMonth;
	int birthDay;
	/**信息已经改变*/
	boolean infoChanged = false;
	/**
	 * Set only after a crop result has been written to tempHeaderPath; on save it decides whether
	 * uploadHeader runs.
	 */
	private boolean headerChanged = false;
	String username;
	/**最小年*/
	private final int minYear = 1935;
	/**最大年*/
	private final int maxYear = 2035;
	/**性别*/
	String sex = "0";
	/** The call back listener */
	private DatePickerDialog.OnDateSetListener dateSetListener = new BirthdaySetListener(this);
	
	/**返回指定月份的天数*/
	private int getDaysInMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.MONTH, month - 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Zero-pads single-character month and day, so year, "3", "7" becomes year-03-07; longer parts
	 * pass through unchanged.
	 */
	private String formatDate(String year, String month, String day) {
		if (month.length() <= 1)
			month = "0" + month;
		if (day.length() <= 1)
			day = "0" + day;
		return year + "-" + month + "-" + day;
	}
	
	/**
	 * 裁切头像后将图像存储到本地
	 * 
	 * @param resultCode
	 */
	private void handleCropResult(int resultCode, Intent result) {
		// A result code of 404 only shows a toast, and any other code is ignored.
		if (resultCode == RESULT_OK) {
			// Drops the old drawable before the cropped image is shown and read back from the
			// view.
			headerImage.setImageDrawable(null);
			headerImage.setImageURI(Crop.a(result));
			FileOutputStream out = null;
			try {
				
				headerImage.setDrawingCacheEnabled(true);
				Bitmap bitmap = BitmapUtil.drawableToBitmap(headerImage.getDrawable());
				// The avatar is always stored at 100x100 pixels, whatever size the crop produced.
				bitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
				headerImage.setDrawingCacheEnabled(false);
				
				File file = new File(tempHeaderPath);
				if(file.exists()){
					file.delete();
				}
				String path = Crop.a(result).getPath();
				// The rotation comes from the cropped file's path, so a rotated source is turned
				// upright before it is saved.
				int degree = BitmapUtil.readPictureDegree(path);
				bitmap = BitmapUtil.rotateBitmap(bitmap,degree);
				headerImage.setImageBitmap(bitmap);
				out = new FileOutputStream(tempHeaderPath);
				
				// PNG is lossless, so the quality argument of 100 has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				// Pointing headerPath at the new file means the save handler uploads this image.
				headerPath = tempHeaderPath;
				headerChanged = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}finally{
				try {
					out.flush();
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (resultCode == 404) {
			Toast.makeText(this, Crop.b(result).getMessage(),Toast.LENGTH_SHORT).show();
		} 
	}
	
	/**根据URI 设置裁剪头像*/
	private void beginCrop(Uri source) {
		System.out.println("PersonInfoActivity beginCrop");
		// The crop output always goes to the same "cropped" file in the cache dir, overwriting any
		// earlier crop. onActivityResult routes request code 6709 to handleCropResult.
		Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
		new Crop(source).a(destination).a().a(this);
	}
	
	/**上传头像服务器*/
	private void uploadHeader(String path){
		// Sends user, action and the image file to the upload endpoint. A FileNotFoundException
		// raised while building the request is only printed, so no upload starts.
		try {
			x params = new x();
			params.a("user", username);
			params.a("action", "machine");
			params.a("pic", new File(path));
			HttpUtil.upload("https://server.example/user/upload.php", params, new UploadHeaderCallback(this));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**提交个人信息*/
	final void submitInfo(){
		// Sends the form's current values, not personInfo. The birthday is whatever birthdayText
		// shows and may be empty if never set.
		try {
			x params = new x();
			params.a("user", username);
			params.a("nickname", nicknameEdit.getText().toString());
			params.a("sex", sex);
			params.a("birthday", birthdayText.getText().toString());
			params.a("action","machine");
			HttpUtil.upload("https://server.example/user/setinfo.php", params, new SubmitInfoCallback(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**加载用户头像图片*/
	private void loadHeader(){
		// initImageLoader runs before the header URL from personInfo is passed along with
		// headerImage.
		initImageLoader();
		g_2.a().a(personInfo.getHeaderUrl(), headerImage);
	}
	
	/**
	 * 根据日期初始化年月日轮子
	 * 
	 * @param calendar
	 */
	public void initWheels(Calendar calendar) {
		// Hour and minute are read but not used for the wheels.
		int currentYear = calendar.get(Calendar.YEAR);
		int currentMonth = calendar.get(Calendar.MONTH);
		int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
		int currentMinute = calendar.get(Calendar.MINUTE);

		yearWheel.setAdapter(new NumericWheelAdapter(minYear, maxYear));
		// The calendar year must lie between minYear and maxYear for a valid index. Example: 1990
		// gives index 55.
		yearWheel.setCurrentItem(currentYear - minYear);
		yearWheel.setCyclic(true);
		
		monthWheel.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		// Calendar months are zero-based, matching the wheel's indices for the values 1 to 12.
		monthWheel.setCurrentItem(currentMonth);
		monthWheel.setCyclic(true);
		
		// Sizes the day list from the selected year and month, e.g. 30 entries for month 4.
		dayWheel.setAdapter(new NumericWheelAdapter(1, getDaysInMonth(yearWheel.getCurrentItem() + minYear, monthWheel.getCurrentItem() + 1), "%02d"));
		// Day d is index d - 1 because the day list starts at 1.
		dayWheel.setCurrentItem(currentDay - 1);
		dayWheel.setCyclic(true);

		// Year and month wheels share one listener, and the day wheel has its own.
		DateChangeListener wheelListener = new DateChangeListener(this);
		DayChangeListener dayListener = new DayChangeListener(this);
		
		yearWheel.addChangingListener(wheelListener);
		monthWheel.addChangingListener(wheelListener);
		dayWheel.addChangingListener(dayListener);
	}
	
	/**
	 * Needs personInfo to be set first, as onCreate does, because the form is filled from it.
	 */
	protected void initViews() {
		cancelButton = (Button) findViewById(R.id.cancel);
		confirmButton = (Button)findViewById(R.id.confirm);
		datetimeLayout = (RelativeLayout) findViewById(R.id.datetime_layout);
		
		titleText = (TextView) findViewById(R.id.public_titlebar_title);
		titleText.setText(getString(R.string.person_info_title));
		rightButton = (Button) findViewById(R.id.public_titlebar_button_right);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(getString(R.string.complete));
		
		headerImage = (RoundImageView)findViewById(R.id.riv_header_image);
		nicknameEdit = (EditText) findViewById(R.id.ev_nickname);
		sexGroup = (RadioGroup) findViewById(R.id.rg_sex);
		
		dateLayout = (LinearLayout) findViewById(R.id.ll_date);
		birthdayText = (TextView)findViewById(R.id.tv_birthday_year);
		
		nicknameEdit.setText(personInfo.getNickname());
		try {
			// Moves the cursor to the end of the prefilled nickname; any failure is ignored.
			nicknameEdit.setSelection(nicknameEdit.getText().toString().length());
		} catch (Exception e) {
			
		}
		if (!StringUtil.isEmpty(personInfo.getSex())) {
			((RadioButton) sexGroup.getChildAt(Integer.parseInt(personInfo.getSex()))).setChecked(true);
			sex = personInfo.getSex();
		}

		Calendar calendar = Calendar.getInstance();
		// Birthdays that are empty or start with "0000" are skipped, and the wheels then open on
		// today.
		if (!StringUtil.isEmpty(personInfo.getBirthday()) && !personInfo.getBirthday().startsWith("0000")) {
			try {
				// birthday年,月(1-12),日
				birthdayText.setText(personInfo.getBirthday());
				// Expects year-month-day. If any part fails to parse, the calendar is left
				// unchanged because all three are parsed before set is called.
				String[] bir = personInfo.getBirthday().split("-");
				calendar.set(Integer.parseInt(bir[0]), Integer.parseInt(bir[1]) - 1, Integer.parseInt(bir[2])); //月 需要减1
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		loadHeader();
		// year
		yearWheel = (com.jalriren.app.view.wheel.WheelView) findViewById(R.id.years);
		// month
		monthWheel = (com.jalriren.app.view.wheel.WheelView) findViewById(R.id.months);
		// day
		dayWheel = (com.jalriren.app.view.wheel.WheelView) findViewById(R.id.day);
		
		// The wheel views must be found above before initWheels uses them.
		initWheels(calendar);
	}

	/**
	 * Must run after initViews, because every view used here is assigned there.
	 */
	protected void bindListeners() {
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		headerImage.setOnClickListener(this);
		dateLayout.setOnClickListener(this);
		sexGroup.setOnCheckedChangeListener(new SexCheckListener(this));
		nicknameEdit.addTextChangedListener(new NicknameWatcher2(this));
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 100:
			// Unlike formatDate, there is no zero-padding here: birthYear Y, birthMonth 2,
			// birthDay 5 becomes Y-3-5. personInfo is updated to the same text.
			birthdayText.setText(new StringBuilder().append(birthYear).append("-").append(birthMonth + 1).append("-").append(birthDay).toString());
			personInfo.setBirthday(new StringBuilder().append(birthYear).append("-").append(birthMonth + 1).append("-").append(birthDay).toString());
			infoChanged = true;
			break;
		}
		// Returning false means the message is not treated as consumed.
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("PersonInfoActivity onActivityResult:" + requestCode);
		// 9162 carries a content URI in data. 9163 uses the photo already written to headerPath.
		// Both need RESULT_OK.
		if (requestCode == 9162 && resultCode == RESULT_OK) { // 从相册返回的数据
			beginCrop(data.getData());
		} else if (requestCode == 9163 && resultCode == RESULT_OK) { // 照相处理
			beginCrop(Uri.fromFile(new File(headerPath)));
		}else if (requestCode == 6709) { // 裁剪结果
			handleCropResult(resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_date:
			// A second tap on the date row hides the picker instead of reopening it.
			if (datetimeLayout.getVisibility() == View.VISIBLE) {
				datetimeLayout.setVisibility(View.GONE);
				return;
			}
			// An empty birthday is filled with today's date, padded by formatDate, before the
			// picker is shown.
			if (StringUtil.isEmpty(birthdayText.getText().toString())) {
				final Calendar c = Calendar.getInstance();
				int year = c.get(Calendar.YEAR); // 当前年
				int month = c.get(Calendar.MONTH); // 当前月
				int day = c.get(Calendar.DAY_OF_MONTH); // 当前日
				String mDate = formatDate(new StringBuilder().append(year).toString(), new StringBuilder().append(month + 1).toString(), new StringBuilder().append(day).toString());
				birthdayText.setText(mDate);
			}
			datetimeLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.public_titlebar_button_right:
			// An empty nickname blocks the whole save, including any pending avatar upload.
			if (nicknameEdit.getText().toString().isEmpty()) {
				showToast(R.string.nickname_hint);
				return;
			}	
			// One progress dialog covers both requests when both flags are set.
			if (headerChanged || infoChanged) {
				showProgress(getString(R.string.uploading));
			}
			if (headerChanged) {
				uploadHeader(headerPath);
			}
			if (infoChanged) {
				submitInfo();
			}
			// The screen closes here only when nothing changed; otherwise it stays open while
			// requests run.
			if (!infoChanged && !headerChanged) {
				finish();
			}
			break;
		case R.id.public_titlebar_image_left:
			finish();
			break;
		case R.id.cancel:
			datetimeLayout.setVisibility(View.GONE);
			break;
		case R.id.confirm:
			// Converts wheel indices back to values: year index + minYear, month and day index +
			// 1. Example: indices 55, 2, 6 give 1990-03-07.
			String date = formatDate(new StringBuilder().append((yearWheel.getCurrentItem() + minYear )).toString(),
					new StringBuilder().append((monthWheel.getCurrentItem() + 1 )).toString(),
					new StringBuilder().append((dayWheel.getCurrentItem() + 1 )).toString());
			birthdayText.setText(date);
			infoChanged = true;
			datetimeLayout.setVisibility(View.GONE);
			break;
		case R.id.riv_header_image:
			DialogUtil.showListDialog(this, "", getResources().getStringArray(R.array.photo_menu), new PhotoMenuListener2(this), true, null);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: handler and personInfo must exist before initViews, which reads
		// personInfo, and bindListeners needs the views.
		super.onCreate(savedInstanceState);
		System.out.println("PersonInfoActivity onCreate");
		setContentView(R.layout.activity_person_info);
		handler = new Handler(this);
		personInfo = AppSession.getPersonInfo();
		username = AppSession.getPersonInfo().getUsername(this);
		initViews();
		bindListeners();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			// Dialog id 1 opens on the stored birth fields; DatePickerDialog takes a zero-based
			// month, which matches birthMonth.
			dialog = new DatePickerDialog(this, dateSetListener, birthYear, birthMonth, birthDay);
			break;
		default:
			break;
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		System.out.println("PersonInfoActivity onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		System.out.println("PersonInfoActivity onPause");
		super.onPause();
	}

	@Override
	protected void onResume() {
		System.out.println("PersonInfoActivity onResume");
		super.onResume();
	}

	@Override
	protected void onStart() {
		System.out.println("PersonInfoActivity onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		System.out.println("PersonInfoActivity onStop");
		super.onStop();
	}

}
