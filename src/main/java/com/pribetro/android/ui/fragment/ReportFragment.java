/*
 * Lets the user flag a snap, mission or comment by writing an explanation that is sent as an
 * add-flag request. newInstance packs the type, image address, text and external id into the
 * arguments; onCreate unpacks them and prepares a progress dialog; onCreateView shows either the
 * image or the quoted text. Tapping submit with a non-empty explanation builds the request and
 * runs it through the activity's RequestManager, with this fragment as the listener. Every result
 * callback hides the dialog; on success the screen is popped from the parent fragment's back stack
 * and a thank-you dialog appears.
 */
package com.pribetro.android.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pribetro.android.R;
import com.pribetro.android.config.WSConfig;
import com.pribetro.android.data.factory.RequestFactory;
import com.pribetro.android.data.request.RequestManager;
import com.pribetro.android.infrastructure.listener.RequestListener;
import com.pribetro.android.infrastructure.request.Request;
import com.pribetro.android.infrastructure.utils.CADMLog;
import com.pribetro.android.ui.activity.BaseFragmentActivity;
import com.pribetro.android.ui.activity.MainFragmentActivity;
import com.pribetro.android.ui.widget.TitleBar;

import java.util.Map;

import org.apache.http.util.TextUtils;

public class ReportFragment extends Fragment implements TextWatcher, View.OnClickListener, RequestListener {

// Member Constants
	private static final String LOG_TAG = ReportFragment.class.getSimpleName();

	private static final String KEY_REPORT_TYPE = "key_report_type";
	private static final String KEY_REPORTED_SNAP_URL = "key_reported_snap_url";
	private static final String KEY_REPORTED_TEXT = "key_reported_text";
	private static final String KEY_EXTERNAL_ID = "key_external_id";
	
	/**
	 * The constant names are sent as the flag type through name(), and their positions are stored
	 * as ordinals, so renaming or reordering them changes both.
	 */
	public enum ReportType {
		snap,
		mission,
		comment
	};

// Member Variables
	private ReportType mReportType;
	private String mReportedSnapUrl;
	private String mReportedText;
	private String mExternalId;
	
	private ProgressDialog mProgressDialog; 
	
