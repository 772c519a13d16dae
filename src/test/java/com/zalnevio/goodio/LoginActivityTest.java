/*
 * Drives the sign-in screen against a backend started before each test: password sign-in, silent
 * sign-in with stored credentials, e-mail and Facebook registration, skipping, and failures where
 * the wait must end. Success is checked through assertSignedInResult, which reads the result the
 * activity hands back and the stored session. Tests that fake a failing server keep it in failing.
 * tearDown clears the Facebook token, closes main screens and stops both servers.
 */
package com.zalnevio.goodio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.facebook.AccessToken;
import com.google.android.material.textfield.TextInputLayout;
import com.sun.net.httpserver.HttpServer;

import backend.BackendServer;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sign-in screen as the main screen starts it (for result, request code 4). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private BackendServer server;
    private LoginActivity activity;
    private HttpServer failing;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        // The current Facebook token is static, so a token set in one test would otherwise carry
        // over into the next.
        AccessToken.setCurrentAccessToken(null);
        TestSupport.closeMainScreens();
        server.stop();
        if (failing != null) failing.stop(0);
    }

    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private SharedPreferences prefs(String name) {
        return activity.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The result the main screen's onActivityResult reads. */
    private void assertSignedInResult(int subscriptions) {
        // Waiting until the activity is finishing makes sure sign-in has completed before its
        // result code and intent are read.
        TestSupport.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("fromLoginFragment", false));
        // The -1 default makes a missing count fail instead of matching 0.
        assertEquals(subscriptions, result.getIntExtra("numberOfSubscriptions", -1));
        // the session cookie goes where ApiClient reads it
        assertTrue(prefs(Utils.PREFERENCES_NAME).getString("cookie", "").startsWith("sid="));
        assertTrue(User.getInstance().isLoggedIn());
    }

    @Test
    public void rightPasswordSignsInAndHandsTheResultBack() {
        click(R.id.signInNow);
        type(R.id.loginUsername, "tom");
        type(R.id.loginPassword, "tom-pass22");
        click(R.id.loginButton);

        // tom's two subscriptions come back in the result for the main screen.
        assertSignedInResult(2);
        assertEquals("tom", User.getInstance().getUsername());
        // The username is kept in the separate rumble preferences, apart from the cookie.
        assertEquals("tom", prefs("rumble").getString("username", null));
    }

    @Test
    public void storedCredentialsSignInSilently() {
        click(R.id.signInNow);
        type(R.id.loginUsername, "tom");
        type(R.id.loginPassword, "tom-pass22");
        click(R.id.loginButton);
        TestSupport.waitFor(activity::isFinishing);

        // as the main screen does at start: the stored password without its two wrapping characters
        String stored = prefs("rumble").getString("password", "");
        // Two characters are dropped at each end: a stored value of length 14 yields the
        // 10-character tom-pass22.
        String password = stored.substring(2, stored.length() - 2);
        // signIn returns the same subscription count of 2 as the result above, so the unwrapped
        // stored password signs in.
        assertEquals(2, TestSupport.signIn(prefs("rumble").getString("username", ""), password));
    }

    @Test
    public void wrongPasswordShowsTheErrorAndKeepsNoUser() {
        click(R.id.signInNow);
        type(R.id.loginUsername, "tom");
        type(R.id.loginPassword, "not-his");
        click(R.id.loginButton);

        // The snackbar is added asynchronously, so the test waits until its text view is in the
        // window before reading it.
        TestSupport.waitFor(() -> activity.getWindow().getDecorView()
                .findViewById(com.google.android.material.R.id.snackbar_text) != null);
        TextView message = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("The username or password you entered is incorrect.", message.getText().toString());
        // The progress indicator is hidden again once the refusal arrives.
        assertEquals(View.GONE, activity.findViewById(R.id.loginProgress).getVisibility());
        assertFalse(activity.isFinishing());
        assertFalse(User.getInstance().isLoggedIn());
        // No password is stored after a failed sign-in, so silent sign-in has nothing to retry.
        assertEquals("", prefs("rumble").getString("password", ""));
        // the snackbar runs out its time, so that no later test's snackbar waits behind it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void registrationCreatesTheUserAndSignsIn() {
        fillRegistration();

        // the birthday comes only from the picker
        activity.findViewById(R.id.registerBirthday).requestFocus();
        // Focusing the birthday field shows the picker as a dialog fragment; executing pending
        // transactions makes it findable by its tag at once.
        activity.getSupportFragmentManager().executePendingTransactions();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("datePicker");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        // DatePicker months count from 0, so month 2 is March and the field reads 3/5/2001.
        dialog.updateDate(2001, 2, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView birthday = activity.findViewById(R.id.registerBirthday);
        // The field is filled only after the positive button's click is handled, so the test waits
        // for the text.
        TestSupport.waitFor(() -> birthday.length() > 0);
        assertEquals("3/5/2001", birthday.getText().toString());

        click(R.id.registerButton);

        // signing in with the new name proves the server holds the user
        assertSignedInResult(0);
        assertEquals("nina", User.getInstance().getUsername());
        // a user without a picture starts the main screen, which signs her in silently
        TestSupport.mainScreen();
        // nina registered with no picture, so the user still has a null picture URL after the main
        // screen's silent sign-in.
        assertNull(User.getInstance().getPictureUrl());
    }

    @Test
    public void registrationFormRefusesAnEmptyUsername() {
        click(R.id.signUpWithEmail);
        type(R.id.registerName, "Nina Park");
        type(R.id.registerPassword, "nina-pass4");
        type(R.id.registerEmail, "nina@example.com");
        ((CheckBox) activity.findViewById(R.id.registerAgreeCheckBox)).setChecked(true);
        // The username field is left empty, so the form's validation refuses it.
        click(R.id.registerButton);

        TextInputLayout username = activity.findViewById(R.id.registerUsername_layout);
        assertEquals("Username must be at least 3 characters", String.valueOf(username.getError()));
        // The refusal comes before any request, so the registration progress indicator is not left
        // showing.
        assertEquals(View.GONE, activity.findViewById(R.id.registerProgress).getVisibility());
    }

    @Test
    public void skipLeavesWithoutSigningIn() {
        click(R.id.skipLogin);

        assertTrue(activity.isFinishing());
        // Skipping finishes with RESULT_CANCELED, which gives the caller no sign-in to act on.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void facebookSignInWithTheStandInToken() throws Exception {
        // The current token is set before the click, and its profile fields supply the id and name
        // the user ends up with.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token",
                new JSONObject().put("id", "100200300").put("email", "lena@example.com")
                        .put("first_name", "Lena").put("last_name", "Sato")));
        click(R.id.signInWithFacebook);

        assertSignedInResult(0);
        assertEquals("100200300", User.getInstance().getFacebookId());
        // The name joins the token's first and last names with a space.
        assertEquals("Lena Sato", User.getInstance().getName());
    }

    @Test
    public void facebookAccountWithoutUserRegistersThroughTheFacebookForm() throws Exception {
        fillFacebookRegistration();
        // While the Facebook registration form is shown, the usual login layout is hidden and the
        // activity stays open.
        assertEquals(View.GONE, activity.findViewById(R.id.newLoginLayout).getVisibility());
        assertFalse(activity.isFinishing());
        click(R.id.fbRegisterFinishButton);

        TestSupport.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("555", User.getInstance().getFacebookId());
        assertTrue(User.getInstance().isLoggedIn());
    }

    /** Opens e-mail registration and fills it in for nina. */
    private void fillRegistration() {
        click(R.id.signUpWithEmail);
        type(R.id.registerName, "Nina Park");
        type(R.id.registerUsername, "nina");
        type(R.id.registerPassword, "nina-pass4");
        type(R.id.registerEmail, "nina@example.com");
        ((CheckBox) activity.findViewById(R.id.registerAgreeCheckBox)).setChecked(true);
    }

    /** Signs in with a Facebook account the server doesn't know, and fills in its registration form. */
    private void fillFacebookRegistration() throws Exception {
        // A token carrying only an id, for an account the server does not know, leads to the
        // Facebook registration form instead of a finished sign-in.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", new JSONObject().put("id", "555")));
        click(R.id.signInWithFacebook);
        TestSupport.waitFor(() -> activity.findViewById(R.id.fbRegisterLayout).getVisibility() == View.VISIBLE);
        type(R.id.fbRegisterUsername, "newface");
        type(R.id.fbRegisterEmail, "newface@example.com");
        ((CheckBox) activity.findViewById(R.id.fbRegisterAgreeCheckBox)).setChecked(true);
    }

    /** Waits until the progress indicator, shown by the click, is hidden again. */
    private void clickAndWaitFor(int button, int progress) {
        click(button);
        // Hiding the progress indicator marks the end of the wait, whichever way the request
        // failed.
        TestSupport.waitFor(() -> activity.findViewById(progress).getVisibility() == View.GONE);
        // the message's snackbar runs out its time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void aRefusedOrLostSignInEndsTheWait() {
        click(R.id.signInNow);
        type(R.id.loginUsername, "tom");
        type(R.id.loginPassword, "tom-pass22");

        // the challenge is answered, the answer to it refused with an error status
        failing = TestSupport.fakeServer(exchange -> {
            // The request body is read in full before any answer is sent.
            exchange.getRequestBody().readAllBytes();
            byte[] challenges = "[\"a\", \"b\", \"c\"]".getBytes(StandardCharsets.UTF_8);
            // The challenge request is a GET and gets the three strings; any other method gets
            // 500.
            boolean challenge = exchange.getRequestMethod().equals("GET");
            // A length of -1 tells HttpServer there is no response body, which matches the 500
            // answer that writes none.
            exchange.sendResponseHeaders(challenge ? 200 : 500, challenge ? challenges.length : -1);
            if (challenge) exchange.getResponseBody().write(challenges);
            exchange.close();
        });
        clickAndWaitFor(R.id.loginButton, R.id.loginProgress);

        // no server: the challenge itself is lost
        failing.stop(0);
        // With the server stopped, the connection itself fails. This is a second failure path that
        // must also hide the progress.
        clickAndWaitFor(R.id.loginButton, R.id.loginProgress);
        assertFalse(activity.isFinishing());
        assertFalse(User.getInstance().isLoggedIn());
    }

    @Test
    public void aRefusedOrLostRegistrationStepEndsTheWait() {
        fillRegistration();

        // the username check refused with an error status, then lost
        failing = TestSupport.answering(500, "");
        // The 500 answers the username check. After the stop, the same click finds no server at
        // all.
        clickAndWaitFor(R.id.registerButton, R.id.registerProgress);
        failing.stop(0);
        clickAndWaitFor(R.id.registerButton, R.id.registerProgress);

        // the username passes; the email check finds the connection closed on it
        failing = TestSupport.fakeServer(exchange -> {
            exchange.getRequestBody().readAllBytes();
            // getQuery is null when the URI has no query, and String.valueOf turns that into
            // "null", so contains cannot throw.
            if (String.valueOf(exchange.getRequestURI().getQuery()).contains("check_username")) {
                byte[] free = "AVAILABLE".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, free.length);
                exchange.getResponseBody().write(free);
            }
            // Any other request, such as the e-mail check, is closed without response headers, so
            // the client sees the connection end with no answer.
            exchange.close();
        });
        clickAndWaitFor(R.id.registerButton, R.id.registerProgress);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aRefusedFacebookRegistrationEndsTheWait() throws Exception {
        fillFacebookRegistration();

        failing = TestSupport.answering(500, "");
        clickAndWaitFor(R.id.fbRegisterFinishButton, R.id.fbRegisterProgress);
        // A refused Facebook registration leaves the screen open for another attempt.
        assertFalse(activity.isFinishing());
    }
}
