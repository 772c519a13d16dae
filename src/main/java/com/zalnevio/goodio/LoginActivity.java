/*
 * Hosts the login fragment in its container and reports a cancelled result when the user backs
 * out.
 */
package com.zalnevio.goodio;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class LoginActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        // RESULT_CANCELED tells the launching activity that login did not complete.
        setResult(RESULT_CANCELED);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // On a fresh start the fragment is added; after recreation the fragment manager restores
        // it, so adding again would stack a second copy.
        if (savedInstanceState == null) {
            androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.content_container, new LoginFragment());
            ft.commit();
        } else {
            getSupportFragmentManager().findFragmentById(R.id.content_container);
        }

    }
}
