/*
 * Shows local image files full screen in a swipeable pager. onCreate reads the path list from the
 * "list" extra and the start index from "position", then initViews creates a HackyViewPager inside
 * photo_layout with an adapter that builds one PhotoView per page. onPageSelected keeps the
 * current index in position.
 */
package com.jalriren.app.ui.activity;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalriren.app.R;
import com.jalriren.app.ui.view.photo.HackyViewPager;
import com.jalriren.app.ui.view.photo.PhotoView;

import java.io.File;
import java.util.ArrayList;

public class PhotoItemActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Creates pages on demand from photoPaths and removes them when the pager discards them; each
	 * page's view is its own key, which is why isViewFromObject compares by identity.
	 */
	class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return photoPaths.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			File file = new File(photoPaths.get(position));
			Uri uri;
			// From Android N onward, files are exposed through FileProvider with the package name
			// as the authority; older versions use a plain file URI.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				uri = FileProvider.getUriForFile(PhotoItemActivity.this, getPackageName(), file);
			} else {
				uri = Uri.fromFile(file);
			}
			photoView.setImageURI(uri);
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	private int position;
	private ArrayList<String> photoPaths;
	private ViewPager pager;
	private LinearLayout container;
	private ImageView backButton;
	private TextView titleText;

	protected void bindListeners() {
		this.backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pager.setOnPageChangeListener(this);
	}

	protected void initViews() {
		this.titleText = (TextView) findViewById(R.id.title_text);
		this.titleText.setText(R.string.personinfo_icon_default_camera);
		this.backButton = (ImageView) findViewById(R.id.left_btn);
		this.container = (LinearLayout) findViewById(R.id.photo_layout);

		this.pager = new HackyViewPager(this);
		this.container.addView(pager);
		pager.setAdapter(new PhotoPagerAdapter());
		// Depends on onCreate having set photoPaths and position before initViews is called.
		pager.setCurrentItem(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		this.position = position;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_camera_photo);
		// The "list" extra must be present, because getCount and the page builder both read it.
		this.photoPaths = getIntent().getStringArrayListExtra("list");
		this.position = getIntent().getIntExtra("position", 0);

		String photoPath = photoPaths.get(position);
		this.initViews();
		this.bindListeners();
	}
}
