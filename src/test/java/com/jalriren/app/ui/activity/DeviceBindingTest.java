package com.jalriren.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalriren.app.AppDriver;
import com.jalriren.app.BaseApplication;
import com.jalriren.app.R;
import com.jalriren.app.ui.entity.OldPersonInfo;
import com.jalriren.app.ui.view.wheel.WheelView;
import com.jalriren.app.zxing.CommonScanActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import localserver.LocalServer;

/**
 * Device jobs through the app's screens against the local server: binding a watch (IMEI typed or
 * scanned), switching the current watch, the wearer's and the account holder's profiles, inviting
 * by SMS, changing and finding the password.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceBindingTest {
    private static final String PHONE = "13800138000";
    private static final String PASSWORD = "secret_1";
    private static final String ACCOUNT = "0086" + PHONE;
    private static final String ADMIN_PHONE = "139000000";
    private static final String ADMIN = "0086" + ADMIN_PHONE;
    private static final String IMEI = "865432109876543";
    private static final String IMEI2 = "865432109870000";
    /** The invitation code the watch's administrator passed on. */
    private static final String CODE = "246810";

    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
        d.server.register(ACCOUNT, PASSWORD);
        d.server.register(ADMIN, "admin_1");
    }

    @After
    public void tearDown() {
        d.stop();
    }

    @Test
    public void typedImeiIsBoundWithCodeOnTheAdminsPhoneAndTheMemberMayStopFollowing() {
        // On this phone the administrator binds the new watch first, passes on its code and logs out.
        d.logIn(ADMIN_PHONE, "admin_1");
        d.tab(3);
        d.click(R.id.addAdminRow);
        assertTrue(d.next() instanceof AddAdminActivity);
        // Too short for an IMEI: refused before the code step.
        d.type(R.id.et_add_admin, "12345");
        d.click(R.id.iv_settings);
        assertTrue(ShadowToast.showedToast(d.app.getString(R.string.invalid_imei)));
        assertFalse(d.view(R.id.tv_add_admin_status).isShown());
        d.type(R.id.et_add_admin, IMEI);
        d.click(R.id.iv_settings);
        saveWearer("Grandma");
        d.server.devices.get(IMEI).inviteCode = CODE;
        d.tab(3);
        d.logOut();
        d.submitLogin(PHONE, PASSWORD);
        d.tab(3);
        d.click(R.id.addAdminRow);
        assertTrue(d.next() instanceof AddAdminActivity);
        d.type(R.id.et_add_admin, IMEI);
        bindWithCode();
        // A member is offered to stop following; the watch is then no longer current.
        d.tab(3);
        d.waitFor("the member's admin state", () -> !((BaseApplication) d.app).getCurrentUser().isAdmin());
        d.click(R.id.adminRow);
        assertTrue(AppDriver.texts(d.dialog().getWindow().getDecorView()).contains(d.app.getString(R.string.cancel_account_tip)));
        d.tap(d.app.getResources().getStringArray(R.array.alert_none_actions)[0]);
        d.waitFor("the member gone on the server", () -> !d.server.devices.get(IMEI).members.contains(ACCOUNT));
        d.tab(0);
        d.waitFor("no current watch", () -> d.app.getString(R.string.home_no_device).equals(text(R.id.home_device_name)));
        // The administrator, back on the phone, is still offered removing the watch.
        d.tab(3);
        d.logOut();
        d.submitLogin(ADMIN_PHONE, "admin_1");
        d.waitFor("the admin state", () -> ((BaseApplication) d.app).getCurrentUser().isAdmin());
        d.tab(3);
        d.click(R.id.adminRow);
        assertTrue(AppDriver.texts(d.dialog().getWindow().getDecorView()).contains(d.app.getString(R.string.delete_current_admin_tip)));
    }

    @Test
    public void secondWatchBoundBecomesCurrentAndItsAdminMayRemoveIt() {
        LocalServer.Device first = d.server.addDevice(IMEI, ACCOUNT);
        first.nickname = "Grandma";
        d.logIn(PHONE, PASSWORD);
        d.waitFor("the first watch's admin state", () -> !d.server.im().received("getstate").isEmpty());
        // A watch with no administrator yet: its IMEI, then the wearer's details register it.
        d.tab(3);
        d.click(R.id.addAdminRow);
        assertTrue(d.next() instanceof AddAdminActivity);
        d.type(R.id.et_add_admin, IMEI2);
        d.click(R.id.iv_settings);
        saveWearer("Grandpa");
        assertEquals(ACCOUNT, d.server.devices.get(IMEI2).admin);
        d.tab(0);
        assertEquals(IMEI2, text(R.id.home_device_imei));
        assertEquals("Grandpa", text(R.id.home_device_name));
        // Its admin is offered removing the watch, which leaves no current watch.
        d.tab(3);
        d.click(R.id.adminRow);
        assertTrue(AppDriver.texts(d.dialog().getWindow().getDecorView()).contains(d.app.getString(R.string.delete_current_admin_tip)));
        d.tap(d.app.getResources().getStringArray(R.array.alert_none_actions)[0]);
        d.waitFor("the watch unbound on the server", () -> !d.server.devices.containsKey(IMEI2));
        d.tab(0);
        d.waitFor("no current watch", () -> d.app.getString(R.string.home_no_device).equals(text(R.id.home_device_name)));
    }

    @Test
    public void scannedImeiIsBoundWithAdminsCode() throws Exception {
        watchOfAnotherAdmin();
        d.logIn(PHONE, PASSWORD);
        d.tab(3);
        d.click(R.id.addAdminRow);
        assertTrue(d.next() instanceof AddAdminActivity);
        d.click(R.id.tv_add_admin_scan);
        Activity scan = d.next();
        assertTrue(scan instanceof CaptureActivity);
        // The system creates the preview surface; the camera then shows a QR code of the IMEI.
        SurfaceView surface = (SurfaceView) d.view(R.id.act_scancode_surfaceview);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);
        Field field = CommonScanActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scan);
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(qrFrame(IMEI, size.width, size.height));
        assertTrue(d.next() instanceof AddAdminActivity);
        assertEquals(IMEI, ((TextView) d.view(R.id.et_add_admin)).getText().toString());
        bindWithCode();
        d.click(R.id.home_device_list);
        assertTrue(d.next() instanceof DeviceListActivity);
        d.waitFor("the watch in the list", () -> AppDriver.texts(d.view(R.id.device_gridview)).equals("Grandma"));
    }

    @Test
    public void switchingInDeviceListMovesHomeToThatWatch() {
        LocalServer.Device a = watchOfAnotherAdmin();
        a.members.add(ACCOUNT);
        LocalServer.Device b = d.server.addDevice(IMEI2, ADMIN);
        b.nickname = "Grandpa";
        b.members.add(ACCOUNT);
        d.logIn(PHONE, PASSWORD);
        String first = d.server.accounts.get(ACCOUNT).currentImei;
        assertEquals(first, text(R.id.home_device_imei));
        LocalServer.Device other = first.equals(IMEI) ? b : a;
        d.click(R.id.home_device_list);
        assertTrue(d.next() instanceof DeviceListActivity);
        d.waitFor("both watches listed", () -> AppDriver.texts(d.view(R.id.device_gridview)).contains("Grandma")
                && AppDriver.texts(d.view(R.id.device_gridview)).contains("Grandpa"));
        d.tap(other.nickname);
        // The list closes without waiting for the server; the system destroys it (cancelling its calls) a little later.
        d.waitFor("the switch on the server", () -> other.imei.equals(d.server.accounts.get(ACCOUNT).currentImei));
        assertTrue(d.next() instanceof MainActivity);
        assertEquals(other.imei, text(R.id.home_device_imei));
        assertEquals(other.nickname, text(R.id.home_device_name));
    }

    @Test
    public void wearersInfoIsSavedOnServerAndShownOnReopening() throws Exception {
        LocalServer.Device watch = d.server.addDevice(IMEI, ACCOUNT);
        watch.nickname = "Grandma";
        d.logIn(PHONE, PASSWORD);
        // The device list marks the watch this account administers; picking it makes it current.
        d.click(R.id.home_device_list);
        assertTrue(d.next() instanceof DeviceListActivity);
        AdapterView<?> grid = (AdapterView<?>) d.view(R.id.device_gridview);
        d.waitFor("the watch's admin state (socket getstate)", () -> grid.getCount() == 1
                && ((OldPersonInfo) grid.getItemAtPosition(0)).isAdmin());
        d.tap("Grandma");
        assertTrue(d.next() instanceof MainActivity);
        d.click(R.id.home_device_manager);
        assertTrue(d.next() instanceof DeviceManagerActivity);
        d.click(R.id.dm_age_gender_rl);
        assertTrue(d.next() instanceof OldInfoActivity);
        d.type(R.id.et_nickname, "Grandma Rosa");
        d.type(R.id.et_mobile, "3331234567");
        d.click(R.id.row_birthday);
        pickDate(R.id.y, R.id.m, R.id.d, 1950, 5, 20);
        d.click(R.id.btn_wheel_confirm);
        pickAvatar(R.id.iv_avatar);
        d.click(R.id.btn_title_rigth);
        assertTrue(d.next() instanceof DeviceManagerActivity);
        assertEquals("Grandma Rosa", watch.nickname);
        assertEquals("3331234567", watch.mobile);
        assertEquals("1950-05-20", watch.birthday);
        assertTrue(watch.image, watch.image.startsWith(d.server.baseUrl()));
        d.click(R.id.dm_age_gender_rl);
        assertTrue(d.next() instanceof OldInfoActivity);
        assertEquals("Grandma Rosa", text(R.id.et_nickname));
        assertEquals("3331234567", text(R.id.et_mobile));
        assertEquals("1950-05-20", text(R.id.tv_birthday));
    }

    @Test
    public void holdersProfileIsSavedOnServerAndShownOnReopening() throws Exception {
        d.logIn(PHONE, PASSWORD);
        d.tab(3);
        d.click(R.id.personInfoRow);
        assertTrue(d.next() instanceof PersonInfoActivity);
        d.type(R.id.nickname_edit, "Li Lei");
        d.click(R.id.female);
        d.click(R.id.birth_layout);
        pickDate(R.id.year, R.id.month, R.id.day, 1985, 11, 3);
        d.click(R.id.confirm_btn);
        pickAvatar(R.id.person_avatar_img);
        d.click(R.id.right_btn);
        assertTrue(d.next() instanceof MainActivity);
        LocalServer.Account me = d.server.accounts.get(ACCOUNT);
        assertEquals("Li Lei", me.nickname);
        assertEquals("1", me.sex);
        assertEquals("1985-11-03", me.birthday);
        assertTrue(me.headimag, me.headimag.startsWith(d.server.baseUrl()));
        d.click(R.id.personInfoRow);
        assertTrue(d.next() instanceof PersonInfoActivity);
        assertEquals("Li Lei", text(R.id.nickname_edit));
        assertTrue(((CompoundButton) d.view(R.id.female)).isChecked());
        assertEquals("1985-11-03", text(R.id.birth_text));
    }

    @Test
    public void inviteBySmsThenNewPasswordLogsInAndFindPasswordIsSent() {
        LocalServer.Device watch = d.server.addDevice(IMEI, ACCOUNT);
        d.logIn(PHONE, PASSWORD);
        d.waitFor("the watch's admin state", () -> !d.server.im().received("getstate").isEmpty());
        // Invite: the wearer needs a name first, then the server's invitation text goes to the SMS app.
        d.tab(3);
        d.click(R.id.inviteRow);
        saveWearer("Nonna");
        d.click(R.id.inviteRow);
        assertTrue(d.next() instanceof InviteFriendActivity);
        d.type(R.id.et_phone, "3339876543");
        d.click(R.id.header_button_right);
        Intent sms = d.outside(Intent.ACTION_SENDTO);
        assertEquals("smsto:3339876543", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains(watch.inviteCode));
        d.answer(sms, Activity.RESULT_CANCELED, null);
        d.click(R.id.head_button_left);
        assertTrue(d.next() instanceof MainActivity);
        // Change password, log out, log in with the new one.
        d.click(R.id.modifyPasswordRow);
        assertTrue(d.next() instanceof ModifyPasswordActivity);
        d.type(R.id.old_password_input, PASSWORD);
        d.type(R.id.new_password_input, "newpass_2");
        d.type(R.id.confirm_password_input, "newpass_2");
        d.click(R.id.title_right_common_btn);
        d.waitFor("the new password on the server", () -> "newpass_2".equals(d.server.accounts.get(ACCOUNT).password));
        assertTrue(d.next() instanceof MainActivity);
        assertTrue(ShadowToast.showedToast(d.app.getString(R.string.modify_success)));
        d.logOut();
        d.type(R.id.et_account, PHONE);
        d.type(R.id.et_password, PASSWORD);
        d.click(R.id.login_submit_btn);
        d.waitFor("the old password refused", () -> ShadowToast.showedToast("Wrong phone number or password"));
        d.type(R.id.et_password, "newpass_2");
        d.click(R.id.login_submit_btn);
        assertTrue(d.next() instanceof MainActivity);
        // Find password, from the login screen.
        d.tab(3);
        d.logOut();
        d.click(R.id.forgot_password);
        assertTrue(d.next() instanceof FindPasswordActivity);
        d.type(R.id.phone_number_no_prefix_et, PHONE);
        d.click(R.id.next_btn);
        d.waitFor("the server's answer", () -> ShadowToast.showedToast(d.app.getString(R.string.send_password_success)));
    }

    /** A watch that another account administers; its administrator passed on the code CODE. */
    private LocalServer.Device watchOfAnotherAdmin() {
        LocalServer.Device watch = d.server.addDevice(IMEI, ADMIN);
        watch.nickname = "Grandma";
        watch.inviteCode = CODE;
        return watch;
    }

    /** AddAdminActivity holds the IMEI: server check, the code, then the watch on the home tab. */
    private void bindWithCode() {
        d.click(R.id.iv_settings);
        d.waitFor("the code step", () -> d.view(R.id.tv_add_admin_status).isShown());
        d.type(R.id.et_add_admin, CODE);
        d.click(R.id.iv_settings);
        assertTrue(d.next() instanceof MainActivity);
        assertTrue(d.server.devices.get(IMEI).members.contains(ACCOUNT));
        assertEquals(IMEI, d.server.accounts.get(ACCOUNT).currentImei);
        d.tab(0);
        assertEquals(IMEI, text(R.id.home_device_imei));
    }

    /** The wearer's details screen, opened for a watch: a name and a bound number, saved; back to Main. */
    private void saveWearer(String name) {
        assertTrue(d.next() instanceof OldInfoActivity);
        d.type(R.id.et_nickname, name);
        d.type(R.id.et_mobile, "3331234567");
        d.click(R.id.btn_title_rigth);
        assertTrue(d.next() instanceof MainActivity);
    }

    private String text(int id) {
        return ((TextView) d.view(id)).getText().toString();
    }

    /** Turns the date wheels (years from 1935, months and days from 1) as a finger would. */
    private void pickDate(int year, int month, int day, int y, int m, int dd) {
        ((WheelView) d.view(year)).setCurrentItem(y - 1935);
        ((WheelView) d.view(month)).setCurrentItem(m - 1);
        ((WheelView) d.view(day)).setCurrentItem(dd - 1);
        d.idle();
    }

    /** Avatar through the photo picker: gallery, then the crop app writes its square picture. */
    private void pickAvatar(int avatar) throws Exception {
        d.click(avatar);
        d.click(R.id.pickPhotoButton);
        Intent pick = d.outside(Intent.ACTION_PICK);
        d.answer(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = d.outside("com.android.camera.action.CROP");
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(out.getPath());
        file.getParentFile().mkdirs();
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF3366CC);
        try (FileOutputStream o = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 80, o);
        }
        d.answer(crop, Activity.RESULT_OK, null);
    }

    /** A camera preview frame (NV21: luminance plane, then chroma) showing the QR code of text. */
    private static byte[] qrFrame(String text, int width, int height) throws Exception {
        int side = Math.min(width, height) * 3 / 4;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 0xFF);
        Arrays.fill(frame, width * height, frame.length, (byte) 0x80);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (qr.get(x, y)) frame[(top + y) * width + left + x] = 0;
            }
        }
        return frame;
    }
}
