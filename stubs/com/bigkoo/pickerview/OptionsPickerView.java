/*
 * Shows the options as a plain vertical list in a dialog, using the builder's divider colour, text
 * colour, text size and outside-touch setting.
 */
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Stand-in (stubs/) for the Android-PickerView library, which no registry here serves: a plain
 * dialog listing the options in the chosen colour and size; tapping one answers its index.
 */
public class OptionsPickerView {

    private final Builder builder;
    private final Dialog dialog;
    private List<?> options;

    private OptionsPickerView(Builder builder) {
        this.builder = builder;
        dialog = new Dialog(builder.context);
        dialog.setCanceledOnTouchOutside(builder.outSideCancelable);
    }

    public void setPicker(List<?> options) {
        this.options = options;
    }

    public void show() {
        LinearLayout list = new LinearLayout(builder.context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        list.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        ColorDrawable divider = new ColorDrawable(builder.dividerColor);
        divider.setBounds(0, 0, 1, 1);
        list.setDividerDrawable(divider);
        for (int i = 0; i < options.size(); i++) {
            TextView item = new TextView(builder.context);
            item.setText(String.valueOf(options.get(i)));
            item.setTextColor(builder.textColorCenter);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.contentTextSize);
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, 24, 0, 24);
            int index = i;
            // A tap answers at once with the item's index and 0 for the second and third levels,
            // whereas the library's wheels report positions only when its confirm button is
            // pressed.
            item.setOnClickListener(v -> builder.listener.onOptionsSelect(index, 0, 0, v));
            list.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        dialog.setContentView(list);
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private int dividerColor = Color.LTGRAY;
        private int textColorCenter = Color.BLACK;
        private int contentTextSize = 18;
        private boolean outSideCancelable = true;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setDividerColor(int dividerColor) {
            this.dividerColor = dividerColor;
            return this;
        }

        public Builder setTextColorCenter(int textColorCenter) {
            this.textColorCenter = textColorCenter;
            return this;
        }

        public Builder setContentTextSize(int contentTextSize) {
            this.contentTextSize = contentTextSize;
            return this;
        }

        public Builder setOutSideCancelable(boolean outSideCancelable) {
            this.outSideCancelable = outSideCancelable;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
