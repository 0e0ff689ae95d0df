/*
 * Holds string constants naming request parameters, grouped by the operation named in each section
 * comment, with no behavior or state beyond these literals. Callers read them statically, and the
 * private constructor keeps the class from being instantiated. Many constants in different groups
 * hold the same literal, such as api_key or snap_id, so one operation's key can be renamed without
 * touching the others. Each is a compile-time constant, so Java copies its value into every class
 * that uses it at compile time, and changing a literal needs those classes recompiled.
 */
package com.pribetro.android.config;

/**
 * Declared non-final, but the only constructor is private, so only code nested inside this class
 * could extend or instantiate it.
 */
public class JSONTagConfig {

	// Request Params
	// Global
	public static final String GLOBAL_KEY_PARTNER_ID = "partner_id";
	/**
	 * The global keys carry prefixed names, partner_api_key and user_api_key, so they stay
	 * distinct from the bare api_key used by the operation groups if both end up in one parameter
	 * map.
	 */
	public static final String GLOBAL_KEY_PARTNER_API_KEY = "partner_api_key";
	/**
	 * user_api_key and the per-operation api_key are different strings; a lookup by one never
	 * finds a value stored under the other.
	 */
	public static final String GLOBAL_KEY_USER_API_KEY = "user_api_key";

	// Activate Snap
	public static final String ACTIVATE_SNAP_KEY_API_KEY = "api_key";
	/**
	 * snap_id recurs in many groups as separate constants with equal values. Renaming it for one
	 * operation means editing only that group's constant, while renaming it everywhere means
	 * editing every copy.
	 */
	public static final String ACTIVATE_SNAP_KEY_SNAP_ID = "snap_id";

	// Add Comment
	public static final String ADD_COMMENT_KEY_API_KEY = "api_key";
	public static final String ADD_COMMENT_KEY_COMMENT = "comment";
	public static final String ADD_COMMENT_KEY_SNAP_ID = "snap_id";

	// Add Favorite
	public static final String ADD_FAVORITE_KEY_API_KEY = "api_key";
	public static final String ADD_FAVORITE_KEY_SNAP_ID = "snap_id";

	// Add Flag
	public static final String ADD_FLAG_KEY_API_KEY = "api_key";
	/**
	 * Add Flag and Delete Flag use the same three extra names, content_type, external_id and
	 * reason, so code building one request can mirror the other key for key.
	 */
	public static final String ADD_FLAG_KEY_CONTENT_TYPE = "content_type";
	public static final String ADD_FLAG_KEY_EXTERNAL_ID = "external_id";
	public static final String ADD_FLAG_KEY_REASON = "reason";

	// Add Follow User
	public static final String ADD_FOLLOW_USER_KEY_API_KEY = "api_key";
	public static final String ADD_FOLLOW_USER_KEY_FOLLOWED_USER_ID = "followed_user_id";

	// Add Invite
	public static final String ADD_INVITE_KEY_API_KEY = "api_key";
	public static final String ADD_INVITE_KEY_FRIEND_ID = "friend_id";
	/**
	 * social_network is shared by Add Invite, Get Friends, Invite User and Update Social. Invite
	 * User's two keys besides api_key match Add Invite's exactly.
	 */
	public static final String ADD_INVITE_KEY_SOCIAL_NETWORK = "social_network";

	// Add Mission Idea
	public static final String ADD_MISSION_IDEA_KEY_API_KEY = "api_key";
	public static final String ADD_MISSION_IDEA_KEY_DESCRIPTION = "description";
	public static final String ADD_MISSION_IDEA_KEY_PRIMARY_CATEGORY_ID = "primary_category_id";
	/**
	 * Mission ideas are sent with a title and description plus primary_category_id, which is a
	 * different key from the plain category_id used by the snap and leader groups.
	 */
	public static final String ADD_MISSION_IDEA_KEY_TITLE = "title";

