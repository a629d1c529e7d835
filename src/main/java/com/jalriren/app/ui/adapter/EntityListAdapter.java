/*
 * Adapts a list of QaItem entries to ListView rows, each row showing the question in one TextView
 * and the answer in a second one from the item_main layout. getCount and getItem treat a null list
 * as empty. getView reuses recycled rows through a ViewHolder kept in the view's tag, so the two
 * findViewById lookups run only when a row is first inflated.
 */
package com.jalriren.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalriren.app.R;
import com.jalriren.app.ui.entity.QaItem;

import java.util.ArrayList;

/**
 * ListView适配器
 */
public class EntityListAdapter extends BaseAdapter {

    private ArrayList<QaItem> entities;

    private LayoutInflater inflater;

    public EntityListAdapter(Context context, ArrayList<QaItem> entities) {
        this.entities = entities;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        if (entities != null) {
            return entities.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (entities != null) {
            return entities.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so ids do not follow an item if the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.item_main, null);

            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Unlike getCount, this assumes a non-null list; it holds because a null list gives a
        // count of 0 and no row is requested.
        QaItem entity = entities.get(position);

        try {
            holder.title.setText(entity.getQuestion());
        } catch (Exception e) {
            // If reading the question throws, the row shows its position number instead, e.g. "3"
            // for the fourth row; the answer below falls back the same way.
            holder.title.setText("" + position);
            e.printStackTrace();
        }

        try {
            holder.subtitle.setText(entity.getAnswer());
        } catch (Exception e) {
            holder.subtitle.setText("" + position);
            e.printStackTrace();
        }

        return convertView;
    }

    public class ViewHolder {
        TextView title;
        TextView subtitle;
    }

}
