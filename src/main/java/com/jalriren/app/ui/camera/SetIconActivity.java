/*
 * A base activity for screens where the user sets a picture, connecting a PhotoPicker to the
 * activity lifecycle. showPhotoPicker creates the picker once and reopens it on each call, using
 * the current time in milliseconds as the file flag. Activity and permission results are forwarded
 * to the picker, and errors are shown as toasts. Subclasses implement onPhotoReady and can read
 * the crop result later through getPhotoFile. On destroy, the picker's files are cleared before
 * the dialog is released.
 */
package com.jalriren.app.ui.camera;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;

import androidx.annotation.NonNull;

import com.jalriren.app.ui.activity.BaseActivity;

import java.io.File;

public abstract class SetIconActivity extends BaseActivity implements PhotoPicker.PhotoCallback {
    protected PhotoPicker cameraHelper;

    @Override
    public void onError(String message) {
        showToastText(message);
    }

    /**
     * Options are fixed when the picker is first created, so a later call with a different
     * needsCrop keeps the first choice.
     */
    protected void showPhotoPicker(boolean needsCrop) {
        if (cameraHelper == null) {
            cameraHelper = new PhotoPicker(this);
            // true puts the crop output in the external directory, which getPhotoFile reads back.
            cameraHelper.setOptions(true, needsCrop);
            cameraHelper.setCallback(this);
        }
        // A new flag for each showing gives each session its own file names.
        cameraHelper.showWithFlag(System.currentTimeMillis());
    }

    /**
     * 获取选择的图片文件
     */
    protected File getPhotoFile() {
        // Returns the crop output only if it exists and is non-empty; otherwise null, including
        // when no picker has been created yet.
        File file = null;
        if (cameraHelper != null) {
            file = cameraHelper.getCropOutputFile();
            if (!file.exists() || file.length() <= 0)
                file = null;
        }
        return file;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded, and the picker ignores request codes it did not issue.
        if (cameraHelper != null) {
            cameraHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 18) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
    }

    //*********************** 拍照相关代码 ***********************//

    @Override
    protected void onDestroy() {
        if (cameraHelper != null) {
            // Files are cleared first, while the picker is still available, and then the dialog is
            // released.
            cameraHelper.cleanTempFiles();
        }
        com.jalriren.app.common.dialog.BaseDialog.release(cameraHelper);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (cameraHelper != null) {
            cameraHelper.handlePermissionResult(requestCode, permissions, grantResults);
        }
    }
}
