/*
 * A bottom-anchored dialog with take-photo, pick-photo and cancel buttons, where subclasses supply
 * what taking and picking do. initViews looks up the three buttons, sends their clicks to onClick
 * and sizes the window to the screen width minus 20 dp. onClick calls takePhoto or pickPhoto for
 * the matching button and then dismisses the dialog for any button, so cancel only closes it.
 * getPathFromUri and cleanTempFiles are helpers for subclasses to use once a photo comes back.
 */
package com.jalriren.app.ui.camera;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalriren.app.R;
import com.jalriren.app.common.dialog.BaseDialog;
import com.jalriren.app.util.AppBootstrap;
import com.jalriren.app.util.DateFormats;
import com.jalriren.app.util.DensityUtils;
import com.jalriren.app.util.Logger2;

/**
 * 拍照选择对话框
 */
public abstract class PhotoChoiceDialog extends BaseDialog implements View.OnClickListener {

    TextView takePhotoButton;

    TextView pickPhotoButton;

    TextView cancelButton;

    public PhotoChoiceDialog(Context context) {
        super(context);
    }

    /**
     * Registers this dialog as the click handler and makes the view focusable.
     */
    private void bindClick(View view) {
        view.setOnClickListener(this);
        view.setFocusable(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.diglog_getphoto;
    }

    /**
     * uri to path
     *
     * @param contentUri
     * @return String
     */
    public String getPathFromUri(Uri contentUri) {
        // Stays an empty string if the query throws, e.g. when the DATA column is absent, so
        // callers test the result with an emptiness check rather than for null.
        String res = "";
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            // With no cursor from the resolver, the path part of the URI itself is returned, e.g.
            // a file URI yields its file path.
            if (cursor == null) {
                Logger2.error("小米手机？？？");
                return contentUri.getPath();
            }
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Only the first row is read; the result of moveToFirst is not checked, so an empty
            // cursor makes getString throw and the empty string is returned.
            cursor.moveToFirst();
            res = cursor.getString(column_index);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early return, so the cursor is closed each time
            // one was opened.
            if (null != cursor) {
                cursor.close();
            }
        }
        return res;
    }

    @Override
    protected void initViews() {
        takePhotoButton = (TextView) findViewById(R.id.takePhotoButton);
        pickPhotoButton = (TextView) findViewById(R.id.pickPhotoButton);
        cancelButton = (TextView) findViewById(R.id.cancelButton);

        bindClick(takePhotoButton);
        bindClick(pickPhotoButton);
        bindClick(cancelButton);

        // The dialog is 20 dp narrower than the screen, e.g. 1080 px minus 60 px at density 3
        // gives 1020 px.
        int width = DensityUtils.screenWidth - DensityUtils.dpToPx(20.0F);
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        setWindowLayout(width, height, Gravity.BOTTOM);

    }

    protected abstract void takePhoto();

    public void cleanTempFiles() {
        AppBootstrap.clearDir(((DateFormats.StoragePaths) null).internalDir);
    }

    protected abstract void pickPhoto();

    @Override
    public void onClick(View view) {
        // Buttons are compared by identity; cancelButton matches neither branch and only reaches
        // the dismiss calls.
        if (view == takePhotoButton) {
            takePhoto();
        } else if (view == pickPhotoButton) {
            pickPhoto();
        }
        dismiss();
        dismiss();
    }
}