	// Add Mission Rating
	public static final String ADD_MISSION_RATING_KEY_API_KEY = "api_key";
	public static final String ADD_MISSION_RATING_KEY_MISSION_ID = "mission_id";
	/**
	 * Mission rating and snap rating both send their score under rating, while Rate Comment uses
	 * comment_rating, so a shared helper cannot use one key for all three.
	 */
	public static final String ADD_MISSION_RATING_KEY_RATING = "rating";

	// Add Points
	public static final String ADD_POINTS_KEY_API_KEY = "api_key";
	/**
	 * Add Points has both category and category_id; they are distinct literals, so a map holding
	 * both keeps two separate entries.
	 */
	public static final String ADD_POINTS_KEY_CATEGORY = "category";
	public static final String ADD_POINTS_KEY_CATEGORY_ID = "category_id";
	public static final String ADD_POINTS_KEY_COUNT = "count";
	public static final String ADD_POINTS_KEY_DEVICE_ID = "device_id";
	/**
	 * Add Points carries the widest set of identifiers in its group, from mission, snap, team and
	 * device to division, source and type, and each is its own key.
	 */
	public static final String ADD_POINTS_KEY_DIVISION = "division";
	public static final String ADD_POINTS_KEY_MISSION_ID = "mission_id";
	public static final String ADD_POINTS_KEY_SNAP_ID = "snap_id";
	public static final String ADD_POINTS_KEY_SOURCE = "source";
	public static final String ADD_POINTS_KEY_TEAM_ID = "team_id";
	public static final String ADD_POINTS_KEY_TYPE = "type";

	// Add Snap Rating
	public static final String ADD_SNAP_RATING_KEY_API_KEY = "api_key";
	public static final String ADD_SNAP_RATING_KEY_RATING = "rating";
	public static final String ADD_SNAP_RATING_KEY_SNAP_ID = "snap_id";

	// Upload Avatar
	public static final String AVATAR_UPLOAD_KEY_API_KEY = "api_key";
	/**
	 * Besides api_key, avatar is the only key in this group, and it names the uploaded item rather
	 * than an identifier.
	 */
	public static final String AVATAR_UPLOAD_KEY_AVATAR = "avatar";

	// Delete Avatar
	public static final String AVATAR_DELETE_KEY_API_KEY = "api_key";

	// Check Email Availability
	public static final String CHECK_EMAIL_AVAILABILITY_KEY_EMAIL = "email";

	// Check Facebook Availability
	public static final String CHECK_FACEBOOK_AVAILABILITY_KEY_FACEBOOK_ID = "facebook_id";

	// Check Username Availability
	public static final String CHECK_USERNAME_AVAILABILITY_KEY_USERNAME = "username";

	// Delete Comment
	public static final String DELETE_COMMENT_KEY_API_KEY = "api_key";
	public static final String DELETE_COMMENT_KEY_COMMENT_ID = "comment_id";

	// Delete Favorite
	public static final String DELETE_FAVORITE_KEY_API_KEY = "api_key";
	public static final String DELETE_FAVORITE_KEY_SNAP_ID = "snap_id";

	// Delete Flag
	public static final String DELETE_FLAG_KEY_API_KEY = "api_key";
	public static final String DELETE_FLAG_KEY_CONTENT_TYPE = "content_type";
	public static final String DELETE_FLAG_KEY_EXTERNAL_ID = "external_id";
	public static final String DELETE_FLAG_KEY_REASON = "reason";

	// Delete Follow User
	public static final String DELETE_FOLLOW_USER_KEY_API_KEY = "api_key";
	/**
	 * followed_user_id is used by both Add Follow User and Delete Follow User, so the two requests
	 * differ only in operation, not in key names.
	 */
	public static final String DELETE_FOLLOW_USER_KEY_FOLLOWED_USER_ID = "followed_user_id";

	// Delete Mission Rating
	public static final String DELETE_MISSION_RATING_KEY_API_KEY = "api_key";
	public static final String DELETE_MISSION_RATING_KEY_MISSION_ID = "mission_id";

	// Delete Snap
	public static final String DELETE_SNAP_KEY_API_KEY = "api_key";
	public static final String DELETE_SNAP_KEY_SNAP_ID = "snap_id";

