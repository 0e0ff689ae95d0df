/*
 * Tests RequestManager.performRequest against the test's server. Each test builds requests with
 * RequestFactory and sends them through the manager's own queue with the Outcome listener. It then
 * waits until a callback has been recorded. The assertions check what the server logged (method,
 * path, parameters, number of calls), which callback fired with which type, response or message,
 * and which dialog is showing. Setup opens a BaseFragmentActivity, makes it sCurrActivity and
 * registers the user ann, so the login requests have an account to match.
 */
package com.pribetro.android.data.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.Request.Method;
import com.pribetro.android.AppTestCase;
import com.pribetro.android.R;
import com.pribetro.android.data.factory.RequestFactory;
import com.pribetro.android.data.model.pribetro.response.BaseResponse;
import com.pribetro.android.data.model.pribetro.response.GetProfileResponse;
import com.pribetro.android.data.model.pribetro.response.LoginResponse;
import com.pribetro.android.infrastructure.listener.RequestListener;
import com.pribetro.android.infrastructure.request.Request;
import com.pribetro.android.ui.activity.BaseFragmentActivity;
import com.pribetro.standin.StandInServer;

import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class RequestManagerTest extends AppTestCase {

    private BaseFragmentActivity mActivity;
    private RequestManager mRequestManager;
    /**
     * One listener serves every request of a test, and perform clears its callback before each
     * request so an earlier answer is not mistaken for the next one.
     */
    private final Outcome mOutcome = new Outcome();

    /** What the listener heard: the callback's name, the request type, the response or message. */
    private static class Outcome implements RequestListener {
        /**
         * Each callback overwrites all four fields, so only the most recent answer is kept.
         */
        String callback;
        int requestType;
        Object response;
        String message;

        @Override
        public <T> void onRequestFinished(Map<String, Object> extraData, int requestType, T responseObject) {
            heard("finished", requestType, responseObject, null);
        }

        @Override
        public <T> void onRequestFinishedWithErrors(int requestType, T response, String message) {
            heard("errors", requestType, response, message);
        }

        @Override
        public <T> void onRequestFinishedWithUnknownError(int requestType, T response, String message) {
            heard("unknown", requestType, response, message);
        }

        @Override
        public void onRequestConnectionError(int requestType, String message) {
            heard("connection", requestType, null, message);
        }

        private void heard(String callback, int requestType, Object response, String message) {
            this.callback = callback;
            this.requestType = requestType;
            this.response = response;
            this.message = message;
        }
    }

    @Before
    public void openScreen() {
        mActivity = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
        BaseFragmentActivity.sCurrActivity = mActivity;
        mRequestManager = RequestManager.from(mActivity);
        // Registers ann with the password secret on the server; the login tests below rely on that
        // account.
        newUser("ann");
    }

    private void perform(Map<String, Object> extraData, Request request) throws Exception {
        // Without this reset, the previous request's callback would satisfy the wait at once.
        mOutcome.callback = null;
        mRequestManager.performRequest(extraData, request, mRequestManager.getRequestQueue(), mOutcome);
        // waitFor idles the main looper, where the callbacks arrive, and fails after ten seconds.
        waitFor("an answer", () -> mOutcome.callback != null);
    }

    @Test
    public void requestsReachTheServiceWithTheirMethodUrlAndParameters() throws Exception {
        // With a null last argument, the login call carries no social_user_id parameter at all, as
        // checked below.
        perform(null, RequestFactory.buildLoginRequest(null, "ann", "secret", "", null));
        perform(null, RequestFactory.buildGetProfileRequest("key", null, null, null, null, null));

        // The server logs calls in arrival order, so index 0 is the login and index 1 the profile
        // request.
        StandInServer.Call login = server.getCalls().get(0);
        assertEquals("POST", login.method);
        assertEquals("/login", login.path);
        assertEquals("ann", login.param("username"));
        assertEquals("secret", login.param("password"));
        assertNull(login.params.get("social_user_id"));
        StandInServer.Call profile = server.getCalls().get(1);
        assertEquals("GET", profile.method);
        assertEquals("/get_profile", profile.path);
        assertEquals("key", profile.param("api_key"));
        // The profile request still sends user_id, as an empty string, whereas the login's null
        // value was left out entirely.
        assertEquals("", profile.param("user_id"));
    }

    @Test
    public void anOkStatusReachesTheListenerWithTheResponse() throws Exception {
        perform(null, RequestFactory.buildLoginRequest(null, "ann", "secret", "", null));

        assertEquals("finished", mOutcome.callback);
        // 0 is the request type the factory gives login requests, and the listener receives it
        // back unchanged.
        assertEquals(0, mOutcome.requestType);
        assertEquals("ann", ((LoginResponse) mOutcome.response).getUser().getUsername());
    }

    @Test
    public void anErrorStatusShowsTheErrorAndReachesTheListener() throws Exception {
        // A wrong password makes the server answer with an error status, and its message reaches
        // both onRequestFinishedWithErrors and a dialog.
        perform(null, RequestFactory.buildLoginRequest(null, "ann", "wrong", "", null));

        assertEquals("errors", mOutcome.callback);
        assertEquals("Wrong username or password", mOutcome.message);
        assertEquals("Wrong username or password", dialogMessage());
    }

    @Test
    public void anInterceptedErrorReachesTheListenerWithoutTheDialog() throws Exception {
        // For a social login of an unknown user, the same error callback fires with the app's
        // authorization-failed string, and no dialog is shown.
        perform(null, RequestFactory.buildLoginRequest("facebook", null, null, "", "nobody"));

        assertEquals("errors", mOutcome.callback);
        assertEquals(mActivity.getString(R.string.error_message_authorization_failed), mOutcome.message);
        assertNull(dialogMessage());
    }

    @Test
    public void aConnectionErrorShowsItsDialogAndReachesTheListener() throws Exception {
        // Built by hand so its URL points where the test expects no answer, which drives the
        // connection-error path.
        perform(null, new Request<BaseResponse>(4, "http://127.0.0.1:1/reset_password", Method.POST, null,
                "application/x-www-form-urlencoded", new byte[0], BaseResponse.class, null));

        assertEquals("connection", mOutcome.callback);
        assertEquals(mActivity.getString(R.string.error_connection_message), dialogMessage());
    }

    @Test
    public void aCachedTypeAnswersFromMemoryInItsWindowUnlessTheCacheIsSkipped() throws Exception {
        // The second identical request gets no new server call; the manager answers it from
        // memory, still through onRequestFinished with a BaseResponse.
        perform(null, RequestFactory.buildGetCurrentMissionsRequest(""));
        perform(null, RequestFactory.buildGetCurrentMissionsRequest(""));
        assertEquals(1, server.getCalls().size());
        assertTrue(mOutcome.response instanceof BaseResponse);

        // EXTRA_DATA_SKIP_CACHE set to true forces a fresh server call even while the cached
        // answer would still be used.
        perform(Collections.<String, Object>singletonMap(RequestManager.EXTRA_DATA_SKIP_CACHE, true),
                RequestFactory.buildGetCurrentMissionsRequest(""));
        assertEquals(2, server.getCalls().size());
    }

    /**
     * Extra data as a tab of the snaps screen passes it: the spinner index selects the cache
     * entry, and skipCache bypasses it.
     */
    private static Map<String, Object> tab(int index, boolean skipCache) {
        Map<String, Object> extraData = new java.util.HashMap<String, Object>();
        extraData.put("key_mission_index_in_spinner", index);
        extraData.put(RequestManager.EXTRA_DATA_SKIP_CACHE, skipCache);
        return extraData;
    }

    private static Request search(String missionId) {
        // Only the mission id varies, and every other search filter is left empty.
        return RequestFactory.buildSearchSnapsRequest(missionId, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
    }

    @Test
    public void snapSearchesAreCachedPerSpinnerTab() throws Exception {
        // Tabs 0 and 1 cost one call each, and repeating tab 0 comes from the cache, so two calls
        // in total; skipping the cache then makes a third.
        perform(tab(0, false), search("1001"));
        perform(tab(1, false), search("1002"));
        perform(tab(0, false), search("1001"));
        assertEquals(2, server.getCalls().size());

        perform(tab(0, true), search("1001"));
        assertEquals(3, server.getCalls().size());
    }

    @Test
    public void anotherUsersProfileIsNotAnsweredWithTheCachedOne() throws Exception {
        // ann's api key is taken straight from the server, so the first profile request below
        // caches ann's own profile.
        String annKey = server.call("login", "username", "ann", "password", "secret").getAsJsonObject("user")
                .get("api_key").getAsString();
        String bobId = newUser("bob").get("user_id").getAsString();
        perform(null, RequestFactory.buildGetProfileRequest(annKey, null, null, null, null, null));

        // Same api key but bob's user id: the cached entry for ann must not answer this request.
        perform(null, RequestFactory.buildGetProfileRequest(annKey, bobId, null, null, null, null));

        assertEquals("bob", ((GetProfileResponse) mOutcome.response).getUser().getUsername());
    }
}
