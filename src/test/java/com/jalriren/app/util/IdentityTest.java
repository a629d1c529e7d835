package com.jalriren.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IdentityTest {

    @Test
    public void signatureHashAndUdidAreStable() {
        Context context = RuntimeEnvironment.getApplication();
        String udid = DeviceUtils.getUdid(context);
        assertFalse(StringUtils.isEmpty(udid));
        assertEquals(udid, DeviceUtils.getUdid(context));

        String sign = HashUtils.hash(udid + "8613800000000" + "secret" + "SALT");
        assertTrue(sign.matches("[0-9a-f]{32}"));
        assertEquals(sign, HashUtils.hash(udid + "8613800000000" + "secret" + "SALT"));
        assertNotEquals(sign, HashUtils.hash(udid + "8613800000000" + "other" + "SALT"));
    }
}
