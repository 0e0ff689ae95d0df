/*
 * Builds every web-service request as a Request that carries a request type, URL, HTTP method,
 * optional form body, response class and parameter map. Each public builder passes alternating key
 * and value strings to get or post. get puts all pairs into an ordered map. post drops pairs whose
 * value is null, form-encodes the rest as UTF-8 into the body and keeps the same pairs in the map.
 * The photo upload returns a multipart HttpEntity instead of a Request. The only shared state is a
 * static user id that this class stores but never sets itself.
 */
package com.pribetro.android.data.factory;

import android.location.Location;

import com.android.volley.Request.Method;
import com.pribetro.android.config.JSONTagConfig;
import com.pribetro.android.config.WSConfig;
import com.pribetro.android.data.model.pribetro.GetWinnersResponse;
import com.pribetro.android.data.model.pribetro.response.ActivateSnapResponse;
import com.pribetro.android.data.model.pribetro.response.AddInviteResponse;
import com.pribetro.android.data.model.pribetro.response.BaseResponse;
import com.pribetro.android.data.model.pribetro.response.GetCategoriesResponse;
import com.pribetro.android.data.model.pribetro.response.GetCountriesResponse;
import com.pribetro.android.data.model.pribetro.response.GetCurrentMissionsResponse;
import com.pribetro.android.data.model.pribetro.response.GetDevicesResponse;
import com.pribetro.android.data.model.pribetro.response.GetFriendsResponse;
import com.pribetro.android.data.model.pribetro.response.GetLeadersResponse;
import com.pribetro.android.data.model.pribetro.response.GetLocationResponse;
import com.pribetro.android.data.model.pribetro.response.GetMissionIdeasResponse;
import com.pribetro.android.data.model.pribetro.response.GetMySnapsResponse;
import com.pribetro.android.data.model.pribetro.response.GetProfileResponse;
import com.pribetro.android.data.model.pribetro.response.GetSnapCommentsResponse;
import com.pribetro.android.data.model.pribetro.response.GetUserNotificationsResponse;
import com.pribetro.android.data.model.pribetro.response.GetWinningSnapsResponse;
import com.pribetro.android.data.model.pribetro.response.InviteUserResponse;
import com.pribetro.android.data.model.pribetro.response.LoginResponse;
import com.pribetro.android.data.model.pribetro.response.NewSnapIdResponse;
import com.pribetro.android.data.model.pribetro.response.SearchSnapsResponse;
import com.pribetro.android.data.model.pribetro.response.ShareSnapResponse;
import com.pribetro.android.data.model.pribetro.response.UpdateSnapResponse;
import com.pribetro.android.infrastructure.request.Request;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * Builds the description of every web-service request. Reads are GETs that carry all their
 * parameters, a null value as an empty one; writes are POSTs with a form-encoded body that leaves
 * out null values and repeats a "[]" key once per value.
 */
public final class RequestFactory {

	/**
	 * Sent as the content type of every POST that post builds. Its charset matches the UTF-8 bytes
	 * of the body.
	 */
	private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded; charset=UTF-8";

	/** The user id whose view of the ideas was loaded last. */
	private static String sLastUserRequestingIdeas;

	/**
	 * Private, so the class is used only through its static methods.
	 */
	private RequestFactory() {
	}

	/**
	 * Returns null until setLastUserRequestingIdeas is first called. No builder here reads or
	 * writes the value.
	 */
	public static String getLastUserRequestingIdeas() {
		return sLastUserRequestingIdeas;
	}

	/**
	 * The field is static and unsynchronized, so one value is shared by every caller in the
	 * process and the last write wins.
	 */
	public static void setLastUserRequestingIdeas(String lastUserRequestingIdeas) {
		sLastUserRequestingIdeas = lastUserRequestingIdeas;
	}

	// Account

	public static Request<LoginResponse> buildLoginRequest(String authType, String username, String password,
			String apnsToken, String socialUserId) {
		// A null argument, for example socialUserId, is left out of the body by post instead of
		// being sent as an empty value.
		return post(WSConfig.REQUEST_TYPE_LOGIN, WSConfig.WS_LOGIN_URL, LoginResponse.class,
				JSONTagConfig.LOGIN_KEY_AUTH_TYPE, authType,
				JSONTagConfig.LOGIN_KEY_USERNAME, username,
				JSONTagConfig.LOGIN_KEY_PASSWORD, password,
				JSONTagConfig.LOGIN_KEY_APNS_TOKEN, apnsToken,
				JSONTagConfig.LOGIN_KEY_SOCIAL_USER_ID, socialUserId);
	}

	public static Request<LoginResponse> buildNewUserRequest(String username, String email, String password,
			String skillLevel, String authType, String socialUserId, String socialAccessToken) {
		// The seven pairs go in this order, and any null value drops out. The body can therefore
		// hold fewer than seven pairs.
		return post(WSConfig.REQUEST_TYPE_NEW_USER, WSConfig.WS_NEW_USER_URL, LoginResponse.class,
				JSONTagConfig.NEW_USER_KEY_USERNAME, username,
				JSONTagConfig.NEW_USER_KEY_EMAIL, email,
				JSONTagConfig.NEW_USER_KEY_PASSWORD, password,
				JSONTagConfig.NEW_USER_KEY_SKILL_LEVEL, skillLevel,
				JSONTagConfig.NEW_USER_KEY_AUTH_TYPE, authType,
				JSONTagConfig.NEW_USER_KEY_SOCIAL_USER_ID, socialUserId,
				JSONTagConfig.NEW_USER_KEY_SOCIAL_ACCESS_TOKEN, socialAccessToken);
	}