	private ImageView mImageReported;
	private TextView mTextReported;
	private TextView mTextRemainingChars;
	private EditText mTextExplanation;
	private Button mButtonSubmit;
	
// Constructor methods
	public static ReportFragment newInstance(ReportType reportType, String reportedSnapUrl, String reportedText, String externalId) {
		ReportFragment reportFragment = new ReportFragment();
		Bundle args = new Bundle();
		// Stored as an ordinal and decoded in onCreate with values()[ordinal], so mission becomes
		// 1 and then values()[1].
		args.putInt(KEY_REPORT_TYPE, reportType.ordinal());
		args.putString(KEY_REPORTED_SNAP_URL, reportedSnapUrl);
		args.putString(KEY_REPORTED_TEXT, reportedText);
		args.putString(KEY_EXTERNAL_ID, externalId);
		reportFragment.setArguments(args);
		return reportFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			mProgressDialog = new ProgressDialog(getActivity());
			// The user cannot dismiss the dialog; only toggleProgressDialog(false) closes it.
			mProgressDialog.setCancelable(false);
			mProgressDialog.setMessage(getResources().getString(R.string.loading));
			
			Bundle args = getArguments();
			if (args != null) {
				// A missing key reads as 0, which decodes to snap.
				int reportTypeOrdinal = args.getInt(KEY_REPORT_TYPE);
				mReportType = ReportType.values()[reportTypeOrdinal];
				mReportedSnapUrl = args.getString(KEY_REPORTED_SNAP_URL);
				mReportedText = args.getString(KEY_REPORTED_TEXT);
				mExternalId = args.getString(KEY_EXTERNAL_ID);
			}
		} catch (Exception e) {
			CADMLog.e(LOG_TAG, e.getMessage());
		}
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_report, container, false);
        TitleBar titleBar =  new TitleBar(inflater);
		((FrameLayout)fragmentView.findViewById(R.id.topbar_container)).addView(titleBar.getTitleBarView());
        titleBar.setTitle("Report This");
        // Both title-bar buttons are hidden, so the back key is the only way off this screen.
        titleBar.setLeftButton(View.GONE, -1);
        titleBar.setRightButton(View.GONE, -1);
        
        mImageReported = (ImageView)fragmentView.findViewById(R.id.reported_image);
        mTextReported = (TextView)fragmentView.findViewById(R.id.reported_text);
        mTextRemainingChars = (TextView)fragmentView.findViewById(R.id.text_remaining_chars);
        mTextExplanation = (EditText)fragmentView.findViewById(R.id.text_report);
        mButtonSubmit = (Button)fragmentView.findViewById(R.id.button_report);
        
        // The format string is filled with the explanation's length, 0 at first; afterTextChanged
        // refills it on each edit.
        mTextRemainingChars.setText(String.format(getResources().getString(R.string.report_screen_remaining), 0));
        
        ImageLoader imageLoader = ((BaseFragmentActivity)getActivity()).mImageLoader;
		DisplayImageOptions displayImageOptions = ((BaseFragmentActivity)getActivity()).mDisplayImageOptions;

        // Only the branch for the current type makes its view visible. A snap loads its image
        // through the activity's shared image loader, while comment and mission share the text
        // branch, wrapping it in quotes so nice shows as "nice".
        switch (mReportType) {
			case snap:
				imageLoader.displayImage(mReportedSnapUrl, mImageReported, displayImageOptions);
				mImageReported.setVisibility(View.VISIBLE);
				break;
			case comment:
			case mission:
				mTextReported.setText("\"" + mReportedText + "\"");
				mTextReported.setVisibility(View.VISIBLE);
				break;
		}
        
        mTextExplanation.addTextChangedListener(this);
        mButtonSubmit.setOnClickListener(this);
        
        return fragmentView;
    }

	@Override
	public <T> void onRequestFinished(Map<String, Object> extraData, int requestType, T object) {
		// Only the add-flag request type is handled; results for any other type are ignored.
		switch (requestType) {
			// Add flag request
			case WSConfig.REQUEST_TYPE_ADD_FLAG:
				try {
					toggleProgressDialog(false);
					// The screen closes by popping the parent fragment's child back stack, so it
					// must be hosted as a child fragment. Without a parent, the exception is
					// caught and logged after the dialog has already been hidden.
					getParentFragment().getChildFragmentManager().popBackStack();
					// New Ideas slid the tab bar out to open the report; the snap view keeps it out.
					if (getParentFragment() instanceof NewIdeasFragment) {
						((MainFragmentActivity) getActivity()).startSlideInAnimation();
					}
					((BaseFragmentActivity)getActivity()).displayGeneralDialog(getResources().getString(R.string.report_screen_thank_you), 
																			   getResources().getString(R.string.report_screen_continue));
					
				} catch (Exception e) {
					CADMLog.e(LOG_TAG, e.getMessage());
				}
				break;
		}
	}

	@Override
	public <T> void onRequestFinishedWithErrors(int requestType, T object, String msg) {
		// Failures only log and hide the dialog, leaving the screen open so the user can submit
		// again.
		CADMLog.e(LOG_TAG, "Finished with errors: " + msg);
		toggleProgressDialog(false);
	}

	@Override
	public <T> void onRequestFinishedWithUnknownError(int requestType, T object, String msg) {
		CADMLog.e(LOG_TAG, "Finished with unknown error: " + msg);
		toggleProgressDialog(false);
	}

	@Override
	public void onRequestConnectionError(int requestType, String msg) {
		CADMLog.e(LOG_TAG, "Connection error: " + msg);
		toggleProgressDialog(false);
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		try {
			// Runs after every edit; typing "spam" shows 4.
			mTextRemainingChars.setText(String.format(getResources().getString(R.string.report_screen_remaining), s.length()));				
		} catch (Exception e) {
			CADMLog.e(LOG_TAG, e.getMessage());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_report:
				// An empty explanation makes the tap do nothing, with no message to the user.
				if (!TextUtils.isEmpty(mTextExplanation.getText())) {
					// The API key comes from the activity's user data, and the enum name, for
					// example "comment", is sent as the type.
					performAddFlagRequest(((BaseFragmentActivity)getActivity()).getUserData().getApiKey(), mExternalId, mReportType.name(), mTextExplanation.getText().toString());
				}
				break;
		}
	}
	
	private void performAddFlagRequest(String apiKey, String externalId, String type, String message) {
		try {
			RequestManager requestManager = ((BaseFragmentActivity)getActivity()).mRequestManager;
			RequestQueue requestQueue = requestManager.getRequestQueue();
			Request request = RequestFactory.buildAddFlagRequest(apiKey, externalId, type, message);
			requestManager.performRequest(null, request, requestQueue, this);
			// The dialog is shown only after the request has been handed to the manager; if
			// building or queueing throws, it never appears.
			toggleProgressDialog(true);
		} catch (Exception e) {
			CADMLog.e(LOG_TAG, e.getMessage());
		}
	}
	
	@Override
	public void onDestroy() {
		// A dialog still up for a pending flag goes with the screen.
		toggleProgressDialog(false);
		super.onDestroy();
	}

	/**
	 * Safe to call repeatedly: showing a visible dialog or dismissing a hidden one does nothing.
	 * The dialog is null if onCreate failed before creating it.
	 */
	private void toggleProgressDialog(boolean active) {
		try {
			if (mProgressDialog == null) {
				return;
			}
			if (active) {
				if (!mProgressDialog.isShowing()) {
					mProgressDialog.show();
				}
			} else if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		} catch (Exception e) {
			CADMLog.e(LOG_TAG, e.getMessage());
		}
	}

}
