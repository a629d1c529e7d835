package com.jalriren.app.zxing;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.jalriren.app.ui.activity.BaseActivity;
import com.jalriren.app.zxing.view.ScanCodeFrameView;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the scan screens: shows the camera preview on {@link #getSurfaceView()}, decodes
 * preview frames with ZXing on a worker thread and hands the first text read to
 * {@link #handleResult(String, Bitmap)} on the main thread. Without a camera (or without the
 * camera permission) the preview stays empty and nothing is reported.
 */
public abstract class CommonScanActivity extends BaseActivity implements SurfaceHolder.Callback {
    private static final int REQUEST_CAMERA = 4097;

    private Camera camera;
    private boolean hasSurface;
    private boolean scanning;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private Handler mainHandler;
    private final MultiFormatReader reader = new MultiFormatReader();

    public abstract void handleResult(String text, Bitmap bitmap);

    public abstract ScanCodeFrameView getScanFrameView();

    protected abstract SurfaceView getSurfaceView();

    /** True: the screen closes on the first result; false: scanning goes on after each result. */
    public boolean isReturnResult() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainHandler = new Handler(getMainLooper());
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(BarcodeFormat.QR_CODE,
                BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.EAN_13));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    /** Starts the preview and decoding once the surface exists (call after setContentView). */
    protected void startScan() {
        scanning = true;
        if (getScanFrameView() != null) {
            getScanFrameView().setScanning(true);
        }
        if (decodeThread == null) {
            decodeThread = new HandlerThread("scan-decode");
            decodeThread.start();
            decodeHandler = new Handler(decodeThread.getLooper());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            return;
        }
        SurfaceView surfaceView = getSurfaceView();
        if (surfaceView == null) {
            return;
        }
        SurfaceHolder holder = surfaceView.getHolder();
        holder.removeCallback(this);
        holder.addCallback(this);
        if (hasSurface) {
            openCamera(holder);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startScan();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (scanning && hasSurface && camera == null && getSurfaceView() != null) {
            openCamera(getSurfaceView().getHolder());
        }
    }

    @Override
    protected void onPause() {
        closeCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        scanning = false;
        closeCamera();
        if (decodeThread != null) {
            decodeThread.quit();
            decodeThread = null;
        }
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (scanning && camera == null) {
            openCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
        closeCamera();
    }

    private void openCamera(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            if (camera == null) {
                return;
            }
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            requestFrame();
        } catch (Exception e) {
            // No camera (or it is busy): the screen stays open without a preview.
            e.printStackTrace();
            closeCamera();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            camera = null;
        }
    }

    private void requestFrame() {
        if (camera != null && scanning) {
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(final byte[] data, Camera cam) {
                    final Camera.Size size;
                    try {
                        size = cam.getParameters().getPreviewSize();
                    } catch (Exception e) {
                        return;
                    }
                    decodeHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
                                    size.width, size.height, 0, 0, size.width, size.height, false);
                            String text = decode(source);
                            Bitmap bitmap = null;
                            if (text != null) {
                                bitmap = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
                                        source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
                            }
                            deliver(text, bitmap);
                        }
                    });
                }
            });
        }
    }

    /** The text of the code in the frame, or null when none is found. */
    private String decode(LuminanceSource source) {
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (Exception e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    private void deliver(final String text, final Bitmap bitmap) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!scanning || isFinishing()) {
                    return;
                }
                if (text == null) {
                    requestFrame();
                    return;
                }
                if (isReturnResult()) {
                    scanning = false;
                    if (getScanFrameView() != null) {
                        getScanFrameView().setScanning(false);
                    }
                    closeCamera();
                    handleResult(text, bitmap);
                } else {
                    handleResult(text, bitmap);
                    // Waits a little so the same code is not reported again at once.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestFrame();
                        }
                    }, 1500);
                }
            }
        });
    }
}