	public static Request<BaseResponse> buildResetPasswordRequest(String username) {
		return post(WSConfig.REQUEST_TYPE_RESET_PASSWORD, WSConfig.WS_NEW_RESET_PASSWORD_URL, BaseResponse.class,
				JSONTagConfig.RESET_PASSWORD_KEY_USERNAME, username);
	}

	public static Request<BaseResponse> buildUpdatePasswordRequest(String username, String apiKey,
			String pwResetToken, String password, String confirmPassword) {
		// Both password fields are sent exactly as given. Nothing here compares them.
		return post(WSConfig.REQUEST_TYPE_UPDATE_PASSWORD, WSConfig.WS_NEW_UPDATE_PASSWORD_URL, BaseResponse.class,
				JSONTagConfig.UPDATE_PASSWORD_KEY_USERNAME, username,
				JSONTagConfig.UPDATE_PASSWORD_KEY_API_KEY, apiKey,
				JSONTagConfig.UPDATE_PASSWORD_KEY_PW_RESET_TOKEN, pwResetToken,
				JSONTagConfig.UPDATE_PASSWORD_KEY_PASSWORD, password,
				JSONTagConfig.UPDATE_PASSWORD_KEY_CONFIRM_PASSWORD, confirmPassword);
	}

	/**
	 * The preference names are the map's keys.
	 */
	public static Request<LoginResponse> buildUpdatePreferencesRequest(String apiKey,
			String notificationMinimumRank, Map<String, String> notificationPrefs) {
		// Starts from a growable list so that one pair per preference can be appended after the
		// two fixed pairs.
		List<String> params = pairs(
				JSONTagConfig.UPDATE_PREFERENCES_KEY_API_KEY, apiKey,
				JSONTagConfig.UPDATE_PREFERENCES_KEY_NOTIFICATION_MINIMUM_RANK, notificationMinimumRank);
		// Only the map's keys are sent, and its values are ignored. Each key adds another pair
		// under the same parameter name, so keys {a, b} give name=a&name=b after the fixed pairs.
		// Body order follows the map's iteration order. An empty map sends only the api key and
		// rank, and a null map throws NullPointerException.
		for (String preference : notificationPrefs.keySet()) {
			params.add(JSONTagConfig.UPDATE_PREFERENCES_KEY_NOTIFICATION_PREFS);
			params.add(preference);
		}
		// The body keeps every preference pair. The params map built by post keeps only the last
		// one, because the repeated keys overwrite each other.
		return post(WSConfig.REQUEST_TYPE_UPDATE_PREFERENCES, WSConfig.WS_NEW_UPDATE_PREFERENCES_URL,
				LoginResponse.class, params);
	}

	public static Request<LoginResponse> buildSetPreferenceRequest(String apiKey, String preferenceName,
			String preferenceSetting) {
		return post(WSConfig.REQUEST_TYPE_SET_PREFERENCE, WSConfig.WS_NEW_SET_PREFERENCE_URL, LoginResponse.class,
				JSONTagConfig.SET_PREFERENCE_KEY_API_KEY, apiKey,
				JSONTagConfig.SET_PREFERENCE_KEY_PREFERENCE_NAME, preferenceName,
				JSONTagConfig.SET_PREFERENCE_KEY_PREFERENCE_SETTING, preferenceSetting);
	}

	public static Request<LoginResponse> buildUpdateProfileRequest(String apiKey, String email, String firstName,
			String lastName, String address1, String address2, String zip, String marketingPrefs, String devices,
			String activities, String busyDoing, String motto, String skillLevel, String tags,
			String friendsListPublic, String lat, String lng, String locationId, String myTeam) {
		// Sends nineteen pairs in this fixed order. Passing null for a field keeps its key out of
		// the body and the map entirely.
		return post(WSConfig.REQUEST_TYPE_UPDATE_PROFILE, WSConfig.WS_NEW_UPDATE_PROFILE_URL, LoginResponse.class,
				JSONTagConfig.UPDATE_PROFILE_KEY_API_KEY, apiKey,
				JSONTagConfig.UPDATE_PROFILE_KEY_EMAIL, email,
				JSONTagConfig.UPDATE_PROFILE_KEY_FIRST_NAME, firstName,
				JSONTagConfig.UPDATE_PROFILE_KEY_LAST_NAME, lastName,
				JSONTagConfig.UPDATE_PROFILE_KEY_ADDRESS_1, address1,
				JSONTagConfig.UPDATE_PROFILE_KEY_ADDRESS_2, address2,
				JSONTagConfig.UPDATE_PROFILE_KEY_ZIP, zip,
				JSONTagConfig.UPDATE_PROFILE_KEY_MARKETING_PREFS, marketingPrefs,
				JSONTagConfig.UPDATE_PROFILE_KEY_DEVICES, devices,
				JSONTagConfig.UPDATE_PROFILE_KEY_ACTIVITIES, activities,
				JSONTagConfig.UPDATE_PROFILE_KEY_BUSY_DOING, busyDoing,
				JSONTagConfig.UPDATE_PROFILE_KEY_MOTTO, motto,
				JSONTagConfig.UPDATE_PROFILE_KEY_SKILL_LEVEL, skillLevel,
				JSONTagConfig.UPDATE_PROFILE_KEY_TAGS, tags,
				JSONTagConfig.UPDATE_PROFILE_KEY_FRIENDS_LIST_PUBLIC, friendsListPublic,
				JSONTagConfig.UPDATE_PROFILE_KEY_LAT, lat,
				JSONTagConfig.UPDATE_PROFILE_KEY_LNG, lng,
				JSONTagConfig.UPDATE_PROFILE_KEY_LOCATION_ID, locationId,
				JSONTagConfig.UPDATE_PROFILE_KEY_MY_TEAM, myTeam);
	}

