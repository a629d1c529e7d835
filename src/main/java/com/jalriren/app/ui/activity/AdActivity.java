/*
 * Activity with no layout or behavior of its own; creation and state restore only defer to
 * BaseActivity.
 */
package com.jalriren.app.ui.activity;

import android.os.Bundle;

public class AdActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

}
