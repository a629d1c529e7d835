package com.jalriren.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jalriren.app.dao.ChatMessageDao;
import com.jalriren.app.dao.LocationDao;
import com.jalriren.app.dao.OldUserDao;
import com.jalriren.app.dao.RemindDao;
import com.jalriren.app.http.HttpConfig;
import com.jalriren.app.protocol.ServerConnection;
import com.jalriren.app.protocol.SocketClientHandler;
import com.jalriren.app.ui.activity.LoginActivity;
import com.jalriren.app.ui.activity.MainActivity;
import com.jalriren.app.ui.activity.NewGuideActivity;
import com.jalriren.app.ui.activity.RegisterActivity;
import com.jalriren.app.ui.service.PushIntentService;
import com.jalriren.app.ui.service.NotificationHelper;
import com.jalriren.app.util.ActivityCollector;
import com.jalriren.app.util.AlertPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import localserver.LocalServer;

/**
 * Plays the system and the user for the app under Robolectric, against the local server: starts
 * the activities and services the app asks for, hands results back, answers permission requests
 * with "allow", taps, types, and reads the texts of the screen on top.
 */
public class AppDriver {
    public static final long TIMEOUT_MS = 20000;

    public final Application app = RuntimeEnvironment.getApplication();
    public final LocalServer server;
    /** Gets one line per screen shown (null: silent). */
    public Consumer<String> echo;

    /** An activity on the back stack and how it was started. */
    private static class Screen {
        ActivityController<? extends Activity> controller;
        Intent intent;
        int requestCode;
    }

    private final Deque<Screen> stack = new ArrayDeque<>();
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private int toasts = ShadowToast.shownToastCount();
    private ShadowActivity.PermissionsRequest answered;