	public static Request<LoginResponse> buildUpdateSocialRequest(String apiKey, String socialNetwork,
			String socialNetworkId, String socialNetworkToken, String socialNetworkTokenSecret) {
		return post(WSConfig.REQUEST_TYPE_UPDATE_SOCIAL, WSConfig.WS_NEW_UPDATE_SOCIAL_URL, LoginResponse.class,
				JSONTagConfig.UPDATE_SOCIAL_KEY_API_KEY, apiKey,
				JSONTagConfig.UPDATE_SOCIAL_KEY_SOCIAL_NETWORK, socialNetwork,
				JSONTagConfig.UPDATE_SOCIAL_KEY_SOCIAL_NETWORK_ID, socialNetworkId,
				JSONTagConfig.UPDATE_SOCIAL_KEY_SOCIAL_NETWORK_TOKEN, socialNetworkToken,
				JSONTagConfig.UPDATE_SOCIAL_KEY_SOCIAL_NETWORK_SECRET, socialNetworkTokenSecret);
	}

	public static Request<GetProfileResponse> buildGetProfileRequest(String apiKey, String userId, String username,
			String email, String minimumRank, String startDate) {
		// Unlike the POST builders, all six keys reach the params map here even when their values
		// are null.
		return get(WSConfig.REQUEST_TYPE_GET_PROFILE, WSConfig.WS_NEW_GET_PROFILE_URL, GetProfileResponse.class,
				JSONTagConfig.GET_PROFILE_KEY_API_KEY, apiKey,
				JSONTagConfig.GET_PROFILE_KEY_USER_ID, userId,
				JSONTagConfig.GET_PROFILE_KEY_USERNAME, username,
				JSONTagConfig.GET_PROFILE_KEY_EMAIL, email,
				JSONTagConfig.GET_PROFILE_KEY_MINIMUM_RANK, minimumRank,
				JSONTagConfig.GET_PROFILE_KEY_START_DATE, startDate);
	}

	public static Request<GetUserNotificationsResponse> buildGetUserNotificationsRequest(String apiKey) {
		return get(WSConfig.REQUEST_TYPE_GET_NOTIFICATIONS, WSConfig.WS_NEW_GET_NOTIFICATIONS_URL,
				GetUserNotificationsResponse.class,
				JSONTagConfig.GET_NOTIFICATIONS_KEY_API_KEY, apiKey);
	}

	// Ideas

	public static Request<GetMissionIdeasResponse> buildGetMissionIdeasRequest(String apiKey, String viewerId,
			String dataType) {
		return get(WSConfig.REQUEST_TYPE_GET_MISSION_IDEAS, WSConfig.WS_GET_MISSION_IDEAS_URL,
				GetMissionIdeasResponse.class,
				JSONTagConfig.GET_MISSION_IDEAS_KEY_API_KEY, apiKey,
				JSONTagConfig.GET_MISSION_IDEAS_KEY_VIEWER_ID, viewerId,
				JSONTagConfig.GET_MISSION_IDEAS_KEY_LIMIT_TO_TYPE, dataType);
	}

	public static Request<BaseResponse> buildAddMissionIdeaRequest(String apiKey, String title, String description,
			String primaryCategoryId) {
		return post(WSConfig.REQUEST_TYPE_ADD_MISSION_IDEA, WSConfig.WS_ADD_MISSION_IDEA_URL, BaseResponse.class,
				JSONTagConfig.ADD_MISSION_IDEA_KEY_API_KEY, apiKey,
				JSONTagConfig.ADD_MISSION_IDEA_KEY_TITLE, title,
				JSONTagConfig.ADD_MISSION_IDEA_KEY_DESCRIPTION, description,
				JSONTagConfig.ADD_MISSION_IDEA_KEY_PRIMARY_CATEGORY_ID, primaryCategoryId);
	}

	public static Request<BaseResponse> buildAddMissionRatingRequest(String apiKey, String missionId, String rating) {
		return post(WSConfig.REQUEST_TYPE_ADD_MISSION_RATING, WSConfig.WS_ADD_MISSION_RATING_URL, BaseResponse.class,
				JSONTagConfig.ADD_MISSION_RATING_KEY_API_KEY, apiKey,
				JSONTagConfig.ADD_MISSION_RATING_KEY_MISSION_ID, missionId,
				JSONTagConfig.ADD_MISSION_RATING_KEY_RATING, rating);
	}

