package com.jalriren.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsHelperTest {

    @Test
    public void valuesSurviveANewInstance() {
        Context context = RuntimeEnvironment.getApplication();
        PrefsHelper prefs = PrefsHelper.getInstance(context);
        prefs.putString("remember_account", "u,p");
        prefs.putValue("is_frist", false);
        prefs.put("sound", Boolean.TRUE);
        prefs.saveInt("KEY_IM_SERVIER_PORT", 9000);

        PrefsHelper again = PrefsHelper.of(context);
        assertEquals("u,p", again.getString("remember_account"));
        assertFalse(again.getBoolean("is_frist", true));
        assertTrue(PrefsHelper.getPrefs(context).getBoolean("sound"));
        assertEquals(9000, again.getInt("KEY_IM_SERVIER_PORT", -1));
        assertEquals("", again.getString("missing"));
    }
}
