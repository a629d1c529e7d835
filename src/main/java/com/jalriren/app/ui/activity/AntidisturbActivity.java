/*
 * Shows whether the current device's do-not-disturb setting is on, and lets the user turn it off
 * or open AntidisturbDetailActivity to set it. loadSetting fetches the saved setting over HTTP and
 * keeps its last record in remindEntity, and the checkbox and edit button then reflect it. Turning
 * the switch off pushes a setdnd message with action "0". Turning it on only opens the detail
 * screen, and the box becomes checked once that screen returns RESULT_OK with a new remindEntity.
 */
package com.jalriren.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalriren.app.R;
import com.jalriren.app.http.RequestFactory;
import com.jalriren.app.http.callback.ResponseCallback;
import com.jalriren.app.http.request.HttpRequest;
import com.jalriren.app.http.request.PostRequest;
import com.jalriren.app.protocol.ImPushManager;
import com.jalriren.app.protocol.MessageBuilder;
import com.jalriren.app.ui.entity.RemindEntity;
import com.jalriren.app.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class AntidisturbActivity extends BaseActivity implements View.OnClickListener {
    private CheckBox enableCheckBox;
    private Button editButton;
    /**
     * Null until a setting is loaded or returned by the detail screen; while null, switching off
     * sends nothing and the detail screen opens without an entity.
     */
    private RemindEntity remindEntity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_antidisturb);
        bindViews();
        initListeners();
        loadSetting();
    }

    protected void bindViews() {
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.antidisturb));
        editButton = (Button) findViewById(R.id.rightBtn);
        editButton.setText(getString(R.string.alter));
        enableCheckBox = (CheckBox) findViewById(R.id.enable);
        // The edit button first follows the checkbox's state from the layout; loadSetting sets
        // both once the server answers.
        editButton.setVisibility(enableCheckBox.isChecked() ? View.VISIBLE : View.GONE);
    }

    protected void initListeners() {
        enableCheckBox.setOnClickListener(this);
    }

    private void loadSetting() {
        showLoading(getString(R.string.loading));
        // Without a logged-in user or username there is no imei to query, so the indicator is
        // dismissed and the switch keeps its default state.
        if (app.getCurrentUser() == null || StringUtils.isEmpty(app.getCurrentUser().getUsername())) {
            dismissLoading();
            return;
        }
        HttpRequest request = RequestFactory.createPostRequest();
        request.setUrl("https://server.example/api/timer.php");
        ((PostRequest) request).addParam("imei", app.getCurrentUser().getUsername());
        ((PostRequest) request).addParam("msgtype", "setdnd");
        ((PostRequest) request).setTag(this);
        ((PostRequest) ((PostRequest) request)).build().execute(new ResponseCallback() {
            @Override
            public void onResponse(JSONObject json, int code, String error) {
                dismissLoading();
                // Code 0 is success; any other code shows a failure message and leaves the switch
                // as it is.
                switch (code) {
                case 0:
                    JSONArray array = json.optJSONArray("content");
                    if (array != null && array.length() > 0) {
                        try {
                            // Only the last record of the content array is used; an empty or
                            // missing array leaves everything unchanged.
                            JSONObject object = array.optJSONObject(array.length() - 1);
                            String messageBody = object.optString("msgbody");
                            // msgbody is split on '$', and fields 1 to 3 are key=value pairs read
                            // by value only: 1 is the on/off flag, 2 the repeat and 3 the time.
                            // For example "x$on=1$rep=12345$t=22:00" gives isOpen "1", REPEAT
                            // "12345" and endTime "22:00". A body with fewer fields throws, the
                            // exception is caught below, and the switch is left unchanged.
                            String[] result = messageBody.split("\\$");
                            String[] onOff = result[1].split("=");
                            String isOpen = onOff[1];
                            String[] time = result[3].split("=");
                            String endTime = time[1];
                            String[] repeat = result[2].split("=");
                            String REPEAT = repeat[1];
                            RemindEntity entity = new RemindEntity();
                            entity.setAction(isOpen);
                            entity.setMsgId(object.optString("msgid"));
                            entity.setUserId(object.optString("sender"));
                            entity.setImei(app.getCurrentUser().getUsername());
                            entity.setTime(endTime);
                            entity.setWeek(REPEAT);
                            remindEntity = entity;
                            // Only "0" means off; any other value turns the switch and the edit
                            // button on.
                            if (isOpen.equals("0")) {
                                enableCheckBox.setChecked(false);
                                editButton.setVisibility(View.GONE);
                            } else {
                                enableCheckBox.setChecked(true);
                                editButton.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    showMessage(getString(R.string.alter_setting_fail));
                    break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the detail screen opened with request code 100 checks the
        // box; a cancel leaves it as it was.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            remindEntity = (RemindEntity) data.getSerializableExtra("remindEntity");
            enableCheckBox.setChecked(true);
            editButton.setVisibility(View.VISIBLE);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
        case R.id.leftBtn:
            finish();
            break;
        case R.id.rightBtn:
            if (remindEntity != null) {
                intent = new Intent(AntidisturbActivity.this, AntidisturbDetailActivity.class);
                intent.putExtra("remindEntity", remindEntity);

            } else {
                intent = new Intent(AntidisturbActivity.this, AntidisturbDetailActivity.class);
            }
            startActivityForResult(intent, 100);
            break;
        case R.id.enable:
            // 取消开关
            if (!enableCheckBox.isChecked()) {
                enableCheckBox.setChecked(false);
                editButton.setVisibility(View.GONE);
                // The off state is pushed only when a setting is known; the local entity is set to
                // action "0" before the message is built from it.
                if (remindEntity != null) {
                    remindEntity.setAction("0");
                    MessageBuilder builder = new MessageBuilder();
                    String message = builder.buildSetDnd(remindEntity);
                    ImPushManager.sendRequest(AntidisturbActivity.this, message);
                }
                break;
            }
            // Switching on is undone at once; the box stays unchecked until onActivityResult sees
            // RESULT_OK from the detail screen.
            enableCheckBox.setChecked(false);
            if (remindEntity != null) {
                intent = new Intent(AntidisturbActivity.this, AntidisturbDetailActivity.class);
                intent.putExtra("remindEntity", remindEntity);
            } else {
                intent = new Intent(AntidisturbActivity.this, AntidisturbDetailActivity.class);
            }
            startActivityForResult(intent, 100);
            break;
        default:
            break;
        }
    }
}
