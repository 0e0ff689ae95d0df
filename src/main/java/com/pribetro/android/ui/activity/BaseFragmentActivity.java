/*
 * Base fragment activity that, in onCreate, removes the title bar, looks up the application,
 * preferences config and request manager, and builds image-loader display options for subclasses.
 * It offers helpers that show a general alert or an award dialog fragment, each replacing an
 * earlier one with the same tag, and that change a view's visibility only when a change is due. A
 * push alert is tracked by reference and by an open flag, both cleared when it closes or the
 * activity pauses; closing also notifies the activity in sCurrActivity when it is the start-up
 * screen. User data is persisted through SharedPreferencesConfig, while the last profile response
 * is held only in memory.
 */
package com.pribetro.android.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pribetro.android.R;
import com.pribetro.android.PribetroApplication;
import com.pribetro.android.config.SharedPreferencesConfig;
import com.pribetro.android.data.model.pribetro.User;
import com.pribetro.android.data.model.pribetro.response.GetProfileResponse;
import com.pribetro.android.data.request.RequestManager;
import com.pribetro.android.infrastructure.utils.CADMLog;
import com.pribetro.android.ui.dialogfragment.AwardsPopupDialogFragment;
import com.pribetro.android.ui.dialogfragment.GeneralDialogHostDialogFragment;

public class BaseFragmentActivity extends FragmentActivity {
    private static final String LOG_TAG = BaseFragmentActivity.class.getSimpleName();

    /**
     * A fixed tag lets a later general dialog find and remove the previous one before showing.
     */
    private static final String GENERAL_ALERT_DIALOG_TAG = "general_alert_dialog_tag";

    /** reference to current visible activity */
    public static FragmentActivity sCurrActivity;

    public ImageLoader mImageLoader;
    public DisplayImageOptions mDisplayImageOptions;
    public PribetroApplication mApplication;
    public SharedPreferencesConfig mSharedPreferencesConfig;
    public RequestManager mRequestManager;

    /**
     * At most one push alert is referenced at a time; mIsPushDialogOpen mirrors whether it is
     * showing.
     */
    private Dialog mPushDialog;
    private boolean mIsPushDialogOpen;

    // current signed in user
    private User mUserData;
    // last successful server get userProfile result
    private GetProfileResponse mProfileResponse;

