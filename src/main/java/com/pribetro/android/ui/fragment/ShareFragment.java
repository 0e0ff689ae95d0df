/*
 * Runs a share screen in one of two modes, chosen by its arguments: an existing snap, or a photo
 * file that must first become a snap on the server. For a new photo, onRequestFinished and
 * startShareProcess form a state machine over server calls (new id, image upload, info update,
 * activation, share), and each call is retried once through the shared mIsSecondTry flag. Once the
 * share request returns a body, processProvidersShare works through the selected providers in
 * socialServicesMap, one per call. The dispatch paths (onActivityResult, onResume, onGSResponse or
 * a dialog button) call it again until the map is empty, and exitOnSuccess then ends the screen.
 */
package com.pribetro.android.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.RequestQueue;
import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.google.android.gms.plus.PlusShare;
import com.pribetro.android.R;
import com.pribetro.android.PribetroApplication;
import com.pribetro.android.config.SharedPreferencesConfig;
import com.pribetro.android.config.WSConfig;
import com.pribetro.android.data.factory.RequestFactory;
import com.pribetro.android.data.model.local.Mission;
import com.pribetro.android.data.model.pribetro.Snap;
import com.pribetro.android.data.model.pribetro.User;
import com.pribetro.android.data.model.pribetro.response.ActivateSnapResponse;
import com.pribetro.android.data.model.pribetro.response.NewSnapIdResponse;
import com.pribetro.android.data.model.pribetro.response.UploadSnapResponse;
import com.pribetro.android.data.request.RequestManager;
import com.pribetro.android.infrastructure.listener.RequestListener;
import com.pribetro.android.infrastructure.request.Request;
import com.pribetro.android.infrastructure.utils.CADMLog;
import com.pribetro.android.share.flickr.ShareFlickrActivity;
import com.pribetro.android.share.pinterest.PinterestShareActivity;
import com.pribetro.android.share.tumblr.ShareTumblrActivity;
import com.pribetro.android.ui.activity.BaseFragmentActivity;
import com.pribetro.android.ui.activity.MediaFragmentActivity;
import com.pribetro.android.ui.dialogfragment.GeneralDialogHostDialogFragment;
import com.pribetro.android.ui.widget.MultilineSingleTextEditText;
import com.pribetro.android.ui.widget.TabSpinnerView;
import com.pribetro.android.ui.widget.TitleBar;
import com.pribetro.android.util.GigyaManager;
import com.pribetro.android.util.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;

/**
 * Listens to its own server requests, toggles, clicks, Gigya responses and the note field's
 * back-press, so every callback lands on this one instance and shares the flow fields below.
 */
