/*
 * Tests the Leaders tab: who is listed for each scope and period, the get_leaders requests that
 * these choices send, the winners dialog and the dates it requests, and the help, location and
 * invite prompts. Setup creates ann and posts one snap for her. Most tests log bob in, open the
 * tab through openLeaders, and read results either from the list adapter through names or from the
 * server's recorded calls through leadersCalls. nextScope turns the scope wheel one step, and the
 * asserted call lists follow the order in which the scopes come.
 */
package com.pribetro.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.pribetro.android.AppTestCase;
import com.pribetro.android.R;
import com.pribetro.android.config.SharedPreferencesConfig;
import com.pribetro.android.data.model.pribetro.Leader;
import com.pribetro.android.ui.activity.MainFragmentActivity;
import com.pribetro.android.ui.dialogfragment.LeadersHowToWinDialogFragment;
import com.pribetro.android.ui.fragments.leaders.LeadersTabMainFragment;
import com.pribetro.standin.StandInServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LeadersTest extends AppTestCase {

    /**
     * Tag under which the tab's child fragment manager holds its dialogs; dialog() looks up the
     * winners, help and location dialogs by it.
     */
    private static final String DIALOG = "general_dialog_tag";

    private JsonObject mAnn;

    /** Ann earns her points today, with a snap for the mission that ended two days ago. */
    @Before
    public void postSnap() {
        mAnn = newUser("ann");
        // The snap gives ann points, which puts her among the world's leaders in the first test.
        postSnap(mAnn.get("api_key").getAsString(), "1000", "Chimneys");
    }

    private static LeadersTabMainFragment openLeaders(MainFragmentActivity main) throws Exception {
        main.findViewById(R.id.leaders).performClick();
        idle();
        LeadersTabMainFragment leaders = (LeadersTabMainFragment) main.getSupportFragmentManager().findFragmentByTag("leaders_tab_fragment");
        final ListView list = (ListView) leaders.getView().findViewById(R.id.list_leaders);
        // Both conditions are checked because the list has to be shown, not only filled.
        waitFor("the leaders", () -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
        return leaders;
    }

    private static List<String> names(Fragment leaders) {
        ListView list = (ListView) leaders.getView().findViewById(R.id.list_leaders);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Leader leader = (Leader) list.getAdapter().getItem(i);
            // The viewer's own row is marked " (me)", so a viewer who is also ranked shows twice,
            // e.g. "bob (me)" and "bob".
            names.add(leader.getUsername() + (leader.getIsViewer() ? " (me)" : ""));
        }
        return names;
    }

    /** Turns the scope wheel one step to the right: Friends, World, then the player's places. */
    private static void nextScope(Fragment leaders) {
        ((android.view.ViewGroup) leaders.getView().findViewById(R.id.me_spinner)).getChildAt(2).performClick();
        // Idle lets the scope change and its request start before the caller waits on the result.
        idle();
    }

    private List<String> leadersCalls() {
        List<String> calls = new ArrayList<String>();
        for (StandInServer.Call call : server.getCalls()) {
            // Matches by path suffix; each entry is the scope and the friends_only value joined by
            // a space, e.g. "all 0" for the world of all time.
            if (call.path.endsWith("get_leaders")) {
                calls.add(call.param("scope") + " " + call.param("friends_only"));
            }
        }
        return calls;
    }

    private static DialogFragment dialog(Fragment leaders) {
        // Null when no dialog with that tag is open.
        return (DialogFragment) leaders.getChildFragmentManager().findFragmentByTag(DIALOG);
    }

    @Test
    public void theLeadersOfTheWorldShowAndOneOpensTheirProfile() throws Exception {
        loggedInUser("bob");
        final LeadersTabMainFragment leaders = openLeaders(startMain().get());
        // Ann is not bob's friend, so only bob's own rows show in the first scope.
        assertEquals(Arrays.asList("bob (me)", "bob"), names(leaders));

        nextScope(leaders);
        waitFor("the world", () -> names(leaders).size() == 3);
        assertEquals(Arrays.asList("bob (me)", "ann", "bob"), names(leaders));
        ListView list = (ListView) leaders.getView().findViewById(R.id.list_leaders);
        // Position 1 is ann; clicking her row opens her profile as a child fragment of the tab.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        waitFor("ann's profile", () -> leaders.getChildFragmentManager().findFragmentByTag("profile_fragment") != null);
    }

    @Test
    public void eachScopeAndPeriodAsksTheService() throws Exception {
        loggedInUser("bob");
        final LeadersTabMainFragment leaders = openLeaders(startMain().get());

        // The period is switched to all time before the scope turns, so the world is first asked
        // for all time.
        leaders.getView().findViewById(R.id.all_time_button).performClick();
        idle();
        nextScope(leaders);
        waitFor("the world of all time", () -> leadersCalls().size() == 3);
        leaders.getView().findViewById(R.id.today_button).performClick();
        waitFor("today's world", () -> leadersCalls().size() == 4);

        // First load gives "today 1", all time gives "all 1", turning to the world gives "all 0",
        // and today gives "today 0".
        assertEquals(Arrays.asList("today 1", "all 1", "all 0", "today 0"), leadersCalls());
    }

    @Test
    public void afterLoggingOutTheLeadersAreTheWorlds() throws Exception {
        loggedInUser("bob");
        MainFragmentActivity main = startMain().get();
        final LeadersTabMainFragment leaders = openLeaders(main);
        shadowOf(main).clickMenuItem(R.id.action_logout);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        leaders.getView().findViewById(R.id.all_time_button).performClick();
        waitFor("all time", () -> leadersCalls().size() == 2);
        // After logout, the all-time request asks for the world, with friends_only 0.
        assertEquals(Arrays.asList("today 1", "all 0"), leadersCalls());
    }

    @Test
    public void theWinnersOfADayShowTheMissionsThatEndedThenAndItsPlayers() throws Exception {
        loggedInUser("bob");
        final LeadersTabMainFragment leaders = openLeaders(startMain().get());
        nextScope(leaders);
        leaders.getView().findViewById(R.id.winners_button).performClick();
        idle();
        // Forty-eight hours back in UTC is the day the setup snap's mission ended; the date is
        // taken in UTC so that the day set on the picker matches the request's dates.
        Calendar ended = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        ended.add(Calendar.HOUR_OF_DAY, -48);
        ((DatePicker) dialog(leaders).getView().findViewById(R.id.date_picker)).updateDate(
                ended.get(Calendar.YEAR), ended.get(Calendar.MONTH), ended.get(Calendar.DAY_OF_MONTH));

        dialog(leaders).getView().findViewById(R.id.ok_button).performClick();
        final ListView grid = (ListView) leaders.getView().findViewById(R.id.gridview_snaps);
        waitFor("the winning snaps", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        // compareAndSet from false stores true for the first finished request whose URL contains
        // get_winners; after that the flag stays true whatever finishes later.
        final AtomicBoolean answered = new AtomicBoolean();
        ((MainFragmentActivity) leaders.getActivity()).mRequestManager.getRequestQueue().addRequestFinishedListener(
                request -> answered.compareAndSet(false, request.getUrl().contains("get_winners")));
        // Back on the snaps before the players come (the stand-in answers under its lock): the snaps stay.
        synchronized (server) {
            // Holding the server's lock keeps the players request unanswered until both clicks
            // have run, so the switch back to snaps comes first.
            leaders.getView().findViewById(R.id.winners_players_button).performClick();
            leaders.getView().findViewById(R.id.winners_snaps_button).performClick();
        }
        waitFor("the winners", answered::get);
        // The late players answer has not replaced the snaps grid.
        assertEquals(View.VISIBLE, grid.getVisibility());

        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The last recorded call is the winners request; one day is asked for, so its start and
        // end dates are equal.
        StandInServer.Call winners = server.getCalls().get(server.getCalls().size() - 1);
        assertEquals(day.format(ended.getTime()), winners.param("start_date"));
        assertEquals(day.format(ended.getTime()), winners.param("end_date"));
    }

    @Test
    public void theWinnersDialogOffersWeeksSince2012AndItsCancelKeepsTheLeaders() throws Exception {
        loggedInUser("bob");
        final LeadersTabMainFragment leaders = openLeaders(startMain().get());
        // The week lists hold their dates as strings of the form yyyy-MM-dd, starting on a Sunday
        // and ending on a Saturday.
        assertEquals("2012-01-01", leaders.mListSundays.get(0).getValue());
        assertEquals("2012-01-07", leaders.mListSaturdays.get(0).getValue());

        leaders.getView().findViewById(R.id.winners_button).performClick();
        idle();
        // Cancelling the dialog restores the today selection instead of leaving winners selected.
        dialog(leaders).getDialog().cancel();
        idle();
        assertTrue(leaders.getView().findViewById(R.id.today_button).isSelected());
        assertFalse(leaders.getView().findViewById(R.id.winners_button).isSelected());

        leaders.getView().findViewById(R.id.winners_button).performClick();
        idle();
        // Week mode with the dialog's default choice requests the last week in the lists.
        dialog(leaders).getView().findViewById(R.id.date_week).performClick();
        dialog(leaders).getView().findViewById(R.id.ok_button).performClick();
        waitFor("the winning snaps", () -> server.getCalls().get(server.getCalls().size() - 1).path.endsWith("get_winning_snaps"));

        StandInServer.Call week = server.getCalls().get(server.getCalls().size() - 1);
        int last = leaders.mListSundays.size() - 1;
        assertEquals(leaders.mListSundays.get(last).getValue(), week.param("start_date"));
        assertEquals(leaders.mListSaturdays.get(last).getValue(), week.param("end_date"));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Parse and format both use the default time zone, so adding six days lands on the
        // asserted end date.
        Calendar sunday = Calendar.getInstance();
        sunday.setTime(day.parse(week.param("start_date")));
        assertEquals(Calendar.SUNDAY, sunday.get(Calendar.DAY_OF_WEEK));
        sunday.add(Calendar.DAY_OF_MONTH, 6);
        assertEquals(week.param("end_date"), day.format(sunday.getTime()));
        // The last week offered ends before now.
        assertTrue(sunday.getTimeInMillis() < System.currentTimeMillis());
    }

    @Test
    public void howToWinShowsItsHelp() throws Exception {
        // No user is logged in; the help still opens.
        LeadersTabMainFragment leaders = openLeaders(startMain().get());

        // The left button opens the how-to-win dialog.
        leaders.getView().findViewById(R.id.leftButton).performClick();
        idle();

        assertTrue(dialog(leaders) instanceof LeadersHowToWinDialogFragment);
        assertEquals(leaders.getString(R.string.tab_leaders_how_to_win_message), dialogMessage());
    }

    @Test
    public void theLocationPromptLeadsToTheAboutPage() throws Exception {
        loggedInUser("bob");
        MainFragmentActivity main = startMain().get();
        // The test waits for the profile to be stored before the tab opens.
        waitFor("the profile", () -> main.mSharedPreferencesConfig.getUserData() != null);
        LeadersTabMainFragment leaders = openLeaders(main);

        leaders.getView().findViewById(R.id.location_button).performClick();
        idle();
        ((AlertDialog) dialog(leaders).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Fragment me = main.getSupportFragmentManager().findFragmentByTag("me_tab_fragment");
        assertNotNull(me);
        assertTrue(me.isVisible());
    }

    @Test
    public void theInvitePromptComesOnTheFirstVisitUntilItIsTurnedOff() throws Exception {
        loggedInUser("bob");
        MainFragmentActivity main = startMain().get();
        openLeaders(main);

        // The invite prompt sits on the activity's fragment manager, not on the tab's.
        DialogFragment invite = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("InviteDialogTag");
        // With "don't show" checked, the Facebook choice turns the preference off and opens the Me
        // tab.
        invite.getView().findViewById(R.id.invite_dont_show).performClick();
        invite.getView().findViewById(R.id.invite_facebook).performClick();
        idle();
        assertFalse(SharedPreferencesConfig.from(main).getIsDisplayInviteFriends());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("me_tab_fragment").isVisible());
        // Three more visits to the tab bring no invite prompt back.
        for (int visit = 0; visit < 3; visit++) {
            openLeaders(main);
        }
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("InviteDialogTag"));
    }
}
