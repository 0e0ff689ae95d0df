package com.pribetro.android.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribetro.android.data.model.local.CameraProperties;
import com.pribetro.android.data.model.local.Mission;
import com.pribetro.android.data.model.pribetro.MyMessage;
import com.pribetro.android.data.model.pribetro.Snap;
import com.pribetro.android.data.model.pribetro.User;
import com.pribetro.android.enums.GlobalEnum;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared Preferences is used to store key, value pair data is Android platform
 */
public class SharedPreferencesConfig {

    /**
     * One instance per process, built on demand by from(). Every accessor below reads and writes
     * the same preference file.
     */
    private static volatile SharedPreferencesConfig sSPInstance;

    /**
     * Private-mode file named by PREFERENCES_APPLICATION_CONFIGURATIONS. All keys below share this
     * one file, so their strings must stay distinct.
     */
    private SharedPreferences mSharedPreferences;

    /**
     * Key name for Shared Preferences
     */
    private static final String PREFERENCES_APPLICATION_CONFIGURATIONS = "preferences_application_configurations";

    /**
     * Key names inside of Shared Preferences
     */

    private static final String PREFERENCES_KEY_IS_APP_FIRST_RUN = "preferences_key_is_app_first_run";

    /**
     * These key strings are the names stored on disk. Changing one leaves values saved under the
     * old name unreadable.
     */
    private static final String PREFERENCES_KEY_IS_FIRST_TUTORIAL_COMPLETED = "preferences_key_is_first_tutorial_completed";

    private static final String PREFERENCES_KEY_IS_SECOND_TUTORIAL_COMPLETED = "preferences_key_is_second_tutorial_completed";

    /**
     * Public, so other classes can use these keys directly against the same file. Here they are
     * written by setCameraProperties and by the file-name and directory setters.
     */
    public static final String PREFERENCES_KEY_FLASH_MODE = "preferences_key_flash_mode";

    public static final String PREFERENCES_KEY_HARDWARE_CAMERA_ID = "preferences_key_hardware_camera_id";

    public static final String PREFERENCES_KEY_CAPTURED_FULL_FILE_NAME = "preferences_key_captured_full_file_name";

    public static final String PREFERENCES_KEY_PRIBETRO_DIR_PATH = "preferences_key_pribetro_dir_path";

    private static final String PREFERENCES_KEY_GCM_REGISTRATION_ID = "preferences_key_gcm_registration_id";

    private static final String PREFERENCES_KEY_APP_VERSION = "preferences_key_app_version";

    private static final String PREFERENCES_KEY_REQUIRES_PLAY_SERVICES = "preferences_key_requires_play_services";

    private static final String PREFERENCES_KEY_LOGGED_USER_DATA = "preferences_key_logged_user_data";

    private static final String PREFERENCES_KEY_IS_USER_LOGGED = "preferences_key_is_user_logged";

    private static final String PREFERENCES_KEY_CURRENT_MISSION_TITLE = "preferences_key_current_mission_title";

    private static final String PREFERENCES_KEY_CURRENT_MISSION_CATEGORY_NAME = "preferences_key_current_mission_category_name";

    private static final String PREFERENCES_KEY_CURRENT_MISSION_END_TIME = "preferences_key_current_mission_end_time";

    private static final String PREFERENCES_KEY_CURRENT_MISSION_SNAPS = "preferences_key_current_mission_snaps";

    private static final String PREFERENCES_KEY_CURRENT_MISSION_TAB = "preferences_key_current_mission_tab";

    private static final String PREFERENCES_KEY_CURRENT_MISSIONS = "preferences_key_current_missions";

    private static final String PREFERENCES_KEY_USER_NOTIFICATIONS = "preferences_key_user_notifications";

    private static final String PREFERENCES_KEY_DISPLAY_HOW_TO_RATE_DISABLED = "preferences_key_display_how_to_rate_disabled";

    private static final String PREFERENCES_KEY_LEADERS_COUNTER_FOR_INVITE = "preferences_key_leaders_counter_for_invite";

    private static final String PREFERENCES_KEY_IS_DISPLAY_INVITE_FRIENDS = "preferences_key_is_display_invite_friends";

    private static final String PREFERENCES_KEY_IS_DISPLAY_INVITE_FRIENDS_ON_ME_TAB = "preferences_key_is_display_invite_friends_on_me_tab";

    private static final String PREFERENCES_KEY_INVITE_FRIENDS_ARE_CALLED = "preferences_key_invite_friends_are_called";

    private static final String PREFERENCES_KEY_DISPLAY_INVITE_IN_MISSION = "preferences_key_display_invite_in_mission";

