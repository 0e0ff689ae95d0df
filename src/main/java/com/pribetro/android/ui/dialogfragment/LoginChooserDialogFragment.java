/*
 * Offers login choices (Facebook, log in, create new, cancel) in a frameless, transparent popup
 * and passes the tapped button's view id to a listener. The listener is set with
 * setOnLoginChooserClickedListener after newInstance and is held only in a field, so a fragment
 * recreated by the framework has none. Every button, cancel included, dismisses the popup first,
 * leaving the listener to tell the ids apart.
 */
package com.pribetro.android.ui.dialogfragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pribetro.android.R;
import com.pribetro.android.infrastructure.utils.CADMLog;

public class LoginChooserDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final String LOG_TAG = LoginChooserDialogFragment.class.getSimpleName();

    /**
     * Null until set and again after onDestroy; onClick skips the callback while it is null.
     */
    private OnLoginChooserClickedListener mLoginChooserListener;

    public interface OnLoginChooserClickedListener {
        public void onLoginChooserClicked(int viewId);
    }

    /**
     * Creates LoginChooserDialogFragment object and return reference it.
     */
    public static LoginChooserDialogFragment newInstance() {
        LoginChooserDialogFragment fragment = new LoginChooserDialogFragment();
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

        View fragmentView = inflater.inflate(R.layout.fragment_login_chooser, container, false);

        fragmentView.findViewById(R.id.login_chooser_facebook).setOnClickListener(this);
        fragmentView.findViewById(R.id.login_chooser_login).setOnClickListener(this);
        fragmentView.findViewById(R.id.login_chooser_create_new).setOnClickListener(this);
        fragmentView.findViewById(R.id.login_chooser_cancel).setOnClickListener(this);

        return fragmentView;
    }

    @Override
    public void onDestroy() {

        mLoginChooserListener = null;

        super.onDestroy();
    }

    @Override
    public void onClick(View view) {

        try {

            // Dismissing first means the popup closes even with no listener set, or when the
            // callback throws, which is only logged.
            dismiss();
            if (mLoginChooserListener != null) {

                mLoginChooserListener.onLoginChooserClicked(view.getId());
            }

        } catch (Exception ex) {
            CADMLog.e(LOG_TAG, ex.getMessage());
        }
    }

    public void setOnLoginChooserClickedListener(OnLoginChooserClickedListener onLoginChooserClickedListener) {
        mLoginChooserListener = onLoginChooserClickedListener;
    }
}
