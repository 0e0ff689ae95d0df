/*
 * Launches the app from its splash activity and waits until the mission spinner holds mission
 * 1001. It then walks the spinner's tabs, printing each mission's category, title, end date and
 * the number of snaps in the grid. Finally it draws the main window into a PNG file. The tab loop
 * keeps going only while the spinner's index equals the loop counter, so it stops on the first
 * setCurrentItem(tab + 1) that does not land the spinner on tab + 1.
 */
package com.pribetro.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import com.pribetro.android.data.model.local.Mission;
import com.pribetro.android.ui.activity.MainFragmentActivity;
import com.pribetro.android.ui.widget.TabSpinnerView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would, from its launcher activity, against the stand-in web service:
 * prints the missions of the main screen with the snaps of each, and saves the screen as
 * target/main-screen.png. Run it with: mvn -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        MainFragmentActivity main = startApp().get();

        final TabSpinnerView spinner = (TabSpinnerView) main.findViewById(R.id.missions_spinner);
        final GridView grid = (GridView) main.findViewById(R.id.gridview);
        // Missions come from the server asynchronously, so the loop below must not start until the
        // spinner has them.
        waitFor("the missions", () -> spinner.getMissionIndexById("1001") >= 0);
        System.out.println("Web service: " + server.getRootUrl());
        System.out.println("Main screen missions:");
        for (int tab = 0; spinner.getCurrentItemIndex() == tab; tab++) {
            Mission mission = (Mission) spinner.getCurrentItem();
            // Runs what the tab change posted, so the grid shows this mission before its adapter
            // count is read; a grid with no adapter yet counts as 0 snaps.
            idle();
            System.out.println("  " + mission.getCategory_name() + ": " + mission.getTitle() + ", ends "
                    + mission.getEnd_date() + " UTC, " + (grid.getAdapter() == null ? 0 : grid.getAdapter().getCount())
                    + " snaps");
            spinner.setCurrentItem(tab + 1, true);
            idle();
        }
        // Goes back to the first tab so the saved image shows it rather than whichever tab the
        // loop stopped on.
        spinner.setCurrentItem(0, true);
        idle();

        View screen = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and NATIVE graphics mode makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/main-screen.png");
    }
}
