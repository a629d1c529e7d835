/*
 * Shows reminders as rows with a time, a description line and an on/off checkbox, and writes
 * toggles back to storage and to the push channel. The checkbox state comes from the action field,
 * where "1" means on. A click stores "1" or "2", saves through RemindDao and sends an alarm
 * message built by MessageBuilder through ImPushManager. One-time reminders, those with an empty
 * week field, are checked against the current time both while binding and on click. Binding
 * switches an expired one off and saves it, and a click on one opens RemindOnceActivity for
 * editing instead of toggling. The context must be a RemindListActivity, since the click handler
 * casts it.
 */
package com.jalriren.app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jalriren.app.R;
import com.jalriren.app.dao.RemindDao;
import com.jalriren.app.protocol.ImPushManager;
import com.jalriren.app.protocol.MessageBuilder;
import com.jalriren.app.ui.activity.RemindListActivity;
import com.jalriren.app.ui.activity.RemindOnceActivity;
import com.jalriren.app.ui.entity.RemindEntity;
import com.jalriren.app.util.StringUtils;

import java.util.Calendar;
import java.util.List;

public class RemindListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<RemindEntity> reminders;
    private Context context;
    private RemindViewHolder currentHolder;

    public RemindListAdapter(List<RemindEntity> reminders, Context context) {
        super();
        this.reminders = reminders;
        this.context = context;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if (reminders != null) {
            return reminders.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (reminders != null) {
            return reminders.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            final RemindEntity remind = reminders.get(position);

            // A fresh holder is made on each call, but it is replaced by the tagged one when a row
            // is recycled.
            currentHolder = new RemindViewHolder();
            if (convertView == null) {

                convertView = inflater.inflate(
                        R.layout.row_remind, null);
                currentHolder.contentView = (TextView) convertView
                        .findViewById(R.id.content);
                currentHolder.timeView = (TextView) convertView
                        .findViewById(R.id.time);
                currentHolder.checkBox = (CheckBox) convertView
                        .findViewById(R.id.checkBox);
                convertView.setTag(currentHolder);
            } else {
                currentHolder = (RemindViewHolder) convertView.getTag();
            }
            currentHolder.timeView.setText(remind.getTime());

            // Any action other than "1" shows unchecked, including "2" and the empty string set
            // for expired reminders.
            if (remind.getAction().equals("1")) {
                currentHolder.checkBox.setChecked(true);
            } else {
                currentHolder.checkBox.setChecked(false);
            }
            // A one-time reminder whose time has already passed is switched off
            if(StringUtils.isEmpty(remind.getWeek())){
                Calendar nowCalendar = Calendar.getInstance();
                Calendar remindCalendar = Calendar.getInstance();
                // The date is split on "-" into year, month and day, and the time on ":" into hour
                // and minute. The month is reduced by 1 because Calendar months start at 0, so
                // "03" becomes Calendar.MARCH. Seconds and milliseconds keep the values
                // Calendar.getInstance gave remindCalendar.
                String[] days = remind.getDate().split("-");
                int year = Integer.parseInt(days[0]);
                int month = Integer.parseInt(days[1]) - 1;
                int day = Integer.parseInt(days[2]);
                String[] time = remind.getTime().split(":");
                int hour = Integer.parseInt(time[0]);
                int minute = Integer.parseInt(time[1]);
                remindCalendar.set(year, month, day, hour, minute);
                // Binding has a side effect: every time an expired one-time reminder is drawn, it
                // is unchecked, its action is cleared and it is saved again.
                if(nowCalendar.after(remindCalendar)){
                    currentHolder.checkBox.setChecked(false);
                    remind.setAction("");
                    RemindDao.getInstance(context.getApplicationContext())
                            .updateRemind(remind);
                }
            }
            currentHolder.checkBox
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Repeats the binding check at click time, because the reminder may
                            // have expired while the list was on screen.
                            if(StringUtils.isEmpty(remind.getWeek())){
                                Calendar nowCalendar = Calendar.getInstance();
                                Calendar remindCalendar = Calendar.getInstance();
                                String[] days = remind.getDate().split("-");
                                int year = Integer.parseInt(days[0]);
                                int month = Integer.parseInt(days[1]) - 1;
                                int day = Integer.parseInt(days[2]);
                                String[] time = remind.getTime().split(":");
                                int hour = Integer.parseInt(time[0]);
                                int minute = Integer.parseInt(time[1]);
                                remindCalendar.set(year, month, day, hour, minute);
                                // The click is undone and the user is sent to edit the reminder,
                                // with request code 100 for the activity result. Nothing is saved
                                // or sent, and the return skips the toggle below.
                                if(nowCalendar.after(remindCalendar)){
                                    ((CheckBox) v).setChecked(false);
                                    ((RemindListActivity)context).showToast(R.string.toast_remind_once_alarm_been_expired);
                                    Intent editIntent = new Intent(context,
                                            RemindOnceActivity.class);
                                    editIntent.putExtra("remind", remind);
                                    ((RemindListActivity)context).startActivityForResult(editIntent,100);
                                    notifyDataSetChanged();
                                    return;
                                }
                            }
                            // By this point the checkbox already holds its new state from the
                            // click, so isChecked reflects the user's choice.
                            if (((CheckBox) v).isChecked()) {
                                remind.setAction("1");
                            } else {
                                remind.setAction("2");

                            }
                            // Storage is updated before the alarm message is sent, and both use
                            // the same remind object.
                            RemindDao.getInstance(context.getApplicationContext())
                                    .updateRemind(remind);
                            ImPushManager.sendRequest(context,
                                    new MessageBuilder().buildAlarm(
                                            remind));
                        }
                    });
            // Installs a listener that does nothing, replacing any listener the recycled checkbox
            // had.
            currentHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                }
            });
            String content = "";
            // Repeating reminders list weekday names, and more than 6 entries show the every-day
            // text instead. Otherwise each entry indexes array_week_day: "1,3" gives the names at
            // indexes 1 and 3 joined by a comma, with the trailing comma cut off. One-time
            // reminders show their date string.
            if(!StringUtils.isEmpty(remind.getWeek())){
             String[] weeks = remind.getWeek().split(",");
                if (weeks.length > 6) {
                    content = context.getResources().getString(R.string.list_remind_everyday);
                } else {
                    String[] allweekdays = context.getResources().getStringArray(R.array.array_week_day);
                    content = "";
                    for (int i = 0; i < weeks.length; i++) {
                        content = content + allweekdays[Integer.parseInt(weeks[i])] + ",";
                    }
                    content = content.substring(0, content.length() - 1);
                }
            }else{
                content = remind.getDate();
            }
            // A remark, when present, goes in front of the content, separated by one space.
            if (!StringUtils.isEmpty(remind.getRemark())) {
                content = remind.getRemark() + " " + content;
            }
            currentHolder.contentView.setText(content);
        } catch (Exception e) {
            // Any parse or lookup failure is printed, and the row is returned bound as far as it
            // got.
            e.printStackTrace();
        }

        return convertView;
    }

    static class RemindViewHolder {
        TextView contentView;
        TextView timeView;
        CheckBox checkBox;
    }
}
