/*
 * Opens the e-ticket deep link the way the system would and follows what the welcome screen
 * offers, with the user logged out or logged in. openLink resolves the link through the manifest,
 * starts the resolved screen and, unless the screen finished at once, waits for the ticket count.
 * The tests then import one ticket through the liability release and plans, show both tickets at
 * the kiosk, or open the kiosk with the server stopped and no ticket loaded. Results are checked
 * on screen and in the stub state's ticket orders and bands.
 */
package com.app.magicmoneyguest.activity.redeemticket;

import static com.app.magicmoneyguest.JobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.app.magicmoneyguest.AppGuestMM;
import com.app.magicmoneyguest.JobTest;
import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.activity.LiabilityReleaseActivity;
import com.app.magicmoneyguest.activity.MainFragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServers;
import stubserver.StubState;

/**
 * The e-ticket link of customer 5001 at fair 1 (two tickets): a logged-out user is told to log in;
 * a logged-in user imports the ticked ticket to the phone through the event's liability release, or shows the
 * tickets at a kiosk, one barcode a page.
 */
@RunWith(RobolectricTestRunner.class)
public class ETicketsTest {

    /**
     * The ampersand is percent-encoded as %26, so FairID is carried inside the first query
     * parameter's value and is not a parameter of its own.
     */
    private static final String LINK = "magicmoneyguest://redeemticket?eticketcustomerID=5001%26FairID=1";

    @Before
    public void startServers() {
        JobTest.startStubs();
    }

    @Test
    public void importTicketsFromLink() throws Exception {
        // No user is logged in yet, so the screen finishes right away with a toast, and openLink
        // skips its ticket-count wait.
        Activity loggedOut = openLink();
        assertTrue(loggedOut.isFinishing());
        assertEquals("Please login first to add in Magic Money.", ShadowToast.getTextOfLatestToast());

        // The returned user is kept to count the bands the import adds.
        StubState.User jamie = JobTest.loggedIn("jamie@example.com", 2);
        Activity welcome = openLink();
        welcome.findViewById(R.id.btnImportToPhone).performClick();
        Activity release = JobTest.open(welcome, LiabilityReleaseActivity.class).get();
        assertEquals(StubServers.state().fair(1).events.get(0).liabilityLegalText, text(release, R.id.txtLiabilityText));
        release.findViewById(R.id.linAgree).performClick();
        Activity plans = JobTest.open(release, ETicketPlansActivity.class).get();
        // The first plan row offers 10 credits; choosing it enables the import.
        View first = JobTest.row(plans.findViewById(R.id.recyclerViewPlans), 0);
        assertEquals("10 Credits", text(first, R.id.txtPlanName));
        first.findViewById(R.id.linPlans).performClick();
        plans.findViewById(R.id.btnImportToPhone).performClick();
        JobTest.waitFor(plans::isFinishing);

        StubState.TicketOrder order = StubServers.state().eTickets.get(0);
        // Of the order's two tickets only the first is imported; the second stays available.
        assertTrue(order.tickets.get(0).imported && !order.tickets.get(1).imported);
        // The import adds one band to the two this user has, making three.
        assertEquals(3, StubServers.state().bandsOf(jamie.id).size());
        Activity home = JobTest.open(plans, MainFragmentActivity.class).get();
        View ticketBand = JobTest.row(JobTest.rows(home.findViewById(R.id.recyclerViewBands), 3), 2);
        assertEquals("E-ticket", text(ticketBand, R.id.txtBandUserName));
    }

    @Test
    public void showTicketsAtKiosk() throws Exception {
        JobTest.loggedIn("jamie@example.com", 2);
        Activity welcome = openLink();
        welcome.findViewById(R.id.btnRedeem).performClick();
        Activity kiosk = JobTest.open(welcome, RedeemTicketKioskActivity.class).get();
        ViewPager pages = kiosk.findViewById(R.id.viewPagerTicket);
        assertEquals("Ticket 1 OF 2", text(kiosk, R.id.txtTicketCount));
        kiosk.findViewById(R.id.imgEticketNext).performClick();
        assertEquals("Ticket 2 OF 2", text(kiosk, R.id.txtTicketCount));
        // After moving to the second ticket, the pager's last child is taken as that ticket's
        // page.
        View page = pages.getChildAt(pages.getChildCount() - 1);
        assertEquals("ET00009102", text(page, R.id.txtBarcode));
        assertNotNull(((ImageView) page.findViewById(R.id.imgPresoldBarcode)).getDrawable());
    }

    /** Without a connection no ticket loads, and Redeem opens the kiosk with none to show. */
    @Test
    public void kioskWithNoTicketLoaded() throws Exception {
        JobTest.loggedIn("jamie@example.com", 2);
        // A fresh start of the app holds no ticket.
        AppGuestMM.eTicketDetailsArrayList.clear();
        StubServers.stop();
        try {
            Activity welcome = Robolectric.buildActivity(WelcomeRedeemTicketActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse(LINK))).setup().get();
            // The failed load ends with a toast; waiting for it makes sure loading is over before
            // Redeem is pressed.
            JobTest.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            welcome.findViewById(R.id.btnRedeem).performClick();
            Activity kiosk = JobTest.open(welcome, RedeemTicketKioskActivity.class).get();
            assertEquals(0, ((ViewPager) kiosk.findViewById(R.id.viewPagerTicket)).getAdapter().getCount());
        } finally {
            StubServers.start();
        }
    }

        /** Opens the e-ticket link as the system does, through the manifest's intent filters; the tickets load. */
    private static Activity openLink() throws Exception {
        // Link intent filters that accept a browser's links declare CATEGORY_BROWSABLE, so the
        // category is added for the match to behave as a real link tap.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        // Confirms that the manifest routes this link to the welcome screen and to no other
        // screen.
        assertEquals(WelcomeRedeemTicketActivity.class.getName(), found.activityInfo.name);
        // Makes the intent explicit for the resolved screen, as the system does when it delivers a
        // link.
        view.setClassName(found.activityInfo.packageName, found.activityInfo.name);
        Activity screen = Robolectric.buildActivity(Class.forName(found.activityInfo.name).asSubclass(Activity.class), view)
                .setup().get();
        // A screen that finished at once, as for a logged-out user, never loads tickets, so the
        // wait is skipped.
        if (!screen.isFinishing()) {
            TextView count = screen.findViewById(R.id.txtTicketCount);
            // The count text changes to the found message only after the tickets arrive from the
            // server.
            JobTest.waitFor(() -> count.getText().toString().startsWith("We found"));
            assertEquals("We found 2 unredeemed tickets in your\naccount! Choose one to import.", count.getText().toString());
        }
        return screen;
    }
}
