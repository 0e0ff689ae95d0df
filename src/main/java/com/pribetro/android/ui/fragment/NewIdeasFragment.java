/*
 * Shows a list of mission ideas that the user can sort by newest or by best rating, filter by
 * category, and act on (report, view profile, follow, rate). refreshIdeasData swaps the list for a
 * loading spinner and sends a mission-ideas request through RequestManager. The response arrives
 * in onRequestFinished, which sorts the ideas into two copies and feeds one NewIdeasAdapter per
 * sort order. The two toggle buttons and the category spinner decide which adapter the ListView
 * shows and which ideas its list holds. Row actions from the adapters are checked against the
 * login state, then open child fragments or send further requests whose results come back through
 * the same callbacks.
 */
package com.pribetro.android.ui.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.RequestQueue;
import com.pribetro.android.R;
import com.pribetro.android.adapter.NewIdeasAdapter;
import com.pribetro.android.config.WSConfig;
import com.pribetro.android.data.factory.RequestFactory;
import com.pribetro.android.data.model.local.FriendStatusItem;
import com.pribetro.android.data.model.pribetro.Category;
import com.pribetro.android.data.model.pribetro.Idea;
import com.pribetro.android.data.model.pribetro.User;
import com.pribetro.android.data.model.pribetro.response.GetMissionIdeasResponse;
import com.pribetro.android.data.model.pribetro.response.GetProfileResponse;
import com.pribetro.android.data.request.RequestManager;
import com.pribetro.android.enums.GlobalEnum;
import com.pribetro.android.infrastructure.listener.RequestListener;
import com.pribetro.android.infrastructure.request.Request;
import com.pribetro.android.infrastructure.utils.CADMLog;
import com.pribetro.android.ui.activity.BaseFragmentActivity;
import com.pribetro.android.ui.activity.MainFragmentActivity;
import com.pribetro.android.ui.fragments.me.MeTabMainFragment;
import com.pribetro.android.ui.fragments.me.MeTabMyFriendsFragment;
import com.pribetro.android.ui.widget.TitleBar;
import com.pribetro.android.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewIdeasFragment extends Fragment  implements RequestListener,
        TitleBar.OnTitleBarItemClickListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener,
        AdapterView.OnItemSelectedListener,
        NewIdeasAdapter.OnReportClickedListener, NewIdeasAdapter.OnProfileClickedListener,
        NewIdeasAdapter.OnFollowButtonClickedListener, NewIdeasAdapter.OnIdeasRatingClickedListener {

    public static final String TAG = NewIdeasFragment.class.getSimpleName();

    private static final String EXTRA_DATA_KEY_MISSION_ID = "extra_data_key_mission_id";

    private List<Category> mCategories;

    private static final String FILTER_ALL = "All";
    private final static long FILTER_ANIMATION_DURATION = 400;

    private ListView mList;
    /**
     * Lists the two adapters display. Filtering rewrites these lists in place and notifies the
     * adapter, so they may hold only one category's ideas.
     */
    private List<Idea> adaptersListLatest;
    private List<Idea> adaptersListLeading;
    private NewIdeasAdapter mIdeasLatestAdapter, mIdeasLeadingAdapter;
    /**
     * Full sorted copies of the last response, never filtered; filterList and
     * switchSortingAdapters rebuild the adapter lists from them. sortedIdeas is ordered by rating
     * and sortedLatestIdeas by creation date.
     */
    private List<Idea> sortedIdeas;
    private List<Idea> sortedLatestIdeas;

    private ProgressBar mLoadingSpinner;
    private TextView mLoadingText;
    private ProgressDialog mProgressDialog;

    private ToggleButton mToggleLatest;
    private ToggleButton mToggleLeading;
    /**
     * False selects the date-sorted adapter and true the rating-sorted one. It starts false, so
     * the date order is shown first.
     */
    private volatile boolean mSortingLatestActive ;

    private Button mFilterButton;
    private FrameLayout mFilterContainer;
    private Spinner mFilter;

    /**
     * Target height in pixels for the show animation, read from a dimension resource in onCreate.
     */
    private int mVisibleFilterContainerHeight;
    private ValueAnimator mShowAnimation;
    private ValueAnimator mHideAnimation;

    /**
     * Category chosen in the spinner, compared case-insensitively with idea categories. It
     * survives reloads and sort switches so the same filter is applied again.
     */
    private String lastFilteredCategory = FILTER_ALL;

    private BroadcastReceiver mLoginStateChangedReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if (intent != null) {
                // Only a login reloads the ideas, with the cache skipped. A broadcast without the
                // extra, or with it false, does nothing.
                boolean isLogged = intent.getBooleanExtra("broadcase_user_login_state_changed_extra_is_logged", false);
                if (isLogged) {
                    refreshIdeasData(true);
                }
            }
        }

    };

    public static NewIdeasFragment newInstance() {
        // The arguments bundle is empty; the fragment reads nothing from it.
        NewIdeasFragment frg = new NewIdeasFragment();
        Bundle args = new Bundle();
        frg.setArguments(args);
        return frg;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so login changes are received
        // while the fragment exists, even without a view.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mLoginStateChangedReceiver, new IntentFilter("broadcase_user_login_state_changed"));
        mProgressDialog = new ProgressDialog(getActivity());
        // Not cancelable, so the user can't dismiss it while a profile or follow request runs;
        // only toggleProgressDialog(false) from a request callback hides it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getResources().getString(R.string.loading));

        mVisibleFilterContainerHeight = getResources().getDimensionPixelSize(R.dimen.ideas_filter_container_height);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View frgView = inflater.inflate(R.layout.new_ideas_fragment, container, false);

        TitleBar titleBar = new TitleBar(inflater);
        ((FrameLayout) frgView.findViewById(R.id.topbar_container_anchor)).addView(titleBar.getTitleBarView());
        titleBar.setOnTitleBarItemClickListener(this);
        titleBar.setTitle(getString(R.string.new_ideas));
        // The right title bar button is the plus icon, and onTitleBarItemClick reacts only to that
        // side.
        titleBar.setRightButton(0, R.drawable.plus_icon);

        mList = (ListView) frgView.findViewById(R.id.list);
        mLoadingSpinner = (ProgressBar) frgView.findViewById(R.id.progress_spinner);
        mLoadingText = (TextView) frgView.findViewById(R.id.progress_text);

        mToggleLatest = (ToggleButton) frgView.findViewById(R.id.ideas_sort_latest_switch);
        mToggleLeading = (ToggleButton) frgView.findViewById(R.id.ideas_sort_leading_switch);
        // Checked before the listener is attached, so no callback fires here and
        // mSortingLatestActive keeps its default of false.
        mToggleLatest.setChecked(true);
        mToggleLatest.setOnCheckedChangeListener(this);
        mToggleLeading.setOnCheckedChangeListener(this);

        mFilterButton = (Button)frgView.findViewById(R.id.search);
        mFilterContainer = (FrameLayout)frgView.findViewById(R.id.filter_container);

        mFilter = (Spinner) frgView.findViewById(R.id.filter);
        // The spinner may report its first selection as soon as it is laid out. That can happen
        // before any ideas arrive, which is why onItemSelected stores the category even when the
        // adapters don't exist yet.
        mFilter.setOnItemSelectedListener(this);

        return frgView;
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First load allows the cache, though getNewIdeasFromApi can still decide to skip it.
        refreshIdeasData(false);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Nulling the receiver after unregistering means it can't be registered again from this
        // instance.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLoginStateChangedReceiver);
        mLoginStateChangedReceiver = null;
    }

    /**
     * Title Bar clicked callback
     */
    @Override
    public final void onTitleBarItemClick(final boolean isLeftClicked) {
        // Left clicks are ignored. A logged-out user gets the login chooser instead of the
        // add-idea screen.
        if (!isLeftClicked) {
            try {
                if (((BaseFragmentActivity) getActivity()).isUserLoggedIn()) {
                    // fire add new idea
                    AddNewIdeaFragment addNewIdeaFragment = AddNewIdeaFragment.newInstance();

                    // Replacing into the full-screen container with a back stack entry lets Back
                    // pop the add-idea screen and return here.
                    getChildFragmentManager().beginTransaction()
                            .setCustomAnimations(
                                    R.anim.add_new_idea_enter, R.anim.add_new_idea_exit,
                                    R.anim.add_new_idea_enter, R.anim.add_new_idea_exit)
                            .addToBackStack(null)
                            .replace(R.id.full_screen_container, addNewIdeaFragment, "add_new_idea_fragment").commit();
                } else {
                    ((MainFragmentActivity) getActivity()).displayLoginChooserDialog();
                }
            } catch (Exception e) {
                CADMLog.e(TAG, e.getMessage());
            }
        }
    }

    @Override
    public final void onCheckedChanged(final CompoundButton compoundButton, final boolean state) {
        // The two toggles work as a pair: checking one unchecks the other.
        switch (compoundButton.getId()) {
            case R.id.ideas_sort_latest_switch:
                // The other toggle's listener is detached while it is changed, so that change
                // doesn't call back into this method and flip the state a second time.
                mToggleLeading.setOnCheckedChangeListener(null);
                mToggleLeading.setChecked(!state);
                mToggleLeading.setOnCheckedChangeListener(this);
                // Latest checked gives false (date order); latest unchecked gives true (rating
                // order).
                mSortingLatestActive = !state;
                switchSortingAdapters();
                break;
            case R.id.ideas_sort_leading_switch:
                mToggleLatest.setOnCheckedChangeListener(null);
                mToggleLatest.setChecked(!state);
                mToggleLatest.setOnCheckedChangeListener(this);
                // Leading checked gives true (rating order), the reverse of the latest branch.
                mSortingLatestActive = state;
                switchSortingAdapters();
                break;
            default:
                break;
        }
    }

    @Override
    public final <T> void onRequestFinished(final Map<String, Object> extraData, final int requestType, final T object) {
        // The dialog is dismissed before the activity check, so it doesn't stay up when the
        // response comes in while the activity is finishing.
        toggleProgressDialog(false);

        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Every response type brings back the list, including ones that never showed the loading
        // views.
        changeLoadingViewsStatus(false);

        switch (requestType) {
            case WSConfig.REQUEST_TYPE_GET_MISSION_IDEAS:
                GetMissionIdeasResponse missionIdeasResponse = (GetMissionIdeasResponse) object;
                // A null response leaves the current lists and adapters unchanged.
                if (missionIdeasResponse != null) {
                    initListAdapter(missionIdeasResponse.getIdeas());
                }
                break;

            case WSConfig.REQUEST_TYPE_GET_PROFILE:
                // user's profile called by clicking his name in new ideas
                GetProfileResponse profileResponse = (GetProfileResponse) object;
                // Opens the tapped user's profile screen from the fetched data. The request came
                // from onProfileClicked for someone other than the current user.
                MeTabMainFragment meTabMainFragment = MeTabMainFragment.newInstance(
                        profileResponse,
                        0,
                        MeTabMyFriendsFragment.SocialFriends.facebook.ordinal());

                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.setCustomAnimations(
                        R.anim.slide_and_show_bottom_enter, R.anim.slide_and_show_bottom_exit,
                        R.anim.slide_and_show_bottom_enter, R.anim.slide_and_show_bottom_exit)
                        .addToBackStack(null)
                        .replace(R.id.full_screen_container, meTabMainFragment, "profile_fragment")
                        .commit();
                break;

            case WSConfig.REQUEST_TYPE_ADD_FOLLOWED_USER_ID:
            case WSConfig.REQUEST_TYPE_DELETE_FOLLOWED_USER_ID:
                // After a follow or unfollow succeeds, the ideas are fetched again without the
                // cache so the follow buttons show the new state.
                refreshIdeasData(true);
                break;
            case WSConfig.REQUEST_TYPE_ADD_MISSION_RATING:
                // The mission id is read from the extra map built in
                // performAddMissionRatingRequest; the request layer passes that map back here.
                String missionId = (String) extraData.get(EXTRA_DATA_KEY_MISSION_ID);
                Utils.pointsEarnedWithEvent(
                        (MainFragmentActivity) getActivity(),
                        GlobalEnum.PointsAwardedEvent.IdeaRating, missionId);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onClick(View v) {
        switch(v.getId()) {
            case R.id.search:
                // A container height of 0 means the filter is closed: open it. Otherwise the shown
                // list is reset to every idea and the container closes. The spinner selection and
                // lastFilteredCategory stay as they are.
                if(mFilterContainer.getHeight() == 0) {
                    showFilter();
                } else {
                    filterList(FILTER_ALL);
                }
                // When showFilter has just started, this call returns at once because the show
                // animation is running, so a closed filter only opens.
                hideFilter();
                break;
        }

    }

    /**
     * All three failure callbacks do the same thing: hide the dialog and bring back the list,
     * keeping whatever ideas it already held.
     */
    @Override
    public final <T> void onRequestFinishedWithErrors(int requestType, T data, String error) {
        toggleProgressDialog(false);
        changeLoadingViewsStatus(false);
    }

    @Override
    public final <T> void onRequestFinishedWithUnknownError(int requestType, T data, String error) {
        toggleProgressDialog(false);
        changeLoadingViewsStatus(false);
    }

    @Override
    public final void onRequestConnectionError(int requestType, String error) {
        toggleProgressDialog(false);
        changeLoadingViewsStatus(false);
    }

    private void getNewIdeasFromApi(final boolean skipCache) {
        BaseFragmentActivity activity = (BaseFragmentActivity)getActivity();
        // With no activity there is no request and the loading views stay as refreshIdeasData left
        // them.
        if(activity == null || activity.isFinishing()) {
            return;
        }
        
        RequestManager requestManager = RequestManager.from(activity);
        // Logged-out users request with an empty viewer id.
        String viewerId = (activity.isUserLoggedIn() ? activity.getUserData().getUserId() : "");
        RequestQueue queue = requestManager.getRequestQueue();
        Request request = RequestFactory.buildGetMissionIdeasRequest("", viewerId, "ideas");
        Map<String, Object> extraData = new HashMap<>(1);

        boolean skipQueueCache = skipCache;

        // A user whose id matches the viewer id always gets fresh data, whatever skipCache was.
        User tmpUsr = ((BaseFragmentActivity) getActivity()).getUserData();
        if(tmpUsr != null && tmpUsr.getUserId().equalsIgnoreCase(viewerId)){
            skipQueueCache = true;
        }

        //check if user changed
        if(!skipQueueCache){
            // The last viewer id is kept in RequestFactory. The cache is used only when it matches
            // this viewer. Example: two logged-out loads in a row give "" both times, so the
            // second may be served from cache; a first request ever finds null and skips it.
            String lastUserRequestingIdeas = RequestFactory.getLastUserRequestingIdeas();
            if(lastUserRequestingIdeas == null) {
                skipQueueCache = true;
            } else if(!lastUserRequestingIdeas.equalsIgnoreCase(viewerId)){
                skipQueueCache = true;
            }
        }
        // Recorded after the comparison, so the next call compares against this viewer.
        RequestFactory.setLastUserRequestingIdeas(viewerId);

        // The request layer reads the cache decision from this key.
        extraData.put("extraDataSkipCache", skipQueueCache);
        requestManager.performRequest(extraData, request, queue, this);
    }


    private void performGetProfileRequest(String userApiKey, String userId) {
        // Uses the activity's RequestManager field, unlike getNewIdeasFromApi, which gets one with
        // RequestManager.from.
        RequestManager requestManager = ((BaseFragmentActivity)getActivity()).mRequestManager;
        RequestQueue queue = requestManager.getRequestQueue();

        Request request = RequestFactory.buildGetProfileRequest(userApiKey, userId, null, null, null, null);
        // No extra data is sent; the profile branch of onRequestFinished doesn't read it.
        requestManager.performRequest(null, request, queue, this);
        toggleProgressDialog(true);
    }

    private void performAddDeleteFollowedUserRequest(boolean follow, String userApiKey, String followedUserId) {
        try {
            RequestManager requestManager = ((BaseFragmentActivity)getActivity()).mRequestManager;
            RequestQueue queue = requestManager.getRequestQueue();
            Request request;

            // True adds the followed user and false removes them. The matching response types both
            // lead to a full reload in onRequestFinished.
            if (follow) {
                request = RequestFactory.buildAddFollowedUserRequest(userApiKey, followedUserId);
            } else {
                request = RequestFactory.buildDeleteFollowedUserRequest(userApiKey,followedUserId);
            }

            requestManager.performRequest(null, request, queue, this);
            toggleProgressDialog(true);
        } catch (Exception e) {
            CADMLog.e(TAG,e.getMessage());
        }
    }

    private void performAddMissionRatingRequest(String userApiKey, String missionId, String rating) {
        try {
            RequestManager requestManager = ((BaseFragmentActivity)getActivity()).mRequestManager;
            RequestQueue queue = requestManager.getRequestQueue();
            Request request = RequestFactory.buildAddMissionRatingRequest(userApiKey, missionId, rating);
            // The mission id goes with the request so onRequestFinished can credit the rating
            // points to that idea. The raw Map cast lets a String map go where a String-to-Object
            // map is expected.
            Map<String,String> extraData = new HashMap<>();
            extraData.put(EXTRA_DATA_KEY_MISSION_ID,missionId);
            // No progress dialog is shown for a rating, unlike follow and profile requests.
            requestManager.performRequest((Map) extraData, request, queue, this);
        } catch (Exception e) {
            CADMLog.e(TAG,e.getMessage());
        }
    }

    private void changeLoadingViewsStatus(boolean loading) {
        // Loading hides the list and shows the spinner and text; not loading does the reverse. It
        // doesn't check what is currently visible.
        if (loading) {
            mLoadingSpinner.setVisibility(View.VISIBLE);
            mLoadingText.setVisibility(View.VISIBLE);
            mList.setVisibility(View.GONE);
        } else {
            mLoadingSpinner.setVisibility(View.GONE);
            mLoadingText.setVisibility(View.GONE);
            mList.setVisibility(View.VISIBLE);
        }
    }

    private void initListAdapter(List<Idea> items) {

        // A null idea list is treated as empty, so both adapters still exist and show nothing.
        if (items == null) {
            items = new ArrayList<>();
        }

        boolean allocate = false;
        adaptersListLatest = new ArrayList<>();
        // Each sort works on its own copy so the two orders don't disturb each other or the
        // response list.
        sortedLatestIdeas = new ArrayList<>(items);
        // Sorting calls getActivity inside the comparator; it runs only after onRequestFinished
        // has checked the activity.
        Collections.sort(sortedLatestIdeas, new LatestComparator());
        adaptersListLatest.addAll(sortedLatestIdeas);
        if (null == mIdeasLatestAdapter) {
            mIdeasLatestAdapter = new NewIdeasAdapter((MainFragmentActivity) getActivity(),adaptersListLatest);
            // allocate becomes true if either adapter had to be created here.
            allocate = true;
            mIdeasLatestAdapter.setOnReportClickedListener(this);
            mIdeasLatestAdapter.setOnProfileClickedListener(this);
            mIdeasLatestAdapter.setOnFollowButtonClickedListener(this);
            mIdeasLatestAdapter.setOnIdeasRatingClickedListener(this);
        } else {
            mIdeasLatestAdapter.updateAllItems(adaptersListLatest);
        }

        adaptersListLeading = new ArrayList<>();
        // Same steps as above, ordered by average rating instead of date.
        sortedIdeas = new ArrayList<>(items);
        Collections.sort(sortedIdeas,new LeadingComparator());
        adaptersListLeading.addAll(sortedIdeas);
        if (null == mIdeasLeadingAdapter) {
            mIdeasLeadingAdapter = new NewIdeasAdapter((MainFragmentActivity) getActivity(),adaptersListLeading);
            allocate = true;
            mIdeasLeadingAdapter.setOnReportClickedListener(this);
            mIdeasLeadingAdapter.setOnProfileClickedListener(this);
            mIdeasLeadingAdapter.setOnFollowButtonClickedListener(this);
            mIdeasLeadingAdapter.setOnIdeasRatingClickedListener(this);
        } else {
            mIdeasLeadingAdapter.updateAllItems(adaptersListLeading);
        }

        // Only the first load attaches an adapter to the ListView. Later loads update both
        // adapters' items, leave the current adapter in place and keep the chosen category.
        if (allocate) {
            switchSortingAdapters();
        } else {
            filterList(lastFilteredCategory);
        }

        // The filter button only gets its listener once data has loaded, so tapping it earlier
        // does nothing.
        mFilterButton.setOnClickListener(this);
    }

    private synchronized void switchSortingAdapters() {
        // Before the first response neither adapter exists, so toggling the sort does nothing.
        if (null == mIdeasLatestAdapter || null == mIdeasLeadingAdapter) {
            return;
        }
        // The category filter is reapplied to the adapter about to be shown, because each
        // adapter's list keeps whatever filter was last applied to it. With FILTER_ALL the list
        // gets every idea back.
        if (lastFilteredCategory.equalsIgnoreCase(FILTER_ALL)) {
            filterList(FILTER_ALL);
        }
        if (!mSortingLatestActive) {
            // Example: with "Food" chosen, this keeps the Food ideas from the date-sorted copy, in
            // date order, and drops the rest before the adapter is shown.
            if (!lastFilteredCategory.equalsIgnoreCase(FILTER_ALL)) {
                List<Idea> sortLatest = new ArrayList<>();
                for (Idea idea : sortedLatestIdeas) {
                    if (idea.getPrimaryCategoryName().equalsIgnoreCase(lastFilteredCategory)) {
                        sortLatest.add(idea);
                    }
                }

                adaptersListLatest.clear();
                adaptersListLatest.addAll(sortLatest);
                mIdeasLatestAdapter.notifyDataSetInvalidated();
            }
            // The adapter is set even when it is already the one shown.
            mList.setAdapter(mIdeasLatestAdapter);
        } else {
            // Same filtering for the rating-sorted list when mSortingLatestActive is true.
            if (!lastFilteredCategory.equalsIgnoreCase(FILTER_ALL)) {
                List<Idea> sortLeading = new ArrayList<>();
                for(Idea idea : sortedIdeas) {
                    if(idea.getPrimaryCategoryName().equalsIgnoreCase(lastFilteredCategory)) {
                        sortLeading.add(idea);
                    }
                }

                adaptersListLeading.clear();
                adaptersListLeading.addAll(sortLeading);
                mIdeasLeadingAdapter.notifyDataSetInvalidated();
            }
            mList.setAdapter(mIdeasLeadingAdapter);
        }
    }

    private synchronized void filterList(String categorySelected) {
        // Called from the spinner before data has loaded, this does nothing; the stored category
        // is applied when the adapters are created.
        if (null == mIdeasLatestAdapter || null == mIdeasLeadingAdapter) {
            return;
        }
        // Only the adapter matching the current sort is rewritten; the other keeps its old filter
        // until switchSortingAdapters reapplies it.
        if (!mSortingLatestActive) {
            if(categorySelected.equalsIgnoreCase(FILTER_ALL)) {
                adaptersListLatest.clear();
                adaptersListLatest.addAll(sortedLatestIdeas);
                mIdeasLatestAdapter.notifyDataSetInvalidated();
            } else {
                // Matching ignores case, so "Sport" also picks ideas whose category is "sport",
                // keeping their order from the sorted copy.
                List<Idea> sortLatest = new ArrayList<>();
                for (Idea idea : sortedLatestIdeas) {
                    if (idea.getPrimaryCategoryName().equalsIgnoreCase(categorySelected)) {
                        sortLatest.add(idea);
                    }
                }
                adaptersListLatest.clear();
                adaptersListLatest.addAll(sortLatest);
                mIdeasLatestAdapter.notifyDataSetInvalidated();
            }
        } else {
            if(categorySelected.equalsIgnoreCase(FILTER_ALL)) {
                adaptersListLeading.clear();
                adaptersListLeading.addAll(sortedIdeas);
                mIdeasLeadingAdapter.notifyDataSetInvalidated();
            } else {
                List<Idea> sortLeading = new ArrayList<>();
                for(Idea idea : sortedIdeas) {
                    if(idea.getPrimaryCategoryName().equalsIgnoreCase(categorySelected)) {
                        sortLeading.add(idea);
                    }
                }
                adaptersListLeading.clear();
                adaptersListLeading.addAll(sortLeading);
                mIdeasLeadingAdapter.notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Opens the filter container by growing its layout height from 0 to
     * mVisibleFilterContainerHeight over FILTER_ANIMATION_DURATION milliseconds.
     */
    private void showFilter(){
        // If there is a HIDE animation running, just let it finish
        if (mHideAnimation != null && mHideAnimation.isRunning()) {
            // A tap while the container is closing is ignored rather than reversing the animation.
            return;
        }

        final ViewGroup.LayoutParams lpFilterContainer;
        synchronized (this) {
            lpFilterContainer = mFilterContainer.getLayoutParams();
            // Starts from 0 whatever the current height is.
            mShowAnimation = ValueAnimator.ofInt(0, mVisibleFilterContainerHeight);
            mShowAnimation.setDuration(FILTER_ANIMATION_DURATION);
            mShowAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // Each frame writes the animated height into the layout params and asks for a
                    // new layout. Without requestLayout the new height would not be measured.
                    if (null != lpFilterContainer) {
                        lpFilterContainer.height = (Integer) valueAnimator.getAnimatedValue();
                        mFilterContainer.requestLayout();
                    }
                }
            });
            mShowAnimation.start();
        }
    }

    /**
     * Shrinks the filter container from its current measured height down to 0 with the same
     * duration. It returns without animating while a show animation is running.
     */
    private void hideFilter(){
        // If there is a SHOW animation running, just let it finish
        if (mShowAnimation != null && mShowAnimation.isRunning()) {
            return;
        }
        final ViewGroup.LayoutParams lpFilterContainer;
        synchronized (this) {
            lpFilterContainer = mFilterContainer.getLayoutParams();
            // Starting from getHeight lets a partly open container close from where it is.
            mHideAnimation = ValueAnimator.ofInt(mFilterContainer.getHeight(), 0);
            mHideAnimation.setDuration(FILTER_ANIMATION_DURATION);
            mHideAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    if (null != lpFilterContainer) {
                        lpFilterContainer.height = (Integer) valueAnimator.getAnimatedValue();
                        mFilterContainer.requestLayout();
                    }
                }
            });
            mHideAnimation.start();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
        // pos indexes R.array.filter_ideas_entries, so the spinner entries must keep the same
        // order as that array. Choosing FILTER_ALL shows every idea again.
        String[] categories = getResources().getStringArray(R.array.filter_ideas_entries);
        // Stored before filtering so a later reload or sort switch uses the same category.
        lastFilteredCategory = categories[pos];
        filterList(categories[pos]);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Report clicked callback
     */
    @Override
    public void onReportClicked(ReportFragment.ReportType reportType, String reportedText, String userIdReported) {
        // Logged-out users get the login chooser instead of the report screen.
        try {
            if (!((BaseFragmentActivity) getActivity()).isUserLoggedIn()) {
                ((MainFragmentActivity) getActivity()).displayLoginChooserDialog();
            } else {
                ReportFragment reportFragment = ReportFragment.newInstance(reportType, null, reportedText,userIdReported);

                // Added rather than replaced, so this fragment's views stay underneath the report
                // screen; Back removes it.
                getChildFragmentManager().beginTransaction()
                        .setCustomAnimations(
                                R.anim.slide_and_show_bottom_enter, R.anim.slide_and_show_bottom_exit,
                                R.anim.slide_and_show_bottom_enter, R.anim.slide_and_show_bottom_exit)
                        .addToBackStack(null)
                        .add(R.id.full_screen_container, reportFragment, "report_fragment")
                        .commit();

                ((MainFragmentActivity) getActivity()).startSlideOutAnimation();
            }
        } catch (Exception e) {
            CADMLog.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onProfileClicked(String userId) {
        try {
            // Tapping a profile while logged out opens the login chooser.
            if (((BaseFragmentActivity) getActivity()).isUserLoggedIn()) {
                User currentUser = ((BaseFragmentActivity) getActivity()).getUserData();
                // Tapping your own name switches to the ME tab and opens its About section instead
                // of fetching your profile.
                if (TextUtils.equals(currentUser.getUserId(), userId)) {
                    // change tab to me tab and perform a click on it
                    ((MainFragmentActivity) getActivity()).mTabsFragment.changeTabTo(TabsFragment.TabName.ME);
                    ((MainFragmentActivity) getActivity()).onTabItemMeClicked(MeTabMainFragment.MeTabs.About.ordinal(),
                            MeTabMyFriendsFragment.SocialFriends.facebook);
                }
                else {
                    // Other users' profiles are fetched first; onRequestFinished opens the profile
                    // screen with the response.
                    performGetProfileRequest(currentUser.getApiKey(), userId);
                }
            }
            else {
                ((MainFragmentActivity) getActivity()).displayLoginChooserDialog();
            }
        } catch (Exception e) {
            CADMLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Follow button clicked
     */
    @Override
    public final void onFollowButtonClicked(User user) {
        try {
            if (!((BaseFragmentActivity) getActivity()).isUserLoggedIn()) {
                ((MainFragmentActivity) getActivity()).displayLoginChooserDialog();
            }
            else {
                // Utils maps the follow flags to a button status, and that status decides whether
                // the tap follows or unfollows.
                FriendStatusItem item = Utils.getImageResourceForFollowButton(
                        user.getFollowingMe(), user.getFollowedUser(), user.getUserId(), 0);

                // Friend or Following unfollows, Follow follows, and any other status sends
                // nothing.
                switch (item.getFriendsStatus()) {
                        case Friend:
                        case Following:
                            performAddDeleteFollowedUserRequest(false, ((BaseFragmentActivity) getActivity()).getUserData().getApiKey(), user.getUserId());
                            break;

                        case Follow:
                            performAddDeleteFollowedUserRequest(true, ((BaseFragmentActivity) getActivity()).getUserData().getApiKey(), user.getUserId());
                            break;

                        default:
                            break;
                    }
                }

        } catch (Exception e) {
            CADMLog.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onIdeasRatingClicked(User creator, String missionId, int rating) {
        try {
            if (!((BaseFragmentActivity) getActivity()).isUserLoggedIn()) {
                ((MainFragmentActivity) getActivity()).displayLoginChooserDialog();
            }
            else {
                User currentUser = ((BaseFragmentActivity) getActivity()).getUserData();
                // Rating your own idea shows a message and sends no request.
                if (TextUtils.equals(currentUser.getUserId(), creator.getUserId())) {
                    String message = getResources().getString(R.string.tab_new_ideas_rate_yourself_message);
                    ((BaseFragmentActivity) getActivity()).displayGeneralDialog(message,"OK");
                } else {
                    // The rating is sent as text, so 4 becomes "4".
                    performAddMissionRatingRequest(currentUser.getApiKey(),missionId, String.valueOf(rating));
                }
            }
        } catch (Exception e) {
            CADMLog.e(TAG, e.getMessage());
        }
    }

    private void toggleProgressDialog(boolean toggleON) {
        try {
            // Showing or hiding twice in a row does nothing extra, because the current state is
            // checked first.
            if (null != mProgressDialog) {
                if (toggleON) {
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
            CADMLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Called on first load, on login and after follow changes. The loading views stay up until one
     * of the request callbacks turns them off.
     */
    public void refreshIdeasData(boolean skipCache) {
        changeLoadingViewsStatus(true);
        getNewIdeasFromApi(skipCache);
    }

    public List<Category> getCategories() {
        return mCategories;
    }

    public void setCategories(List<Category> mCategories) {
        this.mCategories = mCategories;
    }

    /**
     * Orders ideas newest first by parsing each created-date string with the app's date format
     * resource.
     */
    private class LatestComparator implements Comparator<Idea> {

        @Override
        public final int compare(final Idea ideaA, final Idea ideaB) {
            Date dateA = Utils.convertStringToDate(ideaA.getCreatedDate(),getActivity().getResources().getString(R.string.date_format));
            Date dateB = Utils.convertStringToDate(ideaB.getCreatedDate(),getActivity().getResources().getString(R.string.date_format));
            // Negating the comparison puts the later date first: an idea created later sorts
            // before an earlier one.
            return -(dateA.compareTo(dateB));
        }
    }

    /**
     * Orders ideas by average rating, highest first.
     */
    private class LeadingComparator implements Comparator<Idea> {

        @Override
        public final int compare(final Idea ideaA, final Idea ideaB) {
            if (ideaA.getAverageRating() < ideaB.getAverageRating()) {
                return 1;
            } else if (ideaA.getAverageRating() > ideaB.getAverageRating()) {
                return -1;
            } else {
                // Equal ratings compare as 0. Collections.sort is stable, so tied ideas keep their
                // response order: ratings 3.5, 4.0, 3.5 become 4.0, then the first 3.5, then the
                // second.
                return 0;
            }
        }
    }
}
