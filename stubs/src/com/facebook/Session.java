// Stand-in for the Facebook SDK 3.x Session (a sign-in service that is not rebuilt here). Opening
// a session needs no network: it opens at once with a token for the Gigya stand-in's account.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.gigya.socialize.android.GSAPI;

public class Session {

    private static Session sActiveSession;

    private final String mAccessToken;

    public Session(String accessToken) {
        mAccessToken = accessToken;
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static void setActiveSession(Session session) {
        sActiveSession = session;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        sActiveSession = new Session("token-facebook-" + GSAPI.ACCOUNT.getString("UID", ""));
        callback.call(sActiveSession, SessionState.OPENED, null);
        return sActiveSession;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public SessionState getState() {
        return SessionState.OPENED;
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
