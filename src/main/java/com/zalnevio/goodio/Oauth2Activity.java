package com.zalnevio.goodio;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Declares nothing of its own; all behaviour comes from e_2.
 */
public class Oauth2Activity extends AppCompatActivity {
}
