/*
 * Shows a frameless, transparent how-to-rate popup with an OK button and a don't-show-again
 * checkbox. Pressing OK stores the opt-out in the activity's SharedPreferencesConfig when the box
 * is checked, then dismisses. Closing through back or an outside touch saves nothing.
 */
package com.pribetro.android.ui.dialogfragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.pribetro.android.R;
import com.pribetro.android.infrastructure.utils.CADMLog;
import com.pribetro.android.ui.activity.BaseFragmentActivity;

public class HowToRateDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final String LOG_TAH = HowToRateDialogFragment.class.getSimpleName();

    private CheckBox mChkDontShow;

    /**
     * Creates HowToRateDialogFragment object and return reference it.
     */
    public static HowToRateDialogFragment newInstance() {
        HowToRateDialogFragment fragment = new HowToRateDialogFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.actionDialogStyleTransparent);
        setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(true);
        }

        View fragmentView = inflater.inflate(R.layout.fragment_dialog_how_to_rate, container, false);
        fragmentView.findViewById(R.id.button_ok).setOnClickListener(this);

        mChkDontShow = (CheckBox) fragmentView.findViewById(R.id.check_dont_display);

        return fragmentView;

    }

    @Override
    public void onDestroy() {

        mChkDontShow = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {

        // The cast requires a BaseFragmentActivity host. Any exception is only logged, and because
        // dismiss comes after the cast, the popup then stays open.
        try {
            switch (view.getId()) {
                case R.id.button_ok:
                    // Only a checked box writes the preference, so an unchecked box leaves any
                    // earlier opt-out in place rather than clearing it.
                    if (mChkDontShow.isChecked()) {
                        ((BaseFragmentActivity) getActivity()).mSharedPreferencesConfig.setIsHowToRateDisabled(true);
                    }
                    dismiss();
                    break;
            }
        } catch (Exception ex) {
            CADMLog.e(LOG_TAH, ex.getMessage());
        }
    }
}
