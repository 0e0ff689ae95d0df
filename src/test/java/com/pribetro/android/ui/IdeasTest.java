/*
 * Drives the New Ideas tab of the main activity against the test server, checking the sort order,
 * the category filter, rating, adding and flagging ideas. Before each test, ann posts two ideas
 * more than a second apart, so "Street tacos" is newer than "Misty lakes". Each test opens the tab
 * through openIdeas and then reads the list back through titles and row, which look rows up by
 * title in adapter order. The tests wait on conditions with waitFor rather than on fixed delays.
 */
package com.pribetro.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;
import com.pribetro.android.AppTestCase;
import com.pribetro.android.R;
import com.pribetro.android.data.model.pribetro.Idea;
import com.pribetro.android.ui.activity.MainFragmentActivity;
import com.pribetro.android.ui.fragment.NewIdeasFragment;
import com.pribetro.android.ui.widget.IdeasRatingBar;
import com.pribetro.android.ui.widget.SlidingFrameLayout;
import com.pribetro.android.ui.widget.TabSpinnerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class IdeasTest extends AppTestCase {

    /**
     * Ann's user record from the server; its api_key posts both ideas, and later tests log her in
     * as their owner.
     */
    private JsonObject mAnn;
    /**
     * Mission id the server gave "Misty lakes"; the tests use it to rate that idea and to check
     * the add_flag request.
     */
    private String mLakes;

    @Before
    public void postIdeas() throws Exception {
        mAnn = newUser("ann");
        mLakes = idea("Misty lakes", "2");
        // The ideas' times count in seconds.
        Thread.sleep(1100);
        // Posted last, so it leads the default newest-first order.
        idea("Street tacos", "4");
    }

    /**
     * Posts one idea as ann and returns the mission_id from the reply; the category goes through
     * unchanged as primary_category_id.
     */
    private String idea(String title, String category) {
        return server.call("add_mission_idea", "api_key", mAnn.get("api_key").getAsString(), "title", title,
                "primary_category_id", category).get("mission_id").getAsString();
    }

    /** Opens the New Ideas tab; returns it once the ideas show. */
    private static Fragment openIdeas(MainFragmentActivity main) throws Exception {
        main.findViewById(R.id.newIdeas).performClick();
        // The fragment is looked up only after idle, so the tab switch that the click queued has
        // already run.
        idle();
        Fragment ideas = main.getSupportFragmentManager().findFragmentByTag("new_ideas_fragment_tag");
        final ListView list = (ListView) ideas.getView().findViewById(R.id.list);
        // The ideas load from the server after the tab opens, so the method waits for an adapter
        // holding at least one item.
        waitFor("the ideas", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return ideas;
    }

    private static List<String> titles(Fragment ideas) {
        ListView list = (ListView) ideas.getView().findViewById(R.id.list);
        List<String> titles = new ArrayList<String>();
        // Adapter order is the display order, which is what the sort and filter assertions
        // compare.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((Idea) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /** The row of the idea with the title. */
    private static View row(Fragment ideas, String title) {
        ListView list = (ListView) ideas.getView().findViewById(R.id.list);
        // Builds a fresh row view for the title's position instead of finding an on-screen child,
        // so the title must be present in the list.
        return list.getAdapter().getView(titles(ideas).indexOf(title), null, list);
    }

    @Test
    public void theIdeasShowNewestOrBestRatedFirstAndByCategory() throws Exception {
        // Bob's five-star rating makes "Misty lakes" the best rated idea while "Street tacos"
        // stays the newest, so the two orders differ.
        server.call("add_mission_rating", "api_key", newUser("bob").get("api_key").getAsString(), "mission_id", mLakes, "rating", "5");
        Fragment ideas = openIdeas(startMain().get());
        assertEquals(Arrays.asList("Street tacos", "Misty lakes"), titles(ideas));

        ideas.getView().findViewById(R.id.ideas_sort_leading_switch).performClick();
        assertEquals(Arrays.asList("Misty lakes", "Street tacos"), titles(ideas));
        // A second click on the same switch brings back the newest-first order.
        ideas.getView().findViewById(R.id.ideas_sort_leading_switch).performClick();
        assertEquals(Arrays.asList("Street tacos", "Misty lakes"), titles(ideas));

        // The search bar is opened first; filter position 2 then leaves only "Misty lakes" here.
        ideas.getView().findViewById(R.id.search).performClick();
        ((Spinner) ideas.getView().findViewById(R.id.filter)).setSelection(2);
        idle();
        assertEquals(Arrays.asList("Misty lakes"), titles(ideas));
        ideas.getView().findViewById(R.id.ideas_sort_leading_switch).performClick();
        assertEquals(Arrays.asList("Misty lakes"), titles(ideas));
        ((Spinner) ideas.getView().findViewById(R.id.filter)).setSelection(0);
        idle();
        // Resetting the filter to position 0 shows both ideas again, still best rated first,
        // because the sort choice survives the filter change.
        assertEquals(Arrays.asList("Misty lakes", "Street tacos"), titles(ideas));
        ideas.getView().findViewById(R.id.ideas_sort_latest_switch).performClick();
        assertEquals(Arrays.asList("Street tacos", "Misty lakes"), titles(ideas));
    }

    @Test
    public void ratingAnIdeaSendsTheStarsAndShowsThePoints() throws Exception {
        // Bob does not own the idea, so his rating is accepted.
        loggedInUser("bob");
        final MainFragmentActivity main = startMain().get();
        Fragment ideas = openIdeas(main);

        row(ideas, "Misty lakes").findViewById(R.id.rate_idea).findViewById(104).performClick();
        final TextView bubble = (TextView) main.findViewById(R.id.points_earned_bubble);
        waitFor("the points", () -> "+1".equals(bubble.getText().toString()));

        // Reads the rating back from the server to prove the click was sent, not just drawn.
        assertEquals("4.0", server.call("get_mission_ideas", "data_type", "ideas").getAsJsonArray("ideas")
                .get(0).getAsJsonObject().get("average_rating").getAsString());

        // Taking back the first of three stars clears the bar.
        IdeasRatingBar bar = new IdeasRatingBar(main);
        // After setRating(3), clicking the toggle with id 101 must leave the one with id 102
        // unchecked.
        bar.setRating(3);
        bar.findViewById(101).performClick();
        assertFalse(((ToggleButton) bar.findViewById(102)).isChecked());
    }

    @Test
    public void rateYourOwnIdeaOrLoggedOutAndNothingIsSent() throws Exception {
        // Ann owns "Misty lakes", so her click is refused.
        loggedIn(mAnn);
        MainFragmentActivity main = startMain().get();
        Fragment ideas = openIdeas(main);
        // The call count taken here shows at the end that neither click reached the server.
        int calls = server.getCalls().size();

        row(ideas, "Misty lakes").findViewById(R.id.rate_idea).findViewById(104).performClick();
        idle();
        assertEquals(main.getString(R.string.tab_new_ideas_rate_yourself_message), dialogMessage());
        // Dropping the stored user data logs out without leaving the activity, so the same row's
        // click now opens the login chooser instead.
        main.mSharedPreferencesConfig.removeUserData();
        row(ideas, "Misty lakes").findViewById(R.id.rate_idea).findViewById(104).performClick();
        idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("loginChooserDialogTag"));
        assertEquals(calls, server.getCalls().size());
    }

    @Test
    public void aNewIdeaIsSentWithItsCategoryAndShowsInTheList() throws Exception {
        loggedInUser("bob");
        final MainFragmentActivity main = startMain().get();
        final Fragment ideas = openIdeas(main);
        // The right button opens the add form as a child fragment of the ideas tab.
        ideas.getView().findViewById(R.id.rightButton).performClick();
        idle();
        Fragment add = ideas.getChildFragmentManager().findFragmentByTag("add_new_idea_fragment");
        final TabSpinnerView categories = (TabSpinnerView) add.getView().findViewById(R.id.mission_categories_spinner);
        // The wheel can be turned only once the categories have loaded.
        waitFor("the categories", () -> ((NewIdeasFragment) ideas).getCategories() != null);

        // Done with empty text only shows a message; the real idea is sent further down.
        add.getView().findViewById(R.id.button_done).performClick();
        idle();
        assertEquals(main.getString(R.string.tab_new_ideas_add_idea_empty), dialogMessage());
        // The wheel's right edge turns it to the next category: Nature, then City.
        categories.getChildAt(2).performClick();
        idle();
        categories.getChildAt(2).performClick();
        idle();
        EditText text = (EditText) add.getView().findViewById(R.id.text_idea);
        // Robolectric reports the focus that the user gives the field by tapping it only when told.
        shadowOf(main).setCurrentFocus(text);
        // The newline comes back as a space in the stored title, "Old doors".
        text.setText("Old\ndoors");
        add.getView().findViewById(R.id.button_done).performClick();
        waitFor("the new idea", () -> titles(ideas).contains("Old doors"));

        // Index 2 is the new idea, listed after the two ideas posted in setup.
        JsonObject idea = server.call("get_mission_ideas", "data_type", "ideas").getAsJsonArray("ideas").get(2).getAsJsonObject();
        assertEquals("Old doors", idea.get("title").getAsString());
        assertEquals("City", idea.get("primary_category_name").getAsString());
        assertEquals("+5", ((TextView) main.findViewById(R.id.points_earned_bubble)).getText().toString());
    }

    @Test
    public void theTabBarComesBackAfterAnIdeaIsReported() throws Exception {
        loggedInUser("bob");
        MainFragmentActivity main = startMain().get();
        final Fragment ideas = openIdeas(main);
        // The tab bar's slide fraction while it is shown; it is compared again once the report
        // closes.
        SlidingFrameLayout tabs = (SlidingFrameLayout) main.findViewById(R.id.tabs_container);
        float shown = tabs.getYFraction();

        row(ideas, "Misty lakes").findViewById(R.id.flag).performClick();
        idle();
        Fragment report = ideas.getChildFragmentManager().findFragmentByTag("report_fragment");
        ((EditText) report.getView().findViewById(R.id.text_report)).setText("Seen before");
        report.getView().findViewById(R.id.button_report).performClick();
        // The idle after the wait lets the work queued when the report closed run before the tab
        // bar is measured.
        waitFor("the report to close", () -> ideas.getChildFragmentManager().findFragmentByTag("report_fragment") == null);
        idle();

        assertEquals(shown, tabs.getYFraction(), 0.01);
        // The flag request carries the idea's mission id as external_id.
        assertEquals(mLakes, firstCall("add_flag").param("external_id"));

        // Taking the flag back opens no second report.
        assertTrue(((CheckBox) row(ideas, "Misty lakes").findViewById(R.id.flag)).isChecked());
        // The checkbox stays checked after the report; clicking it again unchecks it without
        // opening a second report.
        row(ideas, "Misty lakes").findViewById(R.id.flag).performClick();
        idle();
        assertNull(ideas.getChildFragmentManager().findFragmentByTag("report_fragment"));
    }
}
