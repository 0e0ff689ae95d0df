/*
 * Login screen with username and password fields, a login button, a forgot-password link and a
 * create-account link. Login and sign-up are handed to the host, which must be a
 * LoginFragmentActivity. Forgot-password first asks for confirmation in an AlertDialog. That
 * dialog is wrapped in a dialog-fragment host shown through the child fragment manager. On
 * confirm, a reset request is sent for whatever username is in the field at that moment.
 */
package com.pribetro.android.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pribetro.android.R;
import com.pribetro.android.infrastructure.utils.CADMLog;
import com.pribetro.android.ui.activity.LoginFragmentActivity;
import com.pribetro.android.ui.dialogfragment.GeneralDialogHostDialogFragment;

public class LoginFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = LoginFragment.class.getSimpleName();
    /**
     * Tag used to find and replace an earlier confirmation host before a new one is shown.
     */
    private static final String GENERAL_ALERT_DIALOG_TAG = "general_alert_dialog_tag";
    private EditText mTxtUserName = null;
    private EditText mTxtPassword = null;
    private Button mBtnLogin = null;
    private TextView mBtnForgotPassword = null;
    private TextView mBtnCreateAccount = null;

    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(
                R.layout.fragment_login, container, false);
        mTxtUserName = (EditText) fragmentView.findViewById(R.id.login_username);
        mTxtPassword = (EditText) fragmentView.findViewById(R.id.login_password);
        mBtnLogin = (Button) fragmentView.findViewById(R.id.login_button);
        mBtnForgotPassword = (TextView) fragmentView
                .findViewById(R.id.login_forgot_password);
        mBtnCreateAccount = (TextView) fragmentView
                .findViewById(R.id.login_button_create_one);

        mBtnLogin.setOnClickListener(this);
        mBtnForgotPassword.setOnClickListener(this);
        mBtnCreateAccount.setOnClickListener(this);
        return fragmentView;
    }

    @Override
    public void onDestroy() {
        // The view references are dropped here so the destroyed fragment no longer holds its
        // widgets.
        mTxtUserName = null;
        mTxtPassword = null;
        mBtnLogin = null;
        mBtnForgotPassword = null;
        mBtnCreateAccount = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Any exception in the handlers, including a failed cast of the host activity, is logged
        // and swallowed.
        try {
            switch (v.getId()) {
                case R.id.login_button:
                    ((LoginFragmentActivity) getActivity())
                            .performLoginRequest(null,
                                    mTxtUserName.getText().toString(),
                                    mTxtPassword.getText().toString(), null);
                    break;
                case R.id.login_forgot_password:
                    displayResetConfirmAlertDialog(getResources().
                                    getString(R.string.login_reset_password_title),
                            getResources().
                                    getString(R.string.login_reset_password_message),
                            getResources().
                                    getString(R.string.login_reset_password_yes),
                            getResources().
                                    getString(R.string.login_reset_password_no));
                    break;
                case R.id.login_button_create_one:
                    ((LoginFragmentActivity) getActivity()).
                            loadSignupFragment(null);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            CADMLog.e(TAG, e.getMessage());
        }
    }

    /**
     * The four strings label the dialog. The dialog fragment host owns showing it, so it sits on
     * the child back stack.
     */
    private void displayResetConfirmAlertDialog(
            String title,
            String content,
            String positiveBtnTitle,
            String negativeBtnTitle) {
        try {
            Dialog dialog = new AlertDialog
                    .Builder(getActivity())
                    .setTitle(title)
                    .setMessage(content)
                    .setPositiveButton(
                            positiveBtnTitle,
                            new DialogInterface.OnClickListener() {
                                // The username is read when Yes is pressed, not when the dialog
                                // was built, so edits made meanwhile are used.
                                @Override
                                public void onClick(
                                        final DialogInterface dialog,
                                        final int which) {
                                    ((LoginFragmentActivity) getActivity()).
                                            performResetPasswordRequest
                                                    (mTxtUserName.getText().
                                                            toString());
                                }
                            })
                    .setNegativeButton(
                            negativeBtnTitle,
                            null).create();
            // Removing an existing host with the same tag, in the same transaction, keeps at most
            // one confirmation host under that tag.
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            Fragment prev = getChildFragmentManager()
                    .findFragmentByTag(GENERAL_ALERT_DIALOG_TAG);
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            GeneralDialogHostDialogFragment fragment =
                    new GeneralDialogHostDialogFragment();
            fragment.setDialog(dialog);
            fragment.show(ft, GENERAL_ALERT_DIALOG_TAG);
        } catch (Exception e) {
            CADMLog.e(TAG, e.getMessage());
        }
    }
}
