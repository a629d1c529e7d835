package com.jalriren.app.activity;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalriren.app.BaseActivity;
import com.jalriren.app.R;
import com.jalriren.app.control.ControlSender;
import com.jalriren.app.control.ControlUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Album screen. onCreate registers for the reply and message broadcasts, and onDestroy unregisters
 * them.
 */
public class AlbumActivity extends BaseActivity {
    static int startIndex = 1;
    Map dataMap = new HashMap();
    Button rightButton;
    GridView photoGrid;
    boolean selectMode = false;
    Timer clockTimer;
    int elapsed = 0;
    private TextView titleView;
    private ImageView leftImageView;
    private TextView aboutView;
    private Button takePhotoButton;
    private TimerTask clockTask;
    private MessageReceiver messageReceiver;
    com.tonicartos.widget.stickygridheaders.l gridAdapter;
    private com.tonicartos.widget.stickygridheaders.AlbumLoader headerAdapter;
    List itemList = new ArrayList();

    Handler handler = new AlbumHandler(this);

    /**
     * 格式化周信息
     */
    private String formatWeekRange(long pDate) {
        // This sets a process-wide system property, so it affects every later reader of
        // user.timezone, not just this method.
        System.setProperty("user.timezone", "Asia/Shanghai");
        Date start = new Date(pDate);
        // getDay() is 0 for Sunday through 6 for Saturday, so this moves back to Monday. For
        // Wednesday the 15th: 15 - 3 + 1 = 13. setDate rolls over into the previous month when the
        // result is below 1.
        // A Sunday (day 0) counts as day 7, the last day of its week.
        int startDay = start.getDay() == 0 ? 7 : start.getDay();
        start.setDate(start.getDate() - startDay + 1);
        Date end = new Date(pDate);
        // This moves forward to Sunday. For Wednesday the 15th: 15 + (7 - 3) = 19.
        int endDay = end.getDay() == 0 ? 7 : end.getDay();
        end.setDate(end.getDate() + (7 - endDay));
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
        SimpleDateFormat format2;
        // Within one month the end shows only the day, e.g. "06月13日-19日". Across months both dates
        // carry the month, e.g. "06月29日-07月05日".
        if (start.getMonth() == end.getMonth()) {
            format2 = new SimpleDateFormat("dd日");
        } else {
            format2 = new SimpleDateFormat("MM月dd日");
        }
        return new StringBuilder(format.format(start)).append("-").append(format2.format(end)).toString();
    }

    /**
     * Nothing is loaded unless external storage is mounted. The grid then stays as it is.
     */
    final void loadAlbums() {
        String sdState = Environment.getExternalStorageState();
        if (sdState.equals(Environment.MEDIA_MOUNTED)) {
            headerAdapter.load(new PhotoLoadCallback(this));
        }
    }

    protected void initViews() {

        // 标题栏
        rightButton = (Button) findViewById(R.id.public_titlebar_button_right);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.select_text);
        titleView = (TextView) findViewById(R.id.public_titlebar_title);
        titleView.setText(R.string.photo_home);
        leftImageView = (ImageView) findViewById(R.id.public_titlebar_image_left);
        photoGrid = (GridView) findViewById(R.id.child_grid);
        takePhotoButton = (Button) findViewById(R.id.take_photo);
        aboutView = (TextView) findViewById(R.id.about);

    }

    protected void initListeners() {
        aboutView.setOnClickListener(new AboutClickListener(this));

        takePhotoButton.setOnClickListener(new TakePhotoClickListener(this));
        leftImageView.setOnClickListener(new BackClickListener3(this));
        rightButton.setOnClickListener(new SelectClickListener(this));
    }

    public void sendRequest() {
        // The wait dialog and the clock start before the album command is sent, so elapsed counts
        // from the moment of sending.
        showWaitDialog("");
        startClock();

        String username = AppSession.getUserStore().getUsername(this);
        String imei = AppSession.getCurrentDevice().getImei();

        ControlUtil controlUtil = new ControlUtil();
        ControlSender.send(this, controlUtil.buildAlbumCommand(controlUtil.newMessageId(), username, imei));
    }

    protected void startClock() {
        // An earlier timer is cancelled so only one clock ticks at a time. elapsed is reset only
        // when an earlier timer existed.
        if (clockTimer != null) {
            clockTimer.cancel();
            elapsed = 0;
        }
        clockTimer = new Timer();
        clockTask = new ClockTimerTask(this);
        // The clock fires immediately and then every 1000 ms on the Timer's own thread, not the UI
        // thread.
        clockTimer.schedule(clockTask, 0, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_list);
        // headerAdapter must exist before loadAlbums, which calls it.
        headerAdapter = new com.tonicartos.widget.stickygridheaders.AlbumLoader(this);

        initViews();
        initListeners();

        loadAlbums();

        messageReceiver = new MessageReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.aliguli.jalriren.im.REPLY_RECEIVED");
        intentFilter.addAction("com.aliguli.jalriren.im.MESSAGE_RECEIVED");
        registerReceiver(messageReceiver, intentFilter);// 注册广播接收者
    }

    @Override
    protected void onDestroy() {
        // 注销广播
        if (messageReceiver != null) {
            unregisterReceiver(messageReceiver);
        }

        super.onDestroy();
    }


}
