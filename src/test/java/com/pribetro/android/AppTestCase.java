package com.pribetro.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.widget.TextView;

import com.facebook.Session;
import com.gigya.socialize.android.GSAPI;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pribetro.android.config.SharedPreferencesConfig;
import com.pribetro.android.data.factory.RequestFactory;
import com.pribetro.android.data.model.pribetro.User;
import com.pribetro.android.data.request.RequestManager;
import com.pribetro.android.ui.activity.BaseFragmentActivity;
import com.pribetro.android.ui.activity.MainFragmentActivity;
import com.pribetro.android.ui.activity.OnStartApplicationFragmentActivity;
import com.pribetro.android.ui.fragments.me.MeTabMainFragment;
import com.pribetro.android.ui.fragments.me.MeTabMySnapsFragment;
import com.pribetro.android.util.GigyaManager;
import com.pribetro.standin.StandInServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Runs the app in Robolectric against the stand-in web service. Every test starts as a fresh
 * process would: the stand-in holds its seed only, and the app's process-wide state is forgotten.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /** An 8x6 PNG. */
    protected static final byte[] PHOTO = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAGCAYAAAD+Bd/7AAAAEklEQVR42mOQ63j6Hx9mGAoKAN0YeeFEDGlXAAAAAElFTkSuQmCC", 0);

    protected StandInServer server;

    @Before
    public void startStandIn() {
        server = StandInServer.start();
        server.reset();
        // The device's external storage, where the app keeps its photos.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
    }

    /** What lives as long as the process goes with the test's process. */
    @After
    public void forgetProcess() throws Exception {
        // Answers still on their way would reach the next test's screens.
        Field requests = RequestManager.class.getDeclaredField("sRMInstance");
        requests.setAccessible(true);
        if (requests.get(null) != null) {
            ((RequestManager) requests.get(null)).getRequestQueue().cancelAll(request -> true);
        }
        for (Class<?> type : new Class<?>[] {SharedPreferencesConfig.class, RequestManager.class,
                BaseFragmentActivity.class, RequestFactory.class, MeTabMySnapsFragment.class, GSAPI.class, Session.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        for (Field field : GigyaManager.class.getDeclaredFields()) {
            if (field.getType() == boolean.class) {
                field.setAccessible(true);
                field.set(null, false);
            }
        }
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        GigyaManager.provider = GigyaManager.GigyaSocialProvider.none;
        MeTabMainFragment.forceTabToShow(-1);
        GSAPI.PUBLISHED.clear();
        for (java.util.Iterator<Object> friends = GSAPI.FRIENDS.iterator(); friends.hasNext(); friends.remove()) {
            friends.next();
        }
        ImageLoader.getInstance().destroy();
    }

    /** The first call the stand-in received for the method. */
    protected StandInServer.Call firstCall(String method) {
        for (StandInServer.Call call : server.getCalls()) {
            if (call.path.endsWith("/" + method)) {
                return call;
            }
        }
        throw new AssertionError("No call of " + method);
    }

    /** Idles the main looper until the condition holds, or fails after ten seconds. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Holds back every AsyncTask started after this until the latch is counted down. */
    protected static CountDownLatch holdAsyncTasks() {
        final CountDownLatch busy = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        return busy;
    }

    /** Lets what is due run, without waiting for anything. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The message of the dialog shown last, progress dialogs aside; null when none shows. */
    protected static String dialogMessage() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
                TextView message = (TextView) dialog.findViewById(android.R.id.message);
                return message == null ? "" : message.getText().toString();
            }
        }
        return null;
    }

    /** A player of the stand-in, with the password "secret". */
    protected JsonObject newUser(String username) {
        return server.call("new_user", "username", username, "email", username + "@example.com", "password", "secret")
                .getAsJsonObject("user");
    }

    /** A new player who logged in on this device before. */
    protected JsonObject loggedInUser(String username) {
        return loggedIn(newUser(username));
    }

    /** Makes the player the one who logged in on this device before. */
    protected static JsonObject loggedIn(JsonObject user) {
        SharedPreferencesConfig.from(RuntimeEnvironment.getApplication())
                .setUserData(new Gson().fromJson(user, User.class));
        return user;
    }

    /** Posts a snap of the photo to the mission for the player with the api key; returns its id. */
    protected String postSnap(String apiKey, String missionId, String note) {
        String snapId = server.call("new_snap_id", "api_key", apiKey).get("snap_id").getAsString();
        server.call("upload_snap", Collections.singletonMap("snap", PHOTO), "api_key", apiKey, "snap_id", snapId);
        server.call("update_snap", "api_key", apiKey, "snap_id", snapId, "mission_id", missionId, "title", note);
        server.call("activate_snap", "api_key", apiKey, "snap_id", snapId);
        return snapId;
    }

    /** The main screen, as the splash screen opens it. */
    protected ActivityController<MainFragmentActivity> startMain() {
        ActivityController<MainFragmentActivity> main = Robolectric.buildActivity(MainFragmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class)).setup();
        idle();
        return main;
    }

    /** The main screen, opened by the splash screen as the app starts from its launcher. */
    protected ActivityController<MainFragmentActivity> startApp() throws Exception {
        final ActivityController<OnStartApplicationFragmentActivity> splash =
                Robolectric.buildActivity(OnStartApplicationFragmentActivity.class).setup();
        waitFor("the splash to open the main screen", () -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        return launch(splash, MainFragmentActivity.class);
    }

    /** Opens the activity that the given one started last, as Android would. */
    protected static <T extends Activity> ActivityController<T> launch(ActivityController<?> from, Class<T> type) {
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("Expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        from.pause();
        ActivityController<T> activity = Robolectric.buildActivity(type, intent).setup();
        from.stop();
        idle();
        return activity;
    }

    /** Closes a finished activity and returns to the one that started it, with its result. */
    protected static void returnTo(ActivityController<?> parent, ActivityController<?> child) {
        child.pause();
        parent.restart();
        shadowOf(parent.get()).receiveResult(child.get().getIntent(), shadowOf(child.get()).getResultCode(),
                shadowOf(child.get()).getResultIntent());
        parent.resume();
        child.stop().destroy();
        idle();
    }
}
