package com.zalnevio.goodio;

import static com.zalnevio.goodio.TestSupport.serverProfile;
import static com.zalnevio.goodio.TestSupport.signIn;
import static com.zalnevio.goodio.TestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.zalnevio.goodio.ui.main.ContainerActivity;

import java.io.File;
import java.io.IOException;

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

    @Before
    public void start() {
        server = TestSupport.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    private static ContainerActivity openProfile() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class).putExtra("fragment", "profile");
        return Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheUserUpdatesTheServerAndOpensTheEditor() throws IOException {
        signIn("maria", "maria-pass1");
        ContainerActivity activity = openProfile();
        Spinner countries = activity.findViewById(R.id.profile_country);
        TestSupport.waitFor(() -> countries.getCount() == 5);

        assertEquals("Profile", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_edit).isVisible());
        assertEquals("Maria Lopez", ((TextView) activity.findViewById(R.id.profile_name)).getText().toString());
        assertEquals("United States", ((TextView) activity.findViewById(R.id.profile_country_name)).getText().toString());
        assertEquals("United States", countries.getSelectedItem());
        assertEquals(View.GONE, activity.findViewById(R.id.checkEmailView).getVisibility());

        int[] address = {R.id.profile_address1, R.id.profile_city, R.id.profile_state, R.id.profile_postal};
        String[] typed = {"7 Oak Road", "Shelbyville", "IN", "46176"};
        for (int i = 0; i < address.length; i++) {
            // as the keyboard types: into the field's input connection
            TextView field = activity.findViewById(address[i]);
            field.setText("");
            field.onCreateInputConnection(new EditorInfo()).commitText(typed[i], 1);
        }
        countries.setSelection(2);
        activity.findViewById(R.id.profile_update).performClick();
        TestSupport.waitFor(() -> activity.findViewById(R.id.profile_update_progress).getVisibility() == View.GONE);
        JsonObject saved = serverProfile();
        for (String[] key : new String[][]{{"address1", "7 Oak Road"}, {"city", "Shelbyville"}, {"stateprov", "IN"}, {"postalcode", "46176"}})
            assertEquals(key[1], saved.get(key[0]).getAsString());
        assertEquals("2", saved.get("countryID").getAsString());
        assertEquals("2", User.getInstance().getCountryId());

        // the form's own message on bad input; nothing is sent
        countries.setSelection(0);
        ((TextView) activity.findViewById(R.id.profile_city)).setText("Ogdenville");
        activity.findViewById(R.id.profile_update).performClick();
        waitForText(activity, "Please select your country");
        assertEquals("Shelbyville", serverProfile().get("city").getAsString());
        countries.setSelection(2);
        ((TextView) activity.findViewById(R.id.payment_address)).setText("not-an-email");
        activity.findViewById(R.id.profile_update).performClick();
        waitForText(activity, "Please your PayPal email address");

        shadowOf(activity).clickMenuItem(R.id.action_edit);
        assertEquals(ProfileEditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cachesTheCountries() {
        signIn("tom", "tom-pass22");
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "country_list.txt");
        assertFalse(cache.exists());
        Spinner first = openProfile().findViewById(R.id.profile_country);
        TestSupport.waitFor(() -> first.getCount() == 5);
        assertTrue(cache.exists());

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
        assertEquals(View.VISIBLE, activity.findViewById(R.id.checkEmailView).getVisibility());

        activity.findViewById(R.id.btnResendEmail).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("An email to confirm your payment detail updates has been sent successfully.", message.getText().toString());
    }
}
