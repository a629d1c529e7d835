/*
 * Dialog-style screen without a title bar that shows the "msg" extra and an OK button handled by
 * TipsOkListener. It records itself as AppSession.currentActivity.
 */
package com.jalriren.app.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jalriren.app.BaseActivity;
import com.jalriren.app.R;
import com.jalriren.app.util.StringUtil;

public class TipsActivity extends BaseActivity {

	private Button okButton;

	private String message;

	private TextView messageView;

	protected void initViews() {
		messageView = (TextView) findViewById(R.id.text);
        // A null or empty message keeps the layout's own text.
        if(!StringUtil.isEmpty(message)){
        	messageView.setText(message);
        }
		okButton = (Button) findViewById(R.id.ok);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Called before setContentView, as Android requires for window features.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppSession.currentActivity = this;
		setContentView(R.layout.activty_tips);
		message = getIntent().getStringExtra("msg");
		initViews();
		bindListeners();
	}

	protected void bindListeners() {

		okButton.setOnClickListener(new TipsOkListener(this));
	}

}
