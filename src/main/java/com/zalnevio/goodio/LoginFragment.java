/*
 * Runs the app's sign-in screen: one inflated root view holds a chooser (mainLayout), an email
 * login form, an email registration form and a Facebook registration form, and button handlers
 * switch between them by setting visibility. Facebook sign-in clicks a hidden LoginButton; the SDK
 * returns through onActivityResult into callbackManager, whose success callback hands off to
 * LoginManager, and a LoginManager error opens the Facebook registration form. Email registration
 * is a chain of async steps: validateRegister, the username check, the email check,
 * registerNewUser, then performLogin with the same credentials. The success paths of login and
 * Facebook registration put "fromLoginFragment" and "numberOfSubscriptions" in an OK result on the
 * host activity and finish it. A nested DatePickerFragment writes the chosen birthday into fields
 * that registerNewUser later reads.
 */
package com.zalnevio.goodio;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.SignUpEvent;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.widget.LoginButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.zalnevio.goodio.ui.main.LoginManager;
import com.onesignal.OneSignal;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

import okhttp3.RequestBody;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Expects to be hosted by an AppCompatActivity: context is cast to Activity for runOnUiThread,
 * setResult and finish, and to AppCompatActivity to reach the support fragment manager for the
 * date picker.
 */
public class LoginFragment extends Fragment {

    /**
     * Set by onAttach and by setContext, whichever ran last; async callbacks and the date picker
     * read it instead of getActivity().
     */
    private Context context;
    /**
     * Created in onCreateView and fed by onActivityResult, which calls it without a null check, so
     * the view must exist before any activity result arrives.
     */
    private com.facebook.CallbackManager callbackManager;
    /**
     * The cancel handlers show newLoginLayout together with mainLayout, while the sign-in and
     * sign-up handlers show oldLoginLayout together with one form; the four form layouts are
     * toggled so that one of them is VISIBLE.
     */
    private RelativeLayout loginLayout, fbRegisterLayout, registerLayout, newLoginLayout;
    private LinearLayout oldLoginLayout;
    /**
     * Every view lookup in the async callbacks goes through this field; only performLogin's error
     * path checks it for null.
     */
    private View rootView;
    /**
     * Protected rather than private so the nested DatePickerFragment can write the chosen date
     * into it and clear its focus.
     */
    protected TextInputEditText birthdayInput;
    /**
     * Zero means no date chosen yet: the picker then opens on today, and registerNewUser leaves
     * out the birthday fields. birthMonth is 1-based, so December is stored as 12, while Calendar
     * and DatePicker use 11.
     */
    protected int birthDay, birthMonth, birthYear;
    private RelativeLayout mainLayout;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Lets a caller supply the context before the fragment is attached; onAttach later overwrites
     * it with the attached context.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Completes a Facebook sign-in through LoginManager once the SDK reports success. On success,
     * the host activity gets an OK result with both extras and finishes. On error, the Facebook
     * registration form is shown so the user can pick a username and email for the Facebook
     * account.
     */
    public void handleFacebookLogin(Context context) {
        new LoginManager(true, new LoginManager.LoginCallback() {
            @Override
            public void onLoggedIn(boolean success, Integer numberOfSubscriptions) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("fromLoginFragment", success);
                returnIntent.putExtra("numberOfSubscriptions", numberOfSubscriptions);
                getActivity().setResult(Activity.RESULT_OK, returnIntent);
                getActivity().finish();
            }

            @Override
            public void onError(String message) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A non-null fbRegisterLayout shows that onCreateView has run, so all the
                        // layout fields are set and the registration form can be shown.
                        if (fbRegisterLayout != null) {
                            newLoginLayout.setVisibility(View.GONE);
                            oldLoginLayout.setVisibility(View.VISIBLE);
                            mainLayout.setVisibility(View.GONE);
                            loginLayout.setVisibility(View.GONE);
                            registerLayout.setVisibility(View.GONE);
                            fbRegisterLayout.setVisibility(View.VISIBLE);
                        } else {
                            // Without inflated views there is no form to show, so the Facebook SDK
                            // session is logged out instead.
                            com.facebook.login.LoginManager.getInstance().logOut();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sends one sign-up event with the same success flag, method, SIM country and time string both
     * to Crashlytics Answers and to Facebook app events, under the event name "Sign Up".
     */
    private void logSignUpEvent(Boolean success, String method) {
        String country = Utils.getSimCountryName(getActivity());
        // Date.toString output in the default time zone, not an ISO timestamp; both analytics
        // backends receive this exact text.
        String userDate = String.valueOf(new Date());

        SignUpEvent signUpEvent = new SignUpEvent();
        signUpEvent.putSuccess(success);
        signUpEvent.putMethod(method);
        signUpEvent.putCustomAttribute("country", country);
        signUpEvent.putCustomAttribute("date", userDate);
        Answers.getInstance().logSignUp(signUpEvent);

        // facebook
        com.facebook.appevents.AppEventsLogger logger = com.facebook.appevents.AppEventsLogger.newLogger(getActivity());
        Bundle facebookParams = new Bundle();
        facebookParams.putBoolean("success", success);
        facebookParams.putString("method", method);
        facebookParams.putString("country", country);
        facebookParams.putString("date", userDate);
        logger.logEvent("Sign Up", facebookParams);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * The annotation covers the three-argument Html.fromHtml call below, which runs only when
     * Utils.isSdkBelow(N) is false.
     */
    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_login, container, false);

        // layouts
        mainLayout = rootView.findViewById(R.id.loginMainLayout);
        loginLayout = rootView.findViewById(R.id.loginLayout);
        fbRegisterLayout = rootView.findViewById(R.id.fbRegisterLayout);
        registerLayout = rootView.findViewById(R.id.registerLayout);
        oldLoginLayout = rootView.findViewById(R.id.oldLoginLayout);
        newLoginLayout = rootView.findViewById(R.id.newLoginLayout);

        // facebook login button
        callbackManager = com.facebook.CallbackManager.Factory.create();
        LoginButton loginButton = rootView.findViewById(R.id.login_with_fb_button);
        // The hidden button carries the public_profile and email read permissions that
        // startFacebookLogin relies on when it clicks it.
        loginButton.setReadPermissions(Arrays.asList("public_profile", "email"));
        // Binding the button to this fragment makes the SDK start its login activity from the
        // fragment, so the result reaches this fragment's onActivityResult.
        loginButton.setFragment(this);
        loginButton.registerCallback(callbackManager, new FacebookCallback<com.facebook.login.LoginResult>() {
            @Override
            public void onSuccess(com.facebook.login.LoginResult r) {
                handleFacebookLogin(context);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });

        // Finishes without setting a result, so the caller receives the activity's default result,
        // RESULT_CANCELED, unless one was set earlier.
        AppCompatButton skipLogin = rootView.findViewById(R.id.skipLogin);
        skipLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).finish();
            }
        });