	// Delete Snap Rating
	public static final String DELETE_SNAP_RATING_KEY_API_KEY = "api_key";
	public static final String DELETE_SNAP_RATING_KEY_SNAP_ID = "snap_id";

	// Delete User
	public static final String DELETE_USER_KEY_API_KEY = "api_key";
	/**
	 * Deleting a user sends password alongside api_key, using the same literal as the Login and
	 * New User password keys.
	 */
	public static final String DELETE_USER_KEY_PASSWORD = "password";

	// Get Categories
	public static final String GET_CATEGORIES_KEY_TYPE = "type";

	// Get Category Snaps
	public static final String GET_CATEGORY_SNAPS_KEY_API_KEY = "api_key";
	/**
	 * This group has two paging pairs, limit with offset and snaplimit with snapoffset. The snap
	 * pair has no underscore, so its keys are the literal snaplimit and snapoffset, not
	 * snap_limit.
	 */
	public static final String GET_CATEGORY_SNAPS_KEY_CATEGORY_ID = "category_id";
	public static final String GET_CATEGORY_SNAPS_KEY_LIMIT = "limit";
	public static final String GET_CATEGORY_SNAPS_KEY_OFFSET = "offset";
	public static final String GET_CATEGORY_SNAPS_KEY_SNAPLIMIT = "snaplimit";
	public static final String GET_CATEGORY_SNAPS_KEY_SNAPOFFSET = "snapoffset";

	// Get Countries
	public static final String GET_COUNTRIES_KEY_SERVICE_NAME = "service";

	// Get Current Missions
	public static final String GET_CURRENT_MISSIONS_KEY_TYPE = "type";

	// Get Devices
	public static final String GET_DEVICES_KEY_TYPE = "type";

	// Get Favorites
	public static final String GET_FAVORITES_KEY_API_KEY = "api_key";

	// Get Flagged Snaps
	public static final String GET_FLAGGED_SNAPS_KEY_LIMIT = "limit";
	public static final String GET_FLAGGED_SNAPS_KEY_OFFSET = "offset";
	/**
	 * viewer_id appears in the flagged, latest, leader, mission idea, comment, snap, winner,
	 * winning snap and search groups, each as its own constant.
	 */
	public static final String GET_FLAGGED_SNAPS_KEY_VIEWER_ID = "viewer_id";

	// Get Friends
	public static final String GET_FRIENDS_KEY_API_KEY = "api_key";
	public static final String GET_FRIENDS_KEY_LIMIT = "limit";
	public static final String GET_FRIENDS_KEY_OFFSET = "offset";
	public static final String GET_FRIENDS_KEY_SOCIAL_NETWORK = "social_network";
	public static final String GET_FRIENDS_KEY_USER_ID = "user_id";

	// Get Latest Snaps
	public static final String GET_LATEST_SNAPS_KEY_LIMIT = "limit";
	public static final String GET_LATEST_SNAPS_KEY_OFFSET = "offset";
	public static final String GET_LATEST_SNAPS_KEY_VIEWER_ID = "viewer_id";

	// Get Leaders
	public static final String GET_LEADERS_KEY_CATEGORY_ID = "category_id";
	public static final String GET_LEADERS_KEY_DEVICE_ID = "device_id";
	public static final String GET_LEADERS_KEY_END_DATE = "end_date";
	/**
	 * friends_only is shared by Get Leaders, Get Winners and Get Winning Snaps; start_date and
	 * end_date likewise appear in those groups and in Get Rank.
	 */
	public static final String GET_LEADERS_KEY_FRIENDS_ONLY = "friends_only";
	public static final String GET_LEADERS_KEY_KEYWORD = "keyword";
	public static final String GET_LEADERS_KEY_LIMIT = "limit";
	public static final String GET_LEADERS_KEY_LOCATION_ID = "location_id";
	public static final String GET_LEADERS_KEY_MISSION_ID = "mission_id";
	public static final String GET_LEADERS_KEY_OFFSET = "offset";
	public static final String GET_LEADERS_KEY_SCOPE = "scope";
	public static final String GET_LEADERS_KEY_SKILL_LEVEL = "skill_level";
	public static final String GET_LEADERS_KEY_START_DATE = "start_date";
	public static final String GET_LEADERS_KEY_VIEWER_ID = "viewer_id";

