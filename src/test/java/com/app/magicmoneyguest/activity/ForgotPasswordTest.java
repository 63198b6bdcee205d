/*
 * The flow tries two addresses in a row on the same screen. The first address is unknown, so the
 * screen stays open with the server's message. The second is known, so the screen closes with a
 * confirmation. The stub server's list of sent reset mails is checked last, to show that the
 * unknown address sent nothing.
 */
package com.app.magicmoneyguest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.app.magicmoneyguest.JobTest;
import com.app.magicmoneyguest.R;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServers;

/**
 * Reset a forgotten password from the login screen's link: an unknown e-mail gets the server's message; a
 * known one gets the reset mail and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    @Before
    public void startServers() {
        JobTest.startStubs();
    }

    @Test
    public void resetForgottenPassword() throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txtForgotPassword).performClick();
        ForgotPasswordActivity forgot = JobTest.open(login, ForgotPasswordActivity.class).get();
        EditText email = forgot.findViewById(R.id.edtEmail);

        email.setText("nobody@example.com");
        forgot.findViewById(R.id.btnSubmit).performClick();
        String unknown = "No account was found for this email address.";
        // The toast appears only after the server's reply, so the test waits for its text.
        JobTest.waitFor(() -> unknown.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(unknown, ShadowToast.getTextOfLatestToast());
        // A failed reset keeps the screen open for another try.
        assertFalse(forgot.isFinishing());

        email.setText("alex@example.com");
        forgot.findViewById(R.id.btnSubmit).performClick();
        // Success is signalled by the screen finishing, so that is what the test waits on.
        JobTest.waitFor(forgot::isFinishing);
        assertTrue(forgot.isFinishing());
        assertEquals("We have sent you an email with a link to reset your password.",
                ShadowToast.getTextOfLatestToast());
        // Exactly one mail is recorded, so the unknown address triggered none.
        assertEquals(Collections.singletonList("alex@example.com"), StubServers.state().passwordResetMails);
    }

}
