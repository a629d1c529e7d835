package com.jalriren.app.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import com.jalriren.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AlertPlayerTest {

    @Test
    public void ringsOnlyInNormalRingerMode() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        AlertPlayer player = new AlertPlayer(context);

        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        player.alert(context, R.raw.presence_receive, false);
        assertNull(shadowOf(audio).getLastAudioFocusRequest());

        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        player.alert(context, R.raw.presence_receive, false);
        assertNotNull(shadowOf(audio).getLastAudioFocusRequest());
        player.stop();
    }
}
