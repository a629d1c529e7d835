/*
 * Renders PositionEntity records as rows showing a formatted time and an address, plus a second
 * time in a lower section when one exists. Both times are millisecond timestamps turned into text
 * by one shared SimpleDateFormat. The entity id serves as the first time and createTime as the
 * second. Rows are recycled through a DateViewHolder kept in the view tag, so getView sets every
 * field on every bind.
 */
package com.jalriren.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalriren.app.R;
import com.jalriren.app.ui.entity.PositionEntity;
import com.jalriren.app.util.DensityUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class DateListAdapter extends android.widget.BaseAdapter {
    private LayoutInflater inflater;
    private List<PositionEntity> entries;
    private Context context;

    /**
     * Takes a LinkedList but keeps it as a plain List. The reference is kept rather than copied,
     * so the caller's later changes show after a refresh.
     */
    public DateListAdapter(LinkedList<PositionEntity> entries, Context context) {
        super();
        this.entries = entries;
        this.context = context;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The pattern puts two spaces between date and time. The instance is used only from getView.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm");

    @Override
    public int getCount() {
        if (entries != null) {
            return entries.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (entries != null) {
            return entries.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DateViewHolder currentHolder;
        if (convertView == null) {

            convertView = inflater.inflate(
                    R.layout.row_alarm, null);
            currentHolder = new DateViewHolder();
            currentHolder.timeView = (TextView) convertView
                    .findViewById(R.id.activity_row_activity_time);
            currentHolder.titleView = (TextView) convertView
                    .findViewById(R.id.activity_row_activity_address);
            currentHolder.reminderTimeView = (TextView) convertView
                    .findViewById(R.id.reminder_textview_time);
            currentHolder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.reminder_layout_row);
            currentHolder.bottomLayout = (RelativeLayout) convertView.findViewById(R.id.bottom);
            convertView.setTag(currentHolder);
        } else {
            currentHolder = (DateViewHolder) convertView.getTag();
        }
        final PositionEntity entry = entries.get(position);
        // The entity id is read as milliseconds since the epoch, so an id of 0 prints as the epoch
        // start in the device time zone.
        currentHolder.timeView.setText(dateFormat.format(new Date(entry
                .getId())));
        currentHolder.titleView.setText(entry.getAddress());
        // A createTime of 0 or less means there is no second time: the text is cleared, the
        // padding is dropped and the bottom section is removed. Both branches reset all three
        // values, which a recycled row needs so it does not keep the previous row's layout.
        if (entry.getCreateTime() > 0) {
            currentHolder.reminderTimeView.setText(dateFormat.format(new Date(entry
                    .getCreateTime())));
            // Top and bottom padding both come from DensityUtils.dp2px(context, 20), and
            // horizontal padding stays 0.
            currentHolder.contentLayout.setPadding(0, DensityUtils.dp2px(context, 20), 0, DensityUtils.dp2px(context, 20));
            currentHolder.bottomLayout.setVisibility(View.VISIBLE);
        } else {
            currentHolder.reminderTimeView.setText("");
            currentHolder.contentLayout.setPadding(0, 0, 0, 0);
            currentHolder.bottomLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    static class DateViewHolder {
        TextView titleView;
        TextView reminderTimeView;
        TextView timeView;
        RelativeLayout contentLayout;
        RelativeLayout bottomLayout;
    }
}
