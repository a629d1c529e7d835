/*
 * Edits a device wearer's profile (nickname, mobile, IMEI, sex, birthday, avatar) and sends the
 * changes to the server. onCreate reads the intent flags and the current user, then initViews
 * fills the form and date wheels, and bindListeners wires the watchers that set the shared
 * modified flag. The title-bar submit button picks the path. With an imei extra it calls
 * submitNewInfo, which posts everything to attention_save and marks the user as admin. Otherwise
 * it calls uploadAvatarThenSave or saveInfo. Remark mode locks the other fields and stores the
 * nickname text as a remark in prefs.
 */
package com.jalriren.app.ui.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalriren.app.R;
import com.jalriren.app.http.RequestFactory;
import com.jalriren.app.http.callback.ResponseCallback;
import com.jalriren.app.http.request.PostRequest;
import com.jalriren.app.ui.camera.SetIconActivity;
import com.jalriren.app.ui.entity.OldPersonInfo;
import com.jalriren.app.ui.entity.SetAdminEntity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.jalriren.app.ui.view.wheel.WheelView;
import com.jalriren.app.util.AppBootstrap;
import com.jalriren.app.util.DateFormats;
import com.jalriren.app.util.ImageLoader;
import com.jalriren.app.util.StringUtils;

import java.io.File;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * 老人信息页
 */
public class OldInfoActivity extends SetIconActivity implements Handler.Callback, View.OnClickListener {

	/**
	 * Profile being edited. It comes from app.getCurrentUser(), or is a fresh OldPersonInfo whose
	 * username is the imei extra; when null, submits and most listeners do nothing.
	 */
	private OldPersonInfo user;

	/**
	 * Account phone from userSession.getFullPhone; sent as the "user" request param and used as
	 * the prefix of prefs keys.
	 */
	private String userId;

	/**
	 * 是否禁用返回按钮及返回键
	 */
	private boolean noBackButton;

	/**
	 * 备注模式，只可修改备注
	 */
	private boolean remarkMode;

	/**
	 * IMEI from the "imei" intent extra; a non-empty value routes submit to submitNewInfo and
	 * skips prefilling the form from user.
	 */
	private String imei;

	// region UI

	/**
	 * 返回按钮
	 * 
	 */
	private ImageView backButton;

	/**
	 * 标题
	 * 
	 */
	private TextView titleView;

	/**
	 * 提交按钮
	 * 
	 */
	private Button submitButton;

	/**
	 * 关闭时间组件按钮
	 * 
	 */
	private Button wheelCloseButton;

	/**
	 * 确定时间组件按钮
	 * 
	 */
	private Button wheelConfirmButton;

	/**
	 * 头像
	 * 
	 */
	private RoundedImageView avatarView;

	/**
	 * 昵称
	 * 
	 */
	private EditText nicknameEdit;

	/**
	 * 提示信息
	 * 
	 */
	private TextView hintView;

	/**
	 * 手机号
	 * 
	 */
	private EditText mobileEdit;

	/**
	 * 设备IMEI号
	 * 
	 */
	private EditText imeiEdit;

	/**
	 * 性别
	 * 
	 */
	private RadioGroup sexGroup;

	/**
	 * 生日行
	 * 
	 */
	private LinearLayout birthdayRow;

	/**
	 * 生日
	 * 
	 */
	private TextView birthdayView;

	/**
	 * 时间组件面板
	 * 
	 */
	private RelativeLayout wheelPanel;

	/**
	 * 年份滚轮
	 * 
	 */
	private WheelView yearWheel;

	/**
	 * 月份滚轮
	 * 
	 */
	private WheelView monthWheel;

	/**
	 * 日期滚轮
	 * 
	 */
	private WheelView dayWheel;

	/**
	 * 男
	 * 
	 */
	private RadioButton maleButton;

	/**
	 * 女
	 * 
	 */
	private RadioButton femaleButton;

	// endregion

	private Handler handler;

	/**
	 * Date backing the DatePickerDialog from onCreateDialog(1), written by dateSetListener; the
	 * month is zero-based as in Calendar, so 0 is January.
	 */
	private int pickedYear, pickedMonth, pickedDay;

	/**
	 * 信息是否修改，（决定是否返回、提交数据）
	 */
	private boolean modified = false;
	/**
	 * "0" for male and "1" for female; the prefill code also uses this string as the radio child
	 * index.
	 */
	private String sex = "0";

