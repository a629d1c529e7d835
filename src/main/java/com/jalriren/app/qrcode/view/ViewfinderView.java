/*
 * Draws the scanner overlay on top of the camera preview, using the framing rectangle from the
 * CameraManager singleton. Each onDraw darkens everything outside that rectangle. It then either
 * paints a result bitmap over the rectangle, or draws a two-pixel border, a laser bar that steps
 * down four pixels per frame, and the candidate points fed in through addPossibleResultPoint.
 * While no result bitmap is set, each draw schedules a redraw of the frame region five
 * milliseconds later, so the animation keeps itself going as long as a framing rectangle exists.
 */
package com.jalriren.app.qrcode.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.jalriren.app.R;
import com.jalriren.app.qrcode.camera.CameraManager;

import java.util.Collection;
import java.util.HashSet;

public final class ViewfinderView extends View {
	private static final int[] scannerAlphas = { 0, 64, 128, 192, 255, 192,
			128, 64 };
	private final Paint paint = new Paint();
	private final int maskColor;
	private final int resultColor;
	private final int resultPointColor;
	private final int frameColor;
	private final int laserColor;
	/**
	 * Zero means the laser has not started yet; the first draw moves it to frame.top.
	 */
	private int scannerLineY = 0;
	private int scannerAnimIndex;
	
	private Bitmap resultBitmap;
	/**
	 * Points gathered since the last draw, in coordinates relative to the frame's top-left corner;
	 * onDraw swaps in a fresh set whenever this one is not empty.
	 */
	private Collection possibleResultPoints;
	/**
	 * Points drawn in the previous frame, which are drawn once more, smaller and fainter, before
	 * being dropped.
	 */
	private Collection lastPossibleResultPoints;

	// This constructor is used when the class is built from an XML resource.
	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Initialize these once for performance rather than calling them every
		// time in onDraw().
		Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask);
		resultColor = resources.getColor(R.color.result_view);
		frameColor = resources.getColor(R.color.viewfinder_frame);
		
		laserColor = resources.getColor(R.color.viewfinder_laser);
		resultPointColor = resources.getColor(R.color.possible_result_points);

		scannerAnimIndex = 0;
		possibleResultPoints = new HashSet(5);
	}

	@Override
	public void onDraw(Canvas canvas) {
		Rect frame = CameraManager.get().getFramingRect();
		// Without a framing rectangle nothing is drawn and no follow-up redraw is scheduled, so
		// the animation stops until the view is invalidated again.
		if (frame == null) {
			return;
		}
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		// Draw the exterior (i.e. outside the framing rect) darkened
		float viewFinderTop = CameraManager.get().getMaskTop();
		paint.setColor(resultBitmap != null ? resultColor : maskColor);//蒙面层框外颜色
		// The four mask strips treat frame.right and frame.bottom as inside the frame, hence the +
		// 1 offsets; the top strip starts at the mask top from CameraManager rather than at zero.
		canvas.drawRect(0, viewFinderTop, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);//0~left
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1,
				paint);//right~view W
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);

		if (resultBitmap != null) {
			// Draw the opaque result bitmap over the scanning rectangle
			paint.setAlpha(255);
			canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
		} else {

			// Draw the frame border
			paint.setColor(frameColor);
			// Each side is two pixels thick and the strips meet without gaps: top covers
			// top..top+2, left starts at top+2, and right and bottom reach right+1 and bottom+1.
			canvas.drawRect(frame.left, frame.top, frame.right + 1, frame.top + 2, paint);//top row
			canvas.drawRect(frame.left, frame.top + 2, frame.left + 2,
					frame.bottom - 1, paint);//left column 
			canvas.drawRect(frame.right - 1, frame.top, frame.right + 1,
					frame.bottom - 1, paint);//right column
			canvas.drawRect(frame.left, frame.bottom - 1, frame.right + 1,
					frame.bottom + 1, paint);
			
			paint.setColor(laserColor);
			paint.setAlpha(scannerAlphas[4]);
			scannerAnimIndex = (scannerAnimIndex + 1) % scannerAlphas.length;
			int middle = frame.height() / 2 + frame.top;

			if (scannerLineY == 0)
				scannerLineY = frame.top;
			
			canvas.drawRect(frame.left + 2, scannerLineY, frame.right - 1,
					scannerLineY + 3, paint);
			// The bar wraps once it reaches the bottom: with top 100 and bottom 300 it is drawn at
			// 100, 104, ..., 300, then returns to 100.
			if (scannerLineY >= frame.bottom)
				scannerLineY = frame.top;
			else
				scannerLineY += 4;

			Collection<ResultPoint> currentPossible = possibleResultPoints;
			Collection<ResultPoint> currentLast = lastPossibleResultPoints;
			// An empty set means no new points: the previous batch is still drawn below for this
			// frame, then forgotten.
			if (currentPossible.isEmpty()) {
				lastPossibleResultPoints = null;
			} else {
				// A new set is installed before drawing, so points added after this moment belong
				// to the next frame, while the current batch becomes the last batch.
				possibleResultPoints = new HashSet(5);
				lastPossibleResultPoints = currentPossible;
				paint.setAlpha(255);
				paint.setColor(resultPointColor);
				for (ResultPoint point : currentPossible) {
					canvas.drawCircle(frame.left + point.getX(), frame.top
							+ point.getY(), 6.0f, paint);
				}
			}
			// Previous-frame points get a three-pixel radius against six for current ones, so each
			// point shows for two frames, shrinking in the second.
			if (currentLast != null) {
				paint.setAlpha(127);
				paint.setColor(resultPointColor);
				for (ResultPoint point : currentLast) {
					canvas.drawCircle(frame.left + point.getX(), frame.top
							+ point.getY(), 3.0f, paint);
				}
			}

			// Request another update at the animation interval, but only
			// repaint the laser line,
			// not the entire viewfinder mask.
			postInvalidateDelayed(5, frame.left, frame.top, frame.right,
					frame.bottom);
		}
	}

	public void clearResultBitmap() {
		resultBitmap = null;
		// Redraws the whole view so the mask switches back from the result color and the laser
		// animation starts rescheduling itself.
		invalidate();
	}

	/**
	 * Adds a possible result point to the preview
	 */
	public void addPossibleResultPoint(ResultPoint point) {
		// The point is only collected here; it appears on the next onDraw, offset by the frame's
		// left and top.
		possibleResultPoints.add(point);
	}
}
