/*
 * Screen where the signed-in user edits profile and payout details, changes the account email and
 * changes the password, each through its own button, validator, progress bar and server call.
 * onCreate fills the inputs from the User singleton, then builds the country spinner from a cached
 * or downloaded JSON list. Each button shows its bar and runs a validator that writes field errors
 * and stores the inputs in fields. Only when that passes does it send form parts through
 * ApiService. An email change first asks the server whether the address is free. A password change
 * reads, and afterwards rewrites, the wrapped password kept in the "rumble" shared preferences.
 */
package com.zalnevio.goodio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import com.zalnevio.goodio.events.PreferencesHelper;
import com.zalnevio.goodio.listeners.StreamCallback;

import okhttp3.RequestBody;

import retrofit2.Callback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileEditActivity extends AppCompatActivity {

	/**
	 * These default to empty strings. validateProfile overwrites them from the inputs and
	 * updateProfile sends them, so they hold the last validated values rather than whatever is on
	 * screen now.
	 */
	private String fullName = "";
	private String email = "";
	private String address = "";
	private String city = "";
	private String state = "";
	private String postalCode = "";
	private String paymentAddress = "";
	/**
	 * Taken from the User in loadProfile and used to preselect the spinner. validateProfile
	 * replaces it with the id at the selected spinner position, or with "" while the spinner is
	 * not yet set.
	 */
	private String countryId;
	/**
	 * Copied from the User in loadProfile and appended to the update URL; it stays null when there
	 * is no user.
	 */
	private String apiKey;
	private String phone;

	/**
	 * Assigned only when populateCountries runs on the UI thread; until then validateProfile
	 * treats the country as unselected.
	 */
	private AppCompatSpinner countrySpinner;
	/**
	 * Parallel to countryIds: index 0 is the "Select your country" placeholder with id "", and
	 * index i of each list refers to the same country, so a spinner position maps straight to an
	 * id.
	 */
	private ArrayList<String> countryNames;
	private ArrayList<String> countryIds;
	private String countryListJson;

	/**
	 * Each form has its own bar. It is shown on button press and hidden when validation fails or
	 * the request ends.
	 */
	protected ProgressBar updateProgress;
	protected ProgressBar updateEmailProgress;
	protected ProgressBar updatePasswordProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_edit);

		// setup action bar.
		Toolbar toolbar = findViewById(R.id.editToolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle("Edit profile");
		}

		// loadProfile must run first so that countryId is set before populateCountries searches
		// for it to preselect the spinner.
		loadProfile();
		loadCountries();

		updateProgress = findViewById(R.id.updateProgress);
		updateEmailProgress = findViewById(R.id.updateEmailProgress);
		updatePasswordProgress = findViewById(R.id.updatePasswordProgress);

		AppCompatButton updateButton = findViewById(R.id.update_profile);
		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bar goes visible before validation, so a failed check has to hide it again,
				// as the else branch does.
				updateProgress.setVisibility(View.VISIBLE);
				if (validateProfile()) {
					// Dismissing through the root view's window token hides the keyboard whichever
					// view has focus.
					InputMethodManager imm = (InputMethodManager)
							getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getWindow().getDecorView()
							.getRootView().getWindowToken(), 0);

					updateProfile();
				} else {
					updateProgress.setVisibility(View.INVISIBLE);
				}
			}
		});

		AppCompatButton updateEmailButton = findViewById(R.id.update_email);
		updateEmailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateEmailProgress.setVisibility(View.VISIBLE);
				if (validateEmail()) {
					// changeEmail is reached only after the server reports that the address is
					// free.
					checkEmail();
				} else {
					updateEmailProgress.setVisibility(View.INVISIBLE);
				}
			}
		});

		AppCompatButton updatePasswordButton = findViewById(R.id.update_password);
		updatePasswordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updatePasswordProgress.setVisibility(View.VISIBLE);
				if (validatePassword()) {
					changePassword();
				} else {
					updatePasswordProgress.setVisibility(View.INVISIBLE);
				}
			}
		});

		// Tapping empty space in the form container hides the keyboard.
		LinearLayout viewGroup = findViewById(R.id.profileEdit);
		viewGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard(ProfileEditActivity.this);
			}
		});
	}

	/**
	 * Asks the registration endpoint whether the typed address is in use. A reply containing
	 * "NOT_" marks it taken: the error goes on the email layout and the bar is hidden. Any other
	 * non-null reply moves on to changeEmail. The address is read straight from the input, while
	 * changeEmail sends the field that validateEmail stored.
	 */
	private void checkEmail() {
		final String email = ((TextInputEditText) findViewById(R.id.profile_email)).getText().toString();

		HashMap<String, RequestBody> params = new HashMap<>();
		params.put("check_email", Utils.toPlainTextBody(email));

		ApiService rumbleApi = ApiClient.createService(ApiService.class);
		retrofit2.Call<String> result = rumbleApi.postForm("https://vidora.example/register.php?a=check_email", params);
		result.enqueue(new Callback<String>() {
			@Override
			public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
				String emailStatus = response.body();
				if (emailStatus != null) {
					if (emailStatus.contains("NOT_")) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								findViewById(R.id.updateEmailProgress).setVisibility(View.INVISIBLE);
							}
						});
						final TextInputLayout emailLayout = findViewById(R.id.profile_email_layout);
						emailLayout.setError("Email is already in use");
					} else {
						changeEmail();
					}
				}
			}

			@Override
			public void onFailure(retrofit2.Call<String> call, Throwable t) {
				// A transport failure is reported to Crashlytics and only the bar is hidden; no
				// message is shown to the user.
				Crashlytics.logException(t);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						findViewById(R.id.updateEmailProgress).setVisibility(View.INVISIBLE);
					}
				});
			}
		});
	}

	@Override
	@SuppressLint("NewApi")
	public boolean onCreateOptionsMenu(Menu menu) {
		// Reuses the main menu and hides its check, edit, search and media-route items, so none of
		// those four appear on this screen.
		getMenuInflater().inflate(R.menu.main, menu);
		// hide all menu items.
		menu.findItem(R.id.action_check).setVisible(false);
		menu.findItem(R.id.action_edit).setVisible(false);
		menu.findItem(R.id.action_search).setVisible(false);
		menu.findItem(R.id.media_route_menu_item).setVisible(false);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			// Saves the same way as the update button, but closes the screen whether or not
			// validation passed. A request already sent keeps running after finish.
			case R.id.action_check:
				// Save the data
				if (validateProfile()) {
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getWindow().getDecorView()
							.getRootView().getWindowToken(), 0);

					updateProfile();
				}
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Reads every profile input into the fields and clears old errors, then checks each value on
	 * its own so all problems show at once. It returns true only when no check set a message;
	 * validationText just keeps the last failing one. For example, an empty city plus a bad phone
	 * put errors on both layouts, and the result is false. The postal code is read but not
	 * checked.
	 */
	private boolean validateProfile() {
		fullName = ((TextInputEditText) findViewById(R.id.profile_name)).getText().toString().trim();
		phone = ((TextInputEditText) findViewById(R.id.profile_phone)).getText().toString().trim();
		address = ((TextInputEditText) findViewById(R.id.profile_address1)).getText().toString().trim();
		city = ((TextInputEditText) findViewById(R.id.profile_city)).getText().toString().trim();
		state = ((TextInputEditText) findViewById(R.id.profile_state)).getText().toString().trim();
		postalCode = ((TextInputEditText) findViewById(R.id.profile_postal)).getText().toString().trim();
		// Position 0, the placeholder, maps to "", which the country check below rejects.
		countryId = (countryIds != null && countrySpinner != null) ?
				countryIds.get(countrySpinner.getSelectedItemPosition()) : "";
		paymentAddress = ((TextInputEditText) findViewById(R.id.payment_address)).getText().toString().trim();

		timber.log.Timber.d("COUNTRY ID %s", countryId);

		TextInputLayout fullNameLayout = findViewById(R.id.profile_name_layout);
		TextInputLayout phoneLayout = findViewById(R.id.profile_phone_layout);
		TextInputLayout addressLayout = findViewById(R.id.profile_address1_layout);
		TextInputLayout cityLayout = findViewById(R.id.profile_city_layout);
		TextInputLayout stateLayout = findViewById(R.id.profile_state_layout);
		TextInputLayout countryLayout = findViewById(R.id.profile_country_layout);
		TextInputLayout paymentLayout = findViewById(R.id.payment_address_layout);

		fullNameLayout.setError(null);
		phoneLayout.setError(null);
		addressLayout.setError(null);
		cityLayout.setError(null);
		stateLayout.setError(null);
		countryLayout.setError(null);
		paymentLayout.setError(null);

		String validationText = "";

		if (fullName == null || fullName.length() <= 0) {
			validationText = "Please provide your full name";
			fullNameLayout.setError(validationText);
		}
		// Patterns.PHONE must match the whole value, so empty input fails.
		if (phone == null || !Patterns.PHONE.matcher(phone).matches()) {
			validationText = "Please provide your phone number";
			phoneLayout.setError(validationText);
		}
		if (address == null || address.length() <= 0) {
			validationText = "Please provide your address";
			addressLayout.setError(validationText);
		}
		if (city == null || city.length() <= 0) {
			validationText = "Please provide your city";
			cityLayout.setError(validationText);
		}
		if (state == null || state.length() <= 0) {
			validationText = "Please provide your state/province";
			stateLayout.setError(validationText);
		}
		// "0" also counts as no country, besides the placeholder's "".
		if (countryId == null || countryId.equals("0") || countryId.equals("")) {
			validationText = "Please select your country";
			countryLayout.setError(validationText);
		}
		// The payout address must match the email pattern.
		if (paymentAddress == null || !Patterns.EMAIL_ADDRESS.matcher(paymentAddress).matches()) {
			validationText = "Please your PayPal email address";
			paymentLayout.setError(validationText);
		}

		return validationText.equals("");
	}

	/**
	 * Stores the trimmed input in email for changeEmail. It rejects a malformed address, or one
	 * equal to the User's current email, and shows the reason on the email layout.
	 */
	protected boolean validateEmail() {
		email = ((TextInputEditText) findViewById(R.id.profile_email))
				.getText().toString().trim();

		TextInputLayout emailLayout = findViewById(R.id.profile_email_layout);
		emailLayout.setError(null);

		// checking the proper email format
		String validationText = "";
		if (email == null || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			validationText = "Please provide a valid email";
		} else if (email.equals(User.getInstance().getEmail())) {
			validationText = "The new email is the same as the current email address";
		}

		if (!validationText.equals("")) {
			emailLayout.setError(validationText);
			return false;
		}

		return true;
	}

	/**
	 * The trimmed new password must have at least 6 characters and differ from the stored one that
	 * getPassword unwraps. For example, "abc12" fails on length, and retyping the current password
	 * fails on sameness.
	 */
	protected boolean validatePassword() {
		String password = ((TextInputEditText) findViewById(R.id.profile_password))
				.getText().toString().trim();

		TextInputLayout passwordLayout = findViewById(R.id.profile_password_layout);
		passwordLayout.setError(null);

		// checking the proper password format
		String validationText = "";
		if (password.length() < 6) {
			validationText = "The new password must be at least 6 characters";
		} else if (password.equals(getPassword())) {
			validationText = "The new password is the same as the current password";
		}

		if (!validationText.equals("")) {
			passwordLayout.setError(validationText);
			return false;
		}

		return true;
	}

	/**
	 * Copies the User's details into the fields and inputs, then shows the form. With no user,
	 * every field keeps its default and countryId and apiKey stay null.
	 */
	private void loadProfile() {
		User user = User.getInstance();
		if (user != null) {
			fullName = user.getName();
			address = user.getAddress();
			city = user.getCity();
			state = user.getStateProv();
			postalCode = user.getPostalCode();
			phone = user.getPhone();
			paymentAddress = user.getPayinfo();
			email = user.getEmail();
			apiKey = user.getApiKey();
			countryId = user.getCountryId();

			((TextInputEditText) findViewById(R.id.profile_name)).setText(fullName);
			((TextInputEditText) findViewById(R.id.profile_phone)).setText(phone);
			((TextInputEditText) findViewById(R.id.profile_address1)).setText(address);
			((TextInputEditText) findViewById(R.id.profile_city)).setText(city);
			((TextInputEditText) findViewById(R.id.profile_state)).setText(state);
			((TextInputEditText) findViewById(R.id.profile_postal)).setText(postalCode);
			((TextInputEditText) findViewById(R.id.payment_address)).setText(paymentAddress);
			((TextInputEditText) findViewById(R.id.profile_email)).setText(email);

			findViewById(R.id.profileEdit).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Posts the last validated values, with the api key in the query string. address2 is always
	 * sent empty and the pay method is fixed to "paypal".
	 */
	private void updateProfile() {
		String url = "https://vidora.example/account/address?a=updateaddress&apiKey=" + apiKey;

		HashMap<String, RequestBody> params = new HashMap<>();
		params.put("fullname", Utils.toPlainTextBody(fullName));
		params.put("phone", Utils.toPlainTextBody(phone));
		params.put("address1", Utils.toPlainTextBody(address));
		params.put("address2", Utils.toPlainTextBody(""));
		params.put("city", Utils.toPlainTextBody(city));
		params.put("stateprov", Utils.toPlainTextBody(state));
		params.put("postalcode", Utils.toPlainTextBody(postalCode));
		params.put("countryID", Utils.toPlainTextBody(countryId));
		params.put("paymethod", Utils.toPlainTextBody("paypal"));
		params.put("payinfo", Utils.toPlainTextBody(paymentAddress));

		ApiService rumbleApi = ApiClient.createService(ApiService.class);
		retrofit2.Call<JsonObject> result = rumbleApi.postJson(url, params);
		result.enqueue(new Callback<JsonObject>() {
			@Override
			public void onResponse(retrofit2.Call<JsonObject> call, retrofit2.Response<JsonObject> response) {
				// an error status has no body
				if (response.body() == null) {
					Utils.showSnackbar(ProfileEditActivity.this, "An error occured. Please try again later.");
					hideView(updateProgress);
					return;
				}
				// The local User is updated only when the body reports both success and
				// requires_confirmation; success without confirmation takes the error branch.
				if (response.body().get("success").getAsBoolean() && response.body().get("requires_confirmation").getAsBoolean()) {
					User user = User.getInstance();
					user.setName(fullName);
					user.setPhone(phone);
					user.setAddress(address);
					user.setCity(city);
					user.setStateProv(state);
					user.setPostalCode(postalCode);
					user.setCountryId(countryId);
					user.setPayinfo(paymentAddress);
					user.setProfileUpdated(true);
					Utils.showSnackbar(ProfileEditActivity.this, "Please check your e-mail to confirm updated details.");
				} else {
					Utils.showSnackbar(ProfileEditActivity.this, "An error occured. Please try again later.");
				}
				hideView(updateProgress);
			}

			@Override
			public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
				Crashlytics.logException(t);
				hideView(updateProgress);
			}
		});
	}

	/**
	 * Sends the address stored by validateEmail, the unwrapped stored password as confirmation,
	 * and newsletter "0". The server's "return" text is shown to the user unchanged.
	 */
	protected void changeEmail() {
		HashMap<String, RequestBody> params = new HashMap<>();
		params.put("new_email", Utils.toPlainTextBody(email));
		params.put("current_password", Utils.toPlainTextBody(getPassword()));
		params.put("newsletter", Utils.toPlainTextBody("0"));

		ApiService rumbleApi = ApiClient.createService(ApiService.class);
		retrofit2.Call<JsonObject> result = rumbleApi.postJson("https://vidora.example/api/User/ChangeEmail", params);
		result.enqueue(new Callback<JsonObject>() {
			@Override
			public void onResponse(retrofit2.Call<JsonObject> call, retrofit2.Response<JsonObject> response) {
				JsonObject responseObj = response.body();
				// an error status has no body
				if (responseObj == null) {
					Utils.showSnackbar(ProfileEditActivity.this, "An error occured. Please try again later.");
					hideView(updateEmailProgress);
					return;
				}
				String message = responseObj.get("return").getAsString();
				Utils.showSnackbar(ProfileEditActivity.this, message);
				hideView(updateEmailProgress);
			}

			@Override
			public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
				Crashlytics.logException(t);
				hideView(updateEmailProgress);
			}
		});
	}

	/**
	 * Reads the new password from the input, not from a field. On a reply with "return" it shows
	 * that text and stores the new password in wrapped form, so later getPassword calls and
	 * sameness checks use it.
	 */
	protected void changePassword() {
		String password = ((TextInputEditText) findViewById(R.id.profile_password))
				.getText().toString().trim();

		HashMap<String, RequestBody> params = new HashMap<>();
		params.put("new_password", Utils.toPlainTextBody(password));
		params.put("current_password", Utils.toPlainTextBody(getPassword()));

		ApiService rumbleApi = ApiClient.createService(ApiService.class);
		retrofit2.Call<JsonObject> result = rumbleApi.postJson("https://vidora.example/api/User/ChangePassword", params);
		result.enqueue(new Callback<JsonObject>() {
			@Override
			public void onResponse(retrofit2.Call<JsonObject> call, retrofit2.Response<JsonObject> response) {
				JsonObject responseObj = response.body();
				if (responseObj != null && responseObj.has("return")) {
					String message = responseObj.get("return").getAsString();
					Utils.showSnackbar(ProfileEditActivity.this, message);

					// the stored password is wrapped in two characters on each side, see getPassword()
					String newPassword = ((TextInputEditText) findViewById(R.id.profile_password))
							.getText().toString().trim();
					// For "abcdef", charAt(4) is 'e', giving "e" + "a" + "abcdef" + "a" + "1" =
					// "eaabcdefa1", which getPassword cuts back to "abcdef".
					String password = newPassword.charAt(newPassword.length()-2) + "a"
							+ newPassword + newPassword.charAt(0) + "1";
					PreferencesHelper.getSharedPreferences(ProfileEditActivity.this, "rumble").edit().putString("password", password).apply();
					hideView(updatePasswordProgress);
				}
			}

			@Override
			public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
				Crashlytics.logException(t);
				hideView(updatePasswordProgress);
			}
		});
	}

	/**
	 * Returns "" when nothing is stored. Values written by changePassword are four characters
	 * longer than the password, so the cut stays in range for them.
	 */
	protected String getPassword() {
		SharedPreferences preferences = PreferencesHelper.getSharedPreferences(this, "rumble");
		String password = preferences.getString("password", "");
		// strip the two wrapping characters on each side
		if (password.length() > 0) {
			password = password.substring(2, password.length() - 2);
		}

		return password;
	}

	/**
	 * Seeds the placeholder entry, then builds the list from country_list.txt in the cache dir if
	 * that file exists. Otherwise it fetches the list with FormPostTask, writes it to that file
	 * and populates from it. A read or write error is logged and leaves the spinner without an
	 * adapter.
	 */
	private void loadCountries() {
		countryNames = new ArrayList<>();
		countryNames.add("Select your country");
		countryIds = new ArrayList<>();
		countryIds.add("");

		File countryFile = new File(getCacheDir(), "country_list.txt");
		if (countryFile.exists()) {
			try {
				StringBuilder text = new StringBuilder();
				BufferedReader br = new BufferedReader(new FileReader(countryFile));

				String line;
				// readLine drops line breaks, so the lines are joined directly, which JSON parsing
				// tolerates.
				while ((line = br.readLine()) != null) {
					text.append(line);
				}
				br.close();

				countryListJson = text.toString();
				populateCountries(countryListJson);
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			}
		} else {
			FormPostTask formPostTask = new FormPostTask("GET", new HashMap<String, String>(),
					"https://vidora.example/rest2.php?countries=1");
			formPostTask.execute(new StreamCallback() {
				@Override
				public void onStreamReady(InputStream result) {
					// populateCountries posts its view work with runOnUiThread, so it can be
					// called from this callback.
					countryListJson = Utils.readStream(result);
					try {
						File newFile = new File(getCacheDir(), "country_list.txt");
						FileOutputStream fOut = new FileOutputStream(newFile);
						fOut.write(countryListJson.getBytes());
						fOut.close();
						populateCountries(countryListJson);
					} catch (Exception e) {
						Crashlytics.logException(e);
						e.printStackTrace();
					}
				}

				@Override
				public void onStringReady(String result) {}
			});
		}
	}

	/**
	 * Rebuilds both lists from a JSON array of objects with countryName and countryID, keeping the
	 * placeholder at index 0. Then, on the UI thread, it binds the names to the spinner and
	 * selects the index whose id equals countryId. On a parse error, entries read before the bad
	 * one stay in the lists.
	 */
	private void populateCountries(String countryListJson) {
		countryNames = new ArrayList<>();
		countryNames.add("Select your country");
		countryIds = new ArrayList<>();
		countryIds.add("");

		JSONArray jsonArray;
		JSONObject jsonObject;

		try {
			jsonArray = new JSONArray(countryListJson);
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.getJSONObject(i);
				countryNames.add(jsonObject.getString("countryName"));
				countryIds.add(jsonObject.getString("countryID"));
			}
		} catch (JSONException e) {
			Crashlytics.logException(e);
			e.printStackTrace();
			// an empty or broken cached list is dropped, so that the next load fetches it again
			new File(getCacheDir(), "country_list.txt").delete();
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				countrySpinner = findViewById(R.id.profile_country);
				ArrayAdapter<String> countryAdapter = new ArrayAdapter<>(ProfileEditActivity.this,
						android.R.layout.simple_spinner_item, countryNames);
				countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				countrySpinner.setAdapter(countryAdapter);

				// If no id matches, for example when countryId is null, the spinner stays at its
				// default first item, the placeholder.
				for (int i=0; i<countryIds.size(); i++) {
					if (countryIds.get(i).equals(countryId)) {
						countrySpinner.setSelection(i);
						break;
					}
				}
			}
		});
	}

	/**
	 * Only hides the keyboard when some view has focus, since the window token comes from that
	 * view.
	 */
	public void hideKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Posts the change to the UI thread so network callbacks can call it from any thread.
	 * INVISIBLE keeps the bar's layout space.
	 */
	private void hideView(final View view) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				view.setVisibility(View.INVISIBLE);
			}
		});
	}
}
