package com.pribetro.android.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelScrollListener;

import com.android.volley.RequestQueue;
import com.pribetro.android.R;
import com.pribetro.android.config.WSConfig;
import com.pribetro.android.data.factory.RequestFactory;
import com.pribetro.android.data.model.local.SpinnerTabItem;
import com.pribetro.android.data.model.pribetro.Category;
import com.pribetro.android.data.model.pribetro.response.GetCategoriesResponse;
import com.pribetro.android.data.request.RequestManager;
import com.pribetro.android.enums.GlobalEnum;
import com.pribetro.android.infrastructure.listener.RequestListener;
import com.pribetro.android.infrastructure.request.Request;
import com.pribetro.android.infrastructure.utils.CADMLog;
import com.pribetro.android.ui.activity.BaseFragmentActivity;
import com.pribetro.android.ui.activity.MainFragmentActivity;
import com.pribetro.android.ui.widget.TabSpinnerView;
import com.pribetro.android.ui.widget.TitleBar;
import com.pribetro.android.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Form for posting a new idea under a category picked on a wheel. The casts assume it is a child
 * of NewIdeasFragment inside a BaseFragmentActivity, and a MainFragmentActivity when points are
 * awarded.
 */
public class AddNewIdeaFragment extends Fragment implements RequestListener, View.OnClickListener, TextWatcher {
	private final static String LOG_TAG = AddNewIdeaFragment.class.getSimpleName();

	private ProgressDialog mProgressDialog;
	private TabSpinnerView mTabSpinnerCategories;
	private TextView mTextRemaining;
	private EditText mTextIdea;
	private Button mBtnDone;
	
	/**
	 * Index into the parent's category list. It stays 0, the first category, until a wheel scroll
	 * finishes.
	 */
	private int mChosenTabIndex;
	
	public static AddNewIdeaFragment newInstance() {
		AddNewIdeaFragment fragmnet = new AddNewIdeaFragment();

		return fragmnet;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Initialize reference to the progress dialog
	    mProgressDialog = new ProgressDialog(getActivity());
	    // Not cancelable, so the user cannot close it while a request runs. Only
	    // toggleProgressDialog(false) closes it.
	    mProgressDialog.setCancelable(false);
	    mProgressDialog.setMessage(getResources().getString(R.string.loading));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the XML layout
		View fragmentView = inflater.inflate(R.layout.fragment_add_new_idea, container, false);
		
		TitleBar titleBar = new TitleBar(inflater);
		((FrameLayout)fragmentView.findViewById(R.id.topbar_container)).addView(titleBar.getTitleBarView());
		titleBar.setTitle(getResources().getString(R.string.tab_new_ideas_add_idea_title_bar));
		titleBar.setLeftButton(View.GONE, 0);
		titleBar.setRightButton(View.GONE, 0);
		
		// Initialize UI
		mTabSpinnerCategories = (TabSpinnerView) fragmentView.findViewById(R.id.mission_categories_spinner);
		mTextRemaining = (TextView) fragmentView.findViewById(R.id.text_remaining_chars);
		mTextIdea = (EditText) fragmentView.findViewById(R.id.text_idea);
		mBtnDone = (Button) fragmentView.findViewById(R.id.button_done);
		
		// Seeded with 0 because the field starts empty. afterTextChanged then replaces it with the
		// current text length.
		mTextRemaining.setText(String.format(getResources().getString(R.string.tab_new_ideas_add_idea_remaining), 0));
		
		mTextIdea.addTextChangedListener(this);
		mBtnDone.setOnClickListener(this);
		
		// Categories are cached in the parent, so only a visit with no cached list fetches them.
		// An empty list is not null, so it counts as cached and is not fetched again.
		List<Category> categories = ((NewIdeasFragment)getParentFragment()).getCategories();
		if (categories == null) {
			performGetCategoriesRequest();
		} 
		else {
			// Set tab spinner data and display it
			setTabSpinnerData(categories);
		}
		
		return fragmentView;
	}
	
