package com.jalriren.app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaRecorder;

import com.jalriren.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    @Test
    public void playsARawSoundAndRecordsToAPath() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        AudioPlayer player = AudioPlayer.getInstance();
        assertTrue(player.playAssetWithListener(
                context.getResources().openRawResourceFd(R.raw.jalriren), null));
        assertTrue(player.isPlaying());
        player.stopPlaying();

        String path = new File(context.getFilesDir(), "record/test.amr").getAbsolutePath();
        player.setOutputPath(path);
        player.startRecording();
        Field field = AudioPlayer.class.getDeclaredField("recorder");
        field.setAccessible(true);
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) field.get(player));
        assertEquals(path, recorder.getOutputPath());
        assertEquals(8000, recorder.getAudioSamplingRate());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        player.stopRecording();
    }
}
