/*
 * Shows a list of photo paths in a swipeable pager, starting at the page given by the caller.
 * onCreate reads the "list" and "position" extras, and initViews puts a PhotoViewPager with a
 * PhotoPagerAdapter inside the photo container. The activity is its own page-change listener, so
 * position follows the visible page.
 */
package com.jalriren.app.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.bf;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalriren.app.BaseActivity;
import com.jalriren.app.R;
import com.jalriren.app.view.pager.PhotoViewPager;

import java.util.ArrayList;

/**
 * 图片详情浏览界面
 * 
 */
public class PhotoItemActivity extends BaseActivity implements bf {
	/**
	 * Holds the string paths from the "list" extra; it is assigned in onCreate before initViews,
	 * which builds the adapter.
	 */
	@SuppressWarnings("rawtypes")
	ArrayList photoList;
	/**
	 * 当前图片在图片库位置
	 */
	private int position;
	/**
	 * Set once in onCreate from the starting position and not updated on swipe.
	 */
	private String currentPhoto;
	private TextView titleText;
	private Button deleteButton;
	private ImageView leftImage;
	/** 容纳photo的LinearLayout */
	private LinearLayout photoContainer;
	private ViewPager pager;

	protected void initViews() {
		deleteButton = (Button) findViewById(R.id.public_titlebar_button_right);
		// The delete button is hidden but still gets a click listener in bindListeners.
		deleteButton.setVisibility(View.GONE);
		deleteButton.setText(R.string.delete);
		titleText = (TextView) findViewById(R.id.public_titlebar_title);
		titleText.setText(R.string.photo_home);
		leftImage = (ImageView) findViewById(R.id.public_titlebar_image_left);

		photoContainer = (LinearLayout) findViewById(R.id.photo);
		// The pager is created in code and added to the container instead of being declared in the
		// layout.
		pager = new PhotoViewPager(this);
		photoContainer.addView(pager);
		pager.setAdapter(new PhotoPagerAdapter(this));
		// Starts on the page passed in by the caller, 0 when no "position" extra was given.
		pager.setCurrentItem(position);
	}

	protected void bindListeners() {
		leftImage.setOnClickListener(new PhotoBackClickListener(this));
		pager.setOnPageChangeListener(this);
		deleteButton.setOnClickListener(new PhotoDeleteClickListener(this));
	}
	
	@Override
	public void a(int position) {
		this.position = position;
	}
	
	@Override
	public void a(int position, float offset, int offsetPixels) {
		
	}
	
	@Override
	public void b(int state) {
		
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_item);
		photoList = getIntent().getStringArrayListExtra("list");
		position = getIntent().getIntExtra("position", 0);
		// The position must be a valid index into photoList, or get throws before any view is
		// built.
		currentPhoto=(String)photoList.get(position);
		initViews();
		bindListeners();
	}
}
