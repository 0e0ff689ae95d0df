package com.pribetro.android.ui.fragments.me;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.pribetro.android.R;
import com.pribetro.android.config.WSConfig;
import com.pribetro.android.data.factory.RequestFactory;
import com.pribetro.android.data.model.local.WheelItem;
import com.pribetro.android.data.model.pribetro.User;
import com.pribetro.android.data.model.pribetro.response.LoginResponse;
import com.pribetro.android.data.request.RequestManager;
import com.pribetro.android.infrastructure.listener.RequestListener;
import com.pribetro.android.infrastructure.request.Request;
import com.pribetro.android.infrastructure.utils.CADMLog;
import com.pribetro.android.ui.activity.BaseFragmentActivity;
import com.pribetro.android.ui.dialogfragment.WheelChooserFragment;
import com.pribetro.android.ui.widget.DoubleTextViewRelativeLayout;
import com.pribetro.android.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Settings tab for password change, apps, minimum rank and notification switches. Changes stay in
 * the UI and are sent to the server together when the fragment pauses or is hidden.
 */
public class MeTabSettingsFragment extends Fragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, RequestListener {

	/*** Data Members ***/
	/** Log tag */
	private static final String LOG_TAG = MeTabSettingsFragment.class.getSimpleName();
	/** Fragment view */
	private View mFragmentView;
	/** User data */
	private User mUserData;
	/** Notification switches */
	private Switch mSwitchEnableNotifications,
		mSwitchNotifyByEmail,
		mSwitchNotifyByPush;
	/** Flag indicating whether to enable on changed listeners */
	private boolean mEnableNotifyListeners = true;
	/** Minimum Rank preference update */
	private String mChosenRankValue;

	/** Dialog fragment tags */
	private static final String SETTINGS_DIALOG_TAG = "SettingsDialog";
	private static final String APPS_DIALOG_TAG = "apps_dialog_tag";
	
	/** Dialog options */
	// Minimum Rank values: for Dialog text and retrieved values
	private static final String[] mRankTexts = { "5th", "10th", "25th", "50th", "100th", "1000th" };
	/**
	 * Parallel to mRankTexts: index i of one pairs with index i of the other, so both arrays must
	 * keep the same length and order. The value string is what goes to the server.
	 */
	private static final String[] mRankValues = { "5", "10", "25", "50", "100", "1000" };
	
