/*
 * Checks that the Firebase messaging service sends each new push token to the backend along with
 * the saved user id. Each test gets its own backend. The test stores a user id in preferences,
 * builds the service under Robolectric, and feeds it two tokens in turn. After each token it waits
 * for that token to appear in the server's token map, then compares what the server recorded for
 * both.
 */
package com.zalnevio.goodio;

import static com.zalnevio.goodio.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eachNewTokenReachesTheServerWithTheUserId() {
        // The id is saved before the service is built, so that "3" can appear in what the server
        // records for each token.
        Utils.savePreference(RuntimeEnvironment.getApplication(), "USERID", "3");
        RumbleFirebaseMessagingService service =
                Robolectric.buildService(RumbleFirebaseMessagingService.class).create().get();

        service.onNewToken("first-token");
        // The send completes off the test's thread, so waitFor keeps running the main looper until
        // the server holds the token. It fails after ten seconds.
        waitFor(() -> server.pushTokens().containsKey("first-token"));
        service.onNewToken("second-token");
        waitFor(() -> server.pushTokens().containsKey("second-token"));

        // Both tokens must carry the same recorded values, so the second token neither replaces
        // nor alters the first entry.
        assertArrayEquals(new String[]{"2", "3"}, server.pushTokens().get("first-token"));
        assertArrayEquals(new String[]{"2", "3"}, server.pushTokens().get("second-token"));
    }
}
