/*
 * Shows the friend list of the logged-in user, or of another user whose profile response is passed
 * in, with separate lists for Facebook, Twitter and the app's own network, switched by three
 * selector views. Facebook and pribetro lists, and follow, unfollow, invite and profile requests,
 * go through the activity's RequestManager with this fragment as listener. Each reply comes back
 * in onRequestFinished, picked by request type, and the network name rides along in the extra data
 * map. Twitter friends are loaded directly through GigyaManager, and Facebook invites through a
 * feed WebDialog. The last friends response is kept as a cache, one adapter is reused for every
 * list, and a single progress dialog gives feedback. onCreate must set mIsUserOwnData before
 * onCreateView reads it.
 */
package com.pribetro.android.ui.fragments.me;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.gigya.socialize.GSArray;
import com.gigya.socialize.GSKeyNotFoundException;
import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pribetro.android.R;
import com.pribetro.android.adapter.SocialFriendsAdapter;
import com.pribetro.android.config.WSConfig;
import com.pribetro.android.data.factory.RequestFactory;
import com.pribetro.android.data.model.pribetro.Friend;
import com.pribetro.android.data.model.pribetro.User;
import com.pribetro.android.data.model.pribetro.response.GetFriendsResponse;
import com.pribetro.android.data.model.pribetro.response.GetProfileResponse;
import com.pribetro.android.data.model.pribetro.response.InviteUserResponse;
import com.pribetro.android.data.request.RequestManager;
import com.pribetro.android.enums.GlobalEnum;
import com.pribetro.android.infrastructure.listener.RequestListener;
import com.pribetro.android.infrastructure.request.Request;
import com.pribetro.android.infrastructure.utils.CADMLog;
import com.pribetro.android.ui.activity.BaseFragmentActivity;
import com.pribetro.android.ui.activity.MainFragmentActivity;
import com.pribetro.android.ui.dialogfragment.FriendsListSettingsDialog;
import com.pribetro.android.util.GigyaManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * a simple instance of a {@link android.support.v4.app.Fragment} which displays the social friends
 * ({@link com.pribetro.android.data.model.pribetro.response.GetFriendsResponse}) of either the logged in user or,
 * depending on the passed {@link com.pribetro.android.data.model.pribetro.response.GetProfileResponse}, of another user.
 * Is shown inside the {@link com.pribetro.android.ui.fragments.me.MeTabMainFragment} container Fragment.</br>
 */
