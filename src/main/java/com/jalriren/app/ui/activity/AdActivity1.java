/*
 * Activity that sets no layout; creation defers entirely to BaseActivity.
 */
package com.jalriren.app.ui.activity;

import android.os.Bundle;

public class AdActivity1 extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
