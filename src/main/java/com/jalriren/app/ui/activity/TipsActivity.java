/*
 * Shows one message passed in the "msg" extra, with a confirm button that closes the screen, and
 * publishes itself in app.tipsActivity while it is alive.
 */
package com.jalriren.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jalriren.app.R;

import com.jalriren.app.util.StringUtils;

/**
 * 提示信息页面
 */
public class TipsActivity extends BaseActivity {
    private TextView messageView;
    private Button confirmButton;

    private String message;

    protected void bindListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void initViews() {
        messageView = (TextView) findViewById(R.id.text);
        // A missing or empty "msg" keeps the layout's own text.
        if (!StringUtils.isEmpty(message)) {
            messageView.setText(message);
        }
        confirmButton = (Button) findViewById(R.id.ok);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        app.tipsActivity = this;
        setContentView(R.layout.activty_tips);
        message = getIntent().getStringExtra("msg");
        initViews();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        // Clears the shared reference only if it still points here, so a newer tips screen opened
        // meanwhile keeps its entry.
        if (app.tipsActivity == this) {
            app.tipsActivity = null;
        }
        super.onDestroy();
    }

}