	// Get Location
	public static final String GET_LOCATION_KEY_LANGUAGE = "language";
	/**
	 * Coordinates use the short keys lat and lng here and in New User, Search Snaps, Update
	 * Profile and Update Snap, while the constant names spell out LATITUDE and LONGITUDE.
	 */
	public static final String GET_LOCATION_KEY_LATITUDE = "lat";
	public static final String GET_LOCATION_KEY_LOCATION_ID = "location_id";
	public static final String GET_LOCATION_KEY_LONGITUDE = "lng";
	/**
	 * recache is a key name only; what value it takes is decided by the code that sends it.
	 */
	public static final String GET_LOCATION_KEY_RECACHE = "recache";
	/**
	 * The constant is named SERVICE_NAME but its value is service, as in the countries group; the
	 * value, not the constant's name, is the key text.
	 */
	public static final String GET_LOCATION_KEY_SERVICE_NAME = "service";

	// Get Missions BY Category ID
	public static final String GET_MISSIONS_BY_CAT_ID_KEY_CATEGORY_ID = "category_id";

	// Get Mission Ideas
	public static final String GET_MISSION_IDEAS_KEY_API_KEY = "api_key";
	/**
	 * The constant is called LIMIT_TO_TYPE, yet the key it supplies is data_type.
	 */
	public static final String GET_MISSION_IDEAS_KEY_LIMIT_TO_TYPE = "data_type";
	public static final String GET_MISSION_IDEAS_KEY_VIEWER_ID = "viewer_id";

	// Get My Snaps
	public static final String GET_MY_SNAPS_KEY_API_KEY = "api_key";
	/**
	 * bustcache is also a key in Search Snaps, defined there as a separate constant with the same
	 * literal.
	 */
	public static final String GET_MY_SNAPS_KEY_BUSTCACHE = "bustcache";
	/**
	 * Five lists, archived, best, favorites, live and shared, each get their own limit and offset
	 * keys, formed as limit_ or offset_ plus the list name, so all five can be paged at once.
	 */
	public static final String GET_MY_SNAPS_KEY_LIMIT_ARCHIVED = "limit_archived";
	public static final String GET_MY_SNAPS_KEY_LIMIT_BEST = "limit_best";
	public static final String GET_MY_SNAPS_KEY_LIMIT_FAVORITES = "limit_favorites";
	public static final String GET_MY_SNAPS_KEY_LIMIT_LIVE = "limit_live";
	public static final String GET_MY_SNAPS_KEY_LIMIT_SHARED = "limit_shared";
	public static final String GET_MY_SNAPS_KEY_OFFSET_ARCHIVED = "offset_archived";
	public static final String GET_MY_SNAPS_KEY_OFFSET_BEST = "offset_best";
	public static final String GET_MY_SNAPS_KEY_OFFSET_FAVORITES = "offset_favorites";
	public static final String GET_MY_SNAPS_KEY_OFFSET_LIVE = "offset_live";
	public static final String GET_MY_SNAPS_KEY_OFFSET_SHARED = "offset_shared";

	// Get Notifications
	public static final String GET_NOTIFICATIONS_KEY_API_KEY = "api_key";

	// Get Profile
	public static final String GET_PROFILE_KEY_API_KEY = "api_key";
	public static final String GET_PROFILE_KEY_EMAIL = "email";
	/**
	 * minimum_rank here and notification_minimum_rank under Update Preferences are different
	 * literals, so one cannot be read by the other's key.
	 */
	public static final String GET_PROFILE_KEY_MINIMUM_RANK = "minimum_rank";
	public static final String GET_PROFILE_KEY_START_DATE = "start_date";
	public static final String GET_PROFILE_KEY_USERNAME = "username";
	public static final String GET_PROFILE_KEY_USER_ID = "user_id";

