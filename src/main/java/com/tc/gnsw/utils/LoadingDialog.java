/*
 * Keeps one progress dialog in a static field tied to the context that asked for it. getInstance
 * reuses it while the same context asks and builds a new one when another context asks. show and
 * hide on the returned object therefore act on the same dialog.
 */
package com.tc.gnsw.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.tc.gnsw.R;

/**
 * The progress dialog shown while a photo uploads; one per screen.
 */
public class LoadingDialog {

    private static LoadingDialog instance;
    private final Context context;
    private final ProgressDialog dialog;

    private LoadingDialog(Context context) {
        this.context = context;
        dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.loading));
        // Not cancellable, so neither the back key nor a touch outside closes it; only hide does.
        dialog.setCancelable(false);
    }

    public static LoadingDialog getInstance(Context context) {
        // Identity decides, not equals: a different Activity gets a new dialog and the old one is
        // no longer referenced here.
        if (instance == null || instance.context != context) {
            instance = new LoadingDialog(context);
        }
        return instance;
    }

    public void show() {
        dialog.show();
    }

    public void hide() {
        dialog.dismiss();
    }
}
