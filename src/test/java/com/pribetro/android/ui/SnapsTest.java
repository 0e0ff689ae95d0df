package com.pribetro.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pribetro.android.AppTestCase;
import com.pribetro.android.R;
import com.pribetro.android.data.model.local.Mission;
import com.pribetro.android.data.model.pribetro.Comment;
import com.pribetro.android.ui.activity.MainFragmentActivity;
import com.pribetro.android.ui.fragment.CommentsFragment;
import com.pribetro.android.ui.fragment.ImageFragment;
import com.pribetro.android.ui.fragment.ReportFragment;
import com.pribetro.android.ui.fragment.WebViewDialog;
import com.pribetro.android.ui.fragments.me.MeTabMainFragment;
import com.pribetro.android.ui.widget.TabSpinnerView;
import com.pribetro.android.ui.widget.TouchImageView;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class SnapsTest extends AppTestCase {

    private JsonObject mAnn;
    /**
     * Id of the second snap posted, "Fern"; the report, comment and delete tests aim at it, and
     * the snap-view test expects it first in the grid.
     */
    private String mSnapId;

    @Before
    public void postSnaps() {
        mAnn = newUser("ann");
        postSnap(mAnn.get("api_key").getAsString(), "1002", "Moss");
        // Posted after "Moss", which is what makes it the newest snap at grid position 0.
        mSnapId = postSnap(mAnn.get("api_key").getAsString(), "1002", "Fern");
    }

    private static GridView grid(MainFragmentActivity main) throws Exception {
        final GridView grid = (GridView) main.findViewById(R.id.gridview);
        // Snaps arrive through a request, so reading the count before the adapter exists or fills
        // would give no items.
        waitFor("the snaps", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        return grid;
    }

    /** Opens the newest snap of the grid; returns the snap view. */
    static Fragment openSnap(MainFragmentActivity main) throws Exception {
        GridView grid = grid(main);
        // A fresh row view is built for position 0 to pass as the clicked view; the position and
        // id are both 0.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        idle();
        // Null here means the click did not open the snap view, and the next line then fails.
        Fragment snapView = main.getSupportFragmentManager().findFragmentByTag("snap_view_fragment");
        final ListView list = ((com.applidium.headerlistview.HeaderListView) snapView.getView()
                .findViewById(R.id.headerListView1)).getListView();
        // The wait ends once the list holds more than one child view; row() looks views up inside
        // these children.
        waitFor("the snap", () -> list.getChildCount() > 1);
        return snapView;
    }

    /**
     * Searches the whole snap view by id; it returns null if the view is not in its hierarchy.
     */
    private static View row(Fragment snapView, int id) {
        return snapView.getView().findViewById(id);
    }

    /** The newest snap as the player with the user id sees it. */
    private JsonObject snapSeenBy(String userId) {
        return server.call("search_snaps", "mission_id", "1002", "viewer_id", userId)
                .getAsJsonArray("snaps").get(0).getAsJsonObject();
    }

    /**
     * Bob is stored as the device's user before main starts; his user id is returned for
     * snapSeenBy.
     */
    private String loggedInBob() {
        return loggedInUser("bob").get("user_id").getAsString();
    }

    @Test
    public void theMissionsShowTheirSnapsTheTimeLeftAndTheSponsorsPage() throws Exception {
        MainFragmentActivity main = startMain().get();
        GridView grid = grid(main);
        TabSpinnerView spinner = (TabSpinnerView) main.findViewById(R.id.missions_spinner);

        assertEquals("Green corners", ((Mission) spinner.getCurrentItem()).getTitle());
        // Two is the count of snaps ann posted to mission 1002 in postSnaps.
        assertEquals(2, grid.getAdapter().getCount());
        final TextView days = (TextView) main.findViewById(R.id.timeleft2);
        waitFor("the time left of the mission", () -> "1".equals(days.getText().toString()));
        // The second mission tab has no snaps, so the empty-state view shows instead of the grid.
        spinner.getChildAt(1).performClick();
        idle();
        assertEquals("Show your smile", ((Mission) spinner.getCurrentItem()).getTitle());
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_snaps).getVisibility());
        // Going to the third tab and then back to the first ends with the sponsor's web view
        // dialog in the fragment manager.
        spinner.getChildAt(2).performClick();
        idle();
        spinner.getChildAt(0).performClick();
        idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(WebViewDialog.TAG));
    }

    @Test
    public void aSnapOpensFromTheGridAndItsImageFullSize() throws Exception {
        MainFragmentActivity main = startMain().get();
        Fragment snapView = openSnap(main);

        assertEquals("ann", ((TextView) row(snapView, R.id.headerTopText)).getText().toString());
        assertEquals("Fern", ((TextView) row(snapView, R.id.status)).getText().toString());
        // Tapping the tile image puts an ImageFragment into the snap view's child container.
        row(snapView, R.id.snap_view_tile_image).performClick();
        idle();
        Fragment image = snapView.getChildFragmentManager().findFragmentById(R.id.full_screen_container_snap_view);
        assertTrue(image instanceof ImageFragment);
        assertTrue(image.getView().findViewById(R.id.image_view_expanded) instanceof TouchImageView);
    }

    @Test
    public void ratingASnapSendsTheStarsAndShowsThePoints() throws Exception {
        String bob = loggedInBob();
        final MainFragmentActivity main = startMain().get();
        Fragment snapView = openSnap(main);

        // The fourth star sends a rating of 4; the points bubble shows "+1" once the answer
        // returns.
        row(snapView, R.id.tile_image_star4).performClick();
        final TextView bubble = (TextView) main.findViewById(R.id.points_earned_bubble);
        waitFor("the points", () -> "+1".equals(bubble.getText().toString()));

        assertEquals("4", snapSeenBy(bob).getAsJsonObject("viewer").get("rating").getAsString());
    }

    @Test
    public void aRatingAnsweredAfterTheSnapViewClosedIsKeptAndShowsNoPoints() throws Exception {
        String bob = loggedInBob();
        MainFragmentActivity main = startMain().get();
        final Fragment snapView = openSnap(main);
        final AtomicBoolean answered = new AtomicBoolean();
        // A finished-request listener on the app's request queue flags when the rating answer has
        // been delivered.
        main.mRequestManager.getRequestQueue().addRequestFinishedListener(request -> {
            if (request.getUrl().endsWith("add_snap_rating")) {
                answered.set(true);
            }
        });

        // The stand-in answers under its lock, so holding it keeps the answer back until the snap
        // view is gone.
        synchronized (server) {
            row(snapView, R.id.tile_image_star4).performClick();
            main.onBackPressed();
            waitFor("the snap view to close", () -> snapView.getActivity() == null);
        }
        // This wait runs only after the lock is released, so the answer reaches the app after the
        // snap view has closed.
        waitFor("the answer", answered::get);

        assertEquals("", ((TextView) main.findViewById(R.id.points_earned_bubble)).getText().toString());
        assertEquals("4", snapSeenBy(bob).getAsJsonObject("viewer").get("rating").getAsString());
    }

    @Test
    public void theOwnerOfASnapIsToldThatTheyCannotRateIt() throws Exception {
        loggedIn(mAnn);
        Fragment snapView = openSnap(startMain().get());

        // Ann owns the snap, so tapping a rated star shows the refusal dialog instead of sending
        // anything.
        row(snapView, R.id.tile_image_rating2_rated).performClick();

        assertEquals(snapView.getString(R.string.you_cannot_rate_your_snap), dialogMessage());
    }

    @Test
    public void lovingASnapIsSent() throws Exception {
        String bob = loggedInBob();
        Fragment snapView = openSnap(startMain().get());

        row(snapView, R.id.favorite).performClick();
        // The snap shows favorite as 1 for bob once the love is sent.
        waitFor("the love", () -> snapSeenBy(bob).getAsJsonObject("viewer").get("favorite").getAsInt() == 1);
    }

    @Test
    public void followingAndUnfollowingTheAuthor() throws Exception {
        String bob = loggedInBob();
        final Fragment snapView = openSnap(startMain().get());

        row(snapView, R.id.headerFollowBtn).performClick();
        waitFor("the follow", () -> snapSeenBy(bob).getAsJsonObject("user").get("followed_user").getAsInt() == 1);
        // Waiting for "Following" makes sure the next tap acts as an unfollow rather than a second
        // follow.
        waitFor("the button", () -> "Following".equals(((TextView) row(snapView, R.id.headerFollowBtn)).getText()));
        row(snapView, R.id.headerFollowBtn).performClick();
        waitFor("the unfollow", () -> snapSeenBy(bob).getAsJsonObject("user").get("followed_user").getAsInt() == 0);
    }

    @Test
    public void theAuthorsProfileOpensFromTheSnap() throws Exception {
        loggedInBob();
        final Fragment snapView = openSnap(startMain().get());

        // The header opens ann's profile in a child fragment of the snap view, since bob is not
        // the author.
        row(snapView, R.id.headerView).performClick();
        waitFor("the profile", () -> snapView.getChildFragmentManager().findFragmentByTag("profile_fragment") != null);

        MeTabMainFragment profile = (MeTabMainFragment) snapView.getChildFragmentManager().findFragmentByTag("profile_fragment");
        assertEquals("ann", ((TextView) profile.getView().findViewById(R.id.me_username)).getText().toString());
    }

    @Test
    public void tappingMyOwnNameOnASnapOpensTheMeTab() throws Exception {
        loggedIn(mAnn);
        final MainFragmentActivity main = startMain().get();
        // The wait lets the logged-in player's profile answer arrive before the name is tapped,
        // and the test expects the Me tab rather than the author's profile fragment.
        waitFor("the profile", () -> main.getProfileResponse() != null);
        Fragment snapView = openSnap(main);

        row(snapView, R.id.headerView).performClick();
        waitFor("the Me tab", () -> main.getSupportFragmentManager().findFragmentByTag("me_tab_fragment") != null);
    }

    @Test
    public void reportingASnapSendsTheExplanationButNotAnEmptyOne() throws Exception {
        loggedInBob();
        Fragment snapView = openSnap(startMain().get());
        row(snapView, R.id.report).performClick();
        idle();
        Fragment report = snapView.getChildFragmentManager().findFragmentByTag("report_fragment");
        int calls = server.getCalls().size();

        report.getView().findViewById(R.id.button_report).performClick();
        idle();
        // An empty explanation sends no request, so the count is unchanged.
        assertEquals(calls, server.getCalls().size());
        ((EditText) report.getView().findViewById(R.id.text_report)).setText("Not a photo of mine");
        report.getView().findViewById(R.id.button_report).performClick();
        waitFor("the thanks", () -> snapView.getString(R.string.report_screen_thank_you).equals(dialogMessage()));

        // The first call after the mark is the flag; the recorded path starts with "/", so
        // substring(1) drops it.
        assertEquals("add_flag", server.getCalls().get(calls).path.substring(1));
        assertEquals(mSnapId, server.getCalls().get(calls).param("external_id"));
    }

    @Test
    public void deletingMyOwnSnapTakesItOffTheGrid() throws Exception {
        loggedIn(mAnn);
        MainFragmentActivity main = startMain().get();
        final GridView grid = grid(main);
        Fragment snapView = openSnap(main);

        row(snapView, R.id.delete).performClick();
        waitFor("the snap to leave the grid", () -> grid.getAdapter().getCount() == 1);

        assertEquals(1, server.call("search_snaps", "mission_id", "1002").getAsJsonArray("snaps").size());
    }

    /** Opens the comments of the newest snap; returns them once they show. */
    private static CommentsFragment openComments(Fragment snapView) throws Exception {
        row(snapView, R.id.comment).performClick();
        idle();
        CommentsFragment comments = (CommentsFragment) snapView.getChildFragmentManager().findFragmentByTag("comments_fragment");
        final ListView list = (ListView) comments.getView().findViewById(R.id.comments_list);
        // The wait covers the adapter, then idle() lets the rows lay out so getChildAt finds them.
        waitFor("the comments", () -> list.getAdapter() != null);
        idle();
        return comments;
    }

    @Test
    public void aSnapsCommentsAreReadAndRated() throws Exception {
        JsonObject cat = newUser("cat");
        server.call("add_comment", "api_key", cat.get("api_key").getAsString(), "snap_id", mSnapId, "comment", "Lovely");
        final String bob = loggedInBob();
        CommentsFragment comments = openComments(openSnap(startMain().get()));
        ListView list = (ListView) comments.getView().findViewById(R.id.comments_list);

        // The comment shows inside curly quotes.
        assertEquals("“Lovely”", ((TextView) list.getChildAt(0).findViewById(R.id.comm_comment)).getText().toString());
        list.getChildAt(0).findViewById(R.id.thumb_up).performClick();
        // A thumb up is recorded for bob as comment_rating 1; a thumb down as -1 below.
        waitFor("the vote", () -> server.call("get_snap_comments", "snap_id", mSnapId, "viewer_id", bob)
                .getAsJsonArray("comments").get(0).getAsJsonObject().getAsJsonObject("viewer").get("comment_rating").getAsInt() == 1);

        // A comment answered without a viewer can be rated too.
        ((Comment) list.getAdapter().getItem(0)).setViewer(null);
        list.getChildAt(0).findViewById(R.id.thumb_down).performClick();
        waitFor("the second vote", () -> server.call("get_snap_comments", "snap_id", mSnapId, "viewer_id", bob)
                .getAsJsonArray("comments").get(0).getAsJsonObject().getAsJsonObject("viewer").get("comment_rating").getAsInt() == -1);
    }

    @Test
    public void aCommentIsPostedButNotAnEmptyOne() throws Exception {
        loggedInBob();
        final MainFragmentActivity main = startMain().get();
        CommentsFragment comments = openComments(openSnap(main));

        comments.getView().findViewById(R.id.send_btn).performClick();
        // An empty send shows the add-a-comment dialog rather than posting.
        assertEquals(main.getString(R.string.share_button_add_comment), dialogMessage());
        ((EditText) comments.getView().findViewById(R.id.note)).setText("Thanks");
        comments.getView().findViewById(R.id.send_btn).performClick();
        final TextView bubble = (TextView) main.findViewById(R.id.points_earned_bubble);
        // A posted comment earns "+2" in the points bubble.
        waitFor("the points", () -> "+2".equals(bubble.getText().toString()));

        assertEquals("Thanks", server.call("get_snap_comments", "snap_id", mSnapId).getAsJsonArray("comments")
                .get(0).getAsJsonObject().get("comment").getAsString());
    }

    @Test
    public void actionsThatNeedAUserOpenTheLoginChooserWhenLoggedOut() throws Exception {
        MainFragmentActivity main = startMain().get();
        Fragment snapView = openSnap(main);

        // With no user stored, a star tap opens the login chooser instead of sending a rating.
        row(snapView, R.id.tile_image_star5).performClick();
        idle();

        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("loginChooserDialogTag"));
        CommentsFragment comments = openComments(snapView);
        ((EditText) comments.getView().findViewById(R.id.note)).setText("Hi");
        comments.getView().findViewById(R.id.send_btn).performClick();
        // After a send while logged out, the send button is still clickable.
        assertTrue(comments.getView().findViewById(R.id.send_btn).isClickable());
    }
}