public class MeTabMyFriendsFragment extends Fragment implements View.OnClickListener, RequestListener,
        SocialFriendsAdapter.OnFollowClickedListener, AdapterView.OnItemClickListener, FriendsListSettingsDialog.OnFriendListSettingsUpdate {
    /**
     * Cleared after the first re-login attempt in a friends response and never set back in this
     * class, so each fragment instance tries re-login at most once.
     */
    boolean isAuthorizationNeeded = true;

    /**
     * The ordinals are the start-up values for newInstance: 0 is facebook, 1 is twitter, 2 is
     * pribetro. The names are the network strings sent with requests and compared against extra
     * data. Some paths pass them to GigyaSocialProvider.valueOf, which throws
     * IllegalArgumentException for a name with no matching constant.
     */
    public enum SocialFriends {
        facebook, twitter, pribetro
    }

    private static final String KEY_PROFILE_RESPONSE = "key_profile_response";
    private static final String KEY_SOCIAL_FRIENDS_FOR_START_UP = "key_social_friends_for_start_up";
    /**
     * Key in a request's extra data that carries the network name through to onRequestFinished, so
     * a reply reloads or shows the same list that sent it.
     */
    private static final String EXTRA_DATA_SOCIAL_NETWORK = "extra_data_social_network";
    private static final String LOG_TAG = MeTabMyFriendsFragment.class.getSimpleName();
    private View mFragmentView;
    private View mFacebookSelector;
    private View mTwitterSelector;
    private View mPribetroSelector;
    private ProgressDialog mProgressDialog;
    private GetProfileResponse mProfileResponse;
    /**
     * Cache read by onClick: a network whose list is null here is fetched, otherwise its list is
     * shown from this response. Each friends reply replaces the whole object.
     */
    private GetFriendsResponse mFriendsResponse;
    private ListView mFriendsList;
    /**
     * Created by the first updateFriendsList call and reused afterwards, so later lists only swap
     * its data.
     */
    private SocialFriendsAdapter mFriendsAdapter;
    /**
     * true if the logged in user wants to see its own friends
     */
    private boolean mIsUserOwnData;
    /**
     * the profile data of either the logged in user or of another user
     */
    private User mUserData;
    /**
     * Key of the logged-in user, used for every request, including those about another user's
     * friends.
     */
    private String mApiKey;
    /**
     * Null for the user's own list and the shown user's id otherwise, matching the userId
     * parameter of performGetMyFriendsRequest.
     */
    private String mUserId;
    /**
     * Ordinal of SocialFriends. Out-of-range values fall back to Facebook in onCreateView.
     */
    private int mSocialFriendsForStartUp;

    /**
     * This method creates a new {@link MeTabMyFriendsFragment} object to display a user's friends.</br></br>
     *
     * @param response the {@link com.pribetro.android.data.model.pribetro.response.GetProfileResponse} of the user
     *                 whose friends are displayed, or null for the logged in user
     * @param socialFriendsForStartUp the ordinal of the {@link SocialFriends} list to show first
     * @return a new {@link MeTabMyFriendsFragment} object
     */
    public static MeTabMyFriendsFragment newInstance(GetProfileResponse response, int socialFriendsForStartUp) {
        // The arguments bundle is kept with the fragment, so onCreate can read both values again
        // after the system recreates it.
        MeTabMyFriendsFragment fTwo = new MeTabMyFriendsFragment();

        Bundle args = new Bundle();
        // A null response is stored as is and later means "show the logged-in user's friends".
        args.putSerializable(KEY_PROFILE_RESPONSE, response);
        args.putInt(KEY_SOCIAL_FRIENDS_FOR_START_UP, socialFriendsForStartUp);

        fTwo.setArguments(args);

        return fTwo;
    }

    //		###################
    //		LIFECYCLE
    //		###################

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Not cancelable, so the user cannot dismiss it while a follow, invite or profile request
        // is still running.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getResources().getString(R.string.loading));

        mProfileResponse = (GetProfileResponse) getArguments().getSerializable(KEY_PROFILE_RESPONSE);
        mSocialFriendsForStartUp = getArguments().getInt(KEY_SOCIAL_FRIENDS_FOR_START_UP);
        // Must be decided here, before onCreateView, which hides the list-state control and picks
        // mUserId based on this flag.
        mIsUserOwnData = mProfileResponse == null;
        if (mIsUserOwnData) {
            // The hosting activity must be a BaseFragmentActivity. Every cast to it in this class
            // throws ClassCastException otherwise.
            mUserData = ((BaseFragmentActivity) getActivity()).getUserData();
            mProfileResponse = ((BaseFragmentActivity) getActivity()).getProfileResponse();
        } else {
            mUserData = mProfileResponse.getUser();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching, since the fragment manager adds the returned view to the
        // container.
        mFragmentView = inflater.inflate(R.layout.fragment_tab_me_my_friends, container, false);

        mFacebookSelector = mFragmentView.findViewById(R.id.friends_facebook);
        mFacebookSelector.setOnClickListener(this);

        mTwitterSelector = mFragmentView.findViewById(R.id.friends_twitter);
        mTwitterSelector.setOnClickListener(this);

        mPribetroSelector = mFragmentView.findViewById(R.id.friends_pribetro);
        mPribetroSelector.setOnClickListener(this);

        // Only the owner can change their list's visibility setting. For another user's list the
        // control and its separator are removed from the layout.
        if (mIsUserOwnData) {
            mFragmentView.findViewById(R.id.friends_list_state).setOnClickListener(this);
        } else {
            mFragmentView.findViewById(R.id.friends_list_state_seperator).setVisibility(View.GONE);
            mFragmentView.findViewById(R.id.friends_list_state).setVisibility(View.GONE);
        }

        // The selectors stay disabled until a friends response or a Twitter load calls
        // toggleButtons(true).
        toggleButtons(false);

        mFriendsList = (ListView) mFragmentView.findViewById(R.id.list_friends);
        mFriendsList.setEmptyView(mFragmentView.findViewById(android.R.id.empty));
        mFriendsList.setOnItemClickListener(this);

        mApiKey = ((BaseFragmentActivity) getActivity()).getUserData().getApiKey();
        // A null id asks the server for the logged-in user's friends.
        mUserId = mIsUserOwnData ? null : mUserData.getUserId();

        // The start-up network is chosen by simulating a click, so the same fetch-or-show logic as
        // a user tap runs. For example 1 selects Twitter, while -1 or 3 fall through to Facebook.
        if (mSocialFriendsForStartUp >= 0 && mSocialFriendsForStartUp < SocialFriends.values().length) {
            switch (SocialFriends.values()[mSocialFriendsForStartUp]) {
                case facebook: {
                    mFacebookSelector.performClick();
                    break;
                }
                case twitter: {
                    mTwitterSelector.performClick();
                    break;
                }
                case pribetro: {
                    mPribetroSelector.performClick();
                    break;
                }
                default: {
                    mFacebookSelector.performClick();
                    break;
                }
            }
        } else {
            mFacebookSelector.performClick();
        }

        return mFragmentView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // When the fragment is shown again, user data is re-read, so onItemClick compares against
        // the current logged-in user. For another user it is taken again from the stored profile
        // response.
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (mIsUserOwnData) {
                mUserData = ((BaseFragmentActivity) getActivity()).getUserData();
                mProfileResponse = ((BaseFragmentActivity) getActivity()).getProfileResponse();
            } else {
                mUserData = mProfileResponse.getUser();
            }
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed and nulled. Callbacks that arrive after this find it null, and
        // toggleProgressDialog skips it.
        mFragmentView = null;
        mUserData = null;
        mProfileResponse = null;
        mFriendsResponse = null;
        mFriendsList = null;
        mFriendsAdapter = null;
        // The dialog is dismissed before its reference is dropped. After that, the dialog could no
        // longer be reached to close it.
        toggleProgressDialog(false);
        mProgressDialog = null;

        super.onDestroy();
    }

    //		###################
    //		REQUEST RESPONSES
    //		###################

    @SuppressWarnings("unchecked")
    @Override
    public <T> void onRequestFinished(Map<String, Object> extraData, int requestType, T object) {
        // Stays null. The follow and invite branches pass it for the user's own list, so that
        // reload asks for the logged-in user's friends.
        String userId = null;
        // Dismissed first for every request type, including those that never showed the dialog.
        toggleProgressDialog(false);
        // Any exception here, from a failed cast, a null field in a response or a fragment no
        // longer attached, is logged and the rest of the branch is skipped.
        try {
            String socialNetwork = null;
            if (extraData != null) {
                socialNetwork = (String) extraData.get(EXTRA_DATA_SOCIAL_NETWORK);
            }
            switch (requestType) {
                case WSConfig.REQUEST_TYPE_GET_FRIENDS: {
                    // A friends reply with no network in its extra data is treated as the Facebook
                    // list.
                    if (TextUtils.isEmpty(socialNetwork)) {
                        socialNetwork = SocialFriends.facebook.name();
                    }

                    // Overwrites the cache that onClick reads, so lists of other networks are
                    // taken from this response from now on.
                    mFriendsResponse = (GetFriendsResponse) object;

                    // Re-login is attempted only for the user's own list, and only once (see
                    // isAuthorizationNeeded). The list below is still updated with whatever the response
                    // holds.
                    if(mFriendsResponse.getRequest_error().equalsIgnoreCase(getResources().getString(R.string.error_message_authorization_needed))
                            && isAuthorizationNeeded && mIsUserOwnData){
                        handleAuthorizationNeededResponse(socialNetwork);
                        isAuthorizationNeeded = false;
                    }

                    List<Friend> friends;
                    boolean useName;
                    // Only the Pribetro list is shown by name. Other networks pass false.
                    if (TextUtils.equals(socialNetwork, SocialFriends.pribetro.name())) {
                        friends = mFriendsResponse.getPribetro();
                        useName = true;
                    } else if (TextUtils.equals(socialNetwork, SocialFriends.twitter.name())) {
                        friends = mFriendsResponse.getTwitter();
                        useName = false;
                    } else {
                        friends = mFriendsResponse.getFacebook();
                        useName = false;
                    }

                    // The list is drawn before the selectors are enabled, so the first enabled
                    // state already shows data.
                    updateFriendsList(friends, useName, socialNetwork);
                    toggleButtons(true);
                    // The highlight follows the network of this reply, not the last tap. If a slow
                    // Facebook reply arrives after the user tapped Twitter, the Facebook list and
                    // highlight come back.
                    mFacebookSelector.setSelected(TextUtils.equals(socialNetwork, SocialFriends.facebook.name()));
                    mTwitterSelector.setSelected(TextUtils.equals(socialNetwork, SocialFriends.twitter.name()));
                    mPribetroSelector.setSelected(TextUtils.equals(socialNetwork, SocialFriends.pribetro.name()));

                    break;
                }
                // The parent fragment must be a MeTabMainFragment. It opens the profile screen for
                // the reply to onItemClick's request.
                case WSConfig.REQUEST_TYPE_GET_PROFILE: {
                    GetProfileResponse response = (GetProfileResponse) object;
                    ((MeTabMainFragment) getParentFragment()).displayUserProfileScreen(response);
                    break;
                }
                // After a follow or unfollow, the list of the same network is fetched again so
                // each row shows its new status. For the user's own list the user id passed is
                // null.
                case WSConfig.REQUEST_TYPE_ADD_FOLLOWED_USER_ID:
                case WSConfig.REQUEST_TYPE_DELETE_FOLLOWED_USER_ID: {
                    String apiKey = ((BaseFragmentActivity) getActivity()).getUserData().getApiKey();
                    performGetMyFriendsRequest(apiKey, !mIsUserOwnData ? mUserData.getUserId() : userId, socialNetwork);
                    break;
                }
                // Invite replies come only from the server path of performInviteUserRequest.
                // Facebook invites are sent through the feed dialog instead.
                case WSConfig.REQUEST_TYPE_INVITE_USER: {
                    InviteUserResponse inviteUserResponse = (InviteUserResponse) object;

                    if(inviteUserResponse.getRequest_error().equalsIgnoreCase(getResources().getString(R.string.error_message_authorization_needed))
                            && !TextUtils.isEmpty(socialNetwork)){
                        // Re-login starts with no listener, so nothing here waits for it. The list
                        // below reloads whatever the result.
                        GigyaManager.login(GigyaManager.GigyaSocialProvider.valueOf(socialNetwork), null, null);
                    }
                    String apiKey = ((BaseFragmentActivity) getActivity()).getUserData().getApiKey();
                    performGetMyFriendsRequest(apiKey, !mIsUserOwnData ? mUserData.getUserId() : userId, socialNetwork);
                    break;
                }
                // Arrives after the re-login in handleAuthorizationNeededResponse sends the new
                // provider token. The reload uses the logged-in user's own id and the network
                // GigyaManager logged in with. The activity must be a MainFragmentActivity here.
                case WSConfig.REQUEST_TYPE_UPDATE_SOCIAL: {
                    User user = ((MainFragmentActivity) getActivity()).getUserData();
                    performGetMyFriendsRequest(user.getApiKey(), user.getUserId(), GigyaManager.provider.name());
                    break;
                }
            }
        } catch (Exception e) {
            CADMLog.e(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Only logs and closes the dialog. Nothing here enables the selectors, so a failed first load
     * leaves them disabled.
     */
    @Override
    public <T> void onRequestFinishedWithErrors(int requestType, T object, String errorMessage) {
        CADMLog.e(LOG_TAG, "Finished with errors: " + errorMessage);
        toggleProgressDialog(false);
    }

    @Override
    public <T> void onRequestFinishedWithUnknownError(int requestType, T object, String errorMessage) {
        CADMLog.e(LOG_TAG, "Finished with unknown error: " + errorMessage);
        toggleProgressDialog(false);
    }

    @Override
    public void onRequestConnectionError(int requestType, String errorMessage) {
        CADMLog.e(LOG_TAG, "Connection error: " + errorMessage);
        toggleProgressDialog(false);
    }

    //		###################
    //		LISTENERS
    //		###################

    @Override
    public void onClick(View v) {
            // Each selector marks itself selected and clears the other two, then shows the cached
            // list or starts a fetch.
            switch (v.getId()) {
                case R.id.friends_facebook: {
                    v.setSelected(true);
                    mTwitterSelector.setSelected(false);
                    mPribetroSelector.setSelected(false);
                    // While the request runs, an empty list is shown, so the list's empty view
                    // appears until the reply arrives.
                    if (mFriendsResponse == null || mFriendsResponse.getFacebook() == null) {
                        performGetMyFriendsRequest(mApiKey, mUserId, SocialFriends.facebook.name());
                        updateFriendsList(null, false, SocialFriends.facebook.name());
                    } else {
                        updateFriendsList(mFriendsResponse.getFacebook(), false, SocialFriends.facebook.name());
                    }

                    break;
                }
                case R.id.friends_twitter: {
                    v.setSelected(true);
                    mFacebookSelector.setSelected(false);
                    mPribetroSelector.setSelected(false);
                    // Twitter friends come from GigyaManager, not from the server. When there is
                    // no cached response yet, the fetched list is shown but not stored.
                    if (mFriendsResponse == null) {
                        getTwitterFriends();
                        updateFriendsList(null, false, SocialFriends.twitter.name());
                    } else {
                        List<Friend> friends = mFriendsResponse.getTwitter();
                        if (friends == null) {
                            getTwitterFriends();
                        }
                        // If the cached Twitter list is still null this shows an empty list.
                        // getTwitterFriends fills it once its callback runs.
                        updateFriendsList(mFriendsResponse.getTwitter(), false, SocialFriends.twitter.name());
                    }
                    break;
                }
                case R.id.friends_pribetro: {
                    v.setSelected(true);
                    mFacebookSelector.setSelected(false);
                    mTwitterSelector.setSelected(false);
                    // The placeholder below uses false. The list shown by name is only applied
                    // once the reply or the cache supplies it.
                    if (mFriendsResponse == null || mFriendsResponse.getPribetro() == null) {
                        performGetMyFriendsRequest(mApiKey, mUserId, SocialFriends.pribetro.name());
                        updateFriendsList(null, false, SocialFriends.pribetro.name());
                    } else {
                        updateFriendsList(mFriendsResponse.getPribetro(), true, SocialFriends.pribetro.name());
                    }
                    break;
                }
                case R.id.friends_list_state: {
                    displaySetListStateDialog();
                    break;
                }
            }
    }

    //		###################
    //		INTERFACES
    //		###################

    /**
     * Callback for the Adapter's button at the friends list
     *
     * @param friendStatus the current friend status
     * @param friendUserId the friend's user id
     * @param socialNetwork the social network of the friend
     * @param positionAtList the friend's position at the other friends list
     */
    @Override
    public final void onFollowClicked(GlobalEnum.FriendsStatus friendStatus, String friendUserId, String socialNetwork, int positionAtList) {
        // A tap on Friend or Following unfollows and a tap on Follow follows, each with the
        // progress dialog shown. Both Invite and Invited send the invite again.
        String apiKey = ((BaseFragmentActivity) getActivity()).getUserData().getApiKey();
        switch (friendStatus) {
            case Friend: {
                performOtherRequest(false, apiKey, friendUserId, socialNetwork);
                toggleProgressDialog(true);
                break;
            }
            case Follow: {
                performOtherRequest(true, apiKey, friendUserId, socialNetwork);
                toggleProgressDialog(true);
                break;
            }
            case Following: {
                performOtherRequest(false, apiKey, friendUserId, socialNetwork);
                toggleProgressDialog(true);
                break;
            }
            // Invites open the progress dialog only on the server path. The Facebook path shows a
            // dialog of its own.
            case Invite: {
                performInviteUserRequest(apiKey, friendUserId, socialNetwork, positionAtList);
                break;
            }
            case Invited: {
                performInviteUserRequest(apiKey, friendUserId, socialNetwork, positionAtList);
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The Friend comes from the row's view tag. A profile opens only for Pribetro friends
            // other than the user whose list is shown.
            Friend friend = (Friend) view.getTag(R.id.user_object_tag);
            if (TextUtils.equals(friend.getSocialNetwork(), SocialFriends.pribetro.name())
                    && !TextUtils.equals(mUserData.getUserId(), friend.getUserId())) {
                String apiKey = ((BaseFragmentActivity) getActivity()).getUserData().getApiKey();
                // The reply arrives as REQUEST_TYPE_GET_PROFILE and is handed to the parent
                // fragment.
                performGetProfileRequest(apiKey, friend.getUserId());
            }
        } catch (Exception e) {
            CADMLog.e(LOG_TAG, e.getMessage());
        }
    }

    //		###################
    //		PRIVATE METHODS
    //		###################

    /**
     * This method creates and performs the get friends request, which
     * is needed to fetch the associated data from the social network friends.</br></br>
     *
     * @param apiKey          identifies the current logged in user
     * @param userId          identifies the user whose friends are fetched, null for the logged in user
     * @param socialNetwork the selected social network to get social friends from
     */
    private void performGetMyFriendsRequest(String apiKey, String userId, final String socialNetwork) {
        try {
            // Every request in this class goes through the RequestManager and Volley queue owned
            // by the activity, with this fragment as listener.
            RequestManager requestManager = ((BaseFragmentActivity) getActivity()).mRequestManager;
            RequestQueue requestQueue = requestManager.getRequestQueue();

            // Sent with the two trailing arguments left null.
            Request request = RequestFactory.buildGetFriendsRequest(apiKey, userId, socialNetwork, null, null);
            Map<String, Object> extraData = new HashMap<String, Object>();
            // The lists change with every follow and invite, which reload them.
            extraData.put("extraDataSkipCache", true);
            // The network name is stored as a String. That is why the follow and invite maps are
            // built as Map<String, String> and passed raw.
            extraData.put(EXTRA_DATA_SOCIAL_NETWORK, socialNetwork);

            // onRequestFinished reads the network back as a String.
            requestManager.performRequest((Map) extraData, request, requestQueue, this);
        } catch (Exception e) {
            CADMLog.e(LOG_TAG, e.getMessage());
        }
    }

    private void performInviteUserRequest(final String apiKey, final String friendUserId, final String socialNetwork, final int positionAtList) {
        // Facebook invites are posted through a feed dialog. Other networks use a server invite
        // request, answered as REQUEST_TYPE_INVITE_USER.
        if (SocialFriends.facebook.name().equals(socialNetwork)) {
            inviteFromFacebook(apiKey, friendUserId, positionAtList);
        } else {
            toggleProgressDialog(true);
            RequestManager requestManager = ((BaseFragmentActivity) getActivity()).mRequestManager;
            RequestQueue requestQueue = requestManager.getRequestQueue();

            Request request = RequestFactory.buildInviteUserRequest(apiKey, friendUserId, socialNetwork);
            Map<String, String> extraData = new HashMap<String, String>();
            extraData.put(EXTRA_DATA_SOCIAL_NETWORK, socialNetwork);

            requestManager.performRequest((Map) extraData, request, requestQueue, this);
        }
    }

    /**
     * With no open session, this opens one and re-enters from the status callback once it reports
     * the session opened. The dialog branch runs only then.
     */
    private void inviteFromFacebook(final String apiKey, final String friendUserId, final int positionAtList) {
        Session session = Session.getActiveSession();
        if (session != null && session.getState().isOpened()) {
            // Feed post parameters: the store link, the invite caption, and "to" set to the
            // friend's provider id, which addresses the post to that friend.
            Bundle postParams = new Bundle();
            postParams.putString("link", getString(R.string.google_play_link));
            postParams.putString("caption", getString(R.string.invite_text));
            postParams.putString("to", friendUserId);


            WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(this.getActivity(), session, postParams))
                    .setOnCompleteListener(new WebDialog.OnCompleteListener() {
                        @Override
                        public final void onComplete(Bundle bundle, FacebookException e) {
                            // Only a non-empty result bundle counts as a posted invite. A null or
                            // empty bundle, or an error, records nothing.
                            if (bundle != null && bundle.size() > 0) {
                                // Records the invite on the server. It goes out with no extra
                                // data, so its reply carries no network name.
                                performRequest(true, apiKey, friendUserId, SocialFriends.facebook.name());
                                // The row is marked invited in the adapter directly, without
                                // reloading the list.
                                mFriendsAdapter.setFriendInvited(positionAtList);
                            }
                        }
                    }).build();
            feedDialog.show();
        } else {
            // Passing true allows the login UI to appear. The callback calls this method again,
            // which now takes the dialog branch.
            Session.openActiveSession(this.getActivity(), true, new Session.StatusCallback() {
                @Override
                public final void call(Session session, SessionState sessionState, Exception e) {
                    if (sessionState.isOpened()) {
                        inviteFromFacebook(apiKey, friendUserId, positionAtList);
                    }
                }
            });
        }
    }

    /**
     * Two uses: recording a Facebook invite when isInvited is true, and otherwise setting a
     * preference. For the settings dialog, userId carries the preference name and socialNetwork
     * its value.
     */
    private void performRequest(boolean isInvited, String apiKey, String userId, String socialNetwork) {
        RequestManager requestManager = ((BaseFragmentActivity) getActivity()).mRequestManager;
        RequestQueue requestQueue = requestManager.getRequestQueue();

        Request request;
        if (isInvited) {
            request = RequestFactory.buildAddInviteRequest(apiKey, userId, socialNetwork);
        } else {
            // This branch takes its key from mUserData, not from the apiKey argument.
            request = RequestFactory.buildSetPreferenceRequest(mUserData.getApiKey(), userId, socialNetwork);
        }
        // Sent with no extra data, so onRequestFinished sees a null map for these replies.
        requestManager.performRequest(null, request, requestQueue, this);
    }

    /**
     * This method creates and performs the get profile request, to display another user's profile screen.</br></br>
     *
     * @param apiKey        identifies the current logged in user
     * @param modifiedUserId the user id whose profile should be displayed
     */
    private void performGetProfileRequest(String apiKey, String modifiedUserId) {
        RequestManager requestManager = ((BaseFragmentActivity) getActivity()).mRequestManager;
        RequestQueue requestQueue = requestManager.getRequestQueue();

        // Only the target user id is set. The remaining four arguments are left null.
        Request request = RequestFactory.buildGetProfileRequest(apiKey, modifiedUserId, null, null, null, null);

        requestManager.performRequest(null, request, requestQueue, this);

        // The dialog is opened after queuing and closed by the GET_PROFILE reply or by an error
        // callback.
        toggleProgressDialog(true);
    }

    /**
     * With add true the friend is followed, otherwise unfollowed. The network goes into extra data
     * so the reload after the reply targets the same list.
     */
    private void performOtherRequest(boolean add, String apiKey, String followedUserId, String socialNetwork) {
        try {
            RequestManager requestManager = ((BaseFragmentActivity) getActivity()).mRequestManager;
            RequestQueue requestQueue = requestManager.getRequestQueue();
            Request request;
            if (add) {
                request = RequestFactory.buildAddFollowedUserRequest(apiKey, followedUserId);
            } else {
                request = RequestFactory.buildDeleteFollowedUserRequest(apiKey, followedUserId);
            }
            Map<String, String> extraData = new HashMap<String, String>();
            extraData.put(EXTRA_DATA_SOCIAL_NETWORK, socialNetwork);

            requestManager.performRequest((Map) extraData, request, requestQueue, this);
        } catch (Exception e) {
            CADMLog.e(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Sends the provider id and tokens from a fresh social login to the server. The reply comes
     * back as REQUEST_TYPE_UPDATE_SOCIAL.
     */
    private void performUpdateSocialRequest(String social_network, String social_network_id, String social_network_token,
                                            String social_network_token_secret) {
        // Skipped when the fragment has no activity or no logged-in user data, so a callback that
        // runs late sends nothing.
        if ((MainFragmentActivity) getActivity() != null && ((MainFragmentActivity) getActivity()).getUserData() != null) {
            String api_key = ((MainFragmentActivity) getActivity()).getUserData().getApiKey();
            RequestManager requestManager = ((BaseFragmentActivity) getActivity()).mRequestManager;
            RequestQueue requestQueue = requestManager.getRequestQueue();
            Request request = RequestFactory.buildUpdateSocialRequest(api_key, social_network, social_network_id, social_network_token, social_network_token_secret);
            requestManager.performRequest(null, request, requestQueue, this);
        }
    }

    /**
     * This method updates the adapter with the current list, which has been fetched from the social network
     *
     * @param friends             the friends list to add
     * @param showOnlyPribetroId updates the UI according to displaying pribetro users
     *                            or social friends
     * @param socialNetwork      the name of the current social network
     */
    private void updateFriendsList(List<Friend> friends, boolean showOnlyPribetroId, String socialNetwork) {
        try {
            // The logged-in user's id goes to the adapter together with the list.
            String userId = ((BaseFragmentActivity) getActivity()).getUserData().getUserId();
            List<Friend> friendsList;
            // Null input shows an empty list. Otherwise the list is copied before sorting by
            // Friend's natural order, so the cached response lists keep their own order.
            if (friends == null) {
                friendsList = new ArrayList<Friend>();
            } else {
                friendsList = new ArrayList<Friend>(friends);
                Collections.sort(friendsList);
            }
            // On the first call the adapter is built with this list. Every later call swaps the
            // list, the display mode and the network, then redraws.
            if (mFriendsAdapter == null) {
                ImageLoader imageLoader = ((BaseFragmentActivity) getActivity()).mImageLoader;
                DisplayImageOptions options = ((BaseFragmentActivity) getActivity()).mDisplayImageOptions;
                mFriendsAdapter = new SocialFriendsAdapter(getActivity(), R.layout.list_item_idea_social_friend, friendsList, imageLoader,
                        options, showOnlyPribetroId, socialNetwork, userId);
                mFriendsAdapter.setOnFollowClickedListener(this);
                mFriendsList.setAdapter(mFriendsAdapter);
            } else {
                mFriendsAdapter.setList(friendsList, showOnlyPribetroId, socialNetwork);
                mFriendsAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            CADMLog.e(LOG_TAG, e.getMessage());
        }
    }

    private void displaySetListStateDialog() {
        FriendsListSettingsDialog dlg = FriendsListSettingsDialog.newInstance();
        // The target fragment lets the dialog report the chosen value back through
        // onFriendListSettingsUpdate.
        dlg.setTargetFragment(this, 0);
        dlg.show(getFragmentManager(), FriendsListSettingsDialog.TAG);
    }

    @Override
    public void onFriendListSettingsUpdate(String settingValue) {
        String apiKey = ((BaseFragmentActivity) getActivity()).getUserData().getApiKey();
        // Saves the visibility setting as preference "friends_list_public" with the dialog's
        // value. It goes through the set-preference branch of performRequest.
        performRequest(false, apiKey, "friends_list_public", settingValue);
    }

    private void toggleButtons(boolean enable) {
        mFacebookSelector.setEnabled(enable);
        mTwitterSelector.setEnabled(enable);
        mPribetroSelector.setEnabled(enable);
        // Also covers the list-state control, even when onCreateView has hidden it for another
        // user's list.
        mFragmentView.findViewById(R.id.friends_list_state).setEnabled(enable);
    }

    /**
     * the progress dialog for request feedback
     *
     * @param show true to show the dialog, false to dismiss it
     */
    private void toggleProgressDialog(boolean show) {
        // The isShowing checks make repeated show or dismiss calls do nothing. After onDestroy the
        // dialog is null and skipped. Exceptions, such as a window that is already gone, are only
        // logged.
        try {
            if (mProgressDialog != null) {
                if (show) {
                    if (!mProgressDialog.isShowing()) {
                        mProgressDialog.show();
                    }
                } else {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                }
            }
        } catch (Exception e) {
            CADMLog.e(LOG_TAG, e.getMessage());
        }
    }

    private void handleAuthorizationNeededResponse(String socialNetwork) {

        if (!TextUtils.isEmpty(socialNetwork)) {

            // For Facebook, the connected flag is cleared before logging in again.
            if (GigyaManager.isFBConnected() && socialNetwork.equalsIgnoreCase("facebook"))
                GigyaManager.setIsFBConnected(false);

            // valueOf throws for a name that is not a provider constant. Since this runs inside
            // onRequestFinished's try, that exception is logged there.
            GigyaManager.login(GigyaManager.GigyaSocialProvider.valueOf(socialNetwork), new GSResponseListener() {
                @Override
                public void onGSResponse(String method, GSResponse response, Object context) {
                    String authToken = null;
                    String userUID = null;
                    boolean isTwitterAuth = false;

                    if (response != null) {
                        GSObject data = response.getData();
                        if (data != null)
                            isTwitterAuth = data.containsKey("authToken");
                    }

                    Session session = Session.getActiveSession();

                    // A Facebook token is read from the active SDK session, and the provider user
                    // id from the login reply.
                    if (session != null) {
                        authToken = session.getAccessToken();
                        userUID = (String) response.getData().get("loginProviderUID", null);
                    }

                    // A token from either source sends the update. For example, a Twitter login
                    // with no Facebook session has authToken null and isTwitterAuth true, so the
                    // token comes from the reply and the user id from providersUIDs for the
                    // current provider.
                    if (authToken != null || isTwitterAuth) {

                        if (authToken == null) {
                            authToken = response.getData().getString("authToken", null);
                        }
                        String tokenSecret = response.getData().getString("tokenSecret", null);
                        if (userUID == null) {
                            userUID = GigyaManager.providersUIDs.get(GigyaManager.provider.name());
                        }
                        performUpdateSocialRequest(GigyaManager.provider.name(), userUID, authToken, tokenSecret);
                    }
                }
            }, null);
        }
    }

    /**
     * When Twitter is connected, friends are fetched straight from Gigya. Otherwise the user logs
     * in first and this method runs again.
     */
    private void getTwitterFriends() {
        if (GigyaManager.isTwitterConnected()) {
            GigyaManager.getFriendsInfo(new GSResponseListener() {
                @Override
                public void onGSResponse(String method, GSResponse gsResponse, Object context) {

                    // An error code of 0 marks a successful reply. Any other code, or no reply,
                    // leaves the list as it is.
                    if (gsResponse != null && gsResponse.getErrorCode() == 0) {
                        GSObject data = gsResponse.getData();

                        try {
                            GSArray array = data.getArray("friends");
                            List<Friend> friends = new ArrayList<Friend>();
                            GSObject identity = null;
                            for (Object friend : array) {
                                // Only each friend's first identity is checked. Friends whose
                                // first identity is not Twitter are left out.
                                identity = ((GSObject) friend).getArray("identities").getObject(0);
                                if ("twitter".equals(identity.getString("provider"))) {
                                    Friend f = new Friend(SocialFriends.twitter.name(),
                                            identity.getString("firstName"),
                                            identity.getString("lastName"),
                                            identity.getString("providerUID"),
                                            identity.getString("nickname"),
                                            identity.getString("photoURL"));
                                    friends.add(f);
                                }
                            }
                            // Stored only when a friends response exists, so a later tap reuses
                            // this list without fetching again.
                            if (mFriendsResponse != null)
                                mFriendsResponse.setTwitter(friends);
                            updateFriendsList(friends, false, SocialFriends.twitter.name());
                            // A list that opens on Twitter gets no friends response to enable them.
                            toggleButtons(true);

                        } catch (GSKeyNotFoundException e) {
                            // A missing key drops the whole list, including friends already read.
                            e.printStackTrace();
                        }
                    }
                }
            }, null);
        } else {
            GigyaManager.login(GigyaManager.GigyaSocialProvider.valueOf("twitter"), new GSResponseListener() {
                @Override
                public final void onGSResponse(String method, GSResponse gsResponse, Object context) {
                    // A null reply or error code 0 starts the fetch again. The retry checks the
                    // connection again before fetching.
                    if (gsResponse == null || gsResponse.getErrorCode() == 0) {
                        getTwitterFriends();
                    }
                }
            },null);
        }
    }
}
