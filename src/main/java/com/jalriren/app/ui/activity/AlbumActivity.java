/*
 * Shows the phone's album photos in a grid grouped by calendar week, deletes photos the user
 * selects, and sends a remote take-photo command to the current user's device. AlbumLoader
 * supplies the files. loadAlbum turns each file into an AlbumPhoto labelled with its
 * Monday-to-Sunday week, sorts the list and gives each label one group id before handing the list
 * to AlbumAdapter. A take-photo request starts a 30-second timer, and ReplyReceiver or the timer
 * ends the wait by posting a what-code to the main-thread handler. An incoming message broadcast
 * also ends the wait and reloads the album.
 */
package com.jalriren.app.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.AlbumAdapter;
import com.tonicartos.widget.stickygridheaders.AlbumLoader;
import com.tonicartos.widget.stickygridheaders.AlbumPhoto;
import com.tonicartos.widget.stickygridheaders.PhotoDateComparator;
import com.jalriren.app.R;
import com.jalriren.app.dialog.DialogUtil;
import com.jalriren.app.protocol.ImPushManager;
import com.jalriren.app.protocol.MessageBuilder;
import com.jalriren.app.ui.entity.OldPersonInfo;
import com.jalriren.app.util.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AlbumActivity extends BaseActivity {
    private AlbumLoader albumLoader;
    private ArrayList<AlbumPhoto> albumItems = new ArrayList<AlbumPhoto>();
    private AlbumAdapter albumAdapter;

    private Button selectButton;
    private TextView titleText;
    private ImageView backView;
    private GridView gridView;
    private boolean isEdit = false;
    private Button takePhotoButton;
    private TextView moreButton;
    /**
     * Static, so numbering continues across activity instances, while gidMap belongs to one
     * instance; a week label keeps the id it was first given for the life of this activity, even
     * across reloads.
     */
    private static int gid = 1;
    private ReplyReceiver receiver;
    /**
     * Main-looper handler that turns what-codes into UI actions: 1 hides loading, 100 shows a
     * failure toast, 101 a timeout and 102 success. onDestroy sets it to null, and every sender
     * checks for null first.
     */
    private Handler handler;
    /**
     * Counted up by the timer task on the Timer thread and reset to 0 by stopTimer.
     */
    private int seconds = 0;
    private Timer timer;
    private TimerTask task;
    /**
     * Maps a week label from getFilterTime to the group id assigned to it.
     */
    private Map<String, Integer> gidMap = new HashMap<String, Integer>();

    /**
     * Builds the label of the Monday-to-Sunday week that contains time (milliseconds since the
     * epoch); photos are grouped by this label.
     */
    private String getFilterTime(long time) {
        // 设置时区
        System.setProperty("user.timezone", "Asia/Shanghai");
        // 获取本周周一日期
        Date mondayDate = new Date(time);
        // getDay counts Sunday as 0; mapping it to 7 makes Monday the first day, so a Sunday
        // belongs to the week that started six days earlier.
        int week = mondayDate.getDay();
        if (week == 0) {
            week = 7;
        }
        // Example: a Wednesday on day 15 has week 3, so Monday is 15 - 3 + 1 = 13 and Sunday below
        // is 15 + 7 - 3 = 19. Date is lenient, so a result below 1 or past the month's end rolls
        // into the adjacent month.
        mondayDate.setDate(mondayDate.getDate() - week + 1);
        // 获取本周周日日期
        Date sundayDate = new Date(time);
        int week1 = sundayDate.getDay();
        if (week1 == 0) {
            week1 = 7;
        }
        sundayDate.setDate(sundayDate.getDate() + 7 - week1);
        // 返回本周起止时间
        String time1 = new SimpleDateFormat("MM月dd日").format(mondayDate);
        SimpleDateFormat dateFormat2 = null;
        // When both ends fall in one month the second half leaves out the month, as in
        // "05月13日-19日"; across a month boundary both halves carry it.
        if (mondayDate.getMonth() == sundayDate.getMonth()) {
            dateFormat2 = new SimpleDateFormat("dd日");
        } else {
            dateFormat2 = new SimpleDateFormat("MM月dd日");
        }
        String time2 = dateFormat2.format(sundayDate);
        return time1 + "-" + time2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);

        albumLoader = new AlbumLoader(this);
        // initHandler runs before anything that may post to the handler; bindViews must come
        // before initListeners and loadAlbum, which use the bound views.
        initHandler();
        bindViews();
        initListeners();
        loadAlbum();
        receiver = new ReplyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalriren.app.im.REPLY_RECEIVED");
        filter.addAction("com.jalriren.app.im.MESSAGE_RECEIVED");
        // Registered for the lifetime of the activity and unregistered in onDestroy.
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        if (this.receiver != null) {
            unregisterReceiver(this.receiver);
        }
        if (this.handler != null) {
            // Dropping queued messages and nulling the field keeps late replies or timer ticks
            // from acting on a destroyed activity.
            this.handler.removeCallbacksAndMessages(null);
        }
        this.handler = null;
        super.onDestroy();
    };

    protected void bindViews() {
        selectButton = (Button) findViewById(R.id.rightBtn);
        selectButton.setVisibility(View.VISIBLE);
        selectButton.setText(R.string.select);
        titleText = (TextView) findViewById(R.id.title);
        titleText.setText(R.string.album);
        backView = (ImageView) findViewById(R.id.leftBtn);

        gridView = (GridView) findViewById(R.id.album_gridview);

        takePhotoButton = (Button) findViewById(R.id.take_photo);
        moreButton = (TextView) findViewById(R.id.more);
    }

    private void initHandler() {
        handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case 1:
                    dismissLoading();
                    break;
                case 100:
                    showToast(R.string.command_fail);
                    break;
                case 101:
                    dismissLoading();
                    showToast(R.string.time_out_fail);
                    break;
                case 102:
                    dismissLoading();
                    showToast(R.string.command_success);
                    break;
                default:
                    break;
                }
            }
        };
    }

    protected void initListeners() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showListDialog(AlbumActivity.this, getString(R.string.operation),
                        new String[] { getString(R.string.take_photo) }, null, false, null);
            }
        });
        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTakePhotoRequest();
            }
        });
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button toggles: the first press enters edit mode; the second deletes the
                // selected photos' files, reloads, and leaves edit mode.
                if (!isEdit) {
                    isEdit = true;
                    selectButton.setText(R.string.cancel);
                } else {
                    // If no adapter exists yet because the album never loaded, the second press
                    // changes nothing and edit mode stays on.
                    if (albumAdapter != null) {
                        // Selections are positions in albumItems; a position outside the list
                        // throws IndexOutOfBoundsException, which is swallowed so the remaining
                        // selections are still handled.
                        Collection<Integer> selects = albumAdapter.getSelected();
                        for (int select : selects) {
                            try {
                                File file = new File(albumItems.get(select).getPath());
                                if (file.exists()) {
                                    try {
                                        file.delete();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (IndexOutOfBoundsException e) {
                            }
                        }
                        loadAlbum();
                        isEdit = false;
                        selectButton.setText(R.string.select);
                    }
                }
                // Runs after both branches so the adapter's edit state follows isEdit.
                if (albumAdapter != null) {
                    albumAdapter.setEditMode(isEdit);
                }
            }
        });

    }

    private void loadAlbum() {
        // Without mounted external storage the album stays as it is and no loading indicator
        // appears.
        if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            return;
        }
        showLoading(getString(R.string.loading));
        albumLoader.load(new AlbumLoader.Callback() {

            @Override
            public void onLoaded(ArrayList<File> result) {
                dismissLoading();
                // The list is cleared and refilled in place rather than replaced, since the
                // adapter is built only once from this same list object.
                albumItems.clear();
                for (File file : result) {
                    String path = file.getAbsolutePath();
                    long lastModified = file.lastModified();
                    AlbumPhoto ai = new AlbumPhoto(path, getFilterTime(lastModified));
                    albumItems.add(ai);
                }
                // Sorting comes before group ids are handed out, so new ids rise in the order
                // PhotoDateComparator gives.
                Collections.sort(albumItems, new PhotoDateComparator());
                for (AlbumPhoto ai : albumItems) {
                    if (ai == null) {
                        continue;
                    }
                    String time = ai.getWeek();
                    // Example with an empty map and gid 1: sorted photos labelled A, A, B get ids
                    // 1, 1, 2, and gid ends at 3.
                    if (!gidMap.containsKey(time)) {
                        ai.setGroupId(gid);
                        gidMap.put(time, gid);
                        gid++;
                    } else {
                        // This local shadows the static counter; only the stored id is read here
                        // and the counter does not change.
                        Integer gid = gidMap.get(time);
                        if (gid != null) {
                            ai.setGroupId(gid);
                        }
                    }
                }
                // The adapter is created on the first load only; later loads just notify it.
                if (albumAdapter == null) {
                    albumAdapter = new AlbumAdapter(AlbumActivity.this, albumItems, gridView);
                    gridView.setAdapter(albumAdapter);
                }
                albumAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Ends a pending take-photo wait. A REPLY_RECEIVED broadcast is acted on only when its
     * "message" extra mentions takephoto: containing "200" anywhere counts as success (what 102),
     * anything else as failure (what 100). Any other action, which with this filter means
     * MESSAGE_RECEIVED, ends the wait and reloads the album.
     */
    class ReplyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.jalriren.app.im.REPLY_RECEIVED")) {
                Bundle bundle = intent.getExtras();
                String message = bundle.getString("message");
                if (message.contains("takephoto")) {
                    if (message.contains("200")) {
                        dismissLoading();
                        if (handler != null) {
                            handler.sendEmptyMessage(102);
                        }
                    } else {
                        dismissLoading();
                        if (handler != null) {
                            handler.sendEmptyMessage(100);
                        }
                    }
                    stopTimer();
                }
            } else {
                dismissLoading();
                stopTimer();
                loadAlbum();
            }
        }
    }

    /**
     * Calling stopTimer first keeps this activity to one running timer at a time.
     */
    protected void startTimer() {
        stopTimer();
        timer = new Timer();
        task = new TimerTask() {

            @Override
            public void run() {
                // Runs on the Timer's thread, first at once and then every 1000 ms, so seconds
                // reaches 30 after about 29 seconds and what 101 is posted to the main thread.
                seconds++;
                if (seconds >= 30) {
                    // Copied to a local so the null check and the send use the same reference even
                    // if onDestroy clears the field in between.
                    Handler h = handler;
                    if (h != null) {
                        h.sendEmptyMessage(101);
                    }
                    stopTimer();
                }
            }
        };
        timer.schedule(task, 0, 1000);
    }

    /**
     * A cancelled Timer cannot be scheduled again, which is why startTimer always creates a new
     * one; seconds is reset only when a timer existed.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            seconds = 0;
        }
    }

    public void sendTakePhotoRequest() {
        OldPersonInfo info = app.getCurrentUser();
        // Without a current user nothing is sent and no timer starts.
        if (info == null) {
            Logger.log(AlbumActivity.class.getSimpleName(), "mApplication.getCurrentUser() == null", null);
            showToastById(R.string.im_Down);
            return;
        }
        showProgressDialog("");
        // The wait starts before the request goes out, so even a reply that arrives at once finds
        // a timer to stop.
        startTimer();
        final String imei = info.getUsername();
        String from = app.userSession.getFullPhone(this);
        MessageBuilder builder = new MessageBuilder();
        // The request carries the current timestamp, the account as sender and the current
        // device's id as IMEI.
        String message = builder.buildTakePhoto(builder.timeStamp(), from, imei);
        ImPushManager.sendRequest(this, message);
    }

}