	// Get Rank
	public static final String GET_RANK_KEY_CATEGORY_ID = "category_id";
	/**
	 * Get Rank filters on country and state, the same literals New User uses for its address
	 * fields.
	 */
	public static final String GET_RANK_KEY_COUNTRY = "country";
	public static final String GET_RANK_KEY_END_DATE = "end_date";
	public static final String GET_RANK_KEY_SKILL_LEVEL = "skill_level";
	public static final String GET_RANK_KEY_START_DATE = "start_date";
	public static final String GET_RANK_KEY_STATE = "state";
	public static final String GET_RANK_KEY_USERNAME = "username";

	// Get Snap Comments
	public static final String GET_SNAP_COMMENTS_KEY_SNAP_ID = "snap_id";
	public static final String GET_SNAP_COMMENTS_KEY_VIEWER_ID = "viewer_id";

	// Get Snap
	public static final String GET_SNAP_KEY_SNAP_ID = "snap_id";
	/**
	 * snap_url_id is a separate key from snap_id, and this group defines both.
	 */
	public static final String GET_SNAP_KEY_SNAP_URL_ID = "snap_url_id";
	public static final String GET_SNAP_KEY_VIEWER_ID = "viewer_id";

	// Get Snap URL
	public static final String GET_SNAP_URL_KEY_SNAP_ID = "snap_id";

	// Get Winners
	public static final String GET_WINNERS_KEY_END_DATE = "end_date";
	public static final String GET_WINNERS_KEY_FRIENDS_ONLY = "friends_only";
	public static final String GET_WINNERS_KEY_LIMIT = "limit";
	public static final String GET_WINNERS_KEY_OFFSET = "offset";
	/**
	 * Winners use rank_period while winning snaps use rank_type, two distinct keys even though
	 * both lists come from the same family of groups.
	 */
	public static final String GET_WINNERS_KEY_RANK_PERIOD = "rank_period";
	public static final String GET_WINNERS_KEY_START_DATE = "start_date";
	public static final String GET_WINNERS_KEY_VIEWER_ID = "viewer_id";

	// Get Winning Snaps
	public static final String GET_WINNING_SNAPS_KEY_CATEGORY_ID = "category_id";
	public static final String GET_WINNING_SNAPS_KEY_DEVICE_ID = "device_id";
	public static final String GET_WINNING_SNAPS_KEY_END_DATE = "end_date";
	public static final String GET_WINNING_SNAPS_KEY_FRIENDS_ONLY = "friends_only";
	/**
	 * html_output is defined only for winning snaps.
	 */
	public static final String GET_WINNING_SNAPS_KEY_HTML_OUTPUT = "html_output";
	public static final String GET_WINNING_SNAPS_KEY_LIMIT = "limit";
	/**
	 * missions_limit is a second limit key next to limit in this group, so the two counts are sent
	 * independently.
	 */
	public static final String GET_WINNING_SNAPS_KEY_MISSIONS_LIMIT = "missions_limit";
	public static final String GET_WINNING_SNAPS_KEY_MISSION_ID = "mission_id";
	public static final String GET_WINNING_SNAPS_KEY_OFFSET = "offset";
	public static final String GET_WINNING_SNAPS_KEY_RANK_TYPE = "rank_type";
	public static final String GET_WINNING_SNAPS_KEY_SKILL_LEVEL = "skill_level";
	public static final String GET_WINNING_SNAPS_KEY_START_DATE = "start_date";
	public static final String GET_WINNING_SNAPS_KEY_VIEWER_ID = "viewer_id";

	// Increment View Count
	public static final String INCREMENT_VIEW_COUNT_KEY_SNAP_ID = "snap_id";

	// Invite User
	public static final String INVITE_USER_KEY_API_KEY = "api_key";
	public static final String INVITE_USER_KEY_FRIEND_ID = "friend_id";
	public static final String INVITE_USER_KEY_SOCIAL_NETWORK = "social_network";

