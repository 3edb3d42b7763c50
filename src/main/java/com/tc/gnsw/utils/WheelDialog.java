/*
 * Wraps an OptionsPickerView in a one-column picker and reports the chosen entry as text through a
 * WheelListener. The picker that Show builds is kept in pvOptions, so dismiss works only after a
 * Show call has built one.
 */
package com.tc.gnsw.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.bigkoo.pickerview.OptionsPickerView;

import java.util.List;

public class WheelDialog<T> {

    Context context;
    /**
     * Must be non-empty for Show(WheelListener) to report a choice; only its size is read here.
     */
    public List<T> listDatas;
    /**
     * Entries shown by Show(WheelListener); the text reported is the entry at the selected index.
     */
    private List<String> stringLists;
    private OptionsPickerView pvOptions;

    public WheelDialog(Context context, List<T> listDatas, List<String> stringLists) {
        this.context = context;
        this.listDatas = listDatas;
        this.stringLists = stringLists;
    }

    /**
     * Leaves both lists null, so only the Show overload that takes its own list fits this
     * constructor.
     */
    public WheelDialog(Context context) {
        this.context = context;
    }

    public void Show(WheelListener listener) {
        pvOptions = new OptionsPickerView.Builder(context,
                new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View view) {
                        if (listDatas.size() > 0) {
                            // options1 is the selected wheel index; the type argument is always an
                            // empty string.
                            listener.callback(stringLists.get(options1), "");
                        }
                    }
                })
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .setOutSideCancelable(false)
                .build();
        pvOptions.setPicker(stringLists);
        pvOptions.show();
    }

    public void Show(WheelListener listener, List<String> stringLists) {
        // Shows nothing, and keeps any earlier pvOptions, when the list is null or empty.
        if (stringLists != null && stringLists.size() > 0) {
            pvOptions = new OptionsPickerView.Builder(context,
                    new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3, View view) {
                            // Reads the list passed to this call, not the field of the same name.
                            listener.callback(stringLists.get(options1), "");
                        }
                    })
                    .setDividerColor(Color.BLACK)
                    .setTextColorCenter(Color.BLACK)
                    .setContentTextSize(20)
                    .setOutSideCancelable(false)
                    .build();
            pvOptions.setPicker(stringLists);
            pvOptions.show();
        }
    }

    public void dismiss() {
        // Needs an earlier Show call that built pvOptions; before that the field is null.
        pvOptions.dismiss();
    }


}
