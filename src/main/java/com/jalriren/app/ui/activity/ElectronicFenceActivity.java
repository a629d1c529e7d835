/*
 * Lets the user switch a watch's electronic fence on or off and pick its alert range, keeping the
 * server, local preferences and LocationService in step. On create it reads the fence record from
 * the server and, through statusHandler, mirrors its status on the checkbox and the details
 * button. Switching on goes through a details screen (request code 100); its result marks the
 * fence on, takes the centre from the user session and starts the location service. Switching off
 * uploads the fences with status 0 and tells the service to stop watching. The chosen range is
 * kept per user as an index into two parallel string arrays.
 */
package com.jalriren.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalriren.app.R;
import com.jalriren.app.http.RequestFactory;
import com.jalriren.app.http.callback.ResponseCallback;
import com.jalriren.app.http.request.HttpRequest;
import com.jalriren.app.http.request.PostRequest;
import com.jalriren.app.ui.entity.PositionEntity;
import com.jalriren.app.ui.service.LocationService;
import com.jalriren.app.util.AppUtils;
import com.jalriren.app.util.Logger2;
import com.jalriren.app.dialog.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ElectronicFenceActivity extends BaseActivity {
    private ImageView backButton;
    private Button fenceButton;
    private TextView rangeText;
    private RelativeLayout rangeLayout;
    private CheckBox fenceCheckBox;

    /**
     * Centre as [x, y], taken from the user session after the server or the details screen
     * supplies it. It stays null until then, and while null the upload leaves out the coordinates.
     */
    private double[] fenceCenter;
    /**
     * Range sent to the server as fence 1's range. It comes from the server record or from the
     * details screen result, not from the range list chosen on this screen.
     */
    private int fenceRange = 0;
    /**
     * "1" means the fence is on; statusHandler treats any other value as off.
     */
    private String fenceStatus = "0";
    /**
     * A display name and a numeric value at the same index describe one range, so both arrays must
     * keep the same order and length; index 0 is the default.
     */
    private String[] rangeNames;
    private String[] rangeValues;

    /**
     * Runs on the thread that created the activity, so the server callback can post here to update
     * views.
     */
    private Handler statusHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Only message 1 is handled; it is sent once a server record with both x and y has
            // been stored.
            if (message.what == 1) {
                if (fenceStatus.equals("1")) {
                    fenceCheckBox.setChecked(true);
                    fenceButton.setVisibility(View.VISIBLE);
                } else {
                    fenceCheckBox.setChecked(false);
                    fenceButton.setVisibility(View.GONE);
                }
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electronic_fence);
        // Loaded before initViews because initViews indexes both arrays with the saved range.
        rangeNames = getResources().getStringArray(R.array.electronic_fence_range);
        rangeValues = getResources().getStringArray(R.array.electronic_fence_range_value);

        initViews();
        bindListeners();
        requestFenceStatus();
    }

    @Override
    protected void initViews() {
        TextView title = (TextView) findViewById(R.id.title_txt);
        title.setText(getString(R.string.set_electronic_fence));

        backButton = (ImageView) findViewById(R.id.back_img);
        fenceButton = (Button) findViewById(R.id.right_img);
        fenceButton.setText(getString(R.string.fence_details));
        rangeText = (TextView) findViewById(R.id.fence_range_txt);
        rangeLayout = (RelativeLayout) findViewById(R.id.fence_range_rl);
        fenceCheckBox = (CheckBox) findViewById(R.id.fence_cb);

        // The key is the current username plus a suffix, so each account keeps its own switch
        // state; it reads false when nothing was saved.
        boolean isOpen = prefs.getBoolean(app.getCurrentUser().getUsername() + "_electronic_fence", false);
        fenceCheckBox.setChecked(isOpen);
        if (isOpen) {
            rangeLayout.setVisibility(View.VISIBLE);
        }

        // A saved index outside the arrays would throw on the next line, so the range arrays and
        // the saved indices must stay in step.
        int rangeIndex = prefs.getInt(app.getCurrentUser().getUsername() + "_fence_range", 0);
        rangeText.setText(rangeNames[rangeIndex]);
        // Example: if the value at the saved index is "500", fenceRadius becomes 500.0f.
        app.fenceRadius = Float.parseFloat(rangeValues[rangeIndex]);
    }

    @Override
    protected void bindListeners() {
        fenceCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching on goes through the details screen; the box is checked when it returns
                if (fenceCheckBox.isChecked()) {
                    // The box stays unchecked until onActivityResult sees RESULT_OK from the
                    // details screen, so cancelling there leaves the fence off.
                    fenceCheckBox.setChecked(false);
                    openFenceDetails();
                } else {
                    fenceCheckBox.setChecked(false);
                    // Details are only offered while the fence is on.
                    fenceButton.setVisibility(View.GONE);
                    // Clears the server record and then tells the service to stop. Both steps run
                    // even if the upload fails, because its callback only logs or shows a toast.
                    uploadFenceSettings();
                    startService(new Intent(ElectronicFenceActivity.this, LocationService.class)
                            .setAction("com.aliguli.xiaobaobiao.LOCATION_ACTION").putExtra("isOpen", false));
                }
            }
        });

        rangeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.showListDialog(
                        ElectronicFenceActivity.this,
                        getString(R.string.available_range),
                        getResources().getStringArray(R.array.electronic_fence_range),
                        new DialogUtil.OnItemClickListener() {
                            @Override
                            public void onItemSelected(int index, String selected) {
                                // index picks the same entry in both arrays. The radius is applied
                                // at once, and the saved index and label follow.
                                app.fenceRadius = Float.parseFloat(rangeValues[index]);

                                // onActivityResult later passes this saved index to
                                // LocationService as "range".
                                prefs.putInt(app.getCurrentUser().getUsername() + "_fence_range", index);
                                rangeText.setText(rangeNames[index]);
                            }
                        },
                        false,
                        null);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        fenceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFenceDetails();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 is the request code used by openFenceDetails.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            fenceRange = data.getIntExtra("range", 0);
            fenceStatus = "1";
            // Reads whatever coordinates the session holds, such as those stored by
            // requestFenceStatus.
            fenceCenter = app.userSession.getCoordinates();
            fenceCheckBox.setChecked(true);
            fenceButton.setVisibility(View.VISIBLE);
            // The fence alarm watches this centre and the alert range chosen here
            PositionEntity center = new PositionEntity();
            center.setX(fenceCenter[0]);
            center.setY(fenceCenter[1]);
            // The service gets the account name, the centre and the saved range index, not
            // fenceRange.
            startService(new Intent(this, LocationService.class)
                    .setAction("com.aliguli.xiaobaobiao.LOCATION_ACTION_INIT")
                    .putExtra("imei", app.getCurrentUser().getUsername())
                    .putExtra("isOpen", true)
                    .putExtra("oldName", app.getCurrentUser().getRemark())
                    .putExtra("is_dianxin", app.getCurrentUser().isDianxin)
                    .putExtra("positionInfo", center)
                    .putExtra("range", prefs.getInt(app.getCurrentUser().getUsername() + "_fence_range", 0)));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void requestFenceStatus() {
        // The callback dismisses the loading indicator first, whatever the result.
        showLoading(getString(R.string.processing));

        HttpRequest request = RequestFactory.createPostRequest();
        request.setUrl("https://api.watchcare.example/user/getuserinfo.php");
        PostRequest httpRequest = (PostRequest) request;
        httpRequest.addParam("user", app.userSession.getFullPhone(this));
        httpRequest.addParam("imei", app.getCurrentUser().getUsername());
        httpRequest.setContext(this);
        httpRequest.build().execute(new ResponseCallback() {
            @Override
            public void onResponse(JSONObject json, int code, String msg) {
                dismissLoading();

                // A null body ends quietly, leaving the switch as restored from preferences.
                if (json == null) return;

                // Fence 1 is stored under key "1"; without it the user is told that no fence
                // exists.
                JSONObject dataJson = json.optJSONObject("1");
                if (dataJson == null) {
                    showMessage(getString(R.string.empty_electronic_fence));
                    return;
                }
                // Fields missing from the record keep their current values.
                if (dataJson.has("range")) {
                    fenceRange = dataJson.optInt("range");
                }
                if (dataJson.has("status")) {
                    fenceStatus = dataJson.optString("status");
                }
                if (dataJson.has("x") && dataJson.has("y")) {
                    app.userSession.setCoordinates(
                            dataJson.optDouble("x"), dataJson.optDouble("y"));
                    fenceCenter = app.userSession.getCoordinates();
                    // The view update is posted only when both coordinates are present, so a
                    // record with a status but no centre does not change the checkbox.
                    statusHandler.sendEmptyMessage(1);
                }
            }
        });
    }

    private void uploadFenceSettings() {
        // Fence 1 carries centre and range; fences 2 and 3 are sent as disabled
        JSONObject optionObject = new JSONObject();

        JSONObject object1 = new JSONObject();
        JSONObject object2 = new JSONObject();
        JSONObject object3 = new JSONObject();
        try {
            // Without a known centre, fence 1 is sent with status and range only.
            if (fenceCenter != null) {
                object1.put("x", fenceCenter[0]);
                object1.put("y", fenceCenter[1]);
            }
            // Status 0 marks fence 1 off, matching the switch-off path that calls this method.
            object1.put("status", 0);
            object1.put("range", fenceRange);
            optionObject.put("1", object1);

            object2.put("status", 0);
            optionObject.put("2", object2);

            object3.put("status", 0);
            optionObject.put("3", object3);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequest request = RequestFactory.createPostRequest();
        request.setUrl("https://api.watchcare.example/user/upload_ios.php");
        PostRequest httpRequest = (PostRequest) request;
        httpRequest.addParam("user", app.userSession.getFullPhone(this));
        httpRequest.addParam("imei", app.getCurrentUser().getUsername());
        // The object holding all three fences is sent as one JSON string parameter.
        httpRequest.addParam("option", optionObject.toString());
        httpRequest.setContext(this);
        httpRequest.build().execute(new ResponseCallback() {
            @Override
            public void onResponse(JSONObject json, int code, String msg) {
                // Code 0 means success and is only logged; otherwise the server message is shown
                // as a toast.
                if (code == 0) {
                    Logger2.info("电子围栏设置成功");
                } else {
                    showToastText(msg);
                }
            }
        });
    }

    private void openFenceDetails() {
        // The details screen variant depends on AppUtils.shouldShowAds(). Both variants receive
        // the current range and answer through onActivityResult.
        Intent intent = new Intent(this,
                AppUtils.shouldShowAds()? EleFenceDetailsGMActivity.class : EleFenceDetailsActivity.class);
        intent.putExtra("range", fenceRange);
        startActivityForResult(intent, 100);
    }
}
