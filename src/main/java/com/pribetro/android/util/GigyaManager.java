/*
 * Wraps the Gigya GSAPI singleton behind static methods for social login, connection management,
 * session, user and friends queries, and publishing user actions. initialize must run first. It
 * creates the shared providersUIDs map and installs a socialize event listener that keeps that map
 * and the per-provider connected flags in step with SDK events, sending local broadcasts for
 * logout, connection removal and Facebook login. login picks a per-provider routine, which either
 * adds a connection to a valid session or starts a fresh login. That routine wraps the caller's
 * listener so a successful response flips that provider's flag, and publishUserAction reads those
 * flags to decide between posting and logging in first.
 */
package com.pribetro.android.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.gigya.socialize.GSArray;
import com.gigya.socialize.GSKeyNotFoundException;
import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.gigya.socialize.android.GSAPI;
import com.gigya.socialize.android.GSPermissionResultHandler;
import com.gigya.socialize.android.GSSession;
import com.gigya.socialize.android.event.GSSocializeEventListener;
import com.pribetro.android.infrastructure.utils.CADMLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GigyaManager
{
	private static final String LOG_TAG = GigyaManager.class.getSimpleName();

	public static final String GIGYA_METHOD_SOCIALIZE_PUBLISH_USER_ACTION = "socialize.publishUserAction";
	/* Login */
	public static final String GIGYA_METHOD_SOCIALIZE_LOGIN = "login";
	/**
	 * Keys for the login parameter object built in facebookLogin; the other providers use
	 * GIGYA_CONNECTION_KEY_PROVIDER, which has the same value.
	 */
	public static final String GIGYA_LOGIN_ARG_KEY_PROVIDER = "provider";
	public static final String GIGYA_LOGIN_ARG_KEY_CID = "cid";
	public static final String GIGYA_LOGIN_ARG_KEY_FACEBOOK_LOGIN_BEHAVIOR = "facebookLoginBehavior";
	public static final String GIGYA_LOGIN_ARG_KEY_FACEBOOK_READ_PERMISSIONS = "facebookReadPermissions";
	public static final String GIGYA_LOGIN_ARG_KEY_FORCE_AUTHENTICATION = "forceAuthentication";
	public static final String GIGYA_LOGIN_RESPONSE_KEY_LOGIN_PROVIDER = "loginProvider";
	public static final String GIGYA_LOGIN_RESPONSE_KEY_LOGIN_UID = "UID";
	public static final String GIGYA_LOGIN_RESPONSE_KEY_LOGIN_PROVIDER_UID = "loginProviderUID";

	/* Get Session Info */
	public static final String GIGYA_METHOD_SOCIALIZE_GET_SESSION_INFO = "socialize.getSessionInfo";
	public static final String GIGYA_GET_SESSION_INFO_KEY_PROVIDER = "provider";
	public static final String GIGYA_GET_SESSION_INFO_KEY_UID = "UID";
	public static final String GIGYA_GET_SESSION_INFO_RESPONSE_KEY_AUTHTOKEN = "authToken";
	public static final String GIGYA_GET_SESSION_INFO_RESPONSE_KEY_TOKENSECRET = "tokenSecret";

	/* Get User Info */
	public static final String GIGYA_METHOD_SOCIALIZE_GET_USER_INFO = "socialize.getUserInfo";
	public static final String GIGYA_USER_INFO_RESPONSE_KEY_PROVIDER_UID = "providerUID";

	/* Add Connections */
	public static final String GIGYA_METHOD_SOCIALIZE_ADD_CONNECTION = "addconnection";
	public static final String GIGYA_CONNECTION_KEY_PROVIDER = "provider";

	/* Publish User Action */
	public static final String GIGYA_PUBLISH_USER_ACTION_KEY_USER_ACTION = "userAction";
	public static final String GIGYA_PUBLISH_USER_ACTION_KEY_ENABLED_PROVIDERS = "enabledProviders";

	/* Get Friends Info */
	public static final String GIGYA_METHOD_SOCIALIZE_GET_FRIENDS_INFO = "socialize.getFriendsInfo";


	/**
	 * Keys read from each entry of an identities array in onConnectionAdded and getUserInfo to map
	 * a provider name to its provider UID.
	 */
	public static final String GIGYA_DATA_KEY_IDENTITIES = "identities";
	public static final String GIGYA_DATA_KEY_EMAIL = "email";
	public static final String GIGYA_DATA_KEY_PROVIDER = "provider";
	public static final String GIGYA_DATA_KEY_PROVIDER_UID = "providerUID";

	/**
	 * Provider chosen by the most recent login routine; it starts as none and is not reset by
	 * logout or connection removal here.
	 */
	public static GigyaSocialProvider provider = GigyaSocialProvider.none;
	/**
	 * Per-provider connected flags, changed only by toggleProviderConnectivity, onLogout and the
	 * setters; the login routines read them to skip a provider already connected, and
	 * publishUserAction reads them before posting.
	 */
	private static boolean isFBConnected;
	private static boolean isTwitterConnected;
	private static boolean isGooglePlusConnected;
	private static boolean isLinkedinConnected;
	private static boolean isOrkutConnected;

	/**
	 * Set while a Facebook publish-permission request is in flight, so onConnectionAdded does not
	 * start a second one; volatile so a write made in one callback is seen by reads in another,
	 * whatever thread each runs on.
	 */
	private static volatile boolean isFbPendingRequest = false;

	/**
	 * Maps a provider name to its provider UID. It is created by initialize, so every path that
	 * writes it needs initialize to have run first; a later event for the same provider name
	 * overwrites that entry.
	 */
	public static Map<String, String> providersUIDs;

	public enum GigyaSocialProvider
	{
		none, facebook, twitter, googleplus, linkedin, orkut
	}

	/**
	 * Call this before any other method here. It initialises the SDK with the consumer key and
	 * replaces providersUIDs with an empty map, so a second call drops any UIDs already collected.
	 * The context is captured by the listener and used for every local broadcast it sends.
	 */
	public static void initialize(final Context context, String consumerKey)
	{
		providersUIDs = new HashMap<String, String>();
		GSAPI.getInstance().initialize(context, consumerKey);
		GSAPI.getInstance().setSocializeEventListener(new GSSocializeEventListener()
		{

			@Override
			public void onLogin(String provider, GSObject user, Object data)
			{
				try
				{
					// Keys the login provider's UID by the provider name the SDK reports; any
					// exception, for example from a null user, is logged and leaves the map
					// unchanged.
					providersUIDs.put(provider, user.getString("loginProviderUID"));
				}
				catch (Exception e)
				{
					CADMLog.e(LOG_TAG, e.getMessage());
				}
			}

			@Override
			public void onLogout(Object data)
			{
				try
				{
					// The session is gone, so no provider stays connected.
					isFBConnected = isTwitterConnected = isLinkedinConnected = isGooglePlusConnected = isOrkutConnected = false;
					// Carries no extras; receivers registered for this action learn only that the
					// session ended.
					Intent intent = new Intent("broadcast_gigya_on_logout");
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				}
				catch (Exception e)
				{
					CADMLog.e(LOG_TAG, e.getMessage());
				}
			}

			@Override
			public void onConnectionAdded(String provider, GSObject user, Object data)
			{
				try
				{
					GSArray array = user.getArray(GIGYA_DATA_KEY_IDENTITIES);
					if (array != null)
					{
						// Only an identity whose provider equals the event's provider, ignoring
						// case, is stored; for provider "facebook" with identities for twitter and
						// facebook, just the facebook providerUID is put, under the event's
						// spelling of the name.
						for (int i = 0; i < array.length(); i++)
						{
							if (array.getObject(i) != null)
							{
								if (array.getObject(i).containsKey(GIGYA_DATA_KEY_PROVIDER))
								{
									String providerFromResponse = array.getObject(i).getString(GIGYA_DATA_KEY_PROVIDER);
									if ((provider.equalsIgnoreCase(providerFromResponse)))
									{
										String providerUID = array.getObject(i).getString(GIGYA_DATA_KEY_PROVIDER_UID);
										providersUIDs.put(provider, providerUID);
									}
								}
							}

						}
					}

					// A new Facebook connection triggers a publish-permission request unless one
					// is already pending; passing the user makes that request's result send the
					// login broadcast, and the null callback means nothing else is told.
					if (TextUtils.equals(provider, GigyaSocialProvider.facebook.name()) && !isFbPendingRequest)
						requestFacebookPublishPermissions(user, context, null);
				}
				catch (Exception e)
				{
					CADMLog.e(LOG_TAG, e.getMessage());
				}
			}

			// isProviderConnected is true only when the name equals an enum constant ignoring
			// case, so the lower-cased valueOf after it always finds one; an unknown or
			// unconnected provider skips the toggle.
			@Override
			public void onConnectionRemoved(String provider, Object data)
			{
				// The flag follows the connection, so the next login connects again.
				if (isProviderConnected(provider))
					toggleProviderConnectivity(GigyaSocialProvider.valueOf(provider.toLowerCase()));
				// The removal broadcast, with the provider name as extra, is sent only when a UID
				// was stored for that provider, so removing a provider never recorded by onLogin,
				// onConnectionAdded or getUserInfo is silent.
				if (providersUIDs.containsKey(provider))
				{
					providersUIDs.remove(provider);
					Intent intent = new Intent("broadcast_gigya_on_connection_removed");
					intent.putExtra("broadcast_gigya_on_connection_removed_extra_provider", provider);
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				}
			}
		});
	}

	/**
	 * Only asks the SDK to log out; this method changes no flags or UIDs itself, which onLogout
	 * resets, and any exception is just logged.
	 */
	public static void logout()
	{
		try
		{
			GSAPI.getInstance().logout();
		}
		catch (Exception e)
		{
			CADMLog.e(LOG_TAG, e.getMessage());
		}
	}

	/**
	 * The UID entry, the connected flag and the removal broadcast are handled by the
	 * onConnectionRemoved listener set in initialize, not here.
	 */
	public static void removeConnection(GigyaSocialProvider provider, GSResponseListener listener)
	{
		try
		{
			GSObject obj = new GSObject();
			obj.put(GIGYA_CONNECTION_KEY_PROVIDER, provider.name());
			GSAPI.getInstance().removeConnection(obj, listener, null);
		}
		catch (Exception e)
		{
			CADMLog.e(LOG_TAG, e.getMessage());
		}
	}

	/**
	 * Asks Facebook for publish_actions and marks a request pending until the result arrives or
	 * the call throws. Granted or not, the handler clears the flag, then sends
	 * broadcast_gigya_on_login with the user as extra when a user was given, then calls the
	 * callback when one was given; either may be null.
	 */
	public static void requestFacebookPublishPermissions(final GSObject user, final Context context, final FacebookRequestCallback callback)
	{
		try
		{
			CADMLog.d(LOG_TAG, "Requesting Facebook Publish Permissions");
			isFbPendingRequest = true;
			List<String> perms = new ArrayList<String>();
			perms.add("publish_actions");
			GSAPI.getInstance().requestNewFacebookPublishPermissions(perms, new GSPermissionResultHandler()
			{
				@Override
				public void onResult(boolean granted, Exception executionException, List<String> permissions)
				{
					isFbPendingRequest = false;
					if (user != null)
					{
						Intent intent = new Intent("broadcast_gigya_on_login");
						intent.putExtra("broadcast_gigya_on_login_extra_user", user);
						LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
					}
					if (callback != null)
					{
						callback.onFacebookRequestFinished();
					}
				}
			});
		}
		catch (Exception e)
		{
			// Clearing here keeps a call that threw from blocking every later request from
			// onConnectionAdded.
			isFbPendingRequest = false;
			CADMLog.e(LOG_TAG, e.getMessage());
		}
	}

	/**
	 * Requests extended friend details; the context object is handed back to the listener, and
	 * exceptions from the SDK call are not caught here.
	 */
	public static void getFriendsInfo(GSResponseListener listener, Object context)
	{
		GSObject params = new GSObject();
		params.put("detailLevel", "extended");
		GSAPI.getInstance().sendRequest(GigyaManager.GIGYA_METHOD_SOCIALIZE_GET_FRIENDS_INFO, params, listener, context);
	}

	/**
	 * Fetches the user's info and, before forwarding the response, records each identity that has
	 * a provider into providersUIDs, overwriting any entry with the same provider name.
	 */
	public static void getUserInfo(final GSResponseListener listener, final Object context)
	{
		try
		{
			GSObject params = new GSObject();
			GSAPI.getInstance().sendRequest(GigyaManager.GIGYA_METHOD_SOCIALIZE_GET_USER_INFO, params, new GSResponseListener()
			{
				@Override
				public void onGSResponse(String method, GSResponse response, Object context)
				{
					try
					{
						if (response != null && response.getData() != null)
						{
							if (response.getData().containsKey(GIGYA_DATA_KEY_IDENTITIES))
							{
								GSArray array = response.getData().getArray(GIGYA_DATA_KEY_IDENTITIES);
								if (array != null)
								{
									for (int i = 0; i < array.length(); i++)
									{
										if (array.getObject(i) != null)
										{
											if (array.getObject(i).containsKey(GIGYA_DATA_KEY_PROVIDER))
											{
												String provider = array.getObject(i).getString(GIGYA_DATA_KEY_PROVIDER);
												// A GSKeyNotFoundException from these reads ends the
												// loop early; entries already put stay in the map.
												String providerUID = array.getObject(i).getString(GIGYA_DATA_KEY_PROVIDER_UID);
												providersUIDs.put(provider, providerUID);
											}
										}

									}
								}
							}
						}
					}
					catch (GSKeyNotFoundException e)
					{
						e.printStackTrace();
					}
					// Runs after the catch, so the caller's listener also gets the raw response
					// when a key was missing or when the response or its data was null.
					listener.onGSResponse(method, response, context);
				}
			}, context);
		}
		catch (Exception e)
		{
			CADMLog.e(LOG_TAG, e.getMessage());
		}
	}

	public interface FacebookRequestCallback
	{
		public void onFacebookRequestFinished();
	}

	/**
	 * Dispatches to the routine for the given provider; none matches no branch, so nothing is sent
	 * and the listener is not called. Only the Facebook path uses facebookAlreadyLoggedIn.
	 */
	public static void login(final GigyaSocialProvider provider, final GSResponseListener listener, final FacebookAlreadyLoggedIn facebookAlreadyLoggedIn)
	{
		if (provider == GigyaSocialProvider.facebook)
		{
			facebookLogin(listener, facebookAlreadyLoggedIn);
		}
		else if (provider == GigyaSocialProvider.twitter)
		{
			twitterLogin(listener);
		}
		else if (provider == GigyaSocialProvider.googleplus)
		{
			googlePlusLogin(listener);
		}
		else if (provider == GigyaSocialProvider.linkedin)
		{
			linkedInLogin(listener);
		}
		else if (provider == GigyaSocialProvider.orkut)
		{
			orkutLogin(listener);
		}
	}

	private static void facebookLogin(final GSResponseListener loginListener, final FacebookAlreadyLoggedIn facebookAlreadyLoggedIn)
	{
		// Records the provider of the latest login call; a later login for another provider
		// overwrites it.
		provider = GigyaSocialProvider.facebook;
		try
		{
			GSObject obj = new GSObject();
			obj.put(GIGYA_LOGIN_ARG_KEY_PROVIDER, provider.name());
			obj.put(GIGYA_LOGIN_ARG_KEY_FACEBOOK_LOGIN_BEHAVIOR, "SSO_WITH_FALLBACK");
			obj.put(GIGYA_LOGIN_ARG_KEY_FACEBOOK_READ_PERMISSIONS, "email, user_friends, public_profile");

			// An already-connected Facebook sends no request and loginListener is not called; the
			// caller hears of it only through facebookAlreadyLoggedIn, if one was given.
			if (isFBConnected)
			{
				CADMLog.d(LOG_TAG, "FB Already Connected");
				if (facebookAlreadyLoggedIn != null)
					facebookAlreadyLoggedIn.onFacebookAlreadyLoggedIn();
			}
			else
			{
				GSSession session = GSAPI.getInstance().getSession();
				// With a valid session Facebook is added as a connection to it instead of starting
				// a separate login; both paths wrap the listener so a successful response flips
				// the Facebook flag.
				if (session != null && session.isValid())
				{
					CADMLog.d(LOG_TAG, "FB addConnection");
					GSAPI.getInstance().addConnection(obj, new LoginWrapperListener(loginListener, provider), null);

				}
				else
				{
					CADMLog.d(LOG_TAG, "FB login");
					GSAPI.getInstance().login(obj, new LoginWrapperListener(loginListener, provider), null);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			CADMLog.e(LOG_TAG, e.getMessage());
		}
	}

	public interface FacebookAlreadyLoggedIn
	{
		public void onFacebookAlreadyLoggedIn();
	}

	/**
	 * Same flow as facebookLogin without the Facebook-only arguments: if already connected it only
	 * logs and the listener is not called; otherwise it adds a connection to a valid session or
	 * logs in.
	 */
	private static void twitterLogin(GSResponseListener listener)
	{
		provider = GigyaSocialProvider.twitter;

		GSObject obj = new GSObject();
		obj.put(GIGYA_CONNECTION_KEY_PROVIDER, GigyaSocialProvider.twitter.toString().toLowerCase());
		try
		{
			if (isTwitterConnected)
			{
				CADMLog.d(LOG_TAG, "Twitter Already Connected");
			}
			else
			{
				GSSession session = GSAPI.getInstance().getSession();
				if (session != null && session.isValid())
				{
					CADMLog.d(LOG_TAG, "Twitter addConnection");
					GSAPI.getInstance().addConnection(obj, new LoginWrapperListener(listener, provider), null);

				}
				else
				{
					CADMLog.d(LOG_TAG, "Twitter login");
					GSAPI.getInstance().login(obj, new LoginWrapperListener(listener, provider), null);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Same flow as twitterLogin, for Google+.
	 */
	private static void googlePlusLogin(GSResponseListener listener)
	{
		provider = GigyaSocialProvider.googleplus;

		GSObject obj = new GSObject();
		obj.put(GIGYA_CONNECTION_KEY_PROVIDER, GigyaSocialProvider.googleplus.name().toLowerCase());
		try
		{
			if (isGooglePlusConnected)
			{
				CADMLog.d(LOG_TAG, "Googleplus Already Connected");
			}
			else
			{
				GSSession session = GSAPI.getInstance().getSession();
				if (session != null && session.isValid())
				{
					CADMLog.d(LOG_TAG, "Googleplus addConnection");
					GSAPI.getInstance().addConnection(obj, new LoginWrapperListener(listener, provider), null);

				}
				else
				{
					CADMLog.d(LOG_TAG, "Googleplus login");
					GSAPI.getInstance().login(obj, new LoginWrapperListener(listener, provider), null);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Same flow as twitterLogin, for LinkedIn.
	 */
	private static void linkedInLogin(GSResponseListener listener)
	{
		provider = GigyaSocialProvider.linkedin;

		GSObject obj = new GSObject();
		obj.put(GIGYA_CONNECTION_KEY_PROVIDER, GigyaSocialProvider.linkedin.toString().toLowerCase());
		try
		{
			if (isLinkedinConnected)
			{
				CADMLog.d(LOG_TAG, "Linkedin Already Connected");
			}
			else
			{
				GSSession session = GSAPI.getInstance().getSession();
				if (session != null && session.isValid())
				{
					CADMLog.d(LOG_TAG, "Linkedin addConnection");
					GSAPI.getInstance().addConnection(obj, new LoginWrapperListener(listener, provider), null);

				}
				else
				{
					CADMLog.d(LOG_TAG, "Linkedin login");
					GSAPI.getInstance().login(obj, new LoginWrapperListener(listener, provider), null);
				}

			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Same flow as twitterLogin, for Orkut.
	 */
	private static void orkutLogin(GSResponseListener listener)
	{
		provider = GigyaSocialProvider.orkut;
		GSObject obj = new GSObject();
		obj.put(GIGYA_CONNECTION_KEY_PROVIDER, GigyaSocialProvider.orkut.toString().toLowerCase());
		try
		{
			if (isOrkutConnected)
			{
				CADMLog.d(LOG_TAG, "Orkut Already Connected");
			}
			else
			{

				GSSession session = GSAPI.getInstance().getSession();
				if (session != null && session.isValid())
				{
					CADMLog.d(LOG_TAG, "Orkut addConnection");
					GSAPI.getInstance().addConnection(obj, new LoginWrapperListener(listener, provider), null);

				}
				else
				{
					CADMLog.d(LOG_TAG, "Orkut login");
					GSAPI.getInstance().login(obj, new LoginWrapperListener(listener, provider), null);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Sends provider and UID as given, with no checks, and a null context; the caller's listener
	 * gets the raw response.
	 */
	public static void getSessionInfo(String provider, String UID, GSResponseListener listener)
	{
		CADMLog.d(LOG_TAG, "Getting Session Info");

		GSObject obj = new GSObject();
		obj.put(GIGYA_GET_SESSION_INFO_KEY_PROVIDER, provider);
		obj.put(GIGYA_GET_SESSION_INFO_KEY_UID, UID);

		GSAPI.getInstance().sendRequest(GIGYA_METHOD_SOCIALIZE_GET_SESSION_INFO, obj, listener, null);
	}

	/**
	 * A listener that only logs the method name and the response's string form at error level.
	 */
	public static class GSResponseListenerImpl implements GSResponseListener
	{
		@Override
		public void onGSResponse(String method, GSResponse response, Object data)
		{
			Log.e(LOG_TAG, "method " + method + " response " + response);
		}

	}

	/**
	 * Posts only when the named provider's flag is set; otherwise it starts a login for that
	 * provider with the same listener and publishes nothing, so posting needs another call once
	 * connected. The provider must match an enum constant ignoring case or valueOf throws;
	 * loginFrom is not read.
	 */
	public static void publishUserAction(String provider, String title, String userMessage, String shareLink, String imageLink, GSResponseListener listener,
			String loginFrom)
	{

		if (isProviderConnected(provider))
		{

			try
			{
				CADMLog.d(LOG_TAG, "Publishing to " + provider);
				GSObject userActionValue = new GSObject();
				userActionValue.put("title", title);
				userActionValue.put("userMessage", userMessage);

				if (!shareLink.contains("http:") && !shareLink.contains("https:"))
				{
					shareLink = "http://" + shareLink;
				}
				userActionValue.put("linkBack", shareLink);

				GSArray media = new GSArray();
				GSObject mediaItem = new GSObject();
				// String.valueOf turns a null imageLink into the text "null" rather than leaving
				// src out.
				mediaItem.put("src", String.valueOf(imageLink));
				mediaItem.put("href", shareLink);
				mediaItem.put("type", "image");
				media.add(mediaItem);
				userActionValue.put("mediaItems", media);

				GSObject params = new GSObject();
				params.put("userAction", userActionValue);
				params.put("enabledProviders", provider);
				params.put("shortURLs", "never");
				GSAPI.getInstance().sendRequest(GIGYA_METHOD_SOCIALIZE_PUBLISH_USER_ACTION, params, listener, null);
			}
			catch (Exception e)
			{

				e.printStackTrace();
			}
		}
		else
		{

			CADMLog.d(LOG_TAG, "Logging in to " + provider + " before publishing");
			login(GigyaManager.GigyaSocialProvider.valueOf(provider.toLowerCase()), listener, null);
		}
	}

	/**
	 * Matches ignoring case, so "Facebook" and "FACEBOOK" both test the facebook flag; a name
	 * matching no constant, such as "none", gives false, and a null name throws.
	 */
	private static boolean isProviderConnected(String provider)
	{
		return ((provider.equalsIgnoreCase(GigyaSocialProvider.facebook.name()) && isFBConnected)
				|| (provider.equalsIgnoreCase(GigyaSocialProvider.twitter.name()) && isTwitterConnected)
				|| (provider.equalsIgnoreCase(GigyaSocialProvider.linkedin.name()) && isLinkedinConnected)
				|| (provider.equalsIgnoreCase(GigyaSocialProvider.googleplus.name()) && isGooglePlusConnected || (provider.equalsIgnoreCase(GigyaSocialProvider.orkut
				.name()) && isOrkutConnected)));
	}

	public static boolean isFBConnected()
	{
		return isFBConnected;
	}

	public static void setIsFBConnected(boolean isFBConnected)
	{
		GigyaManager.isFBConnected = isFBConnected;
	}

	public static boolean isTwitterConnected()
	{
		return isTwitterConnected;
	}

	public void setIsTwitterConnected(boolean isTwitterConnected)
	{
		GigyaManager.isTwitterConnected = isTwitterConnected;
	}

	public static boolean isGoogleConnected()
	{
		return isGooglePlusConnected;
	}

	public void setIsGoogleConnected(boolean isGoogleConnected)
	{
		GigyaManager.isGooglePlusConnected = isGoogleConnected;
	}

	public static boolean isOrkutConnected()
	{
		return isOrkutConnected;
	}

	public void setIsOrkutConnected(boolean isOrkutConnected)
	{
		GigyaManager.isOrkutConnected = isOrkutConnected;
	}

	/**
	 * True when at least one of the five provider flags is set.
	 */
	public static boolean isSocialNetworkConnected()
	{
		return (isFBConnected || isTwitterConnected || isLinkedinConnected || isGooglePlusConnected || isOrkutConnected);
	}

	/**
	 * Holds a caller's listener together with the provider fixed when the login routine built it;
	 * the caller's listener is called after the check whatever the error code.
	 */
	private static class LoginWrapperListener implements GSResponseListener
	{
		GSResponseListener			listener;
		GigyaSocialProvider			provider;

		public LoginWrapperListener(GSResponseListener listener, GigyaSocialProvider provider)
		{
			this.listener = listener;
			this.provider = provider;
		}

		@Override
		public void onGSResponse(String method, GSResponse response, Object context)
		{
			// Error code 0 is the SDK's success code; any other code leaves the flags as they
			// were.
			if (response.getErrorCode() == 0)
			{
				// The flag flipped is the one for this wrapper's provider, even when a later login
				// call has changed GigyaManager.provider.
				toggleProviderConnectivity(provider);
			}

			listener.onGSResponse(method, response, context);
		}
	}
	
	/**
	 * Flips rather than sets a flag, so its effect depends on the callers: the login routines
	 * reach it only for a provider not yet connected (false to true), and onConnectionRemoved only
	 * for one that is connected (true to false). none leaves every flag unchanged.
	 */
	private static void toggleProviderConnectivity(GigyaSocialProvider provider){
		if (provider == GigyaManager.GigyaSocialProvider.facebook)
		{
			if (isFBConnected)
			{
				isFBConnected = false;
			}
			else
			{
				isFBConnected = true;
			}
		}
		else if (provider == GigyaManager.GigyaSocialProvider.twitter)
		{
			if (isTwitterConnected)
			{
				isTwitterConnected = false;
			}
			else
			{
				isTwitterConnected = true;
			}
		}
		else if (provider == GigyaManager.GigyaSocialProvider.linkedin)
		{
			if (isLinkedinConnected)
			{
				isLinkedinConnected = false;
			}
			else
			{
				isLinkedinConnected = true;
			}
		}
		else if (provider == GigyaManager.GigyaSocialProvider.googleplus)
		{
			if (isGooglePlusConnected)
			{
				isGooglePlusConnected = false;
			}
			else
			{
				isGooglePlusConnected = true;
			}
		}
		else if (provider == GigyaManager.GigyaSocialProvider.orkut)
		{
			if (isOrkutConnected)
			{
				isOrkutConnected = false;
			}
			else
			{
				isOrkutConnected = true;
			}
		}
	}
}
