/*
 * Base screen for fragment-hosting activities. onCreate hides the title bar, registers the
 * activity with ActivityCollector, keeps the application object in a public field, inflates the
 * subclass's layout and then calls initViews. onDestroy undoes this: it closes the loading dialog,
 * cancels this activity's requests and unregisters it. Resume and pause are reported to
 * MobclickAgent in pairs.
 */
package com.jalriren.app.ui.activity;

import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.umeng.analytics.MobclickAgent;
import com.jalriren.app.BaseApplication;
import com.jalriren.app.http.RequestFactory;
import com.jalriren.app.util.ActivityCollector;
import com.jalriren.app.util.Logger2;
import com.jalriren.app.util.ToastUtil;
import com.jalriren.app.dialog.LoadingDialog;

/**
 * FragmentActivity基类
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
	
	/**
	 * Created on the first showLoadingDialog call and reused after that, so it stays null until a
	 * dialog has been shown.
	 */
	private LoadingDialog loadingDialog;
	public BaseApplication application;
	
	/** 关闭加载对话框 */
	protected void dismissLoadingDialog() {
		try {
			if (null != loadingDialog && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void showToast(int text) {
		ToastUtil.show(this, text);
	}
	
	/** 显示加载对话框 */
	protected void showLoadingDialog(String msg) {
		if (null == loadingDialog) {
			loadingDialog = new LoadingDialog(this);
		}
		// A null message keeps whatever text the dialog showed last time.
		if (null != msg) {
			loadingDialog.setMessage(msg);
		}
		loadingDialog.setCancelable(true);
		loadingDialog.show();
	}
	
	protected abstract int getLayoutId();

	protected abstract void initViews();

	public void showToast(String text) {
		ToastUtil.show(this, text);
	}

	@Override
	protected void onCreate(Bundle arg0) {
		// Must come before super.onCreate and setContentView, because window features cannot be
		// requested once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(arg0);
		ActivityCollector.addActivity(this);
		application = (BaseApplication) getApplication();
		int layoutResId = getLayoutId();
		// If getLayoutId returns 0, inflation is skipped, and the subclass must set its own
		// content, for example inside initViews.
		if (layoutResId != 0) {
			setContentView(layoutResId);
		}
		initViews();
		Logger2.info(getClass().getSimpleName() + " : onCreate()");
	}

	@Override
	protected void onDestroy() {
		dismissLoadingDialog();
		// Cancels the requests RequestFactory holds for this activity before the activity is
		// removed from ActivityCollector.
		RequestFactory.getInstance().cancelRequests(this);
		dismissLoadingDialog();
		ActivityCollector.removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟数据统计
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
