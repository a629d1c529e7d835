package com.jalriren.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jalriren.app.AppDriver;
import com.jalriren.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import localserver.LocalServer;

/** The app's start: launcher, guide, register, login, auto-login, logout, through its own screens. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private static final String PHONE = "3471234567";
    private static final String PASSWORD = "secret_1";
    /** Italy, picked in CountryCodeActivity. */
    private static final String ACCOUNT = "0039" + PHONE;

    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    @Test
    public void firstRunShowsGuidePagesThenLogin() {
        d.launch(NewGuideActivity.class);
        ViewPager pager = (ViewPager) d.view(R.id.view_pager);
        assertTrue(pager.isShown());
        assertEquals(3, pager.getAdapter().getCount());
        View skip = d.view(R.id.skip_btn);
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page, false);
            d.idle();
            assertEquals("skip shown on page " + page, page == 2, skip.isShown());
        }
        d.click(R.id.skip_btn);
        assertTrue(d.next() instanceof LoginActivity);
    }

    @Test
    public void registeredAccountLogsInToMainWithFourTabs() {
        registerAndLogIn();
        LocalServer.Account account = d.server.accounts.get(ACCOUNT);
        assertEquals("0039", account.country);
        assertEquals(PASSWORD, account.password);
        ViewGroup tabs = (ViewGroup) d.view(R.id.ll_bottom);
        assertEquals(4, tabs.getChildCount());
        assertEquals("Home | Messages | Discover | Me", AppDriver.texts(tabs));
    }

    @Test
    public void wrongPasswordShowsServerErrorAndStaysOnLogin() {
        d.server.register("0086" + PHONE, PASSWORD);
        toLogin();
        assertTrue(d.next() instanceof RegisterActivity);
        d.click(R.id.left_btn);   // closes the register screen that opens by itself on first start
        assertTrue(d.next() instanceof LoginActivity);
        d.type(R.id.et_account, PHONE);
        d.type(R.id.et_password, "wrong_1");
        d.click(R.id.login_submit_btn);
        d.waitFor("the server's answer", () -> ShadowToast.showedToast("Wrong phone number or password"));
        d.pause(300);
        assertTrue(d.screen() instanceof LoginActivity);
        assertFalse(d.screen().isFinishing());
        assertNull(shadowOf(d.app).peekNextStartedActivity());
    }

    @Test
    public void laterStartLogsInByItselfFromRememberedAccount() {
        registerAndLogIn();
        String firstToken = d.server.accounts.get(ACCOUNT).token;
        d.closeApp();   // the app ends; what it stored stays, and so does the server's account
        Activity splash = d.launch(NewGuideActivity.class);
        assertTrue(d.view(R.id.flAd).isShown());   // the splash with its ad place, not the guide
        assertTrue(d.next() instanceof MainActivity);   // no Login in between
        assertTrue(splash.isDestroyed());
        assertFalse(firstToken.equals(d.server.accounts.get(ACCOUNT).token));   // logged in again
        d.waitFor("the IM login", () -> d.server.im().isLoggedIn(ACCOUNT));
    }

    @Test
    public void logoutFromSettingsReturnsToLogin() {
        registerAndLogIn();
        ((ViewGroup) d.view(R.id.ll_bottom)).getChildAt(3).performClick();
        d.idle();
        d.logOut();
        d.waitFor("the logout frame", () -> !d.server.im().received("logout").isEmpty());
    }

    @Test
    public void forcedLogoutPushedOnSocketReturnsToLogin() {
        registerAndLogIn();
        d.waitFor("the IM login", () -> d.server.im().isLoggedIn(ACCOUNT));
        assertTrue(d.server.im().pushLogout(ACCOUNT));
        Activity login = d.next();
        assertTrue(login instanceof LoginActivity);
        assertTrue(login.getIntent().getBooleanExtra("isLogout", false));
        assertTrue(ShadowToast.showedToast(d.app.getString(R.string.session_timeout)));
    }

    /** Launcher on first run, through the guide, to Login. */
    private void toLogin() {
        d.launch(NewGuideActivity.class);
        ViewPager pager = (ViewPager) d.view(R.id.view_pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        d.click(R.id.skip_btn);
        assertTrue(d.next() instanceof LoginActivity);
    }

    /** First run: guide, Register (opened by Login), Italy picked, account made, logged in, Main. */
    private void registerAndLogIn() {
        toLogin();
        assertTrue(d.next() instanceof RegisterActivity);
        d.click(R.id.country_code);
        assertTrue(d.next() instanceof CountryCodeActivity);
        d.type(R.id.select_contact_search_edit, "Italy");
        ListView list = (ListView) d.view(R.id.act_phone_book_listview);
        d.waitFor("Italy alone in the list", () -> list.getCount() == 1 && AppDriver.texts(list).contains("Italy | 0039"));
        d.tap("Italy");
        assertTrue(d.next() instanceof RegisterActivity);
        assertEquals("+39", ((TextView) d.view(R.id.country_code)).getText().toString());
        d.type(R.id.username_edit, PHONE);
        d.type(R.id.password_edit, PASSWORD);
        d.type(R.id.confirm_password_edit, PASSWORD);
        d.click(R.id.btn_register);
        assertTrue(d.next() instanceof LoginActivity);
        assertTrue(d.server.accounts.containsKey(ACCOUNT));
        assertEquals(PHONE, ((TextView) d.view(R.id.et_account)).getText().toString());
        d.click(R.id.login_submit_btn);
        assertTrue(d.next() instanceof MainActivity);
    }
}