	/** Notifications preferences */
	private static final String NOTIFICATION_PREFS_KEY = "notification_prefs[]";
	/**
	 * Constant names are the exact strings sent in the preferences list and searched for in the
	 * stored list. Renaming one changes what is sent and what setData finds; the order of
	 * constants has no effect.
	 */
	private enum NotificationPrefs {
		// Notify by
		notify_by_email,
		push_notifications,
		// Notifications
		mission_wins,
		rank_world,
		rank_state,
		rank_city,
		rank_category,
		rank_device,
		rank_skill_level,
		idea_picked,
		new_game,
		friends_me,
		answers_my_comment,
		snap_ratings,
		snap_comments
	}
	
	
	/*** Methods ***/
	// Instance generator
	public static MeTabSettingsFragment newInstance() {
		MeTabSettingsFragment fragment = new MeTabSettingsFragment();
		return fragment;
	}

	
	/*** Lifecycle ***/
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	}

	/**
	 * Listeners are attached here, before setData runs from onActivityCreated, so the setChecked
	 * calls made there also pass through onCheckedChanged.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Retrieve User Data
        mUserData = ((BaseFragmentActivity) getActivity()).getUserData();
        
		// Inflate the layout for this fragment
		mFragmentView = inflater.inflate(
				R.layout.fragment_tab_me_settings, container, false);
		
        // Setup onClick Listeners
        mFragmentView.findViewById(R.id.settings_change_password).setOnClickListener(this);
        mFragmentView.findViewById(R.id.settings_apps).setOnClickListener(this);
        mFragmentView.findViewById(R.id.settings_rank_at_least).setOnClickListener(this);
        
        // Init Notification Switches
        mSwitchEnableNotifications = (Switch) mFragmentView.findViewById(R.id.settings_enable_notifications);
        mSwitchNotifyByEmail = (Switch) mFragmentView.findViewById(R.id.settings_notify_by_email);
        mSwitchNotifyByPush = (Switch) mFragmentView.findViewById(R.id.settings_notify_by_push);
        
        // Set parent Switches OnCheckedChange Listeners
        mSwitchEnableNotifications.setOnCheckedChangeListener(this);
        mSwitchNotifyByEmail.setOnCheckedChangeListener(this);
        mSwitchNotifyByPush.setOnCheckedChangeListener(this);
        
        return mFragmentView;
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

		// Retrieve User Data in case onCreateView did not catch it
        mUserData = ((BaseFragmentActivity) getActivity()).getUserData();
        
        // Configure the UI
        if (mUserData != null) {
        	// Without user data the switches keep their layout defaults.
        	setData();
        }
    }

	@Override
	public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        
        // Hiding sends the current switch states. Showing again reloads the user, which a
        // preferences response may have replaced, and redraws the switches from it.
        if (hidden) {
        	// Fragment is no longer displayed
        	if (mUserData != null) {
        		// Update preferences
        		updatePreferences();
        	}
        } else {
        	// Fragment is now being displayed
        	// Retrieve User Data
        	mUserData = ((BaseFragmentActivity) getActivity()).getUserData();

            // Configure the UI
        	setData();
		}
	}
	
	/** When fragment pauses, the preferences are updated */
	@Override
	public void onPause() {
        // Update preferences if apps dialog is not displayed 
        Fragment appsDialogFragment = getFragmentManager().findFragmentByTag(APPS_DIALOG_TAG);
        // The Apps dialog, shown in the parent manager, suppresses the update. Otherwise
        // every pause sends a request.
        if (appsDialogFragment == null) {
            updatePreferences();
        }
        
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // View and switch references are dropped so the destroyed layout is not held by the
        // fragment.
        mFragmentView = null;
        mUserData = null;
        mSwitchEnableNotifications = null;
        mSwitchNotifyByEmail = null;
        mSwitchNotifyByPush = null;
        
        super.onDestroy();
    }


	/*** Communication with server ***/
    @Override
	public <T> void onRequestFinished(Map<String, Object> extraData, int requestType, T object) {
		try {
			switch(requestType) {
				// Request type 5 is the password change and 6 the preferences update. Other types
				// are ignored.
				case WSConfig.REQUEST_TYPE_UPDATE_PASSWORD:
					CADMLog.i(LOG_TAG, "Password Updated");
					Utils.showShortToast(getActivity(), "Password updated successfully");
					break;
				case WSConfig.REQUEST_TYPE_UPDATE_PREFERENCES:
					CADMLog.i(LOG_TAG, "Preferences Updated");
					LoginResponse response = (LoginResponse) object;
					// The user from the server response replaces the local copy and is handed to
					// the activity, so the next setData shows what the server stored.
					mUserData = response.getUser();
					// Inform Main Activity of the current user
					((BaseFragmentActivity) getActivity()).setUserData(mUserData);
					break;
			}
		}
		catch (Exception exc) {
			// A response of the wrong type or a detached activity throws here and is only logged.
			CADMLog.e(LOG_TAG, exc.getMessage());
		}
	}

	@Override
	public <T> void onRequestFinishedWithErrors(int requestType, T object,
			String errorMessage) {
		CADMLog.e(LOG_TAG, "Finished with errors: " + errorMessage);
	}

	@Override
	public <T> void onRequestFinishedWithUnknownError(int requestType,
			T object, String errorMessage) {
		CADMLog.e(LOG_TAG, "Finished with unknown error: " + errorMessage);
	}

	@Override
	public void onRequestConnectionError(int requestType, String errorMessage) {
		CADMLog.e(LOG_TAG, "Connection error: " + errorMessage);
	}
	
    
	/*** onClick ***/
	@Override
	public void onClick(View v) {
		// Parent Fragment Manager
		FragmentManager fm = getFragmentManager();
		// Listening to clicks on several views
		switch(v.getId()) {
		// The change-password and rank dialogs share one tag in the parent fragment manager.
		case R.id.settings_change_password:
			ChangePasswordFragment.newInstance(mUserData.getApiKey())
					.show(fm, SETTINGS_DIALOG_TAG);
			break;
		case R.id.settings_apps:
			AppsFragment.newInstance().show(fm, APPS_DIALOG_TAG);
			break;
		case R.id.settings_rank_at_least:
			// Minimum Rank Dialog (DialogFragment)
			// 1. Prepare list
			List<WheelItem> list = new ArrayList<WheelItem>();
			// Builds text/value pairs such as ("25th", "25") from the two parallel arrays.
			for (int i = 0; i < mRankValues.length; i++) {
				list.add(new WheelItem(mRankTexts[i], mRankValues[i]));
			}
			
			// 2. WheelChooserFragment setup
			WheelChooserFragment rankDialog = WheelChooserFragment.newInstance(
				list,
				getResources().getString(R.string.tab_me_settings_dialog_rank_title),
				getResources().getString(R.string.tab_me_settings_dialog_done),
				getResources().getString(R.string.tab_me_settings_dialog_cancel));
			// 3. OnItemChosenListener
			rankDialog.setOnItemChosenListener(new WheelChooserFragment.OnItemChosenListener() {
				
				@Override
				public void onItemChosen(String chosenText, String chosenValue) {
					// Choosing a rank only updates the label and the pending value. It reaches the
					// server with the next updatePreferences, on pause or hide.
					setMinRank(chosenText, chosenValue);
				}
			});
			rankDialog.show(fm, SETTINGS_DIALOG_TAG);
			break;
		}
	}


	/*** onCheckedChanged ***/
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Listen to Checked Change event on several views
		switch (buttonView.getId()) {
		case R.id.settings_enable_notifications:
			if (isChecked) {
				mFragmentView.findViewById(R.id.panel_notify_parameters).setVisibility(View.VISIBLE);
			} else {
				mFragmentView.findViewById(R.id.panel_notify_parameters).setVisibility(View.GONE);
			}
			// While setData sets the switches from the data, the parent only shows or hides the
			// panel.
			if (!mEnableNotifyListeners) {
				break;
			}
			// Disable OnCheckedChange Listeners for mSwitchNotifyByEmail and mSwitchNotifyByPush
			mEnableNotifyListeners = false;
			// set checked = isChecked for mSwitchNotifyByEmail and mSwitchNotifyByPush
			mSwitchNotifyByEmail.setChecked(isChecked);
			mSwitchNotifyByPush.setChecked(isChecked);
			// Enable OnCheckedChange Listeners again
			mEnableNotifyListeners = true;
			break;
		case R.id.settings_notify_by_email:
		case R.id.settings_notify_by_push:
			// Skipped while the parent handler pushes its own state down. Without the flag,
			// turning the parent off would uncheck email, this branch would see push still on and
			// recheck the parent, and the two handlers would keep undoing each other.
			if (mEnableNotifyListeners) {
				// Enable Notifications stays on only while email or push is on
				mSwitchEnableNotifications.setChecked(
						mSwitchNotifyByEmail.isChecked() || mSwitchNotifyByPush.isChecked());
			}
			break;
		}
	}


	/*** Specific methods ***/
	
	/** Set data of notification preferences to UI elements */
	private void setData() {
		try {
			// Minimum Rank
			String rank = mUserData.getNotificationMinimumRank();
			// Search for converted value
			for (int i = 0; i < mRankValues.length; i++) {
				// TextUtils.equals accepts null on either side. If no option matches, the raw
				// stored value is shown and mChosenRankValue keeps its previous value.
				if (TextUtils.equals(rank, mRankValues[i])) {
					rank = mRankTexts[i];
					mChosenRankValue = mRankValues[i];
					break;
				}
			}
			// Set Minimum Rank
			DoubleTextViewRelativeLayout chosenRank = (DoubleTextViewRelativeLayout) mFragmentView.findViewById(R.id.settings_rank_at_least);
			// A stored "25" is shown as "25th > ".
			chosenRank.setRightText(rank + " > ");
			
			// Notification preferences
			// Retrieve the list the user preferences
			String notifyPrefs = mUserData.getNotificationPrefs();
			
			// Notification preferences list is empty -> Enable all switches
			if (notifyPrefs.length() <= 2) {
				// Gson writes an empty set as "[]", two characters, so a stored list this short
				// means nothing is selected, and it is shown as everything on. A null string
				// throws here and is caught below, leaving the switches as they were.
				enableAllNotificationSwitches();
				// All switches are already on, so the per-key checks and the parent calculation
				// below are not needed.
				return;
			}
			
			// Email, push and the parent below are set from the data alone: their handlers neither
			// derive the parent nor push its state down until the parent is set.
			mEnableNotifyListeners = false;
			// Notify by Email
			boolean checkState = notifyPrefs.contains(NotificationPrefs.notify_by_email.name());
			// Each key is found by substring search in the serialized list, so the enum names must
			// match exactly what the server stores.
			mSwitchNotifyByEmail.setChecked(checkState);
			
			// Notitfy by Push
			checkState = notifyPrefs.contains(NotificationPrefs.push_notifications.name());
			mSwitchNotifyByPush.setChecked(checkState);
			
			// Notifications
			// Win a mission
			checkState = notifyPrefs.contains(NotificationPrefs.mission_wins.name());
			((Switch) mFragmentView.findViewById(R.id.settings_win_a_mission)).setChecked(checkState);
			
			// Rank World Wide
			checkState = notifyPrefs.contains(NotificationPrefs.rank_world.name());
			((Switch) mFragmentView.findViewById(R.id.settings_rank_world_wide)).setChecked(checkState);
			
			// Rank State
			checkState = notifyPrefs.contains(NotificationPrefs.rank_state.name());
			((Switch) mFragmentView.findViewById(R.id.settings_rank_state)).setChecked(checkState);
			
			// Rank City
			checkState = notifyPrefs.contains(NotificationPrefs.rank_city.name());
			((Switch) mFragmentView.findViewById(R.id.settings_rank_city)).setChecked(checkState);

			// Rank Flavor
			checkState = notifyPrefs.contains(NotificationPrefs.rank_category.name());
			((Switch) mFragmentView.findViewById(R.id.settings_rank_flavor)).setChecked(checkState);

			// Rank Camera type
			checkState = notifyPrefs.contains(NotificationPrefs.rank_device.name());
			((Switch) mFragmentView.findViewById(R.id.settings_rank_camera_type)).setChecked(checkState);

			// Rank Skill level
			checkState = notifyPrefs.contains(NotificationPrefs.rank_skill_level.name());
			((Switch) mFragmentView.findViewById(R.id.settings_rank_skill_level)).setChecked(checkState);

			// New idea picked
			checkState = notifyPrefs.contains(NotificationPrefs.idea_picked.name());
			((Switch) mFragmentView.findViewById(R.id.settings_idea_peaked)).setChecked(checkState);

			// New game begins
			checkState = notifyPrefs.contains(NotificationPrefs.new_game.name());
			((Switch) mFragmentView.findViewById(R.id.settings_new_game)).setChecked(checkState);

			// Your friend reaches your rank
			checkState = notifyPrefs.contains(NotificationPrefs.friends_me.name());
			((Switch) mFragmentView.findViewById(R.id.settings_friends_me)).setChecked(checkState);

			// An Answer commented your Answer
			checkState = notifyPrefs.contains(NotificationPrefs.answers_my_comment.name());
			((Switch) mFragmentView.findViewById(R.id.settings_answer_commented)).setChecked(checkState);
			
			// Someone rated your Snap
			checkState = notifyPrefs.contains(NotificationPrefs.snap_ratings.name());
			((Switch) mFragmentView.findViewById(R.id.settings_snap_rated)).setChecked(checkState);
			
			// Someone commented your Snap
			checkState = notifyPrefs.contains(NotificationPrefs.snap_comments.name());
			((Switch) mFragmentView.findViewById(R.id.settings_snap_commented)).setChecked(checkState);
			
			
			// Enable Notifications (Parent Switch)
			// If you get notifications either by email or by push you must also receive notifications
			mSwitchEnableNotifications.setChecked(
					mSwitchNotifyByEmail.isChecked() || mSwitchNotifyByPush.isChecked());
			mEnableNotifyListeners = true;
		} catch (Exception e) {
			CADMLog.e(LOG_TAG, e.getMessage());
		}
	}
	
	/** Set checked = true for every notification switch (think as the parent has come ON, 
	 * and informs its children to get ON too) */
	private void enableAllNotificationSwitches() {
		// Disable listeners
		mSwitchEnableNotifications.setOnCheckedChangeListener(null);
		// Listeners are detached so the setChecked calls below do not run onCheckedChanged. They
		// are reattached only after every switch, children and parents, has been set.
		mSwitchNotifyByEmail.setOnCheckedChangeListener(null);
		mSwitchNotifyByPush.setOnCheckedChangeListener(null);

		// Notification preferences
		// Notifications
		// Win a mission
		((Switch) mFragmentView.findViewById(R.id.settings_win_a_mission)).setChecked(true);
		// Rank World Wide
		((Switch) mFragmentView.findViewById(R.id.settings_rank_world_wide)).setChecked(true);				
		// Rank State
		((Switch) mFragmentView.findViewById(R.id.settings_rank_state)).setChecked(true);				
		// Rank City
		((Switch) mFragmentView.findViewById(R.id.settings_rank_city)).setChecked(true);
		// Rank Flavor
		((Switch) mFragmentView.findViewById(R.id.settings_rank_flavor)).setChecked(true);
		// Rank Camera Type
		((Switch) mFragmentView.findViewById(R.id.settings_rank_camera_type)).setChecked(true);
		// Skill Level
		((Switch) mFragmentView.findViewById(R.id.settings_rank_skill_level)).setChecked(true);
		// New idea peaked
		((Switch) mFragmentView.findViewById(R.id.settings_idea_peaked)).setChecked(true);
		// New Game
		((Switch) mFragmentView.findViewById(R.id.settings_new_game)).setChecked(true);
		// A friend reaches your rank
		((Switch) mFragmentView.findViewById(R.id.settings_friends_me)).setChecked(true);
		// An Answer commented your Answer
		((Switch) mFragmentView.findViewById(R.id.settings_answer_commented)).setChecked(true);
		// Someone rated your Snap		
		((Switch) mFragmentView.findViewById(R.id.settings_snap_rated)).setChecked(true);
		// Someone commented your Snap
		((Switch) mFragmentView.findViewById(R.id.settings_snap_commented)).setChecked(true);
		
		// Parent Switches
		mSwitchEnableNotifications.setChecked(true);
		mSwitchNotifyByEmail.setChecked(true);
		mSwitchNotifyByPush.setChecked(true);
		
		// Enable listeners
		mSwitchEnableNotifications.setOnCheckedChangeListener(this);
		mSwitchNotifyByEmail.setOnCheckedChangeListener(this);
		mSwitchNotifyByPush.setOnCheckedChangeListener(this);
	}
	
	/**
	 * Set Minimum rank to be informed about notifications
	 * 
	 * @param rankText: Minimum Rank text to show in UI
	 * @param rankValue: Minimum Rank value to be sent to server
	 */
	public void setMinRank(String rankText, String rankValue) {
		// Set value (used for updating preferences)
		mChosenRankValue = rankValue;
		// Set text
		DoubleTextViewRelativeLayout chosenRank = (DoubleTextViewRelativeLayout) mFragmentView.findViewById(R.id.settings_rank_at_least);
		chosenRank.setRightText(rankText + " >");
	}
	
	/** Update user data's notification preferences
	 * and inform the new values and the minimum rank to server */
	private void updatePreferences() {
		try {
			
			String formattedNotifyPrefs;
			// Notification parameters Map
			Map<String, String> notifyPrefsMap = new HashMap<String, String>();
				
				// The master switch has no key of its own. On load it is derived from email or
				// push being on.
				if (mSwitchNotifyByEmail.isChecked()) {
					notifyPrefsMap.put(NotificationPrefs.notify_by_email.name(), NOTIFICATION_PREFS_KEY);
				}
				if (mSwitchNotifyByPush.isChecked()) {
					notifyPrefsMap.put(NotificationPrefs.push_notifications.name(), NOTIFICATION_PREFS_KEY);
				}
				
				// Notifications
				if (((Switch) mFragmentView.findViewById(R.id.settings_win_a_mission)).isChecked()) {
					notifyPrefsMap.put(NotificationPrefs.mission_wins.name(), NOTIFICATION_PREFS_KEY);
				}
				if (((Switch) mFragmentView.findViewById(R.id.settings_rank_world_wide)).isChecked()) {
					notifyPrefsMap.put(NotificationPrefs.rank_world.name(), NOTIFICATION_PREFS_KEY);
				}
				if (((Switch) mFragmentView.findViewById(R.id.settings_rank_state)).isChecked()) {
					notifyPrefsMap.put(NotificationPrefs.rank_state.name(), NOTIFICATION_PREFS_KEY);
				}
				if (((Switch) mFragmentView.findViewById(R.id.settings_rank_city)).isChecked()) {
					notifyPrefsMap.put(NotificationPrefs.rank_city.name(), NOTIFICATION_PREFS_KEY);
				}
				if (((Switch) mFragmentView.findViewById(R.id.settings_rank_flavor)).isChecked()) {
					notifyPrefsMap.put(NotificationPrefs.rank_category.name(), NOTIFICATION_PREFS_KEY);
				}
				if (((Switch) mFragmentView.findViewById(R.id.settings_rank_camera_type)).isChecked()) {
					notifyPrefsMap.put(NotificationPrefs.rank_device.name(), NOTIFICATION_PREFS_KEY);
				}
				if (((Switch) mFragmentView.findViewById(R.id.settings_rank_skill_level)).isChecked()) {
					notifyPrefsMap.put(NotificationPrefs.rank_skill_level.name(), NOTIFICATION_PREFS_KEY);
				}
				if (((Switch) mFragmentView.findViewById(R.id.settings_idea_peaked)).isChecked()) {
					notifyPrefsMap.put(NotificationPrefs.idea_picked.name(), NOTIFICATION_PREFS_KEY);
				}
				if (((Switch) mFragmentView.findViewById(R.id.settings_new_game)).isChecked()) {
					notifyPrefsMap.put(NotificationPrefs.new_game.name(), NOTIFICATION_PREFS_KEY);
				}
				if (((Switch) mFragmentView.findViewById(R.id.settings_friends_me)).isChecked()) {
					notifyPrefsMap.put(NotificationPrefs.friends_me.name(), NOTIFICATION_PREFS_KEY);
				}
				if (((Switch) mFragmentView.findViewById(R.id.settings_answer_commented)).isChecked()) {
					notifyPrefsMap.put(NotificationPrefs.answers_my_comment.name(), NOTIFICATION_PREFS_KEY);
				}
				if (((Switch) mFragmentView.findViewById(R.id.settings_snap_rated)).isChecked()) {
					notifyPrefsMap.put(NotificationPrefs.snap_ratings.name(), NOTIFICATION_PREFS_KEY);
				}
				if (((Switch) mFragmentView.findViewById(R.id.settings_snap_commented)).isChecked()) {
					notifyPrefsMap.put(NotificationPrefs.snap_comments.name(), NOTIFICATION_PREFS_KEY);
				}
				
			// Serialize the chosen notification keys
			Gson gson = new Gson();
			Set<String> keySet = notifyPrefsMap.keySet();
			// Only the keys are serialized, giving a JSON array such as
			// ["notify_by_email","mission_wins"] when those two switches are on. HashMap gives no
			// fixed order. With nothing checked the result is "[]".
			formattedNotifyPrefs = gson.toJson(keySet);
				
			// Update notification parameters in user data
			mUserData.setNotificationPrefs(formattedNotifyPrefs);
			
			// The whole map goes to the request, every value being NOTIFICATION_PREFS_KEY.
			// mChosenRankValue is null if the stored rank matched no option and none has been
			// picked since.
			performUpdatePreferencesRequest(notifyPrefsMap, mChosenRankValue);
		}
		catch(Exception e) {
			CADMLog.e(LOG_TAG, e.getMessage());
		}
	}


    /** Sends an Update Preferences request to the server
     * @param notifyPrefs: list containing parameters for notifications
     * @param notificationsMinimumRank: Minimum Rank chosen to be notified about.
     * Possible values: 5, 10, 25, 50, 100, 1000 */
	private void performUpdatePreferencesRequest(Map<String, String> notifyPrefs, String notificationsMinimumRank) {
		// The host activity must be a BaseFragmentActivity. Its shared request manager and queue
		// carry the call, and this fragment receives the result callbacks.
		RequestManager requestManager = ((BaseFragmentActivity) getActivity()).mRequestManager;
		RequestQueue queue = requestManager.getRequestQueue();

		Request request = RequestFactory.buildUpdatePreferencesRequest(
				mUserData.getApiKey(), notificationsMinimumRank, notifyPrefs);
				
		requestManager.performRequest(null, request, queue, this);
	}
}
