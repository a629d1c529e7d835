/*
 * Gets a photo through other activities. The camera writes to a file named with the flag, the
 * gallery returns a content URI, and an optional crop step writes to a second file named with the
 * same flag. Callers show the dialog with showWithFlag, and the host must then forward its
 * activity and permission results to handleActivityResult and handlePermissionResult, which act on
 * the request codes below. Outcomes go to the PhotoCallback: onPhotoReady with the file and
 * whether it may be deleted, or onError with a message. The flag, the crop options and cropUri
 * carry state from the outgoing intent to the later result.
 */
package com.jalriren.app.ui.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.jalriren.app.R;
import com.jalriren.app.util.AppBootstrap;
import com.jalriren.app.util.DateFormats;
import com.jalriren.app.util.Logger2;
import com.jalriren.app.util.ToastUtil;

import java.io.File;

/**
 * 图片操作辅助类（使用FileProvider）
 */
public class PhotoPicker extends PhotoChoiceDialog {

    /**
     * handleActivityResult and handlePermissionResult switch on these codes, so they must not
     * clash with other request codes the host activity or fragment uses.
     */
    private static final int REQUEST_GET_PHOTO_CAMERA = 256;
    private static final int REQUEST_GET_PHOTO_GALLERY = 257;
    private static final int REQUEST_GET_PHOTO_CROP = 258;
    private static final int REQUEST_PERMISSIONS = 4096;

    private PhotoCallback callback;
    /**
     * Set by showWithFlag and used in both file names, so it must stay unchanged between starting
     * the camera or crop and handling the result.
     */
    private long flag;

    //是否裁剪
    private boolean cropEnabled;
    /**
     * When non-null, activities start from this fragment so results arrive there; otherwise the
     * context is cast to Activity.
     */
    private Fragment fragment;
    /**
     * Used both as the crop aspect ratio and as the output size in pixels, so 300 by 300 gives a
     * square 300 px image.
     */
    private int cropWidth = 300;
    private int cropHeight = 300;
    /**
     * Set by cropImage to the crop output's file URI, reported to the callback when the crop
     * succeeds, then cleared.
     */
    private Uri cropUri;
    /**
     * 是否使用外部存储
     */
    private boolean useExternalDir;

    public PhotoPicker(Context context) {
        super(context);
    }


    private Uri getUriFromFile(File photoFile) {
        // The package name is used as the FileProvider authority, so the manifest's provider must
        // declare that same authority.
        return FileProvider.getUriForFile(context, context.getPackageName(), photoFile);
    }