    /* Flickr data */
    private static final String PREFERENCES_KEY_FLICKR_OAUTH_TOKEN = "preferences_key_flickr_oauth_token";

    /**
     * The string ends in "_oauth_token_secret" although the constant is named TOKEN_SECRET. Keep
     * the string as it is, since existing values are stored under it.
     */
    private static final String PREFERENCES_KEY_FLICKR_TOKEN_SECRET = "preferences_key_flickr_oauth_token_secret";

    private static final String PREFERENCES_KEY_FLICKR_USERNAME = "preferences_key_flickr_username";

    private static final String PREFERENCES_KEY_FLICKR_USER_ID = "preferences_key_flickr_user_id";

    /* End of Flickr data */

    /* Tumblr engine data */
    private static final String PREFERENCES_KEY_TUMBLR_TOKEN = "preferences_key_tumblr_token";

    private static final String PREFERENCES_KEY_TUMBLR_TOKEN_SECRET = "preferences_key_tumblr_token_secret";

    private static final String PREFERENCES_KEY_TUMBLR_BLOG_NAME = "preferences_key_tumblr_blog_name";

    private static final String PREFERENCES_KEY_TUMBLR_PUBLISH_TYPE = "preferences_key_tumblr_publish_type";

    private static final String PREFERENCES_KEY_TUMBLR_AUTOSHARE = "preferences_key_tumblr_autoshare";

    /* End of Tumblr engine data */

    private static final String PREFERENCES_KEY_AWARD_ACTION_SNAP_RATING = "preferences_key_award_action_snap_rating";

    private static final String PREFERENCES_KEY_AWARD_ACTION_SNAP_POSTING = "preferences_key_award_action_snap_posting";

    private static final String PREFERENCES_KEY_AWARD_ACTION_COMMENT_RATING = "preferences_key_award_action_comment_rating";

    private static final String PREFERENCES_KEY_AWARD_ACTION_COMMENT_POSTING = "preferences_key_award_action_comment_posting";

    private static final String PREFERENCES_KEY_AWARD_ACTION_IDEA_RATING = "preferences_key_award_action_idea_rating";

    private static final String PREFERENCES_KEY_AWARD_ACTION_IDEA_POSTING = "preferences_key_award_action_idea_posting";

    /**
     * Private constructor
     * 
     * @param context
     */
    private SharedPreferencesConfig(Context context) {

        // Get instance of the preferences
        mSharedPreferences = context.getSharedPreferences( //
                PREFERENCES_APPLICATION_CONFIGURATIONS, //
                Context.MODE_PRIVATE);

    }

    /**
     * Return a SharedPreferences instance
     * 
     * @param context
     * @return
     */
    public static SharedPreferencesConfig from(Context context) {

        // Lazily creates the single instance. The outer check skips the lock once the instance
        // exists. The inner check stops two threads that both passed the outer check from each
        // building one. Only the first caller's context is used; contexts passed on later calls
        // are ignored.
        if (sSPInstance == null) {

            synchronized (SharedPreferencesConfig.class) {

                if (sSPInstance == null) {
                    // Keeps only the application context, so the process-wide instance holds no
                    // reference to whichever Activity or Service happened to call first.
                    sSPInstance = new SharedPreferencesConfig(context.getApplicationContext());
                }
            }
        }
        return sSPInstance;
    }