	/**
	 * 关闭界面，并且发送广播
	 * 
	 * @param isModifyInfo
	 *            广播中携带的 is_add_device 值
	 */
	private void finishWithBroadcast(boolean isModifyInfo) {
		//发送更改家属信息的广播
		Intent intent = new Intent("com.jalriren.app.ACTION_DEVICE_INFO_CHANGED");
		// True only from submitNewInfo; saveInfo and the avatar-only path send false.
		intent.putExtra("is_add_device", isModifyInfo);
		sendBroadcast(intent);
		//关闭当前activity
		finish();
	}

	/**
	 * 提交老人基本信息
	 * 
	 */
	private void submitNewInfo() {

		if (user == null) {
			return;
		}

		// Same fields as saveInfo, plus any new photo, posted to attention_save; mobile is read
		// from user, which the mobile watcher keeps in step with the edit text.
		PostRequest request = (PostRequest) RequestFactory.createPostRequest();
		request.setUrl("https://server.example/user/attention_save.php");
		request.addParam("user", userId);
		request.addParam("imei", user.getUsername());
		request.addParam("nickname", nicknameEdit.getText().toString());
		request.addParam("sex", sex);
		request.addParam("mobile", user.getMobile());
		request.addParam("birthday", birthdayView.getText().toString());
		request.addParam("action", "cdma");

		// getPhotoFile comes from SetIconActivity; null means no new photo was picked, so no file
		// part is added.
		File personIcon = getPhotoFile();
		if (personIcon != null) {
			request.addFile("pic", personIcon.getName(), personIcon);
		}

		request.setContext(this);

		request.build().execute(new ResponseCallback<JSONObject>() {

			@Override
			public void onResponse(JSONObject result, int code, String msg) {
				// 在这里执行响应后的逻辑
				dismissLoading();

				//修改成功
				if (code == 0) {
					// Remark and nickname both take the nickname text, so they match after a
					// successful save.
					user.setRemark(nicknameEdit.getText().toString());
					user.setNickname(nicknameEdit.getText().toString());
					user.setSex(sex);
					user.setBirthday(birthdayView.getText().toString());
					showToastById(R.string.txt_modify_success);

					// 设置头像地址,如果有新上传
					String photo_path = result.optString("photo_path");
					// Only a valid photo_path replaces the header URL, and it is also copied into
					// the session entry keyed by the imei field.
					if (ImageLoader.isValidUrl(photo_path)) {
						user.setHeaderUrl(photo_path);
						SetAdminEntity adminEntity = app.sessions.get(imei);
						if (adminEntity != null) {
							adminEntity.setImageUrl(photo_path);
						}
					}

					// 保存老人的imei
					// 当前设备IMEI
					prefs.putString(userId + "_oldinfo_imei", imei);
					// The IMEI is kept both in prefs under userId + "_oldinfo_imei" and on the
					// user before it is stored.
					user.setImei(imei);
					// A watch with no admin yet (AddAdminActivity's 300) is bound with this account as its admin
					user.setAdmin(true);
					// The user is stored through the secret helper before RESULT_OK is set and the
					// screen closes.
					app.getSecretHelper().insertUser(user);
					setResult(Activity.RESULT_OK);
					finishWithBroadcast(true);
				} else {
					showToastText(msg);
				}
			}
		});
	}

	/**
	 * Hides the loading indicator and reloads the avatar from user's header URL; initViews calls
	 * it while prefilling.
	 */
	private void refreshAvatar() {
		dismissLoading();

		if (user != null) {
			ImageLoader.load(avatarView, user.getHeaderUrl());
		}
	}