public class ShareFragment extends Fragment implements RequestListener, CompoundButton.OnCheckedChangeListener,
        View.OnClickListener, GSResponseListener, GigyaManager.FacebookRequestCallback,
        MultilineSingleTextEditText.OnCloseImeOnBack {

    /**
     * Bundle key for mSingleTaskShareLaunched. It is saved so that a Flickr or Tumblr hand-off
     * still resumes the provider chain after the fragment is recreated.
     */
    private static final String B_SINGLE_TASK_SHARE_FLAG = "bSingleTaskShareFlag";
    /**
     * Argument keys: SNAP_OBJECT with URI_OBJECT selects existing-snap mode, and B_PHOTO_PATH
     * alone selects new-snap mode, as tested in onCreate.
     */
    private static final String URI_OBJECT = "uri_object";
    private static final String SNAP_OBJECT = "snap_object";
    private static final String B_PHOTO_PATH = "bPhotoPath";
    /**
     * Request code for every external share launched for a result. onActivityResult moves to the
     * next provider on this code whatever the result code, so a cancelled share also moves on.
     */
    private static final int SHARE_REQUEST_CODE = 111;

    public static final String TAG = ShareFragment.class.getSimpleName();

    /**
     * Upload steps of new-snap mode, in the order they complete. mCurrentUploadState holds one of
     * them, and startShareProcess picks the next call from it. STATE_SHARE is also used in
     * existing-snap mode once the server share has returned a body.
     */
    private final static int STATE_NO_SNAP_ID = 0;
    private final static int STATE_SNAP_ID_RECEIVED = 1;
    private final static int STATE_UPLOAD_SNAP_PIC_FINISHED = 2;
    private final static int STATE_UPDATE_SNAP_FINISHED = 4;
    private final static int STATE_ACTIVATE_FINISHED = 5;
    private final static int STATE_SHARE = 6;
    /**
     * Mission picker, shown only in new-snap mode. Its current item supplies the mission id sent
     * with the info update and passed to snapPosted.
     */
    private TabSpinnerView mMissionsSpinner;

    /**
     * Selected providers. Keys are provider names from allProviders and the value is always the
     * same form field name. It is filled by setSocialButtons and onCheckedChanged, sent with the
     * share request, then emptied one key at a time by processProvidersShare.
     */
    private Map<String, String> socialServicesMap;
    /**
     * Provider names indexed by toggle position, taken from share_providers for an existing snap
     * or from new_snap_share_providers for a new one.
     */
    private String[] allProviders;
    private Button shareBtn;

    /**
     * Non-null only in existing-snap mode; most branches below test it to pick the mode.
     */
    private Snap snap;
    /**
     * Image handed to external apps. In new-snap mode it is built from the photo path.
     */
    private Uri imageUri;
    private MultilineSingleTextEditText mNoteInput;

    /**
     * Newest network location, sent with the snap info update. It may be null when no fix is
     * known.
     */
    private Location mDetectedLocation;
    /**
     * Only stores the newest fix. It is registered in onResume and removed in onPause, both only
     * in new-snap mode.
     */
    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public final void onLocationChanged(Location location) {
            mDetectedLocation = location;
        }

        @Override
        public final void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public final void onProviderEnabled(String provider) {
        }

        @Override
        public final void onProviderDisabled(String provider) {
        }
    };
    /**
     * Set when Flickr or Tumblr is opened with startActivity, which returns no result. onResume
     * then checks the application-wide share result to continue the chain.
     */
    private boolean mSingleTaskShareLaunched;
    /**
     * One retry budget shared by the four new-snap server steps. It is set when a step is retried
     * and cleared when a step succeeds, so each step gets one retry before the screen closes.
     */
    private volatile boolean mIsSecondTry;
    /**
     * True once the user has tapped share in new-snap mode. It lets a background image upload
     * continue into the update step when the upload ends.
     */
    private volatile boolean mIsShareStarted;
    /**
     * Server id of the new snap, -1 until the new-id response arrives. The upload, update,
     * activation and share requests all use it.
     */
    private long mNewSnapId;
    /**
     * Snap returned by activation, passed to the Pinterest and Tumblr activities in new-snap mode.
     */
    private Snap mNewSnap;
    private int mCurrentUploadState;
    private SharedPreferencesConfig mSpConfig;
    /**
     * One dialog reused for every progress message. Shows and dismisses are spread across the
     * flow, and each dismissal is guarded by isShowing.
     */
    private ProgressDialog progressDialog;
    /**
     * Activation result. processProvidersShare, publishThroughGigya and shareToEmail read the
     * link, image and title from it in new-snap mode, so providers can only run after activation.
     */
    private ActivateSnapResponse mActivateSnapResponse;

    /**
     * Creates existing-snap mode. The presence of SNAP_OBJECT is what onCreate and
     * setSocialButtons test.
     */
    public static ShareFragment newInstance(Snap snap, Uri imageUri) {

        ShareFragment frg = new ShareFragment();

        Bundle args = new Bundle();
        args.putSerializable(SNAP_OBJECT, snap);
        args.putParcelable(URI_OBJECT, imageUri);
        args.putSerializable(SNAP_OBJECT, snap);
        frg.setArguments(args);

        return frg;
    }

    /**
     * Creates new-snap mode from a file path. uploadSnapImage reads the path again, so the file
     * must stay readable until the upload ends.
     */
    public static ShareFragment newInstance(String photoPath) {

        ShareFragment frg = new ShareFragment();

        Bundle args = new Bundle();
        args.putString(B_PHOTO_PATH, photoPath);
        frg.setArguments(args);

        return frg;
    }

    /**
     * Chooses the mode from the arguments and resets the upload flow. Only the single-task flag
     * survives recreation; the snap id and upload state start over, so a recreated new-snap screen
     * asks for a fresh id in onActivityCreated.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments().containsKey(SNAP_OBJECT)) {
            snap = (Snap) getArguments().get(SNAP_OBJECT);
            imageUri = (Uri) getArguments().getParcelable(URI_OBJECT);
            allProviders = getResources().getStringArray(R.array.share_providers);
        } else {
            snap = null;
            imageUri = Uri.fromFile(new File(getArguments().getString(B_PHOTO_PATH)));
            allProviders = getResources().getStringArray(R.array.new_snap_share_providers);
        }

        if (savedInstanceState != null) {
            mSingleTaskShareLaunched = savedInstanceState.getBoolean(B_SINGLE_TASK_SHARE_FLAG, false);
        }

        progressDialog = new ProgressDialog(getActivity());
        socialServicesMap = new HashMap<String, String>();
        mNewSnapId = -1;
        mCurrentUploadState = STATE_NO_SNAP_ID;
        mIsSecondTry = false;
        mIsShareStarted = false;
        mSpConfig = SharedPreferencesConfig.from(getActivity());
    }

    @Override
    @SuppressLint("WrongViewCast")
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the title bar, note field, provider toggles and mission picker. setSocialButtons
        // relies on allProviders and socialServicesMap, both prepared in onCreate.
        View frgView = inflater.inflate(R.layout.fragment_share, container, false);
        TitleBar titleBar = new TitleBar(inflater);
        ((FrameLayout) frgView.findViewById(R.id.topbar_container_anchor)).addView(titleBar.getTitleBarView());
        titleBar.setTitle(getString(R.string.sharing));

        mNoteInput = (MultilineSingleTextEditText) frgView.findViewById(R.id.note);
        // Focus starts on the note, which the share button requires to be non-empty.
        mNoteInput.requestFocus();
        mNoteInput.setOnClickListener(this);
        mNoteInput.setImeCloseOnBackListener(this);
        shareBtn = (Button) frgView.findViewById(R.id.share_btn);
        setSocialButtons(frgView);
        shareBtn.setOnClickListener(this);
        // Sharing needs an image; a new snap also needs its id, which enables the button when it
        // arrives.
        if (imageUri != null && snap != null) {
            shareBtn.setEnabled(true);
        } else {
            shareBtn.setEnabled(false);
        }

        // Init missions picker
        mMissionsSpinner = (TabSpinnerView) frgView.findViewById(R.id.missions_spinner);
        mMissionsSpinner.setOverlayDrawable(getResources().getDrawable(R.drawable.mission_picker_bg_01));
        // An existing snap already carries its mission, so the picker and its tab title are
        // hidden.
        if (snap != null) {
            mMissionsSpinner.setVisibility(View.GONE);
            View view = frgView.findViewById(R.id.mission_tab_title);
            view.setVisibility(View.GONE);
        }
        return frgView;
    }

    /**
     * New-snap mode starts the server flow here. Missions are loaded first because
     * requestUpdateSnap and exitOnSuccess later read the picker's current item; then a snap id is
     * requested.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (snap == null) {
            initMissions();
            requestNewOrActiveSnap(true);
        } else {
            shareBtn.setEnabled(true);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (snap == null) {
            // Seeds the location with the last known network fix. It then asks for updates at
            // least 5000 ms apart with no minimum distance.
            LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            mDetectedLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 0, mLocationListener);
        }
        final PribetroApplication app = (PribetroApplication) getActivity().getApplication();

        // Continues the provider chain after Flickr or Tumblr only when the application reports
        // RESULT_OK. Resetting that result to RESULT_CANCELED keeps a later resume from advancing
        // the chain twice; any other result leaves the flag set and the chain waiting.
        if (mSingleTaskShareLaunched && app.getShareActivityResult() == Activity.RESULT_OK) {
            mSingleTaskShareLaunched = false;
            app.setShareActivityResult(Activity.RESULT_CANCELED);
            processProvidersShare();
        }
    }

    @Override
    public void onPause() {
        // Mirrors onResume, so the listener is registered only while the screen is resumed.
        super.onPause();
        if (snap == null) {
            LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            lm.removeUpdates(mLocationListener);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "On activity result: " + requestCode + " " + resultCode);
        // Every app launched with SHARE_REQUEST_CODE returns here, and the chain moves to the next
        // provider whatever resultCode says.
        if (requestCode == SHARE_REQUEST_CODE) {
            processProvidersShare();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only this flag is kept; everything else about the flow is rebuilt in onCreate.
        outState.putBoolean(B_SINGLE_TASK_SHARE_FLAG, mSingleTaskShareLaunched);
    }

    /**
     * Maps the twelve toggles to provider indices by position: row 1 buttons 1 to 6 are indices 0
     * to 5, and row 2 buttons 1 to 6 are 6 to 11. For example, checking btn_2_3 adds
     * allProviders[8] and unchecking it removes that key; a repeated check only overwrites the
     * same key.
     */
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean state) {

        if (compoundButton.isChecked()) {
            switch (compoundButton.getId()) {
            case R.id.btn_1_1:
                socialServicesMap.put(allProviders[0], "social_services[]");
                break;
            case R.id.btn_1_2:
                socialServicesMap.put(allProviders[1], "social_services[]");
                break;
            case R.id.btn_1_3:
                socialServicesMap.put(allProviders[2], "social_services[]");
                break;
            case R.id.btn_1_4:
                socialServicesMap.put(allProviders[3], "social_services[]");
                break;
            case R.id.btn_1_5:
                socialServicesMap.put(allProviders[4], "social_services[]");
                break;
            case R.id.btn_1_6:
                socialServicesMap.put(allProviders[5], "social_services[]");
                break;
            case R.id.btn_2_1:
                socialServicesMap.put(allProviders[6], "social_services[]");
                break;
            case R.id.btn_2_2:
                socialServicesMap.put(allProviders[7], "social_services[]");
                break;
            case R.id.btn_2_3:
                socialServicesMap.put(allProviders[8], "social_services[]");
                break;
            case R.id.btn_2_4:
                socialServicesMap.put(allProviders[9], "social_services[]");
                break;
            case R.id.btn_2_5:
                socialServicesMap.put(allProviders[10], "social_services[]");
                break;
            case R.id.btn_2_6:
                // The twelfth name exists only in arrays longer than eleven entries; otherwise
                // this toggle selects nothing.
                if (allProviders.length > 11) {
                    socialServicesMap.put(allProviders[11], "social_services[]");
                }
                break;
            }
        } else {
            switch (compoundButton.getId()) {
            case R.id.btn_1_1:
                socialServicesMap.remove(allProviders[0]);
                break;
            case R.id.btn_1_2:
                socialServicesMap.remove(allProviders[1]);
                break;
            case R.id.btn_1_3:
                socialServicesMap.remove(allProviders[2]);
                break;
            case R.id.btn_1_4:
                socialServicesMap.remove(allProviders[3]);
                break;
            case R.id.btn_1_5:
                socialServicesMap.remove(allProviders[4]);
                break;
            case R.id.btn_1_6:
                socialServicesMap.remove(allProviders[5]);
                break;
            case R.id.btn_2_1:
                socialServicesMap.remove(allProviders[6]);
                break;
            case R.id.btn_2_2:
                socialServicesMap.remove(allProviders[7]);
                break;
            case R.id.btn_2_3:
                socialServicesMap.remove(allProviders[8]);
                break;
            case R.id.btn_2_4:
                socialServicesMap.remove(allProviders[9]);
                break;
            case R.id.btn_2_5:
                socialServicesMap.remove(allProviders[10]);
                break;
            case R.id.btn_2_6:
                if (allProviders.length > 11) {
                    socialServicesMap.remove(allProviders[11]);
                }
                break;
            }
        }
    }

    @Override
    public final void onClick(final View view) {
        switch (view.getId()) {
        case R.id.share_btn: {
            // Turned off at once so a second tap cannot start the flow twice. The dialog below or
            // onRequestError turns it back on.
            view.setClickable(false);
            // An empty note blocks sharing; the dialog's OK button only makes the share button
            // tappable again.
            if (mNoteInput.getText().toString().isEmpty()) {
                final Dialog dialog = new AlertDialog.Builder(getActivity())
                        .setMessage(getActivity().getResources().getString(R.string.share_button_add_note))
                        .setNegativeButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                view.setClickable(true);
                            }
                        }).create();
                dialog.show();
            } else {
                startShareProcess();
            }
        }
            break;

        case R.id.note: {
            // The field drops to two lines while typing and goes back to three in
            // onImeClosedOnBackPress.
            mNoteInput.setLines(2);
        }
            break;

        default:
            break;
        }
    }

    @Override
    public final void onImeClosedOnBackPress() {
        mNoteInput.setLines(3);
    }

    /**
     * Dispatches every server response. A null object counts as failure: the step is retried once
     * via mIsSecondTry, and a second failure shows a toast and pops the fragment. Each success
     * stores the next state and calls startShareProcess, except the upload, which continues only
     * if share was already tapped.
     */
    @Override
    public final <T> void onRequestFinished(Map<String, Object> extraData, int requestType, T object) {
        final Activity activity = getActivity();
        // Responses that arrive after the screen has gone are dropped.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        switch (requestType) {
        case WSConfig.REQUEST_TYPE_SHARE_SNAP: {
            Log.d(TAG, "Sharing snap image to pribetro finished");
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A share response with a body moves to STATE_SHARE, which makes startShareProcess run
            // the providers. With no body the screen exits as if sharing had finished.
            if (object != null) {
                mCurrentUploadState = STATE_SHARE;
                startShareProcess();
            } else {
                exitOnSuccess();
            }
        }
            break;

        case WSConfig.REQUEST_TYPE_NEW_SNAP_ID: {
            if (object != null) {
                mIsSecondTry = false;
                mCurrentUploadState = STATE_SNAP_ID_RECEIVED;
                // The id is all the share button waits for. The upload starts at once in the
                // background, before the user taps share.
                shareBtn.setEnabled(true);
                NewSnapIdResponse response = (NewSnapIdResponse) object;
                mNewSnapId = response.getSnapId();
                Log.d(TAG, "Received snap id: " + mNewSnapId);
                uploadSnapImage();
            } else if (!mIsSecondTry) {
                mIsSecondTry = true;
                requestNewOrActiveSnap(true);
            } else {
                showUpdateProcessError();
                closeCurrentFragmentOnError();
            }
        }
            break;

        case WSConfig.REQUEST_TYPE_UPLOAD_SNAP: {
            if (object != null) {
                Log.d(TAG, "Uploading snap image finished");
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                mIsSecondTry = false;
                mCurrentUploadState = STATE_UPLOAD_SNAP_PIC_FINISHED;
                // If share was tapped while the upload ran (state SNAP_ID_RECEIVED, progress
                // shown), this goes on to the update step. Otherwise the later tap does it, since
                // the state is now UPLOAD_SNAP_PIC_FINISHED.
                if (mIsShareStarted) {
                    startShareProcess();
                }
            } else if (!mIsSecondTry) {
                mIsSecondTry = true;
                uploadSnapImage();
            } else {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                showUpdateProcessError();
                closeCurrentFragmentOnError();
            }
        }
            break;

        case WSConfig.REQUEST_TYPE_UPDATE_SNAP: {
            if (object != null) {
                Log.d(TAG, "Updating snap info finished");
                mIsSecondTry = false;
                mCurrentUploadState = STATE_UPDATE_SNAP_FINISHED;
                startShareProcess();
            } else if (!mIsSecondTry) {
                mIsSecondTry = true;
                requestUpdateSnap();
            } else {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                showUpdateProcessError();
                closeCurrentFragmentOnError();
            }
        }
            break;

        case WSConfig.REQUEST_TYPE_ACTIVATE_SNAP: {
            if (object != null) {
                // Kept whole because provider sharing reads the new snap's link, image and title
                // from it.
                mActivateSnapResponse = (ActivateSnapResponse) object;
                Log.d(TAG, "Activating snap finished");
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ActivateSnapResponse response = (ActivateSnapResponse) object;
                mNewSnap = response.getSnap();
                mIsSecondTry = false;
                mCurrentUploadState = STATE_ACTIVATE_FINISHED;
                startShareProcess();
            } else if (!mIsSecondTry) {
                mIsSecondTry = true;
                // A failed activation is retried by calling the same helper with false.
                requestNewOrActiveSnap(false);
            } else {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                showUpdateProcessError();
                closeCurrentFragmentOnError();
            }
        }
            break;
        }
    }

    @Override
    public final <T> void onRequestFinishedWithErrors(int requestType, T object, String errorMessage) {
        // All three error callbacks go through onRequestError, which retries the same way as a
        // null response.
        onRequestError(requestType);
    }

    @Override
    public final <T> void onRequestFinishedWithUnknownError(int requestType, T object, String errorMessage) {
        onRequestError(requestType);
    }

    @Override
    public final void onRequestConnectionError(int requestType, String errorMessage) {
        onRequestError(requestType);
    }

    /**
     * Handles Gigya callbacks for the twitter, linkedin and facebook providers. Any error skips to
     * the next provider, and error code 500023 adds a toast naming the provider. A login or
     * addconnection response goes on to publishing, with a Facebook publish-permission request
     * first when the current provider is facebook. A finished publishUserAction advances the
     * chain.
     */
    @Override
    public final void onGSResponse(String method, GSResponse response, Object context) {
        Log.d(TAG, "OnGSResponse: " + method);
        if (response.getErrorCode() != 0) {
            CADMLog.d(TAG, response.getErrorCode() + " - " + response.getErrorMessage());
            if (response.getErrorCode() == 500023) {
                Utils.showShortToast(getActivity(), "Error connecting to " + GigyaManager.provider.name());
            }
            processProvidersShare();
            return;
        } else if (method.equalsIgnoreCase("login") || method.equalsIgnoreCase("addconnection")) {
            if (TextUtils.equals(GigyaManager.provider.name(), GigyaManager.GigyaSocialProvider.facebook.name())) {
                GigyaManager.requestFacebookPublishPermissions(new GSObject(), null, this);
            } else {
                publishThroughGigya();
            }
        } else if (method.equalsIgnoreCase("socialize.publishUserAction")) {
            CADMLog.d(TAG, "Finished publishing - Continue to next provider");
            processProvidersShare();
        }
    }

    @Override
    public final void onFacebookRequestFinished() {
        publishThroughGigya();
    }

    /**
     * Publishes the share link, the large image url, the mission title and the note to the
     * provider named by GigyaManager.provider, and the response comes back to onGSResponse. For a
     * new snap these values come from the activation response. Exceptions are only logged.
     */
    private void publishThroughGigya() {
        try {
            String shareLink;
            String imageLink;
            String title;
            if (snap != null) {
                shareLink = getResources().getString(R.string.share_link, snap.getSnap_url_id());
                imageLink = snap.getUrl_l();
                title = snap.getMission_title();
            } else {
                shareLink = getResources().getString(R.string.share_link, mActivateSnapResponse.getSnap().getSnap_url_id());
                imageLink = mActivateSnapResponse.getSnap().getUrl_l();
                title = mActivateSnapResponse.getSnap().getMission_title();
            }
            final String userMessage = mNoteInput.getText().toString();

            GigyaManager.publishUserAction(GigyaManager.provider.name(), title, userMessage, shareLink, imageLink, this, TAG);

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Sends either the new-id request (true) or the activation request for mNewSnapId (false), and
     * the response arrives in onRequestFinished. Nothing is sent when the activity is gone or no
     * user data is stored, and then no callback follows.
     */
    private void requestNewOrActiveSnap(final boolean newOrActive) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final User userData = mSpConfig.getUserData();
        if (userData != null) {
            final RequestQueue queue = ((BaseFragmentActivity) activity).mRequestManager.getRequestQueue();
            Request request;
            if (newOrActive) {
                Log.d(TAG, "Request new snap id.");
                request = RequestFactory.buildGetNewSnapIdRequest(userData.getApiKey());
            } else {
                Log.d(TAG, "Send activate new snap request");
                request = RequestFactory.buildActivateSnapRequest(userData.getApiKey(), mNewSnapId);
            }
            ((BaseFragmentActivity) activity).mRequestManager.performRequest(null, request, queue, this);
        }
    }

    /**
     * Uploads the photo file named in the arguments as a multipart request tagged
     * REQUEST_TYPE_UPLOAD_SNAP. It needs mNewSnapId from the new-id step.
     */
    private void uploadSnapImage() {
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final User userData = mSpConfig.getUserData();
        if (userData != null) {
            Log.d(TAG, "Start uploading snap image");
            final RequestQueue queue = ((BaseFragmentActivity) activity).mRequestManager.getRequestQueue();
            File snapImage = new File(getArguments().getString(B_PHOTO_PATH));
            HttpEntity uploadFileHttpEntity = RequestFactory.buildUploadSnapHttpEntity(userData.getApiKey(),
                    mNewSnapId, snapImage);
            ((BaseFragmentActivity) activity).mRequestManager.performMultipartRequest(UploadSnapResponse.class,
                    WSConfig.WS_UPLOAD_SNAP_URL, queue, uploadFileHttpEntity, null,
                    WSConfig.REQUEST_TYPE_UPLOAD_SNAP, this);
        }
    }

    /**
     * Sends the note as title, the picked mission id and the detected location, which may be null,
     * for mNewSnapId. The empty strings and the false flag are passed as they stand.
     */
    private void requestUpdateSnap() {
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final User userData = mSpConfig.getUserData();
        if (userData != null) {
            Log.d(TAG, "Send request to update snap info.");
            final String title = mNoteInput.getText().toString();
            final long missionId = Long.valueOf(((Mission) mMissionsSpinner.getCurrentItem()).getMission_id());
            final RequestQueue queue = ((BaseFragmentActivity) activity).mRequestManager.getRequestQueue();
            Request request = RequestFactory.buildUpdateSnapRequest(userData.getApiKey(), mNewSnapId, missionId,
                    mDetectedLocation, title, "", "", "", false);
            ((BaseFragmentActivity) activity).mRequestManager.performRequest(null, request, queue, this);
        }
    }

    /**
     * Fills the picker from the missions stored in preferences and selects the stored tab index.
     */
    private void initMissions() {
        final List<Mission> missionList = mSpConfig.getCurrentMissions();
        final int currentMission = mSpConfig.getCurrentMissionTab();
        TabSpinnerView.SpinnerItemsAdapter<Mission> adapter = new TabSpinnerView.SpinnerItemsAdapter<Mission>(
                getActivity(), missionList, null);
        mMissionsSpinner.setAdapter(adapter);
        mMissionsSpinner.setCurrentItem(currentMission, false);
    }

    /**
     * Picks the next step from mCurrentUploadState. In new-snap mode: id received waits for the
     * upload, upload finished sends the info update, update finished activates, activation
     * finished sends the server share with mNewSnapId, and share runs the providers. In
     * existing-snap mode the first call sends the server share and the call after STATE_SHARE runs
     * the providers.
     */
    private void startShareProcess() {
        Log.d(TAG, "Start share process, current state: " + mCurrentUploadState);
        if (snap == null || mCurrentUploadState == STATE_SHARE) {
            mIsShareStarted = true;
            // The upload already started when the id arrived, so this only shows progress, and the
            // upload callback resumes the flow.
            if (mCurrentUploadState == STATE_SNAP_ID_RECEIVED) {
                progressDialog.setMessage(getString(R.string.uploading_snap_pic));
                progressDialog.show();
            } else if (mCurrentUploadState == STATE_UPLOAD_SNAP_PIC_FINISHED) {
                progressDialog.setMessage(getString(R.string.sharing_snap));
                progressDialog.show();
                requestUpdateSnap();
            } else if (mCurrentUploadState == STATE_UPDATE_SNAP_FINISHED) {
                requestNewOrActiveSnap(false);
            } else if (mCurrentUploadState == STATE_ACTIVATE_FINISHED) {
                final User userData = mSpConfig.getUserData();
                performShareSnapRequest(userData.getApiKey(), mNoteInput.getText().toString(),
                        String.valueOf(mNewSnapId), socialServicesMap);
            } else if (mCurrentUploadState == STATE_SHARE) {
                progressDialog.setMessage(getString(R.string.sharing_snap));
                progressDialog.show();
                processProvidersShare();
            } else {
                exitOnSuccess();
            }
        } else {
            // Cancelling this progress dialog leaves the screen.
            progressDialog.setMessage(getString(R.string.sharing_snap));
            progressDialog.show();
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    closeCurrentFragmentOnError();
                }
            });
            final User userData = mSpConfig.getUserData();
            performShareSnapRequest(userData.getApiKey(), mNoteInput.getText().toString(), snap.getSnap_id(),
                    socialServicesMap);
        }
    }

    /**
     * Leaves the screen by popping the back stack. It is used for final failures and for a
     * cancelled progress dialog.
     */
    private void closeCurrentFragmentOnError() {
        getFragmentManager().popBackStack();
    }

    private void showUpdateProcessError() {
        Toast.makeText(getActivity(), R.string.create_new_snap_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends the server share for the given snap id, with the selected providers as form fields.
     * The response arrives as REQUEST_TYPE_SHARE_SNAP.
     */
    private void performShareSnapRequest(String apiKey, String share_message, String snap_id,
            Map<String, String> socialServicesReversedMap) {

        RequestManager requestManager = ((BaseFragmentActivity) getActivity()).mRequestManager;
        RequestQueue queue = requestManager.getRequestQueue();

        Request request = RequestFactory.buildShareSnapRequest(apiKey, snap_id, share_message, socialServicesReversedMap);
        requestManager.performRequest(null, request, queue, this);
    }

    /**
     * Shared handling for transport and server errors: it dismisses progress, makes the share
     * button tappable again and retries the four new-snap steps once each, as a null response
     * does. An error on the share request itself stops here, so the user can tap share again.
     */
    private void onRequestError(int requestType) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        shareBtn.setClickable(true);
        switch (requestType) {
        case WSConfig.REQUEST_TYPE_NEW_SNAP_ID: {
            if (!mIsSecondTry) {
                mIsSecondTry = true;
                requestNewOrActiveSnap(true);
            } else {
                showUpdateProcessError();
                closeCurrentFragmentOnError();
            }
        }
            break;

        case WSConfig.REQUEST_TYPE_UPLOAD_SNAP: {
            if (!mIsSecondTry) {
                mIsSecondTry = true;
                uploadSnapImage();
            } else {
                showUpdateProcessError();
                closeCurrentFragmentOnError();
            }
        }
            break;

        case WSConfig.REQUEST_TYPE_UPDATE_SNAP: {
            if (!mIsSecondTry) {
                mIsSecondTry = true;
                requestUpdateSnap();
            } else {
                showUpdateProcessError();
                closeCurrentFragmentOnError();
            }
        }
            break;

        case WSConfig.REQUEST_TYPE_ACTIVATE_SNAP: {
            if (!mIsSecondTry) {
                mIsSecondTry = true;
                requestNewOrActiveSnap(false);
            } else {
                showUpdateProcessError();
                closeCurrentFragmentOnError();
            }
        }
            break;

        }
    }

    /**
     * An existing snap pops back to the previous screen. A new snap reports the picked mission id
     * to MediaFragmentActivity and finishes the activity.
     */
    private void exitOnSuccess() {
        if (snap != null) {
            getFragmentManager().popBackStack();
        } else {
            ((MediaFragmentActivity) getActivity())
                    .snapPosted(((Mission) mMissionsSpinner.getCurrentItem()).getMission_id());
            getActivity().finish();
        }
    }

    /**
     * Sets each toggle's image for the mode and preselects the defaults. A button and its provider
     * are linked only by position in allProviders, so reordering the array or these backgrounds
     * changes which provider a button selects.
     */
    private void setSocialButtons(final View frgView) {

        boolean isShareOnly = getArguments().containsKey(SNAP_OBJECT);

        ToggleButton tb = (ToggleButton) frgView.findViewById(R.id.btn_1_1);
        tb.setBackgroundResource(isShareOnly ? R.drawable.selector_share_facebook
                : R.drawable.selector_share_new_pribetro);
        // The first provider is added directly and checked before any listener is attached, so the
        // initial setChecked fires no callback. In new-snap mode it cannot be unchecked and gets
        // no listener.
        socialServicesMap.put(allProviders[0], "social_services[]");
        tb.setChecked(true);
        if (!isShareOnly) {
            tb.setClickable(false);
        } else {
            tb.setOnCheckedChangeListener(this);
        }

        tb = (ToggleButton) frgView.findViewById(R.id.btn_1_2);
        tb.setBackgroundResource(isShareOnly ? R.drawable.selector_share_instagram
                : R.drawable.selector_share_new_twitter);
        tb.setOnCheckedChangeListener(this);

        tb = (ToggleButton) frgView.findViewById(R.id.btn_1_3);
        tb.setBackgroundResource(isShareOnly ? R.drawable.selector_share_pinterest : R.drawable.selector_share_tumbler);
        tb.setOnCheckedChangeListener(this);

        tb = (ToggleButton) frgView.findViewById(R.id.btn_1_4);
        tb.setBackgroundResource(isShareOnly ? R.drawable.selector_share_flickr : R.drawable.selector_share_google);
        tb.setOnCheckedChangeListener(this);

        tb = (ToggleButton) frgView.findViewById(R.id.btn_1_5);
        tb.setBackgroundResource(isShareOnly ? R.drawable.selector_share_wechat : R.drawable.selector_share_email);
        tb.setOnCheckedChangeListener(this);

        tb = (ToggleButton) frgView.findViewById(R.id.btn_1_6);
        tb.setBackgroundResource(isShareOnly ? R.drawable.selector_share_whatsapp
                : R.drawable.selector_share_new_linkedin);
        tb.setOnCheckedChangeListener(this);

        tb = (ToggleButton) frgView.findViewById(R.id.btn_2_1);
        tb.setBackgroundResource(isShareOnly ? R.drawable.selector_share_twitter
                : R.drawable.selector_share_new_facebook);
        if (!isShareOnly) {
            // In new-snap mode the seventh provider is also preselected, again before its listener
            // is set.
            socialServicesMap.put(allProviders[6], "social_services[]");
            tb.setChecked(true);
        }
        tb.setOnCheckedChangeListener(this);

        tb = (ToggleButton) frgView.findViewById(R.id.btn_2_2);
        tb.setBackgroundResource(isShareOnly ? R.drawable.selector_share_tumbler : R.drawable.selector_share_instagram);
        tb.setOnCheckedChangeListener(this);

        tb = (ToggleButton) frgView.findViewById(R.id.btn_2_3);
        tb.setBackgroundResource(!isShareOnly ? R.drawable.selector_share_pinterest
                : R.drawable.selector_share_google);
        tb.setOnCheckedChangeListener(this);

        tb = (ToggleButton) frgView.findViewById(R.id.btn_2_4);
        tb.setBackgroundResource(!isShareOnly ? R.drawable.selector_share_flickr : R.drawable.selector_share_email);
        tb.setOnCheckedChangeListener(this);

        tb = (ToggleButton) frgView.findViewById(R.id.btn_2_5);
        tb.setBackgroundResource(isShareOnly ? R.drawable.selector_share_linkedin : R.drawable.selector_share_wechat);
        tb.setOnCheckedChangeListener(this);

        tb = (ToggleButton) frgView.findViewById(R.id.btn_2_6);
        tb.setBackgroundResource(isShareOnly ? R.drawable.bg_bottom_right : R.drawable.selector_share_new_whatsapp);
        tb.setOnCheckedChangeListener(this);
    }

    private void shareToWhatsapp() {
        // Sends the note and image to the package com.whatsapp, and the result returns through
        // onActivityResult.
        Intent waIntent = new Intent(Intent.ACTION_SEND);
        waIntent.putExtra(Intent.EXTRA_TEXT, mNoteInput.getText().toString());
        waIntent.setPackage("com.whatsapp");
        waIntent.setType("image/png");
        waIntent.putExtra(android.content.Intent.EXTRA_STREAM, imageUri);

        try {
            startActivityForResult(waIntent, SHARE_REQUEST_CODE);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            Utils.showShortToast(getActivity(), getString(R.string.whatsapp_app_is_not_installed));
            // The app is missing, so the sharing goes on with the next provider.
            processProvidersShare();
        }
    }

    /**
     * Caption example: mission title Sunset and note nice give Pribetro: "Sunset" - nice. New
     * snaps get no title part. The type set last, image/png, is the one sent.
     */
    private void shareToWeChat() {
        Intent WeChatIntent = new Intent(Intent.ACTION_SEND);
        WeChatIntent.setType("image/*");
        WeChatIntent.setPackage("com.tencent.mm");
        String title = "";
        if (snap != null) {
            title = "\"" + snap.getMission_title() + "\" - ";
        }
        WeChatIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Pribetro: " + title
                + mNoteInput.getText().toString());
        WeChatIntent.putExtra("Kdescription", "Pribetro: " + title + mNoteInput.getText().toString());
        WeChatIntent.setType("image/png");
        WeChatIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        // A missing app shows a toast and moves to the next provider, like the other app launches.
        try {
            startActivityForResult(WeChatIntent, SHARE_REQUEST_CODE);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            Utils.showShortToast(getActivity(), getString(R.string.wechat_app_is_not_installed));
            processProvidersShare();
        }
    }

    /**
     * Opens the in-app Flickr activity without asking for a result. mSingleTaskShareLaunched makes
     * onResume continue the chain once that activity reports RESULT_OK to the application.
     */
    private void shareToFlickr() {
        Intent flickrShareIntent = new Intent(getActivity(), ShareFlickrActivity.class);

        flickrShareIntent.putExtra("sharePhotoTitle", mNoteInput.getText().toString());
        flickrShareIntent.putExtra("sharePhotoPath", imageUri);

        mSingleTaskShareLaunched = true;
        startActivity(flickrShareIntent);
    }

    private void shareToInstagram() {
        // Hands the image and the note to the package com.instagram.android, with the result
        // expected in onActivityResult.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.putExtra(Intent.EXTRA_TEXT, mNoteInput.getText().toString());
        shareIntent.setPackage("com.instagram.android");
        try {
            startActivityForResult(shareIntent, SHARE_REQUEST_CODE);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            Toast.makeText(getActivity(), R.string.instagram_app_is_not_installed, Toast.LENGTH_SHORT).show();
            processProvidersShare();
        }

    }

    private void shareToGooglePlus() {
        // Builds the share intent with PlusShare from Google Play services, using PNG type, the
        // note text and the image stream.
        Intent shareIntent = new PlusShare.Builder(getActivity()).setType("image/png")
                .setText(mNoteInput.getText().toString()).setStream(imageUri).getIntent();
        try {
            startActivityForResult(shareIntent, SHARE_REQUEST_CODE);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            Utils.showShortToast(getActivity(), getString(R.string.googleplus_app_is_not_installed));
            processProvidersShare();
        }
    }

    /**
     * The body is the email_link string formatted with the snap's url id and the note, then parsed
     * as HTML. For a new snap the id comes from the activation response.
     */
    private void shareToEmail() {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/html");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_subject));
        if (snap != null) {
            emailIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    Html.fromHtml(getResources().getString(R.string.email_link, snap.getSnap_url_id(),
                            mNoteInput.getText().toString())));
        } else {
            emailIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    Html.fromHtml(getResources().getString(R.string.email_link,
                            mActivateSnapResponse.getSnap().getSnap_url_id(), mNoteInput.getText().toString())));
        }
        try {
            startActivityForResult(emailIntent, SHARE_REQUEST_CODE);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            Toast.makeText(getActivity(), R.string.email_app_not_found, Toast.LENGTH_SHORT).show();
            processProvidersShare();
        }
    }

    /**
     * Passes the caption and the snap object (mNewSnap for a new snap) to the in-app Pinterest
     * activity. Unlike Flickr and Tumblr, it returns through onActivityResult.
     */
    private void shareToPinterest() {
        Intent pinterestIntent = new Intent(getActivity(), PinterestShareActivity.class);
        pinterestIntent.putExtra("bSnapCaption", mNoteInput.getText().toString());
        if (snap != null) {
            pinterestIntent.putExtra("bShareSnap", snap);
        } else {
            pinterestIntent.putExtra("bShareSnap", mNewSnap);
        }
        startActivityForResult(pinterestIntent, SHARE_REQUEST_CODE);
    }

    /**
     * Like Flickr, it is started without a result and resumed through onResume via
     * mSingleTaskShareLaunched.
     */
    private void shareToTumblr() {
        Intent tumblrShareIntent = new Intent(getActivity(), ShareTumblrActivity.class);
        tumblrShareIntent.putExtra("bPhotoTitle", mNoteInput.getText().toString());
        if (snap != null) {
            tumblrShareIntent.putExtra("bShareSnap", snap);
        } else {
            tumblrShareIntent.putExtra("bShareSnap", mNewSnap);
        }
        mSingleTaskShareLaunched = true;
        startActivity(tumblrShareIntent);
    }

    /**
     * Asks before leaving the app for Instagram, Google+, WhatsApp or WeChat: yes launches that
     * app, no skips to the next provider. Names are compared ignoring case, so the key googlePlus
     * from processProvidersShare matches googleplus here.
     */
    private void showLeaveAppMessage(final String provider) {
        final Dialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(getResources().getString(R.string.leave_app_message, provider))
                .setPositiveButton(getResources().getString(R.string.leave_app_message_positive),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (provider.equalsIgnoreCase("Instagram")) {
                                    shareToInstagram();
                                } else if (provider.equalsIgnoreCase("googleplus")) {
                                    shareToGooglePlus();
                                } else if (provider.equalsIgnoreCase("whatsapp")) {
                                    shareToWhatsapp();
                                } else if (provider.equalsIgnoreCase("wechat")) {
                                    shareToWeChat();
                                }
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.leave_app_message_negative),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                processProvidersShare();
                            }
                        }).create();
        final FragmentManager fm = getFragmentManager();
        // If a dialog with this tag is already showing, nothing new is shown and the chain waits
        // on that dialog.
        Fragment prev = fm.findFragmentByTag("general_alert_dialog_tag");
        if (prev != null) {
            return;
        }
        final GeneralDialogHostDialogFragment fragment = new GeneralDialogHostDialogFragment();
        fragment.setDialog(dialog);
        fragment.show(fm, "general_alert_dialog_tag");
    }

    /**
     * Shares to one provider per call and is re-entered by each provider's completion path until
     * the map is empty. It takes the last key in the HashMap's iteration order, not the selection
     * order, and removes it before dispatch so re-entry cannot pick it again. Example: with
     * facebook and email left and email last, shareToEmail runs and its onActivityResult then
     * handles facebook.
     */
    private synchronized void processProvidersShare() {
        Log.w(TAG, "Process providers share, providers size: " + socialServicesMap.size());

        if (socialServicesMap.size() > 0) {
            Set<String> keys = socialServicesMap.keySet();
            String[] keyArr = new String[keys.size()];
            keys.toArray(keyArr);
            String currentProvider = keyArr[keyArr.length - 1];
            Log.d(TAG, "Current sharing provider: " + currentProvider);
            String shareLink;
            String imageLink;
            String title;
            if (snap != null) {
                shareLink = getResources().getString(R.string.share_link, snap.getSnap_url_id());
                imageLink = snap.getUrl_l();
                title = snap.getMission_title();
            } else {
                // For a new snap these values exist only after activation, which always comes
                // before STATE_SHARE.
                shareLink = getResources().getString(R.string.share_link, mActivateSnapResponse.getSnap().getSnap_url_id());
                imageLink = mActivateSnapResponse.getSnap().getUrl_l();
                title = mActivateSnapResponse.getSnap().getMission_title();
            }
            final String userMessage = mNoteInput.getText().toString();
            // The loop only checks that the key is a known provider name before dispatching on it.
            for (String provider : allProviders) {
                if (currentProvider.equals(provider)) {
                    socialServicesMap.remove(currentProvider);
                    // pribetro needs no extra step here; the chain moves straight to the next
                    // provider.
                    if (currentProvider.equals("pribetro")) {
                        processProvidersShare();
                        return;
                    } else if (currentProvider.equals("twitter")) {
                        GigyaManager.publishUserAction(provider, title, userMessage, shareLink, imageLink, this, TAG);
                        return;
                    } else if (currentProvider.equals("tumblr")) {
                        shareToTumblr();
                        return;
                    } else if (currentProvider.equals("googlePlus")) {
                        showLeaveAppMessage(currentProvider);
                        return;
                    } else if (currentProvider.equals("email")) {
                        shareToEmail();
                        return;
                    } else if (currentProvider.equals("linkedin")) {
                        GigyaManager.publishUserAction(provider, title, userMessage, shareLink, imageLink, this, TAG);
                        return;
                    } else if (currentProvider.equals("facebook")) {
                        GigyaManager.publishUserAction(provider, title, userMessage, shareLink, imageLink, this, TAG);
                        return;
                    } else if (currentProvider.equals("instagram")) {
                        showLeaveAppMessage(currentProvider);
                        return;
                    } else if (currentProvider.equals("pinterest")) {
                        shareToPinterest();
                        return;
                    } else if (currentProvider.equals("flickr")) {
                        shareToFlickr();
                        return;
                    } else if (currentProvider.equals("wechat")) {
                        showLeaveAppMessage(currentProvider);
                        return;
                    } else if (currentProvider.equals("whatsapp")) {
                        showLeaveAppMessage(currentProvider);
                        return;
                    }
                    return;
                }
            }
        } else {
            // No providers are left, so the whole share is complete.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            exitOnSuccess();
        }
    }
}
