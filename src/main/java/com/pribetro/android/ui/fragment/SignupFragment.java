/*
 * Collects a username, email, password and confirmation for a new account, optionally linked to a
 * login provider given to newInstance. onCreateView prefills the email from the provider and shows
 * the title only when the provider data is incomplete. The first tap with matching passwords opens
 * the terms page through LoginFragmentActivity. Later taps, or termsAgreedClicked(true), send the
 * field values and provider data to the activity's performNewUserRequest.
 */
package com.pribetro.android.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pribetro.android.R;
import com.pribetro.android.infrastructure.utils.CADMLog;
import com.pribetro.android.ui.activity.LoginFragmentActivity;

public class SignupFragment extends Fragment implements View.OnClickListener {
	
// Member Constants
	private static final String LOG_TAG = SignupFragment.class.getSimpleName();
	
	private static final String KEY_PROVIDER = "key_provider";
	private static final String KEY_PROVIDER_LOGIN_PROVIDER_UID = "key_provider_login_provider_uid";
	private static final String KEY_PROVIDER_LOGIN_UID = "key_provider_login_uid";
	private static final String KEY_PROVIDER_EMAIL_FROM_FACEBOOK = "key_provider_email_from_facebook";
	
// Member Variables	
	private TextView mTitleView;
	private EditText mTxtUserName;
	private EditText mTxtEmail; 
	private EditText mTxtPassword;
	private EditText mTxtPasswordConfirm;	
	private Button mBtnSignup;
	
	/**
	 * True until the first tap with matching passwords, which opens the terms page instead of
	 * signing up.
	 */
	private boolean mDisplayTermsOfUse = true;
	
	private String mProvider;
	private String mProviderLoginUid;
	private String mUID;
	
	private String mUserEmailFromFacebook;
	
// Constructors
	
	public static SignupFragment newInstance(String provider, String loginProviderUid, String uid, String userEmailFromFacebook) {
		SignupFragment signupFragment = new SignupFragment();
		Bundle args = new Bundle();
		args.putString(KEY_PROVIDER, provider);
		args.putString(KEY_PROVIDER_LOGIN_PROVIDER_UID, loginProviderUid);
		args.putString(KEY_PROVIDER_LOGIN_UID, uid);
		args.putString(KEY_PROVIDER_EMAIL_FROM_FACEBOOK, userEmailFromFacebook);
		signupFragment.setArguments(args);
		return signupFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mProvider = getArguments().getString(KEY_PROVIDER);
		mProviderLoginUid = getArguments().getString(KEY_PROVIDER_LOGIN_PROVIDER_UID);
		mUID = getArguments().getString(KEY_PROVIDER_LOGIN_UID);
		mUserEmailFromFacebook = getArguments().getString(KEY_PROVIDER_EMAIL_FROM_FACEBOOK);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_signup, container, false);
        mTitleView = (TextView)fragmentView.findViewById(R.id.signup_title);
		mTxtUserName = (EditText)fragmentView.findViewById(R.id.login_username);
		mTxtEmail = (EditText)fragmentView.findViewById(R.id.login_email);
		mTxtPassword = (EditText)fragmentView.findViewById(R.id.login_password);
		mTxtPasswordConfirm = (EditText)fragmentView.findViewById(R.id.login_confirm_password);
		mBtnSignup = (Button)fragmentView.findViewById(R.id.signup_button);
		
		// The title shows when any of the three provider strings is null or empty, as in a plain
		// sign-up. When all three are present it is INVISIBLE, which hides it but keeps its space.
		if (TextUtils.isEmpty(mProvider) || TextUtils.isEmpty(mProviderLoginUid) || TextUtils.isEmpty(mUID)) {
			mTitleView.setVisibility(View.VISIBLE);	
		} else {
			mTitleView.setVisibility(View.INVISIBLE);
		}
		
		// Only a non-empty provider email is prefilled, and the user can still edit it.
		if (!TextUtils.isEmpty(mUserEmailFromFacebook)) {
			mTxtEmail.setText(mUserEmailFromFacebook);
		}
		
		mBtnSignup.setOnClickListener(this);
        return fragmentView;
    }
	
	@Override
	public void onDestroy() {
		// Clears the view references, so performNewUserSignUp cannot run after this point.
		mTitleView = null;
		mTxtUserName = null;
		mTxtEmail = null; 
		mTxtPassword = null;
		mTxtPasswordConfirm = null;	
		mBtnSignup = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
				case R.id.signup_button:
					// TextUtils.equals compares the characters of both fields, so two empty fields
					// count as a match.
					if (TextUtils.equals(mTxtPassword.getText(), mTxtPasswordConfirm.getText())) {
						if (mDisplayTermsOfUse) {
							((LoginFragmentActivity)getActivity()).addOptionsPageFragment(R.id.signup_button);
						} else {
							// The Terms of Use has been shown, go forward with the registration.
							performNewUserSignUp();									
						}
						// Cleared after either branch, so the terms page opens only once per
						// fragment instance; a password mismatch leaves it set.
						mDisplayTermsOfUse = false;
					} else {
						((LoginFragmentActivity)getActivity())
								.displayGeneralDialog("Password fields do not match", "OK");
					}
					break;
			}
		} catch (Exception e) {
			CADMLog.e(LOG_TAG, e.getMessage());
		}
	}
	
	/**
	 * Performs the sign-up once the terms have been agreed to.
	 */
	public void termsAgreedClicked(boolean iAgreeClicked) {
		// A false argument does nothing.
		if (iAgreeClicked) {
			try {
				performNewUserSignUp();
			} catch (Exception e) {
				CADMLog.e(LOG_TAG, e.getMessage());
			}
		}
	}
	
	/**
	 * Reads the fields' current text at call time, so it needs the views that onCreateView bound
	 * and onDestroy clears.
	 */
	private void performNewUserSignUp() {
		((LoginFragmentActivity)getActivity()).performNewUserRequest(
																mTxtUserName.getText().toString(),
																mTxtEmail.getText().toString(),
																mTxtPassword.getText().toString(),
																mTxtPasswordConfirm.getText().toString(),
																mProvider,
																mProviderLoginUid,
																mUID);
	}
}
