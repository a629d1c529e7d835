package com.jalriren.app.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.igexin.sdk.message.GTTransmitMessage;
import com.jalriren.app.AppDriver;
import com.jalriren.app.BaseApplication;
import com.jalriren.app.R;
import com.jalriren.app.dao.RemindDao;
import com.jalriren.app.media.AudioPlayer;
import com.jalriren.app.ui.entity.MessageEntity;
import com.jalriren.app.ui.entity.RemindEntity;
import com.jalriren.app.ui.service.PushIntentService;
import com.jalriren.app.ui.view.pulltorefresh.library.PullToRefreshListView;
import com.jalriren.app.ui.view.wheel.WheelView;
import com.jalriren.app.util.DateFormats;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import localserver.LocalServer;

/** Voice chat, reminders, album and pushes, from the app's start with a bound current device. */
@RunWith(RobolectricTestRunner.class)
public class ChatRemindAlbumTest {
    private static final String PHONE = "13900139000";
    private static final String PASSWORD = "secret_1";
    private static final String ACCOUNT = "0086" + PHONE;
    private static final String IMEI = "865432109876543";

    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
        // The phone's storage is mounted; its media player knows every file as a 3 s clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        d.server.register(ACCOUNT, PASSWORD);
        d.server.addDevice(IMEI, ACCOUNT);
        d.logIn(PHONE, PASSWORD);
        d.waitFor("the IM login", () -> d.server.im().isLoggedIn(ACCOUNT));
    }

    @After
    public void tearDown() {
        d.stop();
    }

    @Test
    public void voiceChatSendsRecordingAndPlaysPushedMessage() throws Exception {
        d.tab(1);
        byte[] clip = record(R.id.btn_record_audio);
        d.waitFor("the group-chat frame", () -> !d.server.im().received("groupchat").isEmpty());
        String frame = d.server.im().received("groupchat").get(0);
        Matcher m = Pattern.compile("^groupchat\\$\\d+\\$" + ACCOUNT + "\\$IMEI=" + IMEI
                + "\\$TIMELENGTH=(\\d)\\$URL=(.+id=(\\w+))\\$TIMESTAMP=(.+)\\$\\$$").matcher(frame);
        assertTrue(frame, m.matches());
        assertArrayEquals(clip, d.server.media.get(m.group(3)));
        long sentAt = DateFormats.TIME_FORMAT.parse(m.group(4)).getTime();
        assertTrue(m.group(4), Math.abs(System.currentTimeMillis() - sentAt) < 60000);
        assertTrue(d.line(), d.line().contains(m.group(1) + "''"));

        // A message of the watch comes in while the home tab is shown.
        d.tab(0);
        byte[] voice = "#!AMR\nfrom the watch".getBytes(StandardCharsets.UTF_8);
        String url = d.server.putMedia(voice);
        String msgId = d.server.im().pushVoice(ACCOUNT, IMEI, url, 5);
        TextView badge = tabView(1).findViewById(R.id.tv_num);
        d.waitFor("the unread badge", () -> badge.isShown() && "1".equals(badge.getText().toString()));
        assertTrue(d.view(R.id.home_new_msg).isShown());
        d.waitFor("the app's ack", () -> d.server.im().isAcked(msgId));
        List<MessageEntity> stored = BaseApplication.getInstance().getDbHelper().queryMessages(IMEI, 10, 1, ACCOUNT);
        MessageEntity in = null;
        for (MessageEntity e : stored) {
            if (e.getComeFlag() == 1) in = e;
        }
        assertEquals(url, in.getDownloadUrl());
        assertArrayEquals(voice, Files.readAllBytes(new File(in.getLocalFilepath()).toPath()));

        d.tab(1);
        String time = in.getOwner().substring(11, 16);   // the watch's time: today's messages show hour and minute
        d.waitFor("the message listed", () -> d.line().contains("5''"));
        assertTrue(d.line(), d.line().contains(time));
        d.tap("5''");
        assertTrue(AudioPlayer.getInstance().isPlaying());
        assertEquals(DataSource.toDataSource(in.getLocalFilepath()), shadowOf(AudioPlayer.getInstance().getPlayer()).getDataSource());
        // While it plays, its row shows the playing frame and the list is drawn again every 300 ms
        ListView chat = ((PullToRefreshListView) d.view(R.id.lv_messages)).getRefreshableView();
        View row = rowWith(chat, "5''");
        assertEquals("self_2", row.findViewById(R.id.voiceIcon).getTag());
        d.pause(400);
        assertNotSame(row, rowWith(chat, "5''"));
    }

    @Test
    public void pullingTheChatDownLoadsEarlierMessages() {
        // A dozen messages of the watch are stored: the chat shows the newest ten, a drag down the two before.
        for (int i = 0; i < 12; i++) {
            BaseApplication.getInstance().getDbHelper().insertMessage(new MessageEntity("m" + i, IMEI, IMEI,
                    "http://x/m" + i, null, "voice", 0, 0, 5, 1, String.format("2024-01-01 10:%02d:00", i)));
        }
        d.tab(1);
        View pull = d.view(R.id.lv_messages);
        ListView list = find(pull, ListView.class);
        d.waitFor("the newest page", () -> list.getCount() == 1 + 10 + 1);   // the pull's own rows around the messages
        assertEquals("m2", ((MessageEntity) list.getItemAtPosition(1)).getMsgId());
        for (int i = 0; i < 20; i++) list.scrollListBy(-200);   // the user scrolls back to the oldest message shown
        d.idle();
        long now = SystemClock.uptimeMillis();
        for (int y = 20; y <= 620; y += 60) {
            MotionEvent e = MotionEvent.obtain(now, now, y == 20 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, y, 0);
            pull.dispatchTouchEvent(e);
            e.recycle();
        }
        touch(pull, MotionEvent.ACTION_UP);
        d.waitFor("the earlier page", () -> list.getCount() == 1 + 12 + 1);
        assertEquals("m0", ((MessageEntity) list.getItemAtPosition(1)).getMsgId());
    }

    @Test
    public void remindersAddedSwitchedOffAndDeleted() throws Exception {
        d.click(R.id.home_remind);
        assertTrue(d.next() instanceof RemindListActivity);
        d.click(R.id.btn_once);   // asks for the microphone first
        assertTrue(d.next() instanceof RemindOnceActivity);
        record(R.id.press_on_layout);
        WheelView year = (WheelView) d.view(R.id.year);
        year.setCurrentItem(year.getCurrentItem() + 1);
        d.type(R.id.remark_txt, "Doctor");
        d.click(R.id.button_right);
        assertTrue(d.next() instanceof RemindListActivity);   // after the watch's ACK=200

        d.click(R.id.btn_repeat);
        assertTrue(d.next() instanceof RemindRepeatActivity);
        record(R.id.voice_recorder_lyt);
        d.type(R.id.voice_title_input, "Pills");
        d.click(R.id.btn_right);
        assertTrue(d.next() instanceof RemindListActivity);

        List<String[]> alarms = d.server.im().timers(IMEI, "alarm");
        assertEquals(2, alarms.size());
        assertTrue(alarms.get(0)[2], alarms.get(0)[2].matches("IMEI=" + IMEI + "\\$ACTION=1\\$TIME=\\d\\d:\\d\\d\\$URL=.+\\$NOTE=Doctor\\$DATE=\\d{4}-\\d\\d-\\d\\d"));
        assertTrue(alarms.get(1)[2], alarms.get(1)[2].contains("$NOTE=Pills$WEEK=0,1,2,3,4,5,6"));
        ListView list = (ListView) d.view(R.id.lv_reminds);
        d.waitFor("both reminders listed", () -> list.getChildCount() == 2);
        String text = AppDriver.texts(list);
        assertTrue(text, text.contains("Doctor") && text.contains("Pills"));

        // The repeating one is switched off.
        View pills = row(list, "Pills");
        CheckBox onOff = pills.findViewById(R.id.checkBox);
        assertTrue(onOff.isChecked());
        onOff.performClick();
        d.waitFor("the switch-off frame", () -> d.server.im().timers(IMEI, "alarm").get(1)[2].contains("ACTION=2"));
        assertEquals(alarms.get(1)[0], d.server.im().timers(IMEI, "alarm").get(1)[0]);

        // The one-time one is deleted (long press, first action).
        View doctor = row(list, "Doctor");
        int pos = list.getPositionForView(doctor);
        list.getOnItemLongClickListener().onItemLongClick(list, doctor, pos, list.getItemIdAtPosition(pos));
        d.idle();
        d.tap(d.app.getResources().getStringArray(R.array.remind_operation_items)[0]);
        d.waitFor("the delete frame", () -> d.server.im().timers(IMEI, "alarm").size() == 1);
        assertTrue(d.server.im().timers(IMEI, "alarm").get(0)[2].contains("NOTE=Pills"));
        d.waitFor("one reminder listed", () -> list.getChildCount() == 1);
        List<RemindEntity> left = RemindDao.getInstance(d.app).queryReminds(ACCOUNT, IMEI);
        assertEquals(1, left.size());
        assertEquals("2", left.get(0).getAction());
    }

    /** Real image decoding: the photo screen shows the file through the app's FileProvider. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void albumTakesPhotoAndOpensThePhotoSent() throws Exception {
        d.click(R.id.home_album);
        assertTrue(d.next() instanceof AlbumActivity);
        d.click(R.id.take_photo);
        d.waitFor("the take-photo frame", () -> !d.server.im().received("takephoto").isEmpty());
        String frame = d.server.im().received("takephoto").get(0);
        assertTrue(frame, frame.matches("takephoto\\$\\d+\\$" + ACCOUNT + "\\$IMEI=" + IMEI + "\\$\\$"));
        d.waitFor("the command's success", () -> ShadowToast.showedToast(d.app.getString(R.string.command_success)));

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        byte[] photo = jpeg.toByteArray();
        String msgId = d.server.im().pushPhoto(ACCOUNT, IMEI, d.server.putMedia(photo));
        GridView grid = (GridView) d.view(R.id.album_gridview);
        d.waitFor("the photo in the album", () -> photoCells(grid).size() == 1);
        d.waitFor("the app's ack", () -> d.server.im().isAcked(msgId));
        View cell = photoCells(grid).get(0);
        int pos = grid.getPositionForView(cell);
        grid.performItemClick(cell, pos, grid.getItemIdAtPosition(pos));
        assertTrue(d.next() instanceof PhotoItemActivity);
        List<String> paths = d.screen().getIntent().getStringArrayListExtra("list");
        assertEquals(1, paths.size());
        assertArrayEquals(photo, Files.readAllBytes(new File(paths.get(0)).toPath()));
        ImageView shown = find(d.view(R.id.photo_layout), ImageView.class);
        assertEquals(4, shown.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void getuiClientIdUploadedAndPushedNoticeOpensTips() {
        LocalServer.Account account = d.server.accounts.get(ACCOUNT);
        d.waitFor("the Getui client id on the server", () -> account.pushToken.endsWith("###"));
        assertEquals(PushIntentService.clientId, account.pushToken);

        // Getui hands a pass-through message to the app's intent service.
        PushIntentService service = Robolectric.setupService(PushIntentService.class);
        service.onReceiveMessageData(service, new GTTransmitMessage("The watch's battery is low".getBytes(StandardCharsets.UTF_8)));
        assertTrue(d.next() instanceof TipsActivity);
        assertEquals("The watch's battery is low", ((TextView) d.view(R.id.text)).getText().toString());
        d.click(R.id.ok);
        assertTrue(d.next() instanceof MainActivity);
    }

    private View tabView(int i) {
        return ((ViewGroup) d.view(R.id.ll_bottom)).getChildAt(i);
    }

    /** The grid's cells that hold a photo (not its week headers or their row fillers). */
    private static List<View> photoCells(GridView grid) {
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View c = grid.getChildAt(i);
            while (c instanceof ViewGroup && ((ViewGroup) c).getChildCount() > 0 && !(c instanceof FrameLayout && ((ViewGroup) c).getChildAt(0) instanceof ImageView)) {
                c = ((ViewGroup) c).getChildAt(0);
            }
            if (c instanceof FrameLayout && ((ViewGroup) c).getChildAt(0) instanceof ImageView) cells.add(grid.getChildAt(i));
        }
        return cells;
    }

    /** The first view of a class under root. */
    private static <T extends View> T find(View root, Class<T> cls) {
        if (cls.isInstance(root)) return cls.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), cls);
            if (found != null) return found;
        }
        return null;
    }

    /** The list row showing text. */
    private View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row \"" + text + "\" in " + AppDriver.texts(list));
    }

    private void touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, 10, 10, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        d.idle();
    }

    /** Holds the record button for a little over a second while the microphone hears a clip. */
    private byte[] record(int id) throws Exception {
        View button = d.view(id);
        if (d.app.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            touch(button, MotionEvent.ACTION_DOWN);   // asks for the microphone (allowed); the user presses again
            touch(button, MotionEvent.ACTION_UP);
        }
        touch(button, MotionEvent.ACTION_DOWN);
        // The system's recorder writes the sound to the file the app gave it.
        Field path = AudioPlayer.class.getDeclaredField("outputPath");
        path.setAccessible(true);
        byte[] clip = ("#!AMR\n" + System.nanoTime()).getBytes(StandardCharsets.UTF_8);
        Files.write(new File((String) path.get(AudioPlayer.getInstance())).toPath(), clip);
        d.pause(1100);
        touch(button, MotionEvent.ACTION_UP);
        return clip;
    }

    private static View rowWith(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row with " + text);
    }
}