	public static Request<GetCategoriesResponse> buildGetCategoriesRequest(String type) {
		return get(WSConfig.REQUEST_TYPE_GET_CATEGORIES, WSConfig.WS_GET_CATEGORIES_URL, GetCategoriesResponse.class,
				JSONTagConfig.GET_CATEGORIES_KEY_TYPE, type);
	}

	// Missions and snaps

	public static Request<GetCurrentMissionsResponse> buildGetCurrentMissionsRequest(String type) {
		return get(WSConfig.REQUEST_TYPE_GET_CURRENT_MISSIONS, WSConfig.WS_GET_CURRENT_MISSIONS_URL,
				GetCurrentMissionsResponse.class,
				JSONTagConfig.GET_CURRENT_MISSIONS_KEY_TYPE, type);
	}

	public static Request<SearchSnapsResponse> buildSearchSnapsRequest(String missionId, String categoryId,
			String keyword, String username, String deviceId, String skillLevel, String lat, String lng,
			String radius, String radiusUnits, String locationId, String locationType, String viewerId, String sort,
			String limit, String offset, String activeState) {
		// Sends seventeen filters. Every key is kept, null ones included, and the LinkedHashMap
		// preserves this order for Request.
		return get(WSConfig.REQUEST_TYPE_SEARCH_SNAPS, WSConfig.WS_SEARCH_SNAPS_URL, SearchSnapsResponse.class,
				JSONTagConfig.SEARCH_SNAPS_KEY_MISSION_ID, missionId,
				JSONTagConfig.SEARCH_SNAPS_KEY_CATEGORY_ID, categoryId,
				JSONTagConfig.SEARCH_SNAPS_KEY_KEYWORD, keyword,
				JSONTagConfig.SEARCH_SNAPS_KEY_USERNAME, username,
				JSONTagConfig.SEARCH_SNAPS_KEY_DEVICE_ID, deviceId,
				JSONTagConfig.SEARCH_SNAPS_KEY_SKILL_LEVEL, skillLevel,
				JSONTagConfig.SEARCH_SNAPS_KEY_LAT, lat,
				JSONTagConfig.SEARCH_SNAPS_KEY_LNG, lng,
				JSONTagConfig.SEARCH_SNAPS_KEY_RADIUS, radius,
				JSONTagConfig.SEARCH_SNAPS_KEY_RADIUS_UNITS, radiusUnits,
				JSONTagConfig.SEARCH_SNAPS_KEY_LOCATION_ID, locationId,
				JSONTagConfig.SEARCH_SNAPS_KEY_LOCATION_TYPE, locationType,
				JSONTagConfig.SEARCH_SNAPS_KEY_VIEWER_ID, viewerId,
				JSONTagConfig.SEARCH_SNAPS_KEY_SORT, sort,
				JSONTagConfig.SEARCH_SNAPS_KEY_LIMIT, limit,
				JSONTagConfig.SEARCH_SNAPS_KEY_OFFSET, offset,
				JSONTagConfig.SEARCH_SNAPS_KEY_ACTIVE_STATE, activeState);
	}

	public static Request<NewSnapIdResponse> buildGetNewSnapIdRequest(String apiKey) {
		// This is a POST even though it carries only the api key, so a null apiKey yields an empty
		// body.
		return post(WSConfig.REQUEST_TYPE_NEW_SNAP_ID, WSConfig.WS_NEW_SNAP_ID_URL, NewSnapIdResponse.class,
				JSONTagConfig.NEW_SNAP_ID_KEY_API_KEY, apiKey);
	}

	/**
	 * The multipart body of the photo upload: the api key, the snap id and the JPEG file.
	 */
	public static HttpEntity buildUploadSnapHttpEntity(String apiKey, long snapId, File snapImage) {
		// Does not go through post. The multipart body is returned for the caller to send. The
		// file part is always labelled image/jpeg, whatever the file holds, and carries the local
		// file's name. snapId is sent as decimal text, so 42 becomes "42".
		return MultipartEntityBuilder.create()
				.addTextBody(JSONTagConfig.UPLOAD_SNAP_KEY_API_KEY, apiKey)
				.addTextBody(JSONTagConfig.UPLOAD_SNAP_KEY_SNAP_ID, String.valueOf(snapId))
				.addBinaryBody(JSONTagConfig.UPLOAD_SNAP_KEY_SNAP, snapImage, ContentType.create("image/jpeg"),
						snapImage.getName())
				.build();
	}

