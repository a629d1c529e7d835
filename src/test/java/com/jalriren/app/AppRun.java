package com.jalriren.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.bririra.mob.ads.core.AdSdk;
import com.jalriren.app.ui.activity.NewGuideActivity;
import com.obrivel.mob.protocol.BlockManagerProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * The start command (README): runs the app from its launcher against the local server as a user
 * would, and prints each screen shown with its texts (also written to target/app-run.txt).
 *   mvn -B -q test -Dtest=AppRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    private static final String PHONE = "3471234567";
    private static final String PASSWORD = "secret_1";

    @Test
    public void run() throws IOException {
        try (PrintWriter out = new PrintWriter(new FileWriter("target/app-run.txt"), true)) {
            AppDriver d = new AppDriver();
            d.echo = line -> {
                System.out.println("SCREEN " + line);
                out.println(line);
            };
            d.echo.accept("(local server " + d.server.baseUrl() + ", IM port " + d.server.im().port() + ")");
            try {
                say(d, "-- first start");
                d.launch(NewGuideActivity.class);
                ViewPager pager = (ViewPager) d.view(R.id.view_pager);
                int pages = pager.getAdapter().getCount();
                for (int i = 0; i < pages; i++) {
                    pager.setCurrentItem(i, false);
                    d.idle();
                    String texts = AppDriver.texts(d.screen().getWindow().getDecorView());
                    d.echo.accept("NewGuideActivity guide page " + (i + 1) + "/" + pages + ": picture " + picture(pager)
                            + (texts.isEmpty() ? "" : " | " + texts));
                }
                say(d, "-- tap skip");
                d.click(R.id.skip_btn);
                d.next();
                say(d, "-- the login screen opens the register screen by itself on first start");
                d.next();
                say(d, "-- tap the country code, search Italy, tap it");
                d.click(R.id.country_code);
                d.next();
                d.type(R.id.select_contact_search_edit, "Italy");
                ListView list = (ListView) d.view(R.id.act_phone_book_listview);
                d.waitFor("Italy in the list", () -> list.getCount() == 1);
                d.print();
                d.tap("Italy");
                d.next();
                say(d, "-- type phone " + PHONE + " and password twice, tap register");
                d.type(R.id.username_edit, PHONE);
                d.type(R.id.password_edit, PASSWORD);
                d.type(R.id.confirm_password_edit, PASSWORD);
                d.print();
                d.click(R.id.btn_register);
                d.next();
                say(d, "-- tap log in");
                d.click(R.id.login_submit_btn);
                d.next();
                ViewGroup tabs = (ViewGroup) d.view(R.id.ll_bottom);
                for (int i = 1; i < tabs.getChildCount(); i++) {
                    say(d, "-- tap tab " + (i + 1));
                    tabs.getChildAt(i).performClick();
                    d.idle();
                    if (i == 2) {
                        d.waitFor("the news channels", () -> d.dialog() == null);
                    }
                    d.print();
                }
                say(d, "-- the app is closed and started again");
                d.closeApp();
                // The ad block is loaded before the later start, as NewGuideSplashTest does (it says why).
                AdSdk.getInstance().initIfNeeded(d.app);
                d.waitFor("the ad block", BlockManagerProvider.getInstance().getManager()::isInitSuccess);
                Activity splash = d.launch(NewGuideActivity.class);
                ViewGroup flAd = (ViewGroup) d.view(R.id.flAd);
                boolean[] adShown = {false};
                d.waitFor("the splash to end", () -> {
                    adShown[0] |= flAd.getChildCount() > 0;
                    return splash.isFinishing();
                });
                say(d, "NewGuideActivity splash ad " + (adShown[0] ? "shown" : "failed (none shown)") + ", logging in by itself");
                d.next();
                say(d, "-- tab Me, log out, OK");
                ((ViewGroup) d.view(R.id.ll_bottom)).getChildAt(3).performClick();
                d.idle();
                d.click(R.id.logoutRow);
                d.print();
                d.tap(d.app.getResources().getStringArray(R.array.alert_none_actions)[0]);
                d.next();
            } finally {
                d.stop();
            }
        }
    }

    /** The resource name of the guide page's picture in view. */
    private static String picture(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX() && page instanceof ImageView) {
                int id = shadowOf(((ImageView) page).getDrawable()).getCreatedFromResId();
                return id == -1 ? "?" : pager.getResources().getResourceEntryName(id);
            }
        }
        return "?";
    }

    private static void say(AppDriver d, String what) {
        d.echo.accept(what);
    }
}
