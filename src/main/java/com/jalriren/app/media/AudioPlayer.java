/*
 * Wraps one shared MediaPlayer and one MediaRecorder behind a lazily created singleton. It plays
 * either an asset descriptor or a file path, and records microphone audio to outputPath. Every
 * play method runs the same sequence on the shared player: create it if absent, stop it if
 * playing, reset, set volume from the system stream, set the source, then prepare and start
 * synchronously. The player field is static, so setPlayer and every play call act on the same
 * instance, while the recorder belongs to the singleton. setOutputPath must come before
 * startRecording, and stopRecording only stops the recorder, leaving it for reuse.
 */
package com.jalriren.app.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.jalriren.app.BaseApplication;
import com.jalriren.app.util.StringUtils;

import java.io.File;
import java.io.IOException;

public class AudioPlayer {
    public static AudioPlayer instance;
    private static MediaPlayer player;
    private MediaRecorder recorder;
    private String outputPath;

    private AudioPlayer() {
    }

    public static synchronized AudioPlayer getInstance() {
        if (instance == null)
            instance = new AudioPlayer();
        return instance;
    }

    /**
     * Returns 0 whenever nothing is playing, including while paused, so a paused position cannot
     * be read through this method.
     */
    public int getPosition() {
        int pos = 0;
        if ((player != null) && (player.isPlaying())) {
            pos = player.getCurrentPosition();
        }
        return pos;
    }

    public void setPlayer(MediaPlayer player) {
        AudioPlayer.player = player;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    /**
     * 从assets中播放音频
     */
    public boolean playAssetWithListener(AssetFileDescriptor fileDescriptor,MediaPlayer.OnCompletionListener listener) {
        try {

            if (player == null)
                player = new MediaPlayer();
            if (player.isPlaying()) {
                player.stop();
            }
            // reset returns the shared player to its idle state, so a new data source can be set
            // whether it last played, stopped or failed.
            player.reset();
            // The system stream's volume index is read on each call and passed unchanged as both
            // the left and right volume.
            int volume = ((AudioManager) BaseApplication.getInstance().getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_SYSTEM);

            player.setVolume(volume, volume);

            player.setOnCompletionListener(listener);
            player.setDataSource(fileDescriptor.getFileDescriptor(),fileDescriptor.getStartOffset(),fileDescriptor.getLength());
            // 设置数据源后关闭fd
            fileDescriptor.close();
            player.prepare();

            player.start();
            System.out.println("============startPlayer");
            return true;
        } catch (Exception e) {
            // Any failure, including a bad descriptor, is reported only as false; unlike playFile,
            // the completion listener is not called here.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 从assets中播放音频
     */
    public boolean playAssetLooping(AssetFileDescriptor fileDescriptor,boolean loop) {
        try {

            if (player == null)
                player = new MediaPlayer();
            if (player != null && player.isPlaying()) {
                player.stop();
            }
            player.reset();
            int volume = ((AudioManager) BaseApplication.getInstance().getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_SYSTEM);

            player.setVolume(volume, volume);
            // Looping is set on every call, so passing false clears looping left over from an
            // earlier call.
            player.setLooping(loop);
            player.setDataSource(fileDescriptor.getFileDescriptor(),fileDescriptor.getStartOffset(),fileDescriptor.getLength());

            // 设置数据源后关闭fd
            fileDescriptor.close();
            player.prepare();

            player.start();
            System.out.println("============startPlayer");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean playFile(String path, MediaPlayer.OnCompletionListener listener) {
        boolean played = false;
        // A path that StringUtils.isEmpty accepts returns false without touching the player or
        // calling the listener.
        if (!StringUtils.isEmpty(path)) {
            try {
                if (player == null)
                    player = new MediaPlayer();
                if (player.isPlaying()) {
                    player.stop();
                }
                player.reset();
                int volume = ((AudioManager) BaseApplication.getInstance().getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_SYSTEM);

                player.setVolume(volume, volume);

                player.setOnCompletionListener(listener);
                player.setDataSource(path);
                player.prepare();

                player.start();
                System.out.println("============startPlayer");
                played = true;
            } catch (Exception e) {
                // On failure the listener is told that playback completed, so the caller's
                // completion handling still runs even though nothing played, and false is
                // returned.
                listener.onCompletion(player);
                e.printStackTrace();
            }
        }
        return played;
    }

    /**
     * Like getPosition, this reports 0 unless the player is currently playing.
     */
    public int getDuration() {
        int duration = 0;
        if ((player != null) && player.isPlaying()) {
            duration = player.getDuration();
        }
        return duration;
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    public boolean isPlaying() {
        if (player == null) {
            return false;
        }
        return player.isPlaying();
    }

    public void pausePlaying() {
        if ((player != null) && (player.isPlaying())) {
            player.pause();
        }
    }

    /**
     * outputPath must be set and must include a parent directory. Failure to create that
     * directory, or to prepare and start the recorder, reaches the caller as an IOException.
     */
    public void startRecording() throws IOException {
        File file = new File(this.outputPath);
        File parentPath = file.getParentFile();
        if ((!parentPath.exists()) && (!parentPath.mkdirs())) {
            throw new IOException("Path to file could not be created");
        }
        if (this.recorder == null) {
            this.recorder = new MediaRecorder();
        }
        try {
            // reset brings a reused recorder, such as one left stopped by stopRecording, back to
            // its initial state; the configuration calls below must keep the order MediaRecorder
            // requires, with the source before the format and the encoder after it.
            this.recorder.reset();

            this.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            this.recorder.setOutputFormat(3);
            this.recorder.setAudioEncoder(1);
            this.recorder.setAudioSamplingRate(8000);
            this.recorder.setOutputFile(this.outputPath);

            this.recorder.prepare();

            this.recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            // After a failure the recorder is released and cleared, so the next startRecording
            // builds a fresh one.
            this.recorder.release();
            this.recorder = null;
            throw new IOException("Recording could not be started", e);
        }
    }

    /**
     * Calls start whenever a player exists, without checking what state it is in.
     */
    public void resumePlaying() {
        if (player != null) {
            player.start();
        }
    }

    /**
     * Stops without releasing; the recorder object is kept and is reset by the next
     * startRecording.
     */
    public void stopRecording() {
        if (this.recorder != null) {
            this.recorder.stop();
        }
    }

    /**
     * Only a playing player is stopped; a paused one stays paused.
     */
    public void stopPlaying() {
        if ((player != null) && (player.isPlaying()))
            player.stop();
    }
}
