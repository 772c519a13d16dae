package com.zalnevio.goodio.ui.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalnevio.goodio.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CameraRedirectFragmentTest {

    @Test
    public void withoutTheCameraAppCountsDownAndOpensTheStorePage() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CameraRedirectFragment camera = new CameraRedirectFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, camera).commitNow();

        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("3", ((TextView) camera.requireView().findViewById(R.id.counter)).getText().toString());
        assertEquals(null, shadowOf(host).getNextStartedActivity());

        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        Intent store = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.rumble.camera", store.getDataString());
        assertEquals(View.GONE, camera.requireView().findViewById(R.id.redirect_container).getVisibility());
    }
}
