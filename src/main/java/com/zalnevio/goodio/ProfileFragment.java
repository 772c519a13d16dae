/*
 * Shows the current user's profile in editable fields and sends changes to the account server.
 * onAttach keeps the host context. onCreateView then inflates the layout, loads the country list
 * from a cache file or the server, and fills the fields from the User singleton before wiring the
 * resend and update buttons. countryNames and countryIds are parallel lists that feed the country
 * spinner. On update, validateInput copies the trimmed field texts into the String fields and
 * saveProfile sends those same fields, so saveProfile must only run after a successful
 * validateInput. On success the values are written back to User.
 */
package com.zalnevio.goodio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;

import retrofit2.Call;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple fragment subclass.
 */
public class ProfileFragment extends Fragment {

    private View rootView;
    private ProgressBar progressBar;
    /**
     * Raw text last read from the country cache file; only loadCountries sets it.
     */
    private String cachedCountriesJson;
    /**
     * Display names for the spinner, kept index for index with countryIds; index 0 is the
     * placeholder prompt.
     */
    private ArrayList<String> countryNames;
    /**
     * Country ids in the same order as countryNames. The placeholder's id is the empty string,
     * which validateInput rejects.
     */
    private ArrayList<String> countryIds;
    /**
     * Stays null until showCountries runs, which happens only after the country list has loaded.
     */
    private AppCompatSpinner countrySpinner;
    /**
     * Set by validateInput from the spinner position and sent as countryID by saveProfile.
     */
    private String selectedCountryId;
    /**
     * Read from User in populateProfile and put into the save URL by saveProfile.
     */
    private String apiKey;
    private Context context;
    private String fullName = "";
    private String email = "";
    private String phone;
    private String address1 = "";
    private String city = "";
    private String state = "";
    private String postalCode = "";
    private String paymentAddress = "";

    public ProfileFragment() {
    }

    /**
     * Copies every view's text into the matching String field, then checks the fields in a fixed
     * order and shows only the first failing rule's message. For example, an empty name plus a bad
     * email gives just the name message. The fields are overwritten even when validation fails.
     * The postal code has no rule, so an empty one is accepted and sent.
     */
    private boolean validateInput() {
        boolean valid = true;
        String error = "";

        //User name
        fullName = ((AppCompatTextView) rootView.findViewById(R.id.profile_name)).getText().toString().trim();
        email = ((AppCompatTextView) rootView.findViewById(R.id.profile_email)).getText().toString().trim();
        phone = ((AppCompatTextView) rootView.findViewById(R.id.profile_phone)).getText().toString().trim();
        address1 =((AppCompatTextView) rootView.findViewById(R.id.profile_address1)).getText().toString().trim();
        city =((AppCompatTextView) rootView.findViewById(R.id.profile_city)).getText().toString().trim();
        state =((AppCompatTextView) rootView.findViewById(R.id.profile_state)).getText().toString().trim();
        postalCode =((AppCompatTextView) rootView.findViewById(R.id.profile_postal)).getText().toString().trim();
        // Picks the id at the spinner's position. If there is no spinner yet, or the placeholder
        // at position 0 is selected, the id is "" and the country rule below fails.
        selectedCountryId = (countryIds != null && countrySpinner != null ?
                countryIds.get(countrySpinner.getSelectedItemPosition()) : "");
        paymentAddress = ((AppCompatTextView) rootView.findViewById(R.id.payment_address)).getText().toString().trim();

        if (fullName == null || fullName.length() <= 0) {
            error = "Please provide your full name";
        } else if (email == null || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            error = "Please provide a valid email";
        } else if (phone == null || !Patterns.PHONE.matcher(phone).matches()) {
            error = "Please provide your phone number";
        } else if (address1 == null || address1.length() <= 0) {
            error = "Please provide your address";
        } else if (city == null || city.length() <= 0) {
            error = "Please provide your city";
        } else if (state == null || state.length() <= 0) {
            error = "Please provide your state/province";
        } else if (selectedCountryId == null || selectedCountryId.equals("0") || selectedCountryId.equals("")) {
            error = "Please select your country";
        } else if (paymentAddress == null || !Patterns.EMAIL_ADDRESS.matcher(paymentAddress).matches()) {
            error = "Please your PayPal email address";
        }

        // error stays empty only when every rule passed.
        if (!error.equals("")) {
            Utils.showSnackbar(context, error);
            valid = false;
        }

        return valid;
    }

