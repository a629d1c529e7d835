/*
 * Lets a signed-in user change their password. The title bar's right button runs
 * submitPasswordChange, which validates the three password fields and, only if all pass, posts the
 * encoded old and new passwords. initViews must run after setContentView, since it looks up views
 * in that layout, and it fills the read-only phone number and country code from app's user info.
 */
package com.jalriren.app.activity;

import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.async.http.client.RequestParameters;
import com.jalriren.app.BaseActivity;
import com.jalriren.app.R;
import com.jalriren.app.http.HttpUtil;
import com.jalriren.app.util.CipherUtils;
import com.jalriren.app.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ModifyPasswordActivity extends BaseActivity implements
		OnClickListener {

	private Button rightButton;
	private TextView countryCodeView, usernameView, titleView;
	private EditText oldPasswordInput, newPasswordInput, confirmPasswordInput;
	private String countryCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);

		initViews();
		bindListeners();
	}

	protected void initViews() {
		titleView = (TextView) findViewById(R.id.public_titlebar_title);
		titleView.setText(getString(R.string.modify_password_title));
		rightButton = (Button) findViewById(R.id.public_titlebar_button_right);
		rightButton.setText(getString(R.string.complete));
		rightButton.setVisibility(View.VISIBLE);
		
		usernameView = (TextView) findViewById(R.id.tv_username);
		countryCodeView = (TextView) findViewById(R.id.tv_country_code);
		usernameView.setText(app.getUserInfo().getPhoneNumber());
		countryCode = app.getUserInfo().getCountryCode();
		// Drops the first two characters of the stored code before adding a plus sign, so a stored
		// 0086 shows as +86; a code shorter than two characters would throw here.
		countryCodeView.setText("+" + countryCode.substring(2));

		oldPasswordInput = (EditText) findViewById(R.id.et_old_password);
		newPasswordInput = (EditText) findViewById(R.id.et_new_password);
		confirmPasswordInput = (EditText) findViewById(R.id.et_confirm_password);


	}

	protected void bindListeners() {
		rightButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// The left title-bar image closes the screen without saving anything.
		switch (view.getId()) {
		case R.id.public_titlebar_button_right:
			submitPasswordChange();
			break;
		case R.id.public_titlebar_image_left:
			finish();
			break;
		}
	}

	private void submitPasswordChange() {
		String oldP = oldPasswordInput.getText().toString();
		String newP = newPasswordInput.getText().toString();
		String confirmP = confirmPasswordInput.getText().toString();

		// Checks run in this order and stop at the first failure, showing one toast: empty old,
		// empty new, empty confirmation, new-password format, then mismatch.
		if (StringUtil.isEmpty(oldP)) {
				showToast(R.string.password_null);
		} else if (StringUtil.isEmpty(newP)) {
			showToast(R.string.new_password_hint);
		}else if (StringUtil.isEmpty(confirmP)) {
			showToast(R.string.confirm_password_hint);
		} else if (!newP
				.matches("[a-zA-Z0-9_]{6,20}")) {
			// The new password must be 6 to 20 letters, digits or underscores; the confirmation is
			// not format-checked, because it must equal the new one.
			showToastText(getString(R.string.password_not_match2));
		} else if (!newP.equals(confirmP)) {
			showToastText(getString(R.string.password_not_match));
			
		} else {
			RequestParameters params = new RequestParameters();

			try {
				// Each password is turned into bytes in the platform's default charset, passed to
				// CipherUtils.encode with Base64.NO_WRAP, made into a String and URL-encoded as
				// UTF-8.
				params.add("oldpwd", URLEncoder
						.encode(new String(CipherUtils.encode(oldP
						.getBytes(), Base64.NO_WRAP)), "UTF-8"));
				params.add("newpwd", URLEncoder
						.encode(new String(CipherUtils.encode(newP
						.getBytes(), Base64.NO_WRAP)),
								"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// The callback is given this activity so it can act on the screen when the reply
			// arrives.
			HttpUtil.postWithToken("https://api.service.example/user/modifpass.php", params,
					new ModifyPasswordCallback(this));
		}
	}

}
