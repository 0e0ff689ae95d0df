/*
 * Shows a frameless dialog where the user types a new password twice and sends it to the server
 * under the user API key given to newInstance. The change button passes both texts to
 * performUpdatePasswordRequest. That method builds the request with RequestFactory and queues it
 * on the host activity's RequestManager, with this fragment as listener. A non-cancelable progress
 * dialog then covers the wait. Every RequestListener callback hides that progress dialog. Only a
 * finished update-password request also dismisses this fragment; the error paths just log, so the
 * dialog stays open for another try.
 */
package com.pribetro.android.ui.fragments.me;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.pribetro.android.R;
import com.pribetro.android.config.WSConfig;
import com.pribetro.android.data.factory.RequestFactory;
import com.pribetro.android.data.request.RequestManager;
import com.pribetro.android.infrastructure.listener.RequestListener;
import com.pribetro.android.infrastructure.request.Request;
import com.pribetro.android.infrastructure.utils.CADMLog;
import com.pribetro.android.ui.activity.BaseFragmentActivity;

import java.util.Map;

public class ChangePasswordFragment extends DialogFragment
		implements View.OnClickListener, RequestListener {

	private static final String LOG_TAG = ChangePasswordFragment.class
			.getSimpleName();

	// bundle
	private static final String KEY_EXTRA_USER_API_KEY = "key_extra_user_api_key";

	// fields
	private String mUserApiKey;
	/**
	 * Created in onCreate and made non-cancelable, so only toggleProgressDialog hides it. It is
	 * nulled in onDestroy, and toggleProgressDialog checks for that null.
	 */
	private ProgressDialog mProgressDialog;

	// ui
	private EditText mNewPassword;
	private EditText mNewPasswordConfirm;

	/** Factory methods start **/

	public static ChangePasswordFragment newInstance(final String userApiKey) {

		// The key travels in the arguments bundle, which onCreate reads. Building the fragment
		// without this method leaves getArguments() null, and onCreate then throws.
		ChangePasswordFragment fragment = new ChangePasswordFragment();
		Bundle extras = new Bundle();
		extras.putString(KEY_EXTRA_USER_API_KEY, userApiKey);
		fragment.setArguments(extras);
		return fragment;
	}

	/** Factory methods end **/

	/** Lifecycle methods start **/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(DialogFragment.STYLE_NO_FRAME,
				R.style.actionDialogStyleTransparent);
		setCancelable(true);

		mUserApiKey = getArguments().getString(KEY_EXTRA_USER_API_KEY);
		// Made against the activity before any view exists, so it is ready when the first click
		// arrives.
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage("Loading...");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView = null;
		// getDialog() is null when the fragment is embedded rather than shown as a dialog, hence
		// the check.
		if (getDialog() != null) {
			getDialog().setCanceledOnTouchOutside(true);
		}

		fragmentView = inflater.inflate(
				R.layout.fragment_tab_me_change_password, container, false);

		mNewPassword = (EditText) fragmentView.findViewById(R.id.new_password);
		mNewPasswordConfirm = (EditText) fragmentView
				.findViewById(R.id.repeat_new_password);

		fragmentView.findViewById(R.id.button_change_password)
				.setOnClickListener(this);
		fragmentView.findViewById(R.id.button_change_password_cancel)
				.setOnClickListener(this);

		return fragmentView;
	}

	@Override
	public void onDestroy() {
		mNewPassword = null;
		mNewPasswordConfirm = null;
		// Hide the progress window before the reference is dropped, since toggleProgressDialog can
		// no longer reach it once it is null.
		toggleProgressDialog(false);
		mProgressDialog = null;

		super.onDestroy();
	}

	/** Lifecycle methods end **/

	/* RequestListener Callbacks */
	@Override
	public <T> void onRequestFinished(Map<String, Object> extraData,
			int requestCode, T payload) {
		// Other request codes are ignored, so a stray result neither hides the progress dialog nor
		// closes this one.
		switch (requestCode) {
		case WSConfig.REQUEST_TYPE_UPDATE_PASSWORD:
			try {
				toggleProgressDialog(false);
				dismiss();
			} catch (Exception e) {
				CADMLog.e(LOG_TAG, e.getMessage());
			}
			break;
		}
	}

	@Override
	public <T> void onRequestFinishedWithErrors(int requestCode, T payload,
			String errorMessage) {
		CADMLog.e(LOG_TAG, "Finished with errors: " + errorMessage);
		toggleProgressDialog(false);
	}

	@Override
	public <T> void onRequestFinishedWithUnknownError(int requestCode,
			T payload, String errorMessage) {
		CADMLog.e(LOG_TAG, "Finished with unknown error: " + errorMessage);
		toggleProgressDialog(false);
	}

	@Override
	public void onRequestConnectionError(int requestCode, String errorMessage) {
		CADMLog.e(LOG_TAG, "Connection error: " + errorMessage);
		toggleProgressDialog(false);
	}

	/* OnClickListener Callbacks */
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.button_change_password:
				// The request is queued before the progress dialog appears. If building or queuing
				// throws, the catch below skips the show, so no progress window is left up.
				performUpdatePasswordRequest(mNewPassword.getText().toString(),
						mNewPasswordConfirm.getText().toString());
				toggleProgressDialog(true);
				break;
			case R.id.button_change_password_cancel:
				dismiss();
				break;
			}
		} catch (Exception e) {
			CADMLog.e(LOG_TAG, e.getMessage());
		}
	}

	/** Private methods start **/

	private void performUpdatePasswordRequest(String newPass,
			String newPassConfirm) {
		// The host activity must be a BaseFragmentActivity; its shared RequestManager supplies
		// both the queue and the dispatch.
		RequestManager requestManager = ((BaseFragmentActivity) getActivity()).mRequestManager;
		RequestQueue queue = requestManager.getRequestQueue();
		Request request = RequestFactory.buildUpdatePasswordRequest(null,
				mUserApiKey, null, newPass, newPassConfirm);

		requestManager.performRequest(null, request, queue, this);
	}

	private void toggleProgressDialog(boolean show) {
		try {
			if (mProgressDialog != null) {
				if (show) {
					// The isShowing checks make repeated show or hide calls harmless, for example
					// an error callback arriving after the dialog was already hidden.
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
			CADMLog.e(LOG_TAG, e.getMessage());
		}
	}

	/** Private methods end **/

}
