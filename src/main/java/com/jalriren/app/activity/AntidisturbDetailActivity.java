package com.jalriren.app.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalriren.app.BaseActivity;
import com.jalriren.app.R;
import com.jalriren.app.control.ControlSender;
import com.jalriren.app.control.ControlUtil;
import com.jalriren.app.entity.RemindEntity;
import com.jalriren.app.view.wheel.NumericWheelAdapter;
import com.jalriren.app.view.wheel.WheelView;
import com.jalriren.app.view.wheel.WheelViewRemind;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Edits eight do-not-disturb periods and the repeat days. The 16 text views in slotViews alternate
 * start (even index) and end (odd index). slotTimes holds their values, and "00:00" means unset.
 */
public class AntidisturbDetailActivity extends BaseActivity implements
        Handler.Callback, View.OnClickListener {
    private final int requestCode = 100;
    private final int refreshWhat = 101;
    private TextView titleView;
    private Button rightButton;
    private RelativeLayout repeatLayout;
    private TextView repeatView;
    private TextView slot1Start;
    private TextView slot1End;
    private TextView slot2Start;
    private TextView slot2End;
    private TextView slot3Start;
    private TextView slot3End;
    private TextView slot4Start;
    private TextView slot4End;
    private TextView slot5Start;
    private TextView slot5End;
    private TextView slot6Start;
    private TextView slot6End;
    private TextView slot7Start;
    private TextView slot7End;
    private TextView slot8Start;
    private TextView slot8End;
    RelativeLayout timeLayout;
    private Button cancelButton;
    private Button confirmButton;
    WheelView hourWheel;
    WheelView minuteWheel;
    String selectedTime = "";
    TextView selectedTimeView;
    int currentSlot;

    private List slotTimes = new ArrayList();
    List slotViews = new ArrayList();
    private List selectedSlots = new ArrayList();
    private ArrayList weekDays = new ArrayList();
    int slotIndex = 0;
    private String username;
    ReplyReceiver4 replyReceiver;
    private IntentFilter replyFilter;
    private Handler handler;
    private View.OnClickListener timeSlotListener;
    RemindEntity remindEntity = null;

    /**
     * Pads one-character parts with a leading zero, e.g. ("7", "5") gives "07:05".
     */
    final String formatTime(String hour, String minute) {
        String hourStr = hour;
        String minuteStr = minute;
        if (hour.length() <= 1) {
            hourStr = "0" + hour;
        }
        if (minute.length() <= 1) {
            minuteStr = "0" + minute;
        }
        return new StringBuilder(String.valueOf(hourStr)).append(":")
                .append(minuteStr).toString();
    }

    private String buildTimeString() {
        String s = "";
        // Pairs consecutive entries. With 16 entries this gives eight "[start-end]," groups, e.g.
        // "[08:00-09:30],[00:00-00:00],...". The final comma is then dropped. An empty slotTimes
        // would make substring(0, -1) throw, so this relies on initViews having filled it.
        for (int i = 0; i < slotTimes.size() - 1; i += 2) {
            s += "[" + slotTimes.get(i) + "-" + slotTimes.get(i + 1) + "],";
        }
        return s.substring(0, s.length() - 1);
    }

    public void initWheels(Calendar calendar) {
        // Both wheels start at the given calendar's hour and minute. They are cyclic, so scrolling
        // past 23 or 59 wraps to 0.
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = calendar.get(Calendar.MINUTE);

        // 小时轮
        NumericWheelAdapter hourAdapter = new NumericWheelAdapter(0, 23, "%02d");
        hourWheel.setAdapter(hourAdapter);
        hourWheel.setCurrentItem(currentHour);
        hourWheel.setLabel("");
        hourWheel.setCyclic(true);

        // 分钟轮
        NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(0, 59, "%02d");
        minuteWheel.setAdapter(minuteAdapter);
        minuteWheel.setCurrentItem(currentMinute);
        minuteWheel.setLabel("");
        minuteWheel.setCyclic(true);

        // 添加监听器
        WheelChangeListener2 wheelListener = new WheelChangeListener2(this);

        hourWheel.addChangingListener(wheelListener);
        minuteWheel.addChangingListener(wheelListener);
    }

    protected void initViews() {
        titleView = (TextView) findViewById(R.id.public_titlebar_title);
        titleView.setText(getString(R.string.antidisturb_set));
        rightButton = (Button) findViewById(R.id.public_titlebar_button_right);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(getString(R.string.complete));
        repeatLayout = (RelativeLayout) findViewById(R.id.rl_repeat);
        repeatView = (TextView) findViewById(R.id.repeat);
        timeLayout = (RelativeLayout) findViewById(R.id.datetime_layout);
        minuteWheel = (WheelViewRemind) findViewById(R.id.minute);
        hourWheel = (WheelViewRemind) findViewById(R.id.hour);
        cancelButton = (Button) findViewById(R.id.cancel);
        confirmButton = (Button) findViewById(R.id.confirm);
        slot1Start = (TextView) findViewById(R.id.one_b);
        slot1End = (TextView) findViewById(R.id.one_e);
        slot2Start = (TextView) findViewById(R.id.two_b);
        slot2End = (TextView) findViewById(R.id.two_e);
        slot3Start = (TextView) findViewById(R.id.three_b);
        slot3End = (TextView) findViewById(R.id.three_e);
        slot4Start = (TextView) findViewById(R.id.four_b);
        slot4End = (TextView) findViewById(R.id.four_e);
        slot5Start = (TextView) findViewById(R.id.five_b);
        slot5End = (TextView) findViewById(R.id.five_e);
        slot6Start = (TextView) findViewById(R.id.six_b);
        slot6End = (TextView) findViewById(R.id.six_e);
        slot7Start = (TextView) findViewById(R.id.seven_b);
        slot7End = (TextView) findViewById(R.id.seven_e);
        slot8Start = (TextView) findViewById(R.id.eight_b);
        slot8End = (TextView) findViewById(R.id.eight_e);


        slotViews.add(slot1Start);
        slotViews.add(slot1End);
        slotViews.add(slot2Start);
        slotViews.add(slot2End);
        slotViews.add(slot3Start);
        slotViews.add(slot3End);
        slotViews.add(slot4Start);
        slotViews.add(slot4End);
        slotViews.add(slot5Start);
        slotViews.add(slot5End);
        slotViews.add(slot6Start);
        slotViews.add(slot6End);
        slotViews.add(slot7Start);
        slotViews.add(slot7End);
        slotViews.add(slot8Start);
        slotViews.add(slot8End);

        // Seeds all 16 positions so slotTimes.set(i, ...) is valid for every view index.
        for (int i = 0; i < 16; ++i) {
            slotTimes.add("00:00");
        }

        if (remindEntity != null) {//编辑模式
            String[] weekArray = remindEntity.getWeek().split(",");
            for (String week : weekArray) {
                weekDays.add(week);
            }
            // Flattens "{[08:00-09:30],[10:00-11:00]}" to "08:00,09:30,10:00,11:00", so entry i
            // belongs to view i. More than 16 entries would run past slotViews.
            String[] slotArray = remindEntity.getTime().replace("{", "").replace("}", "").replace("[", "").replace("]", "").replace("-", ",").split(",");
            for (int i = 0; i < slotArray.length; i++) {
                ((TextView) slotViews.get(i)).setText(slotArray[i]);
                slotTimes.set(i, slotArray[i]);
                // Every non-"00:00" position loaded from an existing reminder counts as selected
                // for validation.
                if (!slotArray[i].equals("00:00")) {
                    selectedSlots.add(new Integer(i));
                }
            }
        } else {//添加模式
            // A new reminder defaults to the first five entries of R.array.repeat_date. The values
            // are indices into that array.
            weekDays.add("0");
            weekDays.add("1");
            weekDays.add("2");
            weekDays.add("3");
            weekDays.add("4");
        }

        // handler is created in onCreate before initViews, so this posts safely. The label is
        // drawn on the next loop turn.
        handler.sendEmptyMessage(refreshWhat);
    }

    protected void initListeners() {
        repeatLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        timeSlotListener = new TimeSlotClickListener(this);
        slot1Start.setOnClickListener(timeSlotListener);
        slot1End.setOnClickListener(timeSlotListener);
        slot2Start.setOnClickListener(timeSlotListener);
        slot2End.setOnClickListener(timeSlotListener);
        slot3Start.setOnClickListener(timeSlotListener);
        slot3End.setOnClickListener(timeSlotListener);
        slot4Start.setOnClickListener(timeSlotListener);
        slot4End.setOnClickListener(timeSlotListener);
        slot5Start.setOnClickListener(timeSlotListener);
        slot5End.setOnClickListener(timeSlotListener);
        slot6Start.setOnClickListener(timeSlotListener);
        slot6End.setOnClickListener(timeSlotListener);
        slot7Start.setOnClickListener(timeSlotListener);
        slot7End.setOnClickListener(timeSlotListener);
        slot8Start.setOnClickListener(timeSlotListener);
        slot8End.setOnClickListener(timeSlotListener);
    }

    @Override
    public boolean handleMessage(Message msg) {
        String week = "";
        switch (msg.what) {
            case refreshWhat:
                // Seven days means every day. Otherwise the sorted days map to labels joined by
                // commas. weekDays must not be empty here, or trimming the last comma throws.
                if (weekDays.size() > 6) {
                    repeatView.setText(R.string.repeat_everday);
                } else {
                    Collections.sort(weekDays, new WeekComparator(this));
                    String[] date = getResources().getStringArray(R.array.repeat_date);
                    for (int i = 0; i < weekDays.size(); i++) {
                        week += date[Integer.parseInt((String) weekDays.get(i))] + ",";
                    }
                    week = week.substring(0, week.length() - 1);
                    repeatView.setText(week);
                }


                break;

            default:
                break;
        }
        // Returning false lets Handler.handleMessage also run after this callback.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            if (data.getStringArrayListExtra("values") != null) {
                weekDays = data.getStringArrayListExtra("values");
                handler.sendEmptyMessage(refreshWhat);
            }


        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View arg0) {
        // "HH:mm" parses to the same base day, so after() compares only times of day.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        switch (arg0.getId()) {
            case R.id.public_titlebar_button_right:
                try {
                    // Colours are reset first so only problems found in this pass show red.
                    for (int i = 0; i < slotViews.size(); i++) {
                        ((TextView) slotViews.get(i)).setTextColor(Color.parseColor("#646464"));
                    }

                    // Sorting puts a start index right before its end, which the pairwise loop
                    // below relies on.
                    Collections.sort(selectedSlots, new IndexComparator(this));
                    // A single entry is checked here, ahead of the loop below.
                    // This block makes sure that one slot's partner, start +1 or end -1, is also
                    // set.
                    if (selectedSlots.size() == 1) {
                        if ((Integer) selectedSlots.get(0) % 2 == 0) {
                            if (((String) slotTimes.get((Integer) selectedSlots.get(0) + 1)).equals("00:00")) {
                                showTip(R.string.class_tips6);
                                ((TextView) slotViews.get((Integer) selectedSlots.get(0))).setTextColor(Color.RED);
                                ((TextView) slotViews.get((Integer) selectedSlots.get(0) + 1)).setTextColor(Color.RED);
                                return;
                            }
                        } else {
                            if (((String) slotTimes.get((Integer) selectedSlots.get(0) - 1)).equals("00:00")) {
                                showTip(R.string.class_tips6);
                                ((TextView) slotViews.get((Integer) selectedSlots.get(0))).setTextColor(Color.RED);
                                ((TextView) slotViews.get((Integer) selectedSlots.get(0) - 1)).setTextColor(Color.RED);
                                return;
                            }
                        }
                    }
                    Date start = null;
                    Date end = null;
                    // Each index's partner must be set. Then index i is compared with i + 1. start
                    // and end keep their last parsed values between iterations.
                    for (int i = 0; i < selectedSlots.size(); i++) {
                        if ((Integer) selectedSlots.get(i) % 2 == 0) {
                            if (((String) slotTimes.get((Integer) selectedSlots.get(i) + 1)).equals("00:00")) {
                                showTip(R.string.class_tips6);
                                ((TextView) slotViews.get((Integer) selectedSlots.get(i))).setTextColor(Color.RED);
                                ((TextView) slotViews.get((Integer) selectedSlots.get(i) + 1)).setTextColor(Color.RED);
                                return;
                            }
                        } else {
                            if (((String) slotTimes.get((Integer) selectedSlots.get(i) - 1)).equals("00:00")) {
                                showTip(R.string.class_tips6);
                                ((TextView) slotViews.get((Integer) selectedSlots.get(i))).setTextColor(Color.RED);
                                ((TextView) slotViews.get((Integer) selectedSlots.get(i) - 1)).setTextColor(Color.RED);
                                return;
                            }
                        }
                        if (i + 1 == selectedSlots.size()) {
                            break;
                        }
                        if (!((String) slotTimes.get((Integer) selectedSlots.get(i))).equals("00:00")) {
                            start = sdf.parse((String) slotTimes.get((Integer) selectedSlots.get(i)));
                        }

                        if (!((String) slotTimes.get((Integer) selectedSlots.get(i + 1))).equals("00:00")) {
                            end = sdf.parse((String) slotTimes.get((Integer) selectedSlots.get(i + 1)));
                        }

                        // Saving stops silently if either time could not be taken.
                        if (start == null || end == null) {
                            return;
                        }
                        // Equal start and end times pass. Only a start later than the end is
                        // rejected.
                        if (start.after(end)) {
                            showTip(R.string.class_tips5);
                            ((TextView) slotViews.get((Integer) selectedSlots.get(i))).setTextColor(Color.RED);
                            ((TextView) slotViews.get((Integer) selectedSlots.get(i + 1))).setTextColor(Color.RED);
                            return;
                        }
                    }

                    ControlUtil controlUtil = new ControlUtil();
                    RemindEntity remindEntity = new RemindEntity();
                    remindEntity.setAction("1");
                    //如果是设置模式，则使用原有msgid，否则重新生成
                    if (AntidisturbDetailActivity.this.remindEntity != null) {
                        remindEntity.setMsgId(AntidisturbDetailActivity.this.remindEntity.getMsgId());
                    } else {
                        remindEntity.setMsgId(controlUtil.newMessageId());
                    }
                    remindEntity.setUserId(username);
                    remindEntity.setImei(AppSession.getCurrentDevice().getImei());
                    remindEntity.setTime("{" + buildTimeString() + "}");
                    // ArrayList.toString gives "[0, 1, 2]", which becomes "0,1,2".
                    remindEntity.setWeek(weekDays.toString().replace("[", "").replace("]", "").replace(" ", ""));
                    // Keeping the sent reminder lets a second save reuse its msgId.
                    this.remindEntity = remindEntity;
                    ControlSender.send(this, controlUtil.buildRemindCommand(remindEntity));

                    if (replyReceiver == null) {
                        replyReceiver = new ReplyReceiver4(this);
                    }
                    if (replyFilter == null) {
                        replyFilter = new IntentFilter();
                        replyFilter.addAction("com.aliguli.jalriren.im.REPLY_RECEIVED");
                    }
                    // The receiver is registered only once a command is sent, so a reply can
                    // arrive only after saving.
                    registerReceiver(replyReceiver, replyFilter);// 注册广播接收者
                    showLoading(getString(R.string.setting));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.rl_repeat:
                startActivityForResult(new Intent(this, WeekActivity.class)
                        .putStringArrayListExtra("week", weekDays), requestCode);
                break;
            case R.id.public_titlebar_image_left:
                finish();
                break;
            case R.id.cancel:
                timeLayout.setVisibility(View.GONE);
                break;
            case R.id.confirm:
                try {
                    // Confirming "00:00" deselects the slot. Any other time adds it once. Boxing
                    // makes remove() drop the value instead of removing by position.
                    if (!selectedTime.equals("00:00")) {
                        if (selectedSlots.indexOf(new Integer(currentSlot)) == -1) {
                            selectedSlots.add(new Integer(currentSlot));
                        }
                    } else {
                        selectedSlots.remove(new Integer(currentSlot));
                    }
                    slotTimes.set(currentSlot, selectedTime);
                    selectedTimeView.setText(selectedTime);
                    selectedTimeView.setTextColor(Color.parseColor("#646464"));

                    timeLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    timeLayout.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_antidisturb_detail);

        handler = new Handler(this);

        username = AppSession.getUserStore().getUsername(this);

        remindEntity = (RemindEntity) getIntent().getSerializableExtra("remindEntity");

        initViews();
        initListeners();

        // Created up front. onClick recreates them only if they are null.
        replyReceiver = new ReplyReceiver4(this);
        replyFilter = new IntentFilter();
        replyFilter.addAction("com.aliguli.jalriren.im.REPLY_RECEIVED");
    }

    @Override
    protected void onDestroy() {
        // The receiver is registered only after a save. Unregistering one that was never
        // registered throws, and that exception is swallowed here.
        try {
            if (replyReceiver != null)
                unregisterReceiver(replyReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}