	/**
	 * A null location sends no coordinates.
	 */
	public static Request<UpdateSnapResponse> buildUpdateSnapRequest(String apiKey, long snapId, long missionId,
			Location location, String title, String subtitle, String caption, String description, boolean hidden) {
		// Coordinates become text through String.valueOf(double), so 48.85 gives "48.85". With a
		// null location both stay null and post omits them. The ids and hidden can never be null,
		// so they are always sent, hidden as "1" or "0". A null title, subtitle, caption or
		// description is dropped.
		return post(WSConfig.REQUEST_TYPE_UPDATE_SNAP, WSConfig.WS_UPDATE_SNAP_URL, UpdateSnapResponse.class,
				JSONTagConfig.UPDATE_SNAP_KEY_API_KEY, apiKey,
				JSONTagConfig.UPDATE_SNAP_KEY_SNAP_ID, String.valueOf(snapId),
				JSONTagConfig.UPDATE_SNAP_KEY_MISSION_ID, String.valueOf(missionId),
				JSONTagConfig.UPDATE_SNAP_KEY_LAT, location == null ? null : String.valueOf(location.getLatitude()),
				JSONTagConfig.UPDATE_SNAP_KEY_LNG, location == null ? null : String.valueOf(location.getLongitude()),
				JSONTagConfig.UPDATE_SNAP_KEY_TITLE, title,
				JSONTagConfig.UPDATE_SNAP_KEY_SUBTITLE, subtitle,
				JSONTagConfig.UPDATE_SNAP_KEY_CAPTION, caption,
				JSONTagConfig.UPDATE_SNAP_KEY_DESCRIPTION, description,
				JSONTagConfig.UPDATE_SNAP_KEY_HIDDEN, hidden ? "1" : "0");
	}

	public static Request<ActivateSnapResponse> buildActivateSnapRequest(String apiKey, long snapId) {
		return post(WSConfig.REQUEST_TYPE_ACTIVATE_SNAP, WSConfig.WS_ACTIVATE_SNAP_URL, ActivateSnapResponse.class,
				JSONTagConfig.ACTIVATE_SNAP_KEY_API_KEY, apiKey,
				JSONTagConfig.ACTIVATE_SNAP_KEY_SNAP_ID, String.valueOf(snapId));
	}

	/**
	 * The names of the networks shared to are the map's keys.
	 */
	public static Request<ShareSnapResponse> buildShareSnapRequest(String apiKey, String snapId, String shareMessage,
			Map<String, String> socialServices) {
		// The three fixed pairs come first, then one pair per key of socialServices. The map's
		// values are ignored.
		List<String> params = pairs(
				JSONTagConfig.SHARE_SNAP_KEY_API_KEY, apiKey,
				JSONTagConfig.SHARE_SNAP_KEY_SNAP_ID, snapId,
				JSONTagConfig.SHARE_SNAP_KEY_SHARE_MESSAGE, shareMessage);
		// Keys {x, y} append the share key twice, in the map's iteration order. An empty map still
		// sends the request, with no network named.
		for (String service : socialServices.keySet()) {
			params.add(JSONTagConfig.SHARE_SNAP_KEY_SOCIAL_SERVICES);
			params.add(service);
		}
		// Only the last service survives in the params map, because its keys collide. The body
		// keeps all of them.
		return post(WSConfig.REQUEST_TYPE_SHARE_SNAP, WSConfig.WS_SHARE_SNAP_URL, ShareSnapResponse.class, params);
	}

	public static Request<BaseResponse> buildDeleteSnapRequest(String apiKey, String snapId) {
		return post(WSConfig.REQUEST_TYPE_DELETE_SNAP, WSConfig.WS_DELETE_SNAP_URL, BaseResponse.class,
				JSONTagConfig.DELETE_SNAP_KEY_API_KEY, apiKey,
				JSONTagConfig.DELETE_SNAP_KEY_SNAP_ID, snapId);
	}

	public static Request<BaseResponse> buildAddSnapRatingRequest(String apiKey, String snapId, String rating) {
		return post(WSConfig.REQUEST_TYPE_ADD_SNAP_RATING, WSConfig.WS_ADD_SNAP_RATING_URL, BaseResponse.class,
				JSONTagConfig.ADD_SNAP_RATING_KEY_API_KEY, apiKey,
				JSONTagConfig.ADD_SNAP_RATING_KEY_SNAP_ID, snapId,
				JSONTagConfig.ADD_SNAP_RATING_KEY_RATING, rating);
	}

	public static Request<BaseResponse> buildAddFavoriteRequest(String apiKey, String snapId) {
		return post(WSConfig.REQUEST_TYPE_ADD_FAVORITE, WSConfig.WS_ADD_FAVORITE_URL, BaseResponse.class,
				JSONTagConfig.ADD_FAVORITE_KEY_API_KEY, apiKey,
				JSONTagConfig.ADD_FAVORITE_KEY_SNAP_ID, snapId);
	}

	public static Request<BaseResponse> buildAddFlagRequest(String apiKey, String externalId, String contentType,
			String reason) {
		return post(WSConfig.REQUEST_TYPE_ADD_FLAG, WSConfig.WS_ADD_FLAG_URL, BaseResponse.class,
				JSONTagConfig.ADD_FLAG_KEY_API_KEY, apiKey,
				JSONTagConfig.ADD_FLAG_KEY_EXTERNAL_ID, externalId,
				JSONTagConfig.ADD_FLAG_KEY_CONTENT_TYPE, contentType,
				JSONTagConfig.ADD_FLAG_KEY_REASON, reason);
	}

