/*
 * Runs sign-in for the app: email login, sign-up, password reset, and Facebook login through
 * Gigya, with the login, sign-up and terms fragments swapped inside one screen. A Facebook login
 * is started by the button, and its result comes back through a local broadcast that the receiver
 * turns into a backend login request. Every backend call reports to the RequestListener methods
 * here. A successful login triggers a profile fetch, and the profile is returned as the activity
 * result. A successful new-user request is followed by a login with the stored credentials and a
 * welcome popup. One progress dialog is shared by all flows: each request shows it, and the
 * callbacks hide it.
 */
package com.pribetro.android.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.volley.RequestQueue;
import com.facebook.Session;
import com.gigya.socialize.GSArray;
import com.gigya.socialize.GSKeyNotFoundException;
import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.pribetro.android.R;
import com.pribetro.android.config.WSConfig;
import com.pribetro.android.data.factory.RequestFactory;
import com.pribetro.android.data.model.pribetro.User;
import com.pribetro.android.data.model.pribetro.response.BaseResponse;
import com.pribetro.android.data.model.pribetro.response.GetProfileResponse;
import com.pribetro.android.data.model.pribetro.response.LoginResponse;
import com.pribetro.android.data.request.RequestManager;
import com.pribetro.android.infrastructure.listener.RequestListener;
import com.pribetro.android.infrastructure.request.Request;
import com.pribetro.android.infrastructure.utils.CADMLog;
import com.pribetro.android.ui.dialogfragment.GeneralDialogHostDialogFragment;
import com.pribetro.android.ui.fragment.LoginFragment;
import com.pribetro.android.ui.fragment.OptionsPageFragment;
import com.pribetro.android.ui.fragment.SignupFragment;
import com.pribetro.android.ui.widget.TitleBar;
import com.pribetro.android.util.GigyaManager;
import com.pribetro.android.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Hosts the login, sign-up and terms fragments and handles Facebook login via Gigya.
 */