	@Override
	public void onDestroy() {
		// The dialog is dismissed and nulled, so toggleProgressDialog does nothing for responses
		// that arrive after destruction.
		toggleProgressDialog(false);
		mProgressDialog = null;
		mTabSpinnerCategories = null;
		mTextRemaining = null;
		mTextIdea = null;
		mBtnDone = null;
		
		super.onDestroy();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T> void onRequestFinished(Map<String, Object> extraData, int requestType, T object) {
		try {
			// Dismissed before the switch for every request type, so the dialog closes even if the
			// handling below throws.
			toggleProgressDialog(false);

			switch(requestType) {
			// Get categories request
			case WSConfig.REQUEST_TYPE_GET_CATEGORIES:
				// Storing the list in the parent lets later instances of this fragment skip the
				// fetch.
				try {
					// Get the categories
					List<Category> categories = ((GetCategoriesResponse)object).getCategories();

					// Store the categories into the parent fragment
					((NewIdeasFragment)getParentFragment()).setCategories(categories);
					
					// Set tab spinner data and display it
					setTabSpinnerData(categories);
				} 
				catch (Exception e) {
					CADMLog.e(LOG_TAG, e.getMessage());
				}
				
				break;
				
			// Add mission idea request
			case WSConfig.REQUEST_TYPE_ADD_MISSION_IDEA:
				// Pop, refresh and point award run in that order. If one throws, the steps after
				// it are skipped and the failure is only logged.
				try {
					// Pop the add idea fragment back stack
					getParentFragment().getChildFragmentManager().popBackStack();
					
					// Refresh the data in the mission ideas fragment
					((NewIdeasFragment)getParentFragment()).refreshIdeasData(true);
					
					// Add the points
					Utils.pointsEarnedWithEvent((MainFragmentActivity) getActivity(), GlobalEnum.PointsAwardedEvent.IdeaPosting, "");
				} 
				catch (Exception e) {
					CADMLog.e(LOG_TAG, e.getMessage());
				}
				
				break;
			}
		} 
		catch (Exception e) {
			CADMLog.e(LOG_TAG, e.getMessage());
		}
	}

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

	@Override
	public void onClick(View v) {
		try {
			switch(v.getId()) {
			// Line breaks become spaces, so the idea is sent as a one-line title with a null
			// description.
			case R.id.button_done:
				// If idea field is empty
				if (TextUtils.isEmpty(mTextIdea.getText())) {
					((BaseFragmentActivity)getActivity()).displayGeneralDialog(getResources().getString(R.string.tab_new_ideas_add_idea_empty), "OK");
				} 
				else {
					// Reitreve the entered idea and remove the line breaks from it
					String ideaText = mTextIdea.getText().toString().replaceAll("\\n", " ");
					
					// Hide the soft keyboard
					InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					
					// Get the chosen category
					Category category = ((NewIdeasFragment)getParentFragment()).getCategories().get(mChosenTabIndex);
					
					// Perform the request to add the entered idea under the specific category
					performAddNewIdeaRequest(((BaseFragmentActivity)getActivity()).getUserData().getApiKey(), ideaText, null, String.valueOf(category.getCategory_id()));
				}
				break;
			}
		} 
		catch (Exception e) {
			// Any exception while submitting is logged, and no request is sent.
			CADMLog.e(LOG_TAG, e.getMessage());
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		try {
			// Update the text change counter 
			mTextRemaining.setText(String.format(getResources().getString(R.string.tab_new_ideas_add_idea_remaining), s.length()));
		} 
		catch (Exception e) {
			CADMLog.e(LOG_TAG, e.getMessage());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Do nothing
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Do nothing
	}
	
	/**
	 * Adds a new idea along with its category to the back-end
	 * @param apiKey - the api key used for authentication
	 * @param title - the name that will be given to the idea
	 * @param description - a short description to the corresponding idea
	 * @param primaryCategoryId - the id of the category that will contain the provided idea
	 */
	private void performAddNewIdeaRequest(String apiKey, String title, String description, String primaryCategoryId) {
		RequestManager requestManager = ((BaseFragmentActivity)getActivity()).mRequestManager;
		RequestQueue queue = requestManager.getRequestQueue();
		
		Request request = RequestFactory.buildAddMissionIdeaRequest(apiKey, title, description, primaryCategoryId);

		// Passing this fragment as listener routes the outcome to the onRequest callbacks, each of
		// which hides the dialog.
		requestManager.performRequest(null, request, queue, this);
		
		toggleProgressDialog(true);
	}
	
	/**
	 * Retrieve the categories from the back-end
	 */
	private void performGetCategoriesRequest() {
		RequestManager requestManager = ((BaseFragmentActivity)getActivity()).mRequestManager;
		RequestQueue queue = requestManager.getRequestQueue();
		
		Request request = RequestFactory.buildGetCategoriesRequest(null);

		requestManager.performRequest(null, request, queue, this);
		
		toggleProgressDialog(true);
	}
	
	/**
	 * Set the tab spinner categories data
	 * @param categories - the categories data
	 */
	private void setTabSpinnerData(List<Category> categories) {
		// A null list leaves the wheel without an adapter.
		if(categories != null) {
			try {
				// Initialize the data
				final int categoriesCount = categories.size();
				final List<SpinnerTabItem> tabItems = new ArrayList<SpinnerTabItem>(categoriesCount);
				Iterator<Category> categoriesIter = categories.iterator();
				
				// Tabs are added in list order, so the wheel position doubles as the index into
				// the parent's category list on submit.
				while(categoriesIter.hasNext()) {
					Category category = categoriesIter.next();
					tabItems.add(new SpinnerTabItem(category.getName(), String.valueOf(category.getCategory_id()), null, getResources().getColor(R.color.color_orange_text_font), 1));
				}
	
				// Set the overlay drawable and the scrolling listener
				mTabSpinnerCategories.setOverlayDrawable(getResources().getDrawable(R.drawable.choose_mission_glass));
				OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
					// In case scrolling has stared do nothing
					@Override
					public void onScrollingStarted(AbstractWheel wheel) {
						/* Do nothing */
					}
	
					// Once the scrolling has finished, update the chosen tab index
					@Override
					public void onScrollingFinished(AbstractWheel wheel) {						
						// The choice is updated only when a scroll finishes. Pressing done
						// mid-scroll uses the previous index.
						mChosenTabIndex = wheel.getCurrentItem();
					}
				};
				mTabSpinnerCategories.setScrollingListener(scrollListener);
				
				TabSpinnerView.SpinnerItemsAdapter<SpinnerTabItem> adapter = new TabSpinnerView.SpinnerItemsAdapter<SpinnerTabItem>(getActivity(), tabItems, null);
				mTabSpinnerCategories.setAdapter(adapter);
			} 
			catch (Exception e) {
				CADMLog.e(LOG_TAG, e.getMessage());
			}
		}
	}
	
	/**
	 * Shows or hides the progress dialog
	 * @param toggle - if it is <b>true</b> the progress dialog will be shown otherwise it will be hidden
	 */
	private void toggleProgressDialog(boolean toggle) {
		try {
			// The isShowing checks make repeated show or hide calls no-ops. Exceptions from show
			// or dismiss are logged, not thrown.
			if (mProgressDialog != null) {
				if (toggle) {
					if (!mProgressDialog.isShowing()) {
						mProgressDialog.show();
					}
				} 
				else if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
		} 
		catch (Exception e) {
			CADMLog.e(LOG_TAG, e.getMessage());
		}
	}
}
