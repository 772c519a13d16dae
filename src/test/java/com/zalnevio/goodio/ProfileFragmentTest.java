/*
 * Exercises the profile fragment, hosted in ContainerActivity and opened with the profile extra,
 * against a local backend that is started and stopped around each test. The tests cover showing
 * the user, saving the address and country, form validation, opening the editor, the country
 * cache, resending the confirmation email and failed saves. openProfile builds a fresh activity on
 * each call, so a test can reopen the screen and see what an earlier one left in the cache. settle
 * lets a fixed second pass when there is no visible sign to wait on. failing holds an optional
 * fake server that is stopped after the test.
 */
package com.zalnevio.goodio;

import static com.zalnevio.goodio.TestSupport.serverProfile;
import static com.zalnevio.goodio.TestSupport.signIn;
import static com.zalnevio.goodio.TestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.zalnevio.goodio.ui.main.ContainerActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {
    private BackendServer server;
    private HttpServer failing;

    @Before
    public void start() {
        server = TestSupport.startServer();
    }

    @After
    public void stop() {
        server.stop();
        if (failing != null) failing.stop(0);
    }

    /** Lets the replies of the requests sent come in (a second of the main looper). */
    private static void settle() {
        // waitFor serves as a timed loop: the condition turns true once a second has passed, while
        // the main looper keeps running.
        long end = System.currentTimeMillis() + 1000;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
    }

    private static ContainerActivity openProfile() {
        // The fragment extra with the value profile picks the page the container shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class).putExtra("fragment", "profile");
        return Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheUserUpdatesTheServerAndOpensTheEditor() throws IOException {
        signIn("maria", "maria-pass1");
        ContainerActivity activity = openProfile();
        Spinner countries = activity.findViewById(R.id.profile_country);
        // The country request finishes later; five entries is the seeded list.
        TestSupport.waitFor(() -> countries.getCount() == 5);

        assertEquals("Profile", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_edit).isVisible());
        assertEquals("Maria Lopez", ((TextView) activity.findViewById(R.id.profile_name)).getText().toString());
        assertEquals("United States", ((TextView) activity.findViewById(R.id.profile_country_name)).getText().toString());
        assertEquals("United States", countries.getSelectedItem());
        // The confirmation-email panel is hidden for this account but shown for the other one in
        // resendsTheConfirmationEmail.
        assertEquals(View.GONE, activity.findViewById(R.id.checkEmailView).getVisibility());

        int[] address = {R.id.profile_address1, R.id.profile_city, R.id.profile_state, R.id.profile_postal};
        String[] typed = {"7 Oak Road", "Shelbyville", "IN", "46176"};
        for (int i = 0; i < address.length; i++) {
            // as the keyboard types: into the field's input connection
            TextView field = activity.findViewById(address[i]);
            field.setText("");
            // Each field is cleared and then filled through its input connection, the way keyboard
            // input arrives, rather than through setText.
            field.onCreateInputConnection(new EditorInfo()).commitText(typed[i], 1);
        }
        // The position is saved as countryID: position 2 becomes 2.
        countries.setSelection(2);
        activity.findViewById(R.id.profile_update).performClick();
        // The save is over once its progress bar is gone.
        TestSupport.waitFor(() -> activity.findViewById(R.id.profile_update_progress).getVisibility() == View.GONE);
        JsonObject saved = serverProfile();
        for (String[] key : new String[][]{{"address1", "7 Oak Road"}, {"city", "Shelbyville"}, {"stateprov", "IN"}, {"postalcode", "46176"}})
            assertEquals(key[1], saved.get(key[0]).getAsString());
        assertEquals("2", saved.get("countryID").getAsString());
        // The local user object takes the new country as well as the server.
        assertEquals("2", User.getInstance().getCountryId());

        // the form's own message on bad input; nothing is sent
        countries.setSelection(0);
        ((TextView) activity.findViewById(R.id.profile_city)).setText("Ogdenville");
        // Position 0 selects no country, so the save is refused locally and the new city never
        // reaches the server.
        activity.findViewById(R.id.profile_update).performClick();
        waitForText(activity, "Please select your country");
        assertEquals("Shelbyville", serverProfile().get("city").getAsString());
        countries.setSelection(2);
        ((TextView) activity.findViewById(R.id.payment_address)).setText("not-an-email");
        activity.findViewById(R.id.profile_update).performClick();
        // A payment address that is not an email gets its own form message.
        waitForText(activity, "Please your PayPal email address");

        shadowOf(activity).clickMenuItem(R.id.action_edit);
        // The edit action starts ProfileEditActivity.
        assertEquals(ProfileEditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cachesTheCountries() {
        // This account's country is Canada, which later shows where the cached list's selection
        // comes from.
        signIn("tom", "tom-pass22");
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "country_list.txt");
        assertFalse(cache.exists());
        Spinner first = openProfile().findViewById(R.id.profile_country);
        TestSupport.waitFor(() -> first.getCount() == 5);
        assertTrue(cache.exists());

        // With the backend stopped, the five countries and the selection can only come from the
        // cache file.
        server.stop();
        ContainerActivity activity = openProfile();
        Spinner countries = activity.findViewById(R.id.profile_country);
        assertEquals(5, countries.getCount());
        assertEquals("Canada", countries.getSelectedItem());
        assertEquals("Canada", ((TextView) activity.findViewById(R.id.profile_country_name)).getText().toString());
    }

    @Test
    public void resendsTheConfirmationEmail() {
        signIn("tom", "tom-pass22");
        ContainerActivity activity = openProfile();
        // For this account the resend panel is visible as soon as the screen opens.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.checkEmailView).getVisibility());

        activity.findViewById(R.id.btnResendEmail).performClick();
        // The result appears in a dialog, so the test waits until one exists.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("An email to confirm your payment detail updates has been sent successfully.", message.getText().toString());
    }

    @Test
    public void aRefusedOrLostSaveIsToldAndKeepsTheUser() {
        signIn("maria", "maria-pass1");
        ContainerActivity activity = openProfile();
        TestSupport.waitFor(() -> ((Spinner) activity.findViewById(R.id.profile_country)).getCount() == 5);
        ((TextView) activity.findViewById(R.id.profile_city)).setText("Ogdenville");

        // the server refuses the save with an error status
        failing = TestSupport.answering(500, "");
        activity.findViewById(R.id.profile_update).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Your profile could not be saved. Please try again later.", message.getText().toString());
        // The refused save leaves the local user's city at its old value.
        assertEquals("Springfield", User.getInstance().getCity());

        // no server at all: the progress bar goes and the failure is shown
        ShadowDialog.getLatestDialog().dismiss();
        // Dismissing the first dialog beforehand means the isShowing check below can only pass for
        // a dialog raised by the second save.
        failing.stop(0);
        activity.findViewById(R.id.profile_update).performClick();
        TestSupport.waitFor(() -> activity.findViewById(R.id.profile_update_progress).getVisibility() == View.GONE);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // With no server at all, the local city still keeps its old value.
        assertEquals("Springfield", User.getInstance().getCity());
    }

    @Test
    public void countriesComeAgainAfterARefusedListOrABrokenCache() throws IOException {
        signIn("tom", "tom-pass22");
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "country_list.txt");
        failing = TestSupport.answering(500, "");
        openProfile();
        // A refused list leaves nothing on screen to wait for, so a fixed second is allowed.
        settle();
        // A refused list is not written to the cache.
        assertFalse(cache.exists());

        // Writes the backend's URL into the client's server preference, so the next screen gets
        // its countries from the backend.
        RuntimeEnvironment.getApplication().getSharedPreferences(ApiClient.SERVER_PREFERENCES, Context.MODE_PRIVATE)
                .edit().putString(ApiClient.SERVER_URL, server.url()).commit();
        Spinner countries = openProfile().findViewById(R.id.profile_country);
        TestSupport.waitFor(() -> countries.getCount() == 5);

        // a cache file cut short shows no countries once, and is fetched again next time
        Files.writeString(cache.toPath(), "[{\"countryID\": \"1\"");
        // The cut-short cache gives a single entry once; the screen after it fetches the full list
        // again.
        assertEquals(1, ((Spinner) openProfile().findViewById(R.id.profile_country)).getCount());
        Spinner again = openProfile().findViewById(R.id.profile_country);
        TestSupport.waitFor(() -> again.getCount() == 5);
    }
}
