/*
 * Binds a list of SetAdminEntity rows to avatar rows for an Android list, each with a name, a
 * username subtitle, an avatar image, a checkbox and a divider. Selection is a single row index
 * held in selectedIndex. Callers set it through setSelectedIndex and then refresh, and getView
 * ticks only the row at that position. The constructor flag decides once whether every row's
 * checkbox is shown or removed from the layout.
 */
package com.jalriren.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalriren.app.R;
import com.jalriren.app.ui.entity.SetAdminEntity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.jalriren.app.util.ImageLoader;
import com.jalriren.app.util.StringUtils;

import java.util.ArrayList;

public class AvatarListAdapter2 extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<SetAdminEntity> items;
	/**
	 * -1 matches no position, so no row is checked until a caller sets an index.
	 */
	private int selectedIndex = -1;
	/**
	 * Shared across getView calls, it only holds the holder of the row currently being bound.
	 */
	private AvatarViewHolder holder = null;
    private boolean hideCheckBox = false;

	public AvatarListAdapter2(Context context, ArrayList<SetAdminEntity> items,
                              boolean hideCheckBox) {
		this.items = items;
		this.inflater = LayoutInflater.from(context);
        this.hideCheckBox = hideCheckBox;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public class AvatarViewHolder {
		CheckBox checkBox;
		TextView nameView;
		TextView subtitleView;
		RoundedImageView avatar;
		ImageView divider;
	}

	@Override
	public int getCount() {
		if (items != null) {
			return items.size();
		}

		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (items != null) {
			return items.get(position);

		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row brings its holder in its tag, and a new row is inflated and tagged. The
		// view lookups below run on both paths, so the holder is refilled every time.
		if (convertView == null) {
			holder = new AvatarViewHolder();
			convertView = inflater.inflate(R.layout.row_avatar2, null);
			convertView.setTag(holder);
		} else {
			holder = (AvatarViewHolder) convertView.getTag();
		}
		holder.avatar = (RoundedImageView) convertView
				.findViewById(R.id.avatar);
		holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
		holder.nameView = (TextView) convertView.findViewById(R.id.name);
		holder.subtitleView = (TextView) convertView
				.findViewById(R.id.subtitle);
		holder.divider = (ImageView) convertView.findViewById(R.id.divider);

		// A null or empty name shows as an empty string, while the username is passed through
		// unchanged.
		SetAdminEntity item = items.get(position);
		holder.nameView
				.setText(!StringUtils.isEmpty(item.getName()) ? item
						.getName() : "");
		holder.subtitleView.setText(item.getUsername());

		if (position == selectedIndex) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}
        if(hideCheckBox){
            holder.checkBox.setVisibility(View.GONE);
        }else {
            holder.checkBox.setVisibility(View.VISIBLE);
        }

		// The last row has no divider below it: with 3 items, only position 2 hides it.
		if (position == items.size() - 1) {
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}
        ImageLoader.load(holder.avatar, item.getImageUrl());
		return convertView;
	}

}
