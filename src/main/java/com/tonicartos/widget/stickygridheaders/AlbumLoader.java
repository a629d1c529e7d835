package com.tonicartos.widget.stickygridheaders;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalriren.app.BaseApplication;
import com.jalriren.app.protocol.ImPrefs;
import com.jalriren.app.ui.entity.OldPersonInfo;
import com.jalriren.app.util.DateFormats.StoragePaths;

import java.io.File;
import java.util.ArrayList;

/**
 * 相册加载：在后台线程列出当前设备发来的照片(StoragePaths.imageDir/账号/设备IMEI/*.jpg)，回到主线程回调
 */
public class AlbumLoader {

    public interface Callback {
        void onLoaded(ArrayList<File> result);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AlbumLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public void load(final Callback callback) {
        final String account = ImPrefs.getString(context, ImPrefs.KEY_ACCOUNT);
        OldPersonInfo device = BaseApplication.getInstance().getCurrentUser();
        final String imei = device != null ? device.getUsername() : null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<File> result = new ArrayList<File>();
                if (account != null && imei != null) {
                    File[] files = new File(StoragePaths.imageDir + File.separator + account
                            + File.separator + imei).listFiles();
                    if (files != null) {
                        for (File file : files) {
                            if (file.isFile() && file.getName().toLowerCase().endsWith(".jpg")) {
                                result.add(file);
                            }
                        }
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(result);
                    }
                });
            }
        }).start();
    }
}