	/**
	 * 保存老人基本信息
	 */
	private void saveInfo() {

		if (user == null) {
			return;
		}

		// Posts only the text fields to setinfo. On success it updates the local user and closes
		// with is_add_device false; on failure it shows the server message.
		PostRequest request = (PostRequest) RequestFactory.createPostRequest();
		request.setUrl("https://server.example/user/setinfo.php");
		request.addParam("user", userId);
		request.addParam("imei", user.getUsername());
		request.addParam("nickname", nicknameEdit.getText().toString());
		request.addParam("sex", sex);
		request.addParam("mobile", user.getMobile());
		request.addParam("birthday", birthdayView.getText().toString());
		request.addParam("action", "cdma");

		request.setContext(this);

		request.build().execute(new ResponseCallback<JSONObject>() {

			@Override
			public void onResponse(JSONObject result, int code, String msg) {
				// 在这里执行响应后的逻辑
				dismissLoading();

				if (code == 0) {
					user.setRemark(nicknameEdit.getText().toString());
					user.setNickname(nicknameEdit.getText().toString());
					user.setSex(sex);
					user.setBirthday(birthdayView.getText().toString());
					showToastById(R.string.txt_save_success);
					finishWithBroadcast(false);
				} else {
					showToastText(msg);
				}
			}
		});
	}

	/**
	 * The first request carries only user, imei, action and the photo. The text fields follow in a
	 * second request (saveInfo) only when modified is true, so the loading indicator stays up
	 * across both calls.
	 */
	private void uploadAvatarThenSave() {
		if (user == null) {
			return;
		}

		PostRequest request = (PostRequest) RequestFactory.createPostRequest();
		request.setUrl("https://server.example/user/attention_save.php");
		request.addParam("user", userId);
		request.addParam("imei", user.getUsername());
		request.addParam("action", "cdma");

		File personIcon = getPhotoFile();

		if (personIcon != null) {
			request.addFile("pic", personIcon.getName(), personIcon);
		}

		request.setContext(this);

		// 在这里执行响应后的逻辑
		request.build().execute(new ResponseCallback<JSONObject>() {

			@Override
			public void onResponse(JSONObject result, int code, String msg) {

				if (code == 0) {
					// 设置头像成功
					String photo_path = result.optString("photo_path");
					if (ImageLoader.isValidUrl(photo_path)) {
						user.setHeaderUrl(photo_path);
						// Looked up by user.getUsername() rather than imei, since this path runs
						// only when the imei field is empty.
						SetAdminEntity adminEntity = app.sessions.get(user.getUsername());
						if (adminEntity != null) {
							adminEntity.setImageUrl(photo_path);
						}
					}

					// A changed text field or birthday chains to saveInfo, which closes the screen
					// on its own success; a photo-only change closes right away.
					if (modified) {
						saveInfo();
					} else {
						dismissLoading();
						finishWithBroadcast(false);
					}

				} else {
					dismissLoading();
					showToastText(msg);
				}
			}
		});
	}

	/**
	 * Shows the chosen local file at once; the upload happens only on submit, through
	 * getPhotoFile.
	 */
	@Override
	public void onPhotoReady(Uri uri, File photoFile, boolean isNew) {
		// 刷新头像
		ImageLoader.load(avatarView, photoFile.getAbsolutePath());
	}

	/**
	 * 初始化时间滚轮
	 *
	 */
	public void initWheels(Calendar calendar) {
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		// 年
		yearWheel.setAdapter(new com.jalriren.app.ui.view.wheel.NumericWheelAdapter(1935, 2035));
		// Wheel items are offset from 1935, so 1980 is item 45; the adapter spans 1935 to 2035,
		// which is 101 items.
		yearWheel.setCurrentItem(year - 1935);
		yearWheel.setCyclic(true);

		// 月
		monthWheel.setAdapter(new com.jalriren.app.ui.view.wheel.NumericWheelAdapter(1, 12, "%02d"));
		// Calendar.MONTH is zero-based like the wheel index, so March is item 2 and is shown as
		// "03".
		monthWheel.setCurrentItem(month);
		monthWheel.setCyclic(true);

		// 日
		dayWheel.setAdapter(new com.jalriren.app.ui.view.wheel.NumericWheelAdapter(1, daysInMonth(yearWheel.getCurrentItem() + 1935, monthWheel.getCurrentItem() + 1), "%02d"));
		// The day index is the day minus one; the day adapter was sized from the current year and
		// month, so February 2000 gives 29 items.
		dayWheel.setCurrentItem(day - 1);
		dayWheel.setCyclic(true);

		com.jalriren.app.ui.view.wheel.OnWheelChangedListener monthDayListener = new com.jalriren.app.ui.view.wheel.OnWheelChangedListener() {
			@Override
			public void onChanged(com.jalriren.app.ui.view.wheel.WheelView wheel) {
				// Rebuilds the day range when the year or month moves, so moving to February 2023
				// shrinks it to 28 days; the previous index is reapplied to the new adapter.
				dayWheel.setAdapter(new com.jalriren.app.ui.view.wheel.NumericWheelAdapter(1, daysInMonth(yearWheel.getCurrentItem() + 1935, monthWheel.getCurrentItem() + 1), "%02d"));
				dayWheel.setCurrentItem(dayWheel.getCurrentItem());

				modified = true;
			}

			@Override
			public void onScrollingFinished(com.jalriren.app.ui.view.wheel.WheelView wheel) {

			}
		};

		com.jalriren.app.ui.view.wheel.OnWheelChangedListener dateListener = new com.jalriren.app.ui.view.wheel.OnWheelChangedListener() {
			@Override
			public void onChanged(com.jalriren.app.ui.view.wheel.WheelView wheel) {
				modified = true;
			}

			@Override
			public void onScrollingFinished(com.jalriren.app.ui.view.wheel.WheelView wheel) {

			}
		};

		// Listeners are added after the initial setCurrentItem calls, so setting up the wheels
		// does not mark the form modified.
		yearWheel.addChangingListener(monthDayListener);
		monthWheel.addChangingListener(monthDayListener);
		dayWheel.addChangingListener(dateListener);
	}

