// Stand-in for the Gigya socialize SDK (a sign-in service that is not rebuilt here). It keeps the
// connected providers of one stand-in account in memory and answers each call from its input, on
// the main thread as the SDK does. A test may change ACCOUNT and FRIENDS; published actions are
// kept in PUBLISHED.
package com.gigya.socialize.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.Session;
import com.gigya.socialize.GSArray;
import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.gigya.socialize.android.event.GSSocializeEventListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class GSAPI {

    /** The stand-in account: UID, email, firstName, lastName, nickname, photoURL. */
    public static final GSObject ACCOUNT = new GSObject();
    /** The account's friends, each an object with an "identities" array. */
    public static final GSArray FRIENDS = new GSArray();
    /** The parameters of every socialize.publishUserAction call. */
    public static final List<GSObject> PUBLISHED = new ArrayList<GSObject>();

    static {
        ACCOUNT.put("UID", "100001");
        ACCOUNT.put("email", "friend@example.com");
        ACCOUNT.put("firstName", "Stand");
        ACCOUNT.put("lastName", "In");
        ACCOUNT.put("nickname", "standin");
        ACCOUNT.put("photoURL", "");
    }

    private static GSAPI sInstance;

    private final Set<String> mConnected = new LinkedHashSet<String>();
    private final GSSession mSession = new GSSession();
    private GSSocializeEventListener mEventListener;
    private Handler mHandler;

    public static synchronized GSAPI getInstance() {
        if (sInstance == null) {
            sInstance = new GSAPI();
        }
        return sInstance;
    }

    /**
     * Only makes the main-thread handler; the context and API key are ignored and no server is
     * contacted, unlike the SDK.
     */
    public void initialize(Context context, String apiKey) {
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void setSocializeEventListener(GSSocializeEventListener listener) {
        mEventListener = listener;
    }

    public GSSession getSession() {
        return mSession;
    }

    /**
     * Succeeds at once, with no provider sign-in page and no server call, unlike the SDK's login.
     */
    public void login(GSObject params, GSResponseListener listener, Object context) {
        connect("login", params, listener, context);
    }

    public void addConnection(GSObject params, GSResponseListener listener, Object context) {
        connect("addConnection", params, listener, context);
    }

    public void removeConnection(GSObject params, final GSResponseListener listener, final Object context) {
        final String provider = params.getString("provider", "");
        mConnected.remove(provider);
        deliver(new Runnable() {
            @Override
            public void run() {
                if (mEventListener != null) {
                    mEventListener.onConnectionRemoved(provider, context);
                }
                answer(listener, "removeConnection", new GSResponse(0, "", user(provider)), context);
            }
        });
    }

    public void logout() {
        mConnected.clear();
        mSession.setValid(false);
        Session.setActiveSession(null);
        deliver(new Runnable() {
            @Override
            public void run() {
                if (mEventListener != null) {
                    mEventListener.onLogout(null);
                }
            }
        });
    }

    public void sendRequest(final String method, GSObject params, final GSResponseListener listener, final Object context) {
        final GSObject data;
        if ("socialize.getFriendsInfo".equals(method)) {
            data = new GSObject();
            data.put("friends", FRIENDS);
        } else if ("socialize.publishUserAction".equals(method)) {
            PUBLISHED.add(params);
            data = new GSObject();
        } else {
            data = user(params.getString("provider", null));
        }
        deliver(new Runnable() {
            @Override
            public void run() {
                answer(listener, method, new GSResponse(0, "", data), context);
            }
        });
    }

    /**
     * Reports success at once, showing no Facebook dialog and ignoring the permissions asked for,
     * where the SDK asks the user through Facebook.
     */
    public void requestNewFacebookPublishPermissions(List<String> permissions, final GSPermissionResultHandler handler) {
        deliver(new Runnable() {
            @Override
            public void run() {
                handler.onResult(true, null, new ArrayList<String>());
            }
        });
    }

    private void connect(final String method, GSObject params, final GSResponseListener listener, final Object context) {
        final String provider = params.getString("provider", "");
        final boolean added = mSession.isValid();
        mConnected.add(provider);
        mSession.setValid(true);
        if ("facebook".equals(provider)) {
            Session.setActiveSession(new Session(token(provider)));
        }
        final GSObject user = user(provider);
        deliver(new Runnable() {
            @Override
            public void run() {
                if (mEventListener != null) {
                    if (added) {
                        mEventListener.onConnectionAdded(provider, user, context);
                    } else {
                        mEventListener.onLogin(provider, user, context);
                    }
                }
                answer(listener, method, new GSResponse(0, "", user), context);
            }
        });
    }

    /** The account as the SDK reports it, with one identity per connected provider. */
    private GSObject user(String provider) {
        GSObject user = new GSObject();
        user.put("UID", ACCOUNT.getString("UID", ""));
        user.put("email", ACCOUNT.getString("email", ""));
        GSArray identities = new GSArray();
        for (String connected : mConnected) {
            GSObject identity = new GSObject();
            identity.put("provider", connected);
            identity.put("providerUID", ACCOUNT.getString("UID", "") + "-" + connected);
            for (String key : new String[] {"email", "firstName", "lastName", "nickname", "photoURL"}) {
                identity.put(key, ACCOUNT.getString(key, ""));
            }
            identities.add(identity);
        }
        user.put("identities", identities);
        if (provider != null && mConnected.contains(provider)) {
            user.put("loginProvider", provider);
            user.put("loginProviderUID", ACCOUNT.getString("UID", "") + "-" + provider);
            if (!"facebook".equals(provider)) {
                user.put("authToken", token(provider));
                user.put("tokenSecret", "secret-" + token(provider));
            }
        }
        return user;
    }

    private static String token(String provider) {
        return "token-" + provider + "-" + ACCOUNT.getString("UID", "");
    }

    private void answer(GSResponseListener listener, String method, GSResponse response, Object context) {
        if (listener != null) {
            listener.onGSResponse(method, response, context);
        }
    }

    private void deliver(Runnable runnable) {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        mHandler.post(runnable);
    }
}
