/*
 * Offers to invite friends through Facebook or Twitter, or later, in a frameless, transparent
 * popup, with a checkbox that controls whether it is shown again. newInstance stores the caller as
 * an OpenedFrom ordinal, which onCreate reads back. The social buttons close the popup. For a
 * logged-in user they mark the invite as called and switch to the ME tab's Friends list for that
 * network; otherwise they open the login chooser. Later continues to the NiceSnap tutorial only
 * when opened from the share fragment. Each dismissal writes the display-invite flag from the
 * checkbox.
 */
package com.pribetro.android.ui.dialogfragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.pribetro.android.R;
import com.pribetro.android.config.SharedPreferencesConfig;
import com.pribetro.android.infrastructure.utils.CADMLog;
import com.pribetro.android.ui.activity.BaseFragmentActivity;
import com.pribetro.android.ui.activity.MainFragmentActivity;
import com.pribetro.android.ui.fragment.TabsFragment;
import com.pribetro.android.ui.fragment.TutorialFragment;
import com.pribetro.android.ui.fragments.me.MeTabMainFragment;
import com.pribetro.android.ui.fragments.me.MeTabMyFriendsFragment;

public class InviteFriendsDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Callers pass ordinals of these constants, so reordering them changes what newInstance's
     * argument and the comparison in onClick mean.
     */
    public enum OpenedFrom {
        leaders,
        me,
        shareFragment,
        Mission
    }

    private static final String LOG_TAG = InviteFriendsDialogFragment.class.getSimpleName();

    private static final String FROM = "from";

    private CheckBox checkBox;

    private int openedFrom;


    public interface OnLoginChooserClickedListener {
        public void onLoginChooserClicked(int viewId);
    }

    /**
     * Creates InviteFriendsDialogFragment object and return reference it.
     *
     * @param from - ordinal of the OpenedFrom value
     */
    public static InviteFriendsDialogFragment newInstance(int from) {
        InviteFriendsDialogFragment fragment = new InviteFriendsDialogFragment();

        Bundle data = new Bundle();
        data.putInt(FROM, from);
        fragment.setArguments(data);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.actionDialogStyleTransparent);
        setCancelable(true);

        // Requires the arguments set by newInstance; with none, getArguments() returns null and
        // this line throws.
        openedFrom = getArguments().getInt(FROM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(true);
        }

        View fragmentView = inflater.inflate(R.layout.fragment_invite_friends, container, false);

        fragmentView.findViewById(R.id.invite_facebook).setOnClickListener(this);
        fragmentView.findViewById(R.id.invite_twitter).setOnClickListener(this);
        fragmentView.findViewById(R.id.invite_later).setOnClickListener(this);


        checkBox = (CheckBox) fragmentView.findViewById(R.id.invite_dont_show);
        // Clicks on the checkbox also reach onClick, but its id matches no case, so its state only
        // matters when onDismiss reads it.
        checkBox.setOnClickListener(this);

        return fragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {

        try {
            switch (view.getId()) {

                case R.id.invite_facebook:
                    dismiss();
                    // The popup closes whether or not the user is logged in. A logged-out user
                    // goes to the login chooser and the invite is not recorded as called.
                    if (((MainFragmentActivity)getActivity()).isUserLoggedIn()) {
                        SharedPreferencesConfig.from(getActivity()).setInviteFriendsAreCalled();
                        ((MainFragmentActivity) getActivity()).mTabsFragment.changeTabTo(TabsFragment.TabName.ME);
                        ((MainFragmentActivity) getActivity()).onTabItemMeClicked(MeTabMainFragment.MeTabs.Friends.ordinal(), MeTabMyFriendsFragment.SocialFriends.facebook);
                    }
                    else{((MainFragmentActivity)getActivity()).displayLoginChooserDialog();}
                    break;

                case R.id.invite_twitter:
                    dismiss();
                    if (((MainFragmentActivity)getActivity()).isUserLoggedIn()) {
                        SharedPreferencesConfig.from(getActivity()).setInviteFriendsAreCalled();
                        ((MainFragmentActivity) getActivity()).mTabsFragment.changeTabTo(TabsFragment.TabName.ME);
                        ((MainFragmentActivity) getActivity()).onTabItemMeClicked(MeTabMainFragment.MeTabs.Friends.ordinal(), MeTabMyFriendsFragment.SocialFriends.twitter);
                    }
                    else{((MainFragmentActivity)getActivity()).displayLoginChooserDialog();}
                    break;

                case R.id.invite_later:
                    dismiss();
                    // Mirrors the awards popup's follow-up: if this invite came after a snap
                    // posting, declining continues to the NiceSnap tutorial unless tutorial part
                    // two is completed.
                    if (openedFrom == OpenedFrom.shareFragment.ordinal()) {
                        SharedPreferencesConfig sharedPreferencesConfig = ((BaseFragmentActivity)getActivity()).mSharedPreferencesConfig;
                        if (!sharedPreferencesConfig.getTutorialPartTwoCompleted()) {
                            ((MainFragmentActivity) getActivity()).runTutorial(TutorialFragment.TutorialMode.NiceSnap);
                        }
                    }
                    break;
            }
        } catch (Exception ex) {
            // Failures are only logged, for example a host that is not a MainFragmentActivity or
            // BaseFragmentActivity.
            CADMLog.e(LOG_TAG, ex.getMessage());
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        SharedPreferencesConfig sharedPreferencesConfig = SharedPreferencesConfig.from(getActivity());

        // Runs for every way of closing, including back and outside touch, so on each close the
        // flag follows the checkbox: checked turns further showings off, and unchecked turns them
        // back on.
        if (checkBox.isChecked()) {
            sharedPreferencesConfig.setIsDisplayInviteFriends(false);
        } else {
            sharedPreferencesConfig.setIsDisplayInviteFriends(true);
        }

        super.onDismiss(dialog);
    }
}
