/*
 * Plays a short raw sound resource and/or a 200 ms vibration when alert is called, through one
 * process-wide instance built on the application context. playSound keeps a single MediaPlayer and
 * the id of the sound it was prepared with. A repeat of the same id reuses the prepared player,
 * while a new id releases it and prepares a fresh one. Audio focus is requested before each
 * playback and given back when a clip completes or stop is called, with the same listener object
 * passed both times.
 */
package com.jalriren.app.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.jalriren.app.CommonApp;

import java.io.IOException;

/**
 * 警告播放器
 */
public class AlertPlayer {

    /** 单例对象 */
    private static AlertPlayer instance;

    /** 媒体播放 */
    private MediaPlayer mediaPlayer;

    /** 声音资源id */
    private int resourceId;

    /** 音频服务 */
    private AudioManager audioManager;

    /**
     * Builds the shared instance lazily: a check, a lock on the class, then a second check, so a
     * thread that waited on the lock does not build another object; calls after that skip the
     * lock.
     */
    public static AlertPlayer getInstance() {
        if (null == instance) {
            synchronized (AlertPlayer.class) {
                if (null == instance) {
                    instance = new AlertPlayer(CommonApp.app);
                }
            }
        }
        return instance;
    }

    /**
     * Constructor
     */
    public AlertPlayer(Context ctx) {
        // The audio service is fetched once here; playSound and stop test it for null before use.
        this.audioManager = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * 接受到消息（播放语音、震动)
     */
    public void alert(Context context, int resourceId, boolean vibrate) {
        // 播放警告
        if (resourceId > 0) {
            // Zero or negative ids are skipped, so a call like alert(ctx, 0, true) only vibrates.
            playSound(context, resourceId);
        }

        // 手机震动
        if (vibrate) {
            vibrate(context);
        }
    }

    /**
     * 停止播放
     */
    public void stop() {
        // mediaPlayer is set to null below but resourceId is kept, so the next playSound for the
        // same id builds and prepares a new player instead of reusing one.
        if (null != this.mediaPlayer) {
            this.mediaPlayer.stop();
            this.mediaPlayer.release();
        }

        if (null != this.audioManager) {
            this.audioManager.abandonAudioFocus(this.focusListener);
        }
        this.mediaPlayer = null;
    }

    /**
     * 音频焦点改变监听
     */
    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        // The callback does nothing; the object exists so requestAudioFocus and abandonAudioFocus
        // receive the same listener, which is how the platform pairs a focus request with its
        // release.
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    private void vibrate(Context context) {

        // 手机震动服务
        Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        if(null == vibrator) return;

        // Vibrates for 200 milliseconds; a missing vibrator service ends the call before this.
        vibrator.vibrate(200);
    }

    private void playSound(Context context, int resourceId) {
        // 判断是否正在播放
        if (null != this.mediaPlayer && this.mediaPlayer.isPlaying()) {
            // A clip that is still playing is left to finish; the new request is dropped, not
            // restarted or queued.
            return;
        }

        // 判断是否为响铃模式
        if (null == this.audioManager) return;
        // Sound plays only in normal ringer mode; silent and vibrate modes return before focus is
        // requested.
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) return;

        // 获取焦点
        this.audioManager.requestAudioFocus(this.focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        // 处理响铃类型变化
        if (this.resourceId != resourceId) {
            // Example: the field holds R1 from the last alert and R2 arrives, so the R1 player is
            // stopped and released and the block below prepares R2; a second alert with R2 keeps
            // that prepared player.
            this.resourceId = resourceId;
            // 停止正在播放的媒体服务
            if (null != this.mediaPlayer) {
                this.mediaPlayer.stop();
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            }
        }

        if(null == this.mediaPlayer) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    if (null != player) {
                        // Rewinding to 0 on completion lets the next start of the same kept player
                        // replay the clip from its beginning.
                        player.seekTo(0);
                    }
                    audioManager.abandonAudioFocus(focusListener);
                }
            });

            // 获取资源ID，打开资源文件
            AssetFileDescriptor fileDescriptor = context.getResources().openRawResourceFd(resourceId);
            try {
                mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
                        fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                // prepare runs synchronously on the calling thread; on IOException the half-built
                // player is released and left null so no start follows.
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                mediaPlayer.release();
                mediaPlayer = null;
            } finally {
                try {
                    // MediaPlayer lets the caller close the descriptor once setDataSource has
                    // returned, so it is closed here whether or not preparing succeeded.
                    fileDescriptor.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        // 开始播放
        if (null != this.mediaPlayer) {
            // mediaPlayer is null here only when preparing failed.
            mediaPlayer.start();
        }
    }
}
