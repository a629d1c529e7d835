/*
 * Edits a do-not-disturb schedule of up to eight time ranges plus a set of weekdays, sends it over
 * the IM push channel and waits for the reply. Sixteen cells map by index onto timeSlots: even
 * indices are range starts, odd indices are ends, and "00:00" marks an empty cell, while
 * filledSlots records which cells hold any other time. Tapping a cell opens the hour and minute
 * wheels, and the confirm button writes the wheel time back into that index. Weekdays come from
 * the incoming entity or from WeekActivity, and handler message 101 redraws their summary. Saving
 * validates the pairs, builds a RemindEntity and sends it, and ReplyReceiver then closes the
 * screen on an ACK=200 reply or reports failure.
 */
package com.jalriren.app.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalriren.app.R;
import com.jalriren.app.protocol.ImPushManager;
import com.jalriren.app.protocol.MessageBuilder;
import com.jalriren.app.ui.entity.RemindEntity;
import com.jalriren.app.ui.view.wheel.WheelView;
import com.jalriren.app.ui.view.wheel.WheelViewRemind;
import com.jalriren.app.ui.view.wheel.NumericWheelAdapter;
import com.jalriren.app.ui.view.wheel.OnWheelChangedListener;
import com.jalriren.app.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Serves as the click listener for the fixed buttons and as the Handler.Callback, so summary
 * redraws go through handleMessage on the main thread.
 */
public class AntidisturbDetailActivity extends BaseActivity implements View.OnClickListener, Handler.Callback{
    private Handler handler;
    private TextView titleView;
    private Button saveButton;
    private RelativeLayout addLayout;
    private TextView summaryView;

    private RelativeLayout pickerLayout;
    private WheelView minuteWheel;
    private WheelView hourWheel;
    private Button cancelButton;
    private Button confirmButton;

    private TextView timeCell1;
    private TextView timeCell2;
    private TextView timeCell3;
    private TextView timeCell4;
    private TextView timeCell5;
    private TextView timeCell6;
    private TextView timeCell7;
    private TextView timeCell8;
    private TextView timeCell9;
    private TextView timeCell10;
    private TextView timeCell11;
    private TextView timeCell12;
    private TextView timeCell13;
    private TextView timeCell14;
    private TextView timeCell15;
    private TextView timeCell16;

    private View.OnClickListener timeClickListener;

    /**
     * Cell tapped last; the confirm button writes selectedTime into its text.
     */
    private TextView selectedTimeView;
    /**
     * "HH:mm" text kept in step with the wheels by the listener in initWheels, and preset to the
     * current time whenever the picker opens.
     */
    private String selectedTime = "";

    /**
     * One "HH:mm" string per cell, seeded with sixteen "00:00" entries in initViews; index i
     * matches timeViews index i, and pairs (0,1), (2,3) and so on form the ranges.
     */
    private List<String> timeSlots = new ArrayList<>();

    private List<TextView> timeViews = new ArrayList<>();

    /**
     * Indices of cells whose time is not "00:00", kept in step by initViews and the confirm button
     * and sorted before validation.
     */
    private List<Integer> filledSlots = new ArrayList<>();

    /**
     * Weekday numbers held as strings and used as indices into R.array.week_en; a new schedule
     * starts with "0" to "4".
     */
    private ArrayList<String> weekDays = new ArrayList<>();

    /**
     * Full phone number of the session, sent as the entity's user id.
     */
    private String sessionKey;

    /**
     * Position of selectedTimeView in timeViews, which is the timeSlots index the confirm button
     * overwrites.
     */
    private int selectedIndex;

    /**
     * Heartbeat replies counted while a save is waiting; see ReplyReceiver.
     */
    private int heartbeatCount = 0;

