package com.jalriren.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalriren.app.R;
import com.jalriren.app.ui.entity.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * Contact list with letter section headers and name filtering. Rows are expected to be grouped by
 * sort letter.
 */
public class ContactListAdapter extends BaseAdapter implements Filterable {
    static class ViewHolder {
        LinearLayout sectionContainer;
        TextView sectionLabel;
        TextView nameText;
        TextView phoneText;
        ImageView divider;
    }

    private List<Contact> entities;
    private LayoutInflater inflater;
    private ContactFilter filter;

    public ContactListAdapter(ArrayList<Contact> entities, Context context){
        this.entities = entities;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // first position whose sort letter (upper case) equals the given section char
    public int positionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String name = entities.get(i).getLetter();
            if (name.toUpperCase().charAt(0) == section) {
                return i;
            }
        }

        // Returns -1 when no entry's upper-cased sort letter starts with the section char.
        return -1;
    }

    /**
     * Returns the sort letter's first char as an int, not upper-cased. An empty sort letter
     * throws.
     */
    public int sectionForPosition(int position) {
        String name = entities.get(position).getLetter();
        return name.charAt(0);
    }

    @Override
    public int getCount() {
        return (entities != null) ? entities.size() : 0;
    }

    @Override
    public Filter getFilter() {
        // The filter is created once and always starts from the list given to the constructor, not
        // from the last filtered result.
        if (null == filter)
            filter = new ContactFilter(entities);
        return filter;
    }

    @Override
    public Object getItem(int position) {
        return (entities != null) ? entities.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;

        if (view == null) {
            view = inflater.inflate(R.layout.layout_contact_item, null);
            holder = new ViewHolder();
            holder.sectionContainer = view.findViewById(R.id.sectionContainer);
            holder.sectionLabel = view.findViewById(R.id.sectionLabel);
            LinearLayout contentLayout = view.findViewById(R.id.contentLayout);
            holder.nameText = view.findViewById(R.id.contactNameText);
            holder.phoneText = view.findViewById(R.id.contactPhoneText);
            holder.divider = view.findViewById(R.id.divider);

            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }

        Contact entity = entities.get(position);
        // The header shows only on the first row of its section. For example, rows A, A, B show
        // headers at positions 0 and 2.
        if (position == positionForSection(sectionForPosition(position))) {
            holder.sectionContainer.setVisibility(View.VISIBLE);
            holder.sectionLabel.setText(entity.getLetter());
        }
        else {
            holder.sectionContainer.setVisibility(View.GONE);
        }

        // The divider is hidden on the last row of each section and on the final row, so it only
        // separates rows within one section.
        if ((position + 1 < entities.size() && !entity.getLetter().equals(entities.get(position + 1).getLetter()))
                || ((position == entities.size() - 1))) {
            holder.divider.setVisibility(View.GONE);
        }
        else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        holder.nameText.setText(entity.getCounryName());
        holder.phoneText.setText(entity.getCounryCode());

        return view;
    }

    private class ContactFilter extends Filter {
        private List<Contact> contacts;

        public ContactFilter(List<Contact> contacts) {
            this.contacts = contacts;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();

            List<Contact> filterEntities;

            // A null or empty query returns the full original list.
            if (null == constraint || 0 == constraint.length()) {
                filterEntities = contacts;
                result.values = filterEntities;
                result.count = filterEntities.size();
            }
            else {
                filterEntities = new ArrayList<Contact>();
                for (Contact entity : contacts) {
                    // Matching is a case-sensitive substring test on the name only.
                    if (entity.getCounryName().contains(constraint)) {
                        filterEntities.add(entity);
                    }
                }
                result.values = filterEntities;
                result.count = filterEntities.size();
            }

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only the displayed list is replaced. The filter keeps the original, so clearing the
            // query restores every contact.
            entities = (List<Contact>) results.values;
            notifyDataSetChanged();
        }
    }
}
