/*
 * Holds the web-service addresses and integer request codes as public static final fields, so
 * other code reads them without creating an instance. ROOT_URL is resolved once, when the class is
 * first initialized. Each WS_*_URL string is then built by joining that root with a path name, so
 * setting the system property after that point changes nothing. The two response status strings
 * and the REQUEST_TYPE_* ints are separate constants that nothing in this class ties to the URLs.
 */
package com.pribetro.android.config;

public final class WSConfig {

    /**
     * Only the ROOT_URL line reads this, as its fallback when the system property is absent.
     */
    public static final String CURRENT_PROD_URL = "https://api.service.example/";

    /**
     * Every endpoint below is built by appending a path to this value, so it must keep its
     * trailing slash. The system property "pribetro.ws.root" points it at another web service;
     * without it the production one is used.
     */
    public static final String ROOT_URL = System.getProperty("pribetro.ws.root", CURRENT_PROD_URL);
    /**
     * These strings and the int codes below have literal initializers, so they are compile-time
     * constants. The Java compiler copies their values into every class that uses them, and those
     * classes must be recompiled after a value changes.
     */
    public static final String RESPONSE_CODE_STATUS_CODE_OK = "OK";
    public static final String RESPONSE_CODE_STATUS_CODE_ERROR = "ERROR";

    /**
     * With no property set, this appends login directly after the production root. With a property
     * root such as ".../api" that lacks the trailing slash, it becomes ".../apilogin". ROOT_URL
     * comes from a method call, so these joins are not compile-time constants; they are evaluated
     * at class initialization and are not inlined into callers.
     */
    public static final String WS_LOGIN_URL = ROOT_URL + "login";
    public static final String WS_GET_SNAP_URL = ROOT_URL + "get_snap";
    /**
     * Appends new_snap_id, so it holds the same string as WS_NEW_SNAP_ID_URL further down.
     */
    public static final String WS_GET_SNAP_URL_URL = ROOT_URL + "new_snap_id";
    public static final String WS_UPLOAD_SNAP_URL = ROOT_URL + "upload_snap";
    public static final String WS_UPDATE_SNAP_URL = ROOT_URL + "update_snap";
    public static final String WS_ACTIVATE_SNAP_URL = ROOT_URL + "activate_snap";
    public static final String WS_DELETE_SNAP_URL = ROOT_URL + "delete_snap";
    public static final String WS_SEARCH_SNAPS_URL = ROOT_URL + "search_snaps";
    public static final String WS_SHARE_SNAP_URL = ROOT_URL + "share_snap";
    public static final String WS_INCREMENT_VIEW_COUNT_URL = ROOT_URL + "increment_view_count";

    /**
     * Appends the same path as WS_NEW_GET_CURRENT_MISSIONS_URL, so the two constants are equal
     * strings.
     */
    public static final String WS_GET_CURRENT_MISSIONS_URL = ROOT_URL + "get_current_missions";
    public static final String WS_GET_MISSIONS_BY_CAT_ID_URL = ROOT_URL + "get_missions_by_cat_id";
    public static final String WS_GET_MISSION_SNAPS_URL = ROOT_URL + "get_mission_snaps";
    public static final String WS_GET_MISSION_IDEAS_URL = ROOT_URL + "get_mission_ideas";
    public static final String WS_ADD_MISSION_IDEA_URL = ROOT_URL + "add_mission_idea";
    public static final String WS_ADD_MISSION_RATING_URL = ROOT_URL + "add_mission_rating";
    public static final String WS_DELETE_MISSION_RATING_URL = ROOT_URL + "delete_mission_rating";

    public static final String WS_GET_CATEGORIES_URL = ROOT_URL + "get_categories";
    public static final String WS_GET_CATEGORY_SNAPS_URL = ROOT_URL + "get_category_snaps";
    public static final String WS_GET_COUNTRIES_URL = ROOT_URL + "get_countries";
    public static final String WS_GET_DEVICES_URL = ROOT_URL + "get_devices";
    public static final String WS_GET_LOCATION_URL = ROOT_URL + "get_location";
    public static final String WS_GET_LATEST_SNAPS_URL = ROOT_URL + "get_latest_snaps";
    public static final String WS_GET_MY_SNAPS_URL = ROOT_URL + "get_my_snaps";
    public static final String WS_GET_WINNING_SNAPS_URL = ROOT_URL + "get_winning_snaps";
    public static final String WS_GET_FLAGGED_SNAPS_URL = ROOT_URL + "get_flagged_snaps";

