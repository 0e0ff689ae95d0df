/*
 * Shows a profile's "About Me" tab, either for the signed-in user (editable) or for another user
 * (read-only). onCreate picks the mode from whether a profile response came in the arguments. It
 * then takes the user data from the passed response or from the host activity. onCreateView wires
 * listeners and starts a devices request whose response fills the camera spinner; setData fills
 * the fields when the fragment is shown again. On hide or pause, updateProfile reads the fields
 * and sends an update request, and its response is stored on the activity before the parent
 * fragment refreshes.
 */
package com.pribetro.android.ui.fragments.me;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.pribetro.android.R;
import com.pribetro.android.config.WSConfig;
import com.pribetro.android.data.factory.RequestFactory;
import com.pribetro.android.data.model.pribetro.User;
import com.pribetro.android.data.model.pribetro.response.GetDevicesResponse;
import com.pribetro.android.data.model.pribetro.response.GetProfileResponse;
import com.pribetro.android.data.model.pribetro.response.LoginResponse;
import com.pribetro.android.data.request.RequestManager;
import com.pribetro.android.infrastructure.listener.RequestListener;
import com.pribetro.android.infrastructure.request.Request;
import com.pribetro.android.infrastructure.utils.CADMLog;
import com.pribetro.android.ui.activity.BaseFragmentActivity;
import com.pribetro.android.ui.dialogfragment.GeneralDialogHostDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Tab "About Me"
 */