    /**
     * Zero-pads a single-character hour or minute, so ("7","5") gives "07:05" and ("12","30")
     * stays "12:30"; longer inputs are kept as they are.
     */
    private String formatTime(String str1,String str2) {
        String hourStr = "";
        String minuteStr = "";
        if(str1.length() > 1) {
            hourStr = str1;
        }else {
            hourStr = "0" + str1;
        }
        if(str2.length() > 1) {
            minuteStr = str2;
        }else {
            minuteStr = "0" + str2;
        }
        return hourStr + ":" + minuteStr;
    }

    /**
     * Joins each slot pair into a "[start-end]" item, separates items with commas and drops the
     * trailing comma; the sixteen slots give eight items, e.g. "[22:00-23:00],[00:00-00:00],...".
     * The save path wraps this in braces, and initViews parses the same shape back.
     */
    private String buildTimeRanges(){
        String timeRanges = "";
        for(int i = 0;i < timeSlots.size() - 1;i+=2) {
            timeRanges += "[" + timeSlots.get(i) + "-" + timeSlots.get(i + 1) + "],";
        }
        return timeRanges.substring(0, timeRanges.length() - 1);
    }

    /**
     * 初始化时钟
     */
    public void initWheels(Calendar calendar){
        // Both adapters start at 0, so the item index equals the value: hour 14 selects item 14
        // and minute 5 selects item 5.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        hourWheel.setAdapter(new NumericWheelAdapter(0, 23,"%02d"));
        hourWheel.setCurrentItem(hour);
        hourWheel.setLabel("");
        hourWheel.setCyclic(true);

        minuteWheel.setAdapter(new NumericWheelAdapter(0, 59,"%02d"));
        minuteWheel.setCurrentItem(minute);
        minuteWheel.setLabel("");
        minuteWheel.setCyclic(true);


        // Either wheel moving rebuilds selectedTime from both current items, so scrolling only the
        // minute wheel still keeps the chosen hour.
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel) {

                selectedTime = formatTime(hourWheel.getCurrentItem()+"",minuteWheel.getCurrentItem() + "");

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {

            }
        };
        hourWheel.addChangingListener(listener);
        minuteWheel.addChangingListener(listener);
    }

    protected void bindListeners() {
        addLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        timeClickListener = new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // One listener serves all sixteen cells; the index in timeViews tells the confirm
                // button which slot to overwrite.
                selectedTimeView = (TextView)v;
                selectedIndex = timeViews.indexOf(selectedTimeView);
                // Tapping a cell while the picker is open only closes it, although the tapped cell
                // still becomes the selection; otherwise the wheels and selectedTime start at the
                // current time, so confirming without scrolling stores the present time.
                if(pickerLayout.getVisibility() == View.VISIBLE) {
                    pickerLayout.setVisibility(View.GONE);
                }else {
                    Calendar calendar = Calendar.getInstance();
                    initWheels(calendar);
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int minute = calendar.get(Calendar.MINUTE);
                    selectedTime = formatTime(hour+"",minute+"");
                    pickerLayout.setVisibility(View.VISIBLE);
                }

            }
        };

        timeCell1.setOnClickListener(timeClickListener);
        timeCell2.setOnClickListener(timeClickListener);
        timeCell3.setOnClickListener(timeClickListener);
        timeCell4.setOnClickListener(timeClickListener);
        timeCell5.setOnClickListener(timeClickListener);
        timeCell6.setOnClickListener(timeClickListener);
        timeCell7.setOnClickListener(timeClickListener);
        timeCell8.setOnClickListener(timeClickListener);
        timeCell9.setOnClickListener(timeClickListener);
        timeCell10.setOnClickListener(timeClickListener);
        timeCell11.setOnClickListener(timeClickListener);
        timeCell12.setOnClickListener(timeClickListener);
        timeCell13.setOnClickListener(timeClickListener);
        timeCell14.setOnClickListener(timeClickListener);
        timeCell15.setOnClickListener(timeClickListener);
        timeCell16.setOnClickListener(timeClickListener);
    }

    /**
     * Looks up views, seeds sixteen empty slots, loads weekdays and ranges from remindEntity when
     * one was passed in, and queues the summary redraw; onCreate sets handler and remindEntity
     * before calling this because both are used here.
     */
    protected void initViews() {
        titleView = findViewById(R.id.title_text);
        titleView.setText(getString(R.string.antidisturb));

        saveButton = findViewById(R.id.title_right_button);
        saveButton.setVisibility(View.VISIBLE);

        addLayout = findViewById(R.id.add_layout);
        summaryView = findViewById(R.id.summary_view);

        pickerLayout = findViewById(R.id.pick_layout);
        minuteWheel = (WheelViewRemind) findViewById(R.id.min_wheel);
        hourWheel = (WheelViewRemind) findViewById(R.id.hour_wheel);
        cancelButton = findViewById(R.id.btn_cancel);
        confirmButton = findViewById(R.id.btn_enter);

        timeCell1 = findViewById(R.id.time_cell_1);
        timeCell2 = findViewById(R.id.time_cell_2);
        timeCell3 = findViewById(R.id.time_cell_3);
        timeCell4 = findViewById(R.id.time_cell_4);
        timeCell5 = findViewById(R.id.time_cell_5);
        timeCell6 = findViewById(R.id.time_cell_6);
        timeCell7 = findViewById(R.id.time_cell_7);
        timeCell8 = findViewById(R.id.time_cell_8);
        timeCell9 = findViewById(R.id.time_cell_9);
        timeCell10 = findViewById(R.id.time_cell_10);
        timeCell11 = findViewById(R.id.time_cell_11);
        timeCell12 = findViewById(R.id.time_cell_12);
        timeCell13 = findViewById(R.id.time_cell_13);
        timeCell14 = findViewById(R.id.time_cell_14);
        timeCell15 = findViewById(R.id.time_cell_15);
        timeCell16 = findViewById(R.id.time_cell_16);

        // The order of this list fixes each cell's slot index, which timeSlots, filledSlots and
        // buildTimeRanges all rely on.
        timeViews.add(timeCell1);
        timeViews.add(timeCell2);
        timeViews.add(timeCell3);
        timeViews.add(timeCell4);
        timeViews.add(timeCell5);
        timeViews.add(timeCell6);
        timeViews.add(timeCell7);
        timeViews.add(timeCell8);
        timeViews.add(timeCell9);
        timeViews.add(timeCell10);
        timeViews.add(timeCell11);
        timeViews.add(timeCell12);
        timeViews.add(timeCell13);
        timeViews.add(timeCell14);
        timeViews.add(timeCell15);
        timeViews.add(timeCell16);

        // 初始化时间
        for (int i = 0; i < 16; i++){
            // "00:00" is the empty marker: such cells stay out of filledSlots and count as an
            // unset partner during validation.
            timeSlots.add("00:00");
        }

        // With no entity to edit, the weekday set defaults to "0" through "4".
        if(remindEntity == null) {
            weekDays.add("0");
            weekDays.add("1");
            weekDays.add("2");
            weekDays.add("3");
            weekDays.add("4");
        }else {
            // Empty pieces left by stray commas are dropped, so "1,3," yields "1" and "3".
            String[] weeks = remindEntity.getWeek().split(",");
            for (String str : weeks) {
                if (!TextUtils.isEmpty(str)){
                    weekDays.add(str);
                }

            }

            // Reverses the save format: "{[22:00-23:00],[06:00-07:00]}" loses its braces and
            // brackets, dashes become commas, and the split gives 22:00, 23:00, 06:00 and 07:00
            // for cells 0 to 3.
            String timeRanges = remindEntity.getTime().replace("{","").replace("}","").replace("[","").replace("]","").replace("-",",");
            String[] timeSlotsArray = timeRanges.split(",");
            for(int i=0;i<timeSlotsArray.length;i++){
                timeViews.get(i).setText(timeSlotsArray[i]);
                timeSlots.set(i,timeSlotsArray[i]);
                // Only non-empty times are recorded, matching how the confirm button maintains
                // filledSlots.
                if(!timeSlotsArray[i].equals("00:00")){
                    filledSlots.add(i);
                }
            }
        }

        // The summary is drawn through the handler so that onActivityResult can reuse message 101
        // after a weekday change.
        handler.sendEmptyMessage(101);
    }
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 101:

                // Seven or more entries show the every-day text; otherwise the entries are sorted
                // numerically and mapped to names from R.array.week_en, so ["4","0","2"] becomes
                // the names at 0, 2 and 4 joined by commas.
                if(weekDays.size()>6){
                    summaryView.setText(R.string.every_day);
                }else{
                    // A non-numeric entry compares as equal instead of aborting the sort, and the
                    // loop below then skips it.
                    Collections.sort(weekDays, new Comparator<String>() {
                        @Override
                        public int compare(String o1, String o2) {
                            try {
                                return Integer.valueOf(o1).compareTo(Integer.valueOf(o2));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            return 0;
                        }
                    });
                    String[] weeks = getResources().getStringArray(R.array.week_en);
                    String weeksStr = "";
                    for(int i=0;i<weekDays.size();i++) {
                        int week = 0;
                        try {
                            week = Integer.parseInt(weekDays.get(i));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            continue;
                        }
                        String w = weeks[week];
                        weeksStr += w + ",";
                    }
                    // Drops the comma the loop leaves after the last name.
                    weeksStr = weeksStr.substring(0, weeksStr.length() - 1);
                    summaryView.setText(weeksStr);
                }

                break;

        }

        // Returning false lets the Handler go on to its own handleMessage, which does nothing for
        // the plain Handler built in onCreate.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100 is the WeekActivity launch from the add_layout click; a non-empty "values"
        // list replaces the weekdays and redraws the summary, while an empty or missing list keeps
        // the old set.
        if(requestCode == 100  && resultCode == RESULT_OK ) {
            ArrayList<String> list = data.getStringArrayListExtra("values");
            if(list != null && !list.isEmpty()) {
                weekDays = list;
                handler.sendEmptyMessage(101);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Parses slot text so that consecutive times can be compared as Dates on the same day.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.title_right_button:
                try{
                    for(int i=0;i < timeViews.size();i++){
                        // Clears red marks from an earlier failed attempt before checking again.
                        timeViews.get(i).setTextColor(Color.parseColor("#646464"));
                    }
                    // Cells can be confirmed in any order, so sorting puts filledSlots in cell
                    // order before each index is compared with the next one.
                    Collections.sort(filledSlots, new Comparator<Integer>() {
                        @Override
                        public int compare(Integer o1, Integer o2) {
                            return o1.compareTo(o2);
                        }
                    });
                    if(filledSlots.size() == 1) {
                        if (filledSlots.get(0) % 2 == 0) {
                            if (timeSlots.get(filledSlots.get(0) + 1).equals("00:00")) {
                                showToast(R.string.antidisturb_load_err);
                                timeViews.get(filledSlots.get(0)).setTextColor(Color.RED);
                                timeViews.get(filledSlots.get(0) + 1).setTextColor(Color.RED);
                                return;
                            }
                        } else {
                            if (timeSlots.get(filledSlots.get(0) - 1).equals("00:00")) {
                                showToast(R.string.antidisturb_load_err);
                                timeViews.get(filledSlots.get(0)).setTextColor(Color.RED);
                                timeViews.get(filledSlots.get(0) - 1).setTextColor(Color.RED);
                                return;
                            }
                        }
                    }
                    Date d1 = null;
                    Date d2 = null;
                    // Each filled cell needs its partner filled (even i pairs with i+1, odd i with
                    // i-1), and no filled time may be later than the next filled one. A failure
                    // shows a toast, paints both cells red and returns without sending. Example:
                    // with cells [0,1,2] filled and cell 3 empty, cells 0 and 1 pass, then cell 2
                    // fails and cells 2 and 3 turn red.
                    for(int i=0;i<filledSlots.size();i++) {

                        if ((filledSlots.get(i))%2 == 0) {
                            if (timeSlots.get(filledSlots.get(i) + 1).equals("00:00")) {
                                showToast(R.string.antidisturb_load_err);
                                timeViews.get(filledSlots.get(i)).setTextColor(Color.RED);
                                timeViews.get(filledSlots.get(i) + 1).setTextColor(Color.RED);
                                return;
                            }
                        }else{
                            if (timeSlots.get(filledSlots.get(i) - 1).equals("00:00")) {
                                showToast(R.string.antidisturb_load_err);
                                timeViews.get(filledSlots.get(i)).setTextColor(Color.RED);
                                timeViews.get(filledSlots.get(i) - 1).setTextColor(Color.RED);
                                return;
                            }
                        }
                        // The last filled cell has no successor to compare with, so the ordering
                        // check ends here.
                        if (i == filledSlots.size() - 1) {
                            break;
                        }
                        if (!timeSlots.get(filledSlots.get(i)).equals("00:00")) {
                            d1 = df.parse(timeSlots.get(filledSlots.get(i)));
                        }
                        if (!timeSlots.get(filledSlots.get(i + 1)).equals("00:00")) {
                            d2 = df.parse(timeSlots.get(filledSlots.get(i + 1)));
                        }
                        if (d1 == null || d2 == null) {
                            return;
                        } else if (d1.after(d2)) {
                            showToast(R.string.antidisturb_load_time_err);
                            timeViews.get(filledSlots.get(i)).setTextColor(Color.RED);
                            timeViews.get(filledSlots.get(i + 1)).setTextColor(Color.RED);
                            return;
                        }

                    }
                    MessageBuilder messageBuilder = new MessageBuilder();
                    RemindEntity updateEntity = new RemindEntity();
                    updateEntity.setAction("1");
                    // Editing keeps the existing message id; a new schedule gets its id from
                    // MessageBuilder.timeStamp().
                    updateEntity.setMsgId(remindEntity != null ? remindEntity.getMsgId() : messageBuilder.timeStamp());
                    updateEntity.setUserId(sessionKey);
                    updateEntity.setImei(app.getCurrentUser().getUsername());
                    updateEntity.setTime("{" + buildTimeRanges() + "}");
                    // ArrayList.toString gives "[0, 1, 2]", which is trimmed here to "0,1,2", the
                    // same form initViews splits.
                    updateEntity.setWeek(weekDays.toString().replace("[","").replace("]","").replace(" ",""));
                    // Stored here so that ReplyReceiver can return this entity as the activity
                    // result.
                    remindEntity = updateEntity;

                    final String message = messageBuilder.buildSetDnd(updateEntity);
                    // The answer comes back as a REPLY_RECEIVED broadcast handled by
                    // ReplyReceiver, which also closes the loading dialog shown below.
                    ImPushManager.sendRequest(this,message);
                    if(receiver == null) {
                        receiver = new ReplyReceiver();
                    }
                    if(replyFilter == null) {
                        replyFilter = new IntentFilter();
                        replyFilter.addAction("com.jalriren.app.im.REPLY_RECEIVED");
                    }
                    // On API 33 and later the receiver is registered as not exported, so
                    // broadcasts from other apps do not reach it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        registerReceiver(receiver, replyFilter, Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        registerReceiver(receiver, replyFilter);
                    }
                    showLoading(getString(R.string.waiting));
                } catch (Exception o) {
                    o.printStackTrace();
                }
                break;
            case R.id.btn_cancel:
                pickerLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_enter:
                try{
                    // Confirming any time other than "00:00" adds the index to filledSlots, and
                    // adds it only once.
                    if(!selectedTime.equals("00:00")) {
                        int indexOfFlush = filledSlots.indexOf(new Integer(selectedIndex));
                        if (indexOfFlush == -1) {
                            filledSlots.add(selectedIndex);
                        }
                    }else {
                        // Confirming "00:00" empties the cell; remove(Integer) removes by value,
                        // not by position.
                        filledSlots.remove((new Integer(selectedIndex)));
                    }
                    timeSlots.set(selectedIndex,selectedTime);
                    selectedTimeView.setText(selectedTime);
                    selectedTimeView.setTextColor(Color.parseColor("#646464"));
                    pickerLayout.setVisibility(View.GONE);

                }catch (Exception o) {
                    o.printStackTrace();
                    pickerLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.add_layout:
                // Passes the current weekdays to WeekActivity; the chosen list comes back through
                // onActivityResult with request code 100.
                Intent intent = new Intent(this, WeekActivity.class);
                intent.putStringArrayListExtra("week",weekDays);
                startActivityForResult(intent,100);
                break;

        }
    }

    /**
     * Listens for IM reply broadcasts while a save is pending: a "setdnd" reply ends the wait, and
     * heartbeat replies count toward giving up.
     */
    class ReplyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                String reply = intent.getExtras().getString("message");
                // Only "setdnd" replies answer the save. ACK=200 returns the saved entity under
                // "remindEntity" with RESULT_OK and closes the screen; any other reply shows the
                // send-failed toast and unregisters the receiver.
                if(!StringUtils.isEmpty(reply) && reply.startsWith("setdnd")) {
                    dismissLoading();
                    if(reply.contains("ACK=200")) {
                        showToast(R.string.antidisturb_set_ok);
                        Intent intentResult = new Intent();
                        intentResult.putExtra("remindEntity",remindEntity);
                        AntidisturbDetailActivity.this.setResult(RESULT_OK, intentResult);
                        finish();
                    } else {
                        showToast(R.string.send_failed);
                        try {
                            if(receiver != null) {
                                unregisterReceiver(receiver);
                            }
                        } catch (Exception o) {
                            o.printStackTrace();
                        }
                    }
                }

                if(!StringUtils.isEmpty(reply) && reply.startsWith("heartbeat")) {
                    // The third heartbeat since the last reset abandons the wait. The count is
                    // bumped first and reset to 0 on failure.
                    if(++heartbeatCount > 2) {
                        // Giving up matches the failure path: the dialog closes, the receiver is
                        // unregistered and the send-failed toast is shown.
                        dismissLoading();
                        try {
                            if(receiver != null) {
                                unregisterReceiver(receiver);
                            }
                        } catch (Exception o) {
                            o.printStackTrace();
                        }
                        showToast(R.string.send_failed);
                        heartbeatCount = 0;
                    }
                }

            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created in onCreate and reused by every save.
     */
    private ReplyReceiver receiver;

    private IntentFilter replyFilter;

    /**
     * Entity passed in through the "remindEntity" extra when editing, null for a new schedule; the
     * save path replaces it with the entity it sends.
     */
    private RemindEntity remindEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_antidisturb_detail);
        // The handler must exist before initViews, because initViews posts message 101;
        // bindListeners then needs the views that initViews looked up.
        handler = new Handler(this);
        sessionKey = app.userSession.getFullPhone(this);
        remindEntity = (RemindEntity)getIntent().getSerializableExtra("remindEntity");
        initViews();
        bindListeners();
        receiver = new ReplyReceiver();
        replyFilter = new IntentFilter();
        replyFilter.addAction("com.jalriren.app.im.REPLY_RECEIVED");

    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws when the receiver is not registered, as happens when no save
        // ran or the failure path already removed it, so the error is ignored.
        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
        }catch (Exception e) {}
        super.onDestroy();
    }
}