        // The button disables itself and shows its spinner before triggering the hidden Facebook
        // button, which blocks a second tap while the SDK login is open.
        AppCompatButton loginWithFacebook = rootView.findViewById(R.id.loginWithFacebook);
        loginWithFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setEnabled(false);
                rootView.findViewById(R.id.loginFbProgress).setVisibility(View.VISIBLE);
                startFacebookLogin();
            }
        });

        // The spinner is shown first; validateFbRegister hides it again when a field fails, and
        // otherwise it stays up until the username check answers.
        AppCompatButton fbRegisterFinishButton = rootView.findViewById(R.id.fbRegisterFinishButton);
        fbRegisterFinishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.findViewById(R.id.fbRegisterProgress).setVisibility(View.VISIBLE);
                hideKeyboard();

                if (validateFbRegister()) {
                    checkFbRegisterUsername();
                }
            }
        });

        // Same pattern as the Facebook form: on valid input the spinner stays up through the chain
        // checkRegisterUsername, checkRegisterEmail, registerNewUser.
        AppCompatButton registerButton = rootView.findViewById(R.id.registerButton);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rootView.findViewById(R.id.registerProgress).setVisibility(View.VISIBLE);
                hideKeyboard();
                if (validateRegister()) {
                    checkRegisterUsername();
                }
            }
        });

        // Shows the email login form; unlike the other navigation handlers, this one leaves
        // oldLoginLayout and newLoginLayout as they are.
        AppCompatButton loginWithAccountButton = rootView.findViewById(R.id.loginWithRumble);
        loginWithAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainLayout.setVisibility(View.GONE);
                fbRegisterLayout.setVisibility(View.GONE);
                registerLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.VISIBLE);
            }
        });

        AppCompatButton loginButtonLogin = rootView.findViewById(R.id.loginButton);
        loginButtonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        // Returns to the chooser by hiding all three forms and swapping the containers back.
        AppCompatButton cancelLoginButton = rootView.findViewById(R.id.cancelLoginButton);
        cancelLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                oldLoginLayout.setVisibility(View.GONE);
                newLoginLayout.setVisibility(View.VISIBLE);
                loginLayout.setVisibility(View.GONE);
                fbRegisterLayout.setVisibility(View.GONE);
                registerLayout.setVisibility(View.GONE);

                mainLayout.setVisibility(View.VISIBLE);
            }
        });

        // Opens the email registration form inside oldLoginLayout.
        AppCompatButton newRegisterButton = rootView.findViewById(R.id.registrationButton);
        newRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                oldLoginLayout.setVisibility(View.VISIBLE);
                newLoginLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.GONE);
                fbRegisterLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.GONE);
                registerLayout.setVisibility(View.VISIBLE);
            }
        });

        // Mirror of the cancel-login handler, for the registration form.
        AppCompatButton cancelRegisterButton = rootView.findViewById(R.id.cancelRegisterButton);
        cancelRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                oldLoginLayout.setVisibility(View.GONE);
                newLoginLayout.setVisibility(View.VISIBLE);
                registerLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.GONE);
                fbRegisterLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
            }
        });

        // Declared final so the Facebook click handler can disable the two email buttons too; this
        // keeps the user from switching forms while the SDK login is running.
        final AppCompatButton loginWithFacebookNew = rootView.findViewById(R.id.signInWithFacebook);
        final AppCompatButton userRegistrationButton = rootView.findViewById(R.id.signUpWithEmail);
        final AppCompatButton userLoginButton = rootView.findViewById(R.id.signInNow);
        loginWithFacebookNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userRegistrationButton.setEnabled(false);
                userLoginButton.setEnabled(false);
                view.setEnabled(false);
                rootView.findViewById(R.id.signInWithFacebookProgress).setVisibility(View.VISIBLE);
                startFacebookLogin();
            }
        });
        // Same screen switch as the registrationButton handler, reached from the newer chooser
        // buttons.
        userRegistrationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newLoginLayout.setVisibility(View.GONE);
                oldLoginLayout.setVisibility(View.VISIBLE);
                mainLayout.setVisibility(View.GONE);
                fbRegisterLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.GONE);
                registerLayout.setVisibility(View.VISIBLE);
            }
        });
        // Opens the email login form from the newer chooser and also swaps the containers.
        userLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newLoginLayout.setVisibility(View.GONE);
                oldLoginLayout.setVisibility(View.VISIBLE);
                mainLayout.setVisibility(View.GONE);
                fbRegisterLayout.setVisibility(View.GONE);
                registerLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.VISIBLE);
            }
        });

        // LinkMovementMethod makes the anchor inside the HTML text tappable; without it, the link
        // would render but not open.
        TextView fbRegisterAgreeLink = rootView.findViewById(R.id.fbRegisterAgreeLink);
        fbRegisterAgreeLink.setMovementMethod(LinkMovementMethod.getInstance());
        TextView registerAgreeLink = rootView.findViewById(R.id.registerAgreeLink);
        registerAgreeLink.setMovementMethod(LinkMovementMethod.getInstance());

        // Below API N, the one-argument fromHtml is used; from N on, the overload with
        // FROM_HTML_MODE_LEGACY replaces it.
        if (Utils.isSdkBelow(Build.VERSION_CODES.N)) {
            fbRegisterAgreeLink.setText(Html.fromHtml("You agree to our <a href='https://videoportal.example/s/terms.html'>Terms and conditions</a>"));
            registerAgreeLink.setText(Html.fromHtml("You agree to our <a href='https://videoportal.example/s/terms.html'>Terms and conditions</a>"));
        } else {
            fbRegisterAgreeLink.setText(Html.fromHtml("You agree to our <a href='https://videoportal.example/s/terms.html'>Terms and conditions</a>", Html.FROM_HTML_MODE_LEGACY));
            registerAgreeLink.setText(Html.fromHtml("You agree to our <a href='https://videoportal.example/s/terms.html'>Terms and conditions</a>", Html.FROM_HTML_MODE_LEGACY));
        }

        // Removing the key listener blocks typing while keeping the field focusable, so focus is
        // the only trigger for the date picker.
        birthdayInput = rootView.findViewById(R.id.registerBirthday);
        birthdayInput.setKeyListener(null);
        birthdayInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // isAdded keeps the dialog from being shown through a fragment manager when this
                // fragment is no longer attached.
                if (hasFocus && isAdded()) {
                    DatePickerFragment newDateFrag = DatePickerFragment.newInstance(LoginFragment.this);
                    newDateFrag.show(((androidx.appcompat.app.AppCompatActivity) context).getSupportFragmentManager(), "datePicker");
                }
            }
        });

        return rootView;
    }

    /**
     * Date dialog that reads and writes the birthday fields of the LoginFragment that opened it.
     * The link is a WeakReference set only by newInstance, so an instance built any other way, for
     * example one recreated by the system, has a null field; onCreateDialog then falls back to
     * today's date and the hosting activity.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        private WeakReference<LoginFragment> loginFragment;

        /**
         * The only place the back-reference is set.
         */
        public static  DatePickerFragment newInstance(LoginFragment loginFragment) {
            DatePickerFragment datePickerFragment = new DatePickerFragment();
            datePickerFragment.loginFragment = new WeakReference<LoginFragment>(loginFragment);
            return datePickerFragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The reference may be unset, or its target may already be collected; either way
            // loginFragment stays null and every default below applies.
            LoginFragment loginFragment = null;
            if (this.loginFragment != null) {
                loginFragment = this.loginFragment.get();
            }
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            if (loginFragment != null && loginFragment.birthYear != 0) {
                year = loginFragment.birthYear;
            }
            int month = c.get(Calendar.MONTH);
            if (loginFragment != null && loginFragment.birthMonth != 0) {
                // Converts the stored 1-based month back to Calendar's 0-based form: a stored 3
                // opens the picker on index 2, which is March.
                month = loginFragment.birthMonth - 1;
            }
            int day = c.get(Calendar.DAY_OF_MONTH);
            if (loginFragment != null && loginFragment.birthDay != 0) {
                day = loginFragment.birthDay;
            }

            // Prefers the LoginFragment's context so the dialog uses the same activity the form
            // belongs to.
            Context context = null;
            if (loginFragment != null) {
                context = loginFragment.context;
            } else {
                context = getActivity();
            }

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog dialog = new DatePickerDialog(context, android.R.style.Theme_Holo_Light_Dialog, this, year, month, day);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Store the chosen date and show it in the birthday field
            if (loginFragment != null) {
                LoginFragment loginFragment = this.loginFragment.get();

                ++month; // month is 0 based, so add 1
                loginFragment.birthYear = year;
                loginFragment.birthMonth = month;
                loginFragment.birthDay = day;
                loginFragment.birthdayInput.setText(month + "/" + day + "/" + year);
                // Clearing focus lets the next tap focus the field again, so the focus listener
                // fires and reopens the picker.
                loginFragment.birthdayInput.clearFocus();
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (loginFragment != null) {
                LoginFragment loginFragment = this.loginFragment.get();
                loginFragment.birthdayInput.clearFocus();
            }
        }
    }

    /**
     * Forwarding to callbackManager is what makes the LoginButton callback registered in
     * onCreateView fire after the SDK's login activity returns.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Every Facebook entry point on the screen goes through this method, so the permissions and
     * callback are set in one place.
     */
    private void startFacebookLogin() {
        // The hidden Facebook button holds the permissions and the callback registered above.
        rootView.findViewById(R.id.login_with_fb_button).performClick();
    }

    /**
     * getCurrentFocus can return null when no view has focus; any exception from this path is
     * caught and logged to Crashlytics instead of crashing.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Clears old errors first, then flags each empty field; both fields can be flagged in one
     * pass. Only when both are non-empty after trimming does it show the spinner and call
     * performLogin.
     */
    private void attemptLogin() {

        hideKeyboard();

        String username = ((TextInputEditText) rootView.findViewById(R.id.loginUsername)).getText().toString().trim();
        String password = ((TextInputEditText) rootView.findViewById(R.id.loginPassword)).getText().toString().trim();

        final TextInputLayout usernameLayout = rootView.findViewById(R.id.loginUsername_layout);
        final TextInputLayout passwordLayout = rootView.findViewById(R.id.loginPassword_layout);
        usernameLayout.setError(null);
        passwordLayout.setError(null);

        if (!username.equals("") && !password.equals("")) {
            rootView.findViewById(R.id.loginProgress).setVisibility(View.VISIBLE);
            performLogin(context, username, password);
        } else {
            if (username.equals("")) {
                usernameLayout.setError("Please provide your username");
            }
            if (password.equals("")) {
                passwordLayout.setError("Please provide your password");
            }
        }
    }

    /**
     * Also used by registerNewUser to sign in right after a successful sign-up, which is how email
     * registration finishes the activity. On success, the host gets an OK result with both extras;
     * on error, the spinner is hidden, a failed login event is logged and a snackbar is shown. The
     * context parameter is not read in the callbacks, which use the field instead.
     */
    public void performLogin(final Context context, String username, String password) {

        new LoginManager(username, password, true, new LoginManager.LoginCallback() {
            @Override
            public void onLoggedIn(boolean success, Integer numberOfSubscriptions) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("fromLoginFragment", success);
                returnIntent.putExtra("numberOfSubscriptions", numberOfSubscriptions);
                getActivity().setResult(Activity.RESULT_OK, returnIntent);
                getActivity().finish();
            }

            @Override
            public void onError(String message) {
                ((Activity) LoginFragment.this.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (rootView != null) {
                            rootView.findViewById(R.id.loginProgress).setVisibility(View.GONE);
                        }
                    }
                });

                logLoginEvent(false, "email");

                Utils.showSnackbar(getActivity(), "The username or password you entered is incorrect.");
            }
        });
    }

    /**
     * Asks the server whether the trimmed username is free. Any body containing "NOT_" counts as
     * taken: the spinner is hidden and the field error is set. Any other non-null body moves on to
     * registerWithFacebook.
     */
    private void checkFbRegisterUsername() {
        final TextInputLayout usernameLayout = rootView.findViewById(R.id.fbRegisterUsername_layout);
        usernameLayout.setError(null);
        String username = ((TextInputEditText) rootView.findViewById(R.id.fbRegisterUsername)).getText().toString().trim();

        HashMap<String, RequestBody> params = new HashMap<>();
        params.put("check_username", Utils.toPlainTextBody(username));

        ApiClient.createService(ApiService.class).postForm("https://videoportal.example/register.php?a=check_username", params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // An error status has no body: it fails as a lost connection does.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // The substring test means "NOT_AVAILABLE" and any other reply with that marker
                // both count as a rejection.
                if (response.body().contains("NOT_")) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rootView.findViewById(R.id.fbRegisterProgress).setVisibility(View.GONE);
                        }
                    });
                    usernameLayout.setError("Username is not available, please choose another one");
                } else {
                    registerWithFacebook();
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // One handler for network errors and error statuses: it logs to Crashlytics, hides
                // the spinner and shows a generic snackbar.
                Crashlytics.logException(t);
                ((Activity) context).runOnUiThread(() ->
                    rootView.findViewById(R.id.fbRegisterProgress).setVisibility(View.GONE));
                Utils.showSnackbar(context, "An error occured. Please try again later.");
            }
        });
    }


    /**
     * Registers the Facebook account under the chosen username and email. The Facebook user id and
     * access token are sent only when User and AccessToken have them; the terms and fbPost flags
     * are always "1".
     */
    private void registerWithFacebook() {

        final String username = ((TextInputEditText) rootView.findViewById(R.id.fbRegisterUsername)).getText().toString();
        final String email = ((TextInputEditText) rootView.findViewById(R.id.fbRegisterEmail)).getText().toString();

        User user = User.getInstance();

        HashMap<String, RequestBody> params = new HashMap<>();
        params.put("username", Utils.toPlainTextBody(username));
        params.put("email", Utils.toPlainTextBody(email));
        params.put("terms", Utils.toPlainTextBody("1"));

        if (user != null && user.getFacebookId() != null) {
            params.put("m_user_id", Utils.toPlainTextBody(user.getFacebookId()));
        }
        if (com.facebook.AccessToken.getCurrentAccessToken() != null) {
            params.put("m_access_token", Utils.toPlainTextBody(com.facebook.AccessToken.getCurrentAccessToken().getToken()));
        }
        params.put("m_app_id", Utils.toPlainTextBody("YOUR_FACEBOOK_APP_ID"));
        params.put("fbPost", Utils.toPlainTextBody("1"));

        ApiClient.createService(ApiService.class).postJson("https://videoportal.example/register.php?a=facebook", params).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // A null body, such as from an error status, ends the callback without touching
                // the UI.
                JsonObject result = response.body();
                if (result != null) {
                    if (result.has("success")) {
                        int success = result.get("success").getAsInt();
                        // On success, the User singleton is marked logged in with the username as
                        // both username and name, the newsletter and OneSignal email are set, and
                        // the whole JSON response is handed to Utils.saveUserId. The activity then
                        // finishes with zero subscriptions.
                        if (success == 1) {
                            User user = User.getInstance();
                            user.setLoggedIn(true);
                            user.setUsername(username);
                            user.setName(username);
                            subscribeToNewsletter(username, email);
                            OneSignal.setEmail(email);
                            logSignUpEvent(true, "facebook");

                            HashMap<String, String> parameters = new HashMap<>();
                            parameters.put("RESPONSE", result.toString());
                            Utils.saveUserId(context, parameters);
                            ((Activity) context).setResult(Activity.RESULT_OK, new Intent().putExtra("fromLoginFragment", true).putExtra("numberOfSubscriptions", 0));
                            ((Activity) context).finish();
                        }
                    } else {
                        // Collect the quoted error messages, skipping field names
                        Pattern pattern = Pattern.compile("\"((?!(username|email|:)).+?)\"");
                        Matcher matcher = pattern.matcher(result.toString());

                        String errorMessage = "";
                        while (matcher.find()) {
                            errorMessage += matcher.group(1)+".\n";
                        }
                        // Used when the response had no quoted text left to show.
                        if (errorMessage.equals("")) {
                            errorMessage = "Something went wrong, please try again later.";
                        }

                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rootView.findViewById(R.id.fbRegisterProgress).setVisibility(View.GONE);
                            }
                        });
                        Utils.showSnackbar(context, errorMessage);
                    }
                }
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Crashlytics.logException(t);
                ((Activity) context).runOnUiThread(() ->
                    rootView.findViewById(R.id.fbRegisterProgress).setVisibility(View.GONE));
                Utils.showSnackbar(context, "An error occured. Please try again later.");
            }
        });
    }

    /**
     * Checks the Facebook form: trimmed username of at least 3 characters, an email matching
     * Patterns.EMAIL_ADDRESS, and the terms box ticked. Each failing field gets its own error,
     * while errors keeps only the last message and serves just as an "any failure" flag. The email
     * is not trimmed, so a trailing space fails the pattern. On failure, the spinner shown by the
     * click handler is hidden again.
     */
    private boolean validateFbRegister() {
        String username = ((TextInputEditText) rootView.findViewById(R.id.fbRegisterUsername)).getText().toString().trim();
        String email = ((TextInputEditText) rootView.findViewById(R.id.fbRegisterEmail)).getText().toString();
        boolean agreeCheckBox = ((AppCompatCheckBox) rootView.findViewById(R.id.fbRegisterAgreeCheckBox)).isChecked();

        TextInputLayout usernameLayout = rootView.findViewById(R.id.fbRegisterUsername_layout);
        TextInputLayout emailLayout = rootView.findViewById(R.id.fbRegisterEmail_layout);
        TextInputLayout checkboxLayout = rootView.findViewById(R.id.fbRegisterTerm_layout);
        usernameLayout.setError(null);
        emailLayout.setError(null);
        checkboxLayout.setError(null);

        String errors = "";
        if (username.length() < 3) {
            usernameLayout.setError("Username must be at least 3 characters");
            errors = "Username must be at least 3 characters";
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailLayout.setError("Please provide a valid email");
            errors = "Please provide a valid email";
        }
        if (!agreeCheckBox) {
            errors = "You must agree to all our Terms & Conditions";
            checkboxLayout.setError(errors);
        }

        boolean validated = true;
        if (!errors.equals("")) {
            rootView.findViewById(R.id.fbRegisterProgress).setVisibility(View.GONE);
            validated = false;
        }
        return validated;
    }

    /**
     * First step of email registration after validateRegister. It uses the same "NOT_" rule as the
     * Facebook check, but on success it goes on to checkRegisterEmail instead of registering.
     */
    private void checkRegisterUsername() {
        final TextInputLayout usernameLayout = rootView.findViewById(R.id.registerUsername_layout);
        usernameLayout.setError(null);
        String username = ((TextInputEditText) rootView.findViewById(R.id.registerUsername)).getText().toString().trim();

        HashMap<String, RequestBody> params = new HashMap<>();
        params.put("check_username", Utils.toPlainTextBody(username));

        ApiClient.createService(ApiService.class).postForm("https://videoportal.example/register.php?a=check_username", params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // An error status has no body: it fails as a lost connection does.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                if (response.body().contains("NOT_")) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rootView.findViewById(R.id.registerProgress).setVisibility(View.GONE);
                        }
                    });
                    usernameLayout.setError("Username is not available, please choose another one");
                } else {
                    checkRegisterEmail();
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Crashlytics.logException(t);
                ((Activity) context).runOnUiThread(() ->
                    rootView.findViewById(R.id.registerProgress).setVisibility(View.GONE));
                Utils.showSnackbar(context, "An error occured. Please try again later.");
            }
        });
    }

    /**
     * Second step: the untrimmed email is checked the same way, and only a reply without "NOT_"
     * leads to registerNewUser.
     */
    private void checkRegisterEmail() {
        final TextInputLayout emailLayout = rootView.findViewById(R.id.registerEmail_layout);
        emailLayout.setError(null);
        String email = ((TextInputEditText) rootView.findViewById(R.id.registerEmail)).getText().toString();

        HashMap<String, RequestBody> params = new HashMap<>();
        params.put("check_email", Utils.toPlainTextBody(email));

        ApiClient.createService(ApiService.class).postForm("https://videoportal.example/register.php?a=check_email", params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // An error status has no body: it fails as a lost connection does.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                if (response.body().contains("NOT_")) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rootView.findViewById(R.id.registerProgress).setVisibility(View.GONE);
                        }
                    });
                    emailLayout.setError("Email is already in use");
                } else {
                    registerNewUser();
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Crashlytics.logException(t);
                ((Activity) context).runOnUiThread(() ->
                    rootView.findViewById(R.id.registerProgress).setVisibility(View.GONE));
                Utils.showSnackbar(context, "An error occured. Please try again later.");
            }
        });
    }

    /**
     * Final registration step. It sends the trimmed username and password, with the password
     * repeated as retype_password, plus the untrimmed email, name and phone. Any non-null response
     * hides the spinner. success == 1 logs the sign-up, subscribes the newsletter, sets the
     * OneSignal email and calls performLogin with the same credentials; any other reply logs a
     * failed sign-up and shows a generic snackbar.
     */
    private void registerNewUser() {

        final String username = ((TextInputEditText) rootView.findViewById(R.id.registerUsername)).getText().toString().trim();
        final String password = ((TextInputEditText) rootView.findViewById(R.id.registerPassword)).getText().toString().trim();
        final String email = ((TextInputEditText) rootView.findViewById(R.id.registerEmail)).getText().toString();
        String name = ((TextInputEditText) rootView.findViewById(R.id.registerName)).getText().toString();
        String phone = ((TextInputEditText) rootView.findViewById(R.id.registerPhone)).getText().toString();

        HashMap<String, RequestBody> params = new HashMap<>();
        params.put("username", Utils.toPlainTextBody(username));
        params.put("password", Utils.toPlainTextBody(password));
        params.put("retype_password", Utils.toPlainTextBody(password));
        params.put("email", Utils.toPlainTextBody(email));
        params.put("referrer", Utils.toPlainTextBody(""));
        params.put("captcha", Utils.toPlainTextBody("1234"));
        params.put("terms", Utils.toPlainTextBody("1"));
        params.put("mobileRegister", Utils.toPlainTextBody("1"));
        params.put("name", Utils.toPlainTextBody(name));

        // The birthday fields are sent only when all three parts were set through the date picker;
        // if any part is still zero, the server gets no birthday.
        if (birthDay > 0 && birthMonth > 0 && birthYear > 0) {
            params.put("birthday_day", Utils.toPlainTextBody(Integer.toString(birthDay)));
            params.put("birthday_month", Utils.toPlainTextBody(Integer.toString(birthMonth)));
            params.put("birthday_year", Utils.toPlainTextBody(Integer.toString(birthYear)));
        }
        params.put("phone", Utils.toPlainTextBody(phone));

        ApiClient.createService(ApiService.class).postJson("https://videoportal.example/register.php?a=newuser", params).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject result = response.body();

                if (result != null) {

                    ((Activity) context).runOnUiThread(() ->
                        rootView.findViewById(R.id.registerProgress).setVisibility(View.GONE));
                    if (result.has("success")) {
                        int success = result.get("success").getAsInt();
                        if (success == 1) {
                            logSignUpEvent(true, "email");
                            subscribeToNewsletter(username, email);
                            OneSignal.setEmail(email);
                            performLogin(context, username, password);
                        } else {
                            logSignUpEvent(false, "email");
                            Utils.showSnackbar(context, "An error occured. Please try again later.");
                        }
                    } else {
                        logSignUpEvent(false, "email");
                        Utils.showSnackbar(context, "An error occured. Please try again later.");
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Crashlytics.logException(t);

                ((Activity) context).runOnUiThread(() ->
                    rootView.findViewById(R.id.registerProgress).setVisibility(View.GONE));
            }
        });

    }

    /**
     * Fire-and-forget newsletter subscription with a fixed list value; both callers pass the
     * username as the name. The reply is ignored, and only transport failures are logged.
     */
    private void subscribeToNewsletter(String name, String email) {
        HashMap<String, RequestBody> params = new HashMap<>();
        params.put("name", Utils.toPlainTextBody(name));
        params.put("email", Utils.toPlainTextBody(email));
        params.put("list", Utils.toPlainTextBody("1,creator"));

        ApiClient.createService(ApiService.class).postForm("https://videoportal.example/sendy.php", params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // the response is not used
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Crashlytics.logException(t);
            }
        });
    }

    /**
     * Checks the email registration form in this order: name, username, password, email, terms.
     * Every failing field gets its own error, while errors ends up holding the last failure. The
     * username is measured with all whitespace removed, so "a b" counts as 2 characters and fails.
     * The password is trimmed and needs 6 characters. The name is not trimmed, so its spaces count
     * toward the 3-character minimum.
     */
    private boolean validateRegister() {
        String username = ((TextInputEditText) rootView.findViewById(R.id.registerUsername)).getText().toString().trim();
        String password = ((TextInputEditText) rootView.findViewById(R.id.registerPassword)).getText().toString().trim();
        String email = ((TextInputEditText) rootView.findViewById(R.id.registerEmail)).getText().toString();
        boolean agreeCheckBox = ((AppCompatCheckBox) rootView.findViewById(R.id.registerAgreeCheckBox)).isChecked();
        String name = ((TextInputEditText) rootView.findViewById(R.id.registerName)).getText().toString();

        TextInputLayout nameLayout = rootView.findViewById(R.id.registerName_layout);
        TextInputLayout usernameLayout = rootView.findViewById(R.id.registerUsername_layout);
        TextInputLayout passwordLayout = rootView.findViewById(R.id.registerPassword_layout);
        TextInputLayout emailLayout = rootView.findViewById(R.id.registerEmail_layout);
        TextInputLayout checkboxLayout = rootView.findViewById(R.id.registerAgreeLayout_layout);
        nameLayout.setError(null);
        usernameLayout.setError(null);
        passwordLayout.setError(null);
        emailLayout.setError(null);
        checkboxLayout.setError(null);

        String strippedUsername = username.replaceAll("\\s","");
        String errors = "";
        if (name.length() < 3) {
            nameLayout.setError("Please provide your name");
            errors = "Please provide your name";
        }
        if (strippedUsername.length() < 3) {
            usernameLayout.setError("Username must be at least 3 characters");
            errors = "Username must be at least 3 characters";
        }
        if (password.length() < 6) {
            passwordLayout.setError("Password must be at least 6 characters");
            errors = "Password must be at least 6 characters";
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailLayout.setError("Please provide your email address");
            errors = "Please provide your email address";
        }
        if (!agreeCheckBox) {
            errors = "You must agree to all our Terms & Conditions";
            checkboxLayout.setError(errors);
        }

        // On failure, the spinner the click handler showed is hidden here, because no async step
        // will follow to hide it.
        boolean validated = true;
        if (!errors.equals("")) {
            rootView.findViewById(R.id.registerProgress).setVisibility(View.GONE);
            validated = false;
        }
        return validated;
    }

    /**
     * Login counterpart of logSignUpEvent, with the same attributes and the Facebook event name
     * "Log In". In this class, it is called only from performLogin's error path, with success
     * false.
     */
    private void logLoginEvent(Boolean success, String method) {
        String country = Utils.getSimCountryName(getActivity());
        String userDate = String.valueOf(new Date());

        LoginEvent loginEvent = new LoginEvent();
        loginEvent.putSuccess(success);
        loginEvent.putMethod(method);
        loginEvent.putCustomAttribute("country", country);
        loginEvent.putCustomAttribute("date", userDate);
        Answers.getInstance().logLogin(loginEvent);

        // facebook
        com.facebook.appevents.AppEventsLogger logger = com.facebook.appevents.AppEventsLogger.newLogger(getActivity());
        Bundle facebookParams = new Bundle();
        facebookParams.putBoolean("success", success);
        facebookParams.putString("method", method);
        facebookParams.putString("country", country);
        facebookParams.putString("date", userDate);
        logger.logEvent("Log In", facebookParams);
    }

}
