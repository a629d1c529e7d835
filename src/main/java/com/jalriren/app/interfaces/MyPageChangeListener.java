/*
 * Adapter for ViewPager page-change callbacks that ignores scroll-state and scroll events, so
 * subclasses only need to implement onPageSelected.
 */
package com.jalriren.app.interfaces;

import androidx.viewpager.widget.ViewPager;

public abstract class MyPageChangeListener implements ViewPager.OnPageChangeListener {

	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		// do nothing
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// do nothing
	}

}