public class LoginFragmentActivity extends BaseFragmentActivity implements View.OnClickListener,
        RequestListener, GigyaManager.FacebookAlreadyLoggedIn {

    // Keys
    public static final String KEY_EXTRA_START_FROM_SIGN_UP = "key_extra_start_from_sign_up";
    /**
     * When true and the sign-up flag is not set, onCreate shows the login form and then clicks the
     * Facebook button at once.
     */
    public static final String KEY_EXTRA_START_FROM_FACEBOOK = "key_extra_start_from_facebook";
    /**
     * Result extra holding the GetProfileResponse, set together with RESULT_OK once the profile
     * fetch succeeds.
     */
    public static final String KEY_RESULT_EXTRA_PROFILE_RESPONSE = "key_result_extra_profile_response";

    // Dialogs
    private static final String GENERAL_ALERT_DIALOG_TAG = "general_alert_dialog_tag";

    // Fragment tags
    private static final String TAG_FRAGMENT_LOGIN = "tag_fragment_login";
    /**
     * Tags let onBackPressed and the agree button find the fragments currently in the container.
     */
    private static final String TAG_FRAGMENT_SIGNUP = "tag_fragment_signup";
    private static final String TAG_FRAGMENT_TERMS = "tag_fragment_terms";

    // Log tag
    private static final String LOG_TAG = LoginFragmentActivity.class.getSimpleName();

    // UI
    private TitleBar mTitleBar;
    /**
     * Hidden in Facebook-mode sign-up and shown again whenever the login form loads.
     */
    private Button mBtnFacebookLogin;
    private LinearLayout mLayoutFacebookSeparator;
    /**
     * Visible only while the terms page is on screen: shown by addOptionsPageFragment, and hidden
     * on agree and on every back press.
     */
    private Button mBtnAgree;
    /**
     * Non-cancelable and shared by every request; only toggleProgressDialog should show or dismiss
     * it.
     */
    private ProgressDialog mProgressDialog;

    // Login variables
    public boolean mIsInFacebookMode;
    /**
     * Set after the back press has been handed to the superclass on the login-form path; no method
     * here reads it.
     */
    public volatile boolean mIsBackPressed = false;
    /**
     * Both start flags are read once from the intent extras in onCreate and are false when there
     * are no extras.
     */
    private boolean mStartFromSignup;
    private boolean mStartFromFacebook;
    /**
     * The provider, UID and token below are filled by the login broadcast, cleared by
     * loadLoginFragment, and passed into every new SignupFragment.
     */
    private String mProvider;
    private String mProviderLoginUid;
    private String mFBAccessToken;
    /**
     * The four fields below are stored by performNewUserRequest so the login that follows a
     * successful new-user request can reuse them.
     */
    private String mLoginFromSignupAuthType;
    private String mLoginFromSignupUsername;
    private String mLoginFromSignupPassword;
    private String mLoginFromSignupSocialUserId;
    /**
     * Set when the profile arrives; the welcome popup's button finishes the activity only if this
     * is true.
     */
    private boolean mGetProfileRequestCompleted;
    /**
     * Set on new-user success, so the profile success shows the welcome popup instead of
     * finishing; cleared by the popup's button.
     */
    private boolean mIsWaitingForNewUserDialog;
    /** Set while the social login running is the retry after a 403001 answer. */
    private boolean mIsLoginRetried;
    /**
     * Email from the first Facebook identity. It is cleared on success, unknown-error and
     * connection-error callbacks but kept on the error callback, so the authorization-failed path
     * can prefill sign-up with it.
     */
    private String mUserEmailFromFacebook;

    // Broadcast receiver for FB login
    private BroadcastReceiver mGigyaOnLoginToFacebookReceiver = new BroadcastReceiver() {

        // Registered only between onResume and onPause, so a login broadcast arriving while the
        // screen is paused is not handled here. It reads the user fields also built in onClick's
        // success branch: loginProvider, loginProviderUID and identities.
        @Override
        public void onReceive(Context context, Intent intent) {

            // Any exception below, such as a missing user extra, falls to the outer catch and is
            // only logged, with no login request.
            try {

                // Only continue if the user is not logged in yet
                if (!isUserLoggedIn()) {

                    // Extract data on user from broadcasted intent
                    GSObject user = (GSObject)intent
                            .getSerializableExtra("broadcast_gigya_on_login_extra_user");

                    // Get login provider
                    mProvider = user.getString("loginProvider");

                    // It must be a Facebook user
                    if (!TextUtils.equals(mProvider, GigyaManager.GigyaSocialProvider.facebook.name())) {
                        // mProvider keeps the non-Facebook value here, and no backend login
                        // starts.
                        CADMLog.e(LOG_TAG, "Login provider must be Facebook");
                        return;
                    }

                    // Store user social id
                    mProviderLoginUid = user.getString("loginProviderUID");

                    // Without a social ID the backend login cannot be keyed, so the flow stops
                    // here.
                    if (TextUtils.isEmpty(mProviderLoginUid)) {
                        CADMLog.e(LOG_TAG, "Missing social ID");
                        return;
                    }

                    // Store token for later use in sign-up
                    // Only store facebook token if active otherwise set to null
                    if (Session.getActiveSession() == null) {
                        // With no active Facebook session the sign-up form later receives a null
                        // token, which performNewUserRequest sends as an empty encoded string.
                        mFBAccessToken = null;
                    }
                    else {
                        mFBAccessToken = Session.getActiveSession().getAccessToken();
                    }

                    // The email is optional: no identities, an empty array or no email key all
                    // leave it null instead of aborting the login.
                    try {
                        GSArray array = user.getArray("identities");
                        mUserEmailFromFacebook = array.getObject(0).getString("email");
                    }
                    catch (Exception ex) {
                        mUserEmailFromFacebook = null;
                    }

                    // Perform login on Pribetro
                    performLoginRequest(mProvider, null, null, mProviderLoginUid);
                }

            }
            catch (Exception ex) {
                // The message may be null for some exceptions; nothing else is done on failure.
                CADMLog.e(LOG_TAG, ex.getMessage());
            }
        }
    };

    // Set up
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below and before initializeTitleBar
        // adds to its top-bar container.
        setContentView(R.layout.fragment_activity_login);

        // Initialize progress dialog
        mProgressDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it while a request is in flight.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getResources().getString(R.string.loading));

        // Initialize facebook login button
        mBtnFacebookLogin = (Button)findViewById(R.id.login_facebook_button);
        mBtnFacebookLogin.setOnClickListener(this);
        mLayoutFacebookSeparator = (LinearLayout)findViewById(R.id.login_facebook_sepeprator_layout);

        mBtnAgree = (Button)findViewById(R.id.button_terms_agree);
        mBtnAgree.setOnClickListener(this);

        // Check if starting from sign-up fragment or login fragment
        mStartFromSignup = getIntent().getExtras() != null
                && getIntent().getExtras().getBoolean(KEY_EXTRA_START_FROM_SIGN_UP);
        // Sign-up takes priority: if both flags are set, the Facebook click is never triggered.
        mStartFromFacebook = getIntent().getExtras() != null
                && getIntent().getExtras().getBoolean(KEY_EXTRA_START_FROM_FACEBOOK);

        // Initialize TitleBar
        initializeTitleBar();

        // Load sign up or login fragment
        if (mStartFromSignup) {
            loadSignupFragment(null);
        }
        else {
            loadLoginFragment();
            if (mStartFromFacebook) {
                // performClick runs onClick synchronously, so the progress dialog and the Gigya
                // login start during onCreate.
                mBtnFacebookLogin.performClick();
            }
        }

        // Shared static reference from the base class; onResume sets it again and onDestroy clears
        // it only if it still points here.
        sCurrActivity = LoginFragmentActivity.this;

    }

    // Listen for Gigya login broadcasts while in the foreground
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the Facebook receiver is active only while
        // this screen is in the foreground.
        sCurrActivity = LoginFragmentActivity.this;

        // Register to receive broadcasts that user has logged in to the app
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(mGigyaOnLoginToFacebookReceiver,
                        new IntentFilter("broadcast_gigya_on_login"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (Session.getActiveSession() != null) {
            // Forwards the result to the active Facebook session so its login flow can complete;
            // results are ignored when no session exists.
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Any back press leaves the terms page or the form, so the agree button is hidden first in
        // every case.
        mBtnAgree.setVisibility(View.GONE);
        // back to the previous fragment in the manager of fragments
        Fragment loginFragment = getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_LOGIN);
        Fragment signupFragment = getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_SIGNUP);
        Fragment termsFragment = getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_TERMS);

        // Back on the terms page pops it alone, back to the form under it.
        if (termsFragment != null && termsFragment.isVisible()) {
            // The terms fragment was added with its own back-stack entry, so the default handling
            // pops just that page and leaves the form beneath it.
            super.onBackPressed();
            return;
        }
        // if we're on signup fragment
        if (signupFragment != null && signupFragment.isVisible()) {

            // Back on sign-up returns to login rather than leaving: the sign-up entry is popped
            // and a fresh login form is added, which also resets the Facebook-mode fields.
            getSupportFragmentManager().popBackStack();

            // reload the login fragment
            loadLoginFragment();
        }
        else {

            if (loginFragment != null && loginFragment.isVisible()) {
                getSupportFragmentManager().popBackStack();
            }

            super.onBackPressed();
            // Plays the reverse login animation for leaving the screen.
            overridePendingTransition(R.anim.login_enter_reverse, R.anim.login_exit_reverse);
            mIsBackPressed = true;
        }
    }

    // No longer listen to facebook broadcast
    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(
                mGigyaOnLoginToFacebookReceiver);
    }

    // Clear
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The screen this one returns to has already made itself current by now.
        if (sCurrActivity == this) {
            // Another screen may already have registered itself as current; that reference is
            // kept.
            sCurrActivity = null;
        }
        mTitleBar = null;
        mBtnFacebookLogin = null;
        mLayoutFacebookSeparator = null;
        mBtnAgree = null;
        // Nulled after onPause has already unregistered it.
        mGigyaOnLoginToFacebookReceiver = null;

    }

    /*
     * Facebook already logged in on gigya
     */
    @Override
    public void onFacebookAlreadyLoggedIn() {
        // Gigya callback: opens sign-up prefilled only when a Facebook email is known; otherwise
        // nothing happens.
        if (this.mUserEmailFromFacebook != null && !this.mUserEmailFromFacebook.isEmpty()) {
            loadSignupFragment(mUserEmailFromFacebook);
        }
    }

    /**
     * Success dispatcher for every backend request. Example new-user flow: NEW_USER sets the
     * waiting flag and logs in; LOGIN saves the user and fetches the profile; GET_PROFILE stores
     * the result and shows the welcome popup, whose button finishes.
     */
    @Override
    public <T> void onRequestFinished(Map<String, Object> extraData, int requestType, T object) {

        mUserEmailFromFacebook = null;
        // The new user request is followed by a login request, so keep the dialog shown
        if (requestType != WSConfig.REQUEST_TYPE_NEW_USER) {
            // Login success also hides the dialog, but performGetProfileRequest shows it again
            // immediately.
            toggleProgressDialog(false);
        }

        // Parse request type
        switch (requestType) {

        // Login
            case WSConfig.REQUEST_TYPE_LOGIN: {

                try {

                    // Receive and parse response
                    LoginResponse loginResponse = (LoginResponse)object;
                    // A failed cast or missing user lands in the catch, so no profile fetch starts
                    // and the screen stays open.
                    User user = loginResponse.getUser();

                    // Save user
                    setUserData(user);

                    // Get user API key and use it for get profile API
                    performGetProfileRequest(user.getApiKey());

                }
                catch (Exception ex) {
                    CADMLog.e(LOG_TAG, ex.getMessage());
                }
                break;
            }

            // New user
            case WSConfig.REQUEST_TYPE_NEW_USER: {
                // Must be set before the login chain runs, because the GET_PROFILE branch checks
                // it to choose popup versus finish.
                mIsWaitingForNewUserDialog = true;
                // Logs in with the values saved in performNewUserRequest; the progress dialog left
                // up above stays shown.
                performLoginRequest(mLoginFromSignupAuthType, mLoginFromSignupUsername,
                        mLoginFromSignupPassword, mLoginFromSignupSocialUserId);
                break;
            }

            // Reset password
            case WSConfig.REQUEST_TYPE_RESET_PASSWORD: {
                try {
                    // The server's message is shown as-is; a wrong response type is only logged.
                    String message = ((BaseResponse)object).getMessage();
                    Utils.showShortToast(this, message);
                }
                catch (Exception ex) {
                    CADMLog.e(LOG_TAG, ex.getMessage());
                }
                break;
            }

            // Get profile
            case WSConfig.REQUEST_TYPE_GET_PROFILE: {

                try {
                    // Receive and parse response
                    GetProfileResponse profileResponse = (GetProfileResponse)object;

                    // Update intent data to indicate the success of this activity
                    Intent data = new Intent();
                    data.putExtra(KEY_RESULT_EXTRA_PROFILE_RESPONSE, profileResponse);
                    // The result is set before any finish, so both the direct finish and the
                    // popup-button finish return the profile.
                    setResult(RESULT_OK, data);

                    mGetProfileRequestCompleted = true;

                    if (mIsWaitingForNewUserDialog) {
                        // Finishing is deferred to the popup's button, which checks
                        // mGetProfileRequestCompleted.
                        displayNewUserCreatedPopup(mLoginFromSignupUsername);
                    }
                    else {

                        // Finish activity
                        finish();
                        // Same reverse animation as the back-press exit.
                        overridePendingTransition(R.anim.login_enter_reverse, R.anim.login_exit_reverse);

                    }
                }
                catch (Exception ex) {
                    CADMLog.e(LOG_TAG, ex.getMessage());
                }

                break;
            }
        }
    }

    @Override
    public <T> void onRequestFinishedWithErrors(int requestType, T object, String errorMessage) {

        CADMLog.e(LOG_TAG, "Finished with errors: " + errorMessage);
        // Every error ends the current request's dialog, including a login started from the
        // new-user flow.
        toggleProgressDialog(false);
        switch (requestType) {
            // Login
            case WSConfig.REQUEST_TYPE_LOGIN:

                // Only a login error whose message matches the authorization-failed string,
                // ignoring case, is handled; any other error is only logged.
                if (errorMessage.equalsIgnoreCase(getResources().getString(
                        R.string.error_message_authorization_failed))) {

                    // Set before loadSignupFragment so the form opens as "Create Profile" with the
                    // Facebook button hidden.
                    mIsInFacebookMode = true;

                    // The Facebook email is still available here because this callback does not
                    // clear it.
                    loadSignupFragment(mUserEmailFromFacebook);

                    // A null listener on the positive button makes it only dismiss the dialog.
                    Dialog dialog = new AlertDialog.Builder(LoginFragmentActivity.this)
                            .setTitle(
                                    getResources().getString(
                                            R.string.login_with_facebook_almost_there_title))
                            .setMessage(
                                    getResources().getString(
                                            R.string.login_with_facebook_almost_there_message))
                            .setPositiveButton(
                                    getResources().getString(
                                            R.string.login_with_facebook_almost_there_button), null)
                            .create();

                    // Any previous dialog with the same tag is removed in the same transaction, so
                    // at most one is shown. The back-stack entry lets back dismiss it.
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    Fragment prev = getSupportFragmentManager().findFragmentByTag(
                            GENERAL_ALERT_DIALOG_TAG);
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    ft.addToBackStack(null);

                    GeneralDialogHostDialogFragment fragment = new GeneralDialogHostDialogFragment();
                    fragment.setDialog(dialog);
                    fragment.show(ft, GENERAL_ALERT_DIALOG_TAG);

                }
                break;
        }
    }

    @Override
    public <T> void onRequestFinishedWithUnknownError(int requestType, T object, String errorMessage) {

        CADMLog.e(LOG_TAG, "Finished with unknown error: " + errorMessage);
        // Unknown and connection errors both just hide the dialog and forget the Facebook email,
        // leaving the user on the current form.
        toggleProgressDialog(false);
        mUserEmailFromFacebook = null;

    }

    @Override
    public void onRequestConnectionError(int requestType, String errorMessage) {

        CADMLog.e(LOG_TAG, "Connection error: " + errorMessage);
        toggleProgressDialog(false);
        mUserEmailFromFacebook = null;

    }

    @Override
    public void onClick(final View v) {

        switch (v.getId()) {

        // Log in using Facebook
            case R.id.login_facebook_button: {
                // Shown before Gigya starts. The success branch below never hides it, so it stays
                // up until a backend callback or loadSignupFragment dismisses it.
                toggleProgressDialog(true);

                // The activity itself is passed as the final argument to the Gigya login.
                GigyaManager.login(GigyaManager.GigyaSocialProvider.facebook,
                        new GSResponseListener() {
                            @Override
                            public void onGSResponse(String method, GSResponse response,
                                    Object context) {
                                // Any answer ends the retry, if this login was one.
                                boolean isRetry = mIsLoginRetried;
                                // Read and clear on every answer, so the retry covers only the
                                // next answer. Example: a first 403001 sees false and retries; a
                                // second 403001 sees true and ends in the last else, hiding the
                                // dialog.
                                mIsLoginRetried = false;

                                // A null response is treated as success, and with no data no user
                                // object is built.
                                if (response == null || response.getErrorCode() == 0) {
                                    // if we got here, we have a successful
                                    // login
                                    // get processed user

                                    if (TextUtils.equals(GigyaManager.provider.name(),
                                            GigyaManager.GigyaSocialProvider.facebook.name())) {
                                        // Built with the same keys the broadcast receiver reads:
                                        // loginProvider, loginProviderUID and identities.
                                        GSObject user = new GSObject();

                                        if (response != null && response.getData() != null) {
                                            if (response.getData().containsKey("identities")) {

                                                try {
                                                    GSArray array = response.getData().getArray(
                                                            "identities");
                                                    if (array != null) {
                                                        // Each Facebook identity that has a providerUID
                                                        // overwrites the same user fields and triggers
                                                        // another permissions request, one per matching
                                                        // entry.
                                                        for (int i = 0; i < array.length(); i++) {
                                                            if (array.getObject(i) != null) {
                                                                if (array.getObject(i).containsKey(
                                                                        "provider")) {
                                                                    String provider = array
                                                                            .getObject(i).getString(
                                                                                    "provider");
                                                                    // The provider name is compared ignoring case;
                                                                    // entries without a provider key are skipped.
                                                                    if (provider
                                                                            .equalsIgnoreCase(GigyaManager.GigyaSocialProvider.facebook
                                                                                    .name())) {
                                                                        if (array
                                                                                .getObject(i)
                                                                                .containsKey(
                                                                                        "providerUID")) {
                                                                            String providerUID = array
                                                                                    .getObject(i)
                                                                                    .getString(
                                                                                            "providerUID");
                                                                            user.put(
                                                                                    "loginProvider",
                                                                                    GigyaManager.GigyaSocialProvider.facebook
                                                                                            .name());
                                                                            user.put(
                                                                                    "loginProviderUID",
                                                                                    providerUID);
                                                                            user.put("identities",
                                                                                    array);

                                                                            // The last two arguments are passed as null.
                                                                            GigyaManager
                                                                                    .requestFacebookPublishPermissions(
                                                                                            user,
                                                                                            null,
                                                                                            null);

                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                                catch (GSKeyNotFoundException e) {

                                                    // A missing key only prints the stack trace; the
                                                    // progress dialog stays shown.
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }

                                }
                                else {
                                    // in case of an error, log it
                                    CADMLog.e(LOG_TAG, response.getErrorMessage());

                                    // Retry on these Gigya error codes
                                    if (response.getErrorCode() == 403001 && !isRetry) {
                                        // A 403001 response starts one more full login through
                                        // onClick; another one ends it like any other error. The
                                        // progress dialog stays up because showing it again is a
                                        // no-op.
                                        mIsLoginRetried = true;
                                        CADMLog.e(LOG_TAG, "Going again");
                                        LoginFragmentActivity.this.onClick(v);
                                    }
                                    else if (response.getErrorCode() == 409001) {
                                        // Logs out of Gigya and starts a fresh login through
                                        // onClick. Unlike 403001, this path is not limited by
                                        // mIsLoginRetried.
                                        GigyaManager.logout();
                                        LoginFragmentActivity.this.onClick(v);

                                        // Runs after the new login has started, so the dialog is
                                        // hidden while that login is still pending.
                                        toggleProgressDialog(false);
                                    }
                                    else {
                                        toggleProgressDialog(false);
                                    }
                                }

                            }
                        }, this);

                break;
            }

            case R.id.button_terms_agree: {
                mBtnAgree.setVisibility(View.GONE);
                // popBackStack removes the terms entry, while the sign-up fragment below stays
                // findable by its tag.
                getSupportFragmentManager().popBackStack();
                Fragment signupFragment = getSupportFragmentManager().findFragmentByTag(
                        TAG_FRAGMENT_SIGNUP);
                // Tells the sign-up form that the terms were accepted; nothing happens if no
                // sign-up fragment is present.
                if (signupFragment != null && signupFragment instanceof SignupFragment) {
                    ((SignupFragment)signupFragment).termsAgreedClicked(true);
                }
                break;
            }
        }

    }

    /**
     * Perform login from login fragment
     * 
     * @param authType
     * @param username
     * @param password
     * @param socialUserId
     */
    public void performLoginRequest(String authType, String username, String password,
            String socialUserId) {
        // Get apns token (empty string if it doesn't exist)
        String apnsToken = mSharedPreferencesConfig.getGCMRegistrationId();
        // A missing registration ID is sent as an empty string, never null.
        apnsToken = apnsToken == null ? "" : apnsToken;

        // Get request manger and request queue
        RequestManager requestManager = mRequestManager;
        RequestQueue queue = requestManager.getRequestQueue();

        // Create request data and perform request
        Request request = RequestFactory.buildLoginRequest(authType, username, password, apnsToken,
                socialUserId);
        // Null extra data; this activity receives the outcome through the RequestListener
        // callbacks.
        mRequestManager.performRequest(null, request, queue, this);

        // Shown after queuing; every callback path hides it, except new-user success, which chains
        // directly into this method.
        toggleProgressDialog(true);
    }

    /**
     * Perform new user request from sign up fragment
     * 
     * @param username
     * @param email
     * @param password
     * @param passwordConfirm
     * @param authType
     * @param socialUserId
     * @param socialAccessToken
     */
    public void performNewUserRequest(String username, String email, String password,
            String passwordConfirm, String authType, String socialUserId, String socialAccessToken) {

        // On mismatch only a dialog appears: no fields are stored and no request is sent.
        if (!TextUtils.equals(password, passwordConfirm)) {
            displayGeneralDialog(
                    getResources().getString(R.string.error_password_fields_mismatched), "OK");
        }
        else {

            // Email is not kept, because the follow-up login uses the username, password, auth
            // type and social ID.
            mLoginFromSignupAuthType = authType;
            mLoginFromSignupUsername = username;
            mLoginFromSignupPassword = password;
            mLoginFromSignupSocialUserId = socialUserId;
            // A null token is sent as an empty string; otherwise it is URL-encoded as UTF-8.
            String encodedSocialAccessToken = "";
            if (socialAccessToken != null) {
                try {
                    encodedSocialAccessToken = URLEncoder.encode(socialAccessToken, "UTF-8");
                }
                catch (UnsupportedEncodingException e1) {
                    // If encoding fails, the empty string is sent.
                    CADMLog.e(LOG_TAG, e1.getMessage());
                }
            }

            // Get request queue
            RequestQueue queue = mRequestManager.getRequestQueue();

            // Create request data and perform request
            Request request = RequestFactory.buildNewUserRequest(username, email, password, null,
                    authType, socialUserId, encodedSocialAccessToken);
            mRequestManager.performRequest(null, request, queue, this);

            toggleProgressDialog(true);

        }
    }

    /**
     * Perform get profile request after pribetro login
     * 
     * @param apiKey
     */
    private void performGetProfileRequest(String apiKey) {
        // Get request manager and request queue
        RequestManager requestManager = mRequestManager;
        // The key comes from the user in the login response; the other five builder arguments are
        // null.
        RequestQueue queue = requestManager.getRequestQueue();

        // Create request data and perform request
        Request request = RequestFactory.buildGetProfileRequest(apiKey, null, null, null, null, null);
        requestManager.performRequest(null, request, queue, this);

        toggleProgressDialog(true);
    }

    /**
     * Performs a reset password pribetro user request
     * 
     * @param username
     */
    public void performResetPasswordRequest(String username) {
        // Get request manager and request queue
        RequestManager requestManager = mRequestManager;
        RequestQueue queue = requestManager.getRequestQueue();

        // Create request data and perform request
        Request request = RequestFactory.buildResetPasswordRequest(username);
        // On success the server message is shown as a toast; errors only hide the dialog.
        requestManager.performRequest(null, request, queue, this);

        toggleProgressDialog(true);
    }

    // Initialize title bar
    private void initializeTitleBar() {

        // The bar is created from the inflater and added to the layout's top-bar container, with
        // no title until a fragment loads.
        mTitleBar = new TitleBar(getLayoutInflater());
        ((FrameLayout)findViewById(R.id.topbar_container)).addView(mTitleBar.getTitleBarView());
        mTitleBar.setTitle(null);
    }

    /**
     * Lets fragments set the title; ignored when the bar is null, as after onDestroy.
     */
    public void setLoginFragmentTitle(String title) {
        if (mTitleBar != null) {
            mTitleBar.setTitle(title);
        }
    }

    // Load login fragment
    private void loadLoginFragment() {

        try {
            mTitleBar.setTitle("Login");
            mBtnFacebookLogin.setVisibility(View.VISIBLE);
            mLayoutFacebookSeparator.setVisibility(View.VISIBLE);
            // Leaving Facebook mode and clearing the social fields means a sign-up opened from
            // here starts without Facebook data.
            mIsInFacebookMode = false;

            mProvider = null;
            mProviderLoginUid = null;
            mFBAccessToken = null;

            // Load LoginFragment
            Fragment loginFragment = LoginFragment.newInstance();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // The back-stack entry is what onBackPressed and loadSignupFragment pop to remove this
            // form.
            ft.addToBackStack(null);
            ft.setCustomAnimations(R.anim.login_enter_reverse, R.anim.login_exit,
                    R.anim.login_enter, R.anim.login_exit);
            // Uses add, not replace, so callers pop the previous form before calling this.
            ft.add(R.id.login_container, loginFragment, TAG_FRAGMENT_LOGIN).commit();

        }
        catch (Exception e) {
            // Failures, such as views already nulled, are shown as a toast and logged instead of
            // crashing.
            Utils.showShortToast(this, e.getMessage());
            CADMLog.e(LOG_TAG, e.getMessage());
        }
    }

    // Load signup fragment
    public void loadSignupFragment(String userEmailFromFacebook) {

        try {
            // Set title and show or hide the Facebook button
            if (mIsInFacebookMode) {
                // The title and Facebook button visibility depend on mIsInFacebookMode, which the
                // authorization-failed path sets before calling here.
                mTitleBar.setTitle("Create Profile");
                mBtnFacebookLogin.setVisibility(View.GONE);
                mLayoutFacebookSeparator.setVisibility(View.GONE);
            }
            else {
                mTitleBar.setTitle("Join Pribetro");
                mBtnFacebookLogin.setVisibility(View.VISIBLE);
                mLayoutFacebookSeparator.setVisibility(View.VISIBLE);
            }

            // Pop current login fragment
            getSupportFragmentManager().popBackStack();

            // Load SignupFragment
            Fragment signupFragment = SignupFragment.newInstance(mProvider, mProviderLoginUid,
                    mFBAccessToken, userEmailFromFacebook);
            // The fragment receives whatever provider, UID and token the broadcast left, which are
            // null after loadLoginFragment reset them.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            Fragment prev = getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_SIGNUP);
            // Removing an existing sign-up fragment in the same transaction keeps at most one
            // fragment with this tag.
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            ft.setCustomAnimations(R.anim.login_enter, R.anim.login_exit, R.anim.login_enter_reverse,
                    R.anim.login_exit_reverse);
            ft.add(R.id.login_container, signupFragment, TAG_FRAGMENT_SIGNUP).commit();

            // Hide progress dialog
            toggleProgressDialog(false);
        }
        catch (Exception e) {
            Utils.showShortToast(this, e.getMessage());
            CADMLog.e(LOG_TAG, e.getMessage());
        }

    }

    // Show the options (terms) page with the agree button
    public void addOptionsPageFragment(int optionsItemId) {
        // The button shows for the whole time the terms page is up, and the agree click or back
        // hides it.
        mBtnAgree.setVisibility(View.VISIBLE);
        Fragment optionsPageFragment = OptionsPageFragment.newInstance(optionsItemId);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.options_page_fragment_enter,
                R.anim.options_page_fragment_exit, R.anim.options_page_fragment_enter,
                R.anim.options_page_fragment_exit);
        // Added to its own container over the form, with a back-stack entry so back or agree pops
        // only this page.
        ft.add(R.id.container_terms, optionsPageFragment, TAG_FRAGMENT_TERMS);
        ft.addToBackStack(null);
        ft.commit();
    }

    // Popup new user created
    private void displayNewUserCreatedPopup(String username) {

        // Finishing is left to the button, so the user sees the greeting before the screen closes.
        try {
            Dialog dialog = new AlertDialog.Builder(LoginFragmentActivity.this)
                    .setTitle("Welcome to Pribetro!")
                    .setMessage(String.format("Nice to meet you, %s.", username))
                    .setPositiveButton("Go Play!", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Clearing the flag first means a later profile success would finish
                            // directly instead of showing the popup again.
                            mIsWaitingForNewUserDialog = false;

                            // In this flow the popup appears only after the profile arrives, so
                            // the flag is already true when the button is pressed.
                            if (mGetProfileRequestCompleted) {

                                // Finish activity
                                finish();
                                overridePendingTransition(R.anim.login_enter_reverse,
                                        R.anim.login_exit_reverse);
                            }
                        }
                    })
                    .create();

            // Same single-dialog hosting as in the error path: an old dialog with this tag is
            // removed, and the new one is shown with a back-stack entry.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag(GENERAL_ALERT_DIALOG_TAG);
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);

            GeneralDialogHostDialogFragment fragment = new GeneralDialogHostDialogFragment();
            fragment.setDialog(dialog);
            fragment.show(ft, GENERAL_ALERT_DIALOG_TAG);

        }
        catch (Exception e) {
            CADMLog.e(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Idempotent: showing an already-shown dialog or hiding a hidden one does nothing, so chained
     * requests and the retry path can call it freely. Exceptions here are only logged.
     */
    private void toggleProgressDialog(boolean show) {

        try {
            if (mProgressDialog != null) {
                if (show) {
                    if (!mProgressDialog.isShowing()) {
                        mProgressDialog.show();
                    }
                }
                else {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                }
            }

        }
        catch (Exception e) {
            CADMLog.e(LOG_TAG, e.getMessage());
        }

    }
}
