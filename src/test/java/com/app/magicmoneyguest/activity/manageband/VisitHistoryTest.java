package com.app.magicmoneyguest.activity.manageband;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.magicmoneyguest.JobTest;
import com.app.magicmoneyguest.R;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServers;
import stubserver.StubState;

/**
 * J25, visit history day by day: the fair's day starts at 06:00 fair time (UTC-5), so a ride a minute before that
 * shows on the day before; the arrows go back to the day the band was made and forward to today.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitHistoryTest {

    private static final DateTimeFormatter SERVER = DateTimeFormatter.ofPattern("M/d/yyyy hh:mm:ss a", Locale.US);

    @Before
    public void startServers() {
        JobTest.startStubs();
    }

    @Test
    public void historyDayByDay() throws InterruptedException {
        ZonedDateTime fairNow = ZonedDateTime.now(ZoneOffset.ofHours(-5));
        ZonedDateTime dayStart = fairNow.minusHours(6).truncatedTo(ChronoUnit.DAYS).plusHours(6);
        StubState.Band band = StubServers.state().band("0412A7C9");
        band.dateCreated = server(dayStart.minusDays(2).plusHours(3));
        band.history.clear();
        band.history.add(visit("A2", dayStart.minusMinutes(1), 4));
        band.history.add(visit("A1", dayStart.plusMinutes(1), 6));

        ManageWristbandActivity manage = ManageBandJobs.openBand("0412A7C9");
        manage.findViewById(R.id.relVisitHistory).performClick();
        VisitHistoryActivity history = ManageBandJobs.open(VisitHistoryActivity.class, shadowOf(manage).getNextStartedActivity());
        ListView visits = history.findViewById(R.id.listVisitHistory);
        View previous = history.findViewById(R.id.imgPreviousDate);
        View next = history.findViewById(R.id.imgNextDate);

        assertEquals(history.getString(R.string.today), ManageBandJobs.text(history, R.id.txtDate));
        assertEquals(1, visits.getAdapter().getCount());
        assertEquals("Corn Dog Stand", row(visits));
        assertEquals(View.GONE, next.getVisibility());

        previous.performClick();
        assertEquals(dayStart.minusDays(1).format(DateTimeFormatter.ofPattern("M/d/yyyy")), ManageBandJobs.text(history, R.id.txtDate));
        assertEquals(1, visits.getAdapter().getCount());
        assertEquals("Carousel", row(visits));
        assertEquals(View.VISIBLE, next.getVisibility());

        previous.performClick();
        assertEquals(0, visits.getAdapter().getCount());
        assertEquals(View.VISIBLE, history.findViewById(R.id.txtNoDataFound).getVisibility());
        assertEquals(View.GONE, previous.getVisibility());

        next.performClick();
        next.performClick();
        assertEquals(history.getString(R.string.today), ManageBandJobs.text(history, R.id.txtDate));
        assertEquals("Corn Dog Stand", row(visits));
        assertEquals(View.GONE, next.getVisibility());
        assertEquals(View.VISIBLE, previous.getVisibility());
    }

    private static String row(ListView visits) {
        return ((TextView) visits.getAdapter().getView(0, null, visits).findViewById(R.id.txtName)).getText().toString();
    }

    private static String server(ZonedDateTime time) {
        return time.withZoneSameInstant(ZoneOffset.UTC).format(SERVER);
    }

    private static StubState.Visit visit(String attraction, ZonedDateTime time, double amount) {
        StubState.Visit visit = new StubState.Visit();
        visit.id = StubServers.state().nextId++;
        visit.attractionId = attraction;
        visit.dateOfScan = server(time);
        visit.transactionStateId = 1;
        visit.transactionAmount = amount;
        visit.originalTransactionAmount = amount;
        return visit;
    }
}
