/*
 * Each fair choice goes through chooseFair. It pauses the home screen, picks up the list screen
 * the home screen started, taps a row, takes the list down and resumes the home screen. The app
 * and the test share the stub server's band and fair records, so each check after a choice reads
 * what the reload for that fair returned. Both choices reuse one bands list view, so the later
 * waits check its content, not its size.
 */
package com.app.magicmoneyguest.activity;

import static com.app.magicmoneyguest.JobTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.magicmoneyguest.AppGuestMM;
import com.app.magicmoneyguest.JobTest;
import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.utilities.PreferenceData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.StubServers;

/**
 * Choose the fair the home screen shows: with no fair chosen yet the home screen opens the list of the user's
 * fairs, nearest first from where the phone is; the title opens it again; each choice changes what the tabs load.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class ChooseFairTest {

    @Before
    public void startServers() {
        JobTest.startStubs();
    }

    @Test
    public void chooseTheFairTheHomeScreenShows() throws InterruptedException {
        JobTest.loggedIn("jamie@example.com", 2);
        // Moves this band to fair 2, so each fair holds one band and the band id shown tells which
        // fair was loaded.
        StubServers.state().band("0412B3D1").fairId = 2;
        // Granted before the screen is built, so the list can rank fairs by distance from the
        // position set next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        JobTest.phoneAt(41.3080, -72.9280); // New Haven

        ActivityController<MainFragmentActivity> controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        MainFragmentActivity home = controller.get();
        // No fair is stored yet, so setup alone has started the list; row 0 is the nearest fair.
        ListView fairs = chooseFair(controller, 0);
        assertEquals("Harbor Food Festival", text(fairs.getChildAt(0), R.id.txtFairName));
        assertEquals("0.02 miles away", text(fairs.getChildAt(0), R.id.txtFairDistance));
        assertEquals("County Summer Fair", text(fairs.getChildAt(1), R.id.txtFairName));
        RecyclerView bands = home.findViewById(R.id.recyclerViewBands);
        JobTest.waitFor(() -> bands.getChildCount() == 1 && "#0412B3D1".equals(text(bands.getChildAt(0), R.id.txtWristbandID)));
        assertEquals("#0412B3D1", text(bands.getChildAt(0), R.id.txtWristbandID));
        assertEquals("Harbor Food Festival", text(home, R.id.txtActionTitle));
        // For the first fair the coupons tab is hidden and the star total reads 0; the second
        // choice shows both changing.
        assertEquals(View.GONE, home.findViewById(R.id.txtTabCoupons).getVisibility());
        assertEquals("Stars (0)", text(home, R.id.txtTabRewardStars));

        home.findViewById(R.id.txtActionTitle).performClick();
        fairs = chooseFair(controller, 1);
        // Reopened, the list marks the fair chosen before, which is row 0.
        assertEquals(View.VISIBLE, fairs.getChildAt(0).findViewById(R.id.imgSelected).getVisibility());
        // The row count stays at 1 across the switch, so the wait checks the band id; a count
        // check would pass at once.
        JobTest.waitFor(() -> "#0412A7C9".equals(text(bands.getChildAt(0), R.id.txtWristbandID)));
        assertEquals(1, bands.getChildCount());
        // Row 1 is the fair with id 1, and that choice is stored as the main fair.
        assertEquals(1, AppGuestMM.preferenceData.getValueIntFromKey(PreferenceData.MAIN_FAIR_ID));
        assertEquals(View.VISIBLE, home.findViewById(R.id.txtTabCoupons).getVisibility());
        assertEquals("Stars (1,250)", text(home, R.id.txtTabRewardStars));
    }

    /** Runs the fair list the home screen opened, taps the row at the position and returns to the home screen. */
    private static ListView chooseFair(ActivityController<MainFragmentActivity> home, int position)
            throws InterruptedException {
        // Paused first, as when another screen covers it, and resumed only after the list is gone,
        // so the home screen reloads for the new choice.
        home.pause();
        ActivityController<UsersAllFairActivity> list = JobTest.open(home.get(), UsersAllFairActivity.class);
        ListView fairs = list.get().findViewById(R.id.listEvents);
        JobTest.waitFor(() -> fairs.getChildCount() == 2);
        fairs.performItemClick(fairs.getChildAt(position), position, 0);
        // The tap alone must close the list; only then is it taken down and the home screen given
        // back.
        assertEquals(true, list.get().isFinishing());
        list.pause().stop().destroy();
        JobTest.returnTo(home.get(), list.get());
        home.resume();
        return fairs;
    }
}
