/*
 * Lets a logged-in user change their password. submitChange checks the three fields, encodes both
 * passwords and posts them to the change endpoint. On success it stores any new token in the
 * application and closes the screen after a delay; on failure it shows the server message or a
 * default text. initViews shows the session's phone and country code, and only the title-bar
 * button triggers a submit.
 */
package com.jalriren.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalriren.app.BaseApplication;
import com.jalriren.app.R;
import com.jalriren.app.http.RequestFactory;
import com.jalriren.app.http.request.HttpRequest;
import com.jalriren.app.http.request.PostRequest;
import com.jalriren.app.http.callback.ResponseCallback;
import com.jalriren.app.util.StringUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {
	private TextView titleView;
	private Button submitButton;
	private EditText oldPasswordInput;
	private EditText newPasswordInput;
	private EditText confirmPasswordInput;
	private String countryCode;
	private TextView countryCodeView;
	private TextView phoneView;

	private void submitChange() {
		String oldpwd = oldPasswordInput.getText().toString();
		String newpwd = newPasswordInput.getText().toString();
		String confirmpwd = confirmPasswordInput.getText().toString();

		if (StringUtils.isEmpty(oldpwd)) {
			this.showToast(R.string.password_input_empty);
			return;
		} else if (StringUtils.isEmpty(newpwd)) {
			this.showToast(R.string.new_password_empty);
			return;
		} else if (StringUtils.isEmpty(confirmpwd)) {
			this.showToast(R.string.confirm_password_empty);
			return;
		} else if (!newpwd.matches("[a-zA-Z0-9_]{6,20}")) {
			this.showToastById(R.string.password_format_error);
			return;
		} else if (!newpwd.equals(confirmpwd)) {
			this.showToastById(R.string.password_confirm_error);
			return;
		}
		try {
			// Flag 2 is Base64.NO_WRAP, so there are no line breaks, and URL encoding escapes '=',
			// '+' and '/'. For example "abcd" becomes "YWJjZA==", then "YWJjZA%3D%3D".
			oldpwd = URLEncoder.encode(
					new String(Base64.encode(
							oldpwd.getBytes(), 2)),
					"UTF-8");
			newpwd = URLEncoder.encode(
					new String(Base64.encode(
							newpwd.getBytes(), 2)),
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			// On failure no request is sent and no message is shown.
			e.printStackTrace();
			return;
		}
		HttpRequest request = RequestFactory.createPostRequest();

		request.setUrl("https://server.example/user/modifpass.php");
		((PostRequest) ((PostRequest) request).addParam("oldpwd", oldpwd)
				.addParam("newpwd", newpwd).setTag(this)).build()
				.execute(new ResponseCallback() {
					@Override
					public void onResponse(JSONObject json, int statusCode,
							String errorMsg) {
						if (statusCode == 0) {
							// An empty or missing token leaves the current application token in
							// place.
							String token = json.optString("token");
							if (!StringUtils.isEmpty(token)) {
								BaseApplication
										.getInstance().token = token;
							}
							ModifyPasswordActivity.this
									.showToastById(R.string.modify_success);
							// A delayed finish lets the success toast show first.
							ModifyPasswordActivity.this.finishDelayed();
						} else {
							showMessage(StringUtils.isEmpty(errorMsg) ? getString(R.string.modify_psw_fail)
									: errorMsg);
						}
					}
				});
	}

	@Override
	protected void initListeners() {
		submitButton.setOnClickListener(this);
	}

	@Override
	protected void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(getString(R.string.password_modify));
		submitButton = (Button) findViewById(R.id.title_right_common_btn);
		submitButton.setVisibility(View.VISIBLE);
		phoneView = (TextView) findViewById(R.id.phone_tv);
		countryCodeView = (TextView) findViewById(R.id.country_code_tv);
		phoneView.setText(app.userSession.getPhoneNumber());
		countryCode = app.userSession.getCountryCode();
		// The stored code has two leading zeros, so "0086" is shown as "+86".
		countryCodeView.setText("+" + countryCode.substring(2));
		oldPasswordInput = (EditText) findViewById(R.id.old_password_input);
		newPasswordInput = (EditText) findViewById(R.id.new_password_input);
		confirmPasswordInput = (EditText) findViewById(R.id.confirm_password_input);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.title_right_common_btn:
			submitChange();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		initViews();
		initListeners();
	}

}
