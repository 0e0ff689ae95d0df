/*
 * Dialog with three switches that link or unlink the user's Facebook, Twitter and LinkedIn
 * identities through GigyaManager and show the nickname of each linked identity. onCreateDialog
 * tags each switch with its provider, then asks Gigya for the user's identities and checks the
 * matching switches. Only after that does it attach this fragment as their change listener, so
 * this initial checking starts no login. Turning a switch on calls login and turning it off calls
 * removeConnection; if either fails, the switch is flipped back with the listener detached. Two
 * local broadcast receivers, active between onResume and onPause, send a social-update request
 * after a Facebook login and clear a nickname after a connection is removed.
 */
package com.pribetro.android.ui.fragments.me;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.facebook.Session;
import com.gigya.socialize.GSArray;
import com.gigya.socialize.GSKeyNotFoundException;
import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.pribetro.android.R;
import com.pribetro.android.data.factory.RequestFactory;
import com.pribetro.android.data.request.RequestManager;
import com.pribetro.android.infrastructure.listener.RequestListener;
import com.pribetro.android.infrastructure.request.Request;
import com.pribetro.android.infrastructure.utils.CADMLog;
import com.pribetro.android.ui.activity.BaseFragmentActivity;
import com.pribetro.android.ui.activity.MainFragmentActivity;
import com.pribetro.android.util.GigyaManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFragment extends DialogFragment implements CompoundButton.OnCheckedChangeListener, RequestListener {

	private static final String LOG_TAG = AppsFragment.class.getSimpleName();
	
	/**
	 * Nickname labels, one per provider; all three are cleared in onDestroy, and
	 * setSocialUserNamesText uses the Facebook one as its guard.
	 */
	private TextView mTextNicknameFacebook;
	private TextView mTextNicknameTwitter;
	private TextView mTextNicknameLinkedin;
	
    public static AppsFragment newInstance() {
    	AppsFragment fragment = new AppsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(true);
    }
    
    @Override
    public void onResume() {
		super.onResume();
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
		// The action strings must match those used by whoever sends these local broadcasts; the
		// receivers run only while the fragment is resumed.
		lbm.registerReceiver(mGigyaOnLoginToFacebookReceiver, new IntentFilter("broadcast_gigya_on_login"));
		lbm.registerReceiver(mGigyaOnConnectionRemovedReceiver, new IntentFilter("broadcast_gigya_on_connection_removed"));
    }

    @Override
    public void onPause() {
    	super.onPause();
    	LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());    	
		lbm.unregisterReceiver(mGigyaOnLoginToFacebookReceiver);
		lbm.unregisterReceiver(mGigyaOnConnectionRemovedReceiver);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

    	View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_tab_me_apps, null);
    	final Switch appFacebook = (Switch)view.findViewById(R.id.settings_apps_facebook);
    	// The tag carries the provider enum, which is read back in onCheckedChanged. Its name is
    	// compared case-insensitively with Gigya's provider strings.
    	appFacebook.setTag(R.id.settings_social_apps_tag, GigyaManager.GigyaSocialProvider.facebook);
    	final Switch appTwitter = (Switch)view.findViewById(R.id.settings_apps_twitter);
    	appTwitter.setTag(R.id.settings_social_apps_tag, GigyaManager.GigyaSocialProvider.twitter);
    	final Switch appLinkedin = (Switch)view.findViewById(R.id.settings_apps_linkedin);
    	appLinkedin.setTag(R.id.settings_social_apps_tag, GigyaManager.GigyaSocialProvider.linkedin);
    	mTextNicknameFacebook = (TextView)view.findViewById(R.id.nickname_app_facebook);
    	mTextNicknameTwitter = (TextView)view.findViewById(R.id.nickname_app_twitter);
    	mTextNicknameLinkedin = (TextView)view.findViewById(R.id.nickname_app_linkedin);

    	final List<Switch> appSwitches = new ArrayList<Switch>();
    	appSwitches.add(appFacebook);
    	appSwitches.add(appTwitter);
    	appSwitches.add(appLinkedin);



    	// Captured here because inside the anonymous response listener `this` would refer to the
    	// listener, not the fragment.
    	final CompoundButton.OnCheckedChangeListener onCheckedListener = this;

    	// The call is asynchronous: the dialog is returned at once and the switches are updated
    	// when the response arrives.
    	GigyaManager.getUserInfo(new GSResponseListener() {
    		@Override
    		public void onGSResponse(String method, GSResponse response, Object context) {

    			try {
    				if(response != null && response.getData() != null) {
    					if(response.getData().containsKey("identities")) {
    						GSArray array = response.getData().getArray("identities");
    						if(array != null) {
    							int appsCount = appSwitches.size();
    							// Example: identities [{provider:"Twitter"}, {provider:"foo"}]
    							// checks the Twitter switch, since the name comparison ignores
    							// case. "foo" matches no switch and is skipped.
    							for(int i = 0; i < array.length(); i++) {
    								if(array.getObject(i) != null && array.getObject(i).containsKey("provider")) {
    									String provider = array.getObject(i).getString("provider");
    									for(int j = 0; j < appsCount; j++) {
    										Switch currentSwitch = appSwitches.get(j);
    										if(((GigyaManager.GigyaSocialProvider)currentSwitch.getTag(R.id.settings_social_apps_tag)).name().equalsIgnoreCase(provider)) {
    											currentSwitch.setChecked(true);
    											break;
    										}
    									}
    								}
    							}
    						}
    						setSocialUserNamesText(array, null);
    					}
    				}
    			}
    			catch (GSKeyNotFoundException e) {
    				CADMLog.e(LOG_TAG, e.getMessage());
    			}
    			catch (Exception e) {
    				CADMLog.e(LOG_TAG, e.getMessage());
    			}
    			finally {
    				// Runs in finally, so the switches become enabled and listened-to even when
    				// the response is missing or parsing throws.
    				appFacebook.setOnCheckedChangeListener(onCheckedListener);
    				appFacebook.setEnabled(true);
    				appTwitter.setOnCheckedChangeListener(onCheckedListener);
    				appTwitter.setEnabled(true);
    				appLinkedin.setOnCheckedChangeListener(onCheckedListener);
    				appLinkedin.setEnabled(true);
    			}
    		}
    	}, null);

    	// The Back button closes the dialog with no further action.
    	return new AlertDialog.Builder(getActivity())
    			.setTitle(getResources().getString(R.string.tab_me_settings_dialog_apps_title))
    			.setView(view)
    			.setNegativeButton(getResources().getString(R.string.tab_me_settings_dialog_back),
    					new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) {
    				}
    			})
    			.create();
    }

    @Override
    public void onDestroy() {
    	mTextNicknameFacebook = null;
    	mTextNicknameTwitter = null;
    	mTextNicknameLinkedin = null;    	
        super.onDestroy();
    }

	@Override
	public <T> void onRequestFinished(Map<String, Object> extraData, int requestType, T object) {
		
	}

	@Override
	public <T> void onRequestFinishedWithErrors(int requestType, T object, String errorMessage) {
		

	}

	@Override
	public <T> void onRequestFinishedWithUnknownError(int requestType, T object, String errorMessage) {
		

	}

	@Override
	public void onRequestConnectionError(int requestType, String errorMessage) {
		

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		
		try {
			// Final copies, because the response listeners below are created now and run later.
			final CompoundButton buttonView_ = buttonView;
			final GigyaManager.GigyaSocialProvider provider = (GigyaManager.GigyaSocialProvider)buttonView.getTag(R.id.settings_social_apps_tag);

			if(isChecked) {
				GigyaManager.login(provider, new GSResponseListener() {

					@Override
					public void onGSResponse(String method, GSResponse response, Object context) {

						// A nonzero error code means the login failed, so the switch returns to
						// off.
						if(response.getErrorCode() != 0) {
							CADMLog.e(LOG_TAG, response.getErrorMessage());
							// Unchecked without this listener, which would start a removal.
							buttonView_.setOnCheckedChangeListener(null);
							buttonView_.setEnabled(false);
							buttonView_.setChecked(false);
							buttonView_.setEnabled(true);
							buttonView_.setOnCheckedChangeListener(AppsFragment.this);
						}
						else {
							try {
								// On success the nicknames are refreshed from the identities
								// returned by the login.
								if(response != null && response.getData() != null && response.getData().getArray("identities") != null) {
									GSArray array = response.getData().getArray("identities");
									setSocialUserNamesText(array, null);
								}
							}
							catch (GSKeyNotFoundException e) {
								CADMLog.e(LOG_TAG, e.getMessage());
							}
						}
					}
				}, null);
			}
			else {
				// A successful removal leaves the switch off; its nickname is cleared only by the
				// connection-removed receiver.
				GigyaManager.removeConnection(provider, new GSResponseListener() {
					@Override
					public void onGSResponse(String method, GSResponse response, Object context) {					
						if(response.getErrorCode() != 0) {
							CADMLog.e(LOG_TAG, response.getErrorMessage());
							// Checked without this listener, which would start a login.
							buttonView_.setOnCheckedChangeListener(null);
							buttonView_.setEnabled(false);
							buttonView_.setChecked(true);
							buttonView_.setEnabled(true);
							buttonView_.setOnCheckedChangeListener(AppsFragment.this);
						}
					}
				});
			}
		}
		catch (Exception e) {
			CADMLog.e(LOG_TAG, e.getMessage());
		}
	}
		
	/**
	 * Needs the activity to be a MainFragmentActivity for the API key and a BaseFragmentActivity
	 * for the request manager. The result comes back to this fragment's RequestListener methods,
	 * which all have empty bodies.
	 */
	public void performUpdateSocialRequest(String social_network, String social_network_id, String social_network_token, String social_network_token_secret) {

		String api_key = ((MainFragmentActivity)getActivity()).getUserData().getApiKey();
		
		RequestManager requestManager = ((BaseFragmentActivity)getActivity()).mRequestManager;
		RequestQueue queue = requestManager.getRequestQueue();
		Request request = RequestFactory.buildUpdateSocialRequest(api_key, social_network, social_network_id, social_network_token, social_network_token_secret);
		requestManager.performRequest(null, request, queue, this);
	}

	/**
	 * Two modes. With an array, it sets the nickname of each identity whose provider is known and
	 * ignores other providers. With a null array, it clears the nickname of gigyaProviderToRemove,
	 * which must then be non-null. A missing key stops processing at that identity. After
	 * onDestroy there are no nicknames to set.
	 */
	private void setSocialUserNamesText(GSArray array, String gigyaProviderToRemove) {
		if (mTextNicknameFacebook == null) {
			return;
		}

		try {
			if(array != null) {
				for(int i = 0; i < array.length(); i++) {
					if(array.getObject(i) != null && array.getObject(i).containsKey("provider")) {
						String provider = array.getObject(i).getString("provider");
						if(provider.equalsIgnoreCase(GigyaManager.GigyaSocialProvider.facebook.name())) {
							mTextNicknameFacebook.setText(array.getObject(i).getString("nickname"));
						}
						else if(provider.equalsIgnoreCase(GigyaManager.GigyaSocialProvider.twitter.name())) {
							mTextNicknameTwitter.setText(array.getObject(i).getString("nickname"));
						}
						else if(provider.equalsIgnoreCase(GigyaManager.GigyaSocialProvider.linkedin.name())) {
							mTextNicknameLinkedin.setText(array.getObject(i).getString("nickname"));
						}
					}
				}
			}
			else {
				if(gigyaProviderToRemove.equalsIgnoreCase(GigyaManager.GigyaSocialProvider.facebook.name())) {
					mTextNicknameFacebook.setText("");
				}
				else if(gigyaProviderToRemove.equalsIgnoreCase(GigyaManager.GigyaSocialProvider.twitter.name())) {
					mTextNicknameTwitter.setText("");
				}
				else if(gigyaProviderToRemove.equalsIgnoreCase(GigyaManager.GigyaSocialProvider.linkedin.name())) {
					mTextNicknameLinkedin.setText("");
				}
			}
		}
		catch (GSKeyNotFoundException e) {
			e.printStackTrace();
		}
	}

	private BroadcastReceiver mGigyaOnLoginToFacebookReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			try {
				GSObject user = (GSObject)intent.getSerializableExtra("broadcast_gigya_on_login_extra_user");
				// The provider must equal the enum name exactly, since TextUtils.equals is
				// case-sensitive; any other login is logged and ignored.
				String mProvider = user.getString("loginProvider");
				if(!TextUtils.equals(mProvider, GigyaManager.GigyaSocialProvider.facebook.name())) {
					CADMLog.e(LOG_TAG, "Login provider must be Facebook");
				}
				else {
					final String mProviderLoginUid = user.getString("loginProviderUID");
					// A missing key makes getString throw, which the outer catch logs. An empty
					// UID is logged and no request is sent.
					if(TextUtils.isEmpty(mProviderLoginUid)) {
						CADMLog.e(LOG_TAG, "Missing social ID");
					}
					else {
						// The token comes from the active Facebook session, or null if there is
						// none; Facebook has no token secret, so null is sent for it.
						String mAccessToken = Session.getActiveSession() == null ? null : Session.getActiveSession().getAccessToken();
						if(mProvider.equalsIgnoreCase(GigyaManager.GigyaSocialProvider.facebook.name())) {
							performUpdateSocialRequest(mProvider, mProviderLoginUid, mAccessToken, null);
						}
						else if(mProvider.equalsIgnoreCase(GigyaManager.GigyaSocialProvider.twitter.name())) {
							final String provider = mProvider;
							GigyaManager.getSessionInfo(mProvider, mProviderLoginUid, new GSResponseListener() {
								@Override
								public void onGSResponse(String method, GSResponse response, Object context) {
									if(response != null && response.getData() != null && response.getData().containsKey("authToken")) {
										try {
											String social_network_token = response.getData().getString("authToken");
											String social_network_token_secret = response.getData().getString("tokenSecret");
										    performUpdateSocialRequest(provider, mProviderLoginUid, social_network_token, social_network_token_secret);
										}
										catch (GSKeyNotFoundException e) {
											e.printStackTrace();
										}
									}
								}
							});
						}
					}
				}
			}
			catch (Exception e) {
				CADMLog.e(LOG_TAG, e.getMessage());
			}
		}
	};

	private BroadcastReceiver mGigyaOnConnectionRemovedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				// If the extra is missing, the null provider throws inside setSocialUserNamesText
				// and the exception is logged by this catch.
				String gigyaProviderToRemove = intent.getStringExtra("broadcast_gigya_on_connection_removed_extra_provider");
				setSocialUserNamesText(null, gigyaProviderToRemove);
			}
			catch (Exception e) {
				CADMLog.e(LOG_TAG, e.getMessage());
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// no Facebook session when the result comes from another provider's login
		if(Session.getActiveSession() != null) {
			Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);
		}
	}

	
}
