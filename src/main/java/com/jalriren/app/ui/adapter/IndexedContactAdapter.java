/*
 * Lists system contacts with checkboxes, section headers and a text filter. Sections are keyed on
 * the first character of each entity's getEmail value. A row shows its header when it is the first
 * row whose key matches, and shows a divider only when the next row has the same getEmail value.
 * ContactFilter keeps the list current when getFilter is first called and swaps the adapter's
 * contacts for the matching subset. getView, getCount and the section lookups all work on whatever
 * list the last filter pass published. Selection lives in each entity's isSelected flag, and
 * updateSelection copies the ticked entities into selectedContacts.
 */
package com.jalriren.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalriren.app.R;
import com.jalriren.app.ui.entity.SystemContactsEntity;
import com.jalriren.app.util.Logger;
import com.jalriren.app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class IndexedContactAdapter extends BaseAdapter implements Filterable {
	private LayoutInflater inflater;
	private List<SystemContactsEntity> contacts;
	private ContactFilter filter;
	private ArrayList<SystemContactsEntity> selectedContacts;

	@SuppressWarnings("unchecked")
	public IndexedContactAdapter(ArrayList<SystemContactsEntity> contacts,
			Context context) {
		this.contacts = contacts;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		selectedContacts = new ArrayList();
	}

	/**
	 * Linear scan for the first row whose name starts with the given string, using the phone when
	 * the name is empty, and -1 when none matches. Only one character of the name is compared, so
	 * a longer selindex never matches.
	 */
	public int getPositionForSection(String selindex) {
		for (int i = 0; i < getCount(); i++) {
			SystemContactsEntity item = contacts.get(i);
			String name = item.getName();
			if (StringUtils.isEmpty(name)) {
				name = item.getPhone();
			}

			if (selindex.equals(name.substring(0, 1))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Rebuilds selectedContacts from the given list rather than from contacts, skipping null and
	 * unticked entries, and returns how many were kept. A null list leaves it empty and returns 0.
	 */
	public int updateSelection(List<SystemContactsEntity> entities) {
		selectedContacts.clear();
		int selectedCount = 0;
		if (entities == null)
			return selectedCount;
		for (int i = 0; i < entities.size(); i++) {
			SystemContactsEntity entity = entities.get(i);
			if (entity != null && entity.isSelected()) {
				selectedCount++;
				selectedContacts.add(entity);
			}

		}
		return selectedCount;

	}

	public void setChecked(int iSelectedPosition, boolean checked) {

		contacts.get(iSelectedPosition).setSelected(checked);
		notifyDataSetChanged();
	}

	/**
	 * Sets the flag on every row of the current, possibly filtered, list and then redraws once.
	 */
	public void setAllChecked(boolean checked) {
		for (int i = 0; i < contacts.size(); i++) {
			contacts.get(i).setSelected(checked);
		}
		notifyDataSetChanged();
	}

	/**
	 * Logs each selected entry, then returns the internal list itself, so callers see later
	 * updateSelection changes.
	 */
	public ArrayList<SystemContactsEntity> getSelectedContacts() {

		for (int i = 0; i < selectedContacts.size(); i++) {
			Logger.log(
					"SystemContactsAdapter",
					"selectList: "
							+ i
							+ ":"
							+ selectedContacts.get(i).getName()
							+ ","
							+ selectedContacts.get(i).getPhone(), null);
		}
		return selectedContacts;
	}

	/**
	 * The key is upper-cased before it is compared with section, so a key starting with 'b'
	 * matches a section of 'B' (66).
	 */
	public int getPositionForSectionChar(int section) {
		for (int i = 0; i < getCount(); i++) {
			if (contacts.get(i).getEmail().toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the key's first character as its int code, without upper-casing it.
	 */
	public int getSectionForPosition(int position) {
		return contacts.get(position).getEmail().charAt(0);
	}

	@Override
	public int getCount() {
		if (contacts != null) {
			return contacts.size();
		}

		return 0;
	}

	/**
	 * Created once with the list current at the first call. Later filter passes search that same
	 * list even after publishResults has replaced contacts.
	 */
	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new ContactFilter(contacts);
		}
		return filter;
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

	static class IndexedContactViewHolder {
		TextView sectionView;
		TextView nameView;
		TextView phoneView;
		CheckBox checkBox;
		LinearLayout sectionLayout;
		ImageView divider;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		IndexedContactViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_indexed_checkable,
					null);
			holder = new IndexedContactViewHolder();
			holder.sectionLayout = (LinearLayout) convertView
					.findViewById(R.id.sectionLayout);
			holder.sectionView = (TextView) convertView
					.findViewById(R.id.sectionText);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkbox);
			ImageView avatar = (ImageView) convertView
					.findViewById(R.id.avatarImage);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.nameText);
			holder.phoneView = (TextView) convertView
					.findViewById(R.id.phoneText);
			holder.divider = (ImageView) convertView
					.findViewById(R.id.divider);
			convertView.setTag(holder);
		} else {
			holder = (IndexedContactViewHolder) convertView.getTag();
		}
		SystemContactsEntity entity = contacts.get(position);
		int section = getSectionForPosition(position);
		// Checkbox state is reset on every bind, because convertView may have shown another
		// contact.
		holder.checkBox.setChecked(entity.isSelected());

		// The section header is shown on the first item of each section
		if (position == getPositionForSectionChar(section)) {
			// The header text is the entity's full getEmail value, not just its first character.
			holder.sectionLayout.setVisibility(View.VISIBLE);
			holder.sectionView.setText(entity.getEmail());
		} else {
			holder.sectionLayout.setVisibility(View.GONE);
		}
		// With keys A, A, B only row 0 gets a divider, since row 1 is followed by a different key
		// and row 2 is last.
		if (position + 1 < contacts.size()
				&& entity.getEmail().equals(
						contacts.get(position + 1).getEmail())
				&& position != contacts.size() - 1) {
			holder.divider.setVisibility(View.VISIBLE);
		} else {
			holder.divider.setVisibility(View.GONE);
		}

		holder.nameView.setText(entity.getName());
		holder.phoneView.setText(entity.getPhone());

		return convertView;
	}

	private class ContactFilter extends Filter {
		private List<SystemContactsEntity> items;

		public ContactFilter(List<SystemContactsEntity> items) {
			this.items = items;
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults filterResults = new FilterResults();
			// A null or empty constraint returns the full original list. Otherwise an item matches
			// when its non-empty name or its non-empty phone contains the constraint as a
			// case-sensitive substring. Because && binds tighter than ||, either test alone is
			// enough.
			if (constraint != null && constraint.length() != 0) {
			
				List<SystemContactsEntity> filteredItems = new ArrayList<SystemContactsEntity>();
				for (SystemContactsEntity item : items) {
					if (!StringUtils.isEmpty(item.getName())
							&& item.getName().contains(constraint)
							|| !StringUtils.isEmpty(item.getPhone())
							&& item.getPhone().contains(constraint)) {
						filteredItems.add(item);
					}
				}
				filterResults.values = filteredItems;
				filterResults.count = filteredItems.size();
			} else {
				filterResults.values = items;
				filterResults.count = items.size();
			}
			return filterResults;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults result) {
			// Replaces contacts with the result list, which for an empty constraint is the
			// original list object itself.
			contacts = (List<SystemContactsEntity>) result.values;

			notifyDataSetChanged();
		}
	}

}
