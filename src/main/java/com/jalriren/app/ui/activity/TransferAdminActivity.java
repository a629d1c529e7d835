/*
 * Lists the members of the current admin group and lets the user hand the admin role to one of
 * them. onCreate reads the "member" extra into selectMode, builds the views and adapter, then
 * requests the member list; the reply fills app.sessions and memberList and is cached in prefs. In
 * edit mode a tapped row becomes selectedMember, and the confirm click posts a "move" request;
 * status 166 drops the local admin flag, pushes a set-admin message and finishes with result 100.
 * In select mode the confirm button and hint are hidden and the title shows the member count.
 */
package com.jalriren.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriren.app.R;
import com.jalriren.app.protocol.ImPushManager;
import com.jalriren.app.protocol.MessageBuilder;
import com.jalriren.app.http.RequestFactory;
import com.jalriren.app.http.request.HttpRequest;
import com.jalriren.app.http.request.PostRequest;
import com.jalriren.app.http.callback.ResponseCallback;
import com.jalriren.app.ui.adapter.AvatarListAdapter2;
import com.jalriren.app.ui.entity.SetAdminEntity;
import com.jalriren.app.util.DeviceUtils;
import com.jalriren.app.util.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 转移管理员
 */
public class TransferAdminActivity extends BaseActivity implements
        View.OnClickListener {

    private Button confirmButton;
    private ListView memberListView;
    private AvatarListAdapter2 memberAdapter;
    private ArrayList<SetAdminEntity> memberList = new ArrayList<SetAdminEntity>();
    private TextView titleView;
    private TextView hintView;
    /**
     * Null while no row is selected; the confirm click refuses to transfer until it is set.
     */
    private SetAdminEntity selectedMember;
    /**
     * The account's full phone, sent as "user" and used to leave the user's own entry out of the
     * list.
     */
    private String userName;
    private boolean selectMode = false; // 选择模式还是编辑模式

    protected void bindListeners() {
        memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    final int position, long id) {

                // Tapping the selected row again clears the selection, and tapping another row
                // moves it, so at most one member is selected.
                if (memberAdapter.getSelectedIndex() == position) {
                    selectedMember = null;
                    memberAdapter.setSelectedIndex(-1);
                } else {
                    if (memberAdapter != null
                            && memberAdapter.getCount() > position) {
                        selectedMember = (SetAdminEntity) memberAdapter
                                .getItem(position);
                        memberAdapter.setSelectedIndex(position);
                    }
                }

                memberAdapter.notifyDataSetChanged();
            }
        });
    }

    protected void initViews() {
        hintView = (TextView) findViewById(R.id.hintView);
        titleView = (TextView) findViewById(R.id.titleView);
        titleView.setText(getString(R.string.set_admin));

        confirmButton = (Button) findViewById(R.id.hmsBackButton);
        // Made visible here and hidden again below in select mode, so only edit mode offers the
        // confirm button.
        confirmButton.setVisibility(View.VISIBLE);

        if (selectMode) {
            confirmButton.setVisibility(View.GONE);
            hintView.setVisibility(View.GONE);
            titleView.setText(getString(R.string.member) );
        }

        memberListView = (ListView) findViewById(R.id.memberListView);
        memberAdapter = new AvatarListAdapter2(TransferAdminActivity.this,
                memberList, selectMode);
        memberListView.setAdapter(memberAdapter);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.hmsBackButton:
                // With no selected row only the toast appears and no request is made.
                if (selectedMember == null) {
                    showToast(R.string.transfer_user_null);
                    return;
                }
                transferAdmin();
                break;
            case R.id.onwayBackImage:
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfera_admin);
        userName = app.userSession.getFullPhone(this);
        // Falls back to false, edit mode, when the extra is absent.
        selectMode = getIntent().getBooleanExtra("member", false);

        initViews();
        bindListeners();
        fetchGroupMembers();
    }

    /**
     * 请求分公司组成员
     */
    private void fetchGroupMembers() {
        if (app.getCurrentUser() == null) {
            return;
        }
        showLoading(getString(R.string.loading));
        final String selfImei = app.getCurrentUser().getUsername();
        final String udid = DeviceUtils.getUdid(this);

        HttpRequest request = RequestFactory.createPostRequest();
        request.setUrl("https://server.example/user/admingroup.php");

        // 需要参数
        ((PostRequest) request).addParam("user", userName);
        ((PostRequest) request).addParam("imei", selfImei);
        ((PostRequest) request).addParam("action", "list");
        ((PostRequest) request).addParam("udid", udid);
        ((PostRequest) request).setTag(this);
        ((PostRequest) request).build().execute(new ResponseCallback() {
            @Override
            public void onResponse(JSONObject responseObj, int status, String message) {
                dismissLoading();

                if (status == 0) {
                    // 更新视图
                    try {
                        loadMembers(responseObj.optJSONArray("list"));
                        // The raw reply is cached under the user's phone followed by
                        // "_group_info", after the list has been loaded.
                        prefs.putString(userName + "_group_info",
                                responseObj.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Status 0 is success; otherwise the server message, or a generic load failure
                    // text when it is empty, is shown.
                    message = StringUtils.isEmpty(message) ? getString(R.string.load_failed) : message;
                    showToastText(message);
                }
            }
        });
    }

    /**
     * 加载列表
     *
     * @param list
     */
    private void loadMembers(JSONArray list) {
        // app.sessions is rebuilt from scratch on every load and keeps every member, including
        // those left out of the visible list.
        app.sessions.clear();
        if (list != null && list.length() > 0) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject temp = list.optJSONObject(i);
                SetAdminEntity admin = new SetAdminEntity();
                admin.setUsername(temp.optString("username"));
                admin.setName(temp.optString("name"));
                admin.setImageUrl(temp.optString("headimag"));

                app.sessions.put(temp.optString("username"), admin);

                // The user's own phone is always skipped; the current device username is skipped
                // only in edit mode, so it can't become the transfer target while select mode
                // still lists it.
                if (temp.optString("username").equals(userName)) {
                    continue;
                }
                if (!selectMode && app.getCurrentUser() != null
                        && temp.optString("username").equals(app.getCurrentUser().getUsername())) {
                    continue;
                }
                memberList.add(admin);
            }
        }
        memberAdapter.notifyDataSetChanged();

        // In select mode the title becomes the member label plus the adapter count, e.g. "(4)" for
        // four listed members.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (selectMode)
                    titleView.setText(getString(R.string.member) + "(" + memberAdapter.getCount()
                            + ")");
            }
        });

    }

    /**
     * 转移管理员
     */
    private void transferAdmin() {
        if (app.getCurrentUser() == null)
            return;
        showLoading(getString(R.string.loading));
        final String selfImei = app.getCurrentUser().getUsername();
        final String udid = DeviceUtils.getUdid(this);

        HttpRequest request = RequestFactory.createPostRequest();
        request.setUrl("https://server.example/user/admingroup.php");

        // 需要参数
        ((PostRequest) request).addParam("user", userName);
        ((PostRequest) request).addParam("imei", selfImei);
        ((PostRequest) request).addParam("action", "move");
        ((PostRequest) request).addParam("moveuser", selectedMember.getUsername());
        ((PostRequest) request).addParam("udid", udid);
        ((PostRequest) request).setTag(this);
        ((PostRequest) request).build().execute(new ResponseCallback() {
            @Override
            public void onResponse(JSONObject responseObj, int status, String message) {
                dismissLoading();

                // Only status 166 counts as a completed transfer; any other status shows the
                // failure message and keeps the screen open.
                if (status == 166) {
                    showToastText(message);
                    // The local user is demoted before the push, which carries the user's phone
                    // and the device username.
                    app.getCurrentUser().setAdmin(false); // 取消管理员身份
                    MessageBuilder builder = new MessageBuilder();
                    ImPushManager.sendRequest(TransferAdminActivity.this,
                            builder.buildSetAdmin(builder.timeStamp(), userName,
                                    app.getCurrentUser().getUsername()));
                    // The caller receives result code 100 rather than RESULT_OK.
                    setResult(100);
                    finishDelayed();
                } else {
                    showMessage(getString(R.string.transfer_failed));
                }
            }
        });
    }

}