    /**
     * Subclasses must call this before setContentView, because requestWindowFeature fails once
     * content has been set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeAppData();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        if (mPushDialog != null) {
            mPushDialog.dismiss();
            mPushDialog = null;
            mIsPushDialogOpen = false;
        }

        super.onPause();
    }

    private void initializeAppData() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mApplication = (PribetroApplication) this.getApplication();
        mSharedPreferencesConfig = SharedPreferencesConfig.from(BaseFragmentActivity.this);
        mRequestManager = RequestManager.from(BaseFragmentActivity.this);

        initialUniversalImageLoaderData();
    }

    private void initialUniversalImageLoaderData() {
        try {
            mImageLoader = ImageLoader.getInstance();

            // A placeholder is shown while loading and for empty URIs, and an error drawable on
            // failure. Images are cached in memory and on disk and subsampled by whole-number
            // factors. RGB_565 uses 2 bytes per pixel instead of 4. Resetting the view before
            // loading keeps a reused view from showing its previous image. The Handler binds to
            // the calling thread, which is the UI thread when called from onCreate.
            mDisplayImageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.pribetro_ic_uil_place_holder)
                    .showImageForEmptyUri(R.drawable.pribetro_ic_uil_place_holder)
                    .showImageOnFail(R.drawable.pribetro_ic_uil_place_holder_error)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .resetViewBeforeLoading(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .handler(new Handler())
                    .build();
        } catch (Exception e) {

        }
    }

    /**
     * The positive button has no listener, so tapping it only dismisses the dialog. Failures are
     * logged rather than thrown.
     */
    public void displayGeneralDialog(String dialogText, String buttonText) {
        try {
            Dialog d = new AlertDialog.Builder(BaseFragmentActivity.this).setMessage(dialogText).setPositiveButton(buttonText, null).create();

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag(GENERAL_ALERT_DIALOG_TAG);

            // Removing any earlier dialog in the same transaction keeps only one general alert on
            // screen.
            if (prev != null) {
                ft.remove(prev);
            }

            // The back-stack entry lets Back pop this transaction, which removes the dialog
            // fragment.
            ft.addToBackStack(null);

            GeneralDialogHostDialogFragment dialogFragment = new GeneralDialogHostDialogFragment();
            dialogFragment.setDialog(d);
            dialogFragment.show(ft, GENERAL_ALERT_DIALOG_TAG);
        } catch (Exception e) {
            CADMLog.e(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Same replace-then-show pattern as the general dialog, under its own tag, so award and
     * general dialogs do not replace each other.
     */
    public void displayAwardDialogFragment(int awardEventValue, String awardName, String awardDescription, boolean autoClose) {
        try {
            String awardTag = "award_dialog_tag";
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag(awardTag);
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);

            AwardsPopupDialogFragment awardsPopupDialogFragment = AwardsPopupDialogFragment.newInstance(awardEventValue, awardName, awardDescription, autoClose);
            awardsPopupDialogFragment.show(ft, awardTag);
        } catch (Exception e) {
            CADMLog.e(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Changes visibility only when the view is in a different state. Hiding works only from
     * VISIBLE, so a view that is INVISIBLE and asked to go GONE stays INVISIBLE. A null view or an
     * unknown state value is ignored.
     */
    public void setViewVisibilityState(View itemToChange, int newState) {
        if (itemToChange != null) {
            switch (newState) {
                case View.VISIBLE:
                    if (itemToChange.getVisibility() == ViewGroup.GONE || itemToChange.getVisibility() == ViewGroup.INVISIBLE) {
                        itemToChange.setVisibility(ViewGroup.VISIBLE);
                    }

                    break;

                case View.INVISIBLE:
                    if (itemToChange.getVisibility() == ViewGroup.VISIBLE)
                        itemToChange.setVisibility(ViewGroup.INVISIBLE);

                    break;

                case View.GONE:
                    if (itemToChange.getVisibility() == ViewGroup.VISIBLE)
                        itemToChange.setVisibility(ViewGroup.GONE);

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Dismisses any earlier push alert before building the new one, so only the latest is
     * referenced.
     */
    public void displayPushDialog(String dialogTitle, String dialogMessage) {
        try {
            if (mPushDialog != null) {
                mPushDialog.dismiss();
                mPushDialog = null;
            }

            mPushDialog = new AlertDialog.Builder(BaseFragmentActivity.this)
                    .setTitle(dialogTitle)
                    .setMessage(dialogMessage)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            pushPopupMessageClosing();
                        }
                    })
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            pushPopupMessageClosing();
                        }
                    }).create();

            mPushDialog.show();
            // The flag is set only after show succeeds; if show throws, the flag keeps its
            // previous value.
            mIsPushDialogOpen = true;
        } catch (Exception e) {
            CADMLog.e(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Notifies whichever activity sCurrActivity holds when the alert closes, which need not be
     * this activity, but only if it is the start-up screen.
     */
    private void pushPopupMessageClosing() {
        try {
            mIsPushDialogOpen = false;

            if (sCurrActivity != null) {
                if (sCurrActivity instanceof OnStartApplicationFragmentActivity) {
                    ((OnStartApplicationFragmentActivity) sCurrActivity).alertDialogInSplashClicked();
                }
            }
        } catch (Exception e) {
            CADMLog.e(LOG_TAG, e.getMessage());
        }
    }

    public boolean isPushDialogVisible() {
        return mIsPushDialogOpen;
    }

    /**
     * Writes the user to preferences and also keeps it in a field; getUserData reads from
     * preferences, not from that field.
     */
    public void setUserData(User user) {
        mSharedPreferencesConfig.setUserData(user);
        mUserData = user;
    }

    public User getUserData() {
        return mSharedPreferencesConfig.getUserData();
    }

    /**
     * A null response clears the cached profile but leaves the stored user untouched; otherwise
     * the profile's user is also persisted.
     */
    public void setProfileResponse(GetProfileResponse response) {
        mProfileResponse = response;
        if (mProfileResponse != null) {
            setUserData(mProfileResponse.getUser());
        }
    }

    public GetProfileResponse getProfileResponse() {
        return mProfileResponse;
    }

    /**
     * Logged-in status depends only on whether preferences hold a user, so it persists across
     * activity instances.
     */
    public boolean isUserLoggedIn() {
        return mSharedPreferencesConfig.getUserData() != null;
    }
}
