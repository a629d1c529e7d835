/*
 * Runs the settings screen. initViews binds the views, then the listeners, then reads the
 * session's full phone number into userAccount, which the server requests and push messages use.
 * onClick routes each row: it starts an activity directly, asks for confirmation first, or falls
 * through to one startActivity at the end. Cancelling the account and removing the admin both post
 * to the server with this fragment as the tag, so BaseFragment drops their callbacks when the view
 * is destroyed, and both end in onAccountCancelled. logout tears down the local session and
 * returns to the login screen.
 */
package com.jalriren.app.ui.activity.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalriren.app.CommonApp;
import com.jalriren.app.R;
import com.jalriren.app.http.RequestFactory;
import com.jalriren.app.http.callback.ResponseCallback;
import com.jalriren.app.http.request.HttpRequest;
import com.jalriren.app.http.request.PostRequest;
import com.jalriren.app.dialog.DialogUtil;
import com.jalriren.app.protocol.ImPushManager;
import com.jalriren.app.protocol.MessageBuilder;
import com.jalriren.app.ui.activity.AboutAliguliActivity;
import com.jalriren.app.ui.activity.AddAdminActivity;
import com.jalriren.app.ui.activity.InviteFriendActivity;
import com.jalriren.app.ui.activity.LoginActivity;
import com.jalriren.app.ui.activity.MainActivity;
import com.jalriren.app.ui.activity.ModifyPasswordActivity;
import com.jalriren.app.ui.activity.OldInfoActivity;
import com.jalriren.app.ui.activity.PersonInfoActivity;
import com.jalriren.app.ui.entity.OldPersonInfo;
import com.jalriren.app.ui.service.NotificationHelper;
import com.jalriren.app.ui.service.PushIntentService;
import com.jalriren.app.util.DeviceUtils;
import com.jalriren.app.util.StringUtils;

import org.json.JSONObject;

