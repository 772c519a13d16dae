package com.zalnevio.goodio;

import android.os.Bundle;

import androidx.appcompat.app.e_2;

public class LoginActivity extends e_2 {

    @Override
    public void onBackPressed() {
        // The result is set before finishing so the caller sees back as a cancellation.
        setResult(RESULT_CANCELED);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Only on first creation; after recreation the fragment manager restores the fragment, and
        // adding it again would duplicate it.
        if (savedInstanceState == null) {
            b.l.a.o ft = g().a();
            ft.a(R.id.content_container, new LoginFragment());
            ft.a();
        } else {
            g().a(R.id.content_container);
        }

    }
}
