package com.jalriren.app.qrcode.camera;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * Holds the scanning geometry: a centred square framing rectangle, 5/8 of the screen's shorter side.
 */
public final class CameraManager {
	private static CameraManager cameraManager;
	private final Rect framingRect;

	private CameraManager(DisplayMetrics metrics) {
		int size = Math.min(metrics.widthPixels, metrics.heightPixels) * 5 / 8;
		int left = (metrics.widthPixels - size) / 2;
		int top = (metrics.heightPixels - size) / 2;
		framingRect = new Rect(left, top, left + size, top + size);
	}

	public static CameraManager get() {
		if (cameraManager == null) {
			cameraManager = new CameraManager(Resources.getSystem().getDisplayMetrics());
		}
		return cameraManager;
	}

	public Rect getFramingRect() {
		return framingRect;
	}

	/** The top of the darkened mask: the top of the view. */
	public int getMaskTop() {
		return 0;
	}
}
