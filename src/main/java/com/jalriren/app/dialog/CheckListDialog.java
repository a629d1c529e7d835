/*
 * Shows a seven-option multi-select dialog whose choices are kept as the index strings "0" to "6".
 * Tapping a row toggles that index in a working list and sets its checkbox to match. Confirm
 * copies the working list into the committed list only when at least one option is chosen;
 * otherwise it shows a toast and stays open. Callers preload earlier choices with
 * setSelectedItems, which also shows the dialog, and read the result with getSelectedItems after
 * it closes.
 */
package com.jalriren.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.jalriren.app.R;
import com.jalriren.app.util.DensityUtils;
import com.jalriren.app.util.ToastUtil;

import java.util.ArrayList;

/**
 * 多选对话框
 */
public class CheckListDialog extends Dialog {

    private RelativeLayout optionLayout0, optionLayout1, optionLayout2, optionLayout3, optionLayout4, optionLayout5, optionLayout6; // 选项布局
    private CheckBox optionCheckBox0, optionCheckBox1, optionCheckBox2, optionCheckBox3, optionCheckBox4, optionCheckBox5, optionCheckBox6; // 选项选框
    private Button cancelButton, confirmButton; // 取消和确定按钮

    /**
     * These are parallel arrays: position i in both refers to the same option, and i is also the
     * value stored in the selection lists.
     */
    private RelativeLayout[] optionLayouts;
    private CheckBox[] optionCheckBoxes;
    /**
     * Holds the committed choices, which change only on a non-empty confirm or through
     * setSelectedItems.
     */
    private ArrayList<String> selectedItems = new ArrayList<>();
    /**
     * Holds the working choices toggled by row taps; Cancel closes the dialog without copying them
     * into selectedItems.
     */
    private ArrayList<String> tempItems = new ArrayList<>();

    public CheckListDialog(Context context) {
        super(context, R.style.transparentFrameWindowStyle);
        // 获取布局文件
        View view = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_checklist, null);

        confirmButton = (Button) view.findViewById(R.id.dialog_confirm); // 确定按钮
        cancelButton = (Button) view.findViewById(R.id.dialog_cancel); // 取消按钮
        optionLayout0 = (RelativeLayout) view.findViewById(R.id.layout_0);
        optionLayout1 = (RelativeLayout) view.findViewById(R.id.layout_1);
        optionLayout2 = (RelativeLayout) view.findViewById(R.id.layout_2);
        optionLayout3 = (RelativeLayout) view.findViewById(R.id.layout_3);
        optionLayout4 = (RelativeLayout) view.findViewById(R.id.layout_4);
        optionLayout5 = (RelativeLayout) view.findViewById(R.id.layout_5);
        optionLayout6 = (RelativeLayout) view.findViewById(R.id.layout_6);
        optionCheckBox0 = (CheckBox) view.findViewById(R.id.check_0);
        optionCheckBox1 = (CheckBox) view.findViewById(R.id.check_1);
        optionCheckBox2 = (CheckBox) view.findViewById(R.id.check_2);
        optionCheckBox3 = (CheckBox) view.findViewById(R.id.check_3);
        optionCheckBox4 = (CheckBox) view.findViewById(R.id.check_4);
        optionCheckBox5 = (CheckBox) view.findViewById(R.id.check_5);
        optionCheckBox6 = (CheckBox) view.findViewById(R.id.check_6);

        optionLayouts = new RelativeLayout[]{optionLayout0, optionLayout1, optionLayout2, optionLayout3, optionLayout4, optionLayout5, optionLayout6};
        optionCheckBoxes = new CheckBox[]{optionCheckBox0, optionCheckBox1, optionCheckBox2, optionCheckBox3,
                optionCheckBox4, optionCheckBox5, optionCheckBox6};

        setCancelable(false); // 禁用返回键
        this.setContentView(view, new ViewGroup.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // 设置背景和尺寸
        Window window = this.getWindow();
        window.setBackgroundDrawableResource(R.drawable.bg_dialog);
        window.setGravity(Gravity.CENTER_VERTICAL);
        window.setLayout(DensityUtils.dp2px(context, 280F),
                LayoutParams.WRAP_CONTENT);

        for (int i = 0; i < optionLayouts.length; i++) {
            // The index is captured as a final String so the listener can use it. It serves as the
            // list value and, parsed back, as the array index: for example, row 3 stores "3" and
            // toggles optionCheckBoxes[3].
            final String indexText = i + "";
            optionLayouts[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (!tempItems.contains(indexText)) {
                        tempItems.add(indexText);
                        optionCheckBoxes[Integer.parseInt(indexText)].setChecked(true);
                    } else {
                        // Because indexText is a String, this calls remove(Object) and deletes the
                        // matching value rather than the element at a position.
                        tempItems.remove(indexText);
                        optionCheckBoxes[Integer.parseInt(indexText)].setChecked(false);
                    }
                    System.out.println("tempValue:" + tempItems.size());
                }
            });
        }

        // 注册取消按钮事件
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // 注册确认按钮事件
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // An empty selection is refused: the dialog stays open and selectedItems keeps its
                // previous contents.
                if (tempItems.size() > 0) {
                    selectedItems.clear();
                    selectedItems.addAll(tempItems);
                    dismiss();
                } else {
                    // 显示提示信息
                    ToastUtil.show(getContext(), getContext().getText(
                            R.string.checklist_dialog_toast));
                }
            }
        });
    }

    // 获取被选中的值
    public ArrayList<String> getSelectedItems() {
        // Returns the field itself rather than a copy, so a caller that changes the list also
        // changes the dialog's committed state.
        return selectedItems;
    }

    // 重新开启对话框时载入上一次选中的值
    public void setSelectedItems(ArrayList<String> selectedItems) {
        // Both lists are reset to the given values so that a later cancel or confirm starts from
        // them. Each value must parse to an integer from 0 to 6, otherwise parseInt or the array
        // index throws.
        this.selectedItems.clear();
        this.selectedItems.addAll(selectedItems);
        tempItems.clear();
        tempItems.addAll(selectedItems);
        for (int i = 0; i < selectedItems.size(); i++) {
            optionCheckBoxes[Integer.parseInt(selectedItems.get(i))].setChecked(true);
        }
        show();
    }

}
