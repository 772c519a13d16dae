/*
 * Drives the Earnings tab of the main screen against a backend started in each test, checking the
 * figures it shows, the cash-out messages and what an error status leaves on screen. Each test
 * assigns server, and the error test also sets failing. stop() closes the main screens before
 * shutting both servers down.
 */
package com.zalnevio.goodio;

import static com.zalnevio.goodio.TestSupport.tab;
import static com.zalnevio.goodio.TestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zalnevio.goodio.ui.main.RumbleMainActivity;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** The Earnings tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountOverviewFragmentTest {

    private BackendServer server;
    private HttpServer failing;

    @After
    public void stop() {
        TestSupport.closeMainScreens();
        server.stop();
        // failing stays null in the tests that never start the error-answering server.
        if (failing != null) failing.stop(0);
    }

    private static String text(RumbleMainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheOverviewAndCashesOutFromFifty() {
        // maria with video 104 given to tom: 1 of her 3 uploads approved
        server = TestSupport.startServer(seed -> seed
                .replace("{\"id\": 104, \"user\": 1,", "{\"id\": 104, \"user\": 2,"));
        TestSupport.signIn("maria", "maria-pass1");
        RumbleMainActivity main = TestSupport.mainScreen().get();

        assertTrue(tab(main, R.id.navigation_earnings) instanceof AccountOverviewFragment);
        // The overview arrives asynchronously, so the test waits for the balance before reading
        // the other fields at once.
        TestSupport.waitFor(() -> text(main, R.id.currentBalance).equals("$72.50"));
        assertEquals("$55.25", text(main, R.id.rumbleEarnings));
        assertEquals("$72.50", text(main, R.id.totalEarnings));
        assertEquals("3", text(main, R.id.videoUploaded));
        assertEquals("34", text(main, R.id.approvalPercentage));
        // The loaded overview is also written to a file in the cache directory.
        assertTrue(new File(main.getCacheDir(), "account_overview.txt").exists());

        main.findViewById(R.id.cashOut).performClick();
        waitForText(main, "Your cash out request of $72.50 has been received.");

        // Opening the tab again reloads the overview, which now shows a zero balance, so a second
        // cash-out from $0.00 is refused as under the $50 minimum.
        tab(main, R.id.navigation_earnings);
        TestSupport.waitFor(() -> text(main, R.id.currentBalance).equals("$0.00"));
        main.findViewById(R.id.cashOut).performClick();
        waitForText(main, "Minimum amount to cash out is $50.");
    }

    @Test
    public void opensSignedOutWithNothingEarned() {
        server = TestSupport.startServer();
        RumbleMainActivity main = TestSupport.mainScreen().get();

        assertTrue(tab(main, R.id.navigation_earnings) instanceof AccountOverviewFragment);
        // Signed out, the overview still loads and shows zero figures rather than blank fields.
        TestSupport.waitFor(() -> text(main, R.id.currentBalance).equals("$0.00"));
        assertEquals("$0.00", text(main, R.id.totalEarnings));
        assertEquals("0", text(main, R.id.videoUploaded));
    }

    @Test
    public void errorStatusesLeaveTheOverviewAndTellTheCashOutFailed() {
        server = TestSupport.startServer();
        TestSupport.signIn("maria", "maria-pass1");
        RumbleMainActivity main = TestSupport.mainScreen().get();
        tab(main, R.id.navigation_earnings);
        // The balance must be loaded before the failing server starts, so the cash-out click acts
        // on a loaded overview.
        TestSupport.waitFor(() -> text(main, R.id.currentBalance).equals("$72.50"));

        // the session has expired: each request is refused with an error status
        failing = TestSupport.answering(401, "");
        main.findViewById(R.id.cashOut).performClick();
        waitForText(main, "Something went wrong, please try again later.");

        // the overview loads again, and its refusal leaves the screen as it is
        tab(main, R.id.navigation_earnings);
        // There is no text change to wait for, so a second of wall-clock time is let pass for the
        // refused request to come back; the balance field is then still blank.
        long end = System.currentTimeMillis() + 1000;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals("", text(main, R.id.currentBalance));
    }
}
