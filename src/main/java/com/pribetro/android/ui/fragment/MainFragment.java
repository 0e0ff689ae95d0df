/*
 * Shows the user's current missions in a wheel spinner, the snaps of the selected mission in a
 * three-column grid, and a live countdown to that mission's end. onCreate prepares the preferences
 * and a Volley image loader. onCreateView builds the title bar and views, then restores missions,
 * tab and snaps cached in SharedPreferences. Each onResume requests the current missions; the
 * response is cached and fires one search-snaps request per mission, and those replies fill
 * snapsListsMap, keyed by spinner index. Spinner scrolls, local broadcasts (deleted snap, new
 * game) and a handle that slides the top panel update the same shared view fields.
 */
package com.pribetro.android.ui.fragment;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.transition.TransitionManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelScrollListener;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.pribetro.android.R;
import com.pribetro.android.adapter.SnapsTilesAdapter;
import com.pribetro.android.config.SharedPreferencesConfig;
import com.pribetro.android.config.WSConfig;
import com.pribetro.android.data.factory.RequestFactory;
import com.pribetro.android.data.model.local.Mission;
import com.pribetro.android.data.model.pribetro.Snap;
import com.pribetro.android.data.model.pribetro.response.GetCurrentMissionsResponse;
import com.pribetro.android.data.model.pribetro.response.SearchSnapsResponse;
import com.pribetro.android.data.request.RequestManager;
import com.pribetro.android.infrastructure.listener.RequestListener;
import com.pribetro.android.infrastructure.request.Request;
import com.pribetro.android.infrastructure.utils.CADMLog;
import com.pribetro.android.ui.activity.BaseFragmentActivity;
import com.pribetro.android.ui.activity.MainFragmentActivity;
import com.pribetro.android.ui.activity.MediaFragmentActivity;
import com.pribetro.android.ui.dialogfragment.InviteFriendsDialogFragment;
import com.pribetro.android.ui.widget.TabSpinnerView;
import com.pribetro.android.ui.widget.TitleBar;
import com.pribetro.android.util.BitmapCache;
import com.pribetro.android.util.Utils;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener for title bar clicks, request results, sponsored spinner items and grid
 * item clicks, so every callback runs on this instance and shares its view fields.
 */
