/*
 * Tests sharing a snap both with the server and with each picked social network. The share helper
 * has Ann post a snap. It then logs Bob in, starts the main screen and clears its startup dialog
 * and tutorial intent. Next it opens the snap's share screen, clicks the given network button ids,
 * types the note and presses share. It returns the controller so tests can start and leave the
 * child share activities. Some tests drive the main screen until the share fragment disappears,
 * which marks the end of sharing. Others build the Tumblr, Flickr and Orkut share activities
 * straight from intents to check their extras, pages and sign-in callbacks.
 */
package com.pribetro.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.android.GSAPI;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pribetro.android.AppTestCase;
import com.pribetro.android.PribetroApplication;
import com.pribetro.android.R;
import com.pribetro.android.config.SharedPreferencesConfig;
import com.pribetro.android.data.model.pribetro.Snap;
import com.pribetro.android.share.flickr.ShareFlickrActivity;
import com.pribetro.android.share.orkut.ShareOrkutActivity;
import com.pribetro.android.share.pinterest.PinterestShareActivity;
import com.pribetro.android.share.tumblr.ShareTumblrActivity;
import com.pribetro.android.ui.activity.MainFragmentActivity;
import com.pribetro.standin.StandInServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShareTest extends AppTestCase {

    /**
     * Set by share and compared against what the server and the share activities received.
     */
    private String mSnapId;

    /** Bob opens Ann's snap and its share screen, picks the networks and shares it with the note. */
    private ActivityController<MainFragmentActivity> share(String note, int... networks) throws Exception {
        JsonObject ann = newUser("ann");
        mSnapId = postSnap(ann.get("api_key").getAsString(), "1002", "Fern");
        // Bob is logged in after Ann posts, so the shared snap belongs to someone else.
        loggedInUser("bob");
        ActivityController<MainFragmentActivity> controller = startMain();
        MainFragmentActivity main = controller.get();
        // This device has no Play services; the dialog that says so is closed first.
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("general_alert_dialog_tag")).getDialog().cancel();
        idle();
        // Nor is the tutorial, which opens on the first start, looked at.
        shadowOf(main).getNextStartedActivity();
        SnapsTest.openSnap(main).getView().findViewById(R.id.share).performClick();
        idle();
        Fragment share = shareScreen(main);
        // Each argument is a view id of a network button on the share screen, clicked once in the
        // order given.
        for (int network : networks) {
            share.getView().findViewById(network).performClick();
        }
        ((EditText) share.getView().findViewById(R.id.note)).setText(note);
        share.getView().findViewById(R.id.share_btn).performClick();
        // The controller rather than the activity is returned, so callers can restart the main
        // screen after a child activity.
        return controller;
    }

    private static Fragment shareScreen(MainFragmentActivity main) {
        // Returns null once the share screen has been removed, which the tests read as sharing
        // having finished.
        return main.getSupportFragmentManager().findFragmentByTag("share_fragment");
    }

    /** Leaves a share activity that was opened without a result and returns to the main screen. */
    private static void leave(ActivityController<MainFragmentActivity> main, ActivityController<?> child) {
        // Follows the lifecycle order of returning from a child: the child pauses, the parent
        // restarts and resumes, then the child stops and is destroyed.
        child.pause();
        main.restart().resume();
        child.stop().destroy();
        idle();
    }

    @Test
    public void aSnapIsSharedWithTheServiceAndThenWithEachNetworkPicked() throws Exception {
        MainFragmentActivity main = share("Look", R.id.btn_2_1, R.id.btn_2_3, R.id.btn_2_4).get();

        List<Intent> sent = new ArrayList<Intent>();
        // The loop is bounded by ten seconds of wall-clock time, so a stuck flow ends in failed
        // assertions rather than a hang.
        long end = System.currentTimeMillis() + 10000;
        while (shareScreen(main) != null && System.currentTimeMillis() < end) {
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null && Intent.ACTION_SEND.equals(next.getAction())) {
                sent.add(next);
                // Answering each send intent with RESULT_OK lets the flow move on to the next
                // network.
                shadowOf(main).receiveResult(next, Activity.RESULT_OK, null);
            }
            DialogFragment leave = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("general_alert_dialog_tag");
            Dialog dialog = leave == null ? null : leave.getDialog();
            // Any alert still showing is confirmed with its positive button, because the sharing
            // may stop and wait on it.
            if (dialog != null && dialog.isShowing()) {
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            idle();
        }

        StandInServer.Call call = firstCall("share_snap");
        assertEquals(mSnapId, call.param("snap_id"));
        assertEquals(new HashSet<String>(Arrays.asList("facebook", "twitter", "googlePlus", "email")),
                new HashSet<String>(call.params.get("social_services")));
        List<String> published = new ArrayList<String>();
        for (GSObject action : GSAPI.PUBLISHED) {
            // Each published action's enabledProviders string is read, with an empty string when
            // it is missing; the set comparison below collapses any duplicates.
            published.add(action.getString("enabledProviders", ""));
        }
        assertEquals(new HashSet<String>(Arrays.asList("facebook", "twitter")), new HashSet<String>(published));
        List<String> types = new ArrayList<String>();
        for (Intent intent : sent) {
            // Concatenating a null package gives the text "null", which is why the expected email
            // entry reads "text/html null".
            types.add(intent.getType() + " " + intent.getPackage());
            assertTrue(intent.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Look"));
        }
        // Exactly two send intents must have been started, each carrying the note in its text.
        assertEquals(2, types.size());
        assertEquals(new HashSet<String>(Arrays.asList("image/png com.google.android.apps.plus", "text/html null")),
                new HashSet<String>(types));
        // After all networks are done, the snap view is in front again.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("snap_view_fragment").isVisible());
    }

    @Test
    public void tumblrOpensWithTheSnapAndItsFailureLetsTheSharingFinish() throws Exception {
        ActivityController<MainFragmentActivity> main = share("Look", R.id.btn_1_1, R.id.btn_2_2);
        // peekNextStartedActivity leaves the intent queued, unlike getNextStartedActivity, so the
        // started intent is still there for launch.
        waitFor("Tumblr", () -> shadowOf(main.get()).peekNextStartedActivity() != null);
        final ActivityController<ShareTumblrActivity> tumblr = launch(main, ShareTumblrActivity.class);

        assertEquals(mSnapId, tumblr.get().mShareSnap.getSnap_id());
        // The note typed on the share screen reaches the activity as the photo name.
        assertEquals("Look", tumblr.get().mPhotoName);
        // The Tumblr share fails in this environment; the test only needs the activity to finish
        // and show the failure toast.
        waitFor("the failure", () -> tumblr.get().isFinishing());
        assertEquals(tumblr.get().getString(R.string.share_tublr_failed), ShadowToast.getTextOfLatestToast());
        leave(main, tumblr);
        // The share screen is gone, so the failure still let the remaining sharing complete.
        assertNull(shareScreen(main.get()));
    }

    @Test
    public void networksWhoseAppsAreMissingAreSkipped() throws Exception {
        // With activity checking on, Robolectric's startActivity throws ActivityNotFoundException
        // for intents no activity resolves, as happens when a network's app is not installed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        final MainFragmentActivity main = share("Look", R.id.btn_2_3, R.id.btn_2_4).get();

        // The condition has a side effect: each poll confirms any showing alert before checking
        // whether the share screen is gone.
        waitFor("the sharing to end", () -> {
            DialogFragment leave = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("general_alert_dialog_tag");
            if (leave != null && leave.getDialog() != null && leave.getDialog().isShowing()) {
                ((AlertDialog) leave.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            return shareScreen(main) == null;
        });
    }

    @Test
    public void tumblrSignInThatFailsOrIsCancelledEndsItsSharing() throws Exception {
        Intent share = new Intent(RuntimeEnvironment.getApplication(), ShareTumblrActivity.class)
                .putExtra(ShareTumblrActivity.B_SHARE_SNAP, new Snap()).putExtra(ShareTumblrActivity.B_PHOTO_TITLE, "Look");
        Bundle signInOpened = new Bundle();
        // setup(Bundle) passes this bundle as saved state, with bAuthCalled set to true.
        signInOpened.putBoolean("bAuthCalled", true);
        // Copies the share extras and adds the sign-in callback URI, with its oauth_verifier, as
        // the data.
        Intent callback = new Intent(share).setData(Uri.parse("tumblr-pribetro-oauth://callback?oauth_verifier=v"));
        final ActivityController<ShareTumblrActivity> exchange = Robolectric.buildActivity(ShareTumblrActivity.class, callback)
                .setup(signInOpened);
        waitFor("the token exchange to fail", () -> exchange.get().isFinishing());
        assertEquals(exchange.get().getString(R.string.share_tublr_failed), ShadowToast.getTextOfLatestToast());

        // Signed in: the user's blogs are asked for, and the user cancels while they load.
        SharedPreferencesConfig.from(RuntimeEnvironment.getApplication()).saveTumblrToken("t");
        SharedPreferencesConfig.from(RuntimeEnvironment.getApplication()).saveTumblrTokenSecret("s");
        // Holding the async work keeps the blog request pending, so the progress dialog is still
        // up when it is cancelled.
        CountDownLatch busy = holdAsyncTasks();
        ShareTumblrActivity blogs = Robolectric.buildActivity(ShareTumblrActivity.class, share).setup().get();
        ShadowDialog.getLatestDialog().cancel();
        // Two idle passes let the cancel, and anything it posts, run before the held work is
        // released.
        idle();
        idle();
        // Releasing the latch keeps the held tasks from blocking later work.
        busy.countDown();
        assertTrue(blogs.isFinishing());
    }

    @Test
    public void flickrOpensWithThePhotoAndBackLetsTheSharingFinish() throws Exception {
        ActivityController<MainFragmentActivity> main = share("Look", R.id.btn_1_1, R.id.btn_1_4);
        waitFor("Flickr", () -> shadowOf(main.get()).peekNextStartedActivity() != null);
        final ActivityController<ShareFlickrActivity> flickr = launch(main, ShareFlickrActivity.class);

        assertEquals("Look", flickr.get().getIntent().getStringExtra(ShareFlickrActivity.SHARE_PHOTO_TITLE));
        // Here the test waits for the failure toast rather than for finishing, and then presses
        // back itself.
        waitFor("the failure", () -> flickr.get().getString(R.string.share_flickr_failed).equals(ShadowToast.getTextOfLatestToast()));
        flickr.get().onBackPressed();
        leave(main, flickr);
        assertNull(shareScreen(main.get()));
    }

    @Test
    public void pinterestOpensItsPinPageWithTheSnapsImageAndNote() throws Exception {
        // The ampersand and hash in the note check that the note is encoded in the page URL;
        // getQueryParameter decodes it back exactly.
        ActivityController<MainFragmentActivity> main = share("Fern & moss #1", R.id.btn_1_1, R.id.btn_1_3);
        waitFor("Pinterest", () -> shadowOf(main.get()).peekNextStartedActivity() != null);
        ActivityController<PinterestShareActivity> pinterest = launch(main, PinterestShareActivity.class);

        String page = shadowOf((WebView) pinterest.get().findViewById(R.id.webview)).getLastLoadedUrl();
        Snap snap = (Snap) pinterest.get().getIntent().getSerializableExtra(PinterestShareActivity.B_SHARE_SNAP);
        // The page is passed as the assertion message so a failure shows the URL that was actually
        // loaded.
        assertTrue(page, page.startsWith("http://pinterest.com/pin/create/button/?url=photoapp.example/&media="));
        // The media parameter must be the snap's large image URL.
        assertEquals(snap.getUrl_l(), Uri.parse(page).getQueryParameter("media"));
        assertEquals("Fern & moss #1", Uri.parse(page).getQueryParameter("description"));
        pinterest.get().finish();
        returnTo(main, pinterest);
        assertNull(shareScreen(main.get()));
    }

    @Test
    public void orkutOpensItsSharePageWithTheSnap() {
        JsonObject ann = newUser("ann");
        postSnap(ann.get("api_key").getAsString(), "1002", "Fern");
        // The snap is read back from the server and mapped by Gson, so it has the fields the
        // server assigns, such as the large image URL.
        Snap snap = new Gson().fromJson(server.call("search_snaps", "mission_id", "1002").getAsJsonArray("snaps").get(0), Snap.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareOrkutActivity.class)
                .putExtra(ShareOrkutActivity.B_SNAP, snap).putExtra(ShareOrkutActivity.B_SNAP_TITLE, "Fern");

        ShareOrkutActivity orkut = Robolectric.buildActivity(ShareOrkutActivity.class, intent).setup().get();

        // The Orkut page is loaded as HTML data rather than a URL, so the last loaded data is
        // inspected.
        String page = shadowOf((WebView) orkut.findViewById(R.id.webview)).getLastLoadData().data;
        assertTrue(page, page.contains("title: 'Fern'") && page.contains("src=\"" + snap.getUrl_l() + "\""));
    }

    @Test
    public void theSignInCallbacksReachTheirShareActivities() throws Exception {
        Intent tumblr = new Intent(Intent.ACTION_VIEW, Uri.parse("tumblr-pribetro-oauth://callback?oauth_verifier=v"));
        Intent flickr = new Intent(Intent.ACTION_VIEW, Uri.parse("flickr-pribetro-oauth://?oauth_token=t&oauth_verifier=v"));
        android.content.pm.PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        // resolveActivity uses the manifest's intent filters, so each custom callback scheme must
        // map to its share activity.
        assertEquals(ShareTumblrActivity.class.getName(), packages.resolveActivity(tumblr, 0).activityInfo.name);
        assertEquals(ShareFlickrActivity.class.getName(), packages.resolveActivity(flickr, 0).activityInfo.name);

        // Flickr's sign-in page was opened with a request token whose secret was kept.
        SharedPreferencesConfig.from(RuntimeEnvironment.getApplication()).saveFlickrTokenSecret("s");
        Intent share = new Intent(RuntimeEnvironment.getApplication(), ShareFlickrActivity.class)
                .putExtra(ShareFlickrActivity.SHARE_PHOTO_TITLE, "Look")
                .putExtra(ShareFlickrActivity.SHARE_PHOTO_URI, Uri.parse("file:///photo.png"));
        final ActivityController<ShareFlickrActivity> activity = Robolectric.buildActivity(ShareFlickrActivity.class, share).setup();
        // The browser comes in front, and then hands the callback to the activity.
        activity.pause().stop();
        // newIntent delivers the callback to the existing activity, as the browser handing it back
        // would, before it restarts and resumes.
        activity.newIntent(flickr).restart().resume();

        waitFor("the token exchange to fail", () -> activity.get().isFinishing());
        // The token exchange fails, yet the result recorded on the application is RESULT_OK.
        assertEquals(Activity.RESULT_OK, ((PribetroApplication) activity.get().getApplication()).getShareActivityResult());
    }
}