	public static Request<GetMySnapsResponse> buildGetMySnapsRequest(String apiKey, String bustcache,
			String limitLive, String offsetLive, String limitBest, String offsetBest, String limitArchived,
			String offsetArchived, String limitFavorites, String offsetFavorites, String limitShared,
			String offsetShared) {
		// Sends twelve pairs: the api key, the cache flag, then a limit and an offset for each of
		// five groups. This lets each group be paged on its own.
		return get(WSConfig.REQUEST_TYPE_GET_MY_SNAPS, WSConfig.WS_GET_MY_SNAPS_URL, GetMySnapsResponse.class,
				JSONTagConfig.GET_MY_SNAPS_KEY_API_KEY, apiKey,
				JSONTagConfig.GET_MY_SNAPS_KEY_BUSTCACHE, bustcache,
				JSONTagConfig.GET_MY_SNAPS_KEY_LIMIT_LIVE, limitLive,
				JSONTagConfig.GET_MY_SNAPS_KEY_OFFSET_LIVE, offsetLive,
				JSONTagConfig.GET_MY_SNAPS_KEY_LIMIT_BEST, limitBest,
				JSONTagConfig.GET_MY_SNAPS_KEY_OFFSET_BEST, offsetBest,
				JSONTagConfig.GET_MY_SNAPS_KEY_LIMIT_ARCHIVED, limitArchived,
				JSONTagConfig.GET_MY_SNAPS_KEY_OFFSET_ARCHIVED, offsetArchived,
				JSONTagConfig.GET_MY_SNAPS_KEY_LIMIT_FAVORITES, limitFavorites,
				JSONTagConfig.GET_MY_SNAPS_KEY_OFFSET_FAVORITES, offsetFavorites,
				JSONTagConfig.GET_MY_SNAPS_KEY_LIMIT_SHARED, limitShared,
				JSONTagConfig.GET_MY_SNAPS_KEY_OFFSET_SHARED, offsetShared);
	}

	// Comments

	/**
	 * The first argument is the viewer's user id.
	 */
	public static Request<GetSnapCommentsResponse> buildGetSnapCommentsRequest(String viewerId, String snapId) {
		// No api key is sent; only the viewer id and the snap id go out.
		return get(WSConfig.REQUEST_TYPE_GET_SNAP_COMMENTS, WSConfig.WS_GET_SNAP_COMMENTS_URL,
				GetSnapCommentsResponse.class,
				JSONTagConfig.GET_SNAP_COMMENTS_KEY_VIEWER_ID, viewerId,
				JSONTagConfig.GET_SNAP_COMMENTS_KEY_SNAP_ID, snapId);
	}

	public static Request<BaseResponse> buildAddCommentRequest(String apiKey, String snapId, String comment) {
		return post(WSConfig.REQUEST_TYPE_ADD_COMMENT, WSConfig.WS_ADD_COMMENT_URL, BaseResponse.class,
				JSONTagConfig.ADD_COMMENT_KEY_API_KEY, apiKey,
				JSONTagConfig.ADD_COMMENT_KEY_SNAP_ID, snapId,
				JSONTagConfig.ADD_COMMENT_KEY_COMMENT, comment);
	}

	public static Request<BaseResponse> buildRateCommentRequest(String apiKey, String commentId, String rating) {
		return post(WSConfig.REQUEST_TYPE_RATE_COMMENT, WSConfig.WS_RATE_COMMENT_URL, BaseResponse.class,
				JSONTagConfig.RATE_COMMENT_KEY_API_KEY, apiKey,
				JSONTagConfig.RATE_COMMENT_KEY_COMMENT_ID, commentId,
				JSONTagConfig.RATE_COMMENT_KEY_RATING, rating);
	}

	// Friends

	public static Request<BaseResponse> buildAddFollowedUserRequest(String apiKey, String followedUserId) {
		return post(WSConfig.REQUEST_TYPE_ADD_FOLLOWED_USER_ID, WSConfig.WS_NEW_ADD_FOLLOWED_USER_URL,
				BaseResponse.class,
				JSONTagConfig.ADD_FOLLOW_USER_KEY_API_KEY, apiKey,
				JSONTagConfig.ADD_FOLLOW_USER_KEY_FOLLOWED_USER_ID, followedUserId);
	}

	public static Request<BaseResponse> buildDeleteFollowedUserRequest(String apiKey, String followedUserId) {
		return post(WSConfig.REQUEST_TYPE_DELETE_FOLLOWED_USER_ID, WSConfig.WS_NEW_DELETE_FOLLOWED_USER_URL,
				BaseResponse.class,
				JSONTagConfig.DELETE_FOLLOW_USER_KEY_API_KEY, apiKey,
				JSONTagConfig.DELETE_FOLLOW_USER_KEY_FOLLOWED_USER_ID, followedUserId);
	}

	public static Request<GetFriendsResponse> buildGetFriendsRequest(String apiKey, String userId,
			String socialNetwork, String limit, String offset) {
		return get(WSConfig.REQUEST_TYPE_GET_FRIENDS, WSConfig.WS_NEW_GET_FRIENDS_URL, GetFriendsResponse.class,
				JSONTagConfig.GET_FRIENDS_KEY_API_KEY, apiKey,
				JSONTagConfig.GET_FRIENDS_KEY_USER_ID, userId,
				JSONTagConfig.GET_FRIENDS_KEY_SOCIAL_NETWORK, socialNetwork,
				JSONTagConfig.GET_FRIENDS_KEY_LIMIT, limit,
				JSONTagConfig.GET_FRIENDS_KEY_OFFSET, offset);
	}

