package com.zalnevio.goodio;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Declares nothing of its own; all behaviour comes from AppCompatActivity.
 */
public class Oauth2Activity extends AppCompatActivity {
}
