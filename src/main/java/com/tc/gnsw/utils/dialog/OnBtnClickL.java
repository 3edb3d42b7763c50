/*
 * Callback contract with a single no-argument method run when a dialog button is clicked.
 */
package com.tc.gnsw.utils.dialog;

public interface OnBtnClickL {
    void onBtnClick();
}
