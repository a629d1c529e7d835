/*
 * Runs a camera barcode scanner and returns the first decoded text to the caller. onResume opens
 * the camera through initCamera, either at once if the preview surface already exists or later
 * from surfaceCreated. initCamera also creates the CaptureActivityHandler, which hands decoded
 * results to handleDecode. handleDecode beeps and vibrates, puts the text in the result intent and
 * finishes. onPause stops the handler and closes the camera driver. The next onResume repeats the
 * whole setup.
 */
package com.jalriren.app.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.jalriren.app.BaseActivity;
import com.jalriren.app.R;
import com.jalriren.app.qrcode.camera.CameraManager;
import com.jalriren.app.qrcode.decoding.CaptureActivityHandler;
import com.jalriren.app.qrcode.decoding.InactivityTimer;
import com.jalriren.app.qrcode.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

	/**
	 * Created in initCamera only after the driver opens, and set to null in onPause. It is
	 * therefore null whenever no scan session runs, and getHandler returns it as it is.
	 */
	private CaptureActivityHandler captureHandler;

	/**
	 * Records whether the preview surface exists. onResume uses it to choose between opening the
	 * camera now and waiting for surfaceCreated. surfaceCreated uses it to avoid a second
	 * initCamera.
	 */
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private static final float BEEP_VOLUME = 0.10f;
	private boolean vibrate;
	private ViewfinderView viewfinderView;
	private TextView titleView;
	/**
	 * Result code 100, set on the intent that handleDecode returns.
	 */
	private final int scanResultCode = 100;

	/**
	 * 初始化Camera
	 * 
	 * @param surfaceHolder
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		// If opening the driver or setting the rotation throws, the method returns before building
		// the handler. Nothing is decoded until initCamera runs again.
		try {
			CameraManager.get().openDriver(surfaceHolder);
			CameraManager.get().setDisplayOrientation(90);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		if (captureHandler == null) {
			captureHandler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
		}
	}

	private void initBeepSound() {
		
		// The player is built once. It survives pause and resume and is released only in
		// onDestroy, so later onResume calls skip this block. Nothing is built while the ringer is
		// silent or set to vibrate.
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				// The descriptor is closed once setDataSource has taken its file, offset and
				// length.
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// Clearing the player after a load failure makes playBeepAndVibrate skip the sound
				// instead of starting an unprepared player.
				mediaPlayer = null;
			}
		}
	}

	private void playBeepAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(200L);
		}
	}

	/**
	 * Plays the feedback first, then returns the raw decoded text as the "imei" extra under result
	 * code 100 and closes the scanner.
	 */
	public void handleDecode(Result rawResult, Bitmap barcode) {
		playBeepAndVibrate();
		String imei = rawResult.getText();
		Intent intent = new Intent();
		intent.putExtra("imei", imei);
		setResult(scanResultCode, intent);
		finish();

	}

	public ViewfinderView getViewfinderView() {
		return this.viewfinderView;
	}

	public Handler getHandler() {
		return this.captureHandler;
	}

	public void drawViewfinder() {
		this.viewfinderView.clearResultBitmap();
	}

	protected void initViews() {
		CameraManager.init(this);
		this.viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		hasSurface = false;
		
		titleView = (TextView) findViewById(R.id.public_titlebar_title);
		titleView.setText(getResString(R.string.scan_qrcode));
	}

	protected void initInactivityTimer() {
		inactivityTimer = new InactivityTimer(this);
	}

	private final MediaPlayer.OnCompletionListener beepListener = new BeepCompletionListener(
			this);

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.public_titlebar_image_left:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 2 is Configuration.ORIENTATION_LANDSCAPE. Landscape gets rotation 0 and every other
		// orientation gets 90, the same rotation initCamera sets.
		if (newConfig.orientation == 2) {
			CameraManager.get().setDisplayOrientation(0);
		} else {
			CameraManager.get().setDisplayOrientation(90);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcdoe);
		initViews();
		
		initInactivityTimer();
	}
	

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The handler is stopped before the driver closes. Setting it to null lets the next
		// initCamera build a fresh one.
		if (captureHandler != null) {
			captureHandler.quitSynchronously();
			captureHandler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// If the surface survived the pause, the camera reopens now. Otherwise this activity
		// registers as the surface callback, and surfaceCreated opens the camera.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Any ringer mode other than normal turns the beep off, while vibration stays on.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	/**
	 * Only the flag is cleared here; the camera itself is closed in onPause.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
