package com.pribetro.android.ui;

import static org.junit.Assert.assertEquals;
import android.widget.GridView;

import com.pribetro.android.AppTestCase;
import com.pribetro.android.R;
import com.pribetro.android.data.model.pribetro.Snap;
import com.pribetro.android.ui.activity.MainFragmentActivity;
import com.pribetro.android.ui.widget.TabSpinnerView;

import org.junit.Test;

public class StartUpTest extends AppTestCase {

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
    }
}
