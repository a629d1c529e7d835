/*
 * Asks for a phone number and a country code and requests a password reset for them from the
 * server. The code starts as +86 and switches to +39 when the locale string contains "it";
 * CountryCodeActivity can replace it (request code 2000). Submitting is blocked while the soft
 * keyboard is reported as shown, which a NetworkMonitor listener tracks in a static flag. The
 * request sends the code and number joined, plus the device UDID, and shows the outcome as a
 * toast.
 */
package com.jalriren.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalriren.app.R;
import com.jalriren.app.http.RequestFactory;
import com.jalriren.app.http.callback.ResponseCallback;
import com.jalriren.app.http.request.HttpRequest;
import com.jalriren.app.http.request.PostRequest;
import com.jalriren.app.util.DeviceUtils;
import com.jalriren.app.util.NetworkMonitor;
import com.jalriren.app.util.StringUtils;

import org.json.JSONObject;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleText;
    private TextView countryCodeText;
    private EditText phoneInput;

    /**
     * Static, so every instance shares it and it keeps its last value after this screen closes;
     * set by the listener's onShown and onHidden.
     */
    private static boolean keyboardVisible;

    /**
     * Dialing prefix in "00" form. It is prepended to the number as entered, so "0086" and "12345"
     * become "008612345".
     */
    private String countryCode = "0086";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);

        initViews();
        bindListeners();
    }

    @Override
    protected void initViews() {
        titleText = (TextView) findViewById(R.id.title_txt);
        titleText.setText(getString(R.string.find_password));

        LinearLayout countryCodeLayout = (LinearLayout) findViewById(R.id.country_code_ll);

        countryCodeText = (TextView) findViewById(R.id.country_code_txt);
        countryCodeText.setText("+86");
        // Matches any locale string that contains "it" after lowercasing, e.g. "it_IT".
        if (getResources().getConfiguration().locale.toString().toLowerCase().contains("it")) {
            countryCode = "0039";
            countryCodeText.setText("+39");
        }

        phoneInput = (EditText) findViewById(R.id.phone_number_no_prefix_et);
    }

    @Override
    protected void bindListeners() {
        countryCodeText.setOnClickListener(this);

        // The listener names this activity through getContext and only updates keyboardVisible.
        NetworkMonitor.getInstance().setListener(new NetworkMonitor.NetworkStateListener() {
            @Override
            public void onHidden() {
                keyboardVisible = false;
            }

            @Override
            public void onShown(int keyboardHeight) {
                keyboardVisible = true;
            }

            @Override
            public Activity getContext() {
                return FindPasswordActivity.this;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2000) {
            if (resultCode == RESULT_OK) {
                String name = data.getStringExtra("name");
                String code = data.getStringExtra("code");
                // The full returned code is kept for the request; only the label drops its first
                // two characters.
                countryCode = code;
                // Codes come as "00xx"; show them as "+xx"
                countryCodeText.setText("+" + code.substring(2));
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.country_code_txt: {
                Intent intent = new Intent();
                intent.setClass(this, CountryCodeActivity.class);
                startActivityForResult(intent, 2000);
            }
            break;

            case R.id.next_btn: {
                String phone = phoneInput.getText().toString();

                // Stays 0 only on the path that returns before the toast.
                int message = 0;
                if (StringUtils.isEmpty(phone)) {
                    message = R.string.enter_phone_number;
                } else {
                    // A non-empty number is sent only while the keyboard is reported hidden;
                    // otherwise the user is asked to hide it first.
                    if (keyboardVisible) {
                        message = R.string.hide_keyboard;
                    } else {
                        NetworkMonitor.getInstance().dismiss(this);
                        requestPasswordReset(phone);
                        return;
                    }
                }
                showToastById(message);
            }
            break;

            case R.id.back_img: {
                finish();
            }
            break;

            default:
                break;
        }
    }

    private void requestPasswordReset(String phone) {
        HttpRequest request = RequestFactory.createPostRequest();
        request.setUrl("https://api.watchcare.example/user/findpasswd.php");
        PostRequest httpRequest = (PostRequest) request;
        // Example: code "0039" and number "12345" are sent as "003912345".
        httpRequest.addParam("mobile", countryCode + phone);
        httpRequest.addParam("udid", DeviceUtils.getUdid(this));
        httpRequest.setContext(this);
        httpRequest.build().execute(new ResponseCallback() {
            @Override
            public void onResponse(JSONObject json, int code, String msg) {
                // Code 0 means the server accepted the request. Otherwise its message is shown, or
                // a network error text when the message is empty.
                if (code == 0) {
                    showToastText(getString(R.string.send_password_success));
                } else {
                    if (StringUtils.isEmpty(msg))
                        showToastText(getString(R.string.network_error));
                    else
                        showToastText(msg);
                }
            }
        });
    }
}
