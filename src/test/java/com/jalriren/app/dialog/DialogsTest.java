package com.jalriren.app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalriren.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void loadingDialogShowsItsMessageAndIgnoresBack() {
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.setMessage("Saving…");
        dialog.show();
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertEquals("Saving…", ((TextView) dialog.findViewById(R.id.loading_message)).getText().toString());
        dialog.dismiss();
    }

    @Test
    public void listDialogReturnsThePickedRow() {
        final Object[] picked = new Object[2];
        Dialog dialog = DialogUtil.showListDialog(activity, "Title", new String[]{"a", "b", "c"},
                new DialogUtil.OnItemClickListener() {
                    @Override
                    public void onItemSelected(int position, String text) {
                        picked[0] = position;
                        picked[1] = text;
                    }
                }, true, null);
        LinearLayout rows = (LinearLayout) dialog.findViewById(R.id.content_layout);
        rows.getChildAt(2).performClick(); // rows and dividers alternate: a, line, b
        assertEquals(1, picked[0]);
        assertEquals("b", picked[1]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void checkListDialogReturnsTheTickedWeekdays() {
        CheckListDialog dialog = new CheckListDialog(activity);
        dialog.setSelectedItems(new ArrayList<>(Arrays.asList("0")));
        dialog.findViewById(R.id.layout_0).performClick(); // unticks Sunday
        dialog.findViewById(R.id.dialog_confirm).performClick(); // nothing ticked: stays open
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.layout_6).performClick();
        dialog.findViewById(R.id.layout_2).performClick();
        dialog.findViewById(R.id.dialog_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("6", "2"), dialog.getSelectedItems());
    }
}
