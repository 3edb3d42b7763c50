/*
 * A DialogFragment base that blocks showing the same instance twice and forwards dialog key events
 * to an optional listener. Both show overloads end in the transaction version. It adds the
 * fragment only when it is neither attached nor on screen, and it reports failures to an optional
 * ExceptionListener. Key handling is set through setOnKeyListener and wired up in onStart.
 */
package com.tc.gnsw.dialog;

import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class CommonDialog extends DialogFragment implements DialogInterface.OnKeyListener {

    private ExceptionListener mExceptionListener;

    protected DialogInterface.OnKeyListener mKeyListener;

    protected interface ExceptionListener {
        /**
         * called when showing the dialog fails
         *
         * @param exception the failure
         */
        void onExceptionHappen(Exception exception);

    }

    protected void setOnExceptionListener(ExceptionListener listener) {
        mExceptionListener = listener;
    }



    public void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        this.mKeyListener = onKeyListener;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog hands its keys to onKey, which passes them on to mKeyListener
        if (getDialog() != null) {
            getDialog().setOnKeyListener(this);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        // Routes through the guarded overload below instead of the stock show.
        show(ft, tag);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Any sign that the fragment is already shown or leaving skips the add and reports a
        // generic exception.
        if (!this.isResumed() && !this.isAdded() && !this.isVisible() && !this.isRemoving() && !this.isDetached()) {
            try {
                // commitAllowingStateLoss lets the add go through after the host has saved its
                // state, instead of throwing; it returns the commit's id.
                return transaction.add(this, tag).commitAllowingStateLoss();
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), "showDialog Failed", e);
                e.printStackTrace();
                if (mExceptionListener != null) {
                    mExceptionListener.onExceptionHappen(e);
                }
            }
        } else if (mExceptionListener != null) {
            mExceptionListener.onExceptionHappen(new Exception("showDialog Failed"));
        }
        // -1 means nothing was committed, either because the dialog was already shown or because
        // the add threw.
        return -1;
    }


    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // With no listener this returns false, so the dialog handles the key itself.
        return mKeyListener != null && mKeyListener.onKey(dialog, keyCode, event);
    }
}
