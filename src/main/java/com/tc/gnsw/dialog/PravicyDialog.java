/*
 * Builds the privacy policy as a platform AlertDialog inside the CommonDialog fragment. Its close
 * button dismisses the fragment, not just the inner dialog.
 */
package com.tc.gnsw.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.tc.gnsw.R;

/**
 * Shows the privacy policy, opened from the link in AgreementDialog; its button closes it.
 */
public class PravicyDialog extends CommonDialog {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.privacy_policy)
                .setPositiveButton(R.string.close, (dialog, which) -> dismiss())
                .create();
    }

    public static void showDialog(FragmentManager fragmentManager) {
        // The class's simple name is the fragment tag, so every instance is shown under the same
        // tag.
        new PravicyDialog().show(fragmentManager, PravicyDialog.class.getSimpleName());
    }
}
