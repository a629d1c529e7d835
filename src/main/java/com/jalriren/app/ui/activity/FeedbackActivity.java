/*
 * Collects a contact and a feedback text, checks them, and posts them to the feedback service
 * together with the device maker and model and the user's phone. Clicks routed to onClick finish
 * the screen on back and submit on the title bar's right button; bindListeners adds nothing.
 */
package com.jalriren.app.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalriren.app.R;
import com.jalriren.app.http.RequestFactory;
import com.jalriren.app.http.callback.ResponseCallback;
import com.jalriren.app.http.request.HttpRequest;
import com.jalriren.app.http.request.PostRequest;
import com.jalriren.app.ui.entity.PersonInfo;
import com.jalriren.app.util.StringUtils;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private EditText contactInput, bodyInput;
    private Button submitButton;
    private TextView titleText;
    /**
     * Full phone number from the session, or null when there is no session; sent as the "user"
     * parameter.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        PersonInfo info = app.userSession;
        if (info != null)
            userId = info.getFullPhone(this);

        initViews();
        bindListeners();
    }

    @Override
    protected void initViews() {
        titleText = (TextView) findViewById(R.id.title_txt);
        titleText.setText(getString(R.string.feedback));

        submitButton = (Button) findViewById(R.id.right_img);
        submitButton.setText(getString(R.string.submit));
        // The right-hand title button is shown and reused as the submit button.
        submitButton.setVisibility(View.VISIBLE);

        contactInput = (EditText) findViewById(R.id.contact_et);
        bodyInput = (EditText) findViewById(R.id.text_et);
    }

    @Override
    protected void bindListeners() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_img:
                finish();
                break;

            case R.id.right_img:
                submitFeedback();
                break;

            default:
                break;
        }
    }

    private void submitFeedback() {
        String contact = contactInput.getText().toString();
        String body = bodyInput.getText().toString();

        // Checks run in this order: empty contact, empty text, then contact format. The first
        // check that fails shows its message and stops.
        if (StringUtils.isEmpty(contact)) {
            showMessage(getString(R.string.empty_contact));
            return;
        } else if (StringUtils.isEmpty(body)) {
            showMessage(getString(R.string.empty_feedback_text));
            return;
        }

        // Contact must be an e-mail address or digits only
        if (!isValidEmail(contact) && !contact.matches("[0-9]*")) {
            showMessage(getString(R.string.invalid_contact));
            return;
        }

        // The callback dismisses this indicator before showing any result.
        showLoading(getString(R.string.sending_feedback));

        HttpRequest request = RequestFactory.createPostRequest();
        request.setUrl("https://api.watchcare.example/user/feedback.php");
        PostRequest httpRequest = (PostRequest) request;
        // Sent as one string, the maker and the model joined by a space.
        httpRequest.addParam("mode", Build.MANUFACTURER + " " + Build.MODEL);
        httpRequest.addParam("contact", contact);
        httpRequest.addParam("body", body);
        httpRequest.addParam("user", userId);
        httpRequest.setContext(this);
        httpRequest.build().execute(new ResponseCallback() {
            @Override
            public void onResponse(JSONObject json, int code, String msg) {
                dismissLoading();
                // On success the server's "content" field is shown. On failure its message is
                // shown, or a generic error when the message is empty.
                if (code == 0) {
                    showMessage(json.optString("content"));
                } else {
                    if (TextUtils.isEmpty(msg))
                        showMessage(getString(R.string.unknown_error));
                    else
                        showMessage(msg);
                }
            }
        });
    }

    public boolean isValidEmail(String email) {
        String pattern1 = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";

        if (email.matches(pattern1)) {
            return true;
        }
        return false;
    }
}