	// Login
	public static final String LOGIN_KEY_APNS_TOKEN = "apns_token";
	/**
	 * auth_type is shared with New User; social_user_id, defined in both groups too, is a separate
	 * key from the password key.
	 */
	public static final String LOGIN_KEY_AUTH_TYPE = "auth_type";
	public static final String LOGIN_KEY_PASSWORD = "password";
	public static final String LOGIN_KEY_SOCIAL_USER_ID = "social_user_id";
	public static final String LOGIN_KEY_USERNAME = "username";

	// New APNS Token, New Snap ID, New Snap
	public static final String NEW_APNS_TOKEN_KEY_API_KEY = "api_key";
	/**
	 * The value here is aps_token, while the Login group's token key is apns_token; the two are
	 * different strings, so one constant cannot stand in for the other.
	 */
	public static final String NEW_APNS_TOKEN_KEY_APS_TOKEN = "aps_token";
	/**
	 * New Snap ID and New Snap each get their own api_key constant, grouped under one section
	 * comment with the token key.
	 */
	public static final String NEW_SNAP_ID_KEY_API_KEY = "api_key";
	public static final String NEW_SNAP_KEY_API_KEY = "api_key";

	// New User
	public static final String NEW_USER_KEY_ACTIVITIES = "activities";
	/**
	 * New User shares most keys with Update Profile. Only New User has auth_type, city, country,
	 * notification_prefs, password, social_access_token, social_user_id, state and username. Only
	 * Update Profile has api_key, friends_list_public, location_id and my_team.
	 */
	public static final String NEW_USER_KEY_ADDRESS_1 = "address_1";
	public static final String NEW_USER_KEY_ADDRESS_2 = "address_2";
	public static final String NEW_USER_KEY_AUTH_TYPE = "auth_type";
	public static final String NEW_USER_KEY_BUSY_DOING = "busy_doing";
	public static final String NEW_USER_KEY_CITY = "city";
	public static final String NEW_USER_KEY_COUNTRY = "country";
	public static final String NEW_USER_KEY_DEVICES = "devices";
	public static final String NEW_USER_KEY_EMAIL = "email";
	public static final String NEW_USER_KEY_FIRST_NAME = "first_name";
	public static final String NEW_USER_KEY_LAST_NAME = "last_name";
	public static final String NEW_USER_KEY_LAT = "lat";
	public static final String NEW_USER_KEY_LNG = "lng";
	public static final String NEW_USER_KEY_MARKETING_PREFS = "marketing_prefs";
	public static final String NEW_USER_KEY_MOTTO = "motto";
	/**
	 * notification_prefs has no brackets here, while Update Preferences uses notification_prefs[];
	 * the two literals differ, so each request must use its own constant.
	 */
	public static final String NEW_USER_KEY_NOTIFICATION_PREFS = "notification_prefs";
	public static final String NEW_USER_KEY_PASSWORD = "password";
	public static final String NEW_USER_KEY_SKILL_LEVEL = "skill_level";
	public static final String NEW_USER_KEY_SOCIAL_ACCESS_TOKEN = "social_access_token";
	public static final String NEW_USER_KEY_SOCIAL_USER_ID = "social_user_id";
	public static final String NEW_USER_KEY_STATE = "state";
	public static final String NEW_USER_KEY_TAGS = "tags";
	public static final String NEW_USER_KEY_USERNAME = "username";
	public static final String NEW_USER_KEY_ZIP = "zip";

	// Rate Comment
	public static final String RATE_COMMENT_KEY_API_KEY = "api_key";
	public static final String RATE_COMMENT_KEY_COMMENT_ID = "comment_id";
	/**
	 * The constant is named RATING but its value is comment_rating, unlike the rating key used for
	 * snaps and missions.
	 */
	public static final String RATE_COMMENT_KEY_RATING = "comment_rating";

	// Reset Password
	public static final String RESET_PASSWORD_KEY_USERNAME = "username";