    private void startForResult(Intent intent, int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    private void notifyPhotoReady(Uri uri, File file, boolean deleteOnFinish) {
        if (callback != null) {
            callback.onPhotoReady(uri, file, deleteOnFinish);
        }
    }

    private void notifyError(String message) {
        if (callback != null) {
            callback.onError(message);
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        // Canceled or failed results are dropped, and the callback hears nothing.
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            case REQUEST_GET_PHOTO_CAMERA: {
                // The capture path is rebuilt from the flag instead of being read from the intent,
                // because the camera wrote to the EXTRA_OUTPUT URI that takePhoto supplied.
                File tempFile = getCaptureFile();
                Uri uri = Uri.fromFile(tempFile);
                // To crop, the captured file is passed to the crop activity as a FileProvider URI.
                // Otherwise the file goes to the callback with deleteOnFinish true, since it is
                // the app's own capture file.
                if (cropEnabled) {
                    cropImage(getUriFromFile(tempFile));
                } else {
                    notifyPhotoReady(uri, tempFile, true);
                }
                break;
            }
            case REQUEST_GET_PHOTO_GALLERY: {
                if (intent != null) {
                    Uri uri = intent.getData();
                    if (cropEnabled) {
                        cropImage(uri);
                    } else {
                        // Without cropping, the gallery URI is resolved to a path; an empty path
                        // reports photo-not-found, and a found file is passed with deleteOnFinish
                        // false because it belongs to the gallery.
                        String path = getPathFromUri(uri);
                        String msg;
                        if (TextUtils.isEmpty(path)) {
                            msg = context.getString(R.string.seticon_photo_not_found);
                            notifyError(msg);
                        } else {
                            notifyPhotoReady(uri, new File(path), false);
                        }
                    }
                } else {
                    notifyError(context.getString(R.string.get_photo_unknown_error));
                }
                break;
            }
            case REQUEST_GET_PHOTO_CROP: {
                // A crop result is ignored if cropping has been turned off since the crop started.
                if (!cropEnabled)
                    return;
                File file = getCropOutputFile();
                // Success is judged by a non-empty output file, not by the returned intent.
                if (file.exists() && file.length() > 0) {
                    notifyPhotoReady(cropUri, file, true);
                    cropUri = null;
                } else {
                    String msg = context.getString(R.string.crop_photo_failed);
                    notifyError(msg);
                }
                break;
            }
            default:
                break;
        }
    }

    public void handlePermissionResult(int requestCode, @NonNull String[] permissions,
                                       @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSIONS:
                // Starts true only when results exist, so an empty array counts as denied, and any
                // single denial also makes it false.
                boolean granted = grantResults.length > 0;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
                // On grant the camera starts at once by re-entering takePhoto, whose permission
                // check now passes.
                if (granted) {
                    takePhoto();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示照片选择器，这里其实是个对话框
     */
    public void showWithFlag(long flag) {
        // A zero flag is rejected and the dialog is not shown, because both file names depend on
        // the flag.
        if (flag == 0) {
            Logger2.error("文件名 flag 异常");
            return;
        }
        this.flag = flag;
        super.show();
    }

    /**
     * 设置动作回调
     *
     * @param callback
     */
    public void setCallback(PhotoCallback callback) {
        this.callback = callback;
    }

    /**
     * 设置是否需要裁剪图片
     *
     * @param useExternalDir 是否使用外部存储
     * @param cropEnabled    是否需要裁剪
     */
    public void setOptions(boolean useExternalDir, boolean cropEnabled) {
        this.useExternalDir = useExternalDir;
        this.cropEnabled = cropEnabled;
    }


    /**
     * Starts the system crop activity on uri with the crop aspect ratio and output size, asking it
     * to write a JPEG to the crop output file instead of returning bitmap data in the result
     * intent.
     */
    public void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        // 设置裁剪图片宽高
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("aspectX", cropWidth);
        intent.putExtra("aspectY", cropHeight);
        intent.putExtra("outputX", cropWidth);
        intent.putExtra("outputY", cropHeight);
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // Recorded before the activity starts so handleActivityResult can report it when
        // REQUEST_GET_PHOTO_CROP returns.
        cropUri = Uri.fromFile(getCropOutputFile());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        startForResult(intent, REQUEST_GET_PHOTO_CROP);
        Logger2.info("需要剪切的文件：" + uri.toString());
        Logger2.info("剪切后的文件：" + cropUri.toString());
    }

    @Override
    protected void takePhoto() {
        try {
            // Without camera permission, this requests it and returns; handlePermissionResult
            // calls takePhoto again once it is granted.
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSIONS);
                return;
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes its picture to this content URI for the flagged capture file,
            // which handleActivityResult later rebuilds from the same flag.
            Uri photoUri = getUriFromFile(getCaptureFile());
            Logger2.info("photoUri = " + photoUri.toString());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startForResult(intent, REQUEST_GET_PHOTO_CAMERA);
        } catch (Exception e) {
            ToastUtil.show(context, context.getString(R.string.camera_is_not_available));
            e.printStackTrace();
        }
    }

    @Override
    public void cleanTempFiles() {
        super.cleanTempFiles();
        // Cleared along with the files so a stale crop URI is not reported later.
        cropUri = null;
    }

    @Override
    protected void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startForResult(intent, REQUEST_GET_PHOTO_GALLERY);
    }

    // 获取进行拍照时照片文件保存的地址
    public File getCaptureFile() {
        // The directory is created before its path is handed to the camera.
        AppBootstrap.ensureDir(((DateFormats.StoragePaths) null).internalDir);
        return new File(((DateFormats.StoragePaths) null).internalDir + "temp_pic_" + flag + ".jpeg");
    }

    /**
     * 获取裁剪输出文件
     */
    public File getCropOutputFile() {
        // The crop file goes in the external or internal directory according to useExternalDir; it
        // shares the flag with the capture file but has a different prefix, e.g. flag 42 gives
        // temp_pic_42.jpeg and pic_42.jpeg.
        String path = (useExternalDir ? ((DateFormats.StoragePaths) null).externalDir
                : ((DateFormats.StoragePaths) null).internalDir) + "pic_" + flag + ".jpeg";
        return new File(path);
    }

    /**
     * 图片选择回调
     */
    public interface PhotoCallback {
        /**
         * 获取图片成功
         *
         * @param uri    Uri
         * @param file   图片所在文件
         * @param result 文件是否要删除
         */
        void onPhotoReady(Uri uri, File file, boolean result);

        /**
         * 获取图片失败
         *
         * @param message 错误信息
         */
        void onError(String message);
    }
}
