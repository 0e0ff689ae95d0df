/*
 * Walks the user down a location tree on a single wheel: first the country list, then one
 * server-supplied level of child locations at a time. It ends when a chosen item has no children
 * or the user taps Done. onCreateView fires the countries request. Each successful location
 * response is pushed onto mLocationDictionary and shown, and Prev pops a level, so the shown
 * levels behave as a stack indexed by mLevelCounter. Wheel changes keep mSelectedText,
 * mSelectedValue and mSelectedPlaceType in step with the highlighted item, and Done is offered
 * only when that item's place type is "locality". The final text and value go to the parent
 * MeTabAboutMeFragment through setLocationResult.
 */
package com.pribetro.android.ui.fragments.me;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.android.volley.RequestQueue;
import com.pribetro.android.R;
import com.pribetro.android.config.WSConfig;
import com.pribetro.android.data.factory.RequestFactory;
import com.pribetro.android.data.model.local.WheelItem;
import com.pribetro.android.data.model.pribetro.Country;
import com.pribetro.android.data.model.pribetro.Location;
import com.pribetro.android.data.model.pribetro.response.GetCountriesResponse;
import com.pribetro.android.data.model.pribetro.response.GetLocationResponse;
import com.pribetro.android.data.request.RequestManager;
import com.pribetro.android.infrastructure.listener.RequestListener;
import com.pribetro.android.infrastructure.request.Request;
import com.pribetro.android.infrastructure.utils.CADMLog;
import com.pribetro.android.ui.activity.BaseFragmentActivity;
import com.pribetro.android.ui.widgets.wheel.AbstractWheelTextAdapter;
import com.pribetro.android.ui.widgets.wheel.OnWheelChangedListener;
import com.pribetro.android.ui.widgets.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChooseLocationFragment extends DialogFragment implements
		RequestListener, OnWheelChangedListener, View.OnClickListener {

	private static final String LOG_TAG = ChooseLocationFragment.class
			.getSimpleName();

	// constants
	private final static String LOCAL_TYPE_FOR_DONE = "locality";

	// fields
	private List<Country> mCountries;
	/**
	 * Holds one list per fetched level and always has mLevelCounter + 1 entries. Example:
	 * countries shown gives -1 and an empty list; one Next gives 0 and one list; a second Next
	 * gives 1 and two lists.
	 */
	private List<List<Location>> mLocationDictionary;
	private int mLevelCounter = -1;
	private String mSelectedText;
	private String mSelectedValue;
	/**
	 * Null at country level, because country items carry no place type. This keeps Done hidden
	 * there.
	 */
	private String mSelectedPlaceType;

	// ui
	private ProgressBar mProgress;
	private WheelView mWheelView;
	private View mPanelButtons;
	private Button mButtonNext;
	private Button mButtonPrev;
	private Button mButtonDone;

	/** Factory methods start **/

	public static ChooseLocationFragment newInstance() {

		ChooseLocationFragment fragment = new ChooseLocationFragment();
		return fragment;
	}

	/** Factory methods end **/

	/** Lifecycle methods start **/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Dialog);
		setCancelable(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (getDialog() != null) {
			getDialog().setCanceledOnTouchOutside(true);
		}

		// one list per tree level,
		// index points directly to the list of current displayed location
		mLocationDictionary = new ArrayList<List<Location>>();

		View fragmentView = inflater.inflate(R.layout.fragment_choose_location,
				container, false);
		mWheelView = (WheelView) fragmentView.findViewById(R.id.wheel);
		mProgress = (ProgressBar) fragmentView.findViewById(R.id.progress);
		mPanelButtons = fragmentView.findViewById(R.id.panel_buttons);
		mButtonPrev = (Button) fragmentView.findViewById(R.id.btn_prev);
		mButtonDone = (Button) fragmentView.findViewById(R.id.btn_done);
		mButtonNext = (Button) fragmentView.findViewById(R.id.btn_next);

		mWheelView.addChangingListener(this);
		mButtonPrev.setOnClickListener(this);
		mButtonDone.setOnClickListener(this);
		mButtonNext.setOnClickListener(this);

		// start performing request
		performRequest(null);

		return fragmentView;
	}

	@Override
	public void onDestroy() {
		mCountries = null;
		mLocationDictionary = null;
		mWheelView = null;
		mProgress = null;
		mPanelButtons = null;
		mButtonPrev = null;
		mButtonDone = null;
		mButtonNext = null;

		super.onDestroy();
	}

	/** Lifecycle methods end **/

	/* RequestListener Callbacks */
	@Override
	public <T> void onRequestFinished(Map<String, Object> extraData,
			int requestCode, T payload) {
		try {
			switch (requestCode) {
			case WSConfig.REQUEST_TYPE_GET_COUNTRIES:
				// Done stays hidden for countries, since they have no place type.
				mCountries = ((GetCountriesResponse) payload).getCountries();
				toggleViews(false, false);
				displayCountries();
				break;
			case WSConfig.REQUEST_TYPE_GET_LOCATION:
				GetLocationResponse locationResponse = (GetLocationResponse) payload;

				// check if location has children
				if (locationResponse == null
						|| locationResponse.getChildren() == null
						|| locationResponse.getChildren().size() == 0) {
					// No children means the item picked on the wheel is a leaf. It becomes the
					// result with the text and value last selected.
					setDialogResult();
				} else {
					// Counter and list grow together, keeping get(mLevelCounter) on the newest
					// level.
					mLevelCounter++;
					mLocationDictionary.add(new ArrayList<Location>(
							locationResponse.getChildren()));

					toggleViews(false, false);
					displayLocation();
				}
				break;
			}
		} catch (Exception e) {
			CADMLog.e(LOG_TAG, e.getMessage());
		}
	}

	@Override
	public <T> void onRequestFinishedWithErrors(int requestCode, T payload,
			String errorMessage) {
		// Failures are logged, and the wheel and buttons of the level shown come back, so Next can
		// be tried again.
		CADMLog.e(LOG_TAG, "Finished with errors: " + errorMessage);
		toggleViews(false, TextUtils.equals(mSelectedPlaceType, LOCAL_TYPE_FOR_DONE));
	}

	@Override
	public <T> void onRequestFinishedWithUnknownError(int requestCode,
			T payload, String errorMessage) {
		CADMLog.e(LOG_TAG, "Finished with unknown error: " + errorMessage);
		toggleViews(false, TextUtils.equals(mSelectedPlaceType, LOCAL_TYPE_FOR_DONE));
	}

	@Override
	public void onRequestConnectionError(int requestCode, String errorMessage) {
		CADMLog.e(LOG_TAG, "Connection error: " + errorMessage);
		toggleViews(false, TextUtils.equals(mSelectedPlaceType, LOCAL_TYPE_FOR_DONE));
	}

	/* OnWheelChangedListener Callbacks */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// getItemValue below sets the adapter's mIndex to newValue. That makes getPlaceType at the
		// end of this method read the type of the newly highlighted item.
		WheelAdapter adapter = (WheelAdapter) wheel.getViewAdapter();
		CharSequence text = adapter.getItemText(newValue);
		CharSequence value = adapter.getItemValue(newValue);

		if (text != null) {
			mSelectedText = text.toString();
		}

		if (value != null) {
			mSelectedValue = value.toString();
		}

		mSelectedPlaceType = adapter.getPlaceType();
		toggleViews(false, TextUtils.equals(mSelectedPlaceType,
				LOCAL_TYPE_FOR_DONE));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_prev:
			// first level back are countries
			if (mLevelCounter <= 0) {
				// we are at level 0 -> one more back will return counties
				if (mLevelCounter == 0) {
					mLocationDictionary.remove(mLevelCounter);
					mLevelCounter--;
				}
				displayCountries();
			} else {
				mLocationDictionary.remove(mLevelCounter);
				mLevelCounter--;
				displayLocation();
			}
			break;
		case R.id.btn_done:
			// return selected location
			setDialogResult();
			break;
		// If mSelectedValue is still null because countries never loaded, performRequest(null)
		// asks for countries again instead of a location level.
		case R.id.btn_next:
			// perform request to next level, value will be automatically updated
			// on wheel changing
			performRequest(mSelectedValue);
			break;
		}
	}

	/** Private methods start **/

	private void performRequest(String locationId) {
		try {
			RequestManager requestManager = ((BaseFragmentActivity) getActivity()).mRequestManager;
			RequestQueue queue = requestManager.getRequestQueue();
			Request request = null;

			// request type is depending on received parameter,
			// if parameter is null meaning: user requests countries, else: user
			// requests next level location
			if (locationId == null) {
				request = RequestFactory.buildGetCountriesRequest(null);
			} else {
				request = RequestFactory.buildGetLocationRequest(null, null,
						locationId, null, null, null);
				// Only location requests switch to the progress view. The countries request leaves
				// the views as the layout inflated them.
				toggleViews(true, false);
			}

			requestManager.performRequest(null, request, queue, this);
		} catch (Exception e) {
			CADMLog.e(LOG_TAG, e.getMessage());
		}
	}

	private void displayCountries() {
		try {
			List<WheelItemLocation> wheelList = new ArrayList<WheelItemLocation>();
			// The selection is seeded from item 0 so Next has a value before any wheel change
			// arrives. An empty list leaves the previous selection untouched, and a null
			// mCountries throws into the catch.
			for (int i = 0; i < mCountries.size(); i++) {
				if (i == 0) {
					mSelectedValue = mCountries.get(i).getLocationId();
					mSelectedText = mCountries.get(i).getCountry();
				}

				// The null place type marks countries. onChanged passes it to TextUtils.equals,
				// which returns false, so Done stays hidden.
				wheelList.add(new WheelItemLocation(mCountries.get(i)
						.getCountry(), mCountries.get(i).getLocationId(), null));
			}

			// set wheel adapter
			WheelAdapter adapter = new WheelAdapter(getActivity(), wheelList);
			mWheelView.setViewAdapter(adapter);
			mWheelView.setCurrentItem(0);
		} catch (Exception e) {
			CADMLog.e(LOG_TAG, e.getMessage());
		}
	}

	private void displayLocation() {
		try {
			List<WheelItemLocation> wheelList = new ArrayList<WheelItemLocation>();
			// Needs mLevelCounter >= 0. At -1 the get throws and the catch only logs.
			List<Location> locationList = mLocationDictionary
					.get(mLevelCounter);
			for (int i = 0; i < locationList.size(); i++) {
				if (i == 0) {
					mSelectedValue = String.valueOf(locationList.get(i)
							.getLocationId());
					mSelectedText = locationList.get(i).getName();
					// The first item's type decides whether Done shows before the user moves the
					// wheel.
					toggleViews(
							false,
							TextUtils.equals(locationList.get(i)
									.getPlaceType(), LOCAL_TYPE_FOR_DONE));
				}

				wheelList.add(new WheelItemLocation(locationList.get(i)
						.getName(), String.valueOf(locationList.get(i)
						.getLocationId()), locationList.get(i).getPlaceType()));
			}

			// set wheel adapter
			WheelAdapter adapter = new WheelAdapter(getActivity(), wheelList);
			mWheelView.setViewAdapter(adapter);
			mWheelView.setCurrentItem(0);
		} catch (Exception e) {
			CADMLog.e(LOG_TAG, e.getMessage());
		}
	}

	private void setDialogResult() {
		try {
			// Closes first, then hands the result to the parent. The parent must be a
			// MeTabAboutMeFragment; otherwise the cast throws and only a log follows.
			getDialog().dismiss();
			((MeTabAboutMeFragment) getParentFragment()).setLocationResult(
					mSelectedText, mSelectedValue);
		} catch (Exception e) {
			CADMLog.e(LOG_TAG, e.getMessage());
		}
	}

	/**
	 * loading=true leaves only the progress bar visible. Otherwise the wheel, Prev and Next show,
	 * and Done depends on displayDone.
	 */
	private void toggleViews(boolean loading, boolean displayDone) {
		try {
			// display/hide ui depending on result of previous request
			if (loading) {
				mProgress.setVisibility(View.VISIBLE);
				mPanelButtons.setVisibility(View.GONE);
				mWheelView.setVisibility(View.GONE);
				mButtonPrev.setVisibility(View.GONE);
				mButtonDone.setVisibility(View.GONE);
				mButtonNext.setVisibility(View.GONE);
			} else {
				mProgress.setVisibility(View.GONE);
				mPanelButtons.setVisibility(View.VISIBLE);
				mWheelView.setVisibility(View.VISIBLE);
				mButtonPrev.setVisibility(View.VISIBLE);
				mButtonNext.setVisibility(View.VISIBLE);
				if (displayDone) {
					mButtonDone.setVisibility(View.VISIBLE);
				} else {
					mButtonDone.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			CADMLog.e(LOG_TAG, e.getMessage());
		}
	}

	/** Private methods end **/

	/** Inner classes start **/

	// custom item for wheel
	private static class WheelItemLocation extends WheelItem {

		/** Constructor start **/

		public WheelItemLocation(String text, String value, String placeType) {
			// Extends the text/value pair of WheelItem with the server's place type, which drives
			// the Done button.
			super(text, value);
			this.placeType = placeType;
		}

		/** Constructor end **/

		/** Getters/Setters start **/

		public String getPlaceType() {
			return placeType;
		}

		/** Getters/Setters end **/

		private String placeType;

	}

	// custom adapter for wheel
	private static class WheelAdapter extends AbstractWheelTextAdapter {

		/** Constructor start **/

		public WheelAdapter(Context context, List<WheelItemLocation> list) {
			super(context);
			this.mList = list;
		}

		/** Constructor end **/

		/* WheelViewAdapter Callbacks */
		@Override
		public int getItemsCount() {
			return mList.size();
		}

		@Override
		public CharSequence getItemText(int index) {
			// Records the last index asked for, because getPlaceType takes no index and reads this
			// one.
			mIndex = index;
			return mList.get(index).getText();
		}

		@Override
		protected CharSequence getItemValue(int index) {
			mIndex = index;
			return mList.get(index).getValue();
		}

		// place type of the item last requested by index
		public String getPlaceType() {
			// The result depends on call order: it reflects whichever index getItemText or
			// getItemValue saw last. This may be an item the wheel was drawing rather than the one
			// selected.
			return mList.get(mIndex).getPlaceType();
		}

		private List<WheelItemLocation> mList;
		private int mIndex;

	}

	/** Inner classes end **/

}