	// Search Snaps
	public static final String SEARCH_SNAPS_KEY_ACTIVE_STATE = "active_state";
	public static final String SEARCH_SNAPS_KEY_BUSTCACHE = "bustcache";
	public static final String SEARCH_SNAPS_KEY_CATEGORY_ID = "category_id";
	public static final String SEARCH_SNAPS_KEY_DEVICE_ID = "device_id";
	public static final String SEARCH_SNAPS_KEY_KEYWORD = "keyword";
	public static final String SEARCH_SNAPS_KEY_LAT = "lat";
	public static final String SEARCH_SNAPS_KEY_LIMIT = "limit";
	public static final String SEARCH_SNAPS_KEY_LNG = "lng";
	public static final String SEARCH_SNAPS_KEY_LOCATION_ID = "location_id";
	/**
	 * location_type sits beside location_id, lat and lng; which of these a search sends is chosen
	 * by the caller.
	 */
	public static final String SEARCH_SNAPS_KEY_LOCATION_TYPE = "location_type";
	public static final String SEARCH_SNAPS_KEY_MISSION_ID = "mission_id";
	public static final String SEARCH_SNAPS_KEY_OFFSET = "offset";
	public static final String SEARCH_SNAPS_KEY_RADIUS = "radius";
	/**
	 * radius_units is a key separate from radius, so a radius value and its unit are sent as two
	 * entries.
	 */
	public static final String SEARCH_SNAPS_KEY_RADIUS_UNITS = "radius_units";
	public static final String SEARCH_SNAPS_KEY_SKILL_LEVEL = "skill_level";
	public static final String SEARCH_SNAPS_KEY_SORT = "sort";
	public static final String SEARCH_SNAPS_KEY_USERNAME = "username";
	public static final String SEARCH_SNAPS_KEY_VIEWER_ID = "viewer_id";

	// Set Preference
	public static final String SET_PREFERENCE_KEY_API_KEY = "api_key";
	public static final String SET_PREFERENCE_KEY_PREFERENCE_NAME = "preference_name";
	/**
	 * Set Preference sends one preference as a name key and a setting key, while Update
	 * Preferences sends a list under notification_prefs[].
	 */
	public static final String SET_PREFERENCE_KEY_PREFERENCE_SETTING = "preference_setting";

	// Share Snap
	public static final String SHARE_SNAP_KEY_API_KEY = "api_key";
	public static final String SHARE_SNAP_KEY_SHARE_MESSAGE = "share_message";
	public static final String SHARE_SNAP_KEY_SNAP_ID = "snap_id";
	/**
	 * The trailing brackets are part of the key text, unlike the other keys in this group. Code
	 * that sends several services must use this literal verbatim, brackets included.
	 */
	public static final String SHARE_SNAP_KEY_SOCIAL_SERVICES = "social_services[]";

	// Update Password
	public static final String UPDATE_PASSWORD_KEY_API_KEY = "api_key";
	public static final String UPDATE_PASSWORD_KEY_CONFIRM_PASSWORD = "confirm_password";
	public static final String UPDATE_PASSWORD_KEY_PASSWORD = "password";
	/**
	 * Update Password defines api_key, username and pw_reset_token as separate keys, with
	 * confirm_password next to password.
	 */
	public static final String UPDATE_PASSWORD_KEY_PW_RESET_TOKEN = "pw_reset_token";
	public static final String UPDATE_PASSWORD_KEY_USERNAME = "username";

	// Update Preferences
	public static final String UPDATE_PREFERENCES_KEY_API_KEY = "api_key";
	public static final String UPDATE_PREFERENCES_KEY_NOTIFICATION_MINIMUM_RANK = "notification_minimum_rank";
	/**
	 * As with social_services[], the brackets belong to the literal, so a lookup under plain
	 * notification_prefs will not match it.
	 */
	public static final String UPDATE_PREFERENCES_KEY_NOTIFICATION_PREFS = "notification_prefs[]";

