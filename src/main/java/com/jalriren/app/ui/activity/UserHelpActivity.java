/*
 * Shows a help screen with a question-and-answer list and an about section, each filled by one of
 * two POST requests started in onCreate. initViews must run first, because both response callbacks
 * write into the adapter and the text views it looks up. Only the help-list request shows the
 * loading indicator, but both callbacks dismiss it, so whichever answer arrives first hides it. On
 * an error, a hint above 9 shows a generic failure string, while a lower nonzero hint shows the
 * server's own message.
 */
package com.jalriren.app.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriren.app.R;
import com.jalriren.app.http.RequestFactory;
import com.jalriren.app.http.callback.ResponseCallback;
import com.jalriren.app.http.request.HttpRequest;
import com.jalriren.app.http.request.PostRequest;
import com.jalriren.app.ui.adapter.EntityListAdapter;
import com.jalriren.app.ui.entity.QaItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 帮助
 */
@SuppressLint("SetJavaScriptEnabled")
public class UserHelpActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Backing list for the adapter; items are only appended and never cleared, so each call of
     * addItems makes it longer.
     */
    private ArrayList<QaItem> helpItems = new ArrayList<QaItem>();

    private TextView titleView;
    private EntityListAdapter adapter;
    private ListView listView;

    private TextView contentView;
    private TextView contactView;

    /**
     * 加入问答列表
     */
    private void addItems(JSONArray array) {
        // Each array element becomes one QaItem, kept in server order; the adapter, built over
        // helpItems in initViews, is refreshed once after the loop rather than once per item.
        for (int i = 0; i < array.length(); i++) {
            QaItem item = new QaItem(array.optJSONObject(i));
            helpItems.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 获取关于我们的信息
     */
    private void loadAboutInfo() {
        HttpRequest builder = RequestFactory.createPostRequest();
        builder.setUrl("https://app-server.example/api/about.php");
        PostRequest request = (PostRequest) builder;
        request.setTag(this);
        request.build().execute(new ResponseCallback() {
            @Override
            public void onResponse(JSONObject data, int hint, String info) {
                dismissLoading();
                if (hint == 0) {
                    if (data.has("content")) {
                        // The pattern is the literal four-character escape text
                        // backslash-r-backslash-n, not a real line break, and it is turned into a
                        // newline before display.
                        contentView.setText(data.optString("content").replace("\\r\\n", "\n"));
                    }
                    if (data.has("contact")) {
                        // Builds three lines: company, contact and version; optString gives an
                        // empty string for a missing key, so only the contact key decides whether
                        // this block is filled.
                        contactView.setText(String.format("%s\n%s\n%s", data.optString("company"), data.optString("contact").replace("\\r\\n", "\n"), data.optString("version")));
                    }
                } else {
                    // Example: hint 3 shows the server text in info, while hint 12 shows the
                    // load_failed string.
                    showToastText(hint > 9 ? getString(R.string.load_failed) : info);
                }
            }
        });
    }

    /**
     * 获取问答列表
     */
    private void loadHelpList() {
        showLoading(getString(R.string.loading));
        HttpRequest builder = RequestFactory.createPostRequest();
        builder.setUrl("https://app-server.example/api/help.php");
        PostRequest request = (PostRequest) builder;
        request.setTag(this);
        request.build().execute(new ResponseCallback() {
            @Override
            public void onResponse(JSONObject data, int hint, String info) {
                dismissLoading();
                if (hint == 0) {
                    if (data.has("list")) {
                        addItems(data.optJSONArray("list"));
                    }
                } else {
                    showToastText(hint > 9 ? getString(R.string.load_failed) : info);
                }
            }
        });
    }

    protected void initViews() {
        titleView = (TextView) findViewById(R.id.activity_title);
        titleView.setText(getString(R.string.user_help_title));

        listView = (ListView) findViewById(R.id.listview);
        adapter = new EntityListAdapter(this, helpItems);
        listView.setAdapter(adapter);

        contentView = (TextView) findViewById(R.id.content);
        contactView = (TextView) findViewById(R.id.contact);
    }

    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_help);
        // Views and the adapter must exist before either request is sent, since both callbacks use
        // them.
        initViews();
        initData();
        loadHelpList();
        loadAboutInfo();
    }

}
