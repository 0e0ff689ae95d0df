/*
 * Tests the Snap It flow from picking a photo to posting it as a snap. choosePhoto clicks the Snap
 * It tab, which starts the media activity. It then presses the gallery button, writes the PHOTO
 * bytes to a file on external storage and returns that file as the gallery result, which starts
 * the save. pickPhoto waits for the loading bar to hide and can press "use", which shows the share
 * fragment. The tests check the posted snap, its note, its uploaded bytes and the award dialog.
 * They also check that an edited photo replaces the saved file and that failed snap-id and upload
 * requests keep or end the sharing. Finally they cover a save interrupted by leaving the app, the
 * redirect of a logged-out user to login, and serialization of Data.
 */
package com.pribetro.android.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.aviary.android.feather.sdk.FeatherActivity;
import com.google.gson.JsonObject;
import com.pribetro.android.AppTestCase;
import com.pribetro.android.R;
import com.pribetro.android.config.SharedPreferencesConfig;
import com.pribetro.android.data.model.local.Data;
import com.pribetro.android.ui.activity.LoginFragmentActivity;
import com.pribetro.android.ui.activity.MainFragmentActivity;
import com.pribetro.android.ui.activity.MediaFragmentActivity;
import com.pribetro.android.ui.fragment.ShareFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SnapItTest extends AppTestCase {

    /**
     * Opens the camera from the Snap It tab and picks the photo from the gallery, which starts its
     * save.
     */
    private static ActivityController<MediaFragmentActivity> choosePhoto(ActivityController<MainFragmentActivity> main)
            throws Exception {
        main.get().findViewById(R.id.snapIt).performClick();
        final ActivityController<MediaFragmentActivity> media = launch(main, MediaFragmentActivity.class);
        media.get().findViewById(R.id.image_view_gallery_button).performClick();
        // The gallery pick intent is taken so it can be answered with receiveResult.
        Intent gallery = shadowOf(media.get()).getNextStartedActivity();
        File photo = new File(Environment.getExternalStorageDirectory(), "picked.png");
        // The stream is closed before the result is delivered, so the app reads a complete file.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(PHOTO);
        }
        shadowOf(media.get()).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return media;
    }

    /** Picks the photo as choosePhoto does; when asked, uses the photo once it is saved. */
    private ActivityController<MediaFragmentActivity> pickPhoto(ActivityController<MainFragmentActivity> main,
            final boolean use) throws Exception {
        final ActivityController<MediaFragmentActivity> media = choosePhoto(main);
        waitFor("the photo to be saved", () -> {
            View loading = media.get().findViewById(R.id.progress_bar_captured_photo_loading);
            // The view can be null before layout, and the save is done when the bar is INVISIBLE,
            // not GONE.
            return loading != null && loading.getVisibility() == View.INVISIBLE;
        });
        // With use false the photo preview stays in front, so a test can press edit or use itself.
        if (use) {
            media.get().findViewById(R.id.text_view_captured_photo_navigation_bar_use).performClick();
            idle();
        }
        return media;
    }

    private static ShareFragment share(ActivityController<MediaFragmentActivity> media) {
        // Returns null when the share screen is not shown, which several tests assert.
        return (ShareFragment) media.get().getSupportFragmentManager().findFragmentByTag(ShareFragment.TAG);
    }

    private static byte[] download(String url) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            byte[] buffer = new byte[4096];
            // Reads to end of stream, -1, writing only the bytes each read returned; a 5000-byte
            // image arrives as 4096 then 904.
            for (int read; (read = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, read);
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void aPickedPhotoIsPostedToTheMissionWithItsNoteAndEarnsTheAward() throws Exception {
        loggedInUser("ann");
        final ActivityController<MainFragmentActivity> main = startApp();
        // Missions must be loaded first because the snap is posted to the current mission, later
        // searched as "1001".
        waitFor("the missions", () -> main.get().mSharedPreferencesConfig.getCurrentMissions() != null);
        final ActivityController<MediaFragmentActivity> media = pickPhoto(main, true);
        final Fragment share = share(media);
        // The share button is enabled only once the snap has its id from the server.
        waitFor("the snap id", () -> share.getView().findViewById(R.id.share_btn).isEnabled());

        ((EditText) share.getView().findViewById(R.id.note)).setText("My smile");
        share.getView().findViewById(R.id.share_btn).performClick();
        // The media activity finishes after posting, and returnTo brings the main screen back.
        waitFor("the posting", () -> media.get().isFinishing());
        returnTo(main, media);

        JsonObject snap = server.call("search_snaps", "mission_id", "1001").getAsJsonArray("snaps").get(0).getAsJsonObject();
        assertEquals("My smile", snap.get("title").getAsString());
        byte[] saved = java.nio.file.Files.readAllBytes(new File(
                SharedPreferencesConfig.from(main.get()).getCapturedFullFileName()).toPath());
        // The uploaded medium image must equal the saved full-size file byte for byte.
        assertArrayEquals(saved, download(snap.get("url_m").getAsString()));
        // The award dialog shown on the main screen names the points earned.
        assertEquals("+10 points!", ((android.widget.TextView) ((android.support.v4.app.DialogFragment) main.get()
                .getSupportFragmentManager().findFragmentByTag("award_dialog_tag")).getView().findViewById(R.id.title))
                .getText().toString());
    }

    @Test
    public void theEditedPhotoReplacesTheSavedOne() throws Exception {
        loggedInUser("ann");
        ActivityController<MediaFragmentActivity> media = pickPhoto(startApp(), false);
        final File saved = new File(SharedPreferencesConfig.from(media.get()).getCapturedFullFileName());
        // Setting the time to 0 means any later write makes lastModified positive, which is what
        // the wait below detects.
        saved.setLastModified(0);

        media.get().findViewById(R.id.text_view_captured_photo_navigation_bar_edit).performClick();
        ActivityController<FeatherActivity> editor = launch(media, FeatherActivity.class);
        // The editor receives the saved file's path as its data, so the file is edited in place.
        assertEquals(saved.getPath(), editor.get().getIntent().getData().getPath());
        returnTo(media, editor);

        waitFor("the edited photo to be saved", () -> saved.lastModified() > 0);
    }

    @Test
    public void theShareButtonWaitsForTheSnapsId() throws Exception {
        loggedInUser("ann");
        // Both queued failures target the snap id request; with them the failure toast appears and
        // the button stays disabled.
        server.failNext("new_snap_id");
        server.failNext("new_snap_id");
        final ActivityController<MediaFragmentActivity> media = pickPhoto(startApp(), true);
        View shareButton = share(media).getView().findViewById(R.id.share_btn);

        waitFor("the failure", () -> media.get().getString(R.string.create_new_snap_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shareButton.isEnabled());
    }

    @Test
    public void anUploadThatFailsTwiceEndsTheSharingAndReturnsToThePhoto() throws Exception {
        loggedInUser("ann");
        // Two upload failures in a row are queued, matching the test's name.
        server.failNext("upload_snap");
        server.failNext("upload_snap");
        final ActivityController<MediaFragmentActivity> media = pickPhoto(startApp(), true);

        waitFor("the failure", () -> media.get().getString(R.string.create_new_snap_failed).equals(ShadowToast.getTextOfLatestToast()));
        // Lets the fragment removal that follows the toast run before the checks.
        idle();
        assertEquals(null, share(media));
        // The use button is showing again, so the user is back on the photo preview.
        assertTrue(media.get().findViewById(R.id.text_view_captured_photo_navigation_bar_use).isShown());
    }

    @Test
    public void aSaveCutShortByLeavingTheAppIsDoneOnReturn() throws Exception {
        // No user is logged in here; only saving is exercised.
        ActivityController<MainFragmentActivity> main = startApp();
        // The save waits behind this until the app has been left.
        CountDownLatch busy = holdAsyncTasks();
        final ActivityController<MediaFragmentActivity> media = choosePhoto(main);
        // Runs the queued UI work while the save is still held.
        idle();

        // The app is left before the save is released, so the save completes while the activity is
        // stopped and must be shown on return.
        media.pause().stop();
        busy.countDown();
        media.restart().resume();
        waitFor("the photo to be saved", () -> media.get().findViewById(R.id.progress_bar_captured_photo_loading)
                .getVisibility() == View.INVISIBLE);
    }

    @Test
    public void aLoggedOutUserIsSentToLogInBeforeSharing() throws Exception {
        // With no user logged in, the photo is picked but not used.
        ActivityController<MediaFragmentActivity> media = pickPhoto(startApp(), false);

        media.get().findViewById(R.id.text_view_captured_photo_navigation_bar_use).performClick();

        // Pressing use starts the login activity instead of showing the share screen.
        launch(media, LoginFragmentActivity.class);
        assertEquals(null, share(media));
    }

    @Test
    public void photoDataCarriedAsABundleSurvivesSerialization() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("fullFileName", "photo.jpg");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // android.os.Bundle is Parcelable rather than Serializable, so this round trip depends on
        // how Data writes its bundle.
        new ObjectOutputStream(bytes).writeObject(new Data(bundle));

        Data copy = (Data) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("photo.jpg", copy.getBundleData().getString("fullFileName"));
    }
}
