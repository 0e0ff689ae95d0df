/*
 * Lets the user mark their friends list as public or private with two toggle buttons that act as a
 * pair. onCreate gets the SharedPreferencesConfig. onCreateView checks the button that matches the
 * stored User's friendsListPublic flag, where "1" means public, and only then attaches the
 * listeners, so the initial setChecked does not fire them. A tap that checks one button unchecks
 * the other, writes the new flag back to the stored User, reports it to the target fragment and
 * closes the dialog.
 */
package com.pribetro.android.ui.dialogfragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.pribetro.android.R;
import com.pribetro.android.config.SharedPreferencesConfig;
import com.pribetro.android.data.model.pribetro.User;

public class FriendsListSettingsDialog extends DialogFragment implements
        CompoundButton.OnCheckedChangeListener {

    public final static String TAG = FriendsListSettingsDialog.class.getSimpleName();

    private ToggleButton mPublicButton;
    private ToggleButton mPrivateButton;

    private SharedPreferencesConfig mSharedPreferencesConfig;




    /**
     * Implemented by the target fragment to receive the new state: "1" for public, "0" for
     * private.
     */
    public interface OnFriendListSettingsUpdate
    {
        public void onFriendListSettingsUpdate(String friendsListState);
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSharedPreferencesConfig = SharedPreferencesConfig.from(getActivity());
    }


    public static FriendsListSettingsDialog newInstance() {
        FriendsListSettingsDialog frg = new FriendsListSettingsDialog();

        Bundle args = new Bundle();
        frg.setArguments(args);

        return frg;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();

        // Requires the fragment to be shown as a dialog, since the title is set on getDialog().
        dialog.setTitle(R.string.keep_friends_list);
        View frgView = inflater.inflate(R.layout.friends_list_settings_dialog, container, false);

        if (frgView == null)
            return null;

        User user = mSharedPreferencesConfig.getUserData();
        // With no stored user there is nothing to show, so the dialog closes at once; the view is
        // still returned, with no listeners attached.
        if (user == null)
        {
            dismiss();
            return frgView;
        }

        // Any value other than "1" counts as private.
        boolean friendsListPublic = user.getFriendsListPublic().equals("1");


        mPublicButton = (ToggleButton) frgView.findViewById(R.id.public_button);
        // Checked before the listener is attached, so this initial state triggers no save or
        // dismiss.
        if (friendsListPublic)
            mPublicButton.setChecked(true);

        mPublicButton.setOnCheckedChangeListener(this);

        mPrivateButton = (ToggleButton) frgView.findViewById(R.id.private_button);
        if (!friendsListPublic)
            mPrivateButton.setChecked(true);

        mPrivateButton.setOnCheckedChangeListener(this);

        return frgView;
    }




    @Override
    public final void onCheckedChanged(CompoundButton  compoundButton, boolean isChecked) {

        User user;
        
        // The other button's listener is removed before that button is unchecked, so
        // setChecked(false) does not re-enter this method and save or dismiss again. Tapping the
        // already checked button unchecks it (isChecked false), saves nothing, and still closes
        // the dialog.
        switch (compoundButton.getId()) {

            case R.id.public_button:
                if(isChecked) {
                    mPrivateButton.setOnCheckedChangeListener(null);
                    mPrivateButton.setChecked(false);

                    // The user is read fresh from preferences, changed and written back, so the
                    // stored copy holds the new flag.
                    user = mSharedPreferencesConfig.getUserData();
                    user.setFriendsListPublic("1");
                    mSharedPreferencesConfig.setUserData(user);

                    sendUpdate("1");
                }

                dismiss();
                break;

            case R.id.private_button:
                if(isChecked) {
                    mPublicButton.setOnCheckedChangeListener(null);
                    mPublicButton.setChecked(false);

                    user = mSharedPreferencesConfig.getUserData();
                    user.setFriendsListPublic("0");
                    mSharedPreferencesConfig.setUserData(user);

                    sendUpdate("0");
                }

                dismiss();
                break;
        }
    }

    private void  sendUpdate(String friendListState)
    {
        // Reports only when a target fragment is set and implements the interface; otherwise the
        // change is saved but not reported.
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null && targetFragment instanceof OnFriendListSettingsUpdate)
        {
            ((OnFriendListSettingsUpdate)targetFragment).onFriendListSettingsUpdate(friendListState);
        }
    }

}
