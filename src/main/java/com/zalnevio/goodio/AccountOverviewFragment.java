/*
 * Shows the signed-in account's earnings screen and lets the user ask for a cash-out. onCreateView
 * inflates the layout, wires the cash-out button and starts an asynchronous fetch of the overview
 * JSON. When it arrives, the raw body is written to a cache file, the current balance is parsed
 * and may raise the stored balance, and every figure is written into its text view on the UI
 * thread. Cash-out reads the balance left by the last fetch, so pressing it before any fetch has
 * answered behaves as a zero balance.
 */
package com.zalnevio.goodio;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;

import retrofit2.Call;

import java.io.File;
import java.io.FileOutputStream;

/**
 * AccountOverviewFragment displays account overview information
 */
public class AccountOverviewFragment extends Fragment {
    /**
     * Set in onAttach and read by both network callbacks for the cache directory, preferences and
     * snackbars; the overview callback also casts it to AppCompatActivity.
     */
    private Context context;
    /**
     * Set in onCreateView and read later by the UI runnable that fills the text views.
     */
    private View view;
    /**
     * Balance exactly as it is shown, after "0" has been turned into "0.00".
     */
    private String balanceText;
    /**
     * Parsed from balanceText; stays 0 until the first overview response arrives.
     */
    private float balance;
    /**
     * The overview body re-serialised by Gson, kept so it can be written to the cache file.
     */
    private String accountOverviewJson;

    /**
     * Gate on the last fetched balance: 49.99 shows the minimum message and sends nothing, while
     * 50.00 sends the request.
     */
    private void requestCashOut() {
        if (balance >= 50.0f) {
            ApiService rumbleApi = ApiClient.createService(ApiService.class);
            Call<com.google.gson.JsonObject> call =
                    rumbleApi.fetchJson("https://rumble.com/api/User/Cashout");

            call.enqueue(new retrofit2.Callback<com.google.gson.JsonObject>() {

                @Override
                public void onResponse(Call<com.google.gson.JsonObject> call, retrofit2.Response<com.google.gson.JsonObject> response) {
                    // An error status has no body to show.
                    if (response.body() == null) {
                        Utils.showSnackbar(context, "Something went wrong, please try again later.");
                        return;
                    }
                    // The snackbar text is the "return" field of the JSON body, read as a string.
                    final String message = response.body().get("return").getAsString();
                    Utils.showSnackbar(context, message);
                }

                @Override
                public void onFailure(Call<com.google.gson.JsonObject> call, Throwable t) {
                    // A transport failure is only logged; the user sees no message.
                    Crashlytics.logException(t);
                }
            });
        }
        else Utils.showSnackbar(context, "Minimum amount to cash out is $50.");

    }

