/*
 * Runs a push-to-talk voice chat screen for the current user's group. Recording starts on button
 * press, stops on release or at 20 seconds, and a clip of 1 to 20 seconds becomes a local message
 * that is stored, uploaded and then announced through the push channel. Delivery state changes
 * arrive as broadcasts that update the in-memory list, the database and the adapter together.
 * History is paged from the database in the background as the list is pulled down. Tapping a
 * message plays its file, or downloads it first if playback fails. A proximity sensor switches the
 * audio mode between earpiece-style communication and normal.
 */
package com.jalriren.app.ui.activity.fragment;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalriren.app.BaseApplication;
import com.jalriren.app.R;
import com.jalriren.app.dao.ChatMessageDao;
import com.jalriren.app.dialog.DialogUtil;
import com.jalriren.app.http.RequestFactory;
import com.jalriren.app.http.callback.DownloadCallback;
import com.jalriren.app.http.callback.ResponseCallback;
import com.jalriren.app.http.request.PostRequest;
import com.jalriren.app.media.AudioPlayer;
import com.jalriren.app.protocol.ImPushManager;
import com.jalriren.app.protocol.MessageBuilder;
import com.jalriren.app.ui.activity.TransferAdminActivity;
import com.jalriren.app.ui.adapter.ChatMessageAdapter;
import com.jalriren.app.ui.entity.MessageEntity;
import com.jalriren.app.ui.entity.OldPersonInfo;
import com.jalriren.app.ui.entity.SetAdminEntity;
import com.jalriren.app.ui.service.NotificationHelper;
import com.jalriren.app.ui.view.pulltorefresh.library.PullToRefreshBase;
import com.jalriren.app.ui.view.pulltorefresh.library.PullToRefreshListView;
import com.jalriren.app.util.DateFormats;
import com.jalriren.app.util.ImageLoader;
import com.jalriren.app.util.Logger2;
import com.jalriren.app.util.PermissionUtils;
import com.jalriren.app.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.Executors;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class OralMessageFragment extends BaseFragment implements View.OnClickListener, SensorEventListener {
    /**
     * Last message the user tapped; onPause resets its file state so it no longer shows as
     * playing.
     */
    private MessageEntity selectedMessage;
    private AudioPlayer audioPlayer;
    private String userName;
    /**
     * Target file of the recording in progress; empty after a permission request or a failed
     * start, and ACTION_UP only finishes a recording when this is non-empty.
     */
    private String recordPath;
    private LinearLayout adminInfoLayout;
    private LinearLayout clearChatLayout;
    private RelativeLayout adminActionLayout;
    private TextView titleText;
    private Button groupMembersButton;
    private TextView alignText;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    /**
     * Backing list shared with the adapter; history pages go in at the front and new or received
     * messages at the end, so every change here is followed by notifyDataSetChanged.
     */
    private LinkedList<MessageEntity> messages;
    private ChatMessageAdapter adapter;
    private Button recordButton;
    private ImageView recordImage;
    private AnimationDrawable recordAnimation;
    private ChatMessageDao messageDao;
    private TextView elapsedText;
    private Handler handler;
    private TextView adminCountText;
    private ImageView rightImage;
    private MessageReceiver receiver;
    private AudioManager audioManager;
    /**
     * Press and release positions on the record button, compared on release to detect a swipe-away
     * cancel.
     */
    private float touchDownX, touchUpX, touchDownY, touchUpY;
    /**
     * Set when the 20-second limit has already stopped the recording, so the finger's later
     * ACTION_UP is swallowed instead of stopping a second time.
     */
    private boolean skipNextRelease = false;
    /**
     * True between onActivityCreated and onDestroyView; history results that arrive outside that
     * window are dropped.
     */
    private boolean attached = false;
    private Timer timer = null;
    /**
     * Despite its use as a duration, this holds the wall-clock start of the current recording in
     * milliseconds, set by startTimer; 0 means no recording has started yet.
     */
    private long elasped = 0;
    /**
     * pageIndex is 1-based and each pull-to-refresh raises it by one before loading, so the query
     * asks for the next older page of pageSize rows.
     */
    private int pageSize = 10, pageIndex = 1;
    /**
     * Ids of uploaded messages still waiting for a groupchat reply; the heartbeat check marks
     * these as failed.
     */
    private ArrayList<String> pendingIds = new ArrayList<>();
    /**
     * Counts heartbeat replies; every second one triggers the pending check and resets it to 0.
     */
    private int heartbeat = 0;
    /**
     * Holds the sensor service used only for the proximity sensor in accelSensor.
     */
    private SensorManager accelManager = null;
    private Sensor accelSensor = null;

    /**
     * Builds an outgoing audio message, shows it at the end of the list and inserts it into the
     * database before any upload, so the local record exists even if the upload fails.
     */
    private MessageEntity createMessage(long length, String localPath) {
        MessageEntity message = new MessageEntity();
        String username = app.getCurrentUser() != null ? app.getCurrentUser().getUsername() : "";
        // The transaction number doubles as the message id, which later replies and failure
        // broadcasts are matched against.
        String transactionNo = new MessageBuilder().timeStamp();
        message.setMsgId(transactionNo);
        // userId is the session phone and groupId the current user's username; history loading
        // keeps outgoing rows only when userId matches this phone, and received messages only when
        // groupId matches this username.
        message.setUserId(userName);
        message.setGroupId(username);
        message.setTimeLength(length);
        message.setMsgType("audio");
        message.setLocalFilepath(localPath);
        message.setDownloadUrl("");
        // comeFlag 0 marks the message as outgoing, the same test the click handler and history
        // filter use.
        message.setComeFlag(0);
        message.setCreateTime(System.currentTimeMillis());
        Date date;
        // The timestamp string is parsed as epoch milliseconds for the display time; if it is not
        // numeric, the current time is used instead.
        try {
            date = new Date(Long.parseLong(transactionNo));
        } catch (Exception ex) {
            date = new Date();
        }
        String timePath = DateFormats.TIME_FORMAT.format(date);
        message.setOwner(timePath);
        messages.add(message);
        adapter.notifyDataSetChanged();
        listView.setSelection(messages.size() - 1);
        messageDao.insertMessage(message);
        return message;
    }

    /**
     * Formats a count of seconds as mm:ss. For 3, the remainder is 3 and the quotient is 0, giving
     * "00:03". For 75, it is 1 minute and 15 seconds, giving "01:15". Whole hours are subtracted
     * from the minutes and not shown.
     */
    private String formatElasped(long elasped) {
        String timeText;
        long second = elasped % 60;
        long totalSeconds = elasped / 60;
        long hour = totalSeconds >= 60 ? totalSeconds / 60 : 0;

        long minute = totalSeconds - (hour > 0 ? hour * 60 : 0);
        timeText = String.format(Locale.getDefault(), "%1$02d:%2$02d", minute, second);
        return timeText;
    }

    /**
     * Starts an asynchronous download of the message's remote file into the storage root under a
     * fresh .amr name. It records that path on the message right away, before the download
     * completes.
     */
    private void downloadAudio(final MessageEntity message) {
        String filename = UUID.randomUUID().toString() + ".amr";
        String path = DateFormats.StoragePaths.rootDir + filename;
        // The format parameter is appended with & and assumes the stored URL already has a query
        // string. The result is validated before any request is made.
        String downloadUrl = message.getDownloadUrl() + "&format=json";
        if (!ImageLoader.isValidUrl(downloadUrl)) {
            BaseApplication.reportError("下载地址错误：" + downloadUrl);
            showToastById(R.string.download_audio_failed);
            return;
        }
        PostRequest request = (PostRequest) RequestFactory.createPostRequest();
        request.setUrl(downloadUrl);
        request.setTag(this);
        request.build().execute(new DownloadCallback(DateFormats.StoragePaths.rootDir, filename) {
            @Override
            public void onProgress(float percent, long fileLength) {
                // Only the first progress callback with a non-zero total sets the file length;
                // later callbacks leave it unchanged.
                if (message.getFileLength() == 0) {
                    message.setFileLength(fileLength);
                }
            }

            @Override
            public void onResponse(File result) {
                Logger2.info("声音文件下载完成 ： " + result.getName() + "  长度：" + result.length());
            }

            @Override
            public void onError(Call call, Exception e) {
                showToastById(R.string.download_audio_failed);
                // File state 0 clears the playing indicator that the click handler set before
                // calling this method.
                message.setFileState(0);
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        });
        message.setLocalFilepath(path);
        messageDao.updateMessageState(message);
    }

    /**
     * Uploads a recorded file as multipart form data. On success it sends the group-chat body
     * through the push channel and adds the message to the pending set. A missing or empty file
     * returns without any state change, so a retry on such a message does nothing.
     */
    private void uploadAudio(final MessageEntity message, String localPath) {
        final File localFile = new File(localPath);
        if (!localFile.exists() || localFile.length() <= 0) {
            return;
        }
        PostRequest request = (PostRequest) RequestFactory.createPostRequest();
        request.setUrl("https://chat-upload.example/media/upload.php");
        request.addParam("username", userName);
        request.addParam("mediatype", "audio");
        request.addParam("format", "json");
        request.addFile("attachment", localFile.getName(), localFile);
        request.setTag(this);
        request.build().execute(new ResponseCallback() {
            @Override
            public void onResponse(JSONObject object, int errorCode, String errorMessage) {
                if (errorCode == 0) {
                    MessageBuilder builder = new MessageBuilder();
                    String messageBody = "";
                    String remoteFile = object.optString("url");
                    // The body carries the message id, the sender phone, the group, the length,
                    // the uploaded URL and the display time; the id is what reply broadcasts are
                    // later matched on.
                    messageBody = builder.buildGroupChat(message.getMsgId(), app.userSession.getFullPhone(activity), message.getGroupId(), message.getTimeLength(), remoteFile, message.getOwner());
                    Logger2.info("body=" + messageBody);
                    ImPushManager.sendRequest(activity, messageBody);
                    // State 0 means uploaded and awaiting a reply; the matching groupchat reply
                    // later sets it to 1.
                    message.setMsgState(0);
                    message.setDownloadUrl(remoteFile);
                    messageDao.updateMessageState(message);
                    boolean has = false;
                    // Checks for the id before adding it, so a resend of the same message is not
                    // queued twice.
                    for (int i = 0; i < pendingIds.size(); i++) {
                        if (pendingIds.get(i).equals(message.getMsgId())) {
                            has = true;
                            break;
                        }
                    }
                    if (!has)
                        pendingIds.add(message.getMsgId());
                    adapter.notifyDataSetChanged();
                } else {
                    showToast(errorMessage);
                    // State 5 is the failed state. Clicking such an outgoing message offers a
                    // resend instead of playback.
                    message.setMsgState(5);
                    adapter.notifyDataSetChanged();
                    messageDao.updateMessageState(message);
                }
            }
        });
    }

    /**
     * Replaces the shared member map with entries keyed by username from the given JSON array;
     * findViews shows its size minus one as the admin count.
     */
    private void saveGroupMembers(JSONArray array) {
        app.sessions.clear();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            SetAdminEntity contact = new SetAdminEntity();
            contact.setUsername(object.optString("username"));
            contact.setName(object.optString("name"));
            contact.setImageUrl(object.optString("headimag"));
            app.sessions.put(object.optString("username"), contact);
        }
    }

    /**
     * Fetches the record image's background animation lazily on first use and keeps it, so later
     * calls start or stop the same drawable.
     */
    private void setRecordAnimation(boolean isStart) {
        if (recordAnimation == null)
            recordAnimation = (AnimationDrawable) recordImage.getBackground();

        if (isStart)
            recordAnimation.start();
        else
            recordAnimation.stop();
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Records the start time, then ticks message 1001 to the main-thread handler every second,
     * starting at once with a zero delay. stopTimer nulls the timer, so each recording gets a new
     * one.
     */
    private void startTimer() {
        elasped = System.currentTimeMillis();
        if (timer == null)
            timer = new Timer();
        // ticks the handler once a second to update the recording time
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Message message = handler.obtainMessage();
                message.what = 1001;
                handler.sendMessage(message);
            }
        }, 0L, 1000L);
    }

    /**
     * Must run after findViews, since it takes the inner ListView from the pull-to-refresh view;
     * the listeners only reach messages and adapter when fired, after initViews has created them.
     */
    private void bindListeners() {
        adminActionLayout.setOnClickListener(this);
        adminInfoLayout.setOnClickListener(this);
        clearChatLayout.setOnClickListener(this);
        groupMembersButton.setOnClickListener(this);
        rightImage.setOnClickListener(this);
        listView = refreshListView.getRefreshableView();
        listView.setDivider(null);
        listView.setDrawingCacheEnabled(false);
        listView.setVerticalScrollBarEnabled(false);
        listView.setCacheColorHint(0);
        listView.setDescendantFocusability(ListView.FOCUS_BLOCK_DESCENDANTS);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page number is raised before loading, so each pull fetches the next older
                // page instead of reloading the current one.
                pageIndex++;
                loadHistory();
            }
        });
        // The record button works by press-and-hold. Down starts a recording, and up either
        // finishes it or, after a drag of more than 200 px on either axis, cancels it.
        recordButton.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event == null) {
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        alignText.setVisibility(View.VISIBLE);
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        // Stops any playback and clears the selected item's playing state, so
                        // recording and playback never run together.
                        if (audioPlayer != null)
                            audioPlayer.stopPlaying();
                        if (adapter != null) {
                            MessageEntity msgItem = (MessageEntity) adapter.getSelectedItem();
                            if (msgItem != null) {
                                msgItem.setFileState(0);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        // Without a current user that has a username there is no group to send to,
                        // so the touch is consumed and nothing is recorded.
                        if (app.getCurrentUser() == null
                                || StringUtils.isEmpty(app.getCurrentUser().getUsername())) {
                            showToast(R.string.to_be_transfer_admin_hint);
                            return true;
                        }
                        startRecord();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        touchUpX = event.getX();
                        touchUpY = event.getY();
                        alignText.setVisibility(View.GONE);
                        if (app.getCurrentUser() != null && !StringUtils.isEmpty(app.getCurrentUser().getUsername())) {
                            // The handler already stopped this recording at the 20-second limit;
                            // this release only clears the flag.
                            if (skipNextRelease) {
                                skipNextRelease = false;
                                return true;
                            }
                            // Example: a press at y=500 released at y=250 moves 250 px, which is
                            // more than 200. The recorder and timer are stopped, no message is
                            // created, and nothing is uploaded.
                            if (Math.abs(touchUpY - touchDownY) > 200
                                    || Math.abs(touchUpX - touchDownX) > 200) {
                                try {
                                    if (audioPlayer != null)
                                        audioPlayer.stopRecording();
                                    setRecordAnimation(false);
                                    stopTimer();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                recordImage.setVisibility(View.GONE);
                            } else if (!StringUtils.isEmpty(recordPath)) {
                                stopRecord();
                            }
                        }
                        break;
                }
                return true;
            }
        });
    }

    private void findViews() {
        alignText = (TextView) findView(R.id.tv_align);
        groupMembersButton = (Button) findView(R.id.btn_group_members);
        groupMembersButton.setVisibility(View.GONE);
        titleText = (TextView) findView(R.id.tv_top_title);
        titleText.setText(getString(R.string.transfer_with_member));
        rightImage = (ImageView) findView(R.id.iv_right);
        rightImage.setVisibility(View.VISIBLE);
        adminActionLayout = (RelativeLayout) findView(R.id.rl_admin_action);
        adminInfoLayout = (LinearLayout) findView(R.id.ll_admin_info);
        clearChatLayout = (LinearLayout) findView(R.id.ll_clear_chat);
        recordButton = (Button) findView(R.id.btn_record_audio);
        recordImage = (ImageView) findView(R.id.iv_record_time);
        elapsedText = (TextView) findView(R.id.tv_elapsed);
        refreshListView = (PullToRefreshListView) findView(R.id.lv_messages);
        adminCountText = (TextView) findView(R.id.tv_admin_count);
        // The count is shown only when members are loaded. For example, 4 entries display as
        // "（3）".
        if (app.sessions.size() > 0) {
            String amount = String.format(Locale.getDefault(), "（%d）", app.sessions.size() - 1);
            adminCountText.setText(amount);
            adminCountText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stamps the refresh header with the current date and time, then queries the current pageIndex
     * on a background thread. The result is applied in HistoryLoadTask.onPostExecute.
     */
    private void loadHistory() {
        String dateLable = DateUtils.formatDateTime(activity, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
        refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(dateLable);
        HistoryLoadTask task = new HistoryLoadTask();
        task.executeOnExecutor(Executors.newCachedThreadPool(), "");
        addTask(task);
    }

    /**
     * If the record-audio permission has to be requested, no recording starts and the path is
     * cleared. The user must press again after granting it.
     */
    private void startRecord() {
        if (PermissionUtils.requestPermissionsIfMissing(activity,
                8192, "android.permission.RECORD_AUDIO")) {
            recordPath = "";
            return;
        }
        recordImage.setVisibility(View.VISIBLE);
        try {
            setRecordAnimation(true);
            startTimer();
            // Each recording goes to a fresh random .amr file under the storage root, so earlier
            // clips are never overwritten.
            recordPath = DateFormats.StoragePaths.rootDir
                    + File.separator
                    + UUID.randomUUID().toString() + ".amr";
            if (audioPlayer == null) {
                audioPlayer = AudioPlayer.getInstance();
            }
            audioPlayer.setOutputPath(recordPath);
            audioPlayer.startRecording();
        } catch (Exception e) {
            e.printStackTrace();
            setRecordAnimation(false);
            stopTimer();
            recordImage.setVisibility(View.GONE);
            recordPath = "";
            showToastById(R.string.to_be_start_record_failed);
        }
    }

    /**
     * Finishes a recording and decides from its whole-second length whether to send it, then hides
     * the record indicators in every case, including on exceptions.
     */
    private void stopRecord() {
        String msg;
        try {
            if (audioPlayer != null)
                audioPlayer.stopRecording();
            setRecordAnimation(false);
            stopTimer();
            // The division truncates. For example, 999 ms gives 0 and is rejected as too short,
            // 1999 ms gives 1 and is sent, and 20999 ms gives 20 and is still sent.
            int gapTime = (int) ((System.currentTimeMillis() - elasped) / 1000);
            if (gapTime < 1) {
                msg = getString(R.string.select_usually_address);
                showToast(msg);
            } else if (gapTime <= 20) {
                uploadAudio(createMessage(gapTime, recordPath), recordPath);
            } else {
                msg = getString(R.string.chat_audio_time_limit);
                showToast(msg);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        alignText.setVisibility(View.GONE);
        recordImage.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_oral_message;
    }

    @Override
    protected void initViews() {
        // The order matters: views first, then listeners, which assign listView; the adapter is
        // attached to listView at the end.
        findViews();
        bindListeners();
        messageDao = app.getDbHelper();
        receiver = new MessageReceiver();
        // Processes the timer ticks on the main thread. It shows a "recording" label, switches to
        // a countdown after 14 seconds and stops at 20 seconds.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1001) {
                    // Guards a tick that arrives before any start time exists.
                    if (elasped == 0)
                        return;
                    long gaplength = System.currentTimeMillis() - elasped;
                    elapsedText.setText(R.string.recording);
                    long second = gaplength / 1000;
                    // Example: 17 seconds in, 20 - 17 = 3 is shown as "00:03".
                    if (second > 14)
                        elapsedText.setText(formatElasped(20 - second));
                    if (second >= 20) {
                        // Unpresses the button and sets the skip flag before stopping, so the
                        // user's real release is ignored later instead of starting another stop.
                        recordButton.setPressed(false);
                        skipNextRelease = true;
                        stopRecord();
                    }
                }
            }
        };
        if (app.getCurrentUser() != null)
            app.getCurrentUser().getHeaderUrl();
        // These three actions are routed in MessageReceiver: new messages, send failures, and push
        // replies.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalriren.app.im.MESSAGE_RECEIVED");
        filter.addAction("com.jalriren.app.im.SENT_FAILED");
        filter.addAction("com.jalriren.app.im.REPLY_RECEIVED");
        try {
            // The proximity sensor lookup is wrapped so a device without the service or sensor
            // leaves both fields null; onResume and onPause check for null.
            accelManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
            accelSensor = accelManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // From API 33 on, a dynamically registered receiver must declare its export flag; these
        // broadcasts come from inside the app, so it is registered as not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }
        messages = new LinkedList<MessageEntity>();
        adapter = new ChatMessageAdapter(messages, activity);
        adapter.setListener(new ChatMessageAdapter.OnMessageClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onMessageClick(final MessageEntity msgItem) {
                // Remembered so onPause can clear its playing state.
                selectedMessage = msgItem;
                System.out.println("msgItem.getPlayState=" + msgItem.getFileState() + "," + msgItem.getLocalFilepath());
                // Tapping a received message sets its state to 4 and saves it. Tapping a failed
                // outgoing message, in state 5, shows the action list, whose first entry resends.
                if (msgItem.getComeFlag() == 1) {
                    msgItem.setMsgState(4);
                    messageDao.updateMessageState(msgItem);
                } else {
                    if (msgItem.getMsgState() == 5) {
                        DialogUtil.showListDialog(activity, getString(R.string.chat_select_action), getResources().getStringArray(R.array.chat_action),
                                new DialogUtil.OnItemClickListener() {
                                    @Override
                                    public void onItemSelected(int position, String text) {
                                        if (position == 0) {
                                            // 重发
                                            uploadAudio(msgItem, msgItem.getLocalFilepath());
                                        }
                                    }
                                }, false, null);
                    }
                }

                // Failed outgoing messages are not played; their tap only opens the resend dialog
                // above.
                if (msgItem.getComeFlag() == 0 && (msgItem.getMsgState() == 5)) {
                    return;
                }
                if (msgItem.getLocalFilepath() != null) {
                    if (audioPlayer == null)
                        audioPlayer = AudioPlayer.getInstance();
                    // Keeps one selected item in the adapter; selecting another resets the old one
                    // to not playing, so only one row shows the playing state.
                    if (adapter.getSelectedItem() == null) {
                        adapter.setSelectedItem(msgItem);
                    }
                    if (adapter.getSelectedItem() != null && adapter.getSelectedItem() != msgItem) {
                        adapter.getSelectedItem().setFileState(0);
                        adapter.setSelectedItem(msgItem);
                    }
                    // File state 1 marks the row as playing. Tapping a playing row stops it, and
                    // tapping any other row starts it.
                    if (msgItem.getFileState() == 1) {
                        audioPlayer.stopPlaying();
                        msgItem.setFileState(0);
                        adapter.notifyDataSetChanged();
                    } else {
                        msgItem.setFileState(1);
                        adapter.notifyDataSetChanged();
                        // When playFile returns false, the file is downloaded instead. The row
                        // keeps state 1 unless the download fails.
                        if (!audioPlayer.playFile(msgItem.getLocalFilepath(), new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                msgItem.setFileState(0);
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        })) {
                            // 文件不存在或者错误，则下载
                            downloadAudio(msgItem);
                        }
                        listView.callOnClick();
                    }
                }
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1) {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        attached = true;
        // Loads only the first page, and only when the list is empty, so returning to an existing
        // view does not add duplicate rows.
        if (messages == null || messages.size() == 0)
            loadHistory();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_admin_info:
                Intent intent = new Intent(activity, TransferAdminActivity.class);
                intent.putExtra("member", true);
                startActivity(intent);
                break;
            case R.id.ll_clear_chat:
                // Choosing the first entry deletes every stored message of the current user's
                // group and empties the visible list.
                DialogUtil.showListDialog(activity, getString(R.string.clear_group), getResources().getStringArray(R.array.chat_action),
                        new DialogUtil.OnItemClickListener() {
                            @Override
                            public void onItemSelected(int position, String text) {
                                if (position == 0) {
                                    // 清空聊天信息
                                    if (app.getCurrentUser() != null) {
                                        messageDao.deleteByGroupId(app.getCurrentUser().getUsername());
                                        messages.clear();
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }, false, null);
                break;
            case R.id.btn_clear_now:
                if (app.getCurrentUser() != null) {
                    messageDao.deleteByGroupId(app.getCurrentUser().getUsername());
                    messages.clear();
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.iv_right:
                // The right-hand icon toggles the admin action panel, and a tap on the panel
                // itself hides it.
                if (adminActionLayout.getVisibility() == View.VISIBLE) {
                    adminActionLayout.setVisibility(View.GONE);
                } else {
                    adminActionLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rl_admin_action:
                adminActionLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), null);
        // The session phone identifies this device's messages. It keys the preference entries,
        // outgoing userIds and the history query.
        userName = app.userSession.getFullPhone(activity);
        // Resets paging so a recreated view starts from the newest page.
        pageIndex = 1;
        // Member data is restored from the cached group-info JSON only when the shared map is
        // empty. A missing "list" key or a parse error leaves the map unchanged.
        if (app.sessions == null || app.sessions.size() <= 0) {
            String json = prefs.getString(userName + "_group_info", "");
            if (!StringUtils.isEmpty(json)) {
                try {
                    JSONObject result = new JSONObject(json);
                    if (result.has("list")) {
                        JSONArray array = result.getJSONArray("list");
                        saveGroupMembers(array);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in initViews.
        if (receiver != null)
            activity.unregisterReceiver(receiver);
        super.onDestroy();
        System.out.println("Fragment---------->onDestroy");
    }

    @Override
    public void onDestroyView() {
        // A non-null timer means a recording is still running, so both the timer and the recorder
        // are stopped before the view goes away.
        if (timer != null) {
            stopTimer();
            try {
                if (audioPlayer != null)
                    audioPlayer.stopRecording();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Drops queued ticks so none reaches a destroyed view or calls stopRecord after this.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        // From here on, late history results are ignored in onPostExecute.
        attached = false;
        if (audioPlayer != null)
            audioPlayer.stopPlaying();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Playback stops on pause, so the last tapped row is reset to not playing to match.
        if (selectedMessage != null) {
            selectedMessage.setFileState(0);
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
        if (audioPlayer != null)
            audioPlayer.stopPlaying();
        // Pairs with the registration in onResume, so the sensor is only listened to while the
        // screen is resumed.
        if (accelManager != null && accelSensor != null)
            accelManager.unregisterListener(this, accelSensor);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for the record-audio request code used in startRecord are looked at.
        if (requestCode != 8192) {
            return;
        }
        for (int grantResult : grantResults) {
            if (grantResult != 0) {
                return;
            }
        }
    }

    @Override
    public void onResume() {
        // Opening the screen clears the notification count and the stored notifications for this
        // group and phone.
        NotificationHelper.getInstance().clearMessageCount();
        if (messageDao != null) {
            OldPersonInfo contact = app.getCurrentUser();
            if (contact != null && !StringUtils.isEmpty(contact.getUsername())) {
                messageDao.clearNotifications(contact.getUsername(), userName);
            }
        }
        if (accelManager != null) {
            if (audioManager == null)
                audioManager = (AudioManager) activity.getSystemService(activity.AUDIO_SERVICE);
            if (accelSensor != null)
                accelManager.registerListener(this, accelSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        super.onResume();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Ignores events without readings, because the proximity check reads the first value.
        if (event.values == null || event.values.length <= 0)
            return;

        int sensorType = event.sensor.getType();
        switch (sensorType) {
            case Sensor.TYPE_PROXIMITY:
                System.out.println("proximity:" + event.values[0]);
                KeyguardManager km = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
                if (km == null)
                    break;
                final KeyguardManager.KeyguardLock kl = km.newKeyguardLock("oral");
                PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                if (pm == null)
                    break;
                PowerManager.WakeLock mWakeLock = pm.newWakeLock(
                        PowerManager.SCREEN_BRIGHT_WAKE_LOCK, activity.getPackageName() + ":oral");
                mWakeLock.setReferenceCounted(false);
                if (accelSensor == null)
                    break;
                audioManager = (AudioManager) activity.getSystemService(activity.AUDIO_SERVICE);
                // A reading below the sensor's maximum range counts as near. The mode becomes
                // in-communication, with a fallback to in-call if that throws, and the keyguard is
                // re-enabled.
                if (event.values[0] < accelSensor.getMaximumRange()) {//靠耳
                    System.out.println("event.values[0]:else");
                    if (audioManager != null) {
                        try {
                            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                        } catch (Exception ex) {
                            audioManager.setMode(AudioManager.MODE_IN_CALL);
                        }
                    }
                    kl.reenableKeyguard();
                } else {
                    // When far, a bright screen wake lock is acquired and then released right
                    // away. The audio mode goes back to normal and the keyguard is disabled.
                    mWakeLock.acquire();
                    if (audioManager != null) {
                        audioManager.setMode(0);//MODE_NORMAL
                    }
                    kl.disableKeyguard();//关闭键盘锁，此处需权限android.permission.DISABLE_KEYGUARD
                    mWakeLock.release();
                }
                break;
        }
    }

    /**
     * Applies push broadcasts to the in-memory list and the database together. Any exception, such
     * as missing extras, is caught and logged, so a malformed broadcast is dropped.
     */
    class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (StringUtils.isEmpty(action))
                    return;
                if (action.equals("com.jalriren.app.im.SENT_FAILED")) {
                    String messageId = intent.getExtras().getString("messageId");
                    int i;
                    // Searches from the newest message backwards and marks the first one with a
                    // matching id as failed (5); an unknown id changes nothing.
                    for (i = messages.size() - 1; i >= 0; i--) {
                        if (messages.get(i).getMsgId().equals(messageId)) {
                            messages.get(i).setMsgState(5);
                            messageDao.updateMessageState(messages.get(i));
                            adapter.notifyDataSetChanged();
                            return;
                        }
                    }
                    return;
                } else if (action.equals("com.jalriren.app.im.REPLY_RECEIVED")) {
                    String message = intent.getExtras().getString("message");
                    // A groupchat reply carries the message id as its second $-separated field, so
                    // "groupchat$X$..." confirms message X. The message is set to 1 and X is
                    // removed from the pending set.
                    if (message.startsWith("groupchat")) {
                        int i;
                        for (i = messages.size() - 1; i >= 0; i--) {
                            if (messages.get(i).getMsgId().equals(message.split("\\$")[1])) {
                                messages.get(i).setMsgState(1);
                                messageDao.updateMessageState(messages.get(i));
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                        if (pendingIds.size() > 0)
                            pendingIds.remove(message.split("\\$")[1]);
                        return;
                    }
                    // On every second heartbeat, each id still pending gets state 5. The ids stay
                    // in pendingIds, so a later groupchat reply can still set that message to 1.
                    if (message.startsWith("heartbeat")) {
                        heartbeat++;
                        if (heartbeat >= 2) {
                            for (int j = 0; j < pendingIds.size(); j++) {
                                for (int i = messages.size() - 1; i >= 0; i--) {
                                    if (messages.get(i).getMsgId()
                                            .equals(pendingIds.get(j))) {
                                        messages.get(i).setMsgState(5);
                                        messageDao.updateMessageState(messages.get(i));
                                        adapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                            heartbeat = 0;
                        }
                    }
                    return;
                }

                // Any other action carries a whole MessageEntity; it is appended at the bottom and
                // the list scrolls to it.
                MessageEntity newMessage = (MessageEntity) intent.getExtras().getSerializable("message");
                // Image messages are ignored. Only messages whose group is the current device are
                // appended.
                if (!newMessage.getMsgType().equals("image") && app.getCurrentUser() != null && newMessage.getGroupId().equals(app.getCurrentUser().getUsername())) {
                    messages.add(newMessage);
                    adapter.notifyDataSetChanged();
                    listView.setSelection(messages.size() - 1);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Loads one page of history for the current group off the main thread and puts it above the
     * rows already shown.
     */
    private class HistoryLoadTask extends AsyncTask<Object, Integer, List<MessageEntity>> {

        @Override
        protected void onPostExecute(List<MessageEntity> result) {
            // The view was destroyed while loading, so the result is dropped.
            if (!attached)
                return;
            // A null result comes from a missing username or a query error. It only ends the
            // refresh spinner.
            if (result == null) {
                if (refreshListView != null)
                    refreshListView.onRefreshComplete();
                return;
            }
            try {
                if (adapter != null && listView != null) {
                    // Each kept row is inserted at index 0, so a page [a, b] becomes [b, a,
                    // ...existing]. Outgoing rows are kept only when sent from this phone.
                    for (MessageEntity bean : result) {
                        if (bean.getComeFlag() != 0 || bean.getUserId().equals(userName))
                            messages.add(0, bean);
                    }
                    adapter.notifyDataSetChanged();
                    // Only the first page scrolls to the newest message. Older pages keep the
                    // current scroll position.
                    if (pageIndex == 1) {
                        listView.setSelection(messages.size() - 1);
                    }
                }
                if (refreshListView != null && listView != null) {
                    refreshListView.onRefreshComplete();
                }
            } catch (Exception ex) {
                System.out.println("------------抛出异常----------");
                ex.printStackTrace();
            }
        }

        @Override
        protected List<MessageEntity> doInBackground(Object... params) {
            try {
                String username;
                // Uses the current user's username as the group. Without one, it falls back to the
                // value stored under this phone's _oldinfo_imei key.
                if (app.getCurrentUser() != null && !StringUtils.isEmpty(app.getCurrentUser().getUsername()))
                    username = app.getCurrentUser().getUsername();
                else
                    username = prefs.getString(userName + "_oldinfo_imei");
                // An empty group id skips the query and yields null, like a query error does.
                if (!StringUtils.isEmpty(username))
                    return messageDao.queryMessages(username, pageSize, pageIndex, userName);
            } catch (Exception ignore) {
            }
            return null;
        }
    }
}