public class MainFragment extends Fragment implements View.OnClickListener,
        TitleBar.OnTitleBarItemClickListener, RequestListener,
        TabSpinnerView.SpinnerItemsAdapter.OnSponsoredItemClick, AdapterView.OnItemClickListener {

    public static final String TAG = MainFragment.class.getName();
    private static final String LOG_TAG = MainFragment.class.getSimpleName();
    /**
     * Put into the extraData of each search-snaps request and read back in onRequestFinished, so a
     * reply can be matched to the spinner tab it was made for.
     */
    public static final String KEY_MISSION_INDEX_IN_SPINNER = "key_mission_index_in_spinner";

    /**
     * Extra name and action of the local broadcast that asks this screen to jump to a given game.
     */
    private final static String NEW_GAME_ID = "new_game_id";
    private final static String NEW_GAME_BROADCAST = "new_game_broadcast";

    // Views
    private TitleBar mTitleBar;
    private RelativeLayout mSlidingRelativeLayoutPanel;
    private ImageView mImageViewHandle;
    /**
     * Width of one grid column in pixels, computed in initializeViews and passed to the tiles
     * adapter.
     */
    private int mTileSize;
    private GridView mTilesGridView;
    private TabSpinnerView mMissionsSpinner;
    private ProgressBar mProgressBar;
    private TextView mNoSnaps;
    private ViewGroup mRootAnimationGroup;


    /**
     * Seconds per day (86400), hour (3600) and minute, used to split the countdown into days,
     * hours, minutes and seconds.
     */
    private final long SEC_PER_DAY = (60L * 60 * 24L);
    private final long SEC_PER_HOUR = (60L * 60L);
    private final long SEC_PER_MIN = 60L;
    /**
     * The single live countdown; updateTimeLeft replaces it on every call and onDestroy cancels
     * it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Eight digit views, two per unit (days, hours, minutes, seconds), written by
     * updateTimeLeftTask one character each.
     */
    private TextView daysLeft;
    private TextView daysRight;
    private TextView hoursLeft;
    private TextView hoursRight;
    private TextView minsLeft;
    private TextView minsRight;
    private TextView secsLeft;
    private TextView secsRight;

    /**
     * Taken once in onCreate; later used to build the image loader and cast to
     * BaseFragmentActivity for the scroll listener.
     */
    private Context mContext;

    // Snaps of each mission, keyed by the mission index in the spinner
    private Map<Integer, List<Snap>> snapsListsMap;
    /**
     * Created lazily by the first setTiles call and reused afterwards through setSnaps.
     */
    private SnapsTilesAdapter mSnapsTilesAdapter;
    /**
     * Volley loader handed to the tiles adapter; it falls back to a cache that stores nothing if
     * BitmapCache cannot be built.
     */
    private ImageLoader mVolleyImageLoader;
    private SharedPreferencesConfig mSharedPreferencesConfig;


    /**
     * Handles exactly two local actions: a deleted snap and a request to select a game. It is
     * registered in onResume and unregistered in onDestroy.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The deleted snap's id comes in the "bDeletedSnapId" extra.
            if (intent.getAction() != null && intent.getAction().equals("snapDeletedIntent")) {

                // the adapter will remove the element in the list
                boolean isSnapListEmpty = mSnapsTilesAdapter.remove(intent
                        .getStringExtra("bDeletedSnapId"));
                // if the list has no more elements then show the message for
                // empty list
                if (isSnapListEmpty) {
                    // Only the empty message is shown here; a non-empty result leaves the message
                    // as it was.
                    mNoSnaps.setVisibility(View.VISIBLE);
                }
            } else if (intent.getAction() != null && intent.getAction().equals(NEW_GAME_BROADCAST)) {
                // A missing id gives null, and then nothing changes.
                String gameId = intent.getExtras().getString(NEW_GAME_ID, null);

                if (gameId != null) {
                    // Moves the spinner to the mission with this id, if the spinner knows it.
                    setCurrentGameById(gameId);
                }

            }
        }
    };


    /**
     * Creates a new MainFragment instance with the fragment type stored in
     * its arguments Bundle.
     */
    public static MainFragment newInstance(int fragmentType) {
        // The type is stored under "fragmentType" in the arguments, so it survives the fragment
        // being recreated by the system.
        MainFragment mainFragment = new MainFragment();

        // Put the fragmentType into the newly created Fragment's arguments
        Bundle args = new Bundle();
        args.putInt("fragmentType", fragmentType);
        mainFragment.setArguments(args);

        return mainFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run here, because onCreateView reads mSharedPreferencesConfig right away.
        initializeOnCreateData();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The invite dialog needs three things: tutorial part one finished, invites enabled, and
        // the invite not yet shown on this screen.
        if (mSharedPreferencesConfig.getTutorialPartOneCompleted()
                && !mSharedPreferencesConfig.isInviteAlreadyDisplayedInMission()
                && mSharedPreferencesConfig.getIsDisplayInviteFriends()) {
            // The flag is set before the dialog opens, so later view creations skip the dialog
            // while the flag stays set.
            mSharedPreferencesConfig.setIsInviteAlreadyDisplayedInMission(true);
            ((MainFragmentActivity) getActivity())
                    .openInviteDialogFragment(InviteFriendsDialogFragment.OpenedFrom.Mission.ordinal());
        }

        // Order matters: the view is inflated first, then the title bar goes into its top
        // container, then the controls are looked up in it.
        View fragmentView = setFragmentView(inflater, container,
                savedInstanceState);
        initializeTitleBar(fragmentView, inflater);
        initializeUserControls(fragmentView);
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();

        CADMLog.i(LOG_TAG, "onResume - MainFragment");

        // skipCache is true, so each resume asks the server for fresh missions rather than reading
        // a cached reply.
        performGetCurrentMissionsRequest(true);

        // Listen for deleted snaps and new games, once however often the screen resumes
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
        // One filter covers both actions that mReceiver handles.
        IntentFilter intentFilter = new IntentFilter("snapDeletedIntent");
        intentFilter.addAction(NEW_GAME_BROADCAST);

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mReceiver, intentFilter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here, not in onPause, keeps broadcasts arriving while the screen is paused
        // or stopped.
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(mReceiver);
        // The countdown goes with the screen whose digits it writes.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the handle image uses this listener. Each click starts the animation for the
        // current state and then flips isCollapsed.
        if (!isCollapsed) {
            playCloseAnimation();
            isCollapsed = true;
        } else {
            playOpenAnimation();
            isCollapsed = false;
        }
    }

    @Override
    public void onTitleBarItemClick(boolean isLeftItemClicked) {
        // The left item opens the activity's options menu. The right item toggles the side menu
        // for a logged-in user, or asks a logged-out user to log in.
        if (isLeftItemClicked) {
            if (getActivity() != null) {
                getActivity().openOptionsMenu();
            }
        } else {

            if (((MainFragmentActivity) getActivity()).isUserLoggedIn()) {
                ((MainFragmentActivity) getActivity()).menu.toggle();
            } else {
                ((MainFragmentActivity) getActivity()).displayLoginChooserDialog();
            }
        }

    }

    public Mission getCurrentMission() {
        // The cast holds because populateMissions always builds the spinner adapter from a Mission
        // list.
        return (Mission) mMissionsSpinner.getCurrentItem();
    }

    public void setNewNotificationsBadgeCount(int notificationCount) {
        // A zero count hides the badge; any other count is shown as text.
        if (notificationCount == 0) {
            mTitleBar.setRightButtonBadgeVisibility(View.GONE);
        } else {
            mTitleBar.setRightButtonBadgeText(String.valueOf(notificationCount));
            mTitleBar.setRightButtonBadgeVisibility(View.VISIBLE);
        }
    }

    // *********************************************************************************************
    // * Private methods
    // *********************************************************************************************

    private void initializeOnCreateData() {
        mContext = getActivity();
        // The preferences are created before the null check; the image loader below is only built
        // when a context exists.
        mSharedPreferencesConfig = SharedPreferencesConfig.from(mContext);

        if (mContext != null) {
            RequestManager requestManager = RequestManager.from(mContext);
            RequestQueue requestQueue = requestManager.getRequestQueue();

            try {
                // BitmapCache's constructor can throw IOException. In that case the catch builds
                // the loader with a fallback cache.
                mVolleyImageLoader = new ImageLoader(requestQueue,
                        new BitmapCache(getActivity()));
            } catch (IOException e) {
                e.printStackTrace();

                // This cache never stores anything and getBitmap always returns null, so every
                // image is fetched through the request queue.
                mVolleyImageLoader = new ImageLoader(requestQueue,
                        new ImageLoader.ImageCache() {
                            @Override
                            public final Bitmap getBitmap(final String url) {
                                return null;
                            }

                            @Override
                            public final void putBitmap(final String url,
                                                        final Bitmap bitmap) {
                            }
                        });
            }
        }
    }

    private View setFragmentView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    private void initializeTitleBar(View view, LayoutInflater inflater) {
        // The TitleBar is built from the inflater and its view is put into the layout's
        // topbar_container.
        mTitleBar = new TitleBar(inflater);
        ((FrameLayout) view.findViewById(R.id.topbar_container))
                .addView(mTitleBar.getTitleBarView());

        mTitleBar.setOnTitleBarItemClickListener(this);
        // No title; the left button shows the info selector and the right button the eye selector.
        mTitleBar.setTitle(null);

        mTitleBar.setLeftButton(0,
                R.drawable.widget_titlebar_info_selector);
        mTitleBar.setRightButton(0,
                R.drawable.widget_titlebar_eye_selector);
    }

    private void initializeUserControls(View fragmentView) {
        // The views must be found first, because both the listeners and the data setup use the
        // fields these calls assign.
        initializeViews(fragmentView);
        setViewsListeners();
        setViewsData();
    }

    /**
     * Initializes all views for this fragment
     */
    @SuppressLint("NewApi")
    private void initializeViews(View fragmentView) {
        mSlidingRelativeLayoutPanel = (RelativeLayout) fragmentView
                .findViewById(R.id.relativelayout_top_panel);
        mImageViewHandle = (ImageView) fragmentView
                .findViewById(R.id.imageview_handle);
        mTilesGridView = (GridView) fragmentView.findViewById(R.id.gridview);

        mProgressBar = (ProgressBar) fragmentView.findViewById(R.id.progressBar1);
        mNoSnaps = (TextView) fragmentView.findViewById(R.id.no_snaps);

        // Both spacings come from the same app_margin dimension, so rows and columns have equal
        // gaps.
        final int imageTileSpacingVertical = getResources()
                .getDimensionPixelSize(R.dimen.app_margin);

        final int imageTileSpacingHorizontal = getResources()
                .getDimensionPixelSize(R.dimen.app_margin);

        mRootAnimationGroup = (ViewGroup) fragmentView.findViewById(R.id.main_fragment_root);

        mTilesGridView.setGravity(Gravity.CENTER_HORIZONTAL);
        mTilesGridView.setVerticalSpacing(imageTileSpacingVertical);
        mTilesGridView.setHorizontalSpacing(imageTileSpacingHorizontal);
        mTilesGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        mTilesGridView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        // Renders the grid into a hardware layer.
        mTilesGridView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // setBackground exists from API 16; older devices use setBackgroundDrawable. The NewApi
        // suppression on this method covers the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mTilesGridView.setBackground(null);
        } else {
            mTilesGridView.setBackgroundDrawable(null);
        }

        // A temporary top padding; the global layout listener in setViewsData replaces it with the
        // panel's height.
        mTilesGridView.setPadding(0, imageTileSpacingVertical, 0, 0);

        // Three columns with four spacings (two outer, two between columns)
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        // Example: a screen 1080 px wide with a 16 px margin gives (1080 - 64) / 3 = 338 px per
        // tile, after integer division.
        mTileSize = (screenWidth - (4 * imageTileSpacingVertical)) / 3;

        CADMLog.i(LOG_TAG, "screenWidth: " + screenWidth + " mTileSize: "
                + mTileSize);

        mTilesGridView.setNumColumns(3);
        mTilesGridView.setColumnWidth(mTileSize);
        mTilesGridView.setOnItemClickListener(MainFragment.this);

        //TIME LEFT
        daysLeft = (TextView) fragmentView.findViewById(R.id.timeleft1);
        daysRight = (TextView) fragmentView.findViewById(R.id.timeleft2);
        hoursLeft = (TextView) fragmentView.findViewById(R.id.timeleft3);
        hoursRight = (TextView) fragmentView.findViewById(R.id.timeleft4);
        minsLeft = (TextView) fragmentView.findViewById(R.id.timeleft5);
        minsRight = (TextView) fragmentView.findViewById(R.id.timeleft6);
        secsLeft = (TextView) fragmentView.findViewById(R.id.timeleft7);
        secsRight = (TextView) fragmentView.findViewById(R.id.timeleft8);

        // Missions spinner (tabs)
        mMissionsSpinner = (TabSpinnerView) fragmentView.findViewById(R.id.missions_spinner);
        mMissionsSpinner.setOverlayDrawable(getResources().getDrawable(R.drawable.mission_picker_bg_01));
        // The listener acts only when a scroll ends, so passing over tabs does not reload tiles or
        // restart the timer.
        mMissionsSpinner.setScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
                //Not used

            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                // Update the snaps of the new mission
                mSharedPreferencesConfig.setCurrentMissionTab(wheel.getCurrentItem());
                // The tab is saved before anything else, so search-snaps replies arriving later
                // treat this tab as the current one.
                updateSnapsTiles(wheel.getCurrentItem());

                // Update the time left
                updateTimeLeftTab(wheel.getCurrentItem());

                // Also save the new mission
                Mission curMission = (Mission) mMissionsSpinner.getCurrentItem();
                // Saves the end time in milliseconds, the category name and the title of the newly
                // selected mission for later reads.
                mSharedPreferencesConfig.setCurrentMissionEndTime(curMission.getEndTime().getTimeInMillis());
                mSharedPreferencesConfig.setCurrentMissionCategoryName(curMission.getCategory_name());
                mSharedPreferencesConfig.setCurrentMissionTitle(curMission.getTitle());
            }
        });
    }

    /**
     * Sets the scroll listener of the tiles grid.
     */
    private void setViewsListeners() {
        // Setup parameters for OnScrollListener
        final boolean pauseOnScroll = false;
        // Image loading keeps going while the finger drags the grid and pauses only during a
        // fling.
        final boolean pauseOnFling = true;
        // Uses the activity's Universal Image Loader instance, not the Volley loader, so mContext
        // must be a BaseFragmentActivity.
        PauseOnScrollListener pauseOnScrollListener = new PauseOnScrollListener(
                ((BaseFragmentActivity) mContext).mImageLoader, pauseOnScroll,
                pauseOnFling);

        mTilesGridView.setOnScrollListener(pauseOnScrollListener);

    }

    /**
     * Sets the layout listeners and the initial data for the views of this
     * fragment.
     */
    private void setViewsData() {
        // Two one-shot listeners read measured sizes after the first layout pass; the slide
        // animations need these sizes.
        ViewTreeObserver vto = mTilesGridView.getViewTreeObserver();

        if (vto != null) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public final void onGlobalLayout() {
                    // A top padding equal to the full panel height starts the first row of tiles
                    // just below the open panel.
                    mTilesGridView.setPadding(0,
                            mSlidingRelativeLayoutPanel.getMeasuredHeight(), 0,
                            0);

                    // The collapsed padding is the handle height; the open padding is the panel
                    // height just applied.
                    mPushedUpTopPadding = mImageViewHandle.getMeasuredHeight();
                    mPushedDownTopPadding = mTilesGridView.getPaddingTop();

                    ViewTreeObserver vto = mTilesGridView
                            .getViewTreeObserver();

                    if (vto != null) {
                        // Removing itself makes this run once, so later padding changes made by
                        // the animations do not overwrite the saved values.
                        vto.removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }

        vto = mSlidingRelativeLayoutPanel.getViewTreeObserver();

        if (vto != null) {
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public final boolean onPreDraw() {
                    // Removed first so the positions are captured only from the first draw.
                    mSlidingRelativeLayoutPanel.getViewTreeObserver()
                            .removeOnPreDrawListener(this);
                    // The collapsed Y moves the panel up by its height minus the handle height.
                    // Example: Y 0, height 400, handle 40 gives a collapsed Y of -360.
                    fractionStart = mSlidingRelativeLayoutPanel.getY();
                    fractionCollapsed = mSlidingRelativeLayoutPanel.getY()
                            - (mSlidingRelativeLayoutPanel.getMeasuredHeight()
                            - mImageViewHandle.getMeasuredHeight());

                    // Returning true lets this frame draw.
                    return true;
                }
            });
        }

        mImageViewHandle.setOnClickListener(this);

        // Populate the missions if any (from SharedPreferences)
        populateMissions(mSharedPreferencesConfig.getCurrentMissions());
        // The cached missions are loaded first so the saved tab index refers to that list; the
        // change is not animated.
        mMissionsSpinner.setCurrentItem(mSharedPreferencesConfig.getCurrentMissionTab(), false);

        // Populate Game + Snaps (from SharedPreferences)
        setTiles(mSharedPreferencesConfig.getCurrentMissionSnaps());


    }

    /**
     * Open and collapsed Y of the top panel, set once in onPreDraw and used as animation targets.
     */
    private float fractionStart;
    private float fractionCollapsed;

    /**
     * Starts false to match the panel's open state at layout.
     */
    private boolean isCollapsed = false;

    /**
     * Grid top padding for the collapsed state (handle height) and the open state (panel height),
     * set in onGlobalLayout.
     */
    private int mPushedUpTopPadding;
    private int mPushedDownTopPadding;

    private void playCloseAnimation() {
        // The delayed transition animates the grid's padding change on the next layout. The panel
        // itself moves with its own ObjectAnimator.
        TransitionManager.beginDelayedTransition(mRootAnimationGroup);
        mTilesGridView.setPadding(mTilesGridView.getPaddingLeft(),
                mPushedUpTopPadding, mTilesGridView.getPaddingRight(),
                mTilesGridView.getPaddingBottom());

        // finally animate the sliding relative layout panel to the collapsed
        // position so only the handle stays visible
        ObjectAnimator collapsedAnimClose = ObjectAnimator.ofFloat(
                mSlidingRelativeLayoutPanel, "Y",
                new float[]{fractionCollapsed});
        // With a single target value the animator starts from the current Y. The overshoot with
        // tension 1.5 goes slightly past the target over 800 ms and then settles.
        collapsedAnimClose.setDuration(800)
                .setInterpolator(new OvershootInterpolator(1.5f));
        collapsedAnimClose.start();
    }

    private void playOpenAnimation() {
        // Mirrors playCloseAnimation: restores the open padding and slides the panel back to
        // fractionStart.
        TransitionManager.beginDelayedTransition(mRootAnimationGroup);
        mTilesGridView.setPadding(mTilesGridView.getPaddingLeft(),
                mPushedDownTopPadding, mTilesGridView.getPaddingRight(),
                mTilesGridView.getPaddingBottom());

        // finally animate the sliding relative layout panel to the open
        // position so we
        // make it visible again
        ObjectAnimator collapsedAnimOpen = ObjectAnimator.ofFloat(
                mSlidingRelativeLayoutPanel, "Y", new float[]{fractionStart});
        // Same 800 ms overshoot as the close animation, so both directions feel alike.
        collapsedAnimOpen.setDuration(800)
                .setInterpolator(new OvershootInterpolator(1.5f));
        collapsedAnimOpen.start();
    }

    private void setAdapter() {
    }

    private void startMediaFragmentActivity() {
        Intent mediaFragmentActivity = new Intent(mContext,
                MediaFragmentActivity.class);
        startActivity(mediaFragmentActivity);
    }

    // *********************************************************************************************
    // * Requests specific methods
    // *********************************************************************************************
    private void performGetCurrentMissionsRequest(boolean skipCache) {
        // After the fragment detaches getActivity returns null, and then no request is made.
        Activity activity = getActivity();

        if (activity != null) {
            RequestManager requestManager = RequestManager.from(activity);
            RequestQueue requestQueue = requestManager.getRequestQueue();
            Request request = RequestFactory.buildGetCurrentMissionsRequest("");
            // extraData travels with the request and comes back in onRequestFinished.
            Map<String, Object> extraData = new HashMap<String, Object>(1);
            extraData.put("extraDataSkipCache", skipCache);

            requestManager.performRequest(extraData, request, requestQueue, this);
        }
    }

    private void performSearchSnapsRequest(String mission_id, int missionIndex) {
        Activity activity = getActivity();
        if (activity != null) {

            RequestManager requestManager = RequestManager.from(activity);
            RequestQueue requestQueue = requestManager.getRequestQueue();
            // Only the mission id and the logged-in user's id are set; an empty id is sent when no
            // user data is saved.
            Request request = RequestFactory.buildSearchSnapsRequest(mission_id,
                    "", "", "", "", "", "", "", "", "", "", "",
                    mSharedPreferencesConfig.getUserData() != null ? mSharedPreferencesConfig.getUserData().getUserId() : "",
                    "", "", "", "");
            int currentActiveMission = mMissionsSpinner.getCurrentItemIndex();

            Map<String, Object> extraData = new HashMap<String, Object>(2);
            extraData.put(KEY_MISSION_INDEX_IN_SPINNER, missionIndex);
            // Only the mission shown in the spinner skips the cache. Example: with three missions
            // and tab 1 selected, index 1 goes to the server, while 0 and 2 may be served from
            // cache.
            extraData.put("extraDataSkipCache", missionIndex == currentActiveMission);

            requestManager.performRequest(extraData, request, requestQueue, this);
        }
    }

    // *********************************************************************************************
    // * RequestListener interface implementation
    // *********************************************************************************************
    @SuppressWarnings("unchecked")
    @Override
    public <T> void onRequestFinished(Map<String, Object> extraData, int requestId, T object) {
        // Each branch casts the generic result to the response type of its request id.
        switch (requestId) {
            case WSConfig.REQUEST_TYPE_GET_CURRENT_MISSIONS:
                GetCurrentMissionsResponse getCurrentMissionsResponse = (GetCurrentMissionsResponse) object;
                if (getCurrentMissionsResponse != null
                        && getCurrentMissionsResponse.getMissions() != null) {
                    List<Mission> missionsList = getCurrentMissionsResponse.getMissions();

                    // The list is saved first, so updateTimeLeftTab later reads the same list the
                    // spinner shows.
                    if (mSharedPreferencesConfig != null)
                        mSharedPreferencesConfig.saveCurrentMissions(missionsList);

                    //Retrieving data from search snaps
                    for (int i = 0; i < missionsList.size(); i++) {
                        // Index i is also the spinner position, since populateMissions builds the
                        // spinner from this same list in the same order.
                        performSearchSnapsRequest(missionsList.get(i)
                                .getMission_id(), i);
                    }

                    // Replaces the spinner adapter with the fresh list.
                    populateMissions(missionsList);
                    // Falls back to index 0 when the spinner is not yet created.
                    int currentMissionIndex = 0;
                    //Get current active tab, used to compute the time left
                    if (mMissionsSpinner != null)
                        currentMissionIndex = mMissionsSpinner.getCurrentItemIndex();

                    // The countdown follows the end_date of the mission at the spinner's current
                    // index.
                    if (missionsList.size() > 0)
                        updateTimeLeft(missionsList.get(currentMissionIndex).getEnd_date());
                }
                break;

            case WSConfig.REQUEST_TYPE_SEARCH_SNAPS:
                SearchSnapsResponse searchSnapsResponse = (SearchSnapsResponse) object;
                // The map is created lazily, under the fragment's lock, by the first search-snaps
                // reply.
                synchronized (this) {
                    if (snapsListsMap == null) {
                        snapsListsMap = new HashMap<Integer, List<Snap>>();
                    }
                }

                // A reply with an empty snap list leaves the map and the tiles unchanged.
                if (searchSnapsResponse != null
                        && !searchSnapsResponse.getSnaps().isEmpty()) {

                    // The spinner index placed in extraData by performSearchSnapsRequest.
                    int tabIndex = (Integer) extraData.get(KEY_MISSION_INDEX_IN_SPINNER);
                    snapsListsMap.put(tabIndex, searchSnapsResponse.getSnaps());

                    // The list is stored in the map even when detached, but views and saved state
                    // change only while an activity exists.
                    if (getActivity() != null) {
                        int currentMissionTab = mSharedPreferencesConfig.getCurrentMissionTab();


                        // -1 means no tab was saved, so the first non-empty reply claims the tab.
                        // Example: with none saved, replies for tabs 2 then 0 make tab 2 current;
                        // tab 0's list only goes into the map.
                        if (currentMissionTab == -1) {
                            //No tab was saved before, so the tab of this response becomes the current tab
                            mSharedPreferencesConfig.setCurrentMissionTab(tabIndex);
                            mMissionsSpinner.setCurrentItem(tabIndex, true);
                            setTiles(searchSnapsResponse.getSnaps());
                        } else if (currentMissionTab == tabIndex) {
                            //We know already the tab that was selected, so restore it
                            mMissionsSpinner.setCurrentItem(currentMissionTab, true);
                            setTiles(searchSnapsResponse.getSnaps());
                        }
                        // The progress bar hides after any non-empty reply while attached, even
                        // one for a tab that is not shown.
                        mProgressBar.setVisibility(View.GONE);
                    }

                }
                break;

            default:
                break;
        }
    }

    @Override
    public <T> void onRequestFinishedWithErrors(int requestId, T object, String message) {

    }

    @Override
    public <T> void onRequestFinishedWithUnknownError(int requestId, T object, String message) {

    }

    @Override
    public void onRequestConnectionError(int requestId, String message) {

    }

    private void populateMissions(List<Mission> missions) {
        // No adapter is built for a null list or for a detached or finishing activity.
        Context context = getActivity();
        if (missions != null
                && getActivity() != null && !getActivity().isFinishing()) {

            // This fragment receives clicks on sponsored spinner items.
            TabSpinnerView.SpinnerItemsAdapter myAdapter = new TabSpinnerView.SpinnerItemsAdapter<Mission>(context, missions, this);
            mMissionsSpinner.setAdapter(myAdapter);
        }
    }

    /**
     * Spinner items adapter sponsored item click callback
     */
    @Override
    public final void onSponsoredItemClick(final int position,
                                           final TabSpinnerView.SpinnerItem spinnerItem) {
        // Opens a dialog that loads the sponsor URL of the clicked item.
        WebViewDialog dlg = WebViewDialog.newInstance(spinnerItem
                .getSponsorUrl());
        dlg.show(getFragmentManager(), WebViewDialog.TAG);
    }

    // *********************************************************************************************
    // * Calling the tiles
    // *********************************************************************************************
    private void setTiles(List<Snap> tiles) {

        // A null list keeps the progress bar visible; an empty list hides it.
        if (mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE) {
            if (tiles != null) {
                mProgressBar.setVisibility(View.GONE);
            }
        }

        // Null and empty lists both show the no-snaps message.
        if (tiles == null || tiles.size() == 0) {
            mNoSnaps.setVisibility(View.VISIBLE);

        } else {
            mNoSnaps.setVisibility(View.GONE);
        }

        // Saves what is shown, so setViewsData can restore it the next time the view is created.
        if (mSharedPreferencesConfig != null)
            mSharedPreferencesConfig.saveCurrentMissionSnaps(tiles);

        // The first call creates the adapter with the tile size and scrolls to the top. Later
        // calls only swap its data.
        if (mSnapsTilesAdapter == null) {
            mSnapsTilesAdapter = new SnapsTilesAdapter(getActivity(), mTileSize,
                    tiles, mVolleyImageLoader);
            mTilesGridView.setAdapter(mSnapsTilesAdapter);
            mTilesGridView.smoothScrollToPositionFromTop(0, 0);
        } else {
            mSnapsTilesAdapter.setSnaps(tiles);
        }

    }

    // *********************************************************************************************
    // * Supporting methods for changing the tabs
    // *********************************************************************************************
    private void updateSnapsTiles(int newTabValue) {
        // The map is null until the first non-empty search reply; before that, changing tabs
        // leaves the tiles alone.
        if (snapsListsMap != null) {
            // A tab with no stored list shows the message, and setTiles is still called with null,
            // which also saves null as the current snaps.
            if (snapsListsMap.get(newTabValue) == null) {
                mNoSnaps.setVisibility(View.VISIBLE);
            } else {
                mNoSnaps.setVisibility(View.GONE);
            }
            setTiles(snapsListsMap.get(newTabValue));
        }
    }

    private void updateTimeLeftTab(int newTabValue) {
        // newTabValue indexes the saved missions list, which matches spinner order because both
        // come from the same response.
        if (mSharedPreferencesConfig.getCurrentMissions() != null
                && mSharedPreferencesConfig.getCurrentMissions().size() > 0)
            updateTimeLeft(mSharedPreferencesConfig.getCurrentMissions().get(newTabValue).getEnd_date());
    }

    private void updateTimeLeft(String endDate) {
        // The end date is parsed with an explicit pattern; the current UTC time string goes
        // through Utils' default format.
        Date endFluxDate = Utils.convertStringToDate(endDate, "yyyy-MM-dd HH:mm:ss");

        Date currentDate = Utils.convertStringToDate(Utils.getCurrentDateUTC());

        Long endDateMillis = endFluxDate.getTime();
        Long currentDateMillis = currentDate.getTime();
        //Cancel any ongoing timer
        if (countDownTimer != null) {
            // Both branches build the same timer. The old one is cancelled first so only one timer
            // writes the digits.
            countDownTimer.cancel();
            // Runs for the milliseconds left until the end date, ticking once a second.
            countDownTimer = new CountDownTimer(endDateMillis - currentDateMillis, 1000) {

                public void onTick(long millisUntilFinished) {
                    // Each tick formats the time on an AsyncTask; onPostExecute then writes the
                    // digits on the UI thread.
                    new updateTimeLeftTask().execute(millisUntilFinished);
                }

                public void onFinish() {
                    // Formatting zero shows 0 in all eight digits once time runs out.
                    new updateTimeLeftTask().execute(0L);
                }
            }.start();
        } else {
            countDownTimer = new CountDownTimer(endDateMillis - currentDateMillis, 1000) {

                public void onTick(long millisUntilFinished) {
                    new updateTimeLeftTask().execute(millisUntilFinished);
                }

                public void onFinish() {

                    new updateTimeLeftTask().execute(0L);
                }
            }.start();
        }
    }

    /**
     * A non-static inner class, so it can write directly to this fragment's digit views.
     */
    private class updateTimeLeftTask extends AsyncTask<Long, Void, String[]> {

        @Override
        protected String[] doInBackground(Long... progress) {

            // Only the first argument is used: the milliseconds left.
            String[] daysHoursMinsSecs = displayCountDownProgress(progress[0]);
            return daysHoursMinsSecs;

        }

        @Override
        protected void onPostExecute(String[] daysHoursMinsSecs) {
            super.onPostExecute(daysHoursMinsSecs);

            // Indices 0 to 7 hold the tens and units of days, hours, minutes and seconds, in that
            // order.
            daysLeft.setText(daysHoursMinsSecs[0]);
            daysRight.setText(daysHoursMinsSecs[1]);
            hoursLeft.setText(daysHoursMinsSecs[2]);
            hoursRight.setText(daysHoursMinsSecs[3]);
            minsLeft.setText(daysHoursMinsSecs[4]);
            minsRight.setText(daysHoursMinsSecs[5]);
            secsLeft.setText(daysHoursMinsSecs[6]);
            secsRight.setText(daysHoursMinsSecs[7]);


        }

        private String[] displayCountDownProgress(long millisUntilFinished) {
            // Example: 93,784,000 ms gives 93784 s, which is 1 day, 2 hours, 3 minutes and 4
            // seconds (86400 + 7200 + 180 + 4).
            long tot_sec = millisUntilFinished / 1000;

            long rem_days = tot_sec / SEC_PER_DAY;

            long rem_hours = tot_sec % SEC_PER_DAY / SEC_PER_HOUR;

            long rem_mins = tot_sec % SEC_PER_DAY % SEC_PER_HOUR / SEC_PER_MIN;

            long rem_secs = tot_sec % SEC_PER_DAY % SEC_PER_HOUR
                    % SEC_PER_MIN;

            String days = "", hours = "", mins = "", secs = "";
            // Values below 10 get a leading zero so each unit has at least two characters; only
            // the first two characters are shown, so 123 days displays as 1 and 2.
            days = rem_days < 10 ? "0" + String.valueOf(rem_days) : String.valueOf(rem_days);
            hours = rem_hours < 10 ? "0" + String.valueOf(rem_hours) : String.valueOf(rem_hours);
            mins = rem_mins < 10 ? "0" + String.valueOf(rem_mins) : String.valueOf(rem_mins);
            secs = rem_secs < 10 ? "0" + String.valueOf(rem_secs) : String.valueOf(rem_secs);

            return new String[]{String.valueOf(days.charAt(0)), String.valueOf(days.charAt(1)),
                    String.valueOf(hours.charAt(0)), String.valueOf(hours.charAt(1)),
                    String.valueOf(mins.charAt(0)), String.valueOf(mins.charAt(1)),
                    String.valueOf(secs.charAt(0)), String.valueOf(secs.charAt(1))};
        }
    }


    /**
     * Opens the snap viewer at the clicked position, together with the adapter's whole snap list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((MainFragmentActivity) getActivity()).openSnapViewFragment(position, ((SnapsTilesAdapter) parent.getAdapter()).getSnaps());
    }

    public final void changeToSelfiesMission() {
        // Logs to standard error, before and after the search.
        System.err.println("Called scroll to selfies");
        if (mSharedPreferencesConfig != null) {
            List<Mission> missionList = mSharedPreferencesConfig.getCurrentMissions();
            Mission currMission = null;
            int pos = -1;
            // The loop condition also stops at once when no missions are saved.
            for (int i = 0; missionList != null && i < missionList.size(); i++) {
                currMission = missionList.get(i);
                // The first mission whose first line text equals "selfies", ignoring case, wins.
                // If none matches, or no missions are saved yet, pos stays -1 and nothing changes.
                if (currMission.getFirstLineText().equalsIgnoreCase("selfies")) {
                    pos = i;
                    break;
                }
            }
            System.err.println("Selfies position :" + pos);
            // The spinner moves without animation and the tab is saved, so later search replies
            // restore this tab.
            if (pos > -1) {
                mMissionsSpinner.setCurrentItem(pos, false);
                mSharedPreferencesConfig.setCurrentMissionTab(pos);
            }
        }

    }

    private void setCurrentGameById(String gameId) {
        // The spinner returns -1 when no mission has this id, and then the tab stays as it is.
        if (mMissionsSpinner != null) {
            // get the local mission index according to the id
            int missionIndex = mMissionsSpinner.getMissionIndexById(gameId);
            // if found move to that tab
            if (missionIndex != -1) {
                // The spinner animates to the matching tab.
                mMissionsSpinner.setCurrentItem(missionIndex, true);
            }
        }
    }

}
