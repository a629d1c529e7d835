/*
 * Barcode scanning screen built on CommonScanActivity. onCreate inflates the scan layout and looks
 * up the frame and surface views that the overrides hand to the base class, then starts scanning.
 * When a code is decoded, handleResult returns its text to the caller under the extra
 * "result_code" with RESULT_OK and closes the screen.
 */
package com.jalriren.app.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.TextView;

import com.jalriren.app.R;
import com.jalriren.app.zxing.CommonScanActivity;
import com.jalriren.app.zxing.view.ScanCodeFrameView;

public class CaptureActivity extends CommonScanActivity {
	private ScanCodeFrameView scanFrameView;
	private SurfaceView surfaceView;

	@Override
	public void handleResult(final String result, final Bitmap bitmap) {
		Intent intent = new Intent();
		intent.putExtra("result_code", result);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public ScanCodeFrameView getScanFrameView() {
		return this.scanFrameView;
	}

	@Override
	protected SurfaceView getSurfaceView() {
		return this.surfaceView;
	}

	protected void initData() {

	}

	protected void findViews() {
		this.scanFrameView = (ScanCodeFrameView) this.findViewById(R.id.act_scancode_scanframeview);
		this.surfaceView = (SurfaceView) this.findViewById(R.id.act_scancode_surfaceview);
		TextView v = (TextView) this.findViewById(R.id.topbar_title_tv);
		v.setText(R.string.scan_code);
		this.findViewById(R.id.topbar_back_iv).setOnClickListener(view -> finish());
	}

	@Override
	public boolean isReturnResult() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scancode);
		// Runs before startScan, so getScanFrameView and getSurfaceView return the looked-up views
		// rather than null.
		findViews();
		initData();
		startScan();
	}

}
