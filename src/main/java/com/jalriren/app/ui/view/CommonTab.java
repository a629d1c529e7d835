/*
 * Builds a row of text tabs from a list of strings. Each tab is inflated from common_tab_item,
 * tagged with its index and given the one shared click listener. A click recolors every tab: the
 * clicked one gets the image and green text, and the rest get white text and a hidden image. The
 * clicked index is then reported to the listener, which must be set before the first click. items
 * and itemViews stay parallel by index.
 */
package com.jalriren.app.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalriren.app.R;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class CommonTab extends LinearLayout {
	private Context context = null;
	private ArrayList<String> items = null;
	private ArrayList<View> itemViews = null;
	private LayoutInflater inflater = null;
	private OnTabChangedListener tabListener = null;
	/**
	 * Only createTabView reads this, so it just picks which tab starts highlighted; clicks do not
	 * change it.
	 */
	private int selectedIndex = 0;

	public interface OnTabChangedListener {
		public void onTabSelected( int index);
	}

	public CommonTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public CommonTab(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	private View createTabView(int index) {
		// Valid indices run from 0 to size-1; any other index throws.
		if (index >= items.size() || index < 0) {
			throw new IndexOutOfBoundsException("index:" + index
					+ ",size:" + items.size());
		}
		View view = inflater.inflate(R.layout.common_tab_item, null);
		TextView tv = (TextView) view.findViewById(R.id.text);
		ImageView iv = (ImageView) view.findViewById(R.id.imageView1);
		if(index == selectedIndex){
			iv.setVisibility(View.VISIBLE);
			tv.setTextColor(0xff1cbf61);
		}
		String item = items.get(index);
		tv.setText(item);
		view.setTag(index);
		view.setOnClickListener(itemClickListener);
		return view;
	}

	private void init(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		if (items == null) {
			items = new ArrayList<String>();
		}
		if (itemViews == null) {
			itemViews = new ArrayList<View>();
		}
		selectedIndex = 0;
	}

	public void setChildItems(ArrayList<String> childItems) {
		// New entries are appended to any earlier items, and a view is added for every entry in
		// the combined list.
		items.addAll(childItems);
		int len = items.size();
		for (int i = 0; i < len; i++) {
			View view = createTabView(i);
			LayoutParams p = new LayoutParams(
					LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			// Equal weight gives each tab the same share of the row.
			p.weight = 1.0f;
			addView(view, p);
			itemViews.add(view);
		}
	}

	public void setTabChangedListener(OnTabChangedListener tabChangedListener) {
		this.tabListener = tabChangedListener;
	}



	private OnClickListener itemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			TextView tv = null;
			ImageView iv = null;
			// The tag set in createTabView gives back the tab's position.
			int index = (Integer) v.getTag();
			int size = items.size();
			for (int i = 0; i < size; i++) {
				tv = (TextView) itemViews.get(i).findViewById(
						R.id.text);
				if(i==index){
					tv.setTextColor(0xff1cbf61);
					iv = (ImageView) itemViews.get(i).findViewById(R.id.imageView1);
					iv.setVisibility(View.VISIBLE);
					tabListener.onTabSelected(index);
				}else{
					tv.setTextColor(0xffffffff);
					iv = (ImageView) itemViews.get(i).findViewById(R.id.imageView1);
					iv.setVisibility(View.INVISIBLE);
				}
			}

			
		}
	};

}
