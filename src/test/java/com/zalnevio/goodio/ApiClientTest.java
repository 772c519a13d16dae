/*
 * Calls the app's Retrofit service directly against a backend started before each test and stopped
 * after it. One test pages and searches the feed, and another runs the challenge sign-in with a
 * right and a wrong password. The last captures OkHttp's java.util.logging output during sign-in
 * and checks that the session cookie's value appears in none of it.
 */
package com.zalnevio.goodio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.zalnevio.goodio.models.VideoItem;

import backend.BackendServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Response;

/** The app's own Retrofit service, sent by the server setting to the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private BackendServer server;
    /**
     * JUnit creates a new instance for each test, so each test gets its own service from
     * createService.
     */
    private final ApiService api = ApiClient.createService(ApiService.class);

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void feedsPageByOffsetAndLimitAndSearchByWords() throws Exception {
        List<VideoItem> first = api.getFeed("latest", 1, 2, null, null, null, null).execute().body();
        // Offset 3 with limit 2 starts right after the first page (offsets 1 and 2), so its first
        // item must differ from both items of the first page.
        List<VideoItem> second = api.getFeed("latest", 3, 2, null, null, null, null).execute().body();
        List<VideoItem> found = api.getFeed(null, 1, 15, null, "fog", null, null).execute().body();

        assertEquals(2, first.size());
        assertEquals(2, second.size());
        assertNotEquals(first.get(0).getFeedId(), second.get(0).getFeedId());
        assertNotEquals(first.get(1).getFeedId(), second.get(0).getFeedId());
        assertEquals(1, found.size());
        assertEquals("Ridge hike in the fog", found.get(0).getTitle());
    }

    private Response<JsonObject> signIn(String user, String password) throws Exception {
        // The login call returns the challenge strings that buildAuthToken combines with the
        // password, and the posted token is what decides the sign-in.
        String[] challenges = api.login(user).execute().body();
        assertTrue(challenges.length >= 3);
        Map<String, RequestBody> form = new HashMap<>();
        form.put("u", Utils.toPlainTextBody(user));
        form.put("p", Utils.toPlainTextBody(Utils.buildAuthToken(challenges, password)));
        return api.postJson("https://rumble.com/login.php", form).execute();
    }

    @Test
    public void theLoginChallengeTakesTheRightPasswordOnly() throws Exception {
        Response<JsonObject> right = signIn("tom", "tom-pass22");
        // The wrong password is the right one less its last character, so a match on a prefix
        // would not pass.
        Response<JsonObject> wrong = signIn("tom", "tom-pass2");

        assertTrue(right.body().get("userid").getAsInt() > 0);
        assertTrue(right.headers().get("Set-Cookie").startsWith("sid="));
        // A refused sign-in still answers with a body, carrying userid 0 rather than an error
        // status.
        assertEquals(0, wrong.body().get("userid").getAsInt());
    }

    @Test
    public void theLogShowsNoSessionCookie() throws Exception {
        List<String> logged = new ArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        Logger log = Logger.getLogger(okhttp3.OkHttpClient.class.getName());
        // The handler collects each message logged under OkHttpClient's logger. It is removed in
        // finally so later tests do not keep feeding it.
        log.addHandler(handler);
        try {
            TestSupport.signIn("tom", "tom-pass22");
            TestSupport.serverProfile();
        } finally {
            log.removeHandler(handler);
        }

        String cookie = RuntimeEnvironment.getApplication().getSharedPreferences(Utils.PREFERENCES_NAME, 0).getString("cookie", "");
        // The stored cookie carries attributes after the first ';', so the cut keeps only the
        // sid=value pair.
        String session = cookie.substring(0, cookie.indexOf(';'));
        assertTrue(session.startsWith("sid=") && session.length() > 4);
        // Requiring the Cookie header line keeps the loop below from passing on a log that
        // recorded nothing.
        assertTrue(logged.contains("Cookie: ██"));
        for (String line : logged) {
            // substring(4) drops the sid= prefix, so the bare session value must be absent from
            // every line.
            assertFalse(line, line.contains(session.substring(4)));
        }
    }
}
