/*
 * Drives the account screens from start to finish. Each test starts the main screen, sometimes
 * with a user already stored as logged in. It then opens LoginFragmentActivity through the menu or
 * the login chooser dialog, fills in fields and clicks buttons. When the login activity is
 * finishing, returnTo carries its result back to the main screen. The assertions check the stored
 * user, the menu items, the dialog or toast shown, and which logins the server accepts afterwards.
 * The helper calls come in a fixed order: a click that starts an activity, then launch, then
 * returnTo once the child has finished.
 */
package com.pribetro.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import com.pribetro.android.AppTestCase;
import com.pribetro.android.R;
import com.pribetro.android.push.PribetroPushBroadcastReceiver;
import com.pribetro.android.ui.activity.LoginFragmentActivity;
import com.pribetro.android.ui.activity.MainFragmentActivity;
import com.pribetro.android.ui.fragments.me.MeTabMainFragment;
import com.pribetro.android.util.GigyaManager;

import android.support.v4.app.DialogFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestCase {

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The menu starts empty, so anything findItem finds was put there by onPrepareOptionsMenu for
     * the current login state.
     */
    private static Menu menu(MainFragmentActivity main) {
        Menu menu = new RoboMenu(main);
        main.onPrepareOptionsMenu(menu);
        return menu;
    }

    /**
     * The click only records the intent it starts; launch builds the login activity from that
     * intent, then pauses and stops the main screen.
     */
    private ActivityController<LoginFragmentActivity> openLogin(ActivityController<MainFragmentActivity> main) {
        shadowOf(main.get()).clickMenuItem(R.id.action_login);
        return launch(main, LoginFragmentActivity.class);
    }

    @Test
    public void loggingInStoresTheUserAndOpensTheMeTabWithTheProfile() throws Exception {
        newUser("ann");
        ActivityController<MainFragmentActivity> main = startMain();
        ActivityController<LoginFragmentActivity> login = openLogin(main);

        type(login.get(), R.id.login_username, "ann");
        type(login.get(), R.id.login_password, "secret");
        login.get().findViewById(R.id.login_button).performClick();
        // The login activity finishes once the server's answer arrives, and returnTo then hands
        // its result code and intent to the main screen before the user is read.
        waitFor("the login to finish", () -> login.get().isFinishing());
        returnTo(main, login);

        assertEquals("ann", main.get().getUserData().getUsername());
        assertNotNull(menu(main.get()).findItem(R.id.action_logout));
        // A push intent with test1 and test2 extras is expected to show a dialog whose message is
        // the test2 value.
        new PribetroPushBroadcastReceiver().onReceive(main.get(), new Intent().putExtra("test1", "News").putExtra("test2", "A new mission"));
        assertEquals("A new mission", dialogMessage());
        main.get().findViewById(R.id.me).performClick();
        idle();
        // The me tab fragment is looked up by its tag after the click and an idle have let its
        // transaction run.
        MeTabMainFragment me = (MeTabMainFragment) main.get().getSupportFragmentManager().findFragmentByTag("me_tab_fragment");
        assertEquals("ann", ((TextView) me.getView().findViewById(R.id.me_username)).getText().toString());
    }

    @Test
    public void aWrongPasswordShowsTheServicesError() throws Exception {
        newUser("ann");
        ActivityController<LoginFragmentActivity> login = openLogin(startMain());

        type(login.get(), R.id.login_username, "ann");
        type(login.get(), R.id.login_password, "guess");
        login.get().findViewById(R.id.login_button).performClick();
        // The error arrives asynchronously, so the test waits until some dialog other than a
        // progress dialog is showing.
        waitFor("the error", () -> dialogMessage() != null);

        assertEquals("Wrong username or password", dialogMessage());
        // On a failed login the activity stays open and no user is stored.
        assertFalse(login.get().isFinishing());
        assertNull(login.get().getUserData());
    }

    private static void clickDialogButton(int which) {
        // getLatestDialog returns the most recently created dialog, so this presses a button on
        // whichever alert appeared last, and the cast fails if that dialog is not an AlertDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    private static android.view.View chooserButton(MainFragmentActivity main, int id) {
        // The chooser's buttons live in its DialogFragment's dialog, not in the activity's views,
        // so the fragment is first found by its tag.
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("loginChooserDialogTag"))
                .getDialog().findViewById(id);
    }

    /**
     * The password is always secret and only the confirmation varies, so a test can make the two
     * differ; the helper just idles and does not wait for the server.
     */
    private void signUp(ActivityController<LoginFragmentActivity> login, String username, String confirm) {
        type(login.get(), R.id.login_username, username);
        type(login.get(), R.id.login_password, "secret");
        type(login.get(), R.id.login_confirm_password, confirm);
        login.get().findViewById(R.id.signup_button).performClick();
        idle();
    }

    @Test
    public void loggingInWithFacebookWithoutAnAccountCompletesTheSignUpAndLogsIn() throws Exception {
        ActivityController<MainFragmentActivity> main = startMain();
        // With nobody logged in, rightButton opens the login chooser dialog.
        main.get().findViewById(R.id.rightButton).performClick();
        idle();
        chooserButton(main.get(), R.id.login_chooser_facebook).performClick();
        idle();
        final ActivityController<LoginFragmentActivity> login = launch(main, LoginFragmentActivity.class);

        waitFor("the sign-up form", () -> login.get().findViewById(R.id.login_email) != null);
        assertEquals("friend@example.com", ((EditText) login.get().findViewById(R.id.login_email)).getText().toString());
        assertEquals(login.get().getString(R.string.login_with_facebook_almost_there_message), dialogMessage());
        // The almost-there dialog has to be dismissed before the form is used.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        signUp(login, "fay", "secret");
        // Sign-up stops at the terms, and agreeing is what leads to the welcome dialog naming the
        // new user.
        login.get().findViewById(R.id.button_terms_agree).performClick();
        waitFor("the welcome", () -> "Nice to meet you, fay.".equals(dialogMessage()));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        returnTo(main, login);

        assertEquals("fay", main.get().getUserData().getUsername());
        // A later social login with the Facebook id now succeeds on the server, which shows the
        // new account is linked to that id.
        assertEquals("OK", server.call("login", "auth_type", "facebook", "social_user_id", "100001-facebook")
                .get("status_code").getAsString());
    }

    @Test
    public void signingUpShowsTheTermsCreatesTheAccountAndWelcomes() throws Exception {
        ActivityController<MainFragmentActivity> main = startMain();
        main.get().findViewById(R.id.rightButton).performClick();
        idle();
        chooserButton(main.get(), R.id.login_chooser_create_new).performClick();
        idle();
        ActivityController<LoginFragmentActivity> login = launch(main, LoginFragmentActivity.class);

        type(login.get(), R.id.login_email, "sam@example.com");
        signUp(login, "sam", "secret");
        // With matching passwords, the sign-up click shows the terms instead of finishing.
        assertTrue(login.get().findViewById(R.id.button_terms_agree).isShown());
        // Back on the terms returns to the filled-in form, from which they open again.
        login.get().onBackPressed();
        idle();
        assertFalse(login.get().isFinishing());
        login.get().findViewById(R.id.signup_button).performClick();
        idle();
        // After the form is reopened, agreeing completes the sign-up as it would have the first
        // time.
        login.get().findViewById(R.id.button_terms_agree).performClick();
        waitFor("the welcome", () -> "Nice to meet you, sam.".equals(dialogMessage()));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        returnTo(main, login);

        assertEquals("sam", main.get().getUserData().getUsername());
        // Asked of the server directly, so the account is shown to exist beyond the app's stored
        // user data.
        assertEquals("sam", server.call("get_profile", "username", "sam").getAsJsonObject("user").get("username").getAsString());
    }

    @Test
    public void mismatchedPasswordsShowTheirDialogAndSendNothing() throws Exception {
        ActivityController<MainFragmentActivity> main = startMain();
        shadowOf(main.get()).clickMenuItem(R.id.action_login);
        ActivityController<LoginFragmentActivity> login = launch(main, LoginFragmentActivity.class);
        // Switches the login form to sign-up so the confirm field is there.
        login.get().findViewById(R.id.login_button_create_one).performClick();
        idle();

        // Counted after the screens have loaded, so any later call could only come from the
        // sign-up.
        int calls = server.getCalls().size();
        signUp(login, "sam", "other");

        // The mismatch is caught locally: the dialog shows and the server sees no new call.
        assertEquals("Password fields do not match", dialogMessage());
        assertEquals(calls, server.getCalls().size());
    }

    @Test
    public void resettingThePasswordToastsTheServicesMessage() throws Exception {
        newUser("ann");
        ActivityController<LoginFragmentActivity> login = openLogin(startMain());

        type(login.get(), R.id.login_username, "ann");
        // Forgot password opens a confirmation dialog, and its positive button sends the reset
        // request for the typed username.
        login.get().findViewById(R.id.login_forgot_password).performClick();
        idle();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The toast comes only after the server answers, so the test waits for it.
        waitFor("the toast", () -> ShadowToast.getLatestToast() != null);

        assertEquals("Password reset instructions were sent to your email", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loggingOutForgetsTheUser() throws Exception {
        // Stores ann as the logged-in user before the main screen starts, so the screen opens in
        // the logged-in state.
        loggedInUser("ann");
        ActivityController<MainFragmentActivity> main = startMain();
        assertNotNull(menu(main.get()).findItem(R.id.action_logout));
        // Connects Twitter through GigyaManager with a callback that does nothing, so the test can
        // check that logging out disconnects it too.
        GigyaManager.login(GigyaManager.GigyaSocialProvider.twitter, (method, response, context) -> { }, null);
        waitFor("Twitter", GigyaManager::isTwitterConnected);

        shadowOf(main.get()).clickMenuItem(R.id.action_logout);
        idle();
        // Confirms the logout dialog, after which the stored user, the Gigya session and the
        // Twitter connection are all expected to be cleared.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        idle();

        assertNull(main.get().getUserData());
        assertNotNull(menu(main.get()).findItem(R.id.action_login));
        assertFalse(com.gigya.socialize.android.GSAPI.getInstance().getSession().isValid());
        assertFalse(GigyaManager.isTwitterConnected());
    }

    @Test
    public void aChangedPasswordWorksAtTheNextLoginAndTheOldOneNoLonger() throws Exception {
        loggedInUser("ann");
        final ActivityController<MainFragmentActivity> main = startMain();
        // The main screen requests the profile for a logged-in user when it starts, and the test
        // waits for that answer before opening the me tab.
        waitFor("the profile", () -> main.get().getProfileResponse() != null);
        main.get().findViewById(R.id.me).performClick();
        idle();
        MeTabMainFragment me = (MeTabMainFragment) main.get().getSupportFragmentManager().findFragmentByTag("me_tab_fragment");
        // The me tab's sections are views tagged with MeTabs values, and the Settings content is a
        // child fragment tagged with the enum's name.
        me.getView().findViewWithTag(MeTabMainFragment.MeTabs.Settings).performClick();
        idle();
        me.getView().findViewById(R.id.settings_change_password).performClick();
        idle();

        // The password dialog sits in the fragment manager that holds the Settings child fragment,
        // not in the activity's, hence the two lookups.
        final DialogFragment change = (DialogFragment) me.getChildFragmentManager().findFragmentByTag(
                MeTabMainFragment.MeTabs.Settings.name()).getFragmentManager().findFragmentByTag("SettingsDialog");
        ((EditText) change.getView().findViewById(R.id.new_password)).setText("better");
        ((EditText) change.getView().findViewById(R.id.repeat_new_password)).setText("better");
        change.getView().findViewById(R.id.button_change_password).performClick();
        // The dialog closing marks the end of the change request; getDialog may already be null
        // once it has been dismissed.
        waitFor("the dialog to close", () -> change.getDialog() == null || !change.getDialog().isShowing());

        // Logins sent straight to the server show the new password now works and the old one no
        // longer does.
        assertEquals("OK", server.call("login", "username", "ann", "password", "better").get("status_code").getAsString());
        assertEquals("ERROR", server.call("login", "username", "ann", "password", "secret").get("status_code").getAsString());
    }
}
