package com.google.android.gms.cast.framework.media.widget;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the Cast framework's ExpandedControllerActivity: the full-screen controller of
 * the media being cast. With no cast device here it is a plain activity.
 */
public class ExpandedControllerActivity extends AppCompatActivity {
}
