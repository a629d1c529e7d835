/*
 * Lets the user pick a date, hour and minute on five wheel views and sends it to the device as a
 * set-system request. The picked value is kept in selectTime as a compact time code and shown as
 * readable text. initViews, the year and month listener and the reset button each update
 * selectTime, and submitDateTime sends it. After sending, a loading view stays up until either a
 * reply broadcast containing "setsys" arrives or a 60-second timer expires. The receiver and the
 * timer thread pass results to the main thread through handler messages 100 (failure) and 101
 * (timeout).
 */
package com.jalriren.app.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalriren.app.R;
import com.jalriren.app.protocol.ImPushManager;
import com.jalriren.app.protocol.MessageBuilder;
import com.jalriren.app.ui.view.wheel.NumericWheelAdapter;
import com.jalriren.app.ui.view.wheel.OnWheelChangedListener;
import com.jalriren.app.ui.view.wheel.WheelView;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class SetSysDatetimeActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {

	private RelativeLayout wheelLayout;
	private Timer timer;
	private TimerTask timerTask;
	private int seconds = 0;
	private boolean needFinish = false;
	private String selectTime = "";
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private WheelView wv_hours;
	private WheelView wv_mins;
	private TextView titleText;
	private TextView dateText;
	private Button confirmButton;
	private Button csys_reset;
	private Button csys_cancel;
	private Handler handler;

	/**
	 * 设置系统时间接收收到消息广播
	 */
	class SetSysReplyReceiver extends BroadcastReceiver {

		/**
		 * Any broadcast whose "message" extra contains "setsys" counts as the reply, and "200"
		 * anywhere in it counts as success. Either outcome stops the timeout timer so message 101
		 * is not sent afterwards.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String msg = intent.getExtras().getString("message");
			if (msg.contains("setsys")) {
				dismissLoading();
				if (msg.contains("200")) {
					showToast(R.string.set_datetime_success);
				} else {
					handler.sendEmptyMessage(100);
				}
				if (timer != null) {
					timer.cancel();
					seconds = 0;
				}
				if (needFinish) {
					finishDelayed();
				}
			}
		}
	}

	private SetSysReplyReceiver receiver;

	/**
	 * 返回某年某月有多少天
	 */
	private int getDaysInMonth(int year, int month) {
		// The month argument is 1-based and is shifted to Calendar's 0-based month. Day 1 is set
		// so the current day of month cannot push the date into the next month. For example, year
		// 2024 and month 2 give 29.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.MONTH, month - 1);
		return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 格式化日期时间
	 */
	private String formatDateTime(String year, String month, String day, String hour, String minute) {
		// Pads month, day, hour and minute to two digits and leaves the year unpadded. The result
		// is "code,display": for example 2024, 3, 5, 9, 7 gives "20240305-090700,2024-03-05
		// 09:07". Callers split it on the comma.
		if (month.length() <= 1)
			month = "0" + month;
		if (day.length() <= 1)
			day = "0" + day;
		if (hour.length() <= 1)
			hour = "0" + hour;
		if (minute.length() <= 1)
			minute = "0" + minute;

		String timeCode = year + month + day + "-" + hour + minute + "00";

		StringBuilder sb = new StringBuilder();
		sb.append(timeCode + ",").append(year + "-" + month + "-" + day + " " + hour + ":" + minute);

		return sb.toString();
	}

	public void initWheels(Calendar calendar) {
		// Wheel indexes map to values by offset: year index = year − 1935, month index = the
		// 0-based Calendar month, day index = day − 1, and hour and minute indexes equal their
		// values.
		int curYear = calendar.get(Calendar.YEAR);
		int curMonth = calendar.get(Calendar.MONTH);
		int curDate = calendar.get(Calendar.DAY_OF_MONTH);
		int curHours = calendar.get(Calendar.HOUR_OF_DAY);
		int curMins = calendar.get(Calendar.MINUTE);

		wv_year.setAdapter(new NumericWheelAdapter(1935, 2035));
		wv_year.setCurrentItem(curYear - 1935);
		wv_year.setCyclic(true);

		wv_month.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		wv_month.setCurrentItem(curMonth);
		wv_month.setCyclic(true);

		wv_day.setAdapter(new NumericWheelAdapter(1, getDaysInMonth(wv_year.getCurrentItem() + 1935, wv_month.getCurrentItem() + 1), "%02d"));
		wv_day.setCurrentItem(curDate - 1);
		wv_day.setCyclic(true);

		wv_hours.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		wv_hours.setCurrentItem(curHours);
		wv_hours.setCyclic(true);

		wv_mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		wv_mins.setCurrentItem(curMins);
		wv_mins.setCyclic(true);

		// Changing the year or month rebuilds the day wheel for that month's length, so February
		// shows 28 or 29 days. It then refreshes selectTime and the displayed text from all five
		// wheels.
		OnWheelChangedListener YMlistener = new OnWheelChangedListener() {

			public void onChanged(WheelView wheel) {
				wv_day.setAdapter(new NumericWheelAdapter(1, getDaysInMonth(wv_year.getCurrentItem() + 1935, wv_month.getCurrentItem() + 1), "%02d"));
				int curday = wv_day.getCurrentItem();
				wv_day.setCurrentItem(curday);

				String selectedTime = formatDateTime((wv_year.getCurrentItem() + 1935) + "", (wv_month.getCurrentItem() + 1) + "", (wv_day.getCurrentItem() + 1) + "", wv_hours.getCurrentItem() + "",
						wv_mins.getCurrentItem() + "");
				String[] text = selectedTime.split(",");
				selectTime = text[0];
				dateText.setText(text[1]);
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
			}
		};

		// Turning the day, hour or minute wheels changes neither selectTime nor the text. Those
		// values are only taken when the reset button is pressed.
		OnWheelChangedListener empListen = new OnWheelChangedListener() {

			@Override
			public void onScrollingFinished(WheelView view) {
			}

			@Override
			public void onChanged(WheelView wheel) {
			}
		};

		wv_year.addChangedListener(YMlistener);
		wv_month.addChangedListener(YMlistener);
		wv_day.addChangedListener(empListen);
		wv_hours.addChangedListener(empListen);
		wv_mins.addChangedListener(empListen);
	}

	protected void bindClickListeners() {
		dateText.setOnClickListener(this);
		csys_reset.setOnClickListener(this);
		csys_cancel.setOnClickListener(this);
	}

	/**
	 * Cancelling any earlier timer keeps one countdown running. The task ticks once a second from
	 * the start and, after 60 ticks, posts 101 and cancels itself.
	 */
	protected void startTimer() {
		if (timer != null) {
			timer.cancel();
			seconds = 0;
		}
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				seconds++;
				if (seconds >= 60) {
					handler.sendEmptyMessage(101);
					if (timer != null) {
						timer.cancel();
						seconds = 0;
					}
				}
			}
		};
		timer.schedule(timerTask, 0, 1000);
	}

	protected void initViews() {
		csys_cancel = (Button) findViewById(R.id.csys_cancel);
		csys_reset= (Button) findViewById(R.id.csys_reset);
		wheelLayout =(RelativeLayout) findViewById(R.id.wheelLayout);

		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText(getString(R.string.set_datetime_control));
		confirmButton = (Button) findViewById(R.id.bt_confirm);
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setText(getString(R.string.submit));

		dateText = (TextView) findViewById(R.id.tv_datetime);
		wv_mins= (WheelView) findViewById(R.id.wv_mins);
		wv_hours= (WheelView) findViewById(R.id.wv_hours);
		wv_year= (WheelView) findViewById(R.id.wv_year);
		wv_month= (WheelView) findViewById(R.id.wv_month);
		wv_day= (WheelView) findViewById(R.id.wv_day);
		
		// The same calendar instance seeds the wheels and the initial text, so both show the
		// current time when the screen opens.
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hours = calendar.get(Calendar.HOUR_OF_DAY);
		int mins = calendar.get(Calendar.MINUTE);
		initWheels(calendar);
		String selectedTime = formatDateTime(year + "", (month + 1) + "", day + "", hours + "", mins + "");
		String[] text = selectedTime.split(",");
		selectTime = text[0];
		dateText.setText(text[1]);
	}

	/**
	 * 100 reports a failed reply. 101 reports the timeout and also hides the loading view, which
	 * the receiver otherwise hides.
	 */
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 100:
			showToast(R.string.operation_failed);
			break;
		case 101:
			dismissLoading();
			showToast(R.string.operation_overtime);
			break;
		}
		return false;
	}

	/**
	 * 提交时间
	 */
	public void submitDateTime() {
		// The loading view and the timer start before the request goes out, so even a fast reply
		// finds the timer running and cancels it.
		showLoading(getText(R.string.operation_waiting).toString());
		startTimer();

		String account = app.userSession.getFullPhone(this);
		String deviceId = app.getCurrentUser().getUsername();

		MessageBuilder mb = new MessageBuilder();
		// The volume argument is null and the time argument is the stored code, e.g.
		// "20240305-090700".
		String reqMsg = mb.buildSetSys(mb.timeStamp(), account, deviceId,null, selectTime);
		ImPushManager.sendRequest(this, reqMsg);// 发送请求
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_confirm:
			submitDateTime();
			break;
		case R.id.bt_cancel:
			finish();
			break;
		case R.id.tv_datetime:
			// Toggles the wheel panel. The early return leaves it shown, and the next tap hides
			// it.
			if (wheelLayout.getVisibility() != View.VISIBLE) {
				wheelLayout.setVisibility(View.VISIBLE);
				return;
			}
			wheelLayout.setVisibility(View.GONE);
			break;
		case R.id.csys_reset:
			// Commits the current wheel values into selectTime and the text, then closes the
			// panel. csys_cancel closes it without touching selectTime.
			String selectedTime = formatDateTime((wv_year.getCurrentItem() + 1935) + "", (wv_month.getCurrentItem() + 1) + "", (wv_day.getCurrentItem() + 1) + "",
					wv_hours.getCurrentItem() + "", wv_mins.getCurrentItem() + "");
			String[] text = selectedTime.split(",");
			selectTime = text[0];
			dateText.setText(text[1]);
			wheelLayout.setVisibility(View.GONE);
			break;
		case R.id.csys_cancel:
			wheelLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c_sys_datetime);

		initViews();
		bindClickListeners();

		// The receiver is registered as not exported, so only broadcasts sent by this app reach
		// it.
		receiver = new SetSysReplyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalriren.app.im.REPLY_RECEIVED");
		registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);

		handler = new Handler(this);
	}

	@Override
	protected void onDestroy() {
		if (receiver != null) {
			this.unregisterReceiver(receiver);
		}
		if (timer != null) {
			timer.cancel();
			seconds = 0;
		}
		if (handler != null) {
			// Dropping pending 100 and 101 messages stops toasts from appearing after the activity
			// is gone.
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
}
