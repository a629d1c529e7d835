package com.jalriren.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.ContactsContract;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jalriren.app.AppDriver;
import com.jalriren.app.R;
import com.jalriren.app.dao.DaoTest;
import com.jalriren.app.ui.view.wheel.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;

/**
 * The watch's settings through the app's screens (device manager and home tab): each sends its
 * command on the IM socket, waits for the watch's acknowledgement and saves to the server where the
 * app does.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {
    private static final String PHONE = "13800138000";
    private static final String PASSWORD = "secret_1";
    private static final String ACCOUNT = "0086" + PHONE;
    private static final String MEMBER = "0086139000000";
    private static final String IMEI = "865432109876543";

    private AppDriver d;
    private LocalServer.Device watch;

    /** An account that administers a watch another account follows, just logged in (the IM login asks the watch's admin state). */
    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
        d.server.register(ACCOUNT, PASSWORD);
        d.server.register(MEMBER, "member_1");
        watch = d.server.addDevice(IMEI, ACCOUNT);
        watch.nickname = "Grandma";
        watch.members.add(MEMBER);
        d.logIn(PHONE, PASSWORD);
        d.waitFor("the watch's admin state", () -> !d.server.im().received("getstate").isEmpty());
        d.pause(300);
    }

    @After
    public void tearDown() {
        d.stop();
    }

    @Test
    public void phoneBookAddsTypedAndPickedNumbersThenDeletesOne() {
        Robolectric.setupContentProvider(DaoTest.FakeContacts.class, ContactsContract.AUTHORITY);
        open(R.id.dm_set_contact_rl, SetPhoneBookActivity.class);
        d.click(R.id.rl_selector);
        assertTrue(d.next() instanceof SelectSystemContactsActivity);
        d.waitFor("the phone's contacts", () -> AppDriver.texts(d.view(R.id.lv)).contains("Bob | 222"));
        d.tap("Bob");
        d.click(R.id.btn_ok);
        assertTrue(d.next() instanceof SetPhoneBookActivity);
        d.type(R.id.et_name, "Daughter");
        d.type(R.id.et_phone, "3351112222");
        d.click(R.id.header_button_right);
        String frame = frame("setphone");
        assertTrue(frame, frame.contains("IMEI=" + IMEI) && frame.contains("Bob") && frame.contains("222")
                && frame.contains("Daughter") && frame.contains("3351112222"));
        d.waitFor("the phone book on the server", () -> mobiles(watch.family).equals("222,3351112222"));
        assertTrue(ShadowToast.showedToast(d.app.getString(R.string.boot_boon)));
        d.pause(500);   // the server's answer becomes the saved list that the history screen shows

        d.click(R.id.header_right);
        assertTrue(d.next() instanceof SetPhoneHistoryActivity);
        String list = AppDriver.texts(d.view(R.id.contact_list));
        assertTrue(list, list.contains("Bob | 222") && list.contains("Daughter | 3351112222"));
        d.tap("Bob");
        d.click(R.id.header_button_right);
        assertTrue(frame("delphone").contains("222"));
        d.waitFor("the number deleted on the server", () -> mobiles(watch.family).equals("3351112222"));
        list = AppDriver.texts(d.view(R.id.contact_list));
        assertTrue(list, list.contains("Daughter | 3351112222") && !list.contains("Bob"));
    }

    @Test
    public void sosNumbersAreSentSavedAndShownOnReopening() {
        open(R.id.dm_sos_contact_rl, SosContactsActivity.class);
        d.type(R.id.phoneEdit1, "3351112222");
        d.type(R.id.phoneEdit3, "3353334444");
        d.click(R.id.header_button_right);
        String frame = frame("sos");
        assertTrue(frame, frame.contains("IMEI=" + IMEI) && frame.contains("3351112222") && frame.contains("3353334444"));
        d.waitFor("the SOS numbers on the server", () -> mobiles(watch.sos).equals("3351112222,,3353334444"));
        assertTrue(d.next() instanceof DeviceManagerActivity);
        d.click(R.id.topbar_back_iv);
        assertTrue(d.next() instanceof MainActivity);
        open(R.id.dm_sos_contact_rl, SosContactsActivity.class);
        d.waitFor("the saved numbers", () -> text(R.id.phoneEdit1).equals("3351112222")
                && text(R.id.phoneEdit3).equals("3353334444"));
        assertEquals("", text(R.id.phoneEdit2));
    }

    @Test
    public void dateTimeAndVolumeAreSentToTheWatch() {
        open(R.id.dm_systime_rl, SetSysDatetimeActivity.class);
        d.click(R.id.tv_datetime);
        ((WheelView) d.view(R.id.wv_year)).setCurrentItem(2030 - 1935);
        ((WheelView) d.view(R.id.wv_month)).setCurrentItem(7 - 1);
        ((WheelView) d.view(R.id.wv_day)).setCurrentItem(15 - 1);
        ((WheelView) d.view(R.id.wv_hours)).setCurrentItem(8);
        ((WheelView) d.view(R.id.wv_mins)).setCurrentItem(30);
        d.click(R.id.csys_reset);
        assertEquals("2030-07-15 08:30", text(R.id.tv_datetime));
        d.click(R.id.bt_confirm);
        assertTrue(frame("setsys").contains("IMEI=" + IMEI + "$DATETIME=20300715-083000"));
        d.waitFor("the watch's answer", () -> ShadowToast.showedToast(d.app.getString(R.string.set_datetime_success)));
        assertEquals("20300715-083000", watch.settings.get("DATETIME"));
        d.click(R.id.bt_cancel);
        assertTrue(d.next() instanceof DeviceManagerActivity);

        open(R.id.dm_sys_vol_rl, SetSysVolActivity.class);
        d.click(R.id.tv_volume);
        d.tap("6");
        assertEquals("6", text(R.id.tv_volume));
        d.click(R.id.bt_confirm);
        d.waitFor("the volume frame", () -> d.server.im().received("setsys").size() == 2);
        assertTrue(frame("setsys").contains("IMEI=" + IMEI + "$VOL=6"));
        d.waitFor("the volume on the watch", () -> "6".equals(watch.settings.get("VOL")));
        d.pause(500);   // the app keeps the level once the watch has answered
        d.click(R.id.bt_cancel);
        assertTrue(d.next() instanceof DeviceManagerActivity);
        open(R.id.dm_sys_vol_rl, SetSysVolActivity.class);
        assertEquals("6", text(R.id.tv_volume));
    }

    @Test
    public void callAndSmsAntiHarassmentIsSwitchedOnAndShownOnReopening() {
        open(R.id.dm_phone_sms_rl, TelAntiDisturbActivity.class);
        CompoundButton box = (CompoundButton) d.view(R.id.antiDisturbSwitchCheckBox);
        assertFalse(box.isChecked());
        d.click(R.id.antiDisturbSwitchCheckBox);
        assertTrue(frame("harass").contains("IMEI=" + IMEI + "$ONOFF=1"));
        d.waitFor("the watch's answer", () -> ShadowToast.showedToast(d.app.getString(R.string.set_success)));
        assertEquals("1", watch.settings.get("ONOFF"));
        d.click(R.id.onwayBackImage);
        assertTrue(d.next() instanceof DeviceManagerActivity);
        open(R.id.dm_phone_sms_rl, TelAntiDisturbActivity.class);
        d.waitFor("the saved state", () -> ((CompoundButton) d.view(R.id.antiDisturbSwitchCheckBox)).isChecked());
    }

    @Test
    public void adminIsTransferredToAFollower() {
        open(R.id.dm_change_admin_rl, TransferAdminActivity.class);
        d.waitFor("the followers", () -> AppDriver.texts(d.view(R.id.memberListView)).contains(MEMBER));
        d.tap(MEMBER);
        d.click(R.id.hmsBackButton);
        d.waitFor("the setadmin frame", () -> !d.server.im().received("setadmin").isEmpty());
        assertTrue(frame("setadmin").contains(IMEI));
        assertEquals(MEMBER, watch.admin);
        assertTrue(watch.members.contains(ACCOUNT));
        // The transfer screen closes with result 100, which closes the device manager too.
        assertTrue(d.next() instanceof MainActivity);
    }

    @Test
    public void workModeIsSentAndShownOnReopening() {
        d.click(R.id.home_work_mode);
        assertTrue(d.next() instanceof WorkModeActivity);
        d.click(R.id.activity_work_mode2);
        assertTrue(frame("setworkmode").contains("IMEI=" + IMEI + "$MODE=2"));
        d.waitFor("the watch's answer", () -> ShadowToast.showedToast(d.app.getString(R.string.set_success)));
        assertEquals("2", watch.settings.get("MODE"));
        d.click(R.id.activity_back);
        assertTrue(d.next() instanceof MainActivity);
        d.click(R.id.home_work_mode);
        assertTrue(d.next() instanceof WorkModeActivity);
        d.waitFor("the saved mode", () -> ((CompoundButton) d.view(R.id.activity_work_mode2)).isChecked()
                && !((CompoundButton) d.view(R.id.activity_work_mode0)).isChecked());
    }

    @Test
    public void doNotDisturbPeriodIsAddedEditedAndSwitchedOff() {
        d.click(R.id.home_antidisturb);
        assertTrue(d.next() instanceof AntidisturbActivity);
        assertFalse(((CompoundButton) d.view(R.id.enable)).isChecked());
        d.click(R.id.enable);
        assertTrue(d.next() instanceof AntidisturbDetailActivity);
        pickTime(R.id.time_cell_1, 8, 0);
        pickTime(R.id.time_cell_2, 12, 0);
        d.click(R.id.add_layout);
        assertTrue(d.next() instanceof WeekActivity);
        d.click(R.id.day0);
        d.click(R.id.day5);
        d.click(R.id.activity_back);
        assertTrue(d.next() instanceof AntidisturbDetailActivity);
        assertEquals("Tue,Wed,Thu,Fri,Sat", text(R.id.summary_view));
        d.click(R.id.title_right_button);
        String frame = frame("setdnd");
        assertTrue(frame, frame.contains("IMEI=" + IMEI + "$ONOFF=1$WEEK=1,2,3,4,5$TIMEFRAME={[08:00-12:00],[00:00-00:00],"));
        assertTrue(d.next() instanceof AntidisturbActivity);
        assertTrue(ShadowToast.showedToast(d.app.getString(R.string.antidisturb_set_ok)));
        assertTrue(((CompoundButton) d.view(R.id.enable)).isChecked());

        d.click(R.id.rightBtn);
        assertTrue(d.next() instanceof AntidisturbDetailActivity);
        assertEquals("12:00", text(R.id.time_cell_2));
        pickTime(R.id.time_cell_2, 13, 30);
        d.click(R.id.title_right_button);
        assertTrue(d.next() instanceof AntidisturbActivity);
        String edited = frame("setdnd");
        assertTrue(edited, edited.contains("$ONOFF=1$WEEK=1,2,3,4,5$TIMEFRAME={[08:00-13:30],"));
        assertEquals(frame.split("\\$")[1], edited.split("\\$")[1]);

        // Reopened, the screen reads the setting back from the server; switching off sends it with ONOFF=0.
        d.click(R.id.leftBtn);
        assertTrue(d.next() instanceof MainActivity);
        d.click(R.id.home_antidisturb);
        assertTrue(d.next() instanceof AntidisturbActivity);
        d.waitFor("the saved setting", () -> ((CompoundButton) d.view(R.id.enable)).isChecked());
        d.click(R.id.enable);
        assertFalse(((CompoundButton) d.view(R.id.enable)).isChecked());
        assertEquals(View.GONE, d.view(R.id.rightBtn).getVisibility());
        d.waitFor("the switch-off frame", () -> d.server.im().received("setdnd").size() == 3);
        String off = frame("setdnd");
        assertTrue(off, off.contains("IMEI=" + IMEI + "$ONOFF=0$WEEK=1,2,3,4,5$TIMEFRAME={[08:00-13:30],"));
        assertEquals(frame.split("\\$")[1], off.split("\\$")[1]);
    }

    @Test
    public void doNotDisturbPeriodWithoutItsEndIsRefused() {
        d.click(R.id.home_antidisturb);
        assertTrue(d.next() instanceof AntidisturbActivity);
        d.click(R.id.enable);
        assertTrue(d.next() instanceof AntidisturbDetailActivity);
        pickTime(R.id.time_cell_1, 8, 0);
        pickTime(R.id.time_cell_2, 12, 0);
        pickTime(R.id.time_cell_3, 13, 0);
        d.click(R.id.title_right_button);
        d.pause(300);
        assertTrue(ShadowToast.showedToast(d.app.getString(R.string.antidisturb_load_err)));
        assertTrue(d.server.im().received("setdnd").isEmpty());
        assertTrue(d.screen() instanceof AntidisturbDetailActivity);
    }

    @Test
    public void sosNumbersWithAnInvalidOneAreNotSent() {
        open(R.id.dm_sos_contact_rl, SosContactsActivity.class);
        d.type(R.id.phoneEdit1, "3351112222");
        d.type(R.id.phoneEdit2, "+8613");
        d.type(R.id.phoneEdit3, "3353334444");
        d.click(R.id.header_button_right);
        d.pause(300);
        assertTrue(ShadowToast.showedToast(d.app.getString(R.string.mobile_tips)));
        assertTrue(d.server.im().received("sos").isEmpty());
    }

    /** Opens a row of the device manager (from the home tab) and waits for the screen. */
    private void open(int row, Class<?> screen) {
        if (!(d.screen() instanceof DeviceManagerActivity)) {
            d.click(R.id.home_device_manager);
            assertTrue(d.next() instanceof DeviceManagerActivity);
        }
        d.click(row);
        assertTrue(screen.isInstance(d.next()));
    }

    /** Taps a time cell and turns the hour and minute wheels, then confirms. */
    private void pickTime(int cell, int hour, int minute) {
        d.click(cell);
        ((WheelView) d.view(R.id.hour_wheel)).setCurrentItem(hour);
        ((WheelView) d.view(R.id.min_wheel)).setCurrentItem(minute);
        d.click(R.id.btn_enter);
        assertEquals(String.format("%02d:%02d", hour, minute), text(cell));
    }

    /** The last frame of this command that the local server received. */
    private String frame(String cmd) {
        d.waitFor("the " + cmd + " frame", () -> !d.server.im().received(cmd).isEmpty());
        List<String> frames = d.server.im().received(cmd);
        return frames.get(frames.size() - 1);
    }

    private static String mobiles(List<Map<String, Object>> entries) {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> e : entries) out.add(String.valueOf(e.get("mobile")));
        return String.join(",", out);
    }

    private String text(int id) {
        return ((TextView) d.view(id)).getText().toString();
    }
}
