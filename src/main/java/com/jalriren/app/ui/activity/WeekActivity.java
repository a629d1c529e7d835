/*
 * Lets the user pick the weekdays to repeat on, keeps at least one day chosen, and hands the
 * choice back to the caller. The caller passes the current days as the strings "0" to "6" in the
 * "week" extra; without that extra the screen closes at once. initViews shows the check icon for
 * each passed day, and from then on the icon's visibility is the selected flag that onClick
 * toggles while keeping selectedDays in step. The list is returned under "values" with RESULT_OK
 * from both the back control and onKeyDown.
 */
package com.jalriren.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalriren.app.R;

import java.util.ArrayList;

/**
 * 选择星期几
 */
public class WeekActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;

    private RelativeLayout dayLayout0;
    private RelativeLayout dayLayout1;
    private RelativeLayout dayLayout2;
    private RelativeLayout dayLayout3;
    private RelativeLayout dayLayout4;
    private RelativeLayout dayLayout5;
    private RelativeLayout dayLayout6;

    private ImageView dayIcon0;
    private ImageView dayIcon1;
    private ImageView dayIcon2;
    private ImageView dayIcon3;
    private ImageView dayIcon4;
    private ImageView dayIcon5;
    private ImageView dayIcon6;

    /**
     * Selected day codes, "0" to "6"; onCreate replaces this initial empty list with the intent
     * extra before any view reads it.
     */
    private ArrayList<String> selectedDays = new ArrayList<String>();

    /**
     * Must run after initViews, which assigns the seven row layouts; all rows share this activity
     * as their listener and are told apart by view id in onClick.
     */
    protected void bindClicks() {
        dayLayout0.setOnClickListener(this);
        dayLayout1.setOnClickListener(this);
        dayLayout2.setOnClickListener(this);
        dayLayout3.setOnClickListener(this);
        dayLayout4.setOnClickListener(this);
        dayLayout5.setOnClickListener(this);
        dayLayout6.setOnClickListener(this);
    }

    protected void initViews() {
        titleView = (TextView) findViewById(R.id.activity_title);
        titleView.setText(getString(R.string.repeat));

        dayLayout0 = (RelativeLayout) findViewById(R.id.day0);
        dayLayout1 = (RelativeLayout) findViewById(R.id.day1);
        dayLayout2 = (RelativeLayout) findViewById(R.id.day2);
        dayLayout3 = (RelativeLayout) findViewById(R.id.day3);
        dayLayout4 = (RelativeLayout) findViewById(R.id.day4);
        dayLayout5 = (RelativeLayout) findViewById(R.id.day5);
        dayLayout6 = (RelativeLayout) findViewById(R.id.day6);

        dayIcon0 = (ImageView) findViewById(R.id.icon0);
        dayIcon1 = (ImageView) findViewById(R.id.icon1);
        dayIcon2 = (ImageView) findViewById(R.id.icon2);
        dayIcon3 = (ImageView) findViewById(R.id.icon3);
        dayIcon4 = (ImageView) findViewById(R.id.icon4);
        dayIcon5 = (ImageView) findViewById(R.id.icon5);
        dayIcon6 = (ImageView) findViewById(R.id.icon6);

        // Only days present in the list have their icon made visible here; the other icons keep
        // whatever visibility the layout gives them. Example: for ["1", "5"], icons 1 and 5 are
        // shown.
        if (selectedDays.indexOf("0") != -1) {
            dayIcon0.setVisibility(View.VISIBLE);
        }
        if (selectedDays.indexOf("1") != -1) {
            dayIcon1.setVisibility(View.VISIBLE);
        }
        if (selectedDays.indexOf("2") != -1) {
            dayIcon2.setVisibility(View.VISIBLE);
        }
        if (selectedDays.indexOf("3") != -1) {
            dayIcon3.setVisibility(View.VISIBLE);
        }
        if (selectedDays.indexOf("4") != -1) {
            dayIcon4.setVisibility(View.VISIBLE);
        }
        if (selectedDays.indexOf("5") != -1) {
            dayIcon5.setVisibility(View.VISIBLE);
        }
        if (selectedDays.indexOf("6") != -1) {
            dayIcon6.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Every day case follows the same rule. An invisible icon means unselected, so a tap
            // shows it and adds the code. A visible icon is hidden and its code removed only while
            // more than one day is selected. Example: with ["0"], tapping day0 leaves it selected
            // and shows the date_null toast; with ["0", "3"], it leaves ["3"].
            case R.id.day0:
                if (dayIcon0.getVisibility() == View.INVISIBLE) {
                    dayIcon0.setVisibility(View.VISIBLE);
                    selectedDays.add("0");
                } else {
                    // Enforces the one-day minimum by list size, so the last remaining day cannot
                    // be cleared.
                    if (selectedDays.size() > 1) {
                        dayIcon0.setVisibility(View.INVISIBLE);
                        selectedDays.remove("0");
                    } else {
                        showToast(R.string.date_null);
                    }
                }
                break;
            case R.id.day1:
                if (dayIcon1.getVisibility() == View.INVISIBLE) {
                    dayIcon1.setVisibility(View.VISIBLE);
                    selectedDays.add("1");
                } else {
                    if (selectedDays.size() > 1) {
                        dayIcon1.setVisibility(View.INVISIBLE);
                        selectedDays.remove("1");
                    } else {
                        showToast(R.string.date_null);
                    }
                }
                break;
            case R.id.day2:
                if (dayIcon2.getVisibility() == View.INVISIBLE) {
                    dayIcon2.setVisibility(View.VISIBLE);
                    selectedDays.add("2");
                } else {
                    if (selectedDays.size() > 1) {
                        dayIcon2.setVisibility(View.INVISIBLE);
                        selectedDays.remove("2");
                    } else {
                        showToast(R.string.date_null);
                    }
                }
                break;
            case R.id.day3:
                if (dayIcon3.getVisibility() == View.INVISIBLE) {
                    dayIcon3.setVisibility(View.VISIBLE);
                    selectedDays.add("3");
                } else {
                    if (selectedDays.size() > 1) {
                        dayIcon3.setVisibility(View.INVISIBLE);
                        selectedDays.remove("3");
                    } else {
                        showToast(R.string.date_null);
                    }
                }
                break;
            case R.id.day4:
                if (dayIcon4.getVisibility() == View.INVISIBLE) {
                    dayIcon4.setVisibility(View.VISIBLE);
                    selectedDays.add("4");
                } else {
                    if (selectedDays.size() > 1) {
                        dayIcon4.setVisibility(View.INVISIBLE);
                        selectedDays.remove("4");
                    } else {
                        showToast(R.string.date_null);
                    }
                }
                break;
            case R.id.day5:
                if (dayIcon5.getVisibility() == View.INVISIBLE) {
                    dayIcon5.setVisibility(View.VISIBLE);
                    selectedDays.add("5");
                } else {
                    if (selectedDays.size() > 1) {
                        dayIcon5.setVisibility(View.INVISIBLE);
                        selectedDays.remove("5");
                    } else {
                        showToast(R.string.date_null);
                    }
                }
                break;
            case R.id.day6:
                if (dayIcon6.getVisibility() == View.INVISIBLE) {
                    dayIcon6.setVisibility(View.VISIBLE);
                    selectedDays.add("6");
                } else {
                    if (selectedDays.size() > 1) {
                        dayIcon6.setVisibility(View.INVISIBLE);
                        selectedDays.remove("6");
                    } else {
                        showToast(R.string.date_null);
                    }
                }
                break;
            // Hands the current selection back to the caller before closing.
            case R.id.activity_back:
                Intent intent = new Intent();
                intent.putStringArrayListExtra("values", selectedDays);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_week);
        // The caller must supply the days; if the extra is missing, the screen finishes, and the
        // return skips view setup, which would otherwise read a null list.
        selectedDays = this.getIntent().getStringArrayListExtra("week");
        if (selectedDays == null) {
            this.finish();
            return;
        }
        initViews();
        bindClicks();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key press, not only back, rewrites the result with the current selection before the
        // default handling runs. If that handling closes the screen, the caller still receives the
        // latest days.
        Intent intent = new Intent();
        intent.putStringArrayListExtra("values", selectedDays);
        setResult(RESULT_OK, intent);
        return super.onKeyDown(keyCode, event);
    }

}
