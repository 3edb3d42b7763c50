/*
 * Dialog built from a given theme and layout resource. The layout is applied at construction, and
 * taps outside the dialog do not cancel it.
 */
package com.tc.gnsw.utils.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 *  描述：自定义升级对话框
 */
public class UpdateBaseDialog extends Dialog {
    private int layoutRes;//布局文件

    public UpdateBaseDialog(Context context, int theme, int layoutRes) {
        super(context, theme);
        setContentView(layoutRes);
        this.layoutRes = layoutRes;
        setCanceledOnTouchOutside(false);
    }

}
