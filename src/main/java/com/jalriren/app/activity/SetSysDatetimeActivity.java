/*
 * Lets the user pick a date and time on five wheels and sends it to the device as a datetime
 * command. The chosen time is kept in two forms: a compact one in formattedTime for the command
 * and a readable one in datetimeText. Both are built by formatDateTime and start at the current
 * time. Sending shows loading, starts a one-second timeout timer and sends through RequestSender,
 * while replies arrive through the registered broadcast receiver. Failure and offline messages
 * reach handleMessage through messageHandler.
 */
package com.jalriren.app.activity;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalriren.app.BaseActivity;
import com.jalriren.app.R;
import com.jalriren.app.command.DeviceCommandBuilder;
import com.jalriren.app.command.RequestSender;
import com.jalriren.app.view.wheel.NumericWheelAdapter;
import com.jalriren.app.view.wheel.WheelView;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class SetSysDatetimeActivity extends BaseActivity implements Handler.Callback, View.OnClickListener {

	private TextView titleText;
	private android.widget.Button rightButton;
	
	/**
	 * 设置日期按钮
	 */
	private RelativeLayout datetimeLayout;
	
	TextView datetimeText;
	private android.widget.Button cancelButton;
	private android.widget.Button confirmButton;
	WheelView minuteWheel;
	WheelView hourWheel;
	WheelView yearWheel;
	WheelView monthWheel;
	WheelView dayWheel;

	/**
	 * Range of the year wheel. Index 0 is minYear, so a year maps to index year - minYear.
	 */
	private final int minYear = 1935;
	private final int maxYear = 2035;

	Timer timer;
	int tickCount = 0;
	private TimerTask timerTask;
	boolean busy = false;

	Handler messageHandler;

	private DatetimeReplyReceiver replyReceiver;

	/**
	 * Compact form of the chosen time, sent as the command payload.
	 */
	String formattedTime = "";

	/**
	 * The two message codes handled by handleMessage.
	 */
	private final int msgFailure = 101;
	private final int msgOffline = 100;

	/**
	 * Calendar fields 1, 5 and 2 are YEAR, DAY_OF_MONTH and MONTH. The day is set to 1 before the
	 * zero-based month, so a current day such as 31 cannot roll into the next month.
	 * getActualMaximum then gives the month's length, for example 29 for month 2 of a leap year.
	 */
	final int getDaysInMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(1, year);
		calendar.set(5, 1);
		calendar.set(2, month - 1);
		return calendar.getActualMaximum(5);
	}

	/**
	 * Pads one-digit parts with a leading zero and returns two forms joined by a comma. Example:
	 * Y, "3", "7", "9", "5" gives Y0307-090500,Y-03-07 09:05, with seconds always 00.
	 */
	final String formatDateTime(String year, String month, String day,
			String hour, String minute) {
		if (month.length() <= 1)
			month = "0" + month;

		if (day.length() <= 1)
			day = "0" + day;

		if (hour.length() <= 1)
			hour = "0" + hour;

		if (minute.length() <= 1)
			minute = "0" + minute;

		return year + month + day + "-" + hour + minute + "00" + "," + year
				+ "-" + month + "-" + day + " " + hour + ":" + minute;

	}

	public void initWheels(Calendar calendar) {
		// Calendar fields 1, 2, 5, 11 and 12 are YEAR, zero-based MONTH, DAY_OF_MONTH, HOUR_OF_DAY
		// and MINUTE.
		int currentYear = calendar.get(1);
		int currentMonth = calendar.get(2);
		int currentDay = calendar.get(5);
		int currentHour = calendar.get(11);
		int currentMinute = calendar.get(12);

		yearWheel.setAdapter(new NumericWheelAdapter(minYear, maxYear));
		yearWheel.setCurrentItem(currentYear - minYear);
		yearWheel.setCyclic(true);

		monthWheel.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));

		// The zero-based month is used directly as the index into 1..12.
		monthWheel.setCurrentItem(currentMonth);
		monthWheel.setCyclic(true);

		// The day range is sized from the year and month already on the wheels, so those two must
		// be set first.
		dayWheel.setAdapter(new NumericWheelAdapter(1, getDaysInMonth(
				(yearWheel.getCurrentItem() + minYear),
				(monthWheel.getCurrentItem() + 1)), "%02d"));
		// The index is day - 1 because the range starts at 1.
		dayWheel.setCurrentItem(currentDay - 1);
		dayWheel.setCyclic(true);

		hourWheel.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		hourWheel.setCurrentItem(currentHour);
		hourWheel.setCyclic(true);

		minuteWheel.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		minuteWheel.setCurrentItem(currentMinute);
		minuteWheel.setCyclic(true);

		// Year and month share one listener, and day, hour and minute share another.
		YearMonthChangedListener wheelListener = new YearMonthChangedListener(this);
		
		DayTimeChangedListener wheelListener2 = new DayTimeChangedListener(this);

		yearWheel.addChangingListener(wheelListener);
		monthWheel.addChangingListener(wheelListener);

		dayWheel.addChangingListener(wheelListener2);
		hourWheel.addChangingListener(wheelListener2);
		minuteWheel.addChangingListener(wheelListener2);

	}

	protected void initViews() {
		cancelButton = (Button) findViewById(R.id.cancel);
		confirmButton = (Button) findViewById(R.id.confirm);
		datetimeLayout = (RelativeLayout) findViewById(R.id.datetime_layout);
		titleText = (TextView) findViewById(R.id.public_titlebar_title);
		titleText.setText(getString(R.string.set_old_date_title));
		rightButton = (Button) findViewById(R.id.public_titlebar_button_right);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(getString(R.string.send));
		datetimeText = (TextView) findViewById(R.id.datetime);

		minuteWheel = (WheelView) findViewById(R.id.minute);
		hourWheel = (WheelView) findViewById(R.id.hour);
		yearWheel = (WheelView) findViewById(R.id.years);
		monthWheel = (WheelView) findViewById(R.id.months);
		dayWheel = (WheelView) findViewById(R.id.day);
		Calendar now = Calendar.getInstance();

		int currentYear = now.get(1);
		int currentMonth = now.get(2);
		int currentDay = now.get(5);
		int currentHour = now.get(11);
		int currentMinute = now.get(12);

		initWheels(now);

		// The month gets +1 because Calendar months are zero-based. The first half becomes
		// formattedTime and the second becomes the shown text.
		String[] datetime = formatDateTime(currentYear + "",
				(currentMonth + 1) + "", currentDay + "", currentHour + "",
				currentMinute + "").split(",");

		this.formattedTime = datetime[0];
		datetimeText.setText(datetime[1]);
	}

	protected void bindListeners() {
		datetimeText.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	/**
	 * 提交设置
	 */
	public void submitDateTime() {
		// Sends formattedTime as it is: the time the screen opened, until confirm replaces it.
		showLoading(getText(R.string.setting).toString());
		startTimer();
		String username = AppSession.getAccount()
				.getUsername(this);
		String imei = AppSession.getDevice().getImei();
		DeviceCommandBuilder builder = new DeviceCommandBuilder();
		String command = builder.buildDatetimeCommand(builder.nextSerial(),
				username, imei, null, this.formattedTime);
		RequestSender.send(this, command);
	}

	/**
	 * tickCount is set to zero only when a previous timer is replaced. The new task runs at once
	 * and then every second.
	 */
	protected void startTimer() {
		if (timer != null) {
			timer.cancel();
			tickCount = 0;
		}
		timer = new Timer();
		timerTask = new DatetimeTimeoutTask(SetSysDatetimeActivity.this);
		timer.schedule(timerTask, 0, 1000);
	}

	/**
	 * msgFailure also dismisses the loading dialog, while msgOffline only shows a toast.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case msgFailure:
			dismissLoading();
			showToast(R.string.set_failure);
			break;
		case msgOffline:
			showToast(
					R.string.set_failure_offline);
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.public_titlebar_button_right://发送 
			submitDateTime();
			break;
		case R.id.public_titlebar_image_left://返回 
			finish();
			break;
		case R.id.datetime:
			// Tapping the date text shows or hides the wheel panel.
			if(datetimeLayout.getVisibility()==View.VISIBLE){
				datetimeLayout.setVisibility(View.GONE);
			}else{
				datetimeLayout.setVisibility(View.VISIBLE);
			}
			
			break;
		case R.id.confirm:
			// Wheel indexes are turned back into values: the year adds minYear, the month and day
			// add 1, and the hour and minute are used as they are.
			String[] datetime = formatDateTime(
					(yearWheel.getCurrentItem() + minYear) + "",
					(monthWheel.getCurrentItem() + 1) + "",
					(dayWheel.getCurrentItem() + 1) + "",
					hourWheel.getCurrentItem() + "",
					minuteWheel.getCurrentItem() + "").split(",");
			this.formattedTime = datetime[0];
			datetimeText.setText(datetime[1]);
			datetimeLayout.setVisibility(View.GONE);
			break;
		// Cancel hides the panel without changing formattedTime.
		case R.id.cancel:
			datetimeLayout.setVisibility(View.GONE);
			break;
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_old_datetime);
		initViews();// 初始化控件
		bindListeners();// 绑定事件监听器
		replyReceiver = new DatetimeReplyReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.aliguli.jalriren.im.REPLY_RECEIVED");
		this.registerReceiver(replyReceiver, intentFilter);
		// messageHandler is created last, so messages for handleMessage can only be handled after
		// onCreate finishes.
		this.messageHandler = new Handler(this);
	}

	@Override
	protected void onDestroy() {// 解除广播接收器
		// The timer is cancelled before unregistering, so its task stops together with the screen.
		if (timer != null) {
			timer.cancel();
		}
		if (replyReceiver != null) {
			unregisterReceiver(replyReceiver);
		}
		super.onDestroy();
	}
	
}
