package com.jalriren.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.bririra.mob.YLY;
import com.bririra.mob.log.TaskExecutor;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.jalriren.app.AppDriver;
import com.jalriren.app.BaseApplication;
import com.jalriren.app.R;
import com.jalriren.app.media.AudioPlayer;
import com.jalriren.app.util.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/** Positions, footprints and Google maps, the electronic fence and its alarm, the settings tab and the news tab. */
@RunWith(RobolectricTestRunner.class)
public class PositionFenceSettingsTest {
    private static final String PHONE = "3479876543";
    private static final String PASSWORD = "secret_2";
    /** China, the login screen's default country code. */
    private static final String ACCOUNT = "0086" + PHONE;
    private static final String IMEI = "860000000000011";
    /** Positions the device reports {latitude, longitude}: the second lies 15 m from the first. */
    private static final double[][] TRACK = {{39.90000, 116.40000}, {39.90010, 116.40010}, {39.91000, 116.40000},
            {39.92000, 116.41000}};
    private static final long START = System.currentTimeMillis() / 1000 - 3600;

    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
        d.server.register(ACCOUNT, PASSWORD);
        d.server.addDevice(IMEI, ACCOUNT);
        for (int i = 0; i < TRACK.length; i++) d.server.addPosition(IMEI, TRACK[i][0], TRACK[i][1], START + 60 * i);
    }

    @After
    public void tearDown() {
        d.stop();
    }

    @Test
    public void footprintsOfAWatchWithNoPositionsCloseTheGeocodingDialog() {
        d.server.devices.get(IMEI).positions.clear();
        logIn();
        d.click(R.id.home_footprints);
        assertTrue(d.next() instanceof ShowFootprintsMapActivity);
        // The wait shown for the request stays up, as the geocoding dialog, until the answer is handled.
        d.waitFor("the dialogs closed", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void trackOfAWatchWithNoPositionsClosesItsLoadingDialog() {
        d.server.devices.get(IMEI).positions.clear();
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(d.app.getPackageManager()).installPackage(playServices);
        logIn();
        d.click(R.id.home_track);
        assertTrue(d.next() instanceof LocationTrack4GMActivity);
        d.waitFor("the loading dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void footprintsMapAndPositionListShowThePositionsSent() {
        logIn();
        d.click(R.id.home_footprints);
        assertTrue(d.next() instanceof ShowFootprintsMapActivity);
        BaiduMap map = ((MapView) d.view(R.id.bmapView)).getMap();
        d.waitFor("the footprints drawn", () -> d.view(R.id.ch_layout).isShown());
        // A marker on each footprint (the one 15 m from the first is left out), then the labelled one on the last
        List<Marker> markers = map.getMarkers();
        assertEquals(4, markers.size());
        int[] kept = {0, 2, 3};
        for (int i = 0; i < kept.length; i++) assertAt(TRACK[kept[i]], markers.get(i).getPosition());
        assertAt(TRACK[3], markers.get(3).getPosition());
        assertEquals(label(3), text(markers.get(3).getIcon().getView()));

        d.click(R.id.btn_other);
        assertTrue(d.next() instanceof ShowPositionListActivity);
        ViewGroup list = (ViewGroup) d.view(R.id.refresh_list);
        d.waitFor("the positions listed", () -> AppDriver.texts(list).contains(address(3)));
        String shown = AppDriver.texts(list);
        for (int i : kept) assertTrue(shown, shown.contains(address(i)));
        assertFalse(shown, shown.contains(address(1)));
        d.tap(address(2));
        assertTrue(d.next() instanceof ShowFootprintsMapActivity);
        Marker chosen = map.getMarkers().get(map.getMarkers().size() - 1);
        assertAt(TRACK[2], chosen.getPosition());
        assertEquals(label(2), text(chosen.getIcon().getView()));
    }

    @Test
    @Config(shadows = CoordinateGeocoder.class)
    public void googleMapsShowTrackPlaybackAndReportedPosition() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(d.app.getPackageManager()).installPackage(playServices);
        logIn();
        // Right after the log-in the map entry shows the watch's last position the server has
        d.waitFor("the watch's positions asked", () -> BaseApplication.getInstance().getCurrentUser().getPosition() != null);
        d.click(R.id.home_map);
        assertTrue(d.next() instanceof GoogleMapActivity);
        GoogleMap lastMap = googleMap(R.id.map);
        d.waitFor("the last position's marker", () -> !lastMap.getMarkers().isEmpty());
        assertAt(TRACK[3], lastMap.getMarkers().get(0).getPosition());
        d.click(R.id.back_img);
        assertTrue(d.next() instanceof MainActivity);

        d.click(R.id.home_track);
        assertTrue(d.next() instanceof LocationTrack4GMActivity);
        d.waitFor("the track drawn", () -> d.view(R.id.controlPanel).isShown());
        GoogleMap track = googleMap(R.id.id_map);
        List<com.google.android.gms.maps.model.Marker> markers = track.getMarkers();
        assertEquals(4, markers.size());
        int[] kept = {0, 2, 3};
        for (int i = 0; i < kept.length; i++) assertAt(TRACK[kept[i]], markers.get(i).getPosition());
        d.click(R.id.btn_play);
        Set<String> played = new LinkedHashSet<>();
        d.waitFor("the playback through the track", () -> {
            List<com.google.android.gms.maps.model.Marker> now = track.getMarkers();
            com.google.android.gms.maps.model.Marker top = now.isEmpty() ? null : now.get(now.size() - 1);
            if (top != null && top.isInfoWindowShown()) played.add(top.getTitle());
            return played.size() == kept.length;
        });
        assertEquals(new ArrayList<>(List.of(label(0), label(2), label(3))), new ArrayList<>(played));
        com.google.android.gms.maps.model.Marker last = track.getMarkers().get(track.getMarkers().size() - 1);
        assertEquals(label(3), ((TextView) last.getInfoWindowView()).getText().toString());
        d.click(R.id.leftTitleTxt);
        assertTrue(d.next() instanceof MainActivity);

        // The watch reports where it is; the map entry shows it, with its address
        d.waitFor("the IM login", () -> d.server.im().isLoggedIn(ACCOUNT));
        assertNotNull(d.server.im().pushLocation(ACCOUNT, IMEI, 116.42, 39.93));
        d.waitFor("the report acknowledged", () -> !d.server.im().received("addrreport").isEmpty());
        d.pause(200);
        d.click(R.id.home_map);
        assertTrue(d.next() instanceof GoogleMapActivity);
        GoogleMap map = googleMap(R.id.map);
        d.waitFor("the position's marker", () -> !map.getMarkers().isEmpty());
        assertAt(new double[]{39.93, 116.42}, map.getMarkers().get(0).getPosition());
        assertEquals("39.93000,116.42000, Dongcheng, China", map.getMarkers().get(0).getTitle());
        d.click(R.id.right_img);
        assertTrue(d.next() instanceof ShowPositionListActivity);
        d.waitFor("the positions listed", () -> AppDriver.texts(d.view(R.id.refresh_list)).contains(address(2)));
        d.tap(address(2));
        assertTrue(d.next() instanceof GoogleMapActivity);
        d.waitFor("the picked position's marker", () -> map.getMarkers().size() == 1
                && "39.91000,116.40000, Dongcheng, China".equals(map.getMarkers().get(0).getTitle()));
        assertAt(TRACK[2], map.getMarkers().get(0).getPosition());
        d.click(R.id.back_img);
        assertTrue(d.next() instanceof MainActivity);

        // Without Play services the map entry opens the web map, centred on the same position
        shadowOf(d.app.getPackageManager()).removePackage("com.google.android.gms");
        d.click(R.id.home_map);
        assertTrue(d.next() instanceof GoogleMapForJSActivity);
        WebView web = (WebView) d.view(R.id.google_map_wv);
        assertEquals("file:///android_asset/google_map.html", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals("javascript:codeLatLng(39.93,116.42)", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void fenceSetSavedReadBackAndAlarmWhenThePhoneIsOutside() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        logIn();
        d.click(R.id.home_fence);
        assertTrue(d.next() instanceof ElectronicFenceActivity);
        CheckBox fence = (CheckBox) d.view(R.id.fence_cb);
        d.waitFor("the fence status", () -> ShadowToast.showedToast(d.app.getString(R.string.empty_electronic_fence)));
        assertFalse(fence.isChecked());
        d.click(R.id.fence_cb);
        assertTrue(d.next() instanceof EleFenceDetailsActivity);
        BaiduMap map = ((MapView) d.view(R.id.fence_map_view)).getMap();
        map.performMapClick(new LatLng(39.90, 116.40));
        CircleOptions circle = circle(map);
        assertAt(new double[]{39.90, 116.40}, circle.getCenter());
        assertEquals(500, circle.getRadius());
        // The phone is 2.2 km north of the centre
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(39.92);
        phone.setLongitude(116.40);
        phone.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) d.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, phone);
        d.click(R.id.right_img);
        assertTrue(d.next() instanceof ElectronicFenceActivity);
        Map<?, ?> saved = (Map<?, ?>) d.server.devices.get(IMEI).fence.get("1");
        assertEquals(39.90, ((Number) saved.get("x")).doubleValue(), 1e-9);
        assertEquals(116.40, ((Number) saved.get("y")).doubleValue(), 1e-9);
        assertEquals(1, ((Number) saved.get("status")).intValue());
        assertEquals(500, ((Number) saved.get("range")).intValue());
        assertTrue(fence.isChecked());

        // The fence alarm (started with the fence) sees the phone outside: alert, notification, sound and vibration
        d.waitFor("the fence alert", () -> d.dialog() != null
                && AppDriver.texts(d.dialog().getWindow().getDecorView()).contains("Notice: the wearer has left the electronic fence"));
        List<String> notices = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) d.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            notices.add(String.valueOf(shadowOf(n).getContentText()));
        }
        assertTrue(notices.toString(), notices.contains("(#1) Notice: The wearer has left the electronic fence"));
        Vibrator vibrator = (Vibrator) d.app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(AudioPlayer.getInstance().isPlaying());
        assertTrue(shadowOf(vibrator).isVibrating());
        d.dialog().findViewById(R.id.cancel).performClick();
        d.idle();
        assertFalse(AudioPlayer.getInstance().isPlaying());
        assertFalse(shadowOf(vibrator).isVibrating());

        // Read back from the server by a new fence screen
        d.click(R.id.back_img);
        assertTrue(d.next() instanceof MainActivity);
        d.click(R.id.home_fence);
        assertTrue(d.next() instanceof ElectronicFenceActivity);
        d.waitFor("the saved fence", () -> d.view(R.id.right_img).isShown());
        assertTrue(((CheckBox) d.view(R.id.fence_cb)).isChecked());
        d.click(R.id.right_img);
        assertTrue(d.next() instanceof EleFenceDetailsActivity);
        BaiduMap again = ((MapView) d.view(R.id.fence_map_view)).getMap();
        assertAt(new double[]{39.90, 116.40}, circle(again).getCenter());
        assertEquals(500, circle(again).getRadius());
    }

    @Test
    public void fenceIsSwitchedOnAfterTheLocationPermissionIsWithdrawn() {
        logIn();
        d.click(R.id.home_fence);
        assertTrue(d.next() instanceof ElectronicFenceActivity);
        d.waitFor("the fence status", () -> ShadowToast.showedToast(d.app.getString(R.string.empty_electronic_fence)));
        d.click(R.id.fence_cb);
        assertTrue(d.next() instanceof EleFenceDetailsActivity);
        ((MapView) d.view(R.id.fence_map_view)).getMap().performMapClick(new LatLng(39.90, 116.40));
        shadowOf(d.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        d.click(R.id.right_img);
        assertTrue(d.next() instanceof ElectronicFenceActivity);
        assertTrue(((CheckBox) d.view(R.id.fence_cb)).isChecked());
    }

    @Test
    public void settingsTabSoundAboutUpdateFeedbackHelpPagesAndLogout() {
        d.server.upgradeUrl = d.server.baseUrl() + "/media/get.php?id=app";
        logIn();
        // The version check at start offers the update
        d.waitFor("the update dialog", () -> d.dialog() != null
                && AppDriver.texts(d.dialog().getWindow().getDecorView()).contains("Update now"));
        d.tap("Later");

        // Help from the home tab: questions and answers from the server
        d.click(R.id.home_help);
        assertTrue(d.next() instanceof UserHelpActivity);
        d.waitFor("the help list", () -> AppDriver.texts(d.view(R.id.listview)).contains("How do I add a watch?"));
        d.click(R.id.activity_back);
        assertTrue(d.next() instanceof MainActivity);

        d.tab(3);
        CheckBox sound = (CheckBox) d.view(R.id.soundCheckBox);
        assertTrue(sound.isChecked());
        d.click(R.id.soundCheckBox);
        assertFalse(sound.isChecked());
        assertFalse(((MainActivity) d.screen()).soundEnabled);
        assertFalse(PrefsHelper.getInstance(d.app).getBoolean("sound", true));

        d.click(R.id.aboutRow);
        assertTrue(d.next() instanceof AboutAliguliActivity);
        d.click(R.id.rl_check_update);
        DownloadManager downloads = (DownloadManager) d.app.getSystemService(Context.DOWNLOAD_SERVICE);
        d.waitFor("the update download", () -> shadowOf(downloads).getRequestCount() == 1);

        d.click(R.id.rl_opinion_feedback);
        assertTrue(d.next() instanceof FeedbackActivity);
        d.type(R.id.contact_et, "user@example.com");
        d.type(R.id.text_et, "The map works.");
        d.click(R.id.right_img);
        d.waitFor("the feedback stored", () -> !d.server.feedback.isEmpty());
        assertEquals("The map works.", d.server.feedback.get(0).get("body"));
        assertEquals("user@example.com", d.server.feedback.get(0).get("contact"));
        d.waitFor("the thanks", () -> ShadowToast.showedToast("Thank you for your feedback"));
        d.click(R.id.back_img);
        assertTrue(d.next() instanceof AboutAliguliActivity);

        for (int row : new int[]{R.id.rl_help, R.id.rl_about}) {
            d.click(row);
            assertTrue(d.next() instanceof HtmlActivity);
            WebView web = (WebView) d.view(R.id.html_webview);
            String page = row == R.id.rl_help ? "/api/help.php" : "/api/about.php";
            assertEquals(d.server.baseUrl() + page + "?lang=en", shadowOf(web).getLastLoadedUrl());
            d.click(R.id.common_back);
            assertTrue(d.next() instanceof AboutAliguliActivity);
        }

        d.click(R.id.rl_setting_quit);
        TextView quit = (TextView) ((ViewGroup) d.view(R.id.content_layout)).getChildAt(0);   // the title reads the same
        assertEquals(d.app.getResources().getStringArray(R.array.legal_info)[0], quit.getText().toString());
        quit.performClick();
        d.idle();
        assertTrue(d.next() instanceof LoginActivity);
        d.waitFor("the logout frame", () -> !d.server.im().received("logout").isEmpty());
    }

    @Test
    public void newsTabShowsChannelsAndInfoFlow() throws Exception {
        logIn();
        // left before the news block has loaded (its loader threads held): the block's later start loads into no tab
        CountDownLatch held = new CountDownLatch(1);
        for (int i = 0; i < 3; i++) TaskExecutor.execute(() -> { try { held.await(); } catch (InterruptedException ignored) { } });
        d.tab(2);
        assertFalse(YLY.isResLoaded(d.app));
        d.tab(3);
        d.logOut();
        held.countDown();
        d.waitFor("the news block", () -> YLY.isResLoaded(d.app));
        d.pause(100);

        d.submitLogin(PHONE, PASSWORD);
        d.tab(2);
        d.waitFor("the channels", () -> AppDriver.texts(d.view(R.id.channelTabTitle)).contains("Channel 1 | Channel 2 | Channel 3"));
        d.waitFor("the first channel's items", () -> AppDriver.texts(d.view(R.id.vpContent)).contains("Channel 1 item 1"));
        d.recreate();
        d.tab(2);
        d.waitFor("the first channel's items after a rotation", () -> AppDriver.texts(d.view(R.id.vpContent)).contains("Channel 1 item 1"));
    }

    /** The platform geocoder as a location provider would answer: the address line made from the coordinates. */
    @Implements(Geocoder.class)
    public static class CoordinateGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, String.format(Locale.US, "%.5f,%.5f", latitude, longitude));
            address.setLocality("Dongcheng");
            address.setCountryName("China");
            return Collections.singletonList(address);
        }
    }

    /** Logs in from the launcher (first run); the home tab shows the watch. */
    private void logIn() {
        d.logIn(PHONE, PASSWORD);
        assertEquals(IMEI, ((TextView) d.view(R.id.home_device_imei)).getText().toString());
    }

    private GoogleMap googleMap(int fragmentId) {
        return ((SupportMapFragment) ((FragmentActivity) d.screen()).getSupportFragmentManager()
                .findFragmentById(fragmentId)).getMap();
    }

    private static CircleOptions circle(BaiduMap map) {
        for (Overlay o : map.getOverlays()) {
            if (o.getOptions() instanceof CircleOptions) return (CircleOptions) o.getOptions();
        }
        throw new AssertionError("no circle on the map");
    }

    /** The address the map stand-ins give for position i of TRACK. */
    private static String address(int i) {
        return String.format(Locale.US, "%.5f,%.5f", TRACK[i][0], TRACK[i][1]);
    }

    /** A marker's label: address, then the position's time. */
    private static String label(int i) {
        return address(i) + "\n" + new SimpleDateFormat("yyyy-MM-dd  HH:mm", Locale.getDefault())
                .format(new Date((START + 60 * i) * 1000));
    }

    private static String text(android.view.View markerView) {
        return ((TextView) markerView.findViewById(R.id.address)).getText().toString();
    }

    private static void assertAt(double[] expected, LatLng actual) {
        assertEquals(expected[0], actual.latitude, 1e-6);
        assertEquals(expected[1], actual.longitude, 1e-6);
    }

    private static void assertAt(double[] expected, com.google.android.gms.maps.model.LatLng actual) {
        assertEquals(expected[0], actual.latitude, 1e-6);
        assertEquals(expected[1], actual.longitude, 1e-6);
    }
}
