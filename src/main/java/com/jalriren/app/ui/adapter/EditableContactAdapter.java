/*
 * Edits a list of contacts in place; each row shows a one-based index, editable name and phone
 * fields, and a delete button. selectedContacts mirrors contacts with the same entity objects, so
 * name edits the text watcher makes through it land on the entities shown. Deleting a row removes
 * it from both lists, clears the selected flag on the matching phone in the application-wide
 * contacts list, and redraws. getSelectedContacts resyncs the mirror from contacts before
 * returning it, so its result matches the current contacts.
 */
package com.jalriren.app.ui.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalriren.app.BaseApplication;
import com.jalriren.app.R;
import com.jalriren.app.ui.entity.SystemContactsEntity;
import com.jalriren.app.util.StringUtils;

import java.util.ArrayList;

public class EditableContactAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<SystemContactsEntity> contacts;
	public ArrayList<SystemContactsEntity> selectedContacts = new ArrayList<SystemContactsEntity>();

	public EditableContactAdapter(Context context,
			ArrayList<SystemContactsEntity> contacts) {
		inflater = LayoutInflater.from(context);
		this.contacts = contacts;
		selectedContacts.addAll(contacts);
	}

	/**
	 * Positions at or beyond the size are ignored. If the mirror cannot drop the same index, for
	 * instance after clearSelection emptied it, the exception is caught and the mirror is rebuilt
	 * from contacts.
	 */
	private void removeContact(int position) {

		if (contacts.size() > position) {
			SystemContactsEntity removePerson = contacts.remove(position);

			try {
				selectedContacts.remove(position);
			} catch (Exception e) {
				e.printStackTrace();
				selectedContacts.clear();
				selectedContacts.addAll(contacts);
			}

			// Unmark the removed contact in the shared contact list
			for (SystemContactsEntity person : BaseApplication
					.getInstance().contacts) {
				// Only the first application-wide entry with an equal phone string is unmarked,
				// and the loop stops there.
				if (removePerson.getPhone().equals(person.getPhone())) {
					person.setSelected(false);
					break;
				}

			}

		}

	}

	/**
	 * Empties only the mirror list; the next getSelectedContacts call fills it again from
	 * contacts.
	 */
	public void clearSelection() {

		if (selectedContacts != null) {
			selectedContacts.clear();
		}
	}

	/**
	 * Returns the mirror list itself, refilled with every current contact.
	 */
	public ArrayList<SystemContactsEntity> getSelectedContacts() {

		if (selectedContacts != null) {
			selectedContacts.clear();
			selectedContacts.addAll(contacts);
		}
		return selectedContacts;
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

	public class EditableContactViewHolder {
		EditText nameEdit;
		EditText phoneEdit;
		ImageButton deleteButton;
		TextView divider;
		TextView indexView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		EditableContactViewHolder holder = null;
		// A fresh row is inflated on every call, so each text watcher attaches to a new EditText
		// and watchers do not pile up on reused views.
		convertView = inflater.inflate(R.layout.row_contact_editor, null);
		holder = new EditableContactViewHolder();
		holder.indexView = (TextView) convertView.findViewById(R.id.index);
		holder.nameEdit = (EditText) convertView.findViewById(R.id.nameEdit);
		holder.phoneEdit = (EditText) convertView.findViewById(R.id.phoneEdit);
		holder.deleteButton = (ImageButton) convertView
				.findViewById(R.id.deleteButton);
		holder.divider = (TextView) convertView.findViewById(R.id.divider);
		convertView.setTag(holder);

		if (position == contacts.size() - 1) {
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}
		final SystemContactsEntity entity = contacts.get(position);
		holder.nameEdit.setText("");
		String name = entity.getName();
		if (StringUtils.isEmpty(name)) {
			name = "";
		}
		holder.nameEdit.setText(name);
		// The watcher is added after the initial setText, so loading the name does not write it
		// back. Later non-empty text is copied into the entity at this row's position. Clearing
		// the field leaves the stored name unchanged, and errors such as an index outside the
		// mirror are printed and ignored.
		holder.nameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
					
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {			 
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s != null) {
					try {
				 
				
						final SystemContactsEntity contact = selectedContacts
								.get(position);
						
						final String name = s.toString();
	 
						
						if (!StringUtils.isEmpty(name)) {
							contact.setName(name);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		});
		// Phone is only displayed; no watcher writes edits of this field back to the entity.
		String phone = entity.getPhone();
		if (!StringUtils.isEmpty(phone)) {
			holder.phoneEdit.setText(phone);
		} else {
			holder.phoneEdit.setText("");
		}

		// The displayed index is one-based, so position 0 shows 1.
		int index = position + 1;
		holder.indexView.setText(index + "");
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// position is the one captured when this row was bound. The refresh that follows
				// rebinds every row, so later rows are renumbered and get their new positions.
				removeContact(position);
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

}
