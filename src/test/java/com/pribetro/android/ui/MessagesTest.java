/*
 * Tests the messages drawer on the main screen. A user is set up on the server, the main activity
 * is started, and the test waits until the badge on the title shows the expected count before the
 * right title button opens the drawer. openMessages, list and click are used in that order: the
 * first returns the activity, the second finds the drawer's ListView, and the third turns an
 * adapter position into a row past the header views. The tests cover a pull gesture that fetches a
 * new message whose click opens its snap, a new-mission message that switches the mission spinner,
 * and a footer that opens settings.
 */
package com.pribetro.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pribetro.android.AppTestCase;
import com.pribetro.android.R;
import com.pribetro.android.config.SharedPreferencesConfig;
import com.pribetro.android.data.model.local.Mission;
import com.pribetro.android.data.model.pribetro.MyMessage;
import com.pribetro.android.data.model.pribetro.Snap;
import com.pribetro.android.ui.activity.MainFragmentActivity;
import com.pribetro.android.ui.fragment.MainFragment;
import com.pribetro.android.ui.fragment.MyMessagesFragment;
import com.pribetro.android.ui.fragments.me.MeTabMainFragment.MeTabs;
import com.pribetro.android.ui.widget.TabSpinnerView;

import org.junit.Test;

public class MessagesTest extends AppTestCase {

    /**
     * Set by bobWithASnapThatAnnComments and read by the first test.
     */
    private JsonObject mBob;
    private String mSnapId;

    /** Bob's main screen, once it has fetched his messages; the drawer is opened. */
    private MainFragmentActivity openMessages(final int count) throws Exception {
        final MainFragmentActivity main = startMain().get();
        final View title = main.getSupportFragmentManager().findFragmentByTag(MainFragment.TAG).getView();
        // The badge text is compared as a string, so openMessages(1) waits for "1"; an empty or
        // stale badge keeps it waiting.
        waitFor("the messages", () -> String.valueOf(count).equals(((TextView) title.findViewById(R.id.rightButtonBadge)).getText().toString()));
        title.findViewById(R.id.rightButton).performClick();
        // Lets the drawer opening run before the activity is handed back.
        idle();
        return main;
    }

    private static ListView list(MainFragmentActivity main) {
        // Works only after openMessages has opened the drawer; before that the tag finds no
        // fragment and getView would throw.
        return (ListView) main.getSupportFragmentManager().findFragmentByTag(MyMessagesFragment.TAG).getView()
                .findViewById(android.R.id.list);
    }

    /** Clicks the message at the position in the adapter, below the pull header. */
    private static void click(ListView list, int position) {
        // ListView positions count header views, so with one pull header, message 1 is row 2.
        int row = position + list.getHeaderViewsCount();
        // A fresh row view is built with no convertView because the row may not be laid out yet.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle();
    }

    private void bobWithASnapThatAnnComments() {
        mBob = loggedInUser("bob");
        mSnapId = postSnap(mBob.get("api_key").getAsString(), "1002", "Fern");
        // Ann's comment gives Bob exactly one message, which is why the tests that use this helper
        // open with a count of 1.
        server.call("add_comment", "api_key", newUser("ann").get("api_key").getAsString(), "snap_id", mSnapId, "comment", "Lovely");
    }

    @Test
    public void theCommentsOnMySnapsArriveAndOneOpensItsSnapAndTheyStayRead() throws Exception {
        bobWithASnapThatAnnComments();
        final MainFragmentActivity main = openMessages(1);
        final ListView list = list(main);
        // Carl's favorite arrives after the list is shown, so it only appears after a refresh.
        server.call("add_favorite", "api_key", newUser("carl").get("api_key").getAsString(), "snap_id", mSnapId);

        long now = SystemClock.uptimeMillis();
        // Down at y 10, then move and up at y 300, all at x 50: a 290-pixel downward drag that
        // pulls the header.
        for (int[] touch : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}}) {
            list.onTouchEvent(MotionEvent.obtain(now, now, touch[0], 50, touch[1], 0));
        }
        // Rows minus headers and footers gives the message count; 2 means the comment and the
        // favorite.
        waitFor("the new message", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        // Both messages concern the same snap, so the assertion holds whichever of the two this
        // row is.
        click(list, 1);

        Fragment snapView = main.getSupportFragmentManager().findFragmentByTag("snap_view_fragment");
        assertEquals(mSnapId, ((java.util.List<Snap>) snapView.getArguments().getSerializable("snaps_list")).get(0).getSnap_id());
        assertTrue(!main.menu.isMenuShowing());
        // Every stored notification must be marked read after the click; an empty list passes.
        for (MyMessage message : SharedPreferencesConfig.from(main).getUserNotifications()) {
            assertTrue(message.isReaded());
        }
    }

    @Test
    public void aNewGameMessageSwitchesToItsMission() throws Exception {
        mBob = loggedInUser("bob");
        String mission = server.startMission("Night lights", 3, 48);
        MainFragmentActivity main = openMessages(1);
        final TabSpinnerView spinner = (TabSpinnerView) main.findViewById(R.id.missions_spinner);
        // getMissionIndexById returns -1 until the spinner has loaded the new mission.
        waitFor("the new mission in the spinner", () -> spinner.getMissionIndexById(mission) != -1);

        click(list(main), 0);

        assertEquals(mission, ((Mission) spinner.getCurrentItem()).getMission_id());
    }

    @Test
    public void theFooterOpensMySettings() throws Exception {
        bobWithASnapThatAnnComments();
        MainFragmentActivity main = openMessages(1);
        ListView list = list(main);

        // The adapter count includes footer views, so the last item is the footer.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        idle();

        Fragment me = main.getSupportFragmentManager().findFragmentByTag("me_tab_fragment");
        // The Me tab keeps its child fragments under the tab enum's name.
        assertTrue(me.getChildFragmentManager().findFragmentByTag(MeTabs.Settings.name()).isVisible());
    }
}