/**
 * 设置界面
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener {
    private CheckBox soundCheckBox;
    private RelativeLayout personInfoRow, addAdminRow, inviteRow, adminRow, modifyPasswordRow;
    private RelativeLayout aboutRow, oldInfoRow, logoutRow;

    private String userAccount; // username

    /**
     * Shared end of both server actions; deleteAdmin relies on the hideLoading here, since it does
     * not close the dialog itself on success. For example, userAccount "123" clears the key
     * "123_oldinfo_imei".
     */
    private void onAccountCancelled(String username) {
        prefs.putString(userAccount + "_oldinfo_imei", "");

        Intent intent = new Intent("com.jalriren.app.ACTION_FOR_CLEAR");
        intent.putExtra("imei", username);
        activity.sendBroadcast(intent);

        hideLoading();
        showToast(getString(R.string.settings_account_is_canceling) );
    }

    /**
     * 取消帐号
     */
    private void cancelUser() {
        // Without a current user nothing is sent and no dialog appears.
        if (app.getCurrentUser() == null) return;
        showLoading(getString(R.string.loading));

        final String username = app.getCurrentUser().getUsername();
        String udid = DeviceUtils.getUdid(activity);

        HttpRequest netRequest = RequestFactory.createPostRequest();
        PostRequest request = (PostRequest) netRequest;

        request.setUrl("https://api.service.example/user/attention.php");
        request.addParam("user", userAccount);
        request.addParam("imei", username);
        request.addParam("action", "canceluser");
        request.addParam("udid", udid);
        // Tagging with this fragment lets BaseFragment.onDestroyView cancel the callback if the
        // screen goes away first.
        request.setTag(this);

        request.build().execute(new ResponseCallback() {

            @Override
            public void onResponse(JSONObject data, int errorCode, String errorMessage) {
                // The dialog is closed before branching; on success onAccountCancelled calls
                // hideLoading again, which then finds it hidden and does nothing.
                hideLoading();
                if (errorCode == 0) {
                    onAccountCancelled(username);
                } else {
                    // A blank server message falls back to the generic failure text.
                    String message = StringUtils.isEmpty(errorMessage) ? getString(R.string.feed_delete_fail) : errorMessage;
                    showToast(message);
                }
            }
        });
    }

    /**
     * 删除管理员
     */
    private void deleteAdmin() {
        if (app.getCurrentUser() == null) return;
        showLoading(getString(R.string.loading));

        final String username = app.getCurrentUser().getUsername();


        HttpRequest netRequest = RequestFactory.createPostRequest();
        PostRequest request = (PostRequest) netRequest;
        request.setUrl("https://api.service.example/user/admingroup.php");
        request.addParam("user", userAccount);
        request.addParam("imei", username);
        request.addParam("action", "deladmin");
        request.setTag(this);

        request.build().execute(new ResponseCallback() {

            @Override
            public void onResponse(JSONObject data, int errorCode, String errorMessage) {
                // On success the reset message goes out before local cleanup, and the dialog stays
                // open until onAccountCancelled closes it.
                if (errorCode == 0) {
                    // 发送重置消息
                    MessageBuilder builder = new MessageBuilder();
                    ImPushManager.sendRequest(activity, builder.buildReset(builder.timeStamp(), userAccount, username));

                    onAccountCancelled(username);
                } else {
                    hideLoading();

                    String message = StringUtils.isEmpty(errorMessage) ? getString(R.string.feed_delete_fail) : errorMessage;
                    showToast(message);
                }
            }
        });
    }

    private void bindListeners() {
        personInfoRow.setOnClickListener(this);
        addAdminRow.setOnClickListener(this);
        inviteRow.setOnClickListener(this);
        adminRow.setOnClickListener(this);
        modifyPasswordRow.setOnClickListener(this);
        aboutRow.setOnClickListener(this);
        oldInfoRow.setOnClickListener(this);
        logoutRow.setOnClickListener(this);

        // bindViews has already set the initial checked state before this runs, so that setChecked
        // does not reach this listener.
        soundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saves the choice, mirrors it on the host activity, and applies it to the push
                // sound; the host must be a MainActivity or the cast throws.
                prefs.put("sound", isChecked);
                ((MainActivity) activity).soundEnabled = isChecked;
                // 重设铃声
                ImPushManager.playSound(activity, isChecked);
            }
        });
    }

    private void bindViews() {
        // 声音开关
        soundCheckBox = (CheckBox) findView(R.id.soundCheckBox);
        // The sound setting defaults to on when no value is stored.
        soundCheckBox.setChecked(prefs.getBoolean("sound", true));

        // 版本
        TextView tvVersionLabel = (TextView) findView(R.id.tvVersionLabel);
        tvVersionLabel.setText(getString(R.string.settings_version_label));

        // notice
        ImageView ivNotice = (ImageView) findView(R.id.ivNotice);
        ivNotice.setVisibility(View.GONE);

        personInfoRow = (RelativeLayout) findView(R.id.personInfoRow);
        addAdminRow = (RelativeLayout) findView(R.id.addAdminRow);
        inviteRow = (RelativeLayout) findView(R.id.inviteRow);
        adminRow = (RelativeLayout) findView(R.id.adminRow);
        modifyPasswordRow = (RelativeLayout) findView(R.id.modifyPasswordRow);
        aboutRow = (RelativeLayout) findView(R.id.aboutRow);
        oldInfoRow = (RelativeLayout) findView(R.id.oldInfoRow);
        logoutRow = (RelativeLayout) findView(R.id.logoutRow);

        TextView remarkTextView = (TextView) findView(R.id.remarkTextView);
        remarkTextView.setText(getString(R.string.app_remark_text, getString(R.string.app_label)));
    }

    /**
     * True only when there is a current user that this account administers.
     */
    private boolean isLoggedIn() {
        OldPersonInfo user = app.getCurrentUser();

        return (user != null && user.isAdmin());
    }

    /**
     * The logout message is sent while the push service still runs, and only then is the service
     * stopped. Next the remembered account, current user, client id and token are cleared, the
     * empty token is uploaded and the headers are dropped. Only after that is the login screen
     * opened and this activity finished, and the finish broadcast goes to any receiver of that
     * action.
     */
    private void logout() {
        MessageBuilder builder = new MessageBuilder();
        String body = builder.buildLogout(builder.timeStamp(), userAccount);
        System.out.println("body=" + body);

        ImPushManager.sendRequest(activity, body);
        // 停止推送服务
        ImPushManager.stopManually(activity);

        prefs.putString("remember_account", "");
        app.setCurrentUser((OldPersonInfo) null);

        app.isNotificationEnabled = true;
        PushIntentService.clientId = "";
        app.token = "";
        PushIntentService.uploadToken();

        CommonApp.app.clearHeaders();

        Intent intent = new Intent(activity, LoginActivity.class);
        startActivity(intent);

        NotificationHelper.getInstance().clearNotifications();
        activity.finish();
        activity.sendBroadcast(new Intent().setAction("com.jalriren.app.ACTION_FOR_FINISH"));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    protected void initViews() {
        // bindViews must run first, because bindListeners sets listeners on the rows it looks up.
        bindViews();
        bindListeners();

        userAccount = app.userSession.getFullPhone(activity);
    }

    public void updateOldInfoRow() {
        // The row shows only when there is no current admin user; onResume calls this, so changes
        // made in other screens appear on return.
        oldInfoRow.setVisibility(isLoggedIn() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Cases that return start their activity or dialog themselves; cases that break leave an
        // intent for the startActivity after the switch.
        Intent intent = null;

        switch (v.getId()) {
            case R.id.personInfoRow:
                intent = new Intent();
                intent.setClass(activity, PersonInfoActivity.class);
                activity.startActivity(intent);
                return;
            case R.id.inviteRow: //"用户申请加入"入口
                // A missing current user is reported with the no-network message.
                if (app.getCurrentUser() == null) {
                    showToastById(R.string.app_no_network);
                    return;
                }

                // A blank remark or username sends the user to fill in the profile first, with
                // no_back set for that screen.
                if (StringUtils.isEmpty(app.getCurrentUser().getRemark()) || StringUtils.isEmpty(app.getCurrentUser().getUsername())) {
                    showToastById(R.string.oldinfo_update_tip);

                    Intent intentOldInfo = new Intent(activity, OldInfoActivity.class);
                    intentOldInfo.putExtra("no_back", true);
                    startActivity(intentOldInfo);
                    return;
                }

                intent = new Intent();
                intent.setClass(activity, InviteFriendActivity.class);
                activity.startActivity(intent);
                return;
            case R.id.oldInfoRow:
                if (app.getCurrentUser() == null) {
                    showToastById(R.string.app_no_network);
                    return;
                }

                intent = new Intent(activity, OldInfoActivity.class);
                intent.putExtra("remark", true);
                break;
            case R.id.addAdminRow:
                intent = new Intent(activity, AddAdminActivity.class);
                break;
            case R.id.adminRow:
                if (app.getCurrentUser() == null) {
                    showToastById(R.string.app_no_network);
                    return;
                }

                // An admin user is offered removal of the admin role and anyone else cancellation
                // of the account; in both lists only the first item acts.
                if (isLoggedIn()) {
                    DialogUtil.showListDialog(activity, getString(R.string.delete_current_admin_tip),
                            getResources().getStringArray(R.array.alert_none_actions),
                            new DialogUtil.OnItemClickListener() {
                                @Override
                                public void onItemSelected(int position, String itemText) {
                                    if (position == 0) {
                                        deleteAdmin();
                                    }
                                }
                            }, false, null);
                } else {
                    DialogUtil.showListDialog(activity, getString(R.string.cancel_account_tip),
                            getResources().getStringArray(R.array.alert_none_actions),
                            new DialogUtil.OnItemClickListener() {
                                @Override
                                public void onItemSelected(int position, String itemText) {
                                    if (position == 0) {
                                        cancelUser();
                                    }
                                }
                            }, false, null);
                }
                return;
            case R.id.modifyPasswordRow:
                intent = new Intent();
                intent.setClass(activity, ModifyPasswordActivity.class);
                activity.startActivity(intent);
                return;
            case R.id.aboutRow:
                intent = new Intent(activity, AboutAliguliActivity.class);

                // 是否需要升级
                intent.putExtra("isHaveNewVersion", ((MainActivity) activity).settingDotVisible);
                break;
            case R.id.logoutRow:
                DialogUtil.showListDialog(activity, activity.getString(R.string.logout_tip),
                        activity.getResources().getStringArray(R.array.alert_none_actions),
                        new DialogUtil.OnItemClickListener() {
                            @Override
                            public void onItemSelected(int position, String itemText) {
                                // Only the first item of the list logs out.
                                if (position == 0) {
                                    logout();
                                }
                            }
                        }, false, null);
                return;
            default:
                return;
        }

        // Reached only by the cases that break, each of which has set intent.
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        updateOldInfoRow();
    }
}
