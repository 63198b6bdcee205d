package com.app.magicmoneyguest.activity.manageband;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.app.magicmoneyguest.JobTest;
import com.app.magicmoneyguest.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServers;
import stubserver.StubState;

/** J22, report a problem with a band: an empty report gets the app's message; a written one reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class ReportIssueTest {

    @Before
    public void startServers() {
        JobTest.startStubs();
    }

    @Test
    public void reportProblem() throws InterruptedException {
        ManageWristbandActivity manage = ManageBandJobs.openBand("0412A7C9");
        manage.findViewById(R.id.relReportIssue).performClick();
        ReportIssueActivity report = ManageBandJobs.open(ReportIssueActivity.class, shadowOf(manage).getNextStartedActivity());
        EditText notes = report.findViewById(R.id.edtNotes);

        notes.setText("   ");
        report.findViewById(R.id.btnSend).performClick();
        assertEquals(report.getString(R.string.please_enter_your_note), ShadowToast.getTextOfLatestToast());
        assertEquals(0, StubServers.state().reports.size());

        notes.setText("The band was not read at the Carousel gate.");
        report.findViewById(R.id.btnSend).performClick();
        ManageBandJobs.idle();
        assertEquals("Thank you. Your report has been sent to the event staff.", ShadowToast.getTextOfLatestToast());
        assertEquals("", notes.getText().toString());
        StubState.Report sent = StubServers.state().reports.get(0);
        assertEquals("0412A7C9", sent.bandRfid);
        assertEquals("The band was not read at the Carousel gate.", sent.text);
    }
}
