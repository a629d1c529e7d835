package com.bririra.mob.ads.provider;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.Uri;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MobProviderTest {

    @Test
    public void servesADownloadedFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getFilesDir(), "ad.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[]{1, 2, 3});
        }
        Uri uri = FileProvider.getUriForFile(app, "com.jalriren.app.mobprovider", apk);
        assertEquals("content://com.jalriren.app.mobprovider/mob_files/ad.apk", uri.toString());
        assertEquals(3, app.getContentResolver().openInputStream(uri).readAllBytes().length);
    }
}