    public static final String WS_GET_SNAP_COMMENTS_URL = ROOT_URL + "get_snap_comments";
    public static final String WS_ADD_COMMENT_URL = ROOT_URL + "add_comment";
    public static final String WS_DELETE_COMMENT_URL = ROOT_URL + "delete_comment";
    public static final String WS_RATE_COMMENT_URL = ROOT_URL + "rate_comment";

    public static final String WS_GET_FAVORITES_URL = ROOT_URL + "get_favorites";
    public static final String WS_ADD_FAVORITE_URL = ROOT_URL + "add_favorite";
    public static final String WS_DELETE_FAVORITE_URL = ROOT_URL + "delete_favorite";

    public static final String WS_ADD_FLAG_URL = ROOT_URL + "add_flag";
    public static final String WS_DELETE_FLAG_URL = ROOT_URL + "delete_flag";

    public static final String WS_ADD_SNAP_RATING_URL = ROOT_URL + "add_snap_rating";
    public static final String WS_DELETE_SNAP_RATING_URL = ROOT_URL + "delete_snap_rating";

    public static final String WS_ADD_POINTS_URL = ROOT_URL + "add_points";
    public static final String WS_DELETE_POINTS_URL = ROOT_URL + "delete_points";
    public static final String WS_AWARD_THRESHOLD_POINTS_URL = ROOT_URL + "award_threshold_points";

    public static final String WS_ADD_INVITE_URL = ROOT_URL + "add_invite";

    /**
     * The WS_NEW_ prefix is only part of the names; these addresses use the same ROOT_URL and
     * joining as all the others.
     */
    public static final String WS_NEW_USER_URL = ROOT_URL + "new_user";
    public static final String WS_NEW_AVATAR_UPLOAD_URL = ROOT_URL + "avatar_upload";
    public static final String WS_NEW_AVATAR_DELETE_URL = ROOT_URL + "avatar_delete";

    public static final String WS_NEW_INVITE_USER_URL = ROOT_URL + "invite_user";
    public static final String WS_NEW_CHECK_EMAIL_AVAILABILITY_URL = ROOT_URL + "check_email_availability";
    public static final String WS_NEW_CHECK_USERNAME_AVAILABILITY_URL = ROOT_URL + "check_username_availability";
    public static final String WS_NEW_CHECK_FACEBOOK_AVAILABILITY_URL = ROOT_URL + "check_facebook_availability";
    public static final String WS_NEW_RESET_PASSWORD_URL = ROOT_URL + "reset_password";
    public static final String WS_NEW_UPDATE_PASSWORD_URL = ROOT_URL + "update_password";
    public static final String WS_NEW_UPDATE_PREFERENCES_URL = ROOT_URL + "update_preferences";
    public static final String WS_NEW_SET_PREFERENCE_URL = ROOT_URL + "set_preference";
    public static final String WS_NEW_UPDATE_PROFILE_URL = ROOT_URL + "update_profile";
    public static final String WS_NEW_UPDATE_SOCIAL_URL = ROOT_URL + "update_social";
    public static final String WS_NEW_SNAP_ID_URL = ROOT_URL + "new_snap_id";
    public static final String WS_NEW_SNAP_URL = ROOT_URL + "new_snap";

    public static final String WS_NEW_GET_PROFILE_URL = ROOT_URL + "get_profile";
    public static final String WS_NEW_GET_NOTIFICATIONS_URL = ROOT_URL + "get_notifications";

    public static final String WS_NEW_ADD_FOLLOWED_USER_URL = ROOT_URL + "add_followed_user";
    public static final String WS_NEW_DELETE_FOLLOWED_USER_URL = ROOT_URL + "delete_followed_user";
    public static final String WS_NEW_GET_FRIENDS_URL = ROOT_URL + "get_friends";

    /**
     * Equal to WS_GET_CURRENT_MISSIONS_URL, because both append get_current_missions to the same
     * root.
     */
    public static final String WS_NEW_GET_CURRENT_MISSIONS_URL = ROOT_URL + "get_current_missions";

    public static final String WS_NEW_GET_RANK_URL = ROOT_URL + "get_rank";

    public static final String WS_NEW_GET_LEADERS_URL = ROOT_URL + "get_leaders";
    public static final String WS_NEW_GET_WINNERS_URL = ROOT_URL + "get_winners";

