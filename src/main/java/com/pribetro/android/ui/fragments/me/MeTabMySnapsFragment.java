/*
 * Shows a user's career stats and a horizontal carousel of snaps that can be switched between five
 * categories, either for the signed-in user (no profile passed) or for the user in a passed
 * profile response. onCreateView sends the snaps request and fills the stats, and the stored snaps
 * response lets a category change rebuild the carousel without a new request. The static sPrevUser
 * is shared by all instances and decides whether the snaps request bypasses the cache. A tapped
 * snap's list and position are handed to the host, which must then be a MainFragmentActivity.
 */
package com.pribetro.android.ui.fragments.me;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.devsmart.android.ui.HorizontalListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pribetro.android.R;
import com.pribetro.android.adapter.ImageCarouselAdapter;
import com.pribetro.android.config.WSConfig;
import com.pribetro.android.data.factory.RequestFactory;
import com.pribetro.android.data.model.local.WheelItem;
import com.pribetro.android.data.model.pribetro.Snap;
import com.pribetro.android.data.model.pribetro.User;
import com.pribetro.android.data.model.pribetro.response.GetMySnapsResponse;
import com.pribetro.android.data.model.pribetro.response.GetProfileResponse;
import com.pribetro.android.data.request.RequestManager;
import com.pribetro.android.infrastructure.listener.RequestListener;
import com.pribetro.android.infrastructure.request.Request;
import com.pribetro.android.infrastructure.utils.CADMLog;
import com.pribetro.android.ui.activity.BaseFragmentActivity;
import com.pribetro.android.ui.activity.MainFragmentActivity;
import com.pribetro.android.ui.dialogfragment.WheelChooserFragment;
import com.pribetro.android.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeTabMySnapsFragment extends Fragment implements View.OnClickListener, RequestListener,
		ImageCarouselAdapter.OnSnapItemClickedListener {

	private static final String LOG_TAG = MeTabMySnapsFragment.class.getSimpleName();

	/**
	 * Bundle key for the profile response; a null value stored under it means the signed-in user's
	 * own data.
	 */
	private static final String KEY_PROFILE_RESPONSE = "key_profile_response";

	private View mFragmentView;
	/**
	 * Last snaps response; every category change reads from it.
	 */
	private GetMySnapsResponse mSnapsResponse;
	private GetProfileResponse mProfileResponse;

	private boolean mIsUserOwnData;

	private User mUserData;

	
	/**
	 * Static, so it outlives any one fragment; it holds the user id from the last created view and
	 * is compared against when deciding whether to skip the cache.
	 */
	private static String sPrevUser = null;
	
	/**
	 * Each name is both the dialog label and the value sent back on choice, and updateImagesList
	 * matches on those names; Loves selects the favorites section.
	 */
	private static enum SnapCategory {
		Live, Best, Archived, Loves, Shared
	}

	/**
	 * Returns a new instance of this fragment
	 */
	public static MeTabMySnapsFragment newInstance(GetProfileResponse profileResponse) {
		MeTabMySnapsFragment fragment = new MeTabMySnapsFragment();
		Bundle args = new Bundle();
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
		mFragmentView = inflater.inflate(R.layout.fragment_tab_me_my_snaps, container, false);

		// Add click listener to category text
		mFragmentView.findViewById(R.id.category).setOnClickListener(this);

		// Perform Get My Snaps Request
		performGetMySnapsRequest();

		// Set only after the request, so the check inside it sees the previous view's user:
		// previous "7" and current "9" skip the cache, and a second view for "9" uses it.
		sPrevUser = mUserData.getUserId();
		
		// Set User data to the UI components
		setUserData();

		return mFragmentView;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		// On becoming visible the user and profile are refreshed and the stats redrawn, but snaps
		// are not requested again.
		if (!hidden) {
			if (mIsUserOwnData) {
				mUserData = ((BaseFragmentActivity) getActivity()).getUserData();
				mProfileResponse = ((BaseFragmentActivity) getActivity()).getProfileResponse();
			} else {
				mUserData = mProfileResponse.getUser();
			}

			// Set User data to the UI components
			setUserData();
		}
	}

	@Override
	public void onDestroy() {
		mFragmentView = null;
		mSnapsResponse = null;
		mUserData = null;
		mProfileResponse = null;
		super.onDestroy();
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// RequestListener Implementation
	////////////////////////////////////////////////////////////////////////////////////////////////
	@SuppressWarnings("unchecked")
	@Override
	public <T> void onRequestFinished(Map<String, Object> extraData, int requestType, T response) {

		switch (requestType) {

		// Get my snaps
		case WSConfig.REQUEST_TYPE_GET_MY_SNAPS: {
			try {
				mSnapsResponse = (GetMySnapsResponse) response;
				// A null category shows the Live section.
				updateImagesList(null);
			} catch (Exception ex) {
				CADMLog.e(LOG_TAG, ex.getMessage());
			}
			break;
		}
		
		// User details
		case WSConfig.REQUEST_TYPE_GET_PROFILE: {
			try {
				// Redraws the stats from the current mUserData and mProfileResponse, not from this
				// response, then requests snaps again.
				setUserData();
				performGetMySnapsRequest();
			} catch (Exception ex) {
				CADMLog.e(LOG_TAG, ex.getMessage());
			}
			break;
		}
		}
	}

	@Override
	public <T> void onRequestFinishedWithErrors(int requestType, T response, String errorMessage) {
		// Errors are only logged; carousel and stats keep what they already show.
		CADMLog.e(LOG_TAG, "Finished with errors: " + errorMessage);
	}

	@Override
	public <T> void onRequestFinishedWithUnknownError(int requestType, T response, String errorMessage) {
		CADMLog.e(LOG_TAG, "Finished with unknown error: " + errorMessage);
	};

	@Override
	public void onRequestConnectionError(int requestType, String errorMessage) {
		CADMLog.e(LOG_TAG, "Connection error: " + errorMessage);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.category: {
			// The categories are a fixed enum, so the dialog opens with no request.
			displayCategoriesDialog();
		}
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// OnSnapItemClickedListener Implementation
	////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onSnapItemClick(int position, List<Snap> snaps) {
		((MainFragmentActivity) getActivity()).openSnapViewFragment(position, snaps);
	}

	private void setUserData() {
		try {

			// The created date is parsed first with the date_format resource pattern; if that
			// fails, the exception skips every setText below, so none of the stats change.
			String createdDate = DateFormat.getDateFormat(getActivity()).format(
					Utils.convertStringToDate(mUserData.getCreatedDate(), getResources().getString(
							R.string.date_format)));

			((TextView) mFragmentView.findViewById(R.id.skill_level_value)).setText(mUserData.getSkillLevel());
			((TextView) mFragmentView.findViewById(R.id.career_points_value)).setText(String.valueOf(mProfileResponse
					.getRanks().getPointsSinceStartDate().getUserPoints()));
			((TextView) mFragmentView.findViewById(R.id.career_points_since)).setText("(since " + createdDate + ")");
			((TextView) mFragmentView.findViewById(R.id.avg_rating_value)).setText(String.format("%.2f",
					(Double.parseDouble(mUserData.getScoreAvgCareer()))));

		} catch (Exception ex) {
			CADMLog.e(LOG_TAG, ex.getMessage());
		}
	}

	/**
	 * Performs Get My Snaps Request
	 */
	private void performGetMySnapsRequest() {
		try {
			RequestManager requestManager = ((BaseFragmentActivity) getActivity()).mRequestManager;
			RequestQueue requestQueue = requestManager.getRequestQueue();
			// Only the api key is set; every other request argument is null.
			Request request = RequestFactory.buildGetMySnapsRequest(mUserData.getApiKey(), null, null, null, null,
					null, null, null, null, null, null, null);
			
			// Skip cache only if this is different user from previous user
			Map<String, Object> extraData = new HashMap<String, Object>();
			
			// With sPrevUser null, equalsIgnoreCase(null) is false, so the cache is skipped; a
			// null user id throws, is logged, and no request is sent.
			if (!mUserData.getUserId().equalsIgnoreCase(sPrevUser)) {
				extraData.put("extraDataSkipCache", new Boolean(true));
			} else {
				extraData.put("extraDataSkipCache", new Boolean(false));
			}
			requestManager.performRequest(extraData, request, requestQueue, this);
		} catch (Exception ex) {
			CADMLog.e(LOG_TAG, ex.getMessage());
		}
	}

	/**
	 * Initializes the carousel and updates it
	 * 
	 * @param category
	 */
	private void updateImagesList(String category) {
		// Without a response nothing is drawn, so a category chosen before the snaps arrive has no
		// effect.
		if (mSnapsResponse == null) {
			CADMLog.e(LOG_TAG, "No Data");
		} else {
			List<Snap> snaps = new ArrayList<Snap>();
			// A null or empty category means Live; a missing section or an unmatched name leaves
			// the empty list, which clears the carousel.
			if (TextUtils.isEmpty(category) || TextUtils.equals(category, SnapCategory.Live.name())) {
				if (mSnapsResponse.getLive() != null) {
					snaps = mSnapsResponse.getLive().getSnaps();
				}
			} else {
				if (TextUtils.equals(category, SnapCategory.Best.name())) {
					if (mSnapsResponse.getBest() != null) {
						snaps = mSnapsResponse.getBest().getSnaps();
					}
				} else if (TextUtils.equals(category, SnapCategory.Archived.name())) {
					if (mSnapsResponse.getArchived() != null) {
						snaps = mSnapsResponse.getArchived().getSnaps();
					}
				} else if (TextUtils.equals(category, SnapCategory.Loves.name())) {
					if (mSnapsResponse.getFavorites() != null) {
						snaps = mSnapsResponse.getFavorites().getSnaps();
					}
				} else if (TextUtils.equals(category, SnapCategory.Shared.name())) {
					if (mSnapsResponse.getShared() != null) {
						snaps = mSnapsResponse.getShared().getSnaps();
					}
				}
			}

			HorizontalListView horizontalListView = (HorizontalListView) mFragmentView.findViewById(R.id.hlistview);
			ImageLoader imageLoader = ((BaseFragmentActivity) getActivity()).mImageLoader;
			DisplayImageOptions displayImageOptions = ((BaseFragmentActivity) getActivity()).mDisplayImageOptions;

			// A new adapter is built on each call with this fragment as click listener, so snap
			// taps reach onSnapItemClick.
			ImageCarouselAdapter imagesAdapter = new ImageCarouselAdapter(getActivity(),
					R.layout.list_item_image_carousel, snaps, imageLoader, displayImageOptions);
			imagesAdapter.setSnapItemClickedListener(this);
			horizontalListView.setAdapter(imagesAdapter);
		}
	}

	/**
	 * Shows the dialog to filter snaps by category
	 */
	private void displayCategoriesDialog() {
		try {
			String tag = "CategoriesDialog";
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			// An earlier dialog with the same tag is removed in the same transaction, so repeated
			// taps don't stack two choosers.
			Fragment prev = getChildFragmentManager().findFragmentByTag(tag);
			if (prev != null) {
				ft.remove(prev);
			}
			ft.addToBackStack(null);

			// Create and show the dialog.
			List<WheelItem> items = new ArrayList<WheelItem>();
			// Items follow enum order, Live first, with label and value both the enum name.
			for (SnapCategory category : SnapCategory.values()) {
				items.add(new WheelItem(category.name(), category.name()));
			}
			// The title is null; only the done and cancel labels come from resources.
			WheelChooserFragment actionsDialog = WheelChooserFragment.newInstance(items, null, getResources()
					.getString(R.string.snaps_choose_category_done), getResources().getString(
					R.string.snaps_choose_category_cancel));
			actionsDialog.setOnItemChosenListener(new WheelChooserFragment.OnItemChosenListener() {

				@Override
				public void onItemChosen(String text, String value) {
					updateImagesList(value);
				}
			});
			actionsDialog.show(ft, tag);
		} catch (Exception ex) {
			CADMLog.e(LOG_TAG, ex.getMessage());
		}
	}
}
