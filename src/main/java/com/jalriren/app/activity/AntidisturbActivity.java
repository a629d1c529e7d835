package com.jalriren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalriren.app.BaseActivity;
import com.jalriren.app.R;
import com.jalriren.app.control.ControlSender;
import com.jalriren.app.control.ControlUtil;
import com.jalriren.app.entity.RemindEntity;
import com.jalriren.app.http.HttpUtil;
import com.jalriren.app.util.StringUtil;

/**
 * On/off screen for the do-not-disturb reminder. Turning it on goes through
 * AntidisturbDetailActivity. Turning it off sends the known reminder with action "0".
 */
public class AntidisturbActivity extends BaseActivity implements View.OnClickListener {
    private final int requestCode = 100;
    private TextView titleView;
    Button editButton;
    CheckBox onOffCheckBox;

    RemindEntity remindEntity = null;

    private void sendDndRequest() {
        // With no current device or an empty IMEI, the request is skipped before the loading
        // indicator is shown.
        if (AppSession.getCurrentDevice() == null || StringUtil.isEmpty(AppSession.getCurrentDevice().getImei()))
            return;
        showLoading(getString(R.string.loading));

        com.a.a.a.x params = new com.a.a.a.x();
        params.b("imei", AppSession.getCurrentDevice().getImei());
        params.b("msgtype", "setdnd");

        HttpUtil.request("https://watch-service.example/api/timer.php", params, new DndResponseListener(this));
    }

    protected void initViews() {
        titleView = (TextView) findViewById(R.id.public_titlebar_title);
        titleView.setText(getString(R.string.antidisturb));

        editButton = (Button) findViewById(R.id.public_titlebar_button_right);
        editButton.setVisibility(View.VISIBLE);
        editButton.setText(getString(R.string.edit));

        onOffCheckBox = (CheckBox) findViewById(R.id.onoff);
        // At this point the checkbox holds its layout state, so the edit button is visible only if
        // the layout starts it checked.
        if (!onOffCheckBox.isChecked()) {
            editButton.setVisibility(View.GONE);
        }
    }

    protected void initListeners() {
        onOffCheckBox.setOnClickListener(this);
        editButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the detail screen turns the switch on. Its returned reminder
        // replaces remindEntity, so later edits and the off command use it.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            remindEntity = (RemindEntity) data.getSerializableExtra("remindEntity");
            onOffCheckBox.setChecked(true);
            editButton.setVisibility(View.VISIBLE);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.public_titlebar_button_right:
                if (remindEntity != null) {
                    startActivityForResult(new Intent(AntidisturbActivity.this, AntidisturbDetailActivity.class).
                            putExtra("remindEntity", remindEntity), requestCode);
                } else {
                    startActivityForResult(new Intent(AntidisturbActivity.this, AntidisturbDetailActivity.class), requestCode);
                }
                break;
            case R.id.public_titlebar_image_left:
                finish();
                break;
            case R.id.onoff:
                // isChecked already reflects the new state when the click arrives. Checking is
                // undone here and is only set again when the detail screen returns OK.
                if (onOffCheckBox.isChecked()) {
                    onOffCheckBox.setChecked(false);
                    if (remindEntity != null) {
                        startActivityForResult(new Intent(AntidisturbActivity.this, AntidisturbDetailActivity.class).
                                putExtra("remindEntity", remindEntity), requestCode);
                    } else {
                        startActivityForResult(new Intent(AntidisturbActivity.this, AntidisturbDetailActivity.class), requestCode);
                    }

                } else {
                    // Unchecking hides the edit button. The device is told only if a reminder is
                    // known; otherwise nothing is sent.
                    onOffCheckBox.setChecked(false);
                    editButton.setVisibility(View.GONE);
                    if (remindEntity != null) {
                        // "0" turns the reminder off. The detail screen saves with "1".
                        remindEntity.setAction("0");
                        ControlUtil controlUtil = new ControlUtil();
                        ControlSender.send(this, controlUtil.buildRemindCommand(remindEntity));
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_antidisturb);
        initViews();
        initListeners();
        sendDndRequest();
    }
}
