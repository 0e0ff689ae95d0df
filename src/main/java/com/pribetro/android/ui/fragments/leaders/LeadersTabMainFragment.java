/*
 * Shows a leaderboard screen with three modes (today, all time, and winners for a chosen day or
 * week), filtered by a spinner of scopes: Friends, World, or the user's location, state and
 * country. Each mode's results are fetched through the host activity's RequestManager and kept in
 * per-mode maps keyed by the spinner header, with a date suffix added for winners.
 * onRequestFinished fills those maps and refreshes the leaders list or the snaps grid only when
 * the response's mode still matches the current one. A Handler empties every map each 60 seconds
 * while the fragment is resumed, and a login broadcast empties them and rebuilds the spinner. The
 * date chooser reports back through dateRangeChosen, which sets the date key and range that later
 * winners requests use.
 */
package com.pribetro.android.ui.fragments.leaders;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.transition.TransitionManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelScrollListener;

import com.android.volley.RequestQueue;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pribetro.android.R;
import com.pribetro.android.adapter.LeadersAdapter;
import com.pribetro.android.adapter.WinningSnapsTilesAdapter;
import com.pribetro.android.config.SharedPreferencesConfig;
import com.pribetro.android.config.WSConfig;
import com.pribetro.android.data.factory.RequestFactory;
import com.pribetro.android.data.model.local.SpinnerTabItem;
import com.pribetro.android.data.model.local.WheelItem;
import com.pribetro.android.data.model.pribetro.GetWinnersResponse;
import com.pribetro.android.data.model.pribetro.Leader;
import com.pribetro.android.data.model.pribetro.Snap;
import com.pribetro.android.data.model.pribetro.User;
import com.pribetro.android.data.model.pribetro.WinningSnapsMission;
import com.pribetro.android.data.model.pribetro.response.GetLeadersResponse;
import com.pribetro.android.data.model.pribetro.response.GetProfileResponse;
import com.pribetro.android.data.model.pribetro.response.GetWinningSnapsResponse;
import com.pribetro.android.data.request.RequestManager;
import com.pribetro.android.infrastructure.listener.RequestListener;
import com.pribetro.android.infrastructure.request.Request;
import com.pribetro.android.infrastructure.utils.CADMLog;
import com.pribetro.android.ui.activity.BaseFragmentActivity;
import com.pribetro.android.ui.activity.MainFragmentActivity;
import com.pribetro.android.ui.dialogfragment.GeneralDialogHostDialogFragment;
import com.pribetro.android.ui.dialogfragment.InviteFriendsDialogFragment;
import com.pribetro.android.ui.dialogfragment.LeadersHowToWinDialogFragment;
import com.pribetro.android.ui.fragment.TabsFragment;
import com.pribetro.android.ui.fragments.me.MeTabMainFragment;
import com.pribetro.android.ui.fragments.me.MeTabMyFriendsFragment;
import com.pribetro.android.ui.widget.TabSpinnerView;
import com.pribetro.android.ui.widget.TitleBar;
import com.pribetro.android.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The fragment is its own listener for tab clicks, title bar buttons, network results, snap tile
 * taps and leader row taps, so every callback reads and writes the same mode and cache fields
 * declared further down.
 */
public class LeadersTabMainFragment extends Fragment implements View.OnClickListener, TitleBar.OnTitleBarItemClickListener, RequestListener, WinningSnapsTilesAdapter.OnSnapItemClickedListener, AdapterView.OnItemClickListener {
	private static final String LOG_TAG = LeadersTabMainFragment.class.getSimpleName();

	/**
	 * Format of the dates sent to the server; updateTitleBar also parses dates back with it before
	 * reformatting them for the title.
	 */
	private static final String DATE_FORMAT_FOR_SERVER = "yyyy-MM-dd";
	private static final String DATE_FORMAT_FOR_TITLE = "MMMM dd, yyyy";

	/**
	 * Keys in the extraData map sent with each request. onRequestFinished reads them back, so a
	 * response can be matched to the list type, winners subtype and cache key that were current
	 * when it was requested.
	 */
	private static final String EXTRA_KEY_LEADERS_LIST_TYPE = "extra_key_leaders_list_type";
	private static final String EXTRA_KEY_WINNERS_LIST_TYPE = "extra_key_winners_list_type";
	private static final String EXTRA_KEY_LEADERS_MAP_TYPE = "extra_key_leaders_map_type";

	// scope parameter values
	private static final String REQUEST_SCOPE_TODAY = "today";
	/**
	 * Sent as the scope parameter: performGetLeadersRequest uses "today" for the Today list and
	 * "all" for the AllTime list.
	 */
	private static final String REQUEST_SCOPE_ALL = "all";

	/**
	 * Milliseconds between cache clears. The first clear also comes this long after onResume,
	 * because onResume posts the runnable with a delay rather than running it at once.
	 */
	private static final int CLEAR_CACHED_DATA_INTERVAL = 60000; //60 seconds

	public static final String USER_ID = "userId";

	/**
	 * Milliseconds that the top panel's Y animation takes in both directions.
	 */
	private static final long GRID_POSITION_CHANGE_ANIMATION_DURATION = 400;

	/**
	 * Dialog for displaying progress while doing network request.
	 */
	private static ProgressDialog mProgressDialog;

	/**
	 * The year where we want the 'Calendar' to start displaying calendar days from.
	 */
	public static final int DATE_RANGE_START_YEAR = 2012;
	public static final int DATE_RANGE_START_DAY = 1;
	/**
	 * Calendar months are zero based, so 0 here is the first month; together with year and day
	 * these give the date getWeeksRange starts counting from.
	 */
	public static final int DATE_RANGE_START_MONTH = 0;

	/**
	 * One tag is used for every dialog this fragment shows through its child fragment manager, so
	 * opening any dialog first removes whichever one is still attached under this tag.
	 */
	private static final String GENERAL_ALERT_DIALOG_TAG = "general_dialog_tag";

	private ViewGroup mRootLayout;

	private TitleBar mTitleBar;

	private Button mBtnLocation;
	private Button mBtnToday;
	private Button mBtnWinners;
	private Button mBtnAllTime;

	private Button mBtnWinnersSnaps;
	private Button mBtnWinnersPlayers;

	private RelativeLayout mSlidingRelativeLayoutPanel;
	private RelativeLayout mPanelBottom;
	private LinearLayout mPanelWinnersSection;
	private ImageView mImageViewHandle;

	private ProgressBar mProgressBar;
	private ListView mListLeaders;
	private ListView mGridViewSnaps;
	private TextView mListEmptyText;

	/**
	 * Whether the top panel is currently collapsed.
	 */
	private boolean isCollapsed = false;

	/**
	 * Posts mRunnableResetCache. It is created in onCreate and set to null in onDestroy, which
	 * also stops the runnable from posting itself again.
	 */
	private Handler mHandlerResetCache;

	/**
	 * Top padding of the bottom panel when the top panel is expanded (its full measured height)
	 * and when it is collapsed (just the handle's height). Both are measured once in setViewsData.
	 */
	private int mPushedDownTopPadding;
	private int mPushedUpTopPadding;

	/**
	 * Y positions of the top panel when open and when collapsed. Example: panel at Y 0, height 300
	 * and handle height 60 give collapsed Y = 0 - (300 - 60) = -240, which leaves only the handle
	 * on screen.
	 */
	private float fractionStart;
	private float fractionCollapsed;

	/**
	 * Login state and user id. Both are set in onCreate and changed by the login receiver; mUserId
	 * is null whenever the user is logged out and is sent as the viewer id in requests.
	 */
	private boolean mIsUserLoggedIn;
	private String mUserId;

	/**
	 * Takes no arguments; all of its state comes from the host activity in onCreate.
	 */
	public static LeadersTabMainFragment newInstance() {
		LeadersTabMainFragment fragment = new LeadersTabMainFragment();

		return fragment;
	}

	/**
	 * The shared preferences configuration.
	 */
	private SharedPreferencesConfig mSharedPreferencesConfig;

	private Runnable mRunnableResetCache;
	/**
	 * Reacts to login and logout broadcasts. It clears the caches first because the cached lists
	 * contain a viewer row built for the previous login state.
	 */
	private BroadcastReceiver mLoginStateChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// get the login state from the broadcast extras
				boolean isLogged = intent.getBooleanExtra("broadcase_user_login_state_changed_extra_is_logged", false);

