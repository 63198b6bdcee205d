package com.app.magicmoneyguest.activity.manageband;

import static com.app.magicmoneyguest.JobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;

import com.app.magicmoneyguest.JobTest;
import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.activity.MainFragmentActivity;
import com.app.magicmoneyguest.utilities.Utility;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServers;
import stubserver.StubState;

/**
 * The rules the visit history rests on where its job test does not go: the fair's days across month ends and a
 * year's end, and a history whose server cannot be reached.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitHistoryRulesTest {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("M/d/yyyy");

    @Before
    public void startServers() {
        JobTest.startStubs();
    }

    /**
     * The fair's day starts at 06:00 UTC. A band first used on New Year's Day before 06:00 has the year's last day as
     * its first day; day by day back to it the screen passes each month's end; that day's visits run to 05:59:59 on
     * New Year's Day, and a visit at 06:00 is on the next day.
     */
    @Test
    public void daysAcrossMonthAndYearEnds() throws InterruptedException {
        LocalDate today = ZonedDateTime.now(ZoneOffset.UTC).minusHours(6).toLocalDate();
        LocalDate yearEnd = LocalDate.of(today.getYear() - 1, 12, 31);
        StubServers.state().fair(1).timeZoneOffsetMinutes = 0;
        StubState.Band band = StubServers.state().band("0412A7C9");
        band.dateCreated = "1/1/" + today.getYear() + " 05:30:00 AM";
        band.history.clear();
        band.history.add(visit("A2", "12/31/" + yearEnd.getYear() + " 05:59:59 AM"));
        band.history.add(visit("A1", "1/1/" + today.getYear() + " 05:59:59 AM"));
        band.history.add(visit("A3", "1/1/" + today.getYear() + " 06:00:00 AM"));
        VisitHistoryActivity history = history(manage());
        ListView visits = history.findViewById(R.id.listVisitHistory);
        View previous = history.findViewById(R.id.imgPreviousDate);

        for (LocalDate day = today.minusDays(1); !day.isBefore(yearEnd); day = day.minusDays(1)) {
            previous.performClick();
            assertEquals(day.format(DAY), text(history, R.id.txtDate));
        }
        assertEquals(View.GONE, previous.getVisibility());
        assertEquals("Corn Dog Stand", attractions(visits));
        history.findViewById(R.id.imgNextDate).performClick();
        assertEquals("Giant Wheel", attractions(visits));
    }

    /** With its server stopped, the history's request is refused: the screen says so and stays, empty. */
    @Test
    public void historyWithoutItsServer() throws InterruptedException {
        ManageWristbandActivity manage = manage();
        StubServers.stop();
        try {
            VisitHistoryActivity history = history(manage);
            assertEquals("Problem occurred. please try again", ShadowToast.getTextOfLatestToast());
            assertFalse(history.isFinishing());
            assertEquals(0, ((ListView) history.findViewById(R.id.listVisitHistory)).getAdapter().getCount());
        } finally {
            StubServers.start();
        }
    }

    /** Jamie's home screen, then the manage screen of its first band (0412A7C9). */
    private static ManageWristbandActivity manage() throws InterruptedException {
        MainFragmentActivity home = JobTest.home().get();
        JobTest.row(home.findViewById(R.id.recyclerViewBands), 0).findViewById(R.id.txtManageBand).performClick();
        return JobTest.open(home, ManageWristbandActivity.class).get();
    }

    /** The band's visit history, once its request ended. */
    private static VisitHistoryActivity history(ManageWristbandActivity manage) throws InterruptedException {
        manage.findViewById(R.id.relVisitHistory).performClick();
        VisitHistoryActivity history = JobTest.open(manage, VisitHistoryActivity.class).get();
        JobTest.waitFor(() -> !Utility.checkProgressOpen());
        return history;
    }

    private static String attractions(ListView visits) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < visits.getAdapter().getCount(); i++) {
            names.append(i > 0 ? " " : "").append(text(visits.getAdapter().getView(i, null, visits), R.id.txtName));
        }
        return names.toString();
    }

    private static StubState.Visit visit(String attraction, String dateOfScan) {
        StubState.Visit visit = new StubState.Visit();
        visit.id = StubServers.state().nextId++;
        visit.attractionId = attraction;
        visit.dateOfScan = dateOfScan;
        visit.transactionStateId = 1;
        return visit;
    }
}