public class MeTabAboutMeFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener,
        RequestListener {
    private static final String LOG_TAG = MeTabAboutMeFragment.class.getSimpleName();
    /**
     * Argument key for the serialized profile response; a null value under this key selects
     * own-profile mode in onCreate.
     */
    private static final String KEY_PROFILE_RESPONSE = "key_profile_response";
    /**
     * Tag of the location dialog, used to find and remove an earlier instance before a new one is
     * shown.
     */
    private static final String DIALOG_TAG = "AboutMeDialog";
    /**
     * Tag of the alert dialog host, used the same way as DIALOG_TAG so only one alert is kept.
     */
    private static final String GENERAL_ALERT_DIALOG_TAG = "general_alert_dialog_tag";

    /**
     * Filled asynchronously when the devices response arrives; empty until then.
     */
    private Spinner mSpinnerDevices;

    private GetProfileResponse mProfileResponse;
    private User mUserData;
    private View mFragmentView;
    /**
     * True when no profile was passed in; set once in onCreate and decides editability, field
     * visibility and whether pause saves.
     */
    private boolean mIsUserOwnData;
    /**
     * Id from the last setLocationResult call; stays null until a location is chosen, and
     * updateProfile sends it as location_id.
     */
    private String mChosenLocationId;

    /**
     * Factory method
     * 
     * @param mProfileResponse
     *            - a user Profile's response
     * @return new "About Me" fragment
     */
    public static MeTabAboutMeFragment newInstance(GetProfileResponse mProfileResponse) {
        MeTabAboutMeFragment fragment = new MeTabAboutMeFragment();

        Bundle args = new Bundle();
        // Passing null here is how a caller asks for the signed-in user's own profile.
        args.putSerializable(KEY_PROFILE_RESPONSE, mProfileResponse);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments to be set, as newInstance does; getArguments() would otherwise be
        // null and this line would throw.
        mProfileResponse = (GetProfileResponse) getArguments().getSerializable(KEY_PROFILE_RESPONSE);

        // No passed profile means the tab shows the signed-in user.
        mIsUserOwnData = mProfileResponse == null;

        // check if this is user's profile or not
        if (mIsUserOwnData) {
            // The host must be a BaseFragmentActivity, which holds the own user data and profile
            // response.
            mUserData = ((BaseFragmentActivity) getActivity()).getUserData();
            mProfileResponse = ((BaseFragmentActivity) getActivity()).getProfileResponse();
        } else {
            // Another user's data comes only from the response passed to newInstance.
            mUserData = mProfileResponse.getUser();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.fragment_tab_me_about, container, false);

        // Location has both a click and a focus listener: when the field gains focus,
        // onFocusChange opens the dialog, and a click opens it again while the field already has
        // focus.
        mFragmentView.findViewById(R.id.txt_location).setOnClickListener(this);
        mFragmentView.findViewById(R.id.txt_location).setOnFocusChangeListener(this);
        mFragmentView.findViewById(R.id.txt_email).setOnFocusChangeListener(this);

        mSpinnerDevices = (Spinner) mFragmentView.findViewById(R.id.spinner_camera);

        // Sent on every view creation; onRequestFinished handles the result under
        // REQUEST_TYPE_GET_DEVICES.
        performGetDevicesRequest();

        return mFragmentView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {

            // Unlike onPause, this save is not limited to own data; updateProfile's email check
            // decides whether a request is sent.
            if (mUserData != null) {
                updateProfile();
            }
        } else {
            // Reloads data on show so edits saved elsewhere through the activity appear before
            // setData fills the views.
            if (mIsUserOwnData) {
                mUserData = ((BaseFragmentActivity) getActivity()).getUserData();
                mProfileResponse = ((BaseFragmentActivity) getActivity()).getProfileResponse();
            } else {
                mUserData = mProfileResponse.getUser();
            }

            setData();
        }
    }

    @Override
    public void onPause() {
        // Only the own profile is saved on pause; another user's profile is never sent from here.
        if (mIsUserOwnData) {
            updateProfile();
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {

        // Drops view and data references; a response arriving afterwards hits these nulls, and the
        // exception is logged in onRequestFinished.
        mFragmentView = null;
        mUserData = null;
        mProfileResponse = null;

        mSpinnerDevices = null;

        super.onDestroy();
    }

    @Override
    public <T> void onRequestFinished(Map<String, Object> extraData, int requestType, T object) {
        // Request types other than these two are ignored.
        switch (requestType) {
        case WSConfig.REQUEST_TYPE_GET_DEVICES:
            // get devices response
            try {
                GetDevicesResponse devicesResponse = (GetDevicesResponse) object;

                // A null response or device list leaves the spinner as it was.
                if (devicesResponse != null && devicesResponse.getDevices() != null) {
                    final int count = devicesResponse.getDevices().size();

                    List<String> devices = new ArrayList<String>();
                    for (int i = 0; i < count; i++) {
                        // Names are added in server order, so a spinner position equals the
                        // device's index in the response list.
                        devices.add(devicesResponse.getDevices().get(i).getDevice_name());
                    }

                    ArrayAdapter<String> devicesAdapter = new ArrayAdapter<String>(getActivity(),
                            android.R.layout.simple_spinner_dropdown_item, devices);
                    mSpinnerDevices.setAdapter(devicesAdapter);
                    // getPosition matches the user's stored device name against the list; for
                    // names ["A","B"] and a stored "B" it returns 1. If no name matches, it
                    // returns -1.
                    mSpinnerDevices.setSelection(devicesAdapter.getPosition(mUserData.getDevices()));
                }
            } catch (Exception ex) {
                // Also catches a wrong response type or a detached fragment; the spinner then
                // stays unchanged.
                CADMLog.e(LOG_TAG, ex.getMessage());
            }

            break;
        case WSConfig.REQUEST_TYPE_UPDATE_PROFILE:
            // update user's profile
            try {
                // The update endpoint answers with a LoginResponse whose user replaces the local
                // copy.
                LoginResponse loginResponse = (LoginResponse) object;

                // Stored on the activity first, so a later onHiddenChanged or onCreate in own mode
                // reads the updated user.
                mUserData = loginResponse.getUser();

                // set user data
                ((BaseFragmentActivity) getActivity()).setUserData(mUserData);

                // update user's data
                ((MeTabMainFragment) getParentFragment()).refreshUserData();
                ((MeTabMainFragment) getParentFragment()).setProfileSection(true);
            } catch (final Exception ex) {
                // A parent that is not a MeTabMainFragment ends up here, after the activity
                // already holds the new data.
                CADMLog.e(LOG_TAG, ex.getMessage());
            }

            break;
        }
    }

    @Override
    public <T> void onRequestFinishedWithErrors(int requestType, T object, String errorMessage) {
        // Failures only log; the fields keep what the user typed and nothing is retried.
        CADMLog.e(LOG_TAG, "Finished with errors: " + errorMessage);
    }

    @Override
    public <T> void onRequestFinishedWithUnknownError(int requestType, T object, String errorMessage) {
        CADMLog.e(LOG_TAG, "Finished with unknown error: " + errorMessage);
    }

    @Override
    public void onRequestConnectionError(int requestType, String errorMessage) {
        CADMLog.e(LOG_TAG, "Connection error: " + errorMessage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Other views have no click behaviour here.
        case R.id.txt_location:
            displayChooseLocationDialog();
            break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Another user's profile gets no validation or location dialog, since its fields are
        // read-only.
        if (mIsUserOwnData) {
            switch (v.getId()) {
            case R.id.txt_email:
                // check if field removed his focus
                if (!hasFocus) {
                    String email = ((EditText) mFragmentView.findViewById(R.id.txt_email)).getText().toString();

                    // check if email entered is valid
                    if (!isMailValid(email)) {
                        displayAlertDialog("Error", "Invalid Email");
                    }
                }

                break;

            case R.id.txt_location:
                // check if field gained his focus
                if (hasFocus) {
                    displayChooseLocationDialog();
                }

                break;
            }
        }
    }

    /**
     * Method for performing get devices request
     */
    private void performGetDevicesRequest() {
        try {
            // Any failure here, such as a host of another type, is logged and the spinner simply
            // stays empty.
            RequestManager requestManager = ((BaseFragmentActivity) getActivity()).mRequestManager;
            RequestQueue queue = requestManager.getRequestQueue();

            Request request = RequestFactory.buildGetDevicesRequest();
            requestManager.performRequest(null, request, queue, this);
        } catch (Exception ex) {
            CADMLog.e(LOG_TAG, ex.getMessage());
        }
    }

    /**
     * Method for performing a request for updating user's profile data
     */
    private void performUpdateProfile(String email, String first_name, String last_name, String address_1,
            String address_2, String zip, String marketing_prefs, String devices, String activities,
            String busy_doing, String motto, String skill_level, String tags, String friends_list_public, String lat,
            String lng, String location_id, String team) {
        // Not wrapped in try; updateProfile's catch handles exceptions thrown here.
        RequestManager requestManager = ((BaseFragmentActivity) getActivity()).mRequestManager;
        RequestQueue queue = requestManager.getRequestQueue();

        // Authenticates with the API key of the current mUserData, which the update response then
        // replaces.
        Request request = RequestFactory.buildUpdateProfileRequest(mUserData.getApiKey(), email, first_name, last_name,
                address_1, address_2, zip, marketing_prefs, devices, activities, busy_doing, motto, skill_level, tags,
                friends_list_public, lat, lng, location_id, team);
        requestManager.performRequest(null, request, queue, this);
    }

    /**
     * Setting data for fragment's views
     */
    private void setData() {
        try {
            // The stored skill level is matched to an entry of skill_levels_array; getPosition
            // gives -1 when the text is not one of the entries.
            String skillLevel = mUserData.getSkillLevel();
            int skillLevelIndex;

            // The skill adapter is created here, so the skill spinner has no items until setData
            // has run.
            Spinner spinnerSkillLevel = (Spinner) mFragmentView.findViewById(R.id.spinner_skill_level);
            ArrayAdapter<CharSequence> adapterSkillLevel = ArrayAdapter.createFromResource(getActivity(),
                    R.array.skill_levels_array, android.R.layout.simple_spinner_dropdown_item);

            spinnerSkillLevel.setAdapter(adapterSkillLevel);
            skillLevelIndex = adapterSkillLevel.getPosition(skillLevel);

            ((EditText) mFragmentView.findViewById(R.id.txt_user_name)).setText(mUserData.getUsername());
            // Read-only mode makes text fields unfocusable and clears hints so empty values show
            // blank.
            if (!mIsUserOwnData) {
                ((EditText) mFragmentView.findViewById(R.id.txt_user_name)).setFocusable(false);
                ((EditText) mFragmentView.findViewById(R.id.txt_user_name)).setHint("");
            }

            // Email, first and last name are hidden entirely for other users, label and field
            // both.
            if (mIsUserOwnData) {
                ((EditText) mFragmentView.findViewById(R.id.txt_email)).setText(mUserData.getEmail());
            } else {
                ((TextView) mFragmentView.findViewById(R.id.label_email)).setVisibility(View.GONE);
                ((EditText) mFragmentView.findViewById(R.id.txt_email)).setVisibility(View.GONE);
            }

            if (mIsUserOwnData) {
                ((EditText) mFragmentView.findViewById(R.id.txt_first_name)).setText(mUserData.getFirstName());
            } else {
                ((TextView) mFragmentView.findViewById(R.id.label_first_name)).setVisibility(View.GONE);
                ((EditText) mFragmentView.findViewById(R.id.txt_first_name)).setVisibility(View.GONE);
            }

            if (mIsUserOwnData) {
                ((EditText) mFragmentView.findViewById(R.id.txt_last_name)).setText(mUserData.getLastName());
            } else {
                ((TextView) mFragmentView.findViewById(R.id.label_last_name)).setVisibility(View.GONE);
                ((EditText) mFragmentView.findViewById(R.id.txt_last_name)).setVisibility(View.GONE);
            }

            ((EditText) mFragmentView.findViewById(R.id.txt_location)).setText(mUserData.getLocationName());
            // Read-only location loses its click listener and focus, so neither path in onClick or
            // onFocusChange opens the dialog.
            if (!mIsUserOwnData) {
                ((EditText) mFragmentView.findViewById(R.id.txt_location)).setOnClickListener(null);
                ((EditText) mFragmentView.findViewById(R.id.txt_location)).setFocusable(false);
                ((EditText) mFragmentView.findViewById(R.id.txt_location)).setClickable(false);
                ((EditText) mFragmentView.findViewById(R.id.txt_location)).setHint("");
            }

            ((EditText) mFragmentView.findViewById(R.id.txt_busy)).setText(mUserData.getBusyDoing());
            if (!mIsUserOwnData) {
                ((EditText) mFragmentView.findViewById(R.id.txt_busy)).setFocusable(false);
                ((EditText) mFragmentView.findViewById(R.id.txt_busy)).setHint("");
            }

            // The camera spinner keeps its adapter but cannot be opened for another user.
            if (!mIsUserOwnData) {
                ((Spinner) mFragmentView.findViewById(R.id.spinner_camera)).setFocusable(false);
                ((Spinner) mFragmentView.findViewById(R.id.spinner_camera)).setClickable(false);
            }

            ((EditText) mFragmentView.findViewById(R.id.txt_motto)).setText(mUserData.getMotto());
            if (!mIsUserOwnData) {
                ((EditText) mFragmentView.findViewById(R.id.txt_motto)).setFocusable(false);
                ((EditText) mFragmentView.findViewById(R.id.txt_motto)).setHint("");
            }

            ((EditText) mFragmentView.findViewById(R.id.txt_activities)).setText(mUserData.getActivities());
            if (!mIsUserOwnData) {
                ((EditText) mFragmentView.findViewById(R.id.txt_activities)).setFocusable(false);
                ((EditText) mFragmentView.findViewById(R.id.txt_activities)).setHint("");
            }

            // Selection is applied after the adapter was set above.
            spinnerSkillLevel.setSelection(skillLevelIndex);
            if (!mIsUserOwnData) {
                spinnerSkillLevel.setFocusable(false);
                spinnerSkillLevel.setClickable(false);
            }

            ((EditText) mFragmentView.findViewById(R.id.txt_tags)).setText(mUserData.getTags());
            if (!mIsUserOwnData) {
                ((EditText) mFragmentView.findViewById(R.id.txt_tags)).setFocusable(false);
                ((EditText) mFragmentView.findViewById(R.id.txt_tags)).setHint("");
            }

        } catch (Exception ex) {
            // Any failure leaves the remaining fields unfilled from that point on.
            CADMLog.e(LOG_TAG, ex.getMessage());
        }
    }

    /**
     * Sets the location chosen by the user
     * 
     * @param locationName
     *            - name of chosen location
     * @param locationId
     *            - id of chosen location
     */
    public void setLocationResult(String locationName, String locationId) {
        // set the current location textbox new value
        ((EditText) mFragmentView.findViewById(R.id.txt_location)).setText(locationName);

        // set the chosen location id
        this.mChosenLocationId = locationId;
    }

    /**
     * Method for displaying Choose location dialog
     */
    private void displayChooseLocationDialog() {
        try {
            // Replaces any previous location dialog with the same tag in one transaction.
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            Fragment prev = getChildFragmentManager().findFragmentByTag(DIALOG_TAG);
            if (prev != null) {
                fragmentTransaction.remove(prev);
            }

            // Adds the transaction to the back stack, so Back reverses the show.
            fragmentTransaction.addToBackStack(null);

            // setLocationResult receives the chosen name and id.
            ChooseLocationFragment dialogChooseLocationFragment = ChooseLocationFragment.newInstance();
            dialogChooseLocationFragment.show(fragmentTransaction, DIALOG_TAG);
        } catch (Exception ex) {
            CADMLog.e(LOG_TAG, ex.getMessage());
        }
    }

    /**
     * Method for validating entered data and update user's profile
     */
    private void updateProfile() {
        try {
            // The email check gates the whole save: an empty or invalid address sends nothing, and
            // no alert is shown from here.
            final String email = ((EditText) mFragmentView.findViewById(R.id.txt_email)).getText().toString();

            // check if email entered is valid
            if (isMailValid(email)) {
                final String firstName = ((EditText) mFragmentView.findViewById(R.id.txt_first_name)).getText()
                        .toString();
                final String lastName = ((EditText) mFragmentView.findViewById(R.id.txt_last_name)).getText()
                        .toString();
                // Null unless a location was chosen in this fragment instance; the field's
                // displayed text is not sent.
                final String location = mChosenLocationId;
                final String status = ((EditText) mFragmentView.findViewById(R.id.txt_busy)).getText().toString();
                // getSelectedItem returns null while the camera spinner has no adapter or items,
                // for example before the devices response arrives. The device is then sent as
                // null, like the fields this screen doesn't edit.
                final Object camera = ((Spinner) mFragmentView.findViewById(R.id.spinner_camera)).getSelectedItem();
                final String device = camera == null ? null : camera.toString();
                final String motto = ((EditText) mFragmentView.findViewById(R.id.txt_motto)).getText().toString();
                final String activities = ((EditText) mFragmentView.findViewById(R.id.txt_activities)).getText()
                        .toString();
                // If setData never ran, this spinner has no adapter, getSelectedItem returns null
                // and the exception is caught below, so no update is sent.
                final String skillLevel = ((Spinner) mFragmentView.findViewById(R.id.spinner_skill_level))
                        .getSelectedItem().toString();
                final String tags = ((EditText) mFragmentView.findViewById(R.id.txt_tags)).getText().toString();
                // Fields this screen doesn't edit are sent as null.
                final String address_1 = null;
                final String address_2 = null;
                final String zip = null;
                final String marketing_prefs = null;
                final String friends_list_public = null;
                final String lat = null;
                final String lng = null;
                final String team = null;

                // Argument order matters: device fills the devices slot and status fills
                // busy_doing.
                performUpdateProfile(email, firstName, lastName, address_1, address_2, zip, marketing_prefs, device,
                        activities, status, motto, skillLevel, tags, friends_list_public, lat, lng, location, team);
            }
        } catch (Exception ex) {
            CADMLog.e(LOG_TAG, ex.getMessage());
        }
    }

    /**
     * Method for checking if entered email is valid or not
     */
    private boolean isMailValid(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Method for displaying AlertDialog with appropriate message
     * 
     * @param title
     *            - alert dialog title
     * @param message
     *            - alert dialog message
     */
    private void displayAlertDialog(String title, String message) {
        try {
            // A null listener on the "OK" button just dismisses the dialog.
            Dialog dialog = new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
                    .setNegativeButton("OK", null).create();

            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            Fragment prev = getChildFragmentManager().findFragmentByTag(GENERAL_ALERT_DIALOG_TAG);

            if (prev != null) {
                ft.remove(prev);
            }

            ft.addToBackStack(null);

            // The plain AlertDialog is hosted in a dialog fragment, so the child fragment manager
            // handles it under its tag.
            final GeneralDialogHostDialogFragment frag = new GeneralDialogHostDialogFragment();
            frag.setDialog(dialog);
            frag.show(ft, GENERAL_ALERT_DIALOG_TAG);
        } catch (Exception ex) {
            // A failure here means the alert is not shown; only the log records it.
            CADMLog.e(LOG_TAG, ex.getMessage());
        }
    }

}