	// Update Profile
	public static final String UPDATE_PROFILE_KEY_ACTIVITIES = "activities";
	public static final String UPDATE_PROFILE_KEY_ADDRESS_1 = "address_1";
	public static final String UPDATE_PROFILE_KEY_ADDRESS_2 = "address_2";
	public static final String UPDATE_PROFILE_KEY_API_KEY = "api_key";
	public static final String UPDATE_PROFILE_KEY_BUSY_DOING = "busy_doing";
	public static final String UPDATE_PROFILE_KEY_DEVICES = "devices";
	public static final String UPDATE_PROFILE_KEY_EMAIL = "email";
	public static final String UPDATE_PROFILE_KEY_FIRST_NAME = "first_name";
	public static final String UPDATE_PROFILE_KEY_FRIENDS_LIST_PUBLIC = "friends_list_public";
	public static final String UPDATE_PROFILE_KEY_LAST_NAME = "last_name";
	public static final String UPDATE_PROFILE_KEY_LAT = "lat";
	public static final String UPDATE_PROFILE_KEY_LNG = "lng";
	public static final String UPDATE_PROFILE_KEY_LOCATION_ID = "location_id";
	public static final String UPDATE_PROFILE_KEY_MARKETING_PREFS = "marketing_prefs";
	public static final String UPDATE_PROFILE_KEY_MOTTO = "motto";
	/**
	 * my_team and friends_list_public appear only in Update Profile among the groups here.
	 */
	public static final String UPDATE_PROFILE_KEY_MY_TEAM = "my_team";
	public static final String UPDATE_PROFILE_KEY_SKILL_LEVEL = "skill_level";
	public static final String UPDATE_PROFILE_KEY_TAGS = "tags";
	public static final String UPDATE_PROFILE_KEY_ZIP = "zip";

	// Update Snap
	public static final String UPDATE_SNAP_KEY_API_KEY = "api_key";
	public static final String UPDATE_SNAP_KEY_CAPTION = "caption";
	public static final String UPDATE_SNAP_KEY_DESCRIPTION = "description";
	/**
	 * hidden sits with caption, description, title and subtitle; Update Snap sends each as its own
	 * key, along with mission_id and the coordinates.
	 */
	public static final String UPDATE_SNAP_KEY_HIDDEN = "hidden";
	public static final String UPDATE_SNAP_KEY_LAT = "lat";
	public static final String UPDATE_SNAP_KEY_LNG = "lng";
	public static final String UPDATE_SNAP_KEY_MISSION_ID = "mission_id";
	public static final String UPDATE_SNAP_KEY_SNAP_ID = "snap_id";
	public static final String UPDATE_SNAP_KEY_SUBTITLE = "subtitle";
	public static final String UPDATE_SNAP_KEY_TITLE = "title";

	// Update Social
	public static final String UPDATE_SOCIAL_KEY_API_KEY = "api_key";
	public static final String UPDATE_SOCIAL_KEY_SOCIAL_NETWORK = "social_network";
	public static final String UPDATE_SOCIAL_KEY_SOCIAL_NETWORK_ID = "social_network_id";
	/**
	 * Named SECRET, this constant's value is social_network_token_secret, one of four
	 * social_network keys that differ only by suffix.
	 */
	public static final String UPDATE_SOCIAL_KEY_SOCIAL_NETWORK_SECRET = "social_network_token_secret";
	public static final String UPDATE_SOCIAL_KEY_SOCIAL_NETWORK_TOKEN = "social_network_token";

	// Upload Snap
	public static final String UPLOAD_SNAP_KEY_API_KEY = "api_key";
	/**
	 * snap names the uploaded content, while snap_id identifies which snap it belongs to; the two
	 * are distinct keys sent together.
	 */
	public static final String UPLOAD_SNAP_KEY_SNAP = "snap";
	public static final String UPLOAD_SNAP_KEY_SNAP_ID = "snap_id";

	/**
	 * Being private, the constructor can only be called from inside this class, so all access goes
	 * through the static fields.
	 */
	private JSONTagConfig() {
		// Hide Constructor Of Non-Instantiating Class
	}

}