	public static Request<InviteUserResponse> buildInviteUserRequest(String apiKey, String friendId,
			String socialNetwork) {
		// Sends the same three fields as buildAddInviteRequest, but to the invite-user URL, and
		// the reply is parsed as InviteUserResponse.
		return post(WSConfig.REQUEST_TYPE_INVITE_USER, WSConfig.WS_NEW_INVITE_USER_URL, InviteUserResponse.class,
				JSONTagConfig.INVITE_USER_KEY_API_KEY, apiKey,
				JSONTagConfig.INVITE_USER_KEY_FRIEND_ID, friendId,
				JSONTagConfig.INVITE_USER_KEY_SOCIAL_NETWORK, socialNetwork);
	}

	public static Request<AddInviteResponse> buildAddInviteRequest(String apiKey, String friendId,
			String socialNetwork) {
		return post(WSConfig.REQUEST_TYPE_ADD_INVITE, WSConfig.WS_ADD_INVITE_URL, AddInviteResponse.class,
				JSONTagConfig.ADD_INVITE_KEY_API_KEY, apiKey,
				JSONTagConfig.ADD_INVITE_KEY_FRIEND_ID, friendId,
				JSONTagConfig.ADD_INVITE_KEY_SOCIAL_NETWORK, socialNetwork);
	}

	// Places and devices

	public static Request<GetCountriesResponse> buildGetCountriesRequest(String serviceName) {
		return get(WSConfig.REQUEST_TYPE_GET_COUNTRIES, WSConfig.WS_GET_COUNTRIES_URL, GetCountriesResponse.class,
				JSONTagConfig.GET_COUNTRIES_KEY_SERVICE_NAME, serviceName);
	}

	public static Request<GetLocationResponse> buildGetLocationRequest(String language, String lat,
			String locationId, String lng, String recache, String serviceName) {
		// The pairs follow the parameter order, so lng comes after locationId rather than after
		// lat. The map keeps that order.
		return get(WSConfig.REQUEST_TYPE_GET_LOCATION, WSConfig.WS_GET_LOCATION_URL, GetLocationResponse.class,
				JSONTagConfig.GET_LOCATION_KEY_LANGUAGE, language,
				JSONTagConfig.GET_LOCATION_KEY_LATITUDE, lat,
				JSONTagConfig.GET_LOCATION_KEY_LOCATION_ID, locationId,
				JSONTagConfig.GET_LOCATION_KEY_LONGITUDE, lng,
				JSONTagConfig.GET_LOCATION_KEY_RECACHE, recache,
				JSONTagConfig.GET_LOCATION_KEY_SERVICE_NAME, serviceName);
	}

	public static Request<GetDevicesResponse> buildGetDevicesRequest() {
		// The type key always has a null value. As a GET it stays in the map, where post would
		// drop it.
		return get(WSConfig.REQUEST_TYPE_GET_DEVICES, WSConfig.WS_GET_DEVICES_URL, GetDevicesResponse.class,
				JSONTagConfig.GET_DEVICES_KEY_TYPE, null);
	}

	// Leaders

	public static Request<GetLeadersResponse> buildGetLeadersRequest(String viewerId, String missionId,
			String categoryId, String deviceId, String locationId, String skillLevel, String keyword, String scope,
			String friendsOnly, String startDate, String endDate, String limit, String offset) {
		// Sends thirteen filters. Dates, limits and flags pass through as strings with no check
		// here.
		return get(WSConfig.REQUEST_TYPE_GET_LEADERS, WSConfig.WS_NEW_GET_LEADERS_URL, GetLeadersResponse.class,
				JSONTagConfig.GET_LEADERS_KEY_VIEWER_ID, viewerId,
				JSONTagConfig.GET_LEADERS_KEY_MISSION_ID, missionId,
				JSONTagConfig.GET_LEADERS_KEY_CATEGORY_ID, categoryId,
				JSONTagConfig.GET_LEADERS_KEY_DEVICE_ID, deviceId,
				JSONTagConfig.GET_LEADERS_KEY_LOCATION_ID, locationId,
				JSONTagConfig.GET_LEADERS_KEY_SKILL_LEVEL, skillLevel,
				JSONTagConfig.GET_LEADERS_KEY_KEYWORD, keyword,
				JSONTagConfig.GET_LEADERS_KEY_SCOPE, scope,
				JSONTagConfig.GET_LEADERS_KEY_FRIENDS_ONLY, friendsOnly,
				JSONTagConfig.GET_LEADERS_KEY_START_DATE, startDate,
				JSONTagConfig.GET_LEADERS_KEY_END_DATE, endDate,
				JSONTagConfig.GET_LEADERS_KEY_LIMIT, limit,
				JSONTagConfig.GET_LEADERS_KEY_OFFSET, offset);
	}