				// update user log, set spinner values and clear cache if needed
				clearCachedData();
				if (isLogged) {
					mIsUserLoggedIn = true;
					// The host activity must be a BaseFragmentActivity; otherwise the cast throws
					// and the catch below only logs the error.
					mUserId = ((BaseFragmentActivity)getActivity()).getUserData().getUserId();
				} else {
					mIsUserLoggedIn = false;
					mUserId = null;
					// World is the one spinner item left, so the choice follows it.
					mCurrentChosenSpinnerTabItem = SpinnerTabItemType.World;
					mCurrentChosenMapKey = SpinnerTabItemType.World.name();
					// mWinnersMapKeyExtra is null until a date is chosen, and string concatenation
					// then appends the text "null" to the key.
					mCurrentChosenMapKeyWithDate = mCurrentChosenMapKey + mWinnersMapKeyExtra;
					mCurrentChosenLocationId = null;
				}

				// update spinner data
				setTabsSpinnerData(isLogged);
			} catch (Exception ex) {
				CADMLog.e(LOG_TAG, ex.getMessage());
			}
		}
	};
	/**
	 * Hides the shared progress dialog when a profile request finished elsewhere broadcasts its
	 * result.
	 */
	private BroadcastReceiver mProfileRequestFinishedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				toggleProgressDialog(false);
			} catch (Exception ex) {
				CADMLog.e(LOG_TAG, ex.getMessage());
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Requires the host to be a MainFragmentActivity; the preferences drive the invite popup
		// counter in onCreateView.
		mSharedPreferencesConfig = ((MainFragmentActivity)getActivity()).mSharedPreferencesConfig;

		// Register login state changed notifier.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLoginStateChangedReceiver, new IntentFilter("broadcase_user_login_state_changed"));

		// Register profile request finished notifier.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mProfileRequestFinishedReceiver, new IntentFilter("broadcase_profile_request_finished"));

		// setup a way of clearing cache every determined amount of time
		mHandlerResetCache = new Handler();

		// The runnable posts itself again after each clear, repeating every interval until onPause
		// removes it or onDestroy sets the handler to null.
		mRunnableResetCache = new Runnable() {
			@Override
			public void run() {
				clearCachedData();

				if (mHandlerResetCache != null) {
					mHandlerResetCache.postDelayed(this, CLEAR_CACHED_DATA_INTERVAL);
				}
			}
		};

		// The week lists are built once, so they cover only the weeks that had ended by the time
		// the fragment was created.
		getWeeksRange();

		// create progress dialog
		mProgressDialog = new ProgressDialog(getActivity());
		// Not cancelable: only toggleProgressDialog(false) closes it, which the profile response,
		// the error callbacks and the profile broadcast receiver call.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage(getResources().getString(R.string.loading));

		BaseFragmentActivity activity = (BaseFragmentActivity)getActivity();
		mIsUserLoggedIn = activity.isUserLoggedIn();
		mUserId = (mIsUserLoggedIn) ? activity.getUserData().getUserId() : null;

		// initialize all data maps
		mMapLeadersToday = new HashMap<>();
		mMapLeadersAllTime = new HashMap<>();
		mMapWinningPlayers = new HashMap<>();
		mMapWinningSnaps = new HashMap<>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// display invite friends dialog fragment popup every three 3 launches
		if (mSharedPreferencesConfig.getIsDisplayInviteFriends()) {
			int counter = mSharedPreferencesConfig.getLeadersCounterForInvitePopup();
			if (counter == 3) {
				((MainFragmentActivity)getActivity()).openInviteDialogFragment(InviteFriendsDialogFragment.OpenedFrom.leaders.ordinal());
				mSharedPreferencesConfig.setLeadersCounterForInvitePopup(1);
			} else
				mSharedPreferencesConfig.setLeadersCounterForInvitePopup(++counter);
		}

		View view = inflater.inflate(R.layout.fragment_tab_leaders_main, container, false);

		// setup top bar
		mTitleBar = new TitleBar(inflater);

		((FrameLayout)view.findViewById(R.id.topbar_container)).addView(mTitleBar.getTitleBarView());

		mTitleBar.setOnTitleBarItemClickListener(this);
		mTitleBar.setTitle(getResources().getString(R.string.tab_leaders_title));
		// The left question icon opens the how-to-win dialog. The right button stays hidden until
		// updateTitleBar shows it after a winners date is chosen.
		mTitleBar.setLeftButton(View.VISIBLE, R.drawable.question_icon);
		mTitleBar.setRightButton(View.GONE, 0);

		// find tabs views
		mBtnLocation = (Button)view.findViewById(R.id.location_button);
		mBtnToday = (Button)view.findViewById(R.id.today_button);
		mBtnWinners = (Button)view.findViewById(R.id.winners_button);
		mBtnAllTime = (Button)view.findViewById(R.id.all_time_button);

		// set on click listeners
		mBtnLocation.setOnClickListener(this);
		mBtnToday.setOnClickListener(this);
		mBtnWinners.setOnClickListener(this);
		mBtnAllTime.setOnClickListener(this);

		// make the 'today' tab item selected
		mBtnToday.setSelected(true);

		// find sliding views
		mSlidingRelativeLayoutPanel = (RelativeLayout)view.findViewById(R.id.relativelayout_top_panel);
		mRootLayout               = (ViewGroup)view.findViewById(R.id.leaders_root_container);
		mImageViewHandle          = (ImageView)view.findViewById(R.id.imageview_handle);
		// The handle toggles the top panel through the imageview_handle case in onClick.
		mImageViewHandle.setOnClickListener(this);
		mPanelBottom              =  (RelativeLayout)view.findViewById(R.id.panel_bottom_content);

		// find bottom section views
		mPanelWinnersSection = (LinearLayout)view.findViewById(R.id.panel_winners_section);
		mBtnWinnersSnaps   = (Button)view.findViewById(R.id.winners_snaps_button);
		mBtnWinnersPlayers = (Button)view.findViewById(R.id.winners_players_button);

		// find list leaders
		mProgressBar = (ProgressBar)view.findViewById(R.id.progressBar);
		mListLeaders = (ListView)view.findViewById(R.id.list_leaders);
		// Leader row taps go to onItemClick, which opens a profile.
		mListLeaders.setOnItemClickListener(this);
		mGridViewSnaps = (ListView)view.findViewById(R.id.gridview_snaps);
		mListEmptyText = (TextView)view.findViewById(android.R.id.empty);

		// set on click listeners
		mBtnWinnersSnaps.setOnClickListener(this);
		mBtnWinnersPlayers.setOnClickListener(this);

		// select first bottom section item by default
		mBtnWinnersSnaps.setSelected(true);

		// find leaders tab spinner
		mLeadersSpinner = (TabSpinnerView)view.findViewById(R.id.me_spinner);

		// set default view data
		setTabsSpinnerData(false);
		// Registers one-shot layout listeners that measure the panels used by the collapse
		// animation.
		setViewsData();

		// initialize default values for displaying leaders grid view
		mCurrentChosenWinnersListType = WinnersListType.WinningSnaps;
		mPreviousChosenLeadersListType = LeadersListType.Today;
		mCurrentChosenLeadersListType = LeadersListType.Today;

		// Logged-in users start on Friends, the first spinner item, and guests on World.
		// mCurrentChosenMapKeyWithDate stays unset until a date is chosen or the spinner moves.
		if (mIsUserLoggedIn) {
			mCurrentChosenSpinnerTabItem = SpinnerTabItemType.Friends;
			mCurrentChosenMapKey = SpinnerTabItemType.Friends.name();
			performGetLeadersRequest();
		} else {
			mCurrentChosenSpinnerTabItem = SpinnerTabItemType.World;
			mCurrentChosenMapKey = SpinnerTabItemType.World.name();
			performGetLeadersRequest();
		}

		return view;
	}

	@Override
	public void onResume() {

		// start task that automatically clears cached data every n seconds
		if (mHandlerResetCache != null) {
			// Each resume starts the 60 second countdown again, and onPause removes the pending
			// run, so no clears happen while the fragment is paused.
			mHandlerResetCache.postDelayed(mRunnableResetCache, CLEAR_CACHED_DATA_INTERVAL);
		}

		super.onResume();
	}

	@Override
	public void onPause() {
		// stop task that automatically clears cached data every n seconds
		if (mHandlerResetCache != null) {
			mHandlerResetCache.removeCallbacks(mRunnableResetCache);
		}

		super.onPause();
	}

	@Override
	public void onDestroy() {
		// unregister notifiers
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLoginStateChangedReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mProfileRequestFinishedReceiver);

		mLoginStateChangedReceiver = null;
		mProfileRequestFinishedReceiver = null;

		// nullify callbacks
		mHandlerResetCache = null;
		mRunnableResetCache = null;

		// nullify dialog views
		mProgressDialog = null;

		// nullify spinner values
		mCurrentChosenSpinnerTabItem = null;
		mCurrentChosenLocationId = null;

		// nullify other values
		mTitleBar = null;
		mChooseDateDialogDateOfDay = null;
		mDateRangeType = null;
		mListSaturdays = null;
		mListSundays = null;
		mCurrentChosenLeadersListType = null;
		mPreviousChosenLeadersListType = null;
		mCurrentChosenWinnersListType = null;
		mCurrentChosenMapKey = null;
		mCurrentChosenMapKeyWithDate = null;
		mWinnersMapKeyExtra = null;

		mMapLeadersToday = null;
		mMapLeadersAllTime = null;
		mMapWinningPlayers = null;
		mMapWinningSnaps = null;

		// nullify views
		mBtnLocation = null;
		mBtnToday = null;
		mBtnWinners = null;
		mBtnAllTime = null;

		mPanelWinnersSection  = null;
		mBtnWinnersSnaps = null;
		mBtnWinnersPlayers = null;

		mSlidingRelativeLayoutPanel  = null;
		mLeadersSpinner           = null;
		mImageViewHandle = null;
		mPanelBottom = null;

		mProgressBar    = null;
		mListLeaders    = null;
		mGridViewSnaps = null;
		mListEmptyText = null;

		// nullify adapters
		mLeadersAdapter = null;
		mSnapsTilesAdapter = null;

		super.onDestroy();
	}

	@Override
	public <T> void onRequestFinished(Map<String, Object> extraData, int requestType, T object) {
		try {
			// if request if for getting profile
			if (requestType == WSConfig.REQUEST_TYPE_GET_PROFILE) {
				GetProfileResponse profileResponse = (GetProfileResponse)object;

				// open tab me about fragment
				MeTabMainFragment meTabMainFragment = MeTabMainFragment.newInstance(profileResponse, 0, MeTabMyFriendsFragment.SocialFriends.facebook.ordinal());
				FragmentTransaction ft = getChildFragmentManager().beginTransaction();
				// Placed in the full-screen profile container and added to the back stack, so
				// pressing back removes it.
				ft.setCustomAnimations(R.anim.slide_and_show_bottom_enter, R.anim.slide_and_show_bottom_exit, R.anim.slide_and_show_bottom_enter, R.anim.slide_and_show_bottom_exit).addToBackStack(null)
						.replace(R.id.full_screen_container_user_profile, meTabMainFragment, "profile_fragment").commit();

				// dismiss progress dialog, and return from method
				toggleProgressDialog(false);

				return;
			}

			// get current user
			User user = ((BaseFragmentActivity)getActivity()).getUserData();

			// default leaders list type
			LeadersListType leadersListType = LeadersListType.Other;
			if (extraData != null && extraData.get(EXTRA_KEY_LEADERS_LIST_TYPE) != null && extraData.get(EXTRA_KEY_LEADERS_LIST_TYPE) instanceof LeadersListType) {
				leadersListType = (LeadersListType)extraData.get(EXTRA_KEY_LEADERS_LIST_TYPE);
			}

			// default winners list type
			WinnersListType winnersListType = WinnersListType.Other;
			if (extraData != null && extraData.get(EXTRA_KEY_WINNERS_LIST_TYPE) != null && extraData.get(EXTRA_KEY_WINNERS_LIST_TYPE) instanceof WinnersListType) {
				winnersListType = (WinnersListType)extraData.get(EXTRA_KEY_WINNERS_LIST_TYPE);
			}

			// default map type
			String mapKey = "other";
			if (extraData != null && extraData.get(EXTRA_KEY_LEADERS_MAP_TYPE) != null && extraData.get(EXTRA_KEY_LEADERS_MAP_TYPE) instanceof String) {
				mapKey = (String)extraData.get(EXTRA_KEY_LEADERS_MAP_TYPE);
			}

			switch (requestType) {
				case WSConfig.REQUEST_TYPE_GET_LEADERS:
					// For Today, the viewer row, if any, is flagged and put first. Unlike AllTime
					// and winners, no placeholder row is added when there is no viewer.
					if (leadersListType == LeadersListType.Today) {
						if (!mMapLeadersToday.containsKey(mapKey)) {
							GetLeadersResponse leadersTodayResponse = (GetLeadersResponse)object;
							Leader viewer = leadersTodayResponse.getViewer();
							List<Leader> leaders = leadersTodayResponse.getLeaders();
							if (leaders == null) {
								leaders = new ArrayList<>();
							}
							if (viewer != null) {
								viewer.setIsViewer(true);
								leaders.add(0, viewer);
							}
							mMapLeadersToday.put(mapKey, leaders);
						}
						if (leadersListType == mCurrentChosenLeadersListType) // as result may be returned way later than request was made.
							updateLeadersList(mMapLeadersToday.get(mapKey));
					} else if (leadersListType == LeadersListType.AllTime) {
						if (!mMapLeadersAllTime.containsKey(mapKey)) {
							GetLeadersResponse leadersAllTimeResponse = (GetLeadersResponse)object;
							Leader viewer = leadersAllTimeResponse.getViewer();
							List<Leader> leaders = leadersAllTimeResponse.getLeaders();
							if (leaders == null) {
								leaders = new ArrayList<>();
							}
							// AllTime lists always start with a viewer row. When the server sends
							// none, a placeholder with rank -1 is filled from the user's profile,
							// or given the anonymous label for guests.
							if (viewer == null) {
								Leader emptyViewer = new Leader();
								emptyViewer.setIsViewer(true);
								emptyViewer.setRank(-1);
								if (mIsUserLoggedIn) {
									if (user != null) {
										emptyViewer.setUsername(user.getUsername());
										emptyViewer.setLocationName(user.getLocationName());
										emptyViewer.setState(user.getState());
										emptyViewer.setCountry(user.getCountry());
										emptyViewer.setAvatar_url_m(user.getAvatarUrlM());
									}
								} else {
									emptyViewer.setUsername(getResources().getString(R.string.tab_leaders_anonymous_user_text));
								}
								leaders.add(0, emptyViewer);
							} else {
								viewer.setIsViewer(true);
								leaders.add(0, viewer);
							}
							mMapLeadersAllTime.put(mapKey, leaders);
						}
						if (leadersListType == mCurrentChosenLeadersListType) // as result may be returned way later than request was made.
							updateLeadersList(mMapLeadersAllTime.get(mapKey));
					}
					break;
				case WSConfig.REQUEST_TYPE_GET_WINNERS:
					// Winners use the same viewer-first rule as AllTime, and the map key includes
					// the date suffix.
					if (!mMapWinningPlayers.containsKey(mapKey)) {
						GetWinnersResponse winnersResponse = (GetWinnersResponse)object;
						Leader viewer = winnersResponse.getViewer();
						List<Leader> winners = winnersResponse.getWinners();
						if (winners == null) {
							winners = new ArrayList<>();
						}
						if (viewer == null) {
							Leader emptyViewer = new Leader();
							emptyViewer.setIsViewer(true);
							emptyViewer.setRank(-1);
							if (mIsUserLoggedIn) {
								if (user != null) {
									emptyViewer.setUsername(user.getUsername());
									emptyViewer.setLocationName(user.getLocationName());
									emptyViewer.setState(user.getState());
									emptyViewer.setCountry(user.getCountry());
									emptyViewer.setAvatar_url_m(user.getAvatarUrlM());
								}
							} else {
								emptyViewer.setUsername(getResources().getString(R.string.tab_leaders_anonymous_user_text));
							}
							winners.add(0, emptyViewer);
						} else {
							viewer.setIsViewer(true);
							winners.add(0, viewer);
						}
						mMapWinningPlayers.put(mapKey, winners);
					}
					// The player list is shown only if the user is still in the same mode and
					// still on the players subtype.
					if (leadersListType == mCurrentChosenLeadersListType && // as result may be returned way later than request was made.
							mCurrentChosenWinnersListType == WinnersListType.WinningPlayers) // as result may be returned way later than request was made.
						updateLeadersList(mMapWinningPlayers.get(mapKey));
					break;
				case WSConfig.REQUEST_TYPE_GET_WINNING_SNAPS:
					// Missions that are null or have no snaps are dropped before caching. Example:
					// three missions, one with an empty snaps list, leave two in the cache.
					if (!mMapWinningSnaps.containsKey(mapKey)) {
						GetWinningSnapsResponse winningSnapsResponse = (GetWinningSnapsResponse)object;
						List<WinningSnapsMission> winningSnapsMissions = winningSnapsResponse.getMissions();

						// delete all items without snaps
						List<WinningSnapsMission> filteredWinningSnapsMissions = new ArrayList<>();
						if (winningSnapsMissions != null) {
							for (int i = 0; i < winningSnapsMissions.size(); i++) {
								WinningSnapsMission currentMission = winningSnapsMissions.get(i);
								if (currentMission != null && currentMission.getSnaps() != null && currentMission.getSnaps().size() > 0) {
									filteredWinningSnapsMissions.add(currentMission);
								}
							}
						}

						mMapWinningSnaps.put(mapKey, filteredWinningSnapsMissions);
					}
					// The snaps grid is updated only if the user is still in the same mode and
					// still on the snaps subtype.
					if (leadersListType == mCurrentChosenLeadersListType && // as result may be returned way later than request was made.
							mCurrentChosenWinnersListType == WinnersListType.WinningSnaps) // as result may be returned way later than request was made.
						updateSnapsList(mMapWinningSnaps.get(mapKey));
					break;
				default:
					break;
			}
		} catch (Exception ex) {
			CADMLog.e(LOG_TAG, ex.getMessage());
			// On a failure while handling the response, the loading bar is hidden and the leaders
			// list is shown again.
			toggleProgressBar(false, false);
		}
	}

	@Override
	public <T> void onRequestFinishedWithErrors(int requestType, T object, String errorMessage) {
		CADMLog.e(LOG_TAG, "Finished with errors: " + errorMessage);
		toggleProgressDialog(false);
		toggleProgressBar(false, false);
	}

	@Override
	public <T> void onRequestFinishedWithUnknownError(int requestType, T object, String errorMessage) {
		CADMLog.e(LOG_TAG, "Finished with unknown error: " + errorMessage);
		toggleProgressDialog(false);
		toggleProgressBar(false, false);
	}

	@Override
	public void onRequestConnectionError(int requestType, String errorMessage) {
		CADMLog.e(LOG_TAG, "Connection error: " + errorMessage);
		toggleProgressDialog(false);
		toggleProgressBar(false, false);
	}

	@Override
	public void onClick(View v) {
		SimpleDateFormat dateFormat;

		String startDate = "";
		String endDate = "";

		if (mChooseDateDialogDateType == ChooseWinnersDateRangeDialogFragment.DateType.Day.ordinal()) {
			dateFormat = new SimpleDateFormat(DATE_FORMAT_FOR_SERVER);
			endDate = dateFormat.format(mChooseDateDialogDateOfDay.getTime());
			startDate = endDate;
		} else if (mChooseDateDialogDateType == ChooseWinnersDateRangeDialogFragment.DateType.Week.ordinal()) {
			startDate = mListSundays.get(mChooseDateDialogWeekIndex).getValue();
			endDate   = mListSaturdays.get(mChooseDateDialogWeekIndex).getValue();
		}

		switch (v.getId()) {
			case R.id.imageview_handle:
				// The flag is flipped after the animation starts, so the next tap plays the
				// opposite animation.
				if (!isCollapsed) {
					playCloseAnimation();
					isCollapsed = true;
				} else {
					playOpenAnimation();
					isCollapsed = false;
				}
				break;
			case R.id.winners_snaps_button:
				// Switching the winners subtype reuses the current date range and cache key, so it
				// needs a date to have been chosen first.
				if (mCurrentChosenWinnersListType != WinnersListType.WinningSnaps) {
					mCurrentChosenWinnersListType = WinnersListType.WinningSnaps;

					v.setSelected(true);
					mBtnWinnersPlayers.setSelected(false);

					performGetWinningSnapsRequest(startDate, endDate);
				}
				break;
			case R.id.winners_players_button:
				if (mCurrentChosenWinnersListType != WinnersListType.WinningPlayers) {
					mCurrentChosenWinnersListType = WinnersListType.WinningPlayers;

					v.setSelected(true);
					mBtnWinnersSnaps.setSelected(false);

					performGetWinnersRequest(startDate, endDate);
				}
				break;
			case R.id.location_button:
				// open dialog in which you can change current location of user
				displayChangeLocationDialog();
				break;
			case R.id.today_button:
				// if current selected leaders list type is not 'today'
				if (mCurrentChosenLeadersListType != LeadersListType.Today) {
					mCurrentChosenLeadersListType = LeadersListType.Today;

					v.setSelected(true);
					mBtnWinners.setSelected(false);
					mBtnAllTime.setSelected(false);

					performGetLeadersRequest();
					mPanelWinnersSection.setVisibility(View.GONE);
					updateTitleBar(null);
				}
				break;
			case R.id.winners_button:
				// if current selected leaders list type is not 'winners'
				if (mCurrentChosenLeadersListType != LeadersListType.Winners) {
					mPreviousChosenLeadersListType = mCurrentChosenLeadersListType;
					mCurrentChosenLeadersListType  = LeadersListType.Winners;

					v.setSelected(true);
					mBtnToday.setSelected(false);
					mBtnAllTime.setSelected(false);

					// open date chooser dialog
					displayDateChooserDialog();
				}
				break;
			case R.id.all_time_button:
				// if current selected leaders list type is not 'all-time'
				if (mCurrentChosenLeadersListType != LeadersListType.AllTime) {
					mCurrentChosenLeadersListType = LeadersListType.AllTime;

					v.setSelected(true);
					mBtnToday.setSelected(false);
					mBtnWinners.setSelected(false);

					performGetLeadersRequest();
					mPanelWinnersSection.setVisibility(View.GONE);
					updateTitleBar(null);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onSnapItemClick(int position, List<Snap> snaps) {
		((MainFragmentActivity)getActivity()).openSnapViewFragment(position, snaps);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// get user object from list view tag
			Leader leader = (Leader)view.getTag(R.id.user_object_tag);

			// if current item is viewer than return
			if (leader.getIsViewer())
				return;

			// if user is not logged in display log in dialog and return
			if (!mIsUserLoggedIn) {
				((MainFragmentActivity)getActivity()).displayLoginChooserDialog();
				return;
			}

			// initialize request params
			String apiKey = ((BaseFragmentActivity)getActivity()).getUserData().getApiKey();
			String userId = leader.getUserId();

			// perform get profile request
			performGetProfileRequest(apiKey, userId);
		} catch (Exception ex) {
			CADMLog.e(LOG_TAG, ex.getMessage());
		}
	}

	/**
	 * The right button is visible only in winners mode, where it reopens the date chooser.
	 */
	@Override
	public void onTitleBarItemClick(boolean isLeftClicked) {
		if (isLeftClicked) {
			displayHowToWinDialog();
		} else {
			displayDateChooserDialog();
		}
	}

	/**
	 * Enum for identifying the spinner selected item type.
	 */
	private enum SpinnerTabItemType {Friends, World, Other}
	/**
	 * Replaced in onCreateView before any request reads it.
	 */
	private SpinnerTabItemType mCurrentChosenSpinnerTabItem = SpinnerTabItemType.Other;

	private enum LeadersListType {Today, AllTime, Winners, Other}
	private LeadersListType mCurrentChosenLeadersListType;
	private LeadersListType mPreviousChosenLeadersListType; // used only to restore state if choosing winners period dialog cancelled

	/**
	 * Other is the fallback onRequestFinished uses when extraData has no winners subtype; leaders
	 * responses carry none.
	 */
	private enum WinnersListType {WinningSnaps, WinningPlayers, Other}
	private WinnersListType mCurrentChosenWinnersListType;

	private LeadersAdapter mLeadersAdapter;
	private WinningSnapsTilesAdapter mSnapsTilesAdapter;

	/**
	 * Cache keys. The plain key is the spinner header, such as "Friends". The date key adds a
	 * suffix: the day's milliseconds as text for a day, or the week index for a week. Example:
	 * World with week index 5 gives "World5".
	 */
	private String mCurrentChosenMapKey;
	private String mCurrentChosenMapKeyWithDate;
	private String mWinnersMapKeyExtra;

	/**
	 * Per-mode caches keyed as described above. They are emptied by clearCachedData and set to
	 * null in onDestroy.
	 */
	private Map<String, List<Leader>>          mMapLeadersToday;
	private Map<String, List<Leader>>          mMapLeadersAllTime;
	private Map<String, List<Leader>>          mMapWinningPlayers;
	private Map<String, List<WinningSnapsMission>> mMapWinningSnaps;

	private TabSpinnerView.SpinnerItemsAdapter<SpinnerTabItem> mLeadersSpinnerAdapter;
	private TabSpinnerView mLeadersSpinner;

	/**
	 * -1 means no date has been chosen yet. The type is stored as a DateType ordinal and compared
	 * against DateType ordinals. The day and week index are passed back to the dialog so it can
	 * preselect them.
	 */
	private int mChooseDateDialogDateType = -1;
	private Calendar mChooseDateDialogDateOfDay = null;
	private int mChooseDateDialogWeekIndex = -1;
	private ChooseWinnersDateRangeDialogFragment.DateType mDateRangeType = null;

	/**
	 * Contains Sundays Date string representation of weeks since 2012.
	 */
	public List<WheelItem> mListSundays;
	/**
	 * Contains Saturdays Date string representation of weeks since 2012.
	 */
	public List<WheelItem> mListSaturdays;

	/**
	 * The spinner item's value. It is null for Friends and World because their items are built
	 * with a null value.
	 */
	private String mCurrentChosenLocationId;

	/**
	 * Serves Today or AllTime from the cache when possible, without showing the loading bar;
	 * otherwise it sends a leaders request. The callers in this class call it only in those two
	 * modes, so scope is never left null in practice. The friends flag is "1" only for the Friends
	 * spinner item.
	 */
	private void performGetLeadersRequest() {
		if (mCurrentChosenLeadersListType == LeadersListType.Today) {
			// A key that is present but maps to null counts as a miss and triggers a request.
			if (mMapLeadersToday.containsKey(mCurrentChosenMapKey) && mMapLeadersToday.get(mCurrentChosenMapKey) != null) {
				updateLeadersList(mMapLeadersToday.get(mCurrentChosenMapKey));
				return;
			}
		} else if (mCurrentChosenLeadersListType == LeadersListType.AllTime) {
			if (mMapLeadersAllTime.containsKey(mCurrentChosenMapKey) && mMapLeadersAllTime.get(mCurrentChosenMapKey) != null) {
				updateLeadersList(mMapLeadersAllTime.get(mCurrentChosenMapKey));
				return;
			}
		}

		String viewerId = null;
		if (mIsUserLoggedIn) {
			viewerId = mUserId;
		}
		String scope = null;
		if (mCurrentChosenLeadersListType == LeadersListType.Today) {
			scope = REQUEST_SCOPE_TODAY;
		} else if (mCurrentChosenLeadersListType == LeadersListType.AllTime) {
			scope = REQUEST_SCOPE_ALL;
		}
		String friendsOnly = "0";
		if (mCurrentChosenSpinnerTabItem == SpinnerTabItemType.Friends) {
			friendsOnly = "1";
		}

		RequestManager requestManager = ((BaseFragmentActivity)getActivity()).mRequestManager;
		RequestQueue queue = requestManager.getRequestQueue();

		// scope = 'today' OR scope = 'all'
		Request<GetLeadersResponse> request = RequestFactory.buildGetLeadersRequest(viewerId, null, null, null, mCurrentChosenLocationId, null, null, scope, friendsOnly, null, null, null, null);

		Map<String, Object> extraData = new HashMap<>();
		extraData.put(EXTRA_KEY_LEADERS_LIST_TYPE, mCurrentChosenLeadersListType);
		extraData.put(EXTRA_KEY_LEADERS_MAP_TYPE, mCurrentChosenMapKey);
		// The answers differ by scope, place and dates; this fragment keeps its own per key.
		extraData.put("extraDataSkipCache", true);

		// Shows the loading bar after sending, which hides both the list and the snaps grid until
		// a result or an error arrives.
		requestManager.performRequest(extraData, request, queue, this);
		toggleProgressBar(true, false);
	}
	/**
	 * Serves the winning players for the current date key from the cache, or sends a winners
	 * request with the given start and end dates. An empty date pair is passed through unchanged.
	 */
	private void performGetWinnersRequest(String startDate, String endDate) {
		if (mCurrentChosenWinnersListType == WinnersListType.WinningPlayers && mMapWinningPlayers.containsKey(mCurrentChosenMapKeyWithDate) && mMapWinningPlayers.get(mCurrentChosenMapKeyWithDate) != null) {
			updateLeadersList(mMapWinningPlayers.get(mCurrentChosenMapKeyWithDate));
			return;
		}

		String viewerId = null;
		if (mIsUserLoggedIn) {
			viewerId = mUserId;
		}
		String friendsOnly = "0";
		if (mCurrentChosenSpinnerTabItem == SpinnerTabItemType.Friends) {
			friendsOnly = "1";
		}

		RequestManager requestManager = ((BaseFragmentActivity)getActivity()).mRequestManager;
		RequestQueue queue = requestManager.getRequestQueue();

		Request<GetWinnersResponse> requestWinners = RequestFactory.buildGetWinnersRequest(viewerId, friendsOnly, startDate, endDate, null, null, null);

		Map<String, Object> extraData = new HashMap<>();
		extraData.put(EXTRA_KEY_LEADERS_LIST_TYPE, mCurrentChosenLeadersListType);
		extraData.put(EXTRA_KEY_WINNERS_LIST_TYPE, mCurrentChosenWinnersListType);
		extraData.put(EXTRA_KEY_LEADERS_MAP_TYPE, mCurrentChosenMapKeyWithDate);
		extraData.put("extraDataSkipCache", true);

		requestManager.performRequest(extraData, requestWinners, queue, this);
		toggleProgressBar(true, false);
	}
	/**
	 * Same as the players request but for winning snaps. The loading flag passes true for the
	 * grid, so the snaps grid becomes the view shown once loading ends.
	 */
	private void performGetWinningSnapsRequest(String startDate, String endDate) {
		if (mCurrentChosenWinnersListType == WinnersListType.WinningSnaps && mMapWinningSnaps.containsKey(mCurrentChosenMapKeyWithDate) && mMapWinningSnaps.get(mCurrentChosenMapKeyWithDate) != null) {
			updateSnapsList(mMapWinningSnaps.get(mCurrentChosenMapKeyWithDate));
			return;
		}

		String viewerId = null;
		if (mIsUserLoggedIn) {
			viewerId = mUserId;
		}
		String friendsOnly = "0";
		if (mCurrentChosenSpinnerTabItem == SpinnerTabItemType.Friends) {
			friendsOnly = "1";
		}

		RequestManager requestManager = ((BaseFragmentActivity)getActivity()).mRequestManager;
		RequestQueue queue = requestManager.getRequestQueue();

		Request<GetWinningSnapsResponse> requestWinners = RequestFactory.buildGetWinningSnaps(viewerId, friendsOnly, startDate, endDate, null, null, null, null, null, null, null, null, null);

		Map<String, Object> extraData = new HashMap<>();
		extraData.put(EXTRA_KEY_LEADERS_LIST_TYPE, mCurrentChosenLeadersListType);
		extraData.put(EXTRA_KEY_WINNERS_LIST_TYPE, mCurrentChosenWinnersListType);
		extraData.put(EXTRA_KEY_LEADERS_MAP_TYPE, mCurrentChosenMapKeyWithDate);
		extraData.put("extraDataSkipCache", true);

		requestManager.performRequest(extraData, requestWinners, queue, this);
		toggleProgressBar(true, true);
	}
	/**
	 * Uses the blocking progress dialog rather than the loading bar, because the result opens a
	 * profile fragment on top of this screen; the user id travels in extraData.
	 */
	private void performGetProfileRequest(String userApiKey, String userId) {
		RequestManager requestManager = ((BaseFragmentActivity)getActivity()).mRequestManager;
		RequestQueue queue = requestManager.getRequestQueue();
		Request<GetProfileResponse> request = RequestFactory.buildGetProfileRequest(userApiKey, userId, null, null, null, null);
		Map<String, Object> extraData = new HashMap<>();
		extraData.put("extraDataSkipCache", new Boolean(true));
		extraData.put(USER_ID, userId);
		requestManager.performRequest(extraData, request, queue, this);
		toggleProgressDialog(true);
	}

	/**
	 * Set listeners for viewes and implement that both menu layouts are getting overlapped at the begining.
	 */
	private void setViewsData() {
		// after panelBottom is laid for the first time, we get the size of panels in pixels and calculate the panelBottom y position.
		ViewTreeObserver vto = mPanelBottom.getViewTreeObserver();
		if ( vto != null ) {
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public final void onGlobalLayout() {
					mPanelBottom.setPadding(0, mSlidingRelativeLayoutPanel.getMeasuredHeight(), 0, 0);

					mPushedUpTopPadding = mImageViewHandle.getMeasuredHeight();
					mPushedDownTopPadding = mPanelBottom.getPaddingTop();

					// Must remove the observer, do after using the previous height value
					ViewTreeObserver obs = mPanelBottom.getViewTreeObserver();
					if (obs != null) {
						obs.removeGlobalOnLayoutListener(this);
					}
				}
			});
		}

		vto = mSlidingRelativeLayoutPanel.getViewTreeObserver();
		if ( vto != null ) {
			// Just before the first draw, records the top panel's open Y and its collapsed Y,
			// which is moved up by the panel height minus the handle height.
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public final boolean onPreDraw() {
					//Must remove the observer, do before any return statements and after using the previous width/height value of the view
					mSlidingRelativeLayoutPanel.getViewTreeObserver().removeOnPreDrawListener(this);

					fractionStart = mSlidingRelativeLayoutPanel.getY();
					fractionCollapsed = mSlidingRelativeLayoutPanel.getY() - (mSlidingRelativeLayoutPanel.getMeasuredHeight() - mImageViewHandle.getMeasuredHeight());

					return true;
				}
			});
		}

		mImageViewHandle.setOnClickListener(this);
	}

	private void playCloseAnimation() {
		// The delayed transition animates the padding change on the root while the ObjectAnimator
		// moves the top panel up. The two run together, so the bottom content follows the panel.
		TransitionManager.beginDelayedTransition(mRootLayout);

		mPanelBottom.setPadding(
				mPanelBottom.getPaddingLeft(),
				mPushedUpTopPadding,
				mPanelBottom.getPaddingRight(),
				mPanelBottom.getPaddingBottom());

		ValueAnimator collapsedAnimClose = ObjectAnimator.ofFloat(mSlidingRelativeLayoutPanel, "Y", fractionCollapsed);
		collapsedAnimClose.setDuration(GRID_POSITION_CHANGE_ANIMATION_DURATION);
		collapsedAnimClose.start();
	}
	/**
	 * Reverses the close animation: restores the full padding and moves the panel back to its
	 * measured starting Y.
	 */
	private void playOpenAnimation() {
		TransitionManager.beginDelayedTransition(mRootLayout);

		mPanelBottom.setPadding(
				mPanelBottom.getPaddingLeft(),
				mPushedDownTopPadding,
				mPanelBottom.getPaddingRight(),
				mPanelBottom.getPaddingBottom());

		ValueAnimator collapsedAnimOpen = ObjectAnimator.ofFloat(mSlidingRelativeLayoutPanel, "Y", fractionStart);
		collapsedAnimOpen.setDuration(GRID_POSITION_CHANGE_ANIMATION_DURATION);
		collapsedAnimOpen.start();
	}

	/**
	 * Sets tab tab spinner data.
	 * @param triggeredByLogin Flag for determining if user triggered login process
	 */
	private void setTabsSpinnerData(boolean triggeredByLogin) {
		try {
			List<SpinnerTabItem> tabItems = new ArrayList<>();

			// get user data
			User userData = ((BaseFragmentActivity)getActivity()).getUserData();

			if (mIsUserLoggedIn) {
				// set item types
				tabItems.add(new SpinnerTabItem(SpinnerTabItemType.Friends.name(), null, null, getResources().getColor(R.color.color_orange_text_font), 1));
				tabItems.add(new SpinnerTabItem(SpinnerTabItemType.World.name(),   null, null, getResources().getColor(R.color.color_orange_text_font), 1));

				// add user location, state and country if not null
				if (!TextUtils.isEmpty(userData.getLocationName()) && !TextUtils.equals(userData.getLocationName(),"(null)")) {
					tabItems.add(new SpinnerTabItem(userData.getLocationName(), userData.getLocationId(), null, getResources().getColor(R.color.color_orange_text_font), 1));
				}
				if (!TextUtils.isEmpty(userData.getState()) && !TextUtils.equals(userData.getState(),"(null)")) {
					tabItems.add(new SpinnerTabItem(userData.getState(), userData.getStateId(), null, getResources().getColor(R.color.color_orange_text_font), 1));
				}
				if (!TextUtils.isEmpty(userData.getCountry()) && !TextUtils.equals(userData.getCountry(),"(null)")) {
					tabItems.add(new SpinnerTabItem(userData.getCountry(), userData.getCountryId(), null, getResources().getColor(R.color.color_orange_text_font), 1));
				}
			} else {
				tabItems.add(new SpinnerTabItem(SpinnerTabItemType.World.name(),   null, null, getResources().getColor(R.color.color_orange_text_font), 1));
			}

			// set tabs spinner adapter
			if (mLeadersSpinnerAdapter == null) {
				mLeadersSpinnerAdapter = new TabSpinnerView.SpinnerItemsAdapter<>(getActivity(), tabItems, null);
				mLeadersSpinner.setOverlayDrawable(getResources().getDrawable(R.drawable.choose_mission_glass));
				mLeadersSpinner.setScrollingListener(new OnWheelScrollListener() {
					@Override
					public void onScrollingStarted(AbstractWheel wheel) {
						// do nothing
					}

					@Override
					public void onScrollingFinished(AbstractWheel wheel) {
						// The selection is read only when scrolling stops, so only the item the
						// wheel settles on triggers a request.
						handleSpinnerWheelChange();
					}
				});
			} else {
				mLeadersSpinnerAdapter.clear();
				mLeadersSpinnerAdapter.addAll(tabItems);
			}

			mLeadersSpinner.setAdapter(mLeadersSpinnerAdapter);

			// if user triggered login process automatically
			// set the second item to be selected - first is 'friends' and second is 'world' by default
			if (triggeredByLogin && tabItems.size() > 1) {
				mLeadersSpinner.setCurrentItem(1, false);
			}
		} catch (Exception ex) {
			CADMLog.e(LOG_TAG, ex.getMessage());
		}
	}

	/**
	 * Does nothing when the dialog is null. The isShowing checks prevent showing it twice or
	 * dismissing it when it is already closed.
	 */
	public static void toggleProgressDialog(boolean show) {
		try {
			if (mProgressDialog != null) {
				if (show) {
					if (!mProgressDialog.isShowing())
						mProgressDialog.show();
				} else {
					if (mProgressDialog.isShowing())
						mProgressDialog.dismiss();
				}
			}
		} catch (Exception ex) {
			CADMLog.e(LOG_TAG, ex.getMessage());
		}
	}

	/**
	 * While loading, only the bar is visible. When loading ends, either the snaps grid or the
	 * leaders list is shown and the other is hidden, and the empty text appears if the shown view
	 * has no items. Example: snaps finished with zero missions shows the grid together with the
	 * empty text.
	 */
	private void toggleProgressBar(boolean loading, boolean displaySnapsGrid) {
		try {
			mProgressBar.setVisibility((loading) ? View.VISIBLE : View.GONE);
			if (displaySnapsGrid) {
				mListLeaders.setVisibility(View.GONE);
				mGridViewSnaps.setVisibility((!loading) ? View.VISIBLE : View.GONE);
				if (!loading && mGridViewSnaps.getCount() <= 0) {
					mListEmptyText.setVisibility(View.VISIBLE);
				} else {
					mListEmptyText.setVisibility(View.GONE);
				}
			} else {
				mGridViewSnaps.setVisibility(View.GONE);
				mListLeaders.setVisibility((!loading) ? View.VISIBLE : View.GONE);
				if (!loading && mListLeaders.getCount() <= 0) {
					mListEmptyText.setVisibility(View.VISIBLE);
				} else {
					mListEmptyText.setVisibility(View.GONE);
				}
			}
		} catch (Exception ex) {
			CADMLog.e(LOG_TAG, ex.getMessage());
		}
	}

	/**
	 * Creates the adapter on the first call and swaps its list afterwards. The finally block ends
	 * the loading state even if the update fails, so the list view becomes visible.
	 */
	private void updateLeadersList(List<Leader> leadersList) {
		try {
			if (mLeadersAdapter == null) {
				ImageLoader imageLoader = ((BaseFragmentActivity)getActivity()).mImageLoader;
				mLeadersAdapter = new LeadersAdapter(getActivity(), R.layout.list_item_leaders, leadersList, imageLoader);
				mListLeaders.setAdapter(mLeadersAdapter);
			} else {
				mLeadersAdapter.setList(leadersList);
				mLeadersAdapter.notifyDataSetChanged();
			}
		} catch (Exception ex) {
			CADMLog.e(LOG_TAG, ex.getMessage());
		} finally {
			toggleProgressBar(false, false);
		}
	}

	/**
	 * Same pattern for the snaps grid. The adapter reports snap taps to onSnapItemClick, and the
	 * finally block switches the display to the grid.
	 */
	private void updateSnapsList(List<WinningSnapsMission> snapsMissions) {
		try {
			if (mSnapsTilesAdapter == null) {
				mSnapsTilesAdapter = new WinningSnapsTilesAdapter(getActivity(), snapsMissions);
				mSnapsTilesAdapter.setSnapItemClickedListener(this);
				mGridViewSnaps.setAdapter(mSnapsTilesAdapter);
			} else {
				mSnapsTilesAdapter.setSnaps(snapsMissions);
				mSnapsTilesAdapter.notifyDataSetChanged();
			}
		} catch (Exception ex) {
			CADMLog.e(LOG_TAG, ex.getMessage());
		} finally {
			toggleProgressBar(false, true);
		}
	}

	/**
	 * Displays How To Win dialog fragment.
	 */
	private void displayHowToWinDialog() {
		try {
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			Fragment prev = getChildFragmentManager().findFragmentByTag(GENERAL_ALERT_DIALOG_TAG);
			if (prev != null) {
				ft.remove(prev);
			}
			ft.addToBackStack(null);

			LeadersHowToWinDialogFragment generalDialogFragment = LeadersHowToWinDialogFragment.newInstance();
			generalDialogFragment.show(ft, GENERAL_ALERT_DIALOG_TAG);
		} catch (Exception ex) {
			CADMLog.e(LOG_TAG, ex.getMessage());
		}
	}

	/**
	 * Displays Date chooser dialog fragment.
	 */
	private void displayDateChooserDialog() {
		try {
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			Fragment prev = getChildFragmentManager().findFragmentByTag(GENERAL_ALERT_DIALOG_TAG);
			if (prev != null) {
				ft.remove(prev);
			}
			ft.addToBackStack(null);

			ChooseWinnersDateRangeDialogFragment chooseDateDialogFragment = ChooseWinnersDateRangeDialogFragment.newInstance(mChooseDateDialogDateType, mChooseDateDialogDateOfDay, mChooseDateDialogWeekIndex);

			chooseDateDialogFragment.show(ft, GENERAL_ALERT_DIALOG_TAG);
		} catch (Exception ex) {
			CADMLog.e(LOG_TAG, ex.getMessage());
		}
	}

	/**
	 * Builds matching week lists. It starts from the configured start date, moves forward to the
	 * first Saturday, then in each pass stores that Saturday, steps back 6 days to its Sunday, and
	 * steps forward 13 days to the next Saturday (S - 6 + 13 = S + 7). It stops once that next
	 * Saturday is not before now, so the last week stored ends on the latest Saturday earlier than
	 * now. Index i in both lists is the same week.
	 */
	private void getWeeksRange() {
		try {
			mListSaturdays = new ArrayList<>();
			mListSundays = new ArrayList<>();

			SimpleDateFormat dateTextFormat = new SimpleDateFormat("EEEE, MMMM d, yyyy");
			SimpleDateFormat dateValueFormat = new SimpleDateFormat("yyyy-MM-dd");

			Calendar calendar = Calendar.getInstance();
			// Only the instant matters here, because before() compares points in time regardless
			// of each calendar's time zone.
			Calendar currentDateCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

			calendar.set(Calendar.YEAR, DATE_RANGE_START_YEAR);
			calendar.set(Calendar.MONTH, DATE_RANGE_START_MONTH);
			calendar.set(Calendar.DAY_OF_MONTH, DATE_RANGE_START_DAY);
			// find first Saturday in the given year
			while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
			// save first Saturday
			do {
				mListSaturdays.add(new WheelItem(dateTextFormat.format(calendar.getTime()), dateValueFormat.format(calendar.getTime())));

				// go back to check last Sunday
				calendar.add(Calendar.DAY_OF_MONTH, -6);
				mListSundays.add(new WheelItem(dateTextFormat.format(calendar.getTime()), dateValueFormat.format(calendar.getTime())));

				// skip the Saturday of the week and add 13 days to reach the first
				// Saturday of the next week
				calendar.add(Calendar.DAY_OF_MONTH, 13);
			} while(calendar.before(currentDateCalendar));
		} catch (Exception ex) {
			CADMLog.e(LOG_TAG, ex.getMessage());
		}
	}

	/**
	 * Runs when the spinner stops. Guests get the login chooser and nothing changes. Otherwise the
	 * selected header sets the scope type, the cache keys and the location id, and the current
	 * mode's data is fetched again (from cache when present).
	 */
	private void handleSpinnerWheelChange() {
		try {
			if (!mIsUserLoggedIn) {
				((MainFragmentActivity)getActivity()).displayLoginChooserDialog();
			} else {
				SpinnerTabItem item = (SpinnerTabItem)mLeadersSpinner.getCurrentItem();
				if (TextUtils.equals(item.getTabHeader(),SpinnerTabItemType.Friends.name())) {
					mCurrentChosenSpinnerTabItem = SpinnerTabItemType.Friends;
				} else if (TextUtils.equals(item.getTabHeader(),SpinnerTabItemType.World.name())) {
					mCurrentChosenSpinnerTabItem = SpinnerTabItemType.World;
				} else {
					mCurrentChosenSpinnerTabItem = SpinnerTabItemType.Other;
				}
				mCurrentChosenMapKey = item.getTabHeader();
				mCurrentChosenMapKeyWithDate = mCurrentChosenMapKey + mWinnersMapKeyExtra;
				mCurrentChosenLocationId = item.getTabValue();

				// check which leaders list is active and send appropriate request
				if ((mCurrentChosenLeadersListType == LeadersListType.Today) || (mCurrentChosenLeadersListType == LeadersListType.AllTime)) {
					performGetLeadersRequest();
				} else if (mCurrentChosenLeadersListType == LeadersListType.Winners) {
					String startDate = "";
					String endDate = "";

					// Rebuilds the date range from the stored dialog choice in the same way
					// onClick does, so winners requests keep the chosen period when the scope
					// changes.
					if (mChooseDateDialogDateType == ChooseWinnersDateRangeDialogFragment.DateType.Day.ordinal()) {
						SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_FOR_SERVER);
						endDate = dateFormat.format(mChooseDateDialogDateOfDay.getTime());
						startDate = endDate;
					} else if (mChooseDateDialogDateType == ChooseWinnersDateRangeDialogFragment.DateType.Week.ordinal()) {
						startDate = mListSundays.get(mChooseDateDialogWeekIndex).getValue();
						endDate   = mListSaturdays.get(mChooseDateDialogWeekIndex).getValue();
					}

					switch (mCurrentChosenWinnersListType) {
						case WinningSnaps:
							performGetWinningSnapsRequest(startDate, endDate);
							break;
						case WinningPlayers:
							performGetWinnersRequest(startDate, endDate);
							break;
						default:
							break;
					}
				}
			}
		} catch (Exception ex) {
			CADMLog.e(LOG_TAG, ex.getMessage());
		}
	}

	/**
	 * Called with the date chooser's result. A null type means the dialog was cancelled: the
	 * previous tab is clicked again, and its onClick branch runs because the current type is
	 * Winners. When the previous type is already Winners, neither click runs, and the last winners
	 * range stays on screen.
	 */
	public void dateRangeChosen(ChooseWinnersDateRangeDialogFragment.DateType dateType, Calendar chosenDay, int chosenWeekIndex) {
		try {
			if (dateType == null) {
				if (mPreviousChosenLeadersListType == LeadersListType.Today) {
					mBtnToday.performClick();
				} else if (mPreviousChosenLeadersListType == LeadersListType.AllTime) {
					mBtnAllTime.performClick();
				}
			} else {
				// Marks Winners as previous so a later cancel keeps the winners view instead of
				// leaving it.
				mPreviousChosenLeadersListType = LeadersListType.Winners;

				mChooseDateDialogDateType = dateType.ordinal();
				mDateRangeType = dateType;
				mChooseDateDialogDateOfDay = chosenDay;
				mChooseDateDialogWeekIndex = chosenWeekIndex;

				String startDate = "";
				String endDate = "";

				if (mChooseDateDialogDateType == ChooseWinnersDateRangeDialogFragment.DateType.Day.ordinal()) {
					// Example: for a day whose calendar reads 1000 milliseconds and spinner key
					// "Friends", the date key becomes "Friends1000".
					mWinnersMapKeyExtra = String.valueOf(chosenDay.getTimeInMillis());
					mCurrentChosenMapKeyWithDate = mCurrentChosenMapKey + mWinnersMapKeyExtra;

					SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_FOR_SERVER);
					endDate = dateFormat.format(chosenDay.getTime());
					startDate = endDate;
				} else if (mChooseDateDialogDateType == ChooseWinnersDateRangeDialogFragment.DateType.Week.ordinal()) {
					mWinnersMapKeyExtra = String.valueOf(chosenWeekIndex);
					mCurrentChosenMapKeyWithDate = mCurrentChosenMapKey + mWinnersMapKeyExtra;

					startDate = mListSundays.get(chosenWeekIndex).getValue();
					endDate   = mListSaturdays.get(chosenWeekIndex).getValue();
				}

				// The title always uses the end date: the chosen day, or the week's Saturday
				// inside the week template.
				updateTitleBar(endDate);

				switch (mCurrentChosenWinnersListType) {
					case WinningSnaps:
						performGetWinningSnapsRequest(startDate, endDate);
						break;
					case WinningPlayers:
						performGetWinnersRequest(startDate, endDate);
						break;
					default:
						break;
				}

				// Shows the snaps and players switch only once a date range is in effect.
				mPanelWinnersSection.setVisibility(View.VISIBLE);
			}
		} catch(Exception ex) {
			CADMLog.e(LOG_TAG, ex.getMessage());
		}
	}

	/**
	 * Displays General alert dialog with user message.
	 */
	private void displayChangeLocationDialog() {
		// Guests get the login chooser. Users with a location get the change-location message;
		// users without one get the missing-location title and text. The positive button switches
		// to the ME tab's About page, and the negative button only closes the dialog.
		try {
			if (!mIsUserLoggedIn) {
				((MainFragmentActivity)getActivity()).displayLoginChooserDialog();
			} else {
				User userData = ((BaseFragmentActivity)getActivity()).getUserData();

				String dialogTitle = null;
				String dialogMessage;
				String dialogPositiveButton;
				if (!TextUtils.isEmpty(userData.getLocationName()) && !TextUtils.equals(userData.getLocationName(),"(null)")) {
					dialogMessage        = getResources().getString(R.string.tab_leaders_change_location_dialog_message);
					dialogPositiveButton = getResources().getString(R.string.tab_leaders_change_location_dialog_ok_change);
				} else {
					dialogTitle          = getResources().getString(R.string.tab_leaders_change_location_dialog_title_missing_location);
					dialogMessage        = getResources().getString(R.string.tab_leaders_change_location_dialog_message_missing_location);
					dialogPositiveButton = getResources().getString(R.string.tab_leaders_change_location_dialog_ok_missing_location);
				}

				Dialog dialog = new AlertDialog.Builder(getActivity())
						.setTitle(dialogTitle)
						.setMessage(dialogMessage)
						.setPositiveButton(dialogPositiveButton, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								((MainFragmentActivity)getActivity()).mTabsFragment.changeTabTo(TabsFragment.TabName.ME);
								((MainFragmentActivity)getActivity()).onTabItemMeClicked(MeTabMainFragment.MeTabs.About.ordinal(), MeTabMyFriendsFragment.SocialFriends.facebook);
							}
						})
						.setNegativeButton(getResources().getString(R.string.tab_leaders_change_location_dialog_cancel), null)
						.create();

				FragmentTransaction ft = getChildFragmentManager().beginTransaction();
				Fragment prev = getChildFragmentManager().findFragmentByTag(GENERAL_ALERT_DIALOG_TAG);
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);

				// The alert is wrapped in a host dialog fragment so it is shown and removed
				// through the same tag and back stack as the other dialogs.
				GeneralDialogHostDialogFragment generalDialogFragment = new GeneralDialogHostDialogFragment();
				generalDialogFragment.setDialog(dialog);
				generalDialogFragment.show(ft, GENERAL_ALERT_DIALOG_TAG);
			}
		} catch (Exception ex) {
			CADMLog.e(LOG_TAG, ex.getMessage());
		}
	}

	/**
	 * Updates title bar appropriately.
	 * @param date Date.
	 */
	private void updateTitleBar(String date) {
		// A null or empty date restores the default title and hides the right button. Otherwise
		// the server date is parsed and reformatted for a two-row title. If no date range type is
		// set, the title is left unchanged.
		try {
			if (TextUtils.isEmpty(date)) {
				mTitleBar.setTitle(getResources().getString(R.string.tab_leaders_title));
				mTitleBar.setRightButton(View.GONE, 0);
			} else {
				SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_FOR_TITLE);
				String s = dateFormat.format(Utils.convertStringToDate(date, DATE_FORMAT_FOR_SERVER));
				String winnersTitle = getResources().getString(R.string.tab_leaders_title_winners);
				if (mDateRangeType == ChooseWinnersDateRangeDialogFragment.DateType.Day) {
					mTitleBar.setTwoRowsTitle(winnersTitle, s);
					mTitleBar.setRightButton(View.VISIBLE, R.drawable.change);
				} else if (mDateRangeType == ChooseWinnersDateRangeDialogFragment.DateType.Week) {
					mTitleBar.setTwoRowsTitle(winnersTitle, String.format(getResources().getString(R.string.tab_leaders_title_winners_week), s));
					mTitleBar.setRightButton(View.VISIBLE, R.drawable.change);
				}
			}
		} catch (Exception ex) {
			CADMLog.e(LOG_TAG, ex.getMessage());
		}
	}

	/**
	 * Clears all cached data.
	 * Currently, we're clearing cached data every n seconds.<br>
	 */
	private void clearCachedData() {
		// Removes all entries so the next selection sends a request. Lists already handed to the
		// adapters are not emptied, so the screen keeps showing them. The null checks cover calls
		// after onDestroy has set the maps to null.
		try {
			if (mMapLeadersToday != null) {
				mMapLeadersToday.clear();
			}

			if (mMapLeadersAllTime != null) {
				mMapLeadersAllTime.clear();
			}

			if (mMapWinningPlayers != null) {
				mMapWinningPlayers.clear();
			}

			if (mMapWinningSnaps != null) {
				mMapWinningSnaps.clear();
			}
		} catch (Exception ex) {
			CADMLog.e(LOG_TAG, ex.getMessage());
		}
	}
}