    public static final String WS_NEW_APNS_TOKEN_URL = ROOT_URL + "new_apns_token";

    public static final String WS_NEW_DELETE_USER_URL = ROOT_URL + "delete_user";


    /**
     * The leading zero makes 00 through 07 octal literals. For the digits 0 to 7, octal and
     * decimal agree, so these equal 0 to 7. A leading-zero literal containing 8 or 9, such as 08,
     * would not compile, and the codes from 8 on carry no leading zero.
     */
    public static final int REQUEST_TYPE_LOGIN = 00;
    public static final int REQUEST_TYPE_NEW_USER = 01;
    public static final int REQUEST_TYPE_CHECK_EMAIL_AVAILABILITY = 02;
    public static final int REQUEST_TYPE_CHECK_USERNAME_AVAILABILITY = 03;
    public static final int REQUEST_TYPE_RESET_PASSWORD = 04;
    public static final int REQUEST_TYPE_UPDATE_PASSWORD = 05;
    public static final int REQUEST_TYPE_UPDATE_PREFERENCES = 06;
    public static final int REQUEST_TYPE_SET_PREFERENCE = 07;
    public static final int REQUEST_TYPE_UPDATE_PROFILE = 8;
    public static final int REQUEST_TYPE_UPDATE_SOCIAL = 9;

    /**
     * The first block of codes runs from 0 to 12 with no gaps.
     */
    public static final int REQUEST_TYPE_GET_PROFILE = 10;
    public static final int REQUEST_TYPE_GET_NOTIFICATIONS = 11;
    public static final int REQUEST_TYPE_GET_MISSION_IDEAS = 12;

    /**
     * The second block runs from 101 to 113 with no gaps, leaving 13 to 100 unused. Across all
     * three blocks, every code is distinct.
     */
    public static final int REQUEST_TYPE_GET_CURRENT_MISSIONS = 101;
    public static final int REQUEST_TYPE_SEARCH_SNAPS = 102;
    public static final int REQUEST_TYPE_ADD_FAVORITE = 103;
    public static final int REQUEST_TYPE_SHARE_SNAP = 104;
    public static final int REQUEST_TYPE_GET_SNAP_COMMENTS = 105;
    public static final int REQUEST_TYPE_RATE_COMMENT = 106;
    public static final int REQUEST_TYPE_ADD_COMMENT = 107;
    public static final int REQUEST_TYPE_ADD_SNAP_RATING = 108;
    public static final int REQUEST_TYPE_NEW_SNAP_ID = 109;
    public static final int REQUEST_TYPE_UPLOAD_SNAP = 110;
    public static final int REQUEST_TYPE_UPDATE_SNAP = 111;
    public static final int REQUEST_TYPE_ACTIVATE_SNAP = 112;
    public static final int REQUEST_TYPE_DELETE_SNAP = 113;

    /**
     * The third block runs from 201 to 217 with no gaps and no overlap with the first two blocks.
     */
    public static final int REQUEST_TYPE_GET_CATEGORIES = 201;
    public static final int REQUEST_TYPE_GET_MY_SNAPS = 202;
    public static final int REQUEST_TYPE_GET_FRIENDS = 203;
    public static final int REQUEST_TYPE_INVITE_USER = 204;
    public static final int REQUEST_TYPE_ADD_FOLLOWED_USER_ID = 205;
    public static final int REQUEST_TYPE_DELETE_FOLLOWED_USER_ID = 206;
    public static final int REQUEST_TYPE_GET_COUNTRIES = 207;
    public static final int REQUEST_TYPE_GET_LOCATION = 208;
    public static final int REQUEST_TYPE_GET_DEVICES = 209;
    public static final int REQUEST_TYPE_AVATAR_UPLOAD = 210;

    public static final int REQUEST_TYPE_GET_LEADERS = 211;
    public static final int REQUEST_TYPE_GET_WINNERS = 212;
    public static final int REQUEST_TYPE_GET_WINNING_SNAPS = 213;

    public static final int REQUEST_TYPE_ADD_FLAG = 214;
    public static final int REQUEST_TYPE_ADD_MISSION_RATING = 215;

    public static final int REQUEST_TYPE_ADD_MISSION_IDEA = 216;
    public static final int REQUEST_TYPE_ADD_INVITE = 217;

    /**
     * The private constructor stops instances from being created. The class is final and every
     * member is static, so it serves only as a holder of constants.
     */
    private WSConfig() {}
}