    /**
     * Rebuilds both country lists starting from the placeholder, then fills them from the cached
     * file if it exists, or from the server otherwise. Once the file exists it is reused on every
     * later call.
     * A file that does not parse is removed, so the next call fetches the list again.
     */
    private void loadCountries() {
        countryNames = new ArrayList<>();
        countryNames.add("Select your country");
        countryIds = new ArrayList<>();
        countryIds.add("");

        //Get the cache directory to search for the file
        File countryFile = new File(context.getCacheDir(), "country_list.txt");
        // The file lives in the app cache directory, which the system may clear; in that case the
        // list is fetched from the server again.
        if (countryFile.exists()) {
            //Load the data that was saved to the file
            try {
                StringBuilder sb = new StringBuilder();
                BufferedReader br = new BufferedReader(new FileReader(countryFile));
                String line;
                // readLine drops line breaks and the lines are joined with nothing between them.
                // The file is written as a single line of JSON, so the content is unchanged.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                br.close();
                cachedCountriesJson = sb.toString();

                // parseCountries also fills the spinner through showCountries.
                parseCountries(cachedCountriesJson);
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        } else {
            //Fetch the data from remote server
            Call<List<com.google.gson.JsonObject>> call = ApiClient.createService(ApiService.class)
                    .fetchJsonList("https://videos.example/rest2.php?countries=1");
            call.enqueue(new retrofit2.Callback<List<com.google.gson.JsonObject>>() {
                @Override
                public void onResponse(Call<List<com.google.gson.JsonObject>> call, retrofit2.Response<List<com.google.gson.JsonObject>> response) {
                    // An error status has no list, and no cache file is made from it.
                    if (response.body() == null) return;
                    try {
                        //Save the data to a file in the cache directory.
                        File countryFile = new File(context.getCacheDir(), "country_list.txt");
                        FileOutputStream stream = new FileOutputStream(countryFile);
                        // The list's toString joins each JsonObject's JSON with commas inside
                        // brackets. The file therefore holds a JSON array that parseCountries can
                        // read back with JSONArray.
                        stream.write(response.body().toString().getBytes());
                        stream.close();

                        // Entries are appended after the placeholder, so name i and id i stay
                        // paired.
                        for (int i = 0; i < response.body().size(); i++) {
                            com.google.gson.JsonObject country = response.body().get(i);
                            countryNames.add(country.get("countryName").getAsString());
                            countryIds.add(country.get("countryID").getAsString());

                            // Shows the name of the user's current country in the read-only label
                            // as soon as it is found.
                            if (country.get("countryID").getAsString().equals(User.getInstance().getCountryId())) {
                                final String countryName = country.get("countryName").getAsString();
                                ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((AppCompatTextView) rootView.findViewById(R.id.profile_country_name)).setText(countryName);
                                    }
                                });
                            }
                        }
                        // An exception part way through the loop skips this, leaving the spinner
                        // unset. The file written above still holds the full list for the next
                        // load.
                        showCountries();
                    } catch (Exception ex) {
                        Crashlytics.logException(ex);
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<List<com.google.gson.JsonObject>> call, Throwable t) {
                    // On a network failure the lists keep only the placeholder and the spinner is
                    // not set up.
                    Crashlytics.logException(t);
                }
            });
        }
    }

    /**
     * Copies the User fields to the views, and the API key into apiKey, on the UI thread. It is
     * called from onCreateView, which already runs on the UI thread, so runOnUiThread runs the
     * block at once. The country label is therefore found here only when the list was already
     * filled from the cache file; otherwise the server callback sets it.
     */
    private void populateProfile() {
        ((AppCompatActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                User user = User.getInstance();
                apiKey = user.getApiKey();
                ((AppCompatTextView) rootView.findViewById(R.id.profile_name)).setText(user.getName());
                ((AppCompatTextView) rootView.findViewById(R.id.profile_email)).setText(user.getEmail());
                ((AppCompatTextView) rootView.findViewById(R.id.profile_phone)).setText(user.getPhone());
                ((AppCompatTextView) rootView.findViewById(R.id.profile_address1)).setText(user.getAddress());
                ((AppCompatTextView) rootView.findViewById(R.id.profile_city)).setText(user.getCity());
                ((AppCompatTextView) rootView.findViewById(R.id.profile_state)).setText(user.getStateProv());
                ((AppCompatTextView) rootView.findViewById(R.id.profile_postal)).setText(user.getPostalCode());
                ((AppCompatTextView) rootView.findViewById(R.id.payment_address)).setText(user.getPayinfo());

                if (user != null && !user.isValidated()) {
                    rootView.findViewById(R.id.checkEmailView).setVisibility(View.VISIBLE);
                } else {
                    rootView.findViewById(R.id.checkEmailView).setVisibility(View.GONE);
                }

                // Linear search for the user's country id. A user country of "" matches the
                // placeholder, so the label shows "Select your country".
                for (int i = 0; i < countryIds.size(); i++) {
                    if (countryIds.get(i).equals(user.getCountryId())) {
                        ((AppCompatTextView) rootView.findViewById(R.id.profile_country_name)).setText(countryNames.get(i));
                        break;
                    }
                }

                // The details stay hidden behind the loading view until this point.
                rootView.findViewById(R.id.profile_details).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.profile_loading).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Asks the server to send the payment confirmation email. just("") with flatMap delays the
     * request until subscription, so it runs on the io scheduler. The outcome is shown in an alert
     * on the main thread: a fixed success text on onNext, or the error's message on onError.
     */
    private void resendConfirmationEmail() {
        ApiService api = ApiClient.createService(ApiService.class);

        io.reactivex.Observable.just("")
                .flatMap(s -> {
                    return api.emailPaymentConfirmation();
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(next -> {
                    timber.log.Timber.d("");
                })
                .subscribe(new io.reactivex.Observer<okhttp3.ResponseBody>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                    }

                    @Override
                    public void onNext(okhttp3.ResponseBody model) {
                        showAlert("An email to confirm your payment detail updates has been sent successfully.");
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        showAlert(throwable.getLocalizedMessage());
                        timber.log.Timber.d("RESEND EMAIL ERROR %s", throwable.getLocalizedMessage());
                        throwable.getLocalizedMessage();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Sends the values last read by validateInput as a multipart form to the address endpoint,
     * with a=updateaddress and apiKey in the query. address2 and paymethod are always sent empty.
     */
    private void saveProfile() {
        //Update remote database
        String action = "updateaddress";
        String url = "https://videos.example/account/address?";
        url += "a=" + action;
        url += "&apiKey=" + apiKey;

        // Each key becomes the part name the server reads.
        Map<String, okhttp3.RequestBody> map = new HashMap<>();
        map.put("fullname", Utils.toPlainTextBody(fullName));
        map.put("email", Utils.toPlainTextBody(email));
        map.put("phone", Utils.toPlainTextBody(phone));
        map.put("address1", Utils.toPlainTextBody(address1));
        map.put("address2", Utils.toPlainTextBody(""));
        map.put("city", Utils.toPlainTextBody(city));
        map.put("stateprov", Utils.toPlainTextBody(state));
        map.put("postalcode", Utils.toPlainTextBody(postalCode));
        map.put("countryID", Utils.toPlainTextBody(selectedCountryId));
        map.put("paymethod", Utils.toPlainTextBody(""));
        map.put("payinfo", Utils.toPlainTextBody(paymentAddress));

        Call<String> call = ApiClient
                .createService(ApiService.class)
                .postForm(url, map);
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
                // An error status saved nothing: the user and the cached profile stay as they were.
                if (!response.isSuccessful()) {
                    showAlert("Your profile could not be saved. Please try again later.");
                    return;
                }

                // The new values are copied into the User singleton only after a successful
                // status.
                User user = User.getInstance();
                user.setName(fullName);
                user.setEmail(email);
                user.setPhone(phone);
                user.setAddress(address1);
                user.setCity(city);
                user.setStateProv(state);
                user.setPostalCode(postalCode);
                user.setCountryId(selectedCountryId);
                user.setPayinfo(paymentAddress);

                // The cached profile file is removed so that it no longer holds the old values.
                File cacheProfile = new File(context.getCacheDir(), "user_profile.txt");
                if (cacheProfile.exists()) {
                    cacheProfile.delete();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On failure the error is logged and shown: the progress bar is hidden and User
                // keeps its old values.
                Crashlytics.logException(t);
                progressBar.setVisibility(View.GONE);
                showAlert(t.getLocalizedMessage());
            }
        });
    }

    /**
     * Refreshes the email-confirmation banner each time the fragment resumes. The text fields are
     * reloaded from User only when User reports the profile as updated, and the country label and
     * spinner are not touched here.
     */
    @Override
    public void onResume() {
        super.onResume();
        User user = User.getInstance();
        if (user != null && !user.isValidated()) {
            rootView.findViewById(R.id.checkEmailView).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.checkEmailView).setVisibility(View.GONE);
        }
        if (user.isProfileUpdated()) {
            ((AppCompatTextView) rootView.findViewById(R.id.profile_name)).setText(user.getName());
            ((AppCompatTextView) rootView.findViewById(R.id.profile_email)).setText(user.getEmail());
            ((AppCompatTextView) rootView.findViewById(R.id.profile_phone)).setText(user.getPhone());
            ((AppCompatTextView) rootView.findViewById(R.id.profile_address1)).setText(user.getAddress());
            ((AppCompatTextView) rootView.findViewById(R.id.profile_city)).setText(user.getCity());
            ((AppCompatTextView) rootView.findViewById(R.id.profile_state)).setText(user.getStateProv());
            ((AppCompatTextView) rootView.findViewById(R.id.profile_postal)).setText(user.getPostalCode());
            ((AppCompatTextView) rootView.findViewById(R.id.payment_address)).setText(user.getPayinfo());
        }
    }

    /**
     * Opens ProfileEditActivity; this is called from the action_edit menu item.
     */
    protected void openProfileEdit() {
        Intent intent = new Intent(context, ProfileEditActivity.class);
        startActivity(intent);
    }

    /**
     * Appends each parsed country to the two lists and always ends with showCountries. On a
     * JSONException, the entries read before the bad one stay listed; for example, two of five
     * remain when the third is malformed.
     */
    private void parseCountries(String json) {
        try {
            JSONArray countries = new JSONArray(json);
            for (int i = 0; i < countries.length(); i++) {
                JSONObject country = countries.getJSONObject(i);
                countryNames.add(country.getString("countryName"));
                countryIds.add(country.getString("countryID"));

                if (country.getString("countryID").equals(User.getInstance().getCountryId())) {
                    final String countryName = country.getString("countryName");
                    ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((AppCompatTextView) rootView.findViewById(R.id.profile_country_name)).setText(countryName);
                        }
                    });
                }
            }
        } catch (JSONException ex) {
            Crashlytics.logException(ex);
            ex.printStackTrace();
            new File(context.getCacheDir(), "country_list.txt").delete();
        }
        showCountries();
    }

    /**
     * Hands the country lists to the spinner and selects the user's country (the placeholder when
     * it is not listed), as ProfileEditActivity.populateCountries does.
     */
    private void showCountries() {
        countrySpinner = rootView.findViewById(R.id.profile_country);
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_item, countryNames);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(countryAdapter);
        // For example, ids ["", "12", "40"] with user country "40" select position 2.
        countrySpinner.setSelection(Math.max(0, countryIds.indexOf(User.getInstance().getCountryId())));
    }

    /**
     * Builds the dialog from getActivity(), so the fragment must still be attached when this runs.
     */
    private void showAlert(String message) {
        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(getActivity());
        dlgAlert.setMessage(message);
        dlgAlert.setPositiveButton("Ok", null);
        dlgAlert.create().show();
    }

    /**
     * The stored context is later cast to AppCompatActivity for runOnUiThread, so the host must be
     * an AppCompatActivity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        progressBar = rootView.findViewById(R.id.profile_update_progress);

        // Countries load before populateProfile so that a cached list can already set the country
        // label there.
        loadCountries();
        populateProfile();

        Button resendBtn = rootView.findViewById(R.id.btnResendEmail);
        resendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendConfirmationEmail();
            }
        });

        AppCompatButton button = rootView.findViewById(R.id.profile_update);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation must run first because it fills the fields that saveProfile sends.
                if (validateInput()) {
                    progressBar.setVisibility(View.VISIBLE);
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard while the save is in progress.
                    imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

                    saveProfile();
                }
            }
        });

        // Without this, the fragment would not receive onOptionsItemSelected for the edit action.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_edit) {
            openProfileEdit();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

}