    public AppDriver() throws IOException {
        // A test without the driver may have left the DAOs that BaseApplication.onCreate takes holding
        // its own Application (and prefs): this start's Application gets new ones.
        forget(ChatMessageDao.class, OldUserDao.class);
        try {
            field(BaseApplication.class, "dbHelper").set(app, ChatMessageDao.getInstance(app));
            field(BaseApplication.class, "secretHelper").set(app, OldUserDao.getInstance(app));
            field(PushIntentService.class, "uploaded").set(null, false);   // the Getui upload flag lives as long as the process
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        server = LocalServer.start(0);
        System.setProperty(HttpConfig.SERVER_PROPERTY, server.baseUrl());
    }

    /** The activity on top. */
    public Activity screen() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    /** Starts an activity as the home screen's icon does. */
    public Activity launch(Class<? extends Activity> cls) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, cls).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return show(intent, -1);
    }

    /** First start from the launcher: guide, the register screen that opens by itself closed, login with an account the server holds, Main. */
    public Activity logIn(String phone, String password) {
        launch(NewGuideActivity.class);
        ViewPager pager = (ViewPager) view(R.id.view_pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        click(R.id.skip_btn);
        assertTrue(next() instanceof LoginActivity);
        assertTrue(next() instanceof RegisterActivity);
        click(R.id.left_btn);
        assertTrue(next() instanceof LoginActivity);
        return submitLogin(phone, password);
    }

    /** On the login screen: the account's phone and password, then Main. */
    public Activity submitLogin(String phone, String password) {
        type(R.id.et_account, phone);
        type(R.id.et_password, password);
        click(R.id.login_submit_btn);
        assertTrue(next() instanceof MainActivity);
        return screen();
    }

    /** From Main's Me tab: the log-out row and its OK, then the login screen. */
    public void logOut() {
        click(R.id.logoutRow);
        tap(app.getResources().getStringArray(R.array.alert_none_actions)[0]);
        assertTrue(next() instanceof LoginActivity);
    }

    /** Makes the top screen again as a rotation does: its state saved, then handed to the new one. */
    public Activity recreate() {
        stack.peek().controller.recreate();
        idle();
        return screen();
    }

    /** Taps Main's bottom tab index. */
    public void tab(int index) {
        ((ViewGroup) view(R.id.ll_bottom)).getChildAt(index).performClick();
        idle();
    }

    /** Waits until the app starts another activity or the top one finishes, then shows what is on top. */
    public Activity next() {
        waitFor("the screen after " + name(screen()),
                () -> shadowOf(app).peekNextStartedActivity() != null || (screen() != null && screen().isFinishing()));
        while (screen() != null && screen().isFinishing()) {
            back();
        }
        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        if (started != null) {
            shadowOf(app).getNextStartedActivity();
            if (!stack.isEmpty()) stack.peek().controller.pause().stop();
            show(started.intent, started.requestCode);
        } else if (!stack.isEmpty()) {
            stack.peek().controller.restart().resume().topActivityResumed(true);
            idle();
            print();
        }
        return screen();
    }

    private Activity show(Intent intent, int requestCode) {
        Screen s = new Screen();
        s.intent = intent;
        s.requestCode = requestCode;
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            s.controller = Robolectric.buildActivity(cls, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        stack.push(s);
        s.controller.setup().windowFocusChanged(true);
        idle();
        print();
        return screen();
    }

    /** The top activity finished: destroys it and hands its result to the one below. */
    private void back() {
        Screen s = stack.pop();
        Activity done = s.controller.get();
        s.controller.pause().stop().destroy();
        if (!stack.isEmpty() && s.requestCode >= 0) {
            shadowOf(stack.peek().controller.get()).receiveResult(s.intent, shadowOf(done).getResultCode(),
                    shadowOf(done).getResultIntent());
        }
    }

    /** Answers the top screen's permission request as a user tapping "allow". */
    private void allowPermissions() {
        Activity a = screen();
        ShadowActivity.PermissionsRequest req = a == null ? null : shadowOf(a).getLastRequestedPermission();
        if (req == null || req == answered) return;
        answered = req;
        shadowOf(app).grantPermissions(req.requestedPermissions);
        int[] granted = new int[req.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, granted);
    }

    /** Runs the started services' commands, the main looper's tasks and 20 ms of its delayed ones. */
    public void idle() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            String cls = next.getComponent().getClassName();
            ServiceController<? extends Service> sc = services.get(cls);
            if (sc != null && shadowOf(sc.get()).isStoppedBySelf()) {
                sc.destroy();
                sc = null;
            }
            if (sc == null) {
                try {
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> c = (Class<? extends Service>) Class.forName(cls);
                    sc = Robolectric.buildService(c, next).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                services.put(cls, sc);
            }
            sc.withIntent(next).startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        allowPermissions();
        Intent asked;
        while ((asked = shadowOf(app).peekNextStartedActivity()) != null
                && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(asked.getAction())) {
            shadowOf(app).getNextStartedActivity();   // the system's permission dialog, answered above
            shadowOf(app).getNextStartedActivityForResult();
        }
    }

    /** Runs the app until cond holds; fails after TIMEOUT_MS, naming the screen. */
    public void waitFor(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what + "; screen: " + line());
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the app run for about ms milliseconds. */
    public void pause(long ms) {
        long end = System.currentTimeMillis() + ms;
        waitFor("time", () -> System.currentTimeMillis() >= end);
    }

    /** A view of the open dialog or else of the top screen. */
    public View view(int id) {
        Dialog d = dialog();
        View v = d != null ? d.findViewById(id) : null;
        if (v == null) v = screen().findViewById(id);
        assertNotNull("no view " + app.getResources().getResourceEntryName(id) + " on " + line(), v);
        return v;
    }

    public void click(int id) {
        View v = view(id);
        assertTrue(app.getResources().getResourceEntryName(id) + " is not shown on " + line(), v.isShown());
        v.performClick();
        idle();
    }

    /** Taps the shown text, not a field's (its clickable parent, or its list row), in the dialog if one is open. */
    public void tap(String text) {
        Dialog d = dialog();
        for (View v : shown((d != null ? d.getWindow() : screen().getWindow()).getDecorView())) {
            if (!(v instanceof TextView) || v instanceof EditText || !text.equals(((TextView) v).getText().toString())) continue;
            View c = v;
            while (!c.isClickable() && !(c.getParent() instanceof AdapterView) && c.getParent() instanceof View) {
                c = (View) c.getParent();
            }
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int pos = list.getPositionForView(c);
                list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
            } else {
                c.performClick();
            }
            idle();
            return;
        }
        fail("no \"" + text + "\" shown on " + line());
    }

    public void type(int id, String text) {
        ((EditText) view(id)).setText(text);
        idle();
    }

    /** Plays an outside app (gallery, crop, camera, SMS composer): waits for the top screen's intent for action and takes it. */
    public Intent outside(String action) {
        waitFor("an app for " + action, () -> shadowOf(app).peekNextStartedActivity() != null
                && action.equals(shadowOf(app).peekNextStartedActivity().getAction()));
        shadowOf(app).getNextStartedActivityForResult();
        return shadowOf(app).getNextStartedActivity();
    }

    /** The outside app started with intent returns resultCode and data to the top screen. */
    public void answer(Intent intent, int resultCode, Intent data) {
        shadowOf(screen()).receiveResult(intent, resultCode, data);
        idle();
    }

    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** One line: the screen's class and the texts shown on it, on its open dialog, and a new toast. */
    public String line() {
        Activity a = screen();
        StringBuilder sb = new StringBuilder(name(a)).append(": ");
        if (a != null) sb.append(texts(a.getWindow().getDecorView()));
        Dialog d = dialog();
        if (d != null) sb.append(" || dialog: ").append(texts(d.getWindow().getDecorView()));
        if (ShadowToast.shownToastCount() > toasts) sb.append(" || toast: ").append(ShadowToast.getTextOfLatestToast());
        return sb.toString();
    }

    public void print() {
        String l = line();
        toasts = ShadowToast.shownToastCount();
        if (echo != null) echo.accept(l);
    }

    public static String name(Activity a) {
        return a == null ? "(none)" : a.getClass().getSimpleName();
    }

    /** Shown texts joined by " | ": EditText hints in [], passwords as *, check boxes with [x]/[ ]. */
    public static String texts(View root) {
        List<String> out = new ArrayList<>();
        for (View v : shown(root)) {
            if (!(v instanceof TextView)) continue;
            TextView tv = (TextView) v;
            String t = tv.getText().toString().trim();
            if (v instanceof EditText) {
                boolean secret = (tv.getInputType() & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_PASSWORD;
                t = t.isEmpty() ? "[" + (tv.getHint() == null ? "" : tv.getHint()) + "]" : secret ? t.replaceAll(".", "*") : t;
            } else if (v instanceof CheckBox) {
                t = (((CheckBox) v).isChecked() ? "[x] " : "[ ] ") + t;
            }
            if (!t.isEmpty()) out.add(t.replace('\n', ' '));
        }
        return String.join(" | ", out);
    }

    private static List<View> shown(View root) {
        List<View> out = new ArrayList<>();
        if (root == null || !root.isShown()) return out;
        out.add(root);
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) out.addAll(shown(g.getChildAt(i)));
        }
        return out;
    }

    /** Ends the app, stops the server, forgets the app's singletons. */
    public void stop() {
        try {
            closeApp();
        } finally {
            server.stop();
            System.clearProperty(HttpConfig.SERVER_PROPERTY);
            forget(NotificationHelper.class, AlertPlayer.class, ChatMessageDao.class, OldUserDao.class, RemindDao.class,
                    LocationDao.class);   // the next test has a new Application
        }
    }

    /** Ends the app as its process ending would (screens, services, socket); its stored data stays. */
    public void closeApp() {
        try {
            while (!stack.isEmpty()) {
                ActivityController<? extends Activity> c = stack.pop().controller;
                if (!c.get().isDestroyed()) c.pause().stop().destroy();
            }
            for (ServiceController<? extends Service> sc : services.values()) sc.destroy();
            services.clear();
            ServerConnection connection = ServerConnection.getInstance(app);
            connection.setActive(false);
            connection.disconnect();
            ExecutorService executor = (ExecutorService) field(ServerConnection.class, "executor").get(null);
            if (executor != null) executor.shutdownNow();
            ((List<?>) field(ActivityCollector.class, "activities").get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        } finally {
            shadowOf(app).clearNextStartedActivities();
            shadowOf(app).clearStartedServices();
            forget(ServerConnection.class, SocketClientHandler.class);
        }
    }

    /** The app's singletons keep the first Application, database or socket they saw: drop them. */
    private static void forget(Class<?>... classes) {
        for (Class<?> c : classes) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m)
                        && Arrays.asList("instance", "dbHelper", "executor").contains(f.getName())) {
                    try {
                        f.setAccessible(true);
                        f.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
