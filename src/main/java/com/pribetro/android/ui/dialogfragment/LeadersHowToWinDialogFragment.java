/*
 * Builds a plain alert dialog from string resources for the title and message, with one OK button.
 */
package com.pribetro.android.ui.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.pribetro.android.R;

/**
 * Explains how points are earned and how missions and the leaders boards are won.
 */
public class LeadersHowToWinDialogFragment extends DialogFragment {

    /**
     * Takes no arguments, so the fragment needs no saved state to be recreated.
     */
    public static LeadersHowToWinDialogFragment newInstance() {
        return new LeadersHowToWinDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null listener leaves the click to AlertDialog, which simply dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tab_leaders_how_to_win_title)
                .setMessage(R.string.tab_leaders_how_to_win_message)
                .setPositiveButton(R.string.ok_text, null)
                .create();
    }
}
