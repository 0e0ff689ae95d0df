package com.pribetro.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;
import android.widget.GridView;

import com.pribetro.android.AppTestCase;
import com.pribetro.android.R;
import com.pribetro.android.config.SharedPreferencesConfig;
import com.pribetro.android.data.model.local.Mission;
import com.pribetro.android.data.model.pribetro.Snap;
import com.pribetro.android.ui.activity.MainFragmentActivity;
import com.pribetro.android.ui.activity.MediaFragmentActivity;
import com.pribetro.android.ui.activity.OnStartApplicationFragmentActivity;
import com.pribetro.android.ui.activity.TutorialActivity;
import com.pribetro.android.ui.widget.TabSpinnerView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class StartUpTest extends AppTestCase {

    private static void push(String title, String text) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("test1", title).putExtra("test2", text));
        idle();
    }

    private static SharedPreferencesConfig prefs() {
        return SharedPreferencesConfig.from(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theMainScreenListsTheMissionsAndTheSnapsOfTheOnePostedTo() throws Exception {
        String apiKey = newUser("ann").get("api_key").getAsString();
        postSnap(apiKey, "1002", "Moss");
        postSnap(apiKey, "1002", "Fern");

        MainFragmentActivity main = startApp().get();

        final GridView grid = (GridView) main.findViewById(R.id.gridview);
        waitFor("the snaps", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        TabSpinnerView spinner = (TabSpinnerView) main.findViewById(R.id.missions_spinner);
        assertEquals(0, spinner.getMissionIndexById("1001"));
        assertEquals(1, spinner.getMissionIndexById("1002"));
        assertEquals("1002", ((Snap) grid.getAdapter().getItem(0)).getMission_id());
        assertEquals("1002", ((Snap) grid.getAdapter().getItem(1)).getMission_id());
        // The missions' overlay, set once by the main screen, can be set again.
        spinner.setOverlayDrawable(main.getResources().getDrawable(R.drawable.mission_picker_bg_01));
    }

    @Test
    public void theSplashMakesThePictureFolderAndTheMainScreenLoadsTheUserAndOffersPlayServices() throws Exception {
        loggedInUser("bob");

        final MainFragmentActivity main = startApp().get();

        File pictures = new File(Environment.getExternalStorageDirectory(), "Pribetro");
        assertTrue(pictures.isDirectory());
        assertEquals(pictures.getPath(), prefs().getPribetroDirPath());
        waitFor("bob's profile", () -> main.getProfileResponse() != null);
        assertEquals("bob", main.getProfileResponse().getUser().getUsername());
        assertTrue(prefs().getRequiresPlayServices());
        assertEquals(main.getString(R.string.get_google_play_services_dialog_message), dialogMessage());
    }

    @Test
    public void aPushOnTheSplashIsShownAndClosingItLetsTheAppGoOn() throws Exception {
        final ActivityController<OnStartApplicationFragmentActivity> splash =
                Robolectric.buildActivity(OnStartApplicationFragmentActivity.class).setup();

        push("Pribetro", "A new game begins");
        assertEquals("A new game begins", dialogMessage());
        long end = System.currentTimeMillis() + 4000;
        waitFor("the splash's delay", () -> System.currentTimeMillis() > end);
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(MainFragmentActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPushWithNoScreenShownBecomesANotification() {
        push("Pribetro", "A new game begins");

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("A new game begins", shadowOf(notification).getContentText().toString());
    }

    @Test
    public void theFirstStartRunsTheTutorialThatEndsOnTheSelfiesMission() throws Exception {
        final ActivityController<MainFragmentActivity> main = startApp();
        waitFor("the missions", () -> main.get().mSharedPreferencesConfig.getCurrentMissions() != null);
        ActivityController<TutorialActivity> tutorial = launch(main, TutorialActivity.class);

        tutorial.get().findViewById(R.id.button_how_to_play).performClick();
        idle();
        tutorial.get().findViewById(R.id.button_whats_a_mission).performClick();
        idle();
        tutorial.get().findViewById(R.id.newIdeas).performClick();
        assertFalse(tutorial.get().isFinishing());
        tutorial.get().findViewById(R.id.missions).performClick();
        assertTrue(tutorial.get().isFinishing());
        returnTo(main, tutorial);

        assertTrue(prefs().getTutorialPartOneCompleted());
        assertEquals("Selfies", ((Mission) ((TabSpinnerView) main.get().findViewById(R.id.missions_spinner))
                .getCurrentItem()).getFirstLineText());
    }

    @Test
    public void theFirstPostingAwardRunsTheTutorialsSecondPart() throws Exception {
        loggedInUser("ann");
        prefs().setTutorialPartOneCompleted(true);
        prefs().setIsDisplayInviteFriends(false);
        ActivityController<MainFragmentActivity> main = startMain();
        main.get().findViewById(R.id.snapIt).performClick();
        ActivityController<MediaFragmentActivity> media = launch(main, MediaFragmentActivity.class);
        media.get().snapPosted("1001");
        media.get().finish();
        returnTo(main, media);

        ((DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag("award_dialog_tag")).dismiss();
        idle();
        ActivityController<TutorialActivity> tutorial = launch(main, TutorialActivity.class);
        tutorial.get().findViewById(R.id.button_nice_snap).performClick();
        idle();
        tutorial.get().findViewById(R.id.button_how_to_win).performClick();
        idle();
        tutorial.get().findViewById(R.id.newIdeas).performClick();
        idle();
        tutorial.get().findViewById(R.id.me).performClick();

        assertTrue(tutorial.get().isFinishing());
        assertTrue(prefs().getTutorialPartTwoCompleted());
    }

    @Test
    public void anInfoPageOpensAtItsAddressAndBackLeavesTheMainScreenServed() throws Exception {
        MainFragmentActivity main = startMain().get();

        shadowOf(main).clickMenuItem(R.id.action_terms_of_use);
        idle();
        WebView page = (WebView) main.getSupportFragmentManager().findFragmentByTag("options_fragment_tag").getView()
                .findViewById(R.id.options_web_view);
        assertEquals("http://docs.photoapp.example/global/tou_full.html", shadowOf(page).getLastLoadedUrl());
        main.onBackPressed();
        idle();

        assertNull(main.getSupportFragmentManager().findFragmentByTag("options_fragment_tag"));
        main.findViewById(R.id.newIdeas).performClick();
        idle();
        final android.widget.ListView ideas = (android.widget.ListView) main.getSupportFragmentManager()
                .findFragmentByTag("new_ideas_fragment_tag").getView().findViewById(R.id.list);
        waitFor("the ideas' answer", () -> ideas.getVisibility() == android.view.View.VISIBLE);
    }

    @Test
    public void inviteByMailWritesTheInvitation() {
        MainFragmentActivity main = startMain().get();
        shadowOf(main).getNextStartedActivity();

        shadowOf(main).clickMenuItem(R.id.action_invite);

        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        String address = mail.getDataString();
        assertTrue(address, address.startsWith("mailto:?subject=" + main.getString(R.string.invite_by_mail_subject) + "&body="));
        assertTrue(address, address.endsWith(main.getPackageName()));
    }
}