	public static Request<GetWinnersResponse> buildGetWinnersRequest(String viewerId, String friendsOnly,
			String startDate, String endDate, String rankPeriod, String limit, String offset) {
		return get(WSConfig.REQUEST_TYPE_GET_WINNERS, WSConfig.WS_NEW_GET_WINNERS_URL, GetWinnersResponse.class,
				JSONTagConfig.GET_WINNERS_KEY_VIEWER_ID, viewerId,
				JSONTagConfig.GET_WINNERS_KEY_FRIENDS_ONLY, friendsOnly,
				JSONTagConfig.GET_WINNERS_KEY_START_DATE, startDate,
				JSONTagConfig.GET_WINNERS_KEY_END_DATE, endDate,
				JSONTagConfig.GET_WINNERS_KEY_RANK_PERIOD, rankPeriod,
				JSONTagConfig.GET_WINNERS_KEY_LIMIT, limit,
				JSONTagConfig.GET_WINNERS_KEY_OFFSET, offset);
	}

	public static Request<GetWinningSnapsResponse> buildGetWinningSnaps(String viewerId, String friendsOnly,
			String startDate, String endDate, String missionId, String categoryId, String deviceId,
			String skillLevel, String rankType, String missionsLimit, String limit, String offset,
			String htmlOutput) {
		// missionsLimit and limit are separate keys, and both are passed through unchanged.
		return get(WSConfig.REQUEST_TYPE_GET_WINNING_SNAPS, WSConfig.WS_GET_WINNING_SNAPS_URL,
				GetWinningSnapsResponse.class,
				JSONTagConfig.GET_WINNING_SNAPS_KEY_VIEWER_ID, viewerId,
				JSONTagConfig.GET_WINNING_SNAPS_KEY_FRIENDS_ONLY, friendsOnly,
				JSONTagConfig.GET_WINNING_SNAPS_KEY_START_DATE, startDate,
				JSONTagConfig.GET_WINNING_SNAPS_KEY_END_DATE, endDate,
				JSONTagConfig.GET_WINNING_SNAPS_KEY_MISSION_ID, missionId,
				JSONTagConfig.GET_WINNING_SNAPS_KEY_CATEGORY_ID, categoryId,
				JSONTagConfig.GET_WINNING_SNAPS_KEY_DEVICE_ID, deviceId,
				JSONTagConfig.GET_WINNING_SNAPS_KEY_SKILL_LEVEL, skillLevel,
				JSONTagConfig.GET_WINNING_SNAPS_KEY_RANK_TYPE, rankType,
				JSONTagConfig.GET_WINNING_SNAPS_KEY_MISSIONS_LIMIT, missionsLimit,
				JSONTagConfig.GET_WINNING_SNAPS_KEY_LIMIT, limit,
				JSONTagConfig.GET_WINNING_SNAPS_KEY_OFFSET, offset,
				JSONTagConfig.GET_WINNING_SNAPS_KEY_HTML_OUTPUT, htmlOutput);
	}

	// Helpers

	private static List<String> pairs(String... keysAndValues) {
		// A growable copy is needed because the preference and share builders add pairs after it
		// is made.
		List<String> list = new ArrayList<String>();
		for (String keyOrValue : keysAndValues) {
			list.add(keyOrValue);
		}
		return list;
	}

	/**
	 * A GET whose parameters all go into the query, keys with a null value included.
	 */
	private static <T> Request<T> get(int requestType, String url, Class<T> clazz, String... keysAndValues) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		// Steps two at a time, so an odd-length array throws ArrayIndexOutOfBoundsException on its
		// last key. A repeated key keeps only its last value.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		// Unlike post, the content-type and body arguments are null here. The argument before them
		// is null in both methods.
		return new Request<T>(requestType, url, Method.GET, null, null, null, clazz, params);
	}

	private static <T> Request<T> post(int requestType, String url, Class<T> clazz, String... keysAndValues) {
		// Delegates to the list form, so the varargs and list builders share one encoding path.
		return post(requestType, url, clazz, pairs(keysAndValues));
	}

	/**
	 * A POST whose body is the form-encoded pairs with a value; the same pairs are handed to the
	 * Request for its log.
	 */
	private static <T> Request<T> post(int requestType, String url, Class<T> clazz, List<String> keysAndValues) {
		// Insertion order is kept, so the map lists pairs in the order the builder gave them.
		Map<String, String> params = new LinkedHashMap<String, String>();
		StringBuilder body = new StringBuilder();
		try {
			// A list of odd size throws IndexOutOfBoundsException at get(i + 1).
			for (int i = 0; i < keysAndValues.size(); i += 2) {
				String key = keysAndValues.get(i);
				String value = keysAndValues.get(i + 1);
				// A null value drops both the key and the value. An empty string is still sent, as
				// key=.
				if (value != null) {
					params.put(key, value);
					// The separator goes only between pairs, so the body never starts or ends with
					// &. If every value is null, the body stays empty.
					if (body.length() > 0) {
						body.append('&');
					}
					// URLEncoder uses form encoding: a space becomes + and reserved characters
					// become %XX. For example, key "a b" with value "x&y" gives a+b=x%26y.
					body.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
				}
			}
			// The body is encoded as UTF-8 to match the charset declared in FORM_CONTENT_TYPE.
			return new Request<T>(requestType, url, Method.POST, null, FORM_CONTENT_TYPE,
					body.toString().getBytes("UTF-8"), clazz, params);
		} catch (UnsupportedEncodingException e) {
			// The Java platform must support UTF-8, so this path is not expected. The checked
			// exception is wrapped so that no builder has to declare it.
			throw new IllegalStateException(e);
		}
	}
}
