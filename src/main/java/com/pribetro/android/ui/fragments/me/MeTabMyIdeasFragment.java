/*
 * Shows a sortable, category-filterable list of missions and ideas, either for the signed-in user
 * (when no profile response was passed in the arguments) or for the user inside a passed profile
 * response. onCreate works out which user applies, onCreateView sends the mission-ideas request,
 * and onRequestFinished builds the adapter once the response arrives. A filter tap disables the
 * filter button. Categories are fetched on the first tap and kept in mCategories, and the button
 * is enabled again once the dialog attempt ends or any request fails. The host must be a
 * BaseFragmentActivity, since user data, profile and request manager are read from it.
 */
package com.pribetro.android.ui.fragments.me;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.pribetro.android.R;
import com.pribetro.android.adapter.IdeasAdapter;
import com.pribetro.android.adapter.IdeasComparator;
import com.pribetro.android.config.WSConfig;
import com.pribetro.android.data.factory.RequestFactory;
import com.pribetro.android.data.model.local.WheelItem;
import com.pribetro.android.data.model.pribetro.Category;
import com.pribetro.android.data.model.pribetro.Idea;
import com.pribetro.android.data.model.pribetro.User;
import com.pribetro.android.data.model.pribetro.response.GetCategoriesResponse;
import com.pribetro.android.data.model.pribetro.response.GetMissionIdeasResponse;
import com.pribetro.android.data.model.pribetro.response.GetProfileResponse;
import com.pribetro.android.data.request.RequestManager;
import com.pribetro.android.infrastructure.listener.RequestListener;
import com.pribetro.android.infrastructure.request.Request;
import com.pribetro.android.infrastructure.utils.CADMLog;
import com.pribetro.android.ui.activity.BaseFragmentActivity;
import com.pribetro.android.ui.dialogfragment.WheelChooserFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeTabMyIdeasFragment extends Fragment implements View.OnClickListener, RequestListener {

	private static final String LOG_TAG = MeTabMyIdeasFragment.class.getSimpleName();

	/**
	 * Bundle key for the profile response; a null value stored under it marks the fragment as
	 * showing the signed-in user's own ideas.
	 */
	private static final String KEY_PROFILE_RESPONSE = "key_profile_response";

	private View mFragmentView;
	private GetProfileResponse mProfileResponse;
	private IdeasAdapter mIdeasAdapter;
	/**
	 * True when no profile response was passed, so user and profile come from the hosting activity
	 * and the ideas request carries a null user id.
	 */
	private boolean mIsUserOwnData;
	
	private User mUserData;

	/**
	 * Categories from the first categories response; while null, a filter tap sends the request
	 * instead of opening the dialog directly.
	 */
	private List<Category> mCategories;

	/**
	 * Returns a new instance of this fragment
	 */
	public static MeTabMyIdeasFragment newInstance(GetProfileResponse profileResponse) {
		MeTabMyIdeasFragment fragment = new MeTabMyIdeasFragment();
		Bundle args = new Bundle();
		// profileResponse may be null, and onCreate reads that null as own data.
		args.putSerializable(KEY_PROFILE_RESPONSE, profileResponse);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mProfileResponse = (GetProfileResponse) getArguments().getSerializable(KEY_PROFILE_RESPONSE);
		mIsUserOwnData = (mProfileResponse == null);
		
		if (mIsUserOwnData) {
			// For own data both user and profile come from the activity; otherwise the user is
			// taken out of the passed profile.
			mUserData = ((BaseFragmentActivity) getActivity()).getUserData();
			mProfileResponse = ((BaseFragmentActivity) getActivity()).getProfileResponse();
		} else {
			mUserData = mProfileResponse.getUser();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mFragmentView = inflater.inflate(R.layout.fragment_tab_me_my_ideas, container, false);

		// Latest starts selected because initIdeasList always sorts a new adapter by Latest.
		mFragmentView.findViewById(R.id.sort_latest).setSelected(true);
		mFragmentView.findViewById(R.id.sort_latest).setOnClickListener(this);
		mFragmentView.findViewById(R.id.sort_leading).setOnClickListener(this);

		mFragmentView.findViewById(R.id.filter).setOnClickListener(this);

		// Perform Get Mission Ideas Request
		String apiKey = mUserData.getApiKey();
		// Own data sends a null user id; a foreign profile sends that user's id.
		performGetMissionIdeasRequest(apiKey, mIsUserOwnData ? null : mUserData.getUserId());

		return mFragmentView;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Only the cached user and profile are refreshed when the fragment becomes visible; no new
		// ideas request is sent, so the list keeps what onCreateView loaded.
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
		mFragmentView = null;
		mIdeasAdapter = null;
		mUserData = null;
		mProfileResponse = null;
		mCategories = null;
		super.onDestroy();
	}

	/**
	 * Performs Get Mission Ideas Request
	 * 
	 * @param userId
	 */
	private void performGetMissionIdeasRequest(String apiKey, String userId) {
		// Results come back to this fragment through the RequestListener callbacks below.
		RequestManager requestManager = ((BaseFragmentActivity) getActivity()).mRequestManager;
		Map<String, Object> extraData = new HashMap<String, Object>(1);
		RequestQueue requestQueue = requestManager.getRequestQueue();
		Request request = RequestFactory.buildGetMissionIdeasRequest(apiKey, userId, null);

		// Skip cache only if we are asking for different user ideas than the
		// last time OR if no user has requested ideas before
		String lastUser = RequestFactory.getLastUserRequestingIdeas();
		// Traced: last "42" and userId "42" use the cache; last "42" and userId null skip it,
		// since equalsIgnoreCase(null) is false; no last user skips it. Because own data stores
		// null at the next step, two own-data requests in a row both skip the cache.
		boolean shouldSkipCache;
		if (lastUser != null) {
			if (!lastUser.equalsIgnoreCase(userId)) {
				shouldSkipCache = true;
			} else {
				shouldSkipCache = false;
			}
		} else {
			shouldSkipCache = true;
		}
		// Recorded before the request is sent, so the next call compares against this user even if
		// this request fails.
		RequestFactory.setLastUserRequestingIdeas(userId);
		extraData.put("extraDataSkipCache", shouldSkipCache);
		requestManager.performRequest(extraData, request, requestQueue, this);
	}

	/**
	 * Performs Ideas Get Categories Request
	 */
	private void performGetCategoriesRequest() {
		RequestManager requestManager = ((BaseFragmentActivity) getActivity()).mRequestManager;
		RequestQueue requestQueue = requestManager.getRequestQueue();
		Request request = RequestFactory.buildGetCategoriesRequest(null);
		// No extra data, so no skip-cache flag goes with the categories request.
		requestManager.performRequest(null, request, requestQueue, this);
	}

	/**
	 * Creates the missions + ideas list
	 * 
	 * @param missionIdeasResponse
	 */
	private void initIdeasList(GetMissionIdeasResponse missionIdeasResponse) {
		// Any exception while building, such as a null list from one of the response getters
		// breaking a for-each loop, is logged and leaves the previous adapter in place.
		try {
			if (missionIdeasResponse == null) {
				CADMLog.e(LOG_TAG, "No Data");
			} else {
				ListView ideasList = (ListView) mFragmentView.findViewById(R.id.list_ideas);
				// The empty view shows while the adapter has no items, including when every list
				// in the response is empty.
				ideasList.setEmptyView(mFragmentView.findViewById(android.R.id.empty));

				// Appended as active missions, past missions, active ideas, then past ideas; each
				// item's type is set from the list it came from, overwriting whatever type it
				// carried.
				ArrayList<Idea> dataSet = new ArrayList<Idea>();

				// Active Missions
				for (Idea mission : missionIdeasResponse.getMissions()) {
					mission.setIdeaType(Idea.IdeaType.Mission);
					dataSet.add(mission);
				}

				// Past Missions
				for (Idea mission : missionIdeasResponse.getPastMissions()) {
					mission.setIdeaType(Idea.IdeaType.Mission);
					dataSet.add(mission);
				}

				// Active Ideas
				for (Idea idea : missionIdeasResponse.getIdeas()) {
					idea.setIdeaType(Idea.IdeaType.Idea);
					dataSet.add(idea);
				}

				// Past Ideas
				for (Idea idea : missionIdeasResponse.getPastIdeas()) {
					idea.setIdeaType(Idea.IdeaType.Idea);
					dataSet.add(idea);
				}

				mIdeasAdapter = new IdeasAdapter(getActivity(), R.layout.list_item_idea, dataSet);
				// The append order only matters until this sort, which matches the button selected
				// in onCreateView.
				mIdeasAdapter.sort(IdeasComparator.CompareField.Latest);
				ideasList.setAdapter(mIdeasAdapter);
			}

		} catch (Exception e) {
			CADMLog.e(LOG_TAG, e.getMessage());
		}
	}

	/**
	 * Shows the dialog to filter ideas by category
	 */
	private void displayCategoriesDialog() {
		try {
			String tag = "CategoriesDialog";
			// An earlier dialog with the same tag is removed in the same transaction, so repeated
			// taps don't stack two choosers.
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			Fragment prev = getChildFragmentManager().findFragmentByTag(tag);
			if (prev != null) {
				ft.remove(prev);
			}
			ft.addToBackStack(null);

			// Create and show the dialog.
			List<WheelItem> items = new ArrayList<WheelItem>();
			
			// First entry is the all-categories choice, whose empty value clears the filter.
			// Category entries carry the category id as a string, and that value is what gets
			// passed to the adapter filter.
			items.add(new WheelItem(getResources().getString(R.string.ideas_ranking_category_all), ""));
			// Reached only after mCategories has been set; if the response held a null list, the
			// exception is logged below and no dialog opens.
			for (int i = 0; i < mCategories.size(); i++) {
				items.add(new WheelItem(mCategories.get(i).getName(), String.valueOf(mCategories.get(i).getCategory_id())));
			}
			
			WheelChooserFragment actionsDialog = WheelChooserFragment.newInstance(
					
					items,
					
					getResources().getString(R.string.ideas_choose_category_dialog_title),
					getResources().getString(R.string.ideas_choose_category_done),
					getResources().getString(R.string.ideas_choose_category_cancel));
			
			actionsDialog.setOnItemChosenListener(new WheelChooserFragment.OnItemChosenListener() {

				@Override
				public void onItemChosen(String text, String value) {
					if (mIdeasAdapter != null) {
						// android.widget.Filter runs asynchronously; the completion callback is
						// empty, so nothing else reacts when filtering ends.
						mIdeasAdapter.getFilter().filter(value, new Filter.FilterListener() {

							@Override
							public void onFilterComplete(int count) {
							}
						});
					}
				}
			});
			
			actionsDialog.show(ft, tag);
			
		} catch (Exception ex) {
			CADMLog.e(LOG_TAG, ex.getMessage());
		} finally {
			// Runs on success and on failure, so the button disabled in onClick is always enabled
			// again once the dialog attempt ends.
			toggleFilterButton(true);
		}
	}

	private void toggleFilterButton(boolean enable) {
		mFragmentView.findViewById(R.id.filter).setEnabled(enable);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// RequestListener Implementation
	////////////////////////////////////////////////////////////////////////////////////////////////
	@SuppressWarnings("unchecked")
	@Override
	public <T> void onRequestFinished(Map<String, Object> extraData, int requestType, T response) {

		// Dispatches by request type; any other type is ignored.
		switch (requestType) {

		// Get mission ideas
		case WSConfig.REQUEST_TYPE_GET_MISSION_IDEAS: {
			try {
				initIdeasList((GetMissionIdeasResponse) response);
			} catch (Exception ex) {
				CADMLog.e(LOG_TAG, ex.getMessage());
			}
			break;
		}
		// Get categories
		case WSConfig.REQUEST_TYPE_GET_CATEGORIES: {
			try {
				mCategories = ((GetCategoriesResponse) response).getCategories();
				// Storing the categories first means later filter taps skip the request.
				displayCategoriesDialog();
			} catch (Exception ex) {
				CADMLog.e(LOG_TAG, ex.getMessage());
			}
			break;
		}
		}
	}

	@Override
	public <T> void onRequestFinishedWithErrors(int requestType, T response, String errorMessage) {
		CADMLog.e(LOG_TAG, "Finished with errors: " + errorMessage);
		// Any failed request enables the filter button again, including a failed ideas request,
		// because the button may have been disabled while waiting for categories.
		toggleFilterButton(true);
	}

	@Override
	public <T> void onRequestFinishedWithUnknownError(int requestType, T response, String errorMessage) {
		CADMLog.e(LOG_TAG, "Finished with unknown error: " + errorMessage);
		toggleFilterButton(true);
	};

	@Override
	public void onRequestConnectionError(int requestType, String errorMessage) {
		CADMLog.e(LOG_TAG, "Connection error: " + errorMessage);
		toggleFilterButton(true);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// OnClickListener Implementation
	////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onClick(View item) {
		switch (item.getId()) {
		case R.id.sort_latest: {
			// Sorting and highlighting only happen once the adapter exists; a tap before the ideas
			// response arrives does nothing.
			if (mIdeasAdapter != null) {
				mIdeasAdapter.sort(IdeasComparator.CompareField.Latest);
				item.setSelected(true);
				mFragmentView.findViewById(R.id.sort_leading).setSelected(false);
			}
			break;
		}
		case R.id.sort_leading: {
			if (mIdeasAdapter != null) {
				mIdeasAdapter.sort(IdeasComparator.CompareField.Leading);
				item.setSelected(true);
				mFragmentView.findViewById(R.id.sort_latest).setSelected(false);
			}
			break;
		}

		case R.id.filter: {
			// Stays disabled until the dialog is shown or a request fails, which keeps repeated
			// taps from sending several categories requests.
			toggleFilterButton(false);
			if (mCategories == null) {
				performGetCategoriesRequest();
			} else {
				displayCategoriesDialog();
			}
			break;
		}
		}
	}
}
