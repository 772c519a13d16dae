/*
 * Exercises the profile editing screen against the local backend while a seeded account is signed
 * in. It covers the profile, email and password forms, their local validation messages, the
 * server's replies, refused requests, the country list cache, and FormPostTask on its own. Each
 * test starts the backend, signs in and then builds the activity, in that order, so the screen
 * opens with a session. enter types into a field and clicks a form's button, error reads a
 * TextInputLayout's message, and storePassword replaces the saved value that decides whether the
 * server accepts the current password. failing holds an optional fake HTTP server that stop shuts
 * down.
 */
package com.zalnevio.goodio;

import static com.zalnevio.goodio.TestSupport.serverProfile;
import static com.zalnevio.goodio.TestSupport.signIn;
import static com.zalnevio.goodio.TestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.sun.net.httpserver.HttpServer;
import com.zalnevio.goodio.events.PreferencesHelper;
import com.zalnevio.goodio.listeners.StreamCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileEditActivityTest {
    private BackendServer server;
    private ProfileEditActivity activity;
    /**
     * Only the refused-updates test starts this server; it stays null otherwise, hence the null
     * check in stop.
     */
    private HttpServer failing;

    @Before
    public void start() {
        server = TestSupport.startServer();
        signIn("maria", "maria-pass1");
        activity = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
    }

    @After
    public void stop() {
        server.stop();
        // A delay of 0 closes the fake server without waiting for open exchanges.
        if (failing != null) failing.stop(0);
    }

    private void enter(int field, String text, int button) {
        ((TextView) activity.findViewById(field)).setText(text);
        // performClick runs the button's listener at once, so local validation errors can be read
        // straight after without waiting.
        activity.findViewById(button).performClick();
    }

    private CharSequence error(int layout) {
        return ((TextInputLayout) activity.findViewById(layout)).getError();
    }

    private static void storePassword(String code) {
        // The value goes into the preferences file rumble under the key password; commit writes it
        // before returning.
        PreferencesHelper.getSharedPreferences(RuntimeEnvironment.getApplication(), "rumble").edit().putString("password", code).commit();
    }

    @Test
    public void updatesTheProfile() throws IOException {
        Spinner countries = activity.findViewById(R.id.profile_country);
        // The spinner fills from a country request that finishes later; five entries is the size
        // of the seeded list.
        TestSupport.waitFor(() -> countries != null && countries.getCount() == 5);
        // Once the list arrives, the signed-in user's country is the one selected.
        assertEquals("United States", countries.getSelectedItem());

        // An empty phone is refused on the device with a field error, so there is nothing to wait
        // for.
        enter(R.id.profile_phone, "", R.id.update_profile);
        assertEquals("Please provide your phone number", error(R.id.profile_phone_layout));

        ((TextView) activity.findViewById(R.id.profile_phone)).setText("5559876543");
        // The position becomes countryID: position 3 is saved as 3.
        countries.setSelection(3);
        activity.findViewById(R.id.update_profile).performClick();
        waitForText(activity, "Please check your e-mail to confirm updated details.");
        // serverProfile reads back what the backend stored, so this checks the server and not just
        // the form.
        assertEquals("5559876543", serverProfile().get("phone").getAsString());
        assertEquals("3", serverProfile().get("countryID").getAsString());
    }

    @Test
    public void changesTheEmailWithTheCurrentPasswordOnly() throws IOException {
        // Three checks in turn: a malformed address and an unchanged address are caught locally,
        // and an address taken on the server comes back later, so only that one is polled.
        enter(R.id.profile_email, "maria@", R.id.update_email);
        assertEquals("Please provide a valid email", error(R.id.profile_email_layout));
        enter(R.id.profile_email, "maria@example.com", R.id.update_email);
        assertEquals("The new email is the same as the current email address", error(R.id.profile_email_layout));
        enter(R.id.profile_email, "tom@example.com", R.id.update_email);
        TestSupport.waitFor(() -> "Email is already in use".equals(error(R.id.profile_email_layout)));

        // With this stored value the server reports the current password as incorrect and the
        // email stays unchanged; the value stored next is accepted.
        storePassword("1amaria-pass9m1");
        enter(R.id.profile_email, "maria.lopez@example.com", R.id.update_email);
        waitForText(activity, "The current password is incorrect.");
        assertEquals("maria@example.com", serverProfile().get("email").getAsString());

        storePassword("1amaria-pass1m1");
        enter(R.id.profile_email, "maria.lopez@example.com", R.id.update_email);
        waitForText(activity, "Your e-mail address has been changed.");
        assertEquals("maria.lopez@example.com", serverProfile().get("email").getAsString());
    }

    @Test
    public void changesThePasswordWithTheCurrentOneOnly() throws IOException {
        // The minimum is 6 characters, and short has 5.
        enter(R.id.profile_password, "short", R.id.update_password);
        assertEquals("The new password must be at least 6 characters", error(R.id.profile_password_layout));
        // Reusing the current password is refused before any request is sent.
        enter(R.id.profile_password, "maria-pass1", R.id.update_password);
        assertEquals("The new password is the same as the current password", error(R.id.profile_password_layout));

        storePassword("1amaria-pass9m1");
        enter(R.id.profile_password, "maria-pass2", R.id.update_password);
        waitForText(activity, "The current password is incorrect.");

        storePassword("1amaria-pass1m1");
        enter(R.id.profile_password, "maria-pass2", R.id.update_password);
        waitForText(activity, "Your password has been changed.");
        // After success the screen holds the new password, and signing in with it works, which
        // shows the server changed it as well.
        assertEquals("maria-pass2", activity.getPassword());
        signIn("maria", "maria-pass2");
        assertEquals("Maria Lopez", serverProfile().get("name").getAsString());
    }

    @Test
    public void refusedUpdatesAreToldAndKeepTheUser() {
        // Waited for first, so the country list is already loaded before requests start being
        // refused.
        TestSupport.waitFor(() -> ((Spinner) activity.findViewById(R.id.profile_country)).getCount() == 5);
        // the new email is free, and every other request is refused with an error status
        failing = TestSupport.fakeServer(exchange -> {
            // The request body is read in full before the reply is sent.
            exchange.getRequestBody().readAllBytes();
            byte[] free = "AVAILABLE".getBytes(StandardCharsets.UTF_8);
            // getQuery returns null when there is no query; String.valueOf turns that into the
            // text null, so contains does not throw.
            boolean check = String.valueOf(exchange.getRequestURI().getQuery()).contains("check_email");
            // A length of -1 tells HttpServer there is no body, which suits the 500 reply; the
            // availability reply sends exactly its byte count.
            exchange.sendResponseHeaders(check ? 200 : 500, check ? free.length : -1);
            if (check) exchange.getResponseBody().write(free);
            exchange.close();
        });

        enter(R.id.profile_phone, "5559876543", R.id.update_profile);
        waitForText(activity, "An error occured. Please try again later.");
        // The refused save leaves the local user with the old phone number.
        assertEquals("5551234567", User.getInstance().getPhone());

        enter(R.id.profile_email, "maria.lopez@example.com", R.id.update_email);
        // The availability check passes and the change itself gets a 500; the progress view
        // turning invisible marks the end of the request.
        TestSupport.waitFor(() -> activity.findViewById(R.id.updateEmailProgress).getVisibility() == View.INVISIBLE);
        assertEquals("maria@example.com", User.getInstance().getEmail());
    }

    @Test
    public void aBrokenCountryCacheIsFetchedAgain() throws IOException {
        // The first load has to finish so that the country cache file exists before it is
        // overwritten.
        TestSupport.waitFor(() -> ((Spinner) activity.findViewById(R.id.profile_country)).getCount() == 5);
        File cache = new File(activity.getCacheDir(), "country_list.txt");
        // The cache is emptied, so it can no longer be read as a country list.
        Files.writeString(cache.toPath(), "");

        ProfileEditActivity broken = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
        // A screen opened on the empty cache shows a single entry and deletes the file.
        assertEquals(1, ((Spinner) broken.findViewById(R.id.profile_country)).getCount());
        assertFalse(cache.exists());
        // With the file gone, the next screen fetches the list again and gets all five countries.
        ProfileEditActivity again = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
        TestSupport.waitFor(() -> ((Spinner) again.findViewById(R.id.profile_country)).getCount() == 5);
    }

    /** FormPostTask, which loads the countries here. */
    @Test
    public void formPostsSendEncodedValuesAndReportALostConnection() {
        // Holds the reply, whichever callback delivers it; the test polls until it is set.
        AtomicReference<String> reply = new AtomicReference<>();
        // A stream reply is read to text, and a string reply is kept as it is.
        StreamCallback callback = new StreamCallback() {
            @Override
            public void onStreamReady(InputStream stream) {
                reply.set(Utils.readStream(stream));
            }

            @Override
            public void onStringReady(String content) {
                reply.set(content);
            }
        };
        HashMap<String, String> params = new HashMap<>();
        params.put("check_email", "nina+news@example.com");
        // The address contains a +, which form encoding has to carry intact; the expected answer
        // is AVAILABLE.
        new FormPostTask("POST", params, "https://vidora.example/register.php?a=check_email").execute(callback);
        TestSupport.waitFor(() -> reply.get() != null);
        assertEquals("AVAILABLE", reply.get());

        reply.set(null);
        // A server is started and stopped at once, so the GET that follows gets no reply and the
        // task reports text beginning with Request failed.
        TestSupport.answering(500, "").stop(0);
        new FormPostTask("GET", new HashMap<>(), "https://vidora.example/rest2.php?countries=1").execute(callback);
        TestSupport.waitFor(() -> reply.get() != null);
        assertTrue(reply.get().startsWith("Request failed"));
    }
}
