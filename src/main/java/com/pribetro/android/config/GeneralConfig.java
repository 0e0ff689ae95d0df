/*
 * Holds shared constants: key names for a captured photo's fields, and broadcast action names with
 * their extra keys for login state, profile requests and Gigya login, logout and connection
 * events.
 */
package com.pribetro.android.config;

public class GeneralConfig {
	
	public static final String STR_EMPTY = "";
	
	/**
	 * Zero, the result compareTo and Comparator comparisons give for equal operands.
	 */
	public static final int EQUAL = 0;
	
	public static final String CAPTURED_PHOTO_KEY_IMAGE_DATA = "imageData";
	public static final String CAPTURED_PHOTO_KEY_FULL_FILE_NAME = "fullFileName";
	public static final String CAPTURED_PHOTO_KEY_FULL_FILE_DATE = "fileDate";
	public static final String CAPTURED_PHOTO_KEY_OUTPUT_ORIENTATION = "outputOrientation";
	public static final String CAPTURED_PHOTO_KEY_FLASH_MODE = "flashMode";	
	/**
	 * Key for a flag telling whether the photo came from the gallery rather than being captured.
	 */
	public static final String CAPTURED_PHOTO_SELECTED_FROM_GALLERY="isSelectedFromGalery";
	
	/**
	 * Each action string pairs with an extra key named after it; this extra carries the logged-in
	 * state.
	 */
	public static final String BROADCAST_USER_LOGIN_STATE_CHANGED = "broadcase_user_login_state_changed";
	public static final String BROADCAST_USER_LOGIN_STATE_CHANGED_EXTRA_IS_LOGGED = "broadcase_user_login_state_changed_extra_is_logged";
	
	public static final String BROADCAST_PROFILE_REQUEST_FINISHED = "broadcase_profile_request_finished";
	public static final String BROADCAST_PROFILE_REQUEST_FINISHED_EXTRA_HAS_SUCCEEDED = "broadcase_profile_request_finished_extra_has_succeeded";

	public static final String BROADCAST_GIGYA_ON_LOGIN = "broadcast_gigya_on_login";
	public static final String BROADCAST_GIGYA_ON_LOGIN_EXTRA_USER = "broadcast_gigya_on_login_extra_user";
	public static final String BROADCAST_GIGYA_ON_LOGOUT = "broadcast_gigya_on_logout";

	public static final String BROADCAST_GIGYA_ON_CONNECTION_ADDED = "broadcast_gigya_on_connection_added";
	public static final String BROADCAST_GIGYA_ON_CONNECTION_REMOVED = "broadcast_gigya_on_connection_removed";
	public static final String BROADCAST_GIGYA_ON_CONNECTION_REMOVED_EXTRA_PROVIDER = "broadcast_gigya_on_connection_removed_extra_provider";
	

	/**
	 * A private constructor stops instances being created, so members are used statically.
	 */
	private GeneralConfig() {
		
	}
}
