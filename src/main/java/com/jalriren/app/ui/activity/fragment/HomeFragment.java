package com.jalriren.app.ui.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalriren.app.R;
import com.jalriren.app.http.RequestFactory;
import com.jalriren.app.http.callback.ResponseCallback;
import com.jalriren.app.http.request.PostRequest;
import com.jalriren.app.ui.activity.AlbumActivity;
import com.jalriren.app.ui.activity.AntidisturbActivity;
import com.jalriren.app.ui.activity.DeviceListActivity;
import com.jalriren.app.ui.activity.DeviceManagerActivity;
import com.jalriren.app.ui.activity.ElectronicFenceActivity;
import com.jalriren.app.ui.activity.RemindListActivity;
import com.jalriren.app.ui.activity.ShowFootprintsMapActivity;
import com.jalriren.app.ui.activity.UserHelpActivity;
import com.jalriren.app.ui.activity.WorkModeActivity;
import com.jalriren.app.ui.entity.OldPersonInfo;
import com.jalriren.app.ui.entity.PositionEntity;
import com.jalriren.app.util.DeviceUtils;
import com.jalriren.app.util.ImageLoader;
import com.jalriren.app.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home tab: the current device (name, IMEI, online state, new-message mark) and the entries to
 * the device screens.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

    /** MainActivity: a message came in for a device that is not the current one. */
    public static final int MSG_REFRESH = 107;
    protected static final int REQUEST_DEVICE_LIST = 1;
    protected static final int REQUEST_WORK_MODE = 2;

    private ImageView avatarView;
    private TextView nameView;
    private TextView imeiView;
    private TextView stateView;
    private ImageView newMessageView;
    private ImageView otherMessageView;
    private int workMode;
    /** The device whose last position was asked for. */
    private String positionAsked;

    /**
     * A watch bound (AddAdminActivity, OldInfoActivity) becomes current as the app stored it; a
     * watch no longer followed (SettingFragment) stops being current.
     */
    private final BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            OldPersonInfo device = app.getCurrentUser();
            if ("com.jalriren.app.ACTION_FOR_CLEAR".equals(intent.getAction())) {
                if (device != null && TextUtils.equals(device.getUsername(), intent.getStringExtra("imei"))) {
                    app.setCurrentUser(null);
                }
            } else if (intent.getBooleanExtra("is_add_device", false)) {
                OldPersonInfo stored = app.getSecretHelper().queryByImei(
                        prefs.getString(app.userSession.getFullPhone(activity) + "_oldinfo_imei"));
                if (stored != null) {
                    app.setCurrentUser(stored);
                    // The row is the phone's: this account's admin state comes from the server's getstate answer.
                    app.requestAdminState(stored);
                }
            }
            showDevice();
        }
    };

    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH && isAttached()) {
                showDevice();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initViews() {
        avatarView = (ImageView) findView(R.id.home_avatar);
        nameView = (TextView) findView(R.id.home_device_name);
        imeiView = (TextView) findView(R.id.home_device_imei);
        stateView = (TextView) findView(R.id.home_device_state);
        newMessageView = (ImageView) findView(R.id.home_new_msg);
        otherMessageView = (ImageView) findView(R.id.home_other_msg);
        int[] entries = {R.id.home_device_list, R.id.home_device_manager, R.id.home_album, R.id.home_antidisturb,
                R.id.home_fence, R.id.home_remind, R.id.home_footprints, R.id.home_work_mode, R.id.home_help,
                R.id.home_map, R.id.home_track};
        for (int id : entries) {
            View entry = findView(id);
            if (entry != null) {
                entry.setOnClickListener(this);
            }
        }
        IntentFilter filter = new IntentFilter("com.jalriren.app.ACTION_DEVICE_INFO_CHANGED");
        filter.addAction("com.jalriren.app.ACTION_FOR_CLEAR");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(deviceReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(deviceReceiver, filter);
        }
        showDevice();
    }

    @Override
    public void onDestroy() {
        activity.unregisterReceiver(deviceReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        showDevice();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            showDevice();
        }
    }

    /**
     * Called by MainActivity for every incoming chat message; the group id is the device's id.
     */
    public void onNewMessage(String groupId, boolean hasNew) {
        if (hasNew) {
            app.settings.put(groupId, groupId);
        } else {
            app.settings.remove(groupId);
        }
        if (isAttached()) {
            showDevice();
        }
    }

    protected void showDevice() {
        if (rootView == null || app == null) {
            return;
        }
        OldPersonInfo device = app.getCurrentUser();
        boolean otherNew = false;
        for (String groupId : app.settings.keySet()) {
            if (device == null || !TextUtils.equals(groupId, device.getUsername())) {
                otherNew = true;
                break;
            }
        }
        otherMessageView.setVisibility(otherNew ? View.VISIBLE : View.INVISIBLE);
        if (device == null) {
            nameView.setText(R.string.home_no_device);
            imeiView.setText("");
            stateView.setText("");
            newMessageView.setVisibility(View.INVISIBLE);
            avatarView.setImageResource(R.drawable.img_avatar);
            return;
        }
        String name = device.getRemarkOf(device.getUsername());
        nameView.setText(StringUtils.isEmpty(name) ? device.getUsername() : name);
        imeiView.setText(device.getUsername());
        stateView.setText(app.isOnline ? R.string.home_online : R.string.home_offline);
        newMessageView.setVisibility(app.settings.containsKey(device.getUsername()) ? View.VISIBLE : View.INVISIBLE);
        if (StringUtils.isEmpty(device.getHeaderUrl())) {
            avatarView.setImageResource(R.drawable.img_avatar);
        } else {
            ImageLoader.load(avatarView, device.getHeaderUrl(), R.drawable.img_avatar);
        }
        if (device.getPosition() == null && !TextUtils.equals(positionAsked, device.getUsername())) {
            requestLastPosition(device);
        }
    }

    /** The device's last position, from the positions list's request, for the map entries and the fence. */
    private void requestLastPosition(final OldPersonInfo device) {
        positionAsked = device.getUsername();
        PostRequest request = (PostRequest) RequestFactory.createPostRequest();
        request.setUrl("https://app.example/user/xylog.php");
        request.addParam("user", app.userSession.getFullPhone(activity));
        request.addParam("imei", device.getUsername());
        request.addParam("udid", DeviceUtils.getUdid(activity));
        request.build().execute(new ResponseCallback() {
            @Override
            public void onResponse(JSONObject json, int code, String msg) {
                JSONArray list = json.optJSONArray("xylist");
                if (code != 0 || list == null || list.length() == 0 || device.getPosition() != null) {
                    return;
                }
                JSONObject last = list.optJSONObject(list.length() - 1);
                PositionEntity position = new PositionEntity();
                position.setX(last.optDouble("x"));
                position.setY(last.optDouble("y"));
                position.setId(last.optLong("time") * 1000);
                device.setPosition(position);
            }
        });
    }

    /** The device screens need a current device. */
    protected boolean hasDevice() {
        OldPersonInfo device = app.getCurrentUser();
        if (device == null || StringUtils.isEmpty(device.getUsername())) {
            showToast(R.string.home_no_device);
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.home_device_list) {
            startActivityForResult(new Intent(activity, DeviceListActivity.class), REQUEST_DEVICE_LIST);
        } else if (id == R.id.home_help) {
            startActivity(new Intent(activity, UserHelpActivity.class));
        } else if (!hasDevice()) {
            return;
        } else if (id == R.id.home_device_manager) {
            startActivity(new Intent(activity, DeviceManagerActivity.class));
        } else if (id == R.id.home_album) {
            startActivity(new Intent(activity, AlbumActivity.class));
        } else if (id == R.id.home_antidisturb) {
            startActivity(new Intent(activity, AntidisturbActivity.class));
        } else if (id == R.id.home_fence) {
            startActivity(new Intent(activity, ElectronicFenceActivity.class));
        } else if (id == R.id.home_remind) {
            startActivity(new Intent(activity, RemindListActivity.class));
        } else if (id == R.id.home_footprints) {
            startActivity(new Intent(activity, ShowFootprintsMapActivity.class));
        } else if (id == R.id.home_work_mode) {
            startActivityForResult(new Intent(activity, WorkModeActivity.class).putExtra("mode", workMode), REQUEST_WORK_MODE);
        } else {
            openMap(id);
        }
    }

    /** The map entries of the Google-map home; none here. */
    protected void openMap(int id) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_WORK_MODE) {
            workMode = data.getIntExtra("mode", workMode);
        } else if (requestCode == REQUEST_DEVICE_LIST) {
            showDevice();
        }
    }
}