	/**
	 * In remark mode the avatar, birthday row and wheel buttons get no click handler, and the
	 * mobile and sex listeners are replaced by disabling those controls.
	 */
	protected void bindListeners() {

		if (!remarkMode) {
			// 关闭时间组件
			wheelCloseButton.setOnClickListener(this);

			// 确定时间组件
			wheelConfirmButton.setOnClickListener(this);

			avatarView.setOnClickListener(this);
			birthdayRow.setOnClickListener(this);
		}

		// 实现文本监听
		nicknameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// In remark mode each keystroke is saved in prefs under userId_username_remark and
				// modified is left unchanged; otherwise the change only sets modified.
				if (remarkMode) {
					// 只监听备注改变
					if (user == null) {
						return;
					}
					prefs.putString(userId + "_" + user.getUsername() + "_remark", s.toString());
				} else {
					if (user == null) {
						return;
					}
					modified = true;
				}
			}
		});

		if (remarkMode) {
			// 备注模式下，其它字段都不可编辑
			mobileEdit.setEnabled(false);
			sexGroup.setEnabled(false);
			maleButton.setEnabled(false);
			femaleButton.setEnabled(false);
		} else {
			// 实现文本监听
			mobileEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (user == null) {
						return;
					}
					// Copied into user at once, because both submit requests read mobile from
					// user, not from the edit text.
					user.setMobile(s.toString());
					modified = true;
				}
			});

			sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (user == null) {
						return;
					}
					modified = true;

					// Any checked button other than rb_male gives "1".
					if (group.getCheckedRadioButtonId() == R.id.rb_male) {
						sex = "0";
					} else {
						sex = "1";
					}
				}
			});
		}

	}

	protected void initViews() {

		// 关闭时间组件
		wheelCloseButton = findViewById(R.id.btn_wheel_close);

		// 确定时间组件
		wheelConfirmButton = findViewById(R.id.btn_wheel_confirm);

		hintView = findViewById(R.id.tv_hint);
		wheelPanel = findViewById(R.id.w_panel);
		backButton = findViewById(R.id.image_back);
		// Hides only the image; onKeyDown separately blocks the hardware back key.
		if (noBackButton) {
			backButton.setVisibility(View.INVISIBLE);
		}

		titleView = findViewById(R.id.tv_title);
		titleView.setText(getString(R.string.txt_wearer_info));

		submitButton = findViewById(R.id.btn_title_rigth);
		submitButton.setVisibility(View.VISIBLE);

		avatarView = findViewById(R.id.iv_avatar);
		nicknameEdit = findViewById(R.id.et_nickname);

		nicknameEdit.setHint(Html.fromHtml(getString(R.string.txt_grandma_label) + "(<font color=\"#ff0000\">" + getString(R.string.txt_required) + "</font>)"));

		mobileEdit = findViewById(R.id.et_mobile);

		mobileEdit.setHint(Html.fromHtml(getString(R.string.txt_item_bind_mobile) + "(<font color=\"#ff0000\">" + getString(R.string.txt_required) + "</font>)"));

		imeiEdit = findViewById(R.id.et_imei);
		sexGroup = findViewById(R.id.rg_sex);
		maleButton = findViewById(R.id.rb_male);
		femaleButton = findViewById(R.id.rb_female);
		birthdayView = findViewById(R.id.tv_birthday);
		birthdayRow = findViewById(R.id.row_birthday);

		// The dialog date starts at today until a date is picked.
		Calendar calendar = Calendar.getInstance();
		pickedYear = calendar.get(Calendar.YEAR);
		pickedMonth = calendar.get(Calendar.MONTH);
		pickedDay = calendar.get(Calendar.DATE);

		if (remarkMode) {
			hintView.setVisibility(View.GONE);
			// 修改字段颜色为灰色
			mobileEdit.setTextColor(Color.parseColor("#aaaaaa"));
			birthdayView.setTextColor(Color.parseColor("#aaaaaa"));
			maleButton.setTextColor(Color.parseColor("#aaaaaa"));
			femaleButton.setTextColor(Color.parseColor("#aaaaaa"));
		}

		yearWheel = findViewById(R.id.y);
		monthWheel = findViewById(R.id.m);
		dayWheel = findViewById(R.id.d);
		Calendar c = Calendar.getInstance();

		// An imei extra replaces the current user with a bare profile, so the prefill branch below
		// is skipped and only the IMEI box is filled.
		if (!StringUtils.isEmpty(imei)) {
			user = new OldPersonInfo();
			user.setUsername(imei);
		}

		// Without a user, the wheels start at today and nothing else is filled.
		if (user == null) {
			initWheels(c);
			return;
		}

		imeiEdit.setText(user.getUsername());
		try {
			if (StringUtils.isEmpty(imei)) {
				// Remark mode shows this username's remark instead of the nickname.
				nicknameEdit.setText(remarkMode ? user.getRemarkOf(user.getUsername()) : user.getNickname());
				try {
					// 编辑光标置于最后
					nicknameEdit.setSelection(nicknameEdit.getText().toString().length());
				} catch (Exception e) {
				}

				mobileEdit.setText(user.getMobile());

				refreshAvatar();

				// The sex string picks the radio child: "0" checks the first, "1" the second; a
				// parse failure falls to the outer catch.
				if (!StringUtils.isEmpty(user.getSex())) {
					((RadioButton) sexGroup.getChildAt(Integer.parseInt(user.getSex()))).setChecked(true);
					sex = user.getSex();
				}

				// A birthday starting with "0000" is treated as unset.
				if (!StringUtils.isEmpty(user.getBirthday()) && !user.getBirthday().startsWith("0000")) {
					birthdayView.setText(user.getBirthday());

					// "1950-3-7" gives y=1950, m=2 (zero-based) and d=7 for the wheel calendar;
					// malformed text throws before c.set, so c stays at today.
					String birthdays[] = user.getBirthday().split("-");
					int y = Integer.parseInt(birthdays[0]);
					int m = Integer.parseInt(birthdays[1]) - 1;
					int d = Integer.parseInt(birthdays[2]);

					c.set(y, m, d);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Runs on both paths, including after a caught exception.
		initWheels(c);
	}

	/**
	 * 返回某年某月的最后一天
	 *
	 */
	private int daysInMonth(int year, int month) {
		// The day is set to 1 before the month so that a current date such as the 31st cannot roll
		// into the next month; for example, (2024, 2) returns 29.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.MONTH, month - 1);

		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 拼接日期，月和日不足两位时前补0
	 */
	private String formatDate(String year, String month, String day) {
		// ("1950", "3", "7") gives "1950-03-07"; only strings of length one or less are padded, so
		// an empty one becomes "0".
		return year + "-" + (month.length() <= 1 ? "0" + month : month) + "-" + (day.length() <= 1 ? "0" + day : day);
	}

	/**
	 * 时间选择监听
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		// Stores the picked values, then posts message 100 so the birthday is written in
		// handleMessage.
		public void onDateSet(DatePicker view, int year, int month, int day) {
			pickedYear = year;
			pickedMonth = month;
			pickedDay = day;
			handler.sendEmptyMessage(100);
		}
	};

	// region over-write

	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {
		case 100:
			// No zero padding here, unlike formatDate: 1950, month 2, day 7 gives "1950-3-7";
			// user's birthday is updated as well.
			birthdayView.setText(pickedYear + "-" + (pickedMonth + 1) + "-" + pickedDay);
			if (user != null) {
				user.setBirthday(pickedYear + "-" + (pickedMonth + 1) + "-" + pickedDay);
			}
			modified = true;
			break;
		}

		// Returning false lets the Handler's own handleMessage run after this callback.
		return false;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_wheel_close:
			wheelPanel.setVisibility(View.GONE);
			break;
		case R.id.btn_wheel_confirm:
			// Indices map back to values: year item 45, month item 2 and day item 6 give
			// "1980-03-07". Only the text view changes, and the submit requests read that view.
			String date = formatDate("" + (yearWheel.getCurrentItem() + 1935), "" + (monthWheel.getCurrentItem() + 1), "" + (dayWheel.getCurrentItem() + 1));
			birthdayView.setText(date);
			modified = true;
			wheelPanel.setVisibility(View.GONE);
			break;
		case R.id.iv_avatar:
			if (!remarkMode) {
				showPhotoPicker(true);
			}
			break;
		case R.id.row_birthday:
			if (wheelPanel.getVisibility() == View.VISIBLE) {
				wheelPanel.setVisibility(View.GONE);
			} else {
				// Opening the panel with no birthday fills in today's date, padded by formatDate.
				if (StringUtils.isEmpty(birthdayView.getText().toString())) {
					Calendar calendar = Calendar.getInstance();
					int year = calendar.get(Calendar.YEAR);
					int month = calendar.get(Calendar.MONTH);
					int day = calendar.get(Calendar.DATE);

					date = formatDate("" + year, "" + (month + 1), "" + day);
					birthdayView.setText(date);
				}
				wheelPanel.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.image_back:
			finish();
			break;
		case R.id.btn_title_rigth:
			if (!remarkMode) {
				// Nickname and mobile are both required; a missing one shows its label as a toast.
				if (nicknameEdit != null && !nicknameEdit.getText().toString().isEmpty()) {
					if (!mobileEdit.getText().toString().isEmpty()) {
						File photoFile = getPhotoFile();
						if (!StringUtils.isEmpty(imei)) {
							// IMEI binding path: with no photo and no edit, nothing happens and
							// the screen stays open.
							if (photoFile == null && !modified) {
								return;
							}
							if (null == user) {
								return;
							}
							showLoading(getString(R.string.txt_submit_info));
							submitNewInfo();
						} else {
							// Edit path: with nothing to send, the screen just closes.
							if (photoFile == null && !modified) {
								finish();
								return;
							}
							if (user == null) {
								finish();
								return;
							}
							showLoading(getString(R.string.txt_submit_info));

							// 上传图像并更新信息
							if (photoFile != null) {
								uploadAvatarThenSave();
							} else {
								// 直接更新信息
								saveInfo();
							}
						}
					} else {
						showToast(R.string.txt_item_bind_mobile);
					}
				} else {
					showToast(R.string.txt_grandma_label);
				}
			} else {
				// Remark mode sets the remark only on the in-memory user; the prefs copy was
				// already written by the nickname watcher.
				if (user != null) {
					user.setRemark(nicknameEdit.getText().toString());
				}
				finish();
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallows the back key and shows a hint when no_back was requested.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && noBackButton) {
			showToast(R.string.err_press_back_for_dialog);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);

		handler = new Handler(this);

		// The user, account and intent flags must be read before initViews, which branches on
		// them; bindListeners needs the views that initViews finds.
		user = app.getCurrentUser();
		userId = app.userSession.getFullPhone(this);
		// 取消默认返回
		noBackButton = getIntent().getBooleanExtra("no_back", false);
		remarkMode = getIntent().getBooleanExtra("remark", false);
		imei = getIntent().getStringExtra("imei");

		initViews();
		bindListeners();
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		switch (id) {
		case 1:
			// Only id 1 is handled; it opens at the picked date, with a zero-based month.
			return new DatePickerDialog(this, dateSetListener, pickedYear, pickedMonth, pickedDay);
		}
		return null;
	}

	// endregion

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears DateFormats.StoragePaths.internalDir each time the activity is destroyed.
		AppBootstrap.clearDir(DateFormats.StoragePaths.internalDir);
	}
}
