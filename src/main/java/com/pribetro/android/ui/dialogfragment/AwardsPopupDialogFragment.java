/*
 * Shows a frameless popup with a transparent theme, giving the title and message for an
 * awarded-points event. newInstance puts the event ordinal, the texts and the auto-close flag into
 * the fragment arguments, and onCreate reads them back into fields for onCreateView. With
 * autoClose set, the thanks button is hidden and a Handler dismisses the popup after 1500 ms;
 * otherwise the button dismisses it. onDestroyView removes any pending timer. However the popup
 * closes, onDismiss looks at the event and, for SnapPosting, opens the invite-friends dialog or,
 * if that is turned off, runs the NiceSnap tutorial while tutorial part two is unfinished.
 */
package com.pribetro.android.ui.dialogfragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pribetro.android.R;
import com.pribetro.android.enums.GlobalEnum;
import com.pribetro.android.infrastructure.utils.CADMLog;
import com.pribetro.android.ui.activity.MainFragmentActivity;
import com.pribetro.android.ui.fragment.TutorialFragment;

public class AwardsPopupDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final String LOG_TAG = AwardsPopupDialogFragment.class.getSimpleName();

    /**
     * Bundle keys that newInstance writes and onCreate reads back, so both sides must use the same
     * constant.
     */
    private static final String EXTRA_KEY_AWARD_EVENT_VALUE = "extra_key_award_event_value";
    private static final String EXTRA_KEY_TITLE = "extra_key_title";
    private static final String EXTRA_KEY_MESSAGE = "extra_key_message";
    private static final String EXTRA_KEY_AUTO_CLOSE = "extra_key_auto_close";
    /**
     * Milliseconds an auto-closing popup stays visible before the Runnable posted in onCreateView
     * dismisses it.
     */
    private static final int AUTO_CLOSE_DELAY = 1500;

    private TextView mTitleView;
    private TextView mMessageView;
    private Button mButtonView;
    /**
     * Ordinal of a GlobalEnum.PointsAwardedEvent value; onDismiss compares it with
     * SnapPosting.ordinal() to pick the follow-up screen.
     */
    private int mAwardEventValue;
    private String mTitle;
    private String mMessage;
    private boolean mAutoClose;
    /** Runs the auto-close timer. */
    private final Handler mHandler = new Handler();

    /**
     * Creates AwardsPopupDialogFragment object and return reference it.
     */
    public static AwardsPopupDialogFragment newInstance(int awardEventValue, String title, String message, boolean autoClose) {
        AwardsPopupDialogFragment fragment = new AwardsPopupDialogFragment();

        Bundle args = new Bundle();
        args.putInt(EXTRA_KEY_AWARD_EVENT_VALUE, awardEventValue);
        args.putString(EXTRA_KEY_TITLE, title);
        args.putString(EXTRA_KEY_MESSAGE, message);
        args.putBoolean(EXTRA_KEY_AUTO_CLOSE, autoClose);
        // Values are kept as arguments rather than only in fields, so the framework restores them
        // when it recreates the fragment, for example after a rotation.
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.actionDialogStyleTransparent);
        setCancelable(true);

        // A failure here is only logged. With null arguments, the first getInt throws and every
        // field keeps its default (0, null, false), so the popup shows empty texts and a visible
        // button.
        try {
            mAwardEventValue = getArguments().getInt(EXTRA_KEY_AWARD_EVENT_VALUE);
            mTitle = getArguments().getString(EXTRA_KEY_TITLE);
            mMessage = getArguments().getString(EXTRA_KEY_MESSAGE);
            mAutoClose = getArguments().getBoolean(EXTRA_KEY_AUTO_CLOSE);
        } catch (Exception ex) {
            CADMLog.e(LOG_TAG, ex.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(true);
        }

        View fragmentView = inflater.inflate(R.layout.fragment_dialog_awards, container, false);
        mTitleView = (TextView) fragmentView.findViewById(R.id.title);
        mMessageView = (TextView) fragmentView.findViewById(R.id.message);
        mTitleView.setText(mTitle);
        mMessageView.setText(mMessage);

        mButtonView = (Button) fragmentView.findViewById(R.id.button_thanks);

        // An auto-closing popup needs no button. The delayed Runnable can fire after the activity
        // has saved its state, which is why it calls dismissAllowingStateLoss instead of dismiss.
        if (mAutoClose) {
            mButtonView.setVisibility(View.GONE);
            mHandler.postDelayed(new Runnable() {
                @Override public void run() {
                    dismissAllowingStateLoss();
                }
            }, AUTO_CLOSE_DELAY);
        } else {
            mButtonView.setVisibility(View.VISIBLE);
            mButtonView.setOnClickListener(this);
        }

        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        // The timer goes with the view; a recreated popup starts its own.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.button_thanks:
                dismiss();
                break;
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {

        // Failures are only logged, for example a host that is not a MainFragmentActivity or a
        // null activity, and super.onDismiss still runs afterwards.
        try {

            MainFragmentActivity activity = (MainFragmentActivity) getActivity();
            // Only SnapPosting leads to a follow-up; any other event just closes. The invite
            // dialog is opened with shareFragment as its origin, so its later button can continue
            // into the same NiceSnap tutorial.
            if (mAwardEventValue == GlobalEnum.PointsAwardedEvent.SnapPosting.ordinal()) {

                if (activity.mSharedPreferencesConfig.getIsDisplayInviteFriends()) {
                    activity.openInviteDialogFragment(InviteFriendsDialogFragment.OpenedFrom.shareFragment.ordinal());
                } else {
                    if (!activity.mSharedPreferencesConfig.getTutorialPartTwoCompleted()) {
                        ((MainFragmentActivity) getActivity()).runTutorial(TutorialFragment.TutorialMode.NiceSnap);
                    }
                }
            }
        } catch (Exception ex) {
            CADMLog.e(LOG_TAG, ex.getMessage());
        }

        super.onDismiss(dialog);
    }
}