    /**
     * Set flag to determine if it is the first run of the application.
     * 
     * @param isAppFirstRun
     */
    public void setIsAppFirstRun(boolean isAppFirstRun) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(PREFERENCES_KEY_IS_APP_FIRST_RUN, isAppFirstRun);
        // commit() writes to disk synchronously, so this blocks the calling thread until the write
        // finishes.
        editor.commit();
    }

    /**
     * Returns flag if it is the first run of the application.
     * It returns true by default
     * 
     * @return
     */
    public boolean getIsAppFirstRun() {
        // Defaults to true, so a fresh install reports a first run until this is explicitly set to
        // false.
        return mSharedPreferences.getBoolean(PREFERENCES_KEY_IS_APP_FIRST_RUN, true);
    }

    /**
     * Save information that the first part of the tutorial has been passed
     * 
     * @param isTutorialPartOneCompleted
     */
    public void setTutorialPartOneCompleted(boolean isTutorialPartOneCompleted) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(PREFERENCES_KEY_IS_FIRST_TUTORIAL_COMPLETED, isTutorialPartOneCompleted);
        editor.commit();
    }

    /**
     * Returns true if the first part of the tutorial has been already passed
     * 
     * @return
     */
    public boolean getTutorialPartOneCompleted() {
        return mSharedPreferences.getBoolean(PREFERENCES_KEY_IS_FIRST_TUTORIAL_COMPLETED, false);
    }

    /**
     * Save information that the second part of the tutorial has been passed
     * 
     * @param isTutorialPartTwoCompleted
     */
    public void setTutorialPartTwoCompleted(boolean isTutorialPartTwoCompleted) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(PREFERENCES_KEY_IS_SECOND_TUTORIAL_COMPLETED, isTutorialPartTwoCompleted);
        editor.commit();
    }

    /**
     * Returns true if the second part of the tutorial has been already passed
     * 
     * @return
     */
    public boolean getTutorialPartTwoCompleted() {
        return mSharedPreferences.getBoolean(PREFERENCES_KEY_IS_SECOND_TUTORIAL_COMPLETED, false);
    }

    /**
     * Set camera properties for subsequent user launches of the application
     * 
     * @param cameraProperties
     */
    public void setCameraProperties(CameraProperties cameraProperties) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(PREFERENCES_KEY_FLASH_MODE, cameraProperties.getFlashMode());
        // Both values go into a single commit, so readers never see one updated without the other.
        editor.putInt(PREFERENCES_KEY_HARDWARE_CAMERA_ID, cameraProperties.getHardwareCameraId());
        editor.commit();
    }

    /**
     * Get last used camera properties or null if none exist, yet
     * 
     * @return
     */
    public CameraProperties getCameraProperties() {

        // Both values must be present to get a result. An empty flash mode or a camera id of -1
        // yields null even when the other field is stored, so a real id of -1 can never be read
        // back.
        String flashMode = mSharedPreferences.getString(PREFERENCES_KEY_FLASH_MODE, "");
        int HardwareCameraId = mSharedPreferences.getInt(
                PREFERENCES_KEY_HARDWARE_CAMERA_ID, -1);

        CameraProperties cameraProperties = null;

        if (!TextUtils.isEmpty(flashMode) &&
                HardwareCameraId != -1) {
            cameraProperties = new CameraProperties(flashMode, HardwareCameraId);
        }

        return cameraProperties;
    }

    /**
     * Clean camera properties in shared preferences
     */
    public void cleanCameraProperties() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Removing both keys in one commit makes getCameraProperties return null on the next call.
        editor.remove(PREFERENCES_KEY_FLASH_MODE);
        editor.remove(PREFERENCES_KEY_HARDWARE_CAMERA_ID);
        editor.commit();
    }

    /**
     * Store information about the captured photo's full file name
     * 
     * @param capturedFullFileName
     */
    public void setCapturedFullFileName(String capturedFullFileName) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(PREFERENCES_KEY_CAPTURED_FULL_FILE_NAME, capturedFullFileName);
        editor.commit();
    }

    /**
     * Get the captured photo's full file name - returns null if it does not exist
     * 
     * @return
     */
    public String getCapturedFullFileName() {
        String capturedFullFileName = mSharedPreferences.getString(PREFERENCES_KEY_CAPTURED_FULL_FILE_NAME, "");

        // An empty stored name counts as missing, so saving "" reads back as null.
        if (TextUtils.isEmpty(capturedFullFileName)) {
            capturedFullFileName = null;
        }

        return capturedFullFileName;
    }

    /**
     * Clean photo file full file name in shared preferences
     */
    public void cleanCapturedFullFileName() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(PREFERENCES_KEY_CAPTURED_FULL_FILE_NAME);
        editor.commit();
    }

    /**
     * Set full path to folder where pribetro photos are saved
     * 
     * @param pribetroDirPath
     */
    public void setPribetroDirPath(String pribetroDirPath) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(PREFERENCES_KEY_PRIBETRO_DIR_PATH, pribetroDirPath);
        editor.commit();
    }

    /**
     * Get full path to the folder where pribetro photos are saved - returns null if it does not exist
     * 
     * @return
     */
    public String getPribetroDirPath() {
        String pribetroDirPath = mSharedPreferences.getString(PREFERENCES_KEY_PRIBETRO_DIR_PATH, "");

        // As with the captured file name, an empty stored path reads back as null.
        if (TextUtils.isEmpty(pribetroDirPath)) {
            pribetroDirPath = null;
        }

        return pribetroDirPath;
    }

    public void setGCMRegistrationId(String gcmRegistrationId) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(PREFERENCES_KEY_GCM_REGISTRATION_ID, gcmRegistrationId);
        editor.commit();
    }

    public String getGCMRegistrationId() {
        // Null until a registration id has been saved.
        return mSharedPreferences.getString(PREFERENCES_KEY_GCM_REGISTRATION_ID, null);
    }

    public void setAppVersion(int appVersion) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(PREFERENCES_KEY_APP_VERSION, appVersion);
        editor.commit();
    }

    public int getAppVersion() {
        // 0 when no version has been stored.
        return mSharedPreferences.getInt(PREFERENCES_KEY_APP_VERSION, 0);
    }

    public void setRequiresPlayServices(boolean requiresPlayServices) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(PREFERENCES_KEY_REQUIRES_PLAY_SERVICES, requiresPlayServices);
        editor.commit();
    }

    public boolean getRequiresPlayServices() {
        return mSharedPreferences.getBoolean(PREFERENCES_KEY_REQUIRES_PLAY_SERVICES, false);
    }

    /**
     * Save the logged user's data
     * 
     * @param userData
     */
    public void setUserData(User userData) {

        // A null user is ignored: the previous user data and the logged flag stay as they were.
        // Logging out goes through removeUserData.
        if (userData != null) {
            Gson gsonParser = new Gson();
            String userDataStr = gsonParser.toJson(userData);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString(PREFERENCES_KEY_LOGGED_USER_DATA, userDataStr);
            editor.commit();
            // If successfully saved, mark as user is logged
            setIsUserLogged(true);
        }
    }

    /**
     * Get the logged user's data
     * 
     * @return The logged user's data or <b>null</b> if there is no data
     */
    public User getUserData() {

        User userData = null;

        String userDataStr = mSharedPreferences.getString(PREFERENCES_KEY_LOGGED_USER_DATA, null);

        if (userDataStr != null) {
            Gson gsonParser = new Gson();
            // Gson throws JsonSyntaxException if the stored string does not parse as a User. It is
            // not caught, so callers get the exception instead of null.
            userData = gsonParser.fromJson(userDataStr, User.class);
        }

        return userData;
    }

    /**
     * Removes all user's data information from the shared preferences
     * 
     */
    public void removeUserData() {

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(PREFERENCES_KEY_LOGGED_USER_DATA);
        editor.commit();
        // The data is removed first and the flag cleared afterwards, in separate commits. A reader
        // in between sees no user data while the flag is still true.
        setIsUserLogged(false);
    }

    /**
     * Set user login/logout state persistantly
     * 
     * @param isLogged
     */
    private void setIsUserLogged(boolean isLogged) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(PREFERENCES_KEY_IS_USER_LOGGED, isLogged);
        editor.commit();
    }

    /**
     * Checks if user is logged in to the Application
     * 
     */
    public boolean getIsUserLogged() {
        return mSharedPreferences.getBoolean(PREFERENCES_KEY_IS_USER_LOGGED, false);
    }

    /**
     * Set currently visible mission tab
     * 
     * @param tabId
     */
    public void setCurrentMissionTab(int tabId) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(PREFERENCES_KEY_CURRENT_MISSION_TAB, tabId);
        editor.commit();
    }

    /**
     * Get currently visible mission tab
     * 
     * @return
     */
    public int getCurrentMissionTab() {
        // -1 means no tab has been stored.
        return mSharedPreferences.getInt(PREFERENCES_KEY_CURRENT_MISSION_TAB, -1);
    }

    /**
     * Set end time for current mission
     * 
     * @param endTime
     */
    public void setCurrentMissionEndTime(long endTime) {
        // apply() updates the in-memory values at once and writes to disk in the background. Most
        // setters here use commit() instead, which writes before returning.
        mSharedPreferences.edit().putLong(PREFERENCES_KEY_CURRENT_MISSION_END_TIME, endTime).apply();
    }

    /**
     * Get end time for current mission
     * 
     * @return
     */
    public long getCurrentMissionEndTime() {
        // 0 means no end time has been stored.
        return mSharedPreferences.getLong(PREFERENCES_KEY_CURRENT_MISSION_END_TIME, 0);
    }

    /**
     * Set category name for current mission
     * 
     * @param missionCategoryName
     */
    public void setCurrentMissionCategoryName(String missionCategoryName) {
        mSharedPreferences.edit().putString(PREFERENCES_KEY_CURRENT_MISSION_CATEGORY_NAME, missionCategoryName).apply();
    }

    /**
     * Get mission category for current mission
     * 
     * @return
     */
    public String getCurrentMissionCategoryName() {
        // Returns an empty string, not null, when no category has been saved, unlike the file-name
        // and path getters.
        return mSharedPreferences.getString(PREFERENCES_KEY_CURRENT_MISSION_CATEGORY_NAME, "");
    }

    /**
     * Set title for current mission
     * 
     * @param missionTitle
     */
    public void setCurrentMissionTitle(String missionTitle) {
        mSharedPreferences.edit().putString(PREFERENCES_KEY_CURRENT_MISSION_TITLE, missionTitle).apply();
    }

    /**
     * Get title for current mission
     * 
     * @return
     */
    public String getCurrentMissionTitle() {
        // Empty string when no title has been saved.
        return mSharedPreferences.getString(PREFERENCES_KEY_CURRENT_MISSION_TITLE, "");
    }

    /**
     * Get cached version of current missions
     * 
     * @return - <b>null</b> if missions are not cached, yet
     */
    public List<Mission> getCurrentMissions() {
        List<Mission> storedMissions = null;

        String missionStr = mSharedPreferences.getString(
                PREFERENCES_KEY_CURRENT_MISSIONS, null);

        if (missionStr != null) {
            // The anonymous TypeToken subclass keeps the element type at runtime. Passing a raw
            // List type instead would make Gson build generic maps rather than Mission objects.
            Type typeToken = new TypeToken<ArrayList<Mission>>() {
            }.getType();

            Gson gson = new Gson();
            // If the stored string is not valid JSON for this type, Gson throws here. The
            // exception is not caught, so callers get it instead of null.
            storedMissions = gson.fromJson(missionStr, typeToken);
        }

        return storedMissions;
    }

    /**
     * Save current missions
     * 
     * @param missions - set to <b>null</b> in order to clear stored current missions
     */
    public void saveCurrentMissions(List<Mission> missions) {

        Gson gson = new Gson();
        // A null list stores a null string, which SharedPreferences treats as removal, so
        // getCurrentMissions returns null again. An empty list is stored as "[]" and reads back as
        // an empty list, not null.
        String missionsStr = missions == null ? null : gson.toJson(missions);

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(
                PREFERENCES_KEY_CURRENT_MISSIONS,
                missionsStr);
        editor.apply();
    }

    /**
     * Get cached version of current mission snaps
     * 
     * @return - <b>null</b> if mission snaps are not cached, yet
     */
    public List<Snap> getCurrentMissionSnaps() {
        List<Snap> snaps = null;

        String snapsStr = mSharedPreferences.getString(
                PREFERENCES_KEY_CURRENT_MISSION_SNAPS, null);

        if (snapsStr != null) {
            Type typeToken = new TypeToken<ArrayList<Snap>>() {
            }.getType();

            Gson gson = new Gson();
            snaps = gson.fromJson(snapsStr, typeToken);
        }

        return snaps;
    }

    /**
     * Save current mission snaps
     * 
     * @param snaps - set to <b>null</b> in order to clear stored current mission snaps
     */
    public void saveCurrentMissionSnaps(List<Snap> snaps) {

        Gson gson = new Gson();
        // Same contract as saveCurrentMissions: null removes the cached snaps, and an empty list
        // is kept as "[]".
        String snapsStr = snaps == null ? null : gson.toJson(snaps);

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(
                PREFERENCES_KEY_CURRENT_MISSION_SNAPS,
                snapsStr);
        editor.apply();
    }

    /**
     * Store current user notifications
     * 
     * @param notifications - set to <b>null</b> to remove saved user notifications
     */
    public void saveCurrentUserNotifications(List<MyMessage> notifications) {
        Gson gson = new Gson();
        // Null removes the stored notifications. An empty list is written as "[]" and read back as
        // an empty list.
        String notificationsStr = notifications == null ? null : gson.toJson(notifications);

        SharedPreferences.Editor editor = mSharedPreferences.edit();

        editor.putString(
                PREFERENCES_KEY_USER_NOTIFICATIONS,
                notificationsStr);
        editor.apply();
    }

    /**
     * Retrieve locally stored user notifications
     * 
     * @return - saved user notifications if such exist - otherwise - <b>null</b>
     */
    public List<MyMessage> getUserNotifications() {
        List<MyMessage> userNotifications = null;

        String notificationsStr = mSharedPreferences.getString(
                PREFERENCES_KEY_USER_NOTIFICATIONS, null);

        if (notificationsStr != null) {
            Type typeToken = new TypeToken<ArrayList<MyMessage>>() {
            }.getType();
            Gson gson = new Gson();
            userNotifications = gson.fromJson(notificationsStr, typeToken);
        }

        return userNotifications;
    }

    /**
     * Sets that an action has been awarded
     * 
     * @param pointsAwardedEvent
     */
    public void setAwardedEventOccurred(GlobalEnum.PointsAwardedEvent pointsAwardedEvent) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        // A null event throws NullPointerException at the switch. For any constant without a case
        // here, nothing is written, though the empty edit is still committed.
        switch (pointsAwardedEvent) {
            case SnapRating:
                editor.putBoolean(PREFERENCES_KEY_AWARD_ACTION_SNAP_RATING, true);
                break;
            case SnapPosting:
                editor.putBoolean(PREFERENCES_KEY_AWARD_ACTION_SNAP_POSTING, true);
                break;
            case CommentRating:
                editor.putBoolean(PREFERENCES_KEY_AWARD_ACTION_COMMENT_RATING, true);
                break;
            case CommentPosting:
                editor.putBoolean(PREFERENCES_KEY_AWARD_ACTION_COMMENT_POSTING, true);
                break;
            case IdeaRating:
                editor.putBoolean(PREFERENCES_KEY_AWARD_ACTION_IDEA_RATING, true);
                break;
            case IdeaPosting:
                editor.putBoolean(PREFERENCES_KEY_AWARD_ACTION_IDEA_POSTING, true);
                break;
        }

        editor.commit();
    }

    /**
     * Returns whether an action has been already awarded
     * 
     * @param pointsAwardedEvent
     */
    public boolean getAwardedEventOccurred(GlobalEnum.PointsAwardedEvent pointsAwardedEvent) {

        boolean isActionAlreadyAwarded = false;

        // Nothing in this class sets these flags back to false, so once an action is awarded it
        // stays awarded until the preference file is cleared.
        switch (pointsAwardedEvent) {
            case SnapRating:
                isActionAlreadyAwarded = mSharedPreferences.getBoolean(PREFERENCES_KEY_AWARD_ACTION_SNAP_RATING, false);
                break;
            case SnapPosting:
                isActionAlreadyAwarded = mSharedPreferences.getBoolean(PREFERENCES_KEY_AWARD_ACTION_SNAP_POSTING, false);
                break;
            case CommentRating:
                isActionAlreadyAwarded = mSharedPreferences.getBoolean(PREFERENCES_KEY_AWARD_ACTION_COMMENT_RATING, false);
                break;
            case CommentPosting:
                isActionAlreadyAwarded = mSharedPreferences.getBoolean(PREFERENCES_KEY_AWARD_ACTION_COMMENT_POSTING, false);
                break;
            case IdeaRating:
                isActionAlreadyAwarded = mSharedPreferences.getBoolean(PREFERENCES_KEY_AWARD_ACTION_IDEA_RATING, false);
                break;
            case IdeaPosting:
                isActionAlreadyAwarded = mSharedPreferences.getBoolean(PREFERENCES_KEY_AWARD_ACTION_IDEA_POSTING, false);
                break;
        }

        return isActionAlreadyAwarded;
    }

    /**
     * Stores the state of whether the user wishes to see/invite his/her friends
     * 
     * @param isDisplayInviteFriends - denotes that the user wishes to see/invite his/her friends
     */
    public void setIsDisplayInviteFriends(boolean isDisplayInviteFriends) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(PREFERENCES_KEY_IS_DISPLAY_INVITE_FRIENDS, isDisplayInviteFriends);
        editor.commit();
    }

    /**
     * Returns the flag that decides whether to display the invite friends dialog or not
     * 
     * @return
     */
    public boolean getIsDisplayInviteFriends() {
        // Defaults to true: the invite dialog is shown until the user turns it off.
        return mSharedPreferences.getBoolean(PREFERENCES_KEY_IS_DISPLAY_INVITE_FRIENDS, true);
    }

    /**
     * Resets the number of remaining invite friends dialog activations to two.
     */
    public void setInviteFriendsAreCalled() {

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Always stored as 2 whatever the current count, so calling this again refills the counter
        // rather than adding to it.
        editor.putInt(PREFERENCES_KEY_INVITE_FRIENDS_ARE_CALLED, 2);
        editor.commit();

    }

    /**
     * Decrements the count of the invite friends dialog activations making left
     * activations to display invite friends dialog.
     * 
     * @return - true - if it is required to display, otherwise - false
     */
    public boolean getInviteFriendsAreCalled() {

        // Each call both reads and consumes: every true result decrements the stored counter, so
        // calling this twice for one decision uses up two displays. Example: after
        // setInviteFriendsAreCalled the count is 2, and successive calls return true (storing 1),
        // true (storing 0), then false with no write.
        boolean displayInvitePopup = false;
        int inviteFriendsAreCalledTimes = 0;

        // The default of 0 means the dialog is never offered until setInviteFriendsAreCalled has
        // stored a count.
        inviteFriendsAreCalledTimes = mSharedPreferences.getInt(PREFERENCES_KEY_INVITE_FRIENDS_ARE_CALLED, 0);

        System.err.println("Call times: " + inviteFriendsAreCalledTimes);
        // Nothing left to display when the counter is zero
        if (inviteFriendsAreCalledTimes != 0) {

            // A negative stored count is neither zero nor positive, so it returns false and is
            // left as it is. Decrementing starts only from values above zero, so this path never
            // drives the count below zero.
            if (inviteFriendsAreCalledTimes > 0) {
                displayInvitePopup = true;
            }

            if (displayInvitePopup) {
                inviteFriendsAreCalledTimes--;
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putInt(PREFERENCES_KEY_INVITE_FRIENDS_ARE_CALLED, inviteFriendsAreCalledTimes);
                editor.commit();
            }

        }

        return displayInvitePopup;
    }

    /**
     * Disables/enables display of how to rate dialog
     * 
     * @param disableHowToRate
     */
    public void setIsHowToRateDisabled(boolean disableHowToRate) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(PREFERENCES_KEY_DISPLAY_HOW_TO_RATE_DISABLED, disableHowToRate);
        editor.commit();
    }

    /**
     * Returns true if display of how to rate dialog is disabled
     * 
     * @return
     */
    public boolean getIsHowToRateDisabled() {
        return mSharedPreferences.getBoolean(PREFERENCES_KEY_DISPLAY_HOW_TO_RATE_DISABLED, false);
    }

    /**
     * Stores the max counter for the invite friends dialog
     * 
     * @param leadersCounterForInvite - counter time for time to show dialog
     */
    public void setLeadersCounterForInvitePopup(int leadersCounterForInvite) {

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(PREFERENCES_KEY_LEADERS_COUNTER_FOR_INVITE, leadersCounterForInvite);
        editor.commit();
    }

    /**
     * Retrieves the max counter for the invite friends dialog
     * 
     * @return - counter for time to show dialog
     */
    public int getLeadersCounterForInvitePopup() {
        // Defaults to 3 when no value has been stored.
        return mSharedPreferences.getInt(
                PREFERENCES_KEY_LEADERS_COUNTER_FOR_INVITE, 3);
    }

    /**
     * Handles that invite friends dialog has been already displayed in current MISSION
     * 
     * @param isInviteAlreadyDisplayedInMission - true if the invite dialog has been already displayed
     */
    public void setIsInviteAlreadyDisplayedInMission(boolean isInviteAlreadyDisplayedInMission) {

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(PREFERENCES_KEY_DISPLAY_INVITE_IN_MISSION, isInviteAlreadyDisplayedInMission);
        editor.commit();
    }

    /**
     * 
     * @return - true if the invite dialog has been already displayed in current MISSION
     */
    public boolean isInviteAlreadyDisplayedInMission() {
        return mSharedPreferences.getBoolean(PREFERENCES_KEY_DISPLAY_INVITE_IN_MISSION,
                false);
    }

    /**
     * Stores the state of whether the user wishes to see/invite his/her friends
     * 
     * @param isDisplayInviteFriendsInMeTab - denotes that the user wishes to see/invite his/her friends
     */
    public void setIsDisplayInviteFriendsOnMeTab(boolean isDisplayInviteFriendsInMeTab) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(PREFERENCES_KEY_IS_DISPLAY_INVITE_FRIENDS_ON_ME_TAB, isDisplayInviteFriendsInMeTab);
        editor.commit();
    }

    /**
     * Returns the flag that decides whether to display the invite friends dialog or not on the Me Tab
     * 
     * @return
     */
    public boolean getIsDisplayInviteFriendsOnMeTab() {
        // Same default as getIsDisplayInviteFriends: shown on the Me tab until turned off.
        return mSharedPreferences.getBoolean(PREFERENCES_KEY_IS_DISPLAY_INVITE_FRIENDS_ON_ME_TAB, true);
    }

    /**
     * Get OAuth token for access to Flickr API
     * 
     * @return
     */
    public String getFlickrOauthToken() {
        // The Flickr and Tumblr string getters return null until the matching value has been
        // saved.
        return mSharedPreferences.getString(PREFERENCES_KEY_FLICKR_OAUTH_TOKEN, null);
    }

    /**
     * Save OAuth token for access to Flickr API
     * 
     * @param flickrOAuthToken
     */
    public void saveFlickrOauthToken(String flickrOAuthToken) {
        // apply() writes asynchronously, but getters in this process see the new token
        // immediately.
        mSharedPreferences.edit().putString(PREFERENCES_KEY_FLICKR_OAUTH_TOKEN, flickrOAuthToken).apply();
    }

    /**
     * Get Flickr OAuth token secret
     * 
     * @return
     */
    public String getFlickrTokenSecret() {
        return mSharedPreferences.getString(PREFERENCES_KEY_FLICKR_TOKEN_SECRET, null);
    }

    /**
     * Save Flickr OAuth token secret
     */
    public void saveFlickrTokenSecret(String tokenSecret) {
        mSharedPreferences.edit().putString(PREFERENCES_KEY_FLICKR_TOKEN_SECRET, tokenSecret).apply();
    }

    /**
     * Get Flickr username
     * 
     * @return
     */
    public String getFlickrUsername() {
        return mSharedPreferences.getString(PREFERENCES_KEY_FLICKR_USERNAME, null);
    }

    /**
     * Save Flickr username
     * 
     * @param username
     */
    public void saveFlickrUsername(String username) {
        mSharedPreferences.edit().putString(PREFERENCES_KEY_FLICKR_USERNAME, username).apply();
    }

    /**
     * Get Flickr user id
     * 
     * @return
     */
    public String getFlickrUserId() {
        return mSharedPreferences.getString(PREFERENCES_KEY_FLICKR_USER_ID, null);
    }

    /**
     * Save Flickr user id
     */
    public void saveFlickrUserId(String userId) {
        mSharedPreferences.edit().putString(PREFERENCES_KEY_FLICKR_USER_ID, userId).apply();
    }

    /**
     * Get the token for tumblr engine
     * 
     * @return
     */
    public String getTumblrToken() {
        return mSharedPreferences.getString(PREFERENCES_KEY_TUMBLR_TOKEN, null);
    }

    /**
     * Save the token for tumblr engine
     */
    public void saveTumblrToken(String token) {
        mSharedPreferences.edit().putString(PREFERENCES_KEY_TUMBLR_TOKEN, token).apply();
    }

    /**
     * Get the token secret for tumblr engine
     * 
     * @return
     */
    public String getTumblrTokenSecret() {
        return mSharedPreferences.getString(PREFERENCES_KEY_TUMBLR_TOKEN_SECRET, null);
    }

    /**
     * Save the token secret for tumblr engine
     */
    public void saveTumblrTokenSecret(String tumblrTokenSecret) {
        mSharedPreferences.edit().putString(PREFERENCES_KEY_TUMBLR_TOKEN_SECRET, tumblrTokenSecret).apply();
    }

    /**
     * Get the blog name for tumblr engine
     * 
     * @return
     */
    public String getTumblrBlogName() {
        return mSharedPreferences.getString(PREFERENCES_KEY_TUMBLR_BLOG_NAME, null);
    }

    /**
     * Set the blog name for tumblr engine
     * 
     * @param blogName
     */
    public void saveTumblrBlogName(String blogName) {
        mSharedPreferences.edit().putString(PREFERENCES_KEY_TUMBLR_BLOG_NAME, blogName).apply();
    }

    /**
     * Get the publish type for tumblr engine
     * 
     * @return
     */
    public String getTumblrPublishType() {
        // Defaults to "published" when no type has been saved.
        return mSharedPreferences.getString(PREFERENCES_KEY_TUMBLR_PUBLISH_TYPE, "published");
    }

    /**
     * Set the type of publishing for tumblr engine
     * 
     * @param publishType - "published", "draft", "queue" or "private" values are allowed
     */
    public void saveTumblrPublishType(String publishType) {
        // Check possible values
        if (!publishType.equalsIgnoreCase("published") && !publishType.equalsIgnoreCase("draft")
                && !publishType.equalsIgnoreCase("queue") && !publishType.equalsIgnoreCase("private")) {

            // Nothing is written for an unknown type, so the previous setting stays. A null
            // publishType throws NullPointerException from the check instead.
            throw new IllegalArgumentException("Unknown publish type: " + publishType);
        } else {
            // The check ignores case, so the value is stored with the caller's casing: "Draft" is
            // saved as "Draft", not "draft".
            mSharedPreferences.edit().putString(PREFERENCES_KEY_TUMBLR_PUBLISH_TYPE, publishType).apply();
        }
    }

    /**
     * Get the autopost setting for tumblr engine
     * 
     * @return
     */
    public boolean getTumblrAutopost() {
        // Autopost stays off until explicitly saved as true.
        return mSharedPreferences.getBoolean(PREFERENCES_KEY_TUMBLR_AUTOSHARE, false);
    }

    /**
     * Set the autopost setting for tumblr engine
     * 
     * @param autopostState
     */
    public void saveTumblrAutopost(boolean autopostState) {
        mSharedPreferences.edit().putBoolean(PREFERENCES_KEY_TUMBLR_AUTOSHARE, autopostState).apply();
    }
}
