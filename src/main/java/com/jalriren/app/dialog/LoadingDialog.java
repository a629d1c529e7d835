/*
 * Shows a full-width, centered loading panel with a spinning image and a message line that callers
 * can change through setMessage. The animation starts when the dialog is constructed, before show
 * is called. The back key cannot close the panel, so the owner must dismiss it in code.
 */
package com.jalriren.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalriren.app.R;
import com.jalriren.app.util.DensityUtils;

/**
 * Loading加载界面
 */
public class LoadingDialog extends Dialog {

    /**
     * Kept as a field so that setMessage can change the text at any time, before or after show.
     */
    private TextView messageView; // 消息内容

    public LoadingDialog(Context context) {
        super(context, R.style.loading_dialog); // Loading样式
        // 获取布局文件
        View view = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.loading_layout, null);

        ImageView image = (ImageView) view.findViewById(R.id.loading_image); // 加载动画
        messageView = (TextView) view.findViewById(R.id.loading_message); // 消息内容

        // 加载动画
        Animation rotateAnimation = AnimationUtils.loadAnimation(context,
                R.anim.loading_animation);
        image.startAnimation(rotateAnimation);

        setCancelable(false); // 禁用返回键
        this.setContentView(view, new ViewGroup.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // 设置位置和尺寸
        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        // The height passes 120 through DensityUtils.dp2px, while the width fills the screen.
        window.setLayout(LayoutParams.MATCH_PARENT,
                DensityUtils.dp2px(context, 120F));
    }

    /**
     * 设置进度对话框显示信息
     */
    public void setMessage(String message) {
        messageView.setText(message);
    }

}
