/*
 * Tests the Me tab and its sub-tabs: profile edits on About that are saved when the tab is left,
 * the Snaps and Ideas lists with their category dialogs, the Stats rows, the Friends lists for
 * each network, notification settings and connected apps. openMe creates bob unless the test made
 * him already, logs him in, starts the activity, waits for the profile reply and opens the tab;
 * tab then clicks a sub-tab by its MeTabs tag and returns the child fragment named after it.
 * Results are checked on the server: bob() rereads his profile and calls counts the requests by
 * path, so saves sent in the background are awaited with waitFor.
 */
package com.pribetro.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.gigya.socialize.GSArray;
import com.gigya.socialize.GSObject;
import com.gigya.socialize.android.GSAPI;
import com.google.gson.JsonObject;
import com.pribetro.android.AppTestCase;
import com.pribetro.android.R;
import com.pribetro.android.data.model.pribetro.Idea;
import com.pribetro.android.ui.activity.MainFragmentActivity;
import com.pribetro.android.ui.fragments.me.MeTabMainFragment.MeTabs;
import com.pribetro.android.ui.widgets.wheel.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class MeTest extends AppTestCase {

    /**
     * Set by tests that seed data for bob before openMe; openMe reuses it.
     */
    private JsonObject mBob;
    /**
     * Kept so that a test can pause and resume the activity.
     */
    private ActivityController<MainFragmentActivity> mMain;

    /** Bob, logged in, on his Me tab; returns the tab's host. */
    private Fragment openMe() throws Exception {
        // Reusing a user made earlier keeps the snaps, ideas, follows or links a test gave him
        // before opening.
        if (mBob == null) {
            mBob = newUser("bob");
        }
        loggedIn(mBob);
        mMain = startMain();
        final MainFragmentActivity main = mMain.get();
        // The Me tab is opened only once the profile reply has arrived.
        waitFor("the profile", () -> main.getProfileResponse() != null);
        main.findViewById(R.id.me).performClick();
        idle();
        return main.getSupportFragmentManager().findFragmentByTag("me_tab_fragment");
    }

    private static Fragment tab(Fragment me, MeTabs tab) {
        // Sub-tab views are tagged with the enum constant itself, while the fragment tag is the
        // constant's name.
        me.getView().findViewWithTag(tab).performClick();
        idle();
        return me.getChildFragmentManager().findFragmentByTag(tab.name());
    }

    private JsonObject bob() {
        return server.call("get_profile", "api_key", mBob.get("api_key").getAsString()).getAsJsonObject("user");
    }

    private int calls(String path) {
        int count = 0;
        for (com.pribetro.standin.StandInServer.Call call : server.getCalls()) {
            // Counts by path suffix; a path never called counts 0.
            count += call.path.endsWith(path) ? 1 : 0;
        }
        return count;
    }

    /** Turns the dialog's wheel to the item and presses its positive button. */
    private static void choose(DialogFragment dialog, int item) {
        ((WheelView) dialog.getDialog().findViewById(R.id.wheel)).setCurrentItem(item);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void aboutMeShowsTheProfileAndSavesItsChangesWhenLeft() throws Exception {
        Fragment me = openMe();
        final View about = tab(me, MeTabs.About).getView();
        assertEquals("bob@example.com", ((EditText) about.findViewById(R.id.txt_email)).getText().toString());
        // The cameras load separately, so the edit waits until they are in.
        waitFor("the cameras", () -> ((Spinner) about.findViewById(R.id.spinner_camera)).getCount() > 0);

        ((EditText) about.findViewById(R.id.txt_motto)).setText("Light first");
        // Leaving About for Snaps triggers the save, which reaches the server in the background,
        // hence the wait on bob().
        tab(me, MeTabs.Snaps);

        waitFor("the motto to be saved", () -> "Light first".equals(bob().get("motto").getAsString()));
    }

    @Test
    public void changesAreSavedWhenTheCamerasFailedToCome() throws Exception {
        // The failed camera load does not stop the motto from being saved.
        server.failNext("get_devices");
        Fragment me = openMe();
        ((EditText) tab(me, MeTabs.About).getView().findViewById(R.id.txt_motto)).setText("Light first");
        tab(me, MeTabs.Snaps);

        waitFor("the motto to be saved", () -> "Light first".equals(bob().get("motto").getAsString()));
    }

    @Test
    public void anInvalidEmailIsShownAndNotSaved() throws Exception {
        Fragment me = openMe();
        View about = tab(me, MeTabs.About).getView();

        EditText email = (EditText) about.findViewById(R.id.txt_email);
        // Focus is given, the text changed, then focus moved away, which is what triggers the
        // email check.
        email.requestFocus();
        email.setText("bob@");
        about.findViewById(R.id.txt_motto).requestFocus();
        idle();
        assertEquals("Invalid Email", dialogMessage());
        tab(me, MeTabs.Snaps);
        idle();

        // The invalid email causes no profile update, even after the tab is left.
        assertEquals(0, calls("update_profile"));
    }

    @Test
    public void aCityIsChosenCountryByCountryAndSaved() throws Exception {
        Fragment me = openMe();
        Fragment about = tab(me, MeTabs.About);
        about.getView().findViewById(R.id.txt_location).performClick();
        idle();
        // The places dialog is About's only child fragment at this point, so index 0 finds it.
        final DialogFragment places = (DialogFragment) about.getChildFragmentManager().getFragments().get(0);

        final View dialog = places.getDialog().getWindow().getDecorView();
        waitFor("the countries", () -> ((WheelView) dialog.findViewById(R.id.wheel)).getViewAdapter() != null);
        // A level that fails to come leaves the countries to try again.
        server.failNext("get_location");
        dialog.findViewById(R.id.btn_next).performClick();
        // After the failure, Next shows again on the country level; the second click then loads
        // the states.
        waitFor("the failure", () -> dialog.findViewById(R.id.btn_next).getVisibility() == View.VISIBLE);
        dialog.findViewById(R.id.btn_next).performClick();
        waitFor("the states", () -> dialog.findViewById(R.id.btn_next).getVisibility() == View.VISIBLE);
        dialog.findViewById(R.id.btn_next).performClick();
        // The third click loads the cities, where Done replaces Next.
        waitFor("the cities", () -> dialog.findViewById(R.id.btn_done).getVisibility() == View.VISIBLE);
        dialog.findViewById(R.id.btn_done).performClick();
        idle();
        assertEquals("San Francisco", ((EditText) about.getView().findViewById(R.id.txt_location)).getText().toString());
        // Leaving for Stats sends the chosen city.
        tab(me, MeTabs.Stats);

        waitFor("the city to be saved", () -> "San Francisco".equals(bob().get("location_name").getAsString()));
    }

    @Test
    public void mySnapsShowByGroupWithMyCareerPoints() throws Exception {
        // Made before openMe so that the snap is his before the tab loads.
        mBob = newUser("bob");
        postSnap(mBob.get("api_key").getAsString(), "1001", "Grin");
        Fragment me = openMe();
        final View snaps = tab(me, MeTabs.Snaps).getView();
        // The carousel's first child holds the snap views; he has one live snap.
        final ViewGroup carousel = (ViewGroup) ((ViewGroup) snaps.findViewById(R.id.hlistview)).getChildAt(0);
        waitFor("my live snaps", () -> carousel.getChildCount() == 1);
        // The career points shown equal the user_points that the server reports for points since
        // the start date.
        assertEquals(server.call("get_profile", "api_key", mBob.get("api_key").getAsString()).getAsJsonObject("ranks")
                .getAsJsonObject("points_since_start_date").get("user_points").getAsString(),
                ((TextView) snaps.findViewById(R.id.career_points_value)).getText().toString());

        snaps.findViewById(R.id.category).performClick();
        idle();
        // The category at wheel position 2 holds none of his snaps, so the carousel empties.
        choose((DialogFragment) tab(me, MeTabs.Snaps).getChildFragmentManager().findFragmentByTag("CategoriesDialog"), 2);
        assertEquals(0, carousel.getChildCount());
    }

    private static List<String> ideas(View tab) {
        ListView list = (ListView) tab.findViewById(R.id.list_ideas);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((Idea) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    @Test
    public void myIdeasSortAndFilterByCategoryAndAllShowsThemAll() throws Exception {
        mBob = newUser("bob");
        String lakes = server.call("add_mission_idea", "api_key", mBob.get("api_key").getAsString(), "title", "Misty lakes",
                "primary_category_id", "2").get("mission_id").getAsString();
        // Ann's five stars make "Misty lakes" the best rated idea; the sleep then gives "Street
        // tacos" a later second, so it is newest.
        server.call("add_mission_rating", "api_key", newUser("ann").get("api_key").getAsString(), "mission_id", lakes, "rating", "5");
        Thread.sleep(1100);
        server.call("add_mission_idea", "api_key", mBob.get("api_key").getAsString(), "title", "Street tacos",
                "primary_category_id", "4");
        Fragment me = openMe();
        final Fragment ideas = tab(me, MeTabs.Ideas);
        waitFor("my ideas", () -> ((ListView) ideas.getView().findViewById(R.id.list_ideas)).getAdapter() != null);
        assertEquals(Arrays.asList("Street tacos", "Misty lakes"), ideas(ideas.getView()));
        // The leading sort puts the best rated idea first.
        ideas.getView().findViewById(R.id.sort_leading).performClick();
        assertEquals(Arrays.asList("Misty lakes", "Street tacos"), ideas(ideas.getView()));

        ideas.getView().findViewById(R.id.filter).performClick();
        waitFor("the categories", () -> ideas.getChildFragmentManager().findFragmentByTag("CategoriesDialog") != null);
        // Position 4 leaves only "Street tacos"; position 0 below shows both ideas again.
        choose((DialogFragment) ideas.getChildFragmentManager().findFragmentByTag("CategoriesDialog"), 4);
        assertEquals(Arrays.asList("Street tacos"), ideas(ideas.getView()));
        ideas.getView().findViewById(R.id.filter).performClick();
        idle();
        choose((DialogFragment) ideas.getChildFragmentManager().findFragmentByTag("CategoriesDialog"), 0);
        assertEquals(2, ideas(ideas.getView()).size());
    }

    @Test
    public void myStatsCountThousandsInK() throws Exception {
        // 1499 other players plus bob make 1500 users, and the count 1500 shows as "1.5k" in the
        // world row.
        for (int i = 0; i < 1499; i++) {
            newUser("player" + i);
        }
        Fragment me = openMe();
        final ListView stats = (ListView) tab(me, MeTabs.Stats).getView().findViewById(R.id.list_stats);

        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < stats.getAdapter().getCount(); i++) {
            View row = stats.getAdapter().getView(i, null, stats);
            rows.add(texts(row));
        }
        assertTrue(rows.toString(), rows.contains("World 1500th of 1.5k"));
    }

    /** The texts of the view's text views, in order, separated by spaces. */
    private static String texts(View view) {
        // A text view gives its own text; a group joins the texts of its visible, non-empty
        // children, with visibility checked at each level.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        List<String> texts = new ArrayList<String>();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty() && ((ViewGroup) view).getChildAt(i).getVisibility() == View.VISIBLE) {
                    texts.add(text);
                }
            }
        }
        return android.text.TextUtils.join(" ", texts);
    }

    /** Each row of the friends list as its name and its button's text. */
    private static List<String> friends(View tab) {
        ListView list = (ListView) tab.findViewById(R.id.list_friends);
        List<String> rows = new ArrayList<String>();
        // A missing adapter gives an empty list, so waitFor can poll the size before the friends
        // load.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each entry is the user name and the button text joined by ": ", e.g. "ann: Follow".
            rows.add(((TextView) row.findViewById(R.id.user_name)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.button_follow)).getText());
        }
        return rows;
    }

    private static void press(View tab, String row) {
        ListView list = (ListView) tab.findViewById(R.id.list_friends);
        // The row must be present; its view is rebuilt from the adapter and its follow button
        // clicked.
        list.getAdapter().getView(friends(tab).indexOf(row), null, list).findViewById(R.id.button_follow).performClick();
    }

    /**
     * Sets up the follow on the server directly, without the UI.
     */
    private void follow(JsonObject follower, JsonObject followed) {
        server.call("add_followed_user", "api_key", follower.get("api_key").getAsString(),
                "followed_user_id", followed.get("user_id").getAsString());
    }

    @Test
    public void theAppFriendsShowWhoFollowsWhomAndAreFollowedOrLeft() throws Exception {
        mBob = newUser("bob");
        JsonObject dan = newUser("dan");
        // Ann follows bob only, giving "Follow"; bob follows carl only, giving "Following"; bob
        // and dan follow each other, giving "Friend".
        follow(newUser("ann"), mBob);
        follow(mBob, newUser("carl"));
        follow(mBob, dan);
        follow(dan, mBob);
        // Bob's Facebook is linked, so the tab's first load asks for no sign-in; it ends before Pribetro is picked.
        server.call("update_social", "api_key", mBob.get("api_key").getAsString(), "social_network", "facebook",
                "social_network_id", "fb-bob");
        final View friends = tab(openMe(), MeTabs.Friends).getView();
        // The app-friends button is clicked only once it is enabled.
        waitFor("the Facebook list", () -> friends.findViewById(R.id.friends_pribetro).isEnabled());
        friends.findViewById(R.id.friends_pribetro).performClick();
        waitFor("the friends", () -> friends(friends).size() == 3);
        assertEquals(Arrays.asList("ann: Follow", "carl: Following", "dan: Friend"), friends(friends));

        press(friends, "ann: Follow");
        // Following ann back makes the follow mutual, so her row turns to "Friend".
        waitFor("ann as a friend", () -> friends(friends).contains("ann: Friend"));
        press(friends, "carl: Following");
        // Pressing "Following" on carl unfollows him and removes his row, leaving two.
        waitFor("carl to leave", () -> friends(friends).size() == 2);
    }

    @Test
    public void facebookFriendsFollowTheLinkingOfFacebookAndTwitterFriendsAreInvited() throws Exception {
        String carl = newUser("carl").get("api_key").getAsString();
        // Carl gets a full name and a Facebook id, so he shows among bob's Facebook friends as
        // "Carl Stone: Follow".
        server.call("update_profile", "api_key", carl, "first_name", "Carl", "last_name", "Stone");
        server.call("update_social", "api_key", carl, "social_network", "facebook", "social_network_id", "fb-carl");
        GSObject tess = new GSObject();
        for (String[] field : new String[][] {{"provider", "twitter"}, {"providerUID", "tw-tess"}, {"firstName", "Tess"},
                {"lastName", "Tweet"}, {"nickname", "tess"}, {"photoURL", ""}}) {
            tess.put(field[0], field[1]);
        }
        GSArray identities = new GSArray();
        identities.add(tess);
        GSObject friend = new GSObject();
        friend.put("identities", identities);
        // Tess has only a Twitter identity, added to the list GSAPI.FRIENDS that the Twitter list
        // later shows with an Invite button.
        GSAPI.FRIENDS.add(friend);

        final View friends = tab(openMe(), MeTabs.Friends).getView();
        waitFor("the Facebook friends", () -> friends(friends).contains("Carl Stone: Follow"));
        // Exactly one update_social is recorded by the time the Facebook friends show.
        assertEquals(1, calls("update_social"));
        friends.findViewById(R.id.friends_twitter).performClick();
        waitFor("the Twitter friends", () -> friends(friends).contains("Tess Tweet: Invite"));
        press(friends, "Tess Tweet: Invite");
        waitFor("the invitation", () -> calls("invite_user") == 1);

        com.pribetro.standin.StandInServer.Call invite = firstCall("invite_user");
        // The invitation carries Tess's provider UID and the network name.
        assertEquals("tw-tess twitter", invite.param("friend_id") + " " + invite.param("social_network"));
    }

    @Test
    public void friendsOpenedOnTwitterFromTheInvitePromptLetTheOtherListsBeChosen() throws Exception {
        mBob = loggedInUser("bob");
        MainFragmentActivity main = startMain().get();
        waitFor("the profile", () -> main.getProfileResponse() != null);
        main.findViewById(R.id.leaders).performClick();
        idle();
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("InviteDialogTag")).getView()
                .findViewById(R.id.invite_twitter).performClick();
        idle();

        View friends = main.getSupportFragmentManager().findFragmentByTag("me_tab_fragment").getChildFragmentManager()
                .findFragmentByTag(MeTabs.Friends.name()).getView();
        waitFor("the Twitter list", () -> friends.findViewById(R.id.friends_twitter).isSelected());
        idle();
        // The Facebook list can still be chosen after opening on Twitter.
        assertTrue(friends.findViewById(R.id.friends_facebook).isEnabled());
    }

    @Test
    public void theFriendsListIsMadePrivate() throws Exception {
        Fragment me = openMe();
        final View friends = tab(me, MeTabs.Friends).getView();
        // The state button is used only once it is enabled.
        waitFor("the list", () -> friends.findViewById(R.id.friends_list_state).isEnabled());

        friends.findViewById(R.id.friends_list_state).performClick();
        idle();
        ((DialogFragment) me.getChildFragmentManager().findFragmentByTag("FriendsListSettingsDialog")).getView()
                .findViewById(R.id.private_button).performClick();

        // The private setting is stored on the server as "0".
        waitFor("the private list", () -> "0".equals(bob().get("friends_list_public").getAsString()));
    }

    @Test
    public void notificationChoicesAreSentWhenTheSettingsAreLeft() throws Exception {
        Fragment me = openMe();
        View settings = tab(me, MeTabs.Settings).getView();

        // This click removes mission wins from the notification prefs, while snap comments stay in
        // them.
        settings.findViewById(R.id.settings_win_a_mission).performClick();
        settings.findViewById(R.id.settings_rank_at_least).performClick();
        idle();
        // Position 4 on the rank wheel sets a minimum rank of 100; leaving for About sends both
        // choices.
        choose((DialogFragment) me.getChildFragmentManager().findFragmentByTag("SettingsDialog"), 4);
        tab(me, MeTabs.About);

        waitFor("the choices", () -> "100".equals(bob().get("notification_minimum_rank").getAsString()));
        String prefs = bob().get("notification_prefs").getAsString();
        assertTrue(prefs, prefs.contains("snap_comments") && !prefs.contains("mission_wins"));
    }

    @Test
    public void appsConnectAndDisconnectAndFacebookIsLinkedWithTheService() throws Exception {
        mBob = newUser("bob");
        // Bob's Facebook is linked already, so his friends list asks for no new sign-in.
        server.call("update_social", "api_key", mBob.get("api_key").getAsString(), "social_network", "facebook",
                "social_network_id", "old");
        Fragment me = openMe();
        tab(me, MeTabs.Settings).getView().findViewById(R.id.settings_apps).performClick();
        waitFor("the profile that leaving About saves", () -> calls("update_profile") == 1);
        idle();
        final DialogFragment apps = (DialogFragment) me.getChildFragmentManager().findFragmentByTag("apps_dialog_tag");
        final View dialog = apps.getDialog().getWindow().getDecorView();
        // Leaving the app, e.g. for a provider's sign-in page, sends no settings while the dialog is open.
        mMain.pause();
        // Pausing the activity sends a second profile update.
        waitFor("the profile that leaving the app saves", () -> calls("update_profile") == 2);
        // No request can be awaited as absent, so the short sleep gives a stray update_preferences
        // time to arrive before the count is checked.
        Thread.sleep(300);
        assertEquals(0, calls("update_preferences"));
        mMain.resume();

        dialog.findViewById(R.id.settings_apps_twitter).performClick();
        // Turning Twitter on shows the nickname that the sign-in returned.
        waitFor("Twitter", () -> "standin".equals(((TextView) dialog.findViewById(R.id.nickname_app_twitter)).getText().toString()));
        dialog.findViewById(R.id.settings_apps_facebook).performClick();
        waitFor("Facebook to be linked", () -> calls("update_social") == 1);
        // Linking Facebook sends its social network id to the server.
        assertEquals("100001-facebook", firstCall("update_social").param("social_network_id"));
        dialog.findViewById(R.id.settings_apps_twitter).performClick();
        waitFor("Twitter to go", () -> ((TextView) dialog.findViewById(R.id.nickname_app_twitter)).getText().length() == 0);

        // Each app connects again after it was disconnected: Facebook off, on, off; the others on, off, on.
        for (int[] app : new int[][] {{R.id.settings_apps_facebook, R.id.nickname_app_facebook},
                {R.id.settings_apps_twitter, R.id.nickname_app_twitter}, {R.id.settings_apps_linkedin, R.id.nickname_app_linkedin}}) {
            final Switch toggle = (Switch) dialog.findViewById(app[0]);
            final TextView nickname = (TextView) dialog.findViewById(app[1]);
            for (int i = 0; i < 3; i++) {
                toggle.performClick();
                // The nickname is non-empty while the toggle is checked and empty once it is off.
                waitFor("the nickname", () -> nickname.getText().toString().equals(toggle.isChecked() ? "standin" : ""));
            }
        }
        // Facebook's second connection in the loop links it with the server a second time.
        waitFor("Facebook to be linked again", () -> calls("update_social") == 2);

        // A sign-in answered after the dialog closed changes nothing on it.
        dialog.findViewById(R.id.settings_apps_facebook).performClick();
        // Dismissing right after the click leaves the sign-in answer to arrive later; executing
        // the pending transactions and idling runs both, and the test passes if nothing throws.
        apps.dismiss();
        me.getChildFragmentManager().executePendingTransactions();
        idle();
    }
}