    /**
     * One asynchronous request; every parsing step and UI update happens inside onResponse.
     */
    private void loadAccountOverview() {
        ApiService rumbleApi = ApiClient.createService(ApiService.class);
        Call<com.google.gson.JsonObject> call =
                rumbleApi.fetchJson("https://rumble.com/account/overview?mobile=1");

        call.enqueue(new retrofit2.Callback<com.google.gson.JsonObject>() {

            @Override
            public void onResponse(Call<com.google.gson.JsonObject> call, retrofit2.Response<com.google.gson.JsonObject> response) {
                    // An error status, e.g. an expired session, has no overview: the screen stays as it is.
                    if (response.body() == null) return;
                    // toString() re-serialises the parsed tree, so the cached text is Gson's
                    // compact form rather than the server's bytes.
                    accountOverviewJson = response.body().toString();
                    com.google.gson.JsonObject jsonObject = response.body();

                    try{
                        // The stream opens without append, so each load replaces the previous
                        // cache file.
                        File file = new File(context.getCacheDir(), "account_overview.txt");
                        FileOutputStream fOut = new FileOutputStream(file);
                        fOut.write(accountOverviewJson.getBytes());
                        fOut.close();
                    } catch(Exception e){
                        // A failed cache write is logged and skipped; the balance and views are
                        // still updated below.
                        Crashlytics.logException(e);
                        e.printStackTrace();
                    }

                    balanceText = jsonObject.get("currentBalance").getAsString();
                    // Normalising "0" lets the screen show $0.00 and lets the next check treat it
                    // as zero.
                    if (balanceText.equals("0")) balanceText = "0.00";
                    // For example, "12.34" gives 12.34f, while "" or "0.00" gives 0 without
                    // calling parseFloat.
                    balance = (!balanceText.equals("") && !balanceText.equals("0.00"))
                            ? Float.parseFloat(balanceText) : 0.00f;
                    // The stored balance only rises: with 20 stored, a fetched 15 leaves it alone
                    // and a fetched 25 saves 25 in the User and under USER_BALANCE; zero is never
                    // written.
                    if (balance > 0 && balance > User.getInstance().getBalance()) {
                        User.getInstance().setBalance(balance);
                        SharedPreferences preferences =
                                context.getSharedPreferences(Utils.PREFERENCES_NAME,
                                        Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putFloat("USER_BALANCE", balance);
                        editor.apply();
                    }
                    final double youtube = jsonObject.get("youtube").getAsDouble();
                    final double rumble = jsonObject.get("rumble").getAsDouble();
                    final double partners = jsonObject.get("partners").getAsDouble();
                    final double total = jsonObject.get("total").getAsDouble();
                    final int videoUploaded = jsonObject.get("uploaded").getAsInt();
                    final int videoApproved = jsonObject.get("approved").getAsInt();
                    // Rounded up, so 3 approved of 7 uploaded gives 42.86, which becomes 43; with
                    // no uploads it is 0, which avoids dividing by zero.
                    final double approvalPercentage = videoUploaded > 0
                            ? Math.ceil(videoApproved * 100.0 / videoUploaded) : 0;
                    final double videoCPM = jsonObject.get("cpm").getAsDouble();
                    
                    ((AppCompatActivity)context).runOnUiThread(new Runnable() {
                        // Amounts use two decimals, so 3.456 shows as $3.46, and the percentage
                        // uses %2.0f, so 43.0 shows as 43.
                        @Override
                        public void run() {
                            ((AppCompatTextView)view.findViewById(R.id.currentBalance)).setText("$" + balanceText);
                            ((AppCompatTextView)view.findViewById(R.id.youtubeEarnings)).setText("$" + String.format("%.2f", youtube));
                            ((AppCompatTextView)view.findViewById(R.id.rumbleEarnings)).setText("$" + String.format("%.2f", rumble));
                            ((AppCompatTextView)view.findViewById(R.id.totalEarnings)).setText("$" + String.format("%.2f", total));
                            ((AppCompatTextView)view.findViewById(R.id.partners)).setText("$" + String.format("%.2f", partners));
                            ((AppCompatTextView)view.findViewById(R.id.videoUploaded)).setText(String.format("%d", videoUploaded));
                            ((AppCompatTextView)view.findViewById(R.id.videoApproved)).setText(String.format("%d", videoApproved));
                            ((AppCompatTextView)view.findViewById(R.id.approvalPercentage)).setText(String.format("%2.0f", approvalPercentage));
                            ((AppCompatTextView)view.findViewById(R.id.videoCPM)).setText("$" + String.format("%.2f", videoCPM));
                        }
                    });
            }

            @Override
            public void onFailure(Call<com.google.gson.JsonObject> call, Throwable t) {
                // Only logged; the views keep their layout defaults.
                Crashlytics.logException(t);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Not used for this fragment
        setHasOptionsMenu(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Kept because the async callbacks need a Context after this method returns.
        this.context = context;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // No options menu for this fragment
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view =
            inflater.inflate(R.layout.fragment_account_overview, container, false);

        // Request cash out
        view.findViewById(R.id.cashOut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestCashOut();
            }
        });

        // Runs on every view creation, so coming back to this fragment fetches the overview again.
        loadAccountOverview();

        return view;
    }
}
