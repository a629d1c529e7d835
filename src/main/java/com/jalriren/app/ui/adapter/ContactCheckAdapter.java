/*
 * Shows system contacts as checkable rows and tracks a selected flag on each entity.
 * selectedContacts is a second list holding the same entity objects as contacts. The overridden
 * notifyDataSetChanged rebuilds it from contacts before every refresh, so both lists keep the same
 * length and order. setChecked flips an entity's flag through that list and refreshes, and getView
 * reads the flag back to set each checkbox.
 */
package com.jalriren.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalriren.app.R;
import com.jalriren.app.ui.entity.SystemContactsEntity;
import com.jalriren.app.util.StringUtils;

import java.util.ArrayList;

public class ContactCheckAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<SystemContactsEntity> contacts;
	/**
	 * Public and read directly by callers. It starts as every contact, not only the ticked ones,
	 * because the selection itself lives in each entity's isSelected flag.
	 */
	public ArrayList<SystemContactsEntity> selectedContacts = new ArrayList<SystemContactsEntity>();

	public ContactCheckAdapter(Context context,
							   ArrayList<SystemContactsEntity> contacts) {
		inflater = LayoutInflater.from(context);
		this.contacts = contacts;
		selectedContacts.addAll(contacts);
	}

	/**
	 * Indexes selectedContacts, which mirrors contacts position for position, so a list position
	 * picks the same entity in both lists.
	 */
	public void setChecked(int iSelectedPosition, boolean checked) {

		selectedContacts.get(iSelectedPosition).setSelected(checked);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (contacts != null) {
			return contacts.size();
		}

		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (contacts != null) {
			return contacts.get(position);

		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ContactViewHolder {
		TextView nameView;
		TextView phoneView;
		CheckBox checkBox;
		TextView divider;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ContactViewHolder holder = null;
		// Every call inflates a fresh row and ignores convertView, so no state carries over from
		// another row.
		convertView = inflater.inflate(R.layout.row_contact, null);
		holder = new ContactViewHolder();
		holder.nameView = (TextView) convertView.findViewById(R.id.nameEdit);
		holder.phoneView = (TextView) convertView.findViewById(R.id.phoneEdit);
		holder.divider = (TextView) convertView.findViewById(R.id.divider);
		holder.checkBox = (CheckBox) convertView
				.findViewById(R.id.checkbox);

		convertView.setTag(holder);

		if (position == contacts.size() - 1) {
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}
		SystemContactsEntity entity = contacts.get(position);
		String name = entity.getName();
		if (!StringUtils.isEmpty(name)) {
			holder.nameView.setText(name);
		} else {
			holder.nameView.setText("");
		}
		String phone = entity.getPhone();
		if (!StringUtils.isEmpty(phone)) {
			holder.phoneView.setText(phone);
		} else {
			holder.phoneView.setText("");
		}
		if (entity.isSelected()) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}

		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		// The mirror list is resynced before the base class tells observers to redraw, so rows and
		// the mirror agree after any change to contacts.
		selectedContacts.clear();
		selectedContacts.addAll(contacts);
		super.notifyDataSetChanged();
	}
}
