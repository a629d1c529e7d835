/*
 * Builds bottom-anchored list dialogs in which each string becomes a text row with a
 * position-dependent background and thin dividers, plus an optional cancel row at the bottom.
 * showConfirmDialog and showListDialog both delegate to createListDialog, which shows the dialog
 * before returning it. A row tap dismisses the dialog and reports the position and text through
 * OnItemClickListener. The cancel row runs the caller's View.OnClickListener, dismisses, and
 * clears a per-user electronic fence flag in preferences.
 */
package com.jalriren.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalriren.app.BaseApplication;
import com.jalriren.app.R;
import com.jalriren.app.util.PrefsHelper;
import com.jalriren.app.util.StringUtils;

public class DialogUtil {

    /**
     * 获取手机屏幕分辨率的宽度
     */
    public static int getScreenWidth(Context context) {
        // The context is cast to Activity, so passing an application or service context throws
        // ClassCastException.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        return metrics.widthPixels;
    }

    // 显示删除确认菜单，用户名为空时显示默认设备名
    public static Dialog showConfirmDialog(Context context, String username,
                                           View.OnClickListener listener) {
        // An empty name falls back to the device string resource.
        if (StringUtils.isEmpty(username)) {
            username = context.getString(R.string.device);
        }

        String title = String.format("%s%s%s",
                context.getString(R.string.delete_confirm1),
                username,
                context.getString(R.string.delete_confirm2));

        // The menu has two rows: the cancel text on top and the delete question below. No item
        // listener is passed, so neither row reacts to taps. The caller's listener is attached to
        // the bottom cancel view instead, which is shown because isShowCancel is true.
        final String[] menuTitles = {context.getString(R.string.cancel), title};

        return DialogUtil.showListDialog(context, null, menuTitles, null,
                true, listener); // 显示菜单对话框
    }

    private static Dialog createListDialog(final Context context, String title,
                                          final String[] items, final OnItemClickListener itemListener, boolean isShowCancel,
                                          final View.OnClickListener listener) {
        final Dialog dialog = new Dialog(context, R.style.accountSafeDialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_my_account_list, null);
        dialog.setContentView(view);

        if (StringUtils.isEmpty(title)) {
            view.findViewById(R.id.dialog_title).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.title)).setText(title);
        }


        LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
        // The container is cleared first so that only the generated rows appear, whatever the
        // layout file placed in it.
        contentLayout.removeAllViews();
        int len = items.length;
        for (int i = 0; i < items.length; i++) {
            // 代码加载视图
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            final TextView item = new TextView(context);
            item.setLayoutParams(params);
            item.setTextSize(18);
            item.setText(items[i]);
            item.setTextColor(context.getResources().getColorStateList(
                    R.color.textColorSecondary));
            int padding = context.getResources().getDimensionPixelSize(
                    R.dimen.fragment_padding);
            item.setPadding(padding, padding, padding, padding);
            // Rows whose text equals the relieve_device string keep the default gravity; every
            // other row is centered.
            if (!items[i].equals(context.getResources().getString(R.string.relieve_device))) {
                item.setGravity(Gravity.CENTER);
            }
            item.setMaxLines(3);
            // The background depends on position: a single row gets bg_button, the last of several
            // gets the bottom shape, and the first gets the top shape. The remaining rows get the
            // middle shape with 10 extra pixels of padding. With three items the result is top,
            // middle with extra padding, then bottom.
            if (i == items.length - 1) {
                item.setBackgroundResource(i == 0 ? R.drawable.bg_button
                        : R.drawable.bg_button_bottom);
            } else {
                item.setBackgroundResource(i == 0 ? R.drawable.bg_button_top
                        : R.drawable.bg_button_middle);
                if (i != 0) {
                    item.setPadding(padding + 10, padding + 10, padding + 10,
                            padding + 10);
                }
            }
            if (itemListener == null) {
                item.setClickable(false);
            } else {
                final int position = i;
                item.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // The dialog is dismissed first, then the tapped index and the row's
                        // current text are reported.
                        dialog.dismiss();
                        itemListener.onItemSelected(position, item.getText()
                                .toString());
                    }

                });
            }
            contentLayout.addView(item);
            // A 1-pixel grey divider goes between rows but never after the last one, so n items
            // add n-1 dividers.
            if (i != len - 1) {
                TextView lineView = new TextView(context);
                lineView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 1));
                lineView.setBackgroundColor(Color.parseColor("#c6c6c6"));
                contentLayout.addView(lineView);
            }
        }

        TextView cancelView = (TextView) view.findViewById(R.id.cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional and runs before the dismiss. Closing by the back key or
                // by touching outside, both allowed above, bypasses this handler. In those cases
                // neither the listener nor the flag reset runs.
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
                // 取消时清除当前用户的电子围栏标记
                try {
                    // Writes false under the current username plus "_electronic_fence". Any
                    // exception from the lookup or the write is printed and swallowed, so the
                    // cancel still completes.
                    if (BaseApplication.getInstance().getCurrentUser() != null) {
                        PrefsHelper.getPrefs(context.getApplicationContext())
                                .put(BaseApplication.getInstance().getCurrentUser().getUsername() + "_electronic_fence", false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // When the cancel view is hidden it can never fire, so the listener passed in goes unused.
        if (!isShowCancel) {
            view.findViewById(R.id.cancel).setVisibility(View.GONE);
        }

        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = DialogUtil.getScreenWidth(context);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogWindowAnim);
        window.setAttributes(layoutParams);
        dialog.show();
        return dialog;
    }

    public interface OnItemClickListener {
        void onItemSelected(int position, String text);
    }

    /**
     * @param title    标题
     * @param items    显示文本
     */
    public static Dialog showListDialog(Context context, String title,
                                        String[] items, OnItemClickListener itemListener,
                                        boolean isShowCancel, View.OnClickListener listener) {
        return createListDialog(context, title, items, itemListener,
                isShowCancel, listener);
    }

}
