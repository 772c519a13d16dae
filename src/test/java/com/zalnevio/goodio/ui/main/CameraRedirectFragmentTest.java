/*
 * Checks the countdown on the camera tab of the main screen. The main looper is advanced in fake
 * time, first to a point midway through the countdown and then past its end. At each point the
 * test checks both the counter text and which activity the screen has started. The backend server
 * is started inside the test, and stop closes the main screens before it stops the server.
 */
package com.zalnevio.goodio.ui.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zalnevio.goodio.R;
import com.zalnevio.goodio.TestSupport;

import backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The Camera tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class CameraRedirectFragmentTest {

    private BackendServer server;

    @After
    public void stop() {
        TestSupport.closeMainScreens();
        server.stop();
    }

    @Test
    public void withoutTheCameraAppCountsDownAndOpensTheStorePage() {
        server = TestSupport.startServer();
        RumbleMainActivity main = TestSupport.mainScreen().get();
        CameraRedirectFragment camera = (CameraRedirectFragment) TestSupport.tab(main, R.id.navigation_camera);

        // midway between two ticks of the countdown
        ShadowLooper.idleMainLooper(2500, java.util.concurrent.TimeUnit.MILLISECONDS);
        // At 2.5 s the counter reads "3" and nothing has started yet; the further 4 s at the next
        // step brings the total to 6.5 s, past the end of the countdown.
        assertEquals("3", ((TextView) camera.requireView().findViewById(R.id.counter)).getText().toString());
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        // Once the countdown ends, the store page is opened through an ACTION_VIEW intent on a
        // market URI, and the redirect container is hidden.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.rumble.camera", store.getDataString());
        assertEquals(View.GONE, camera.requireView().findViewById(R.id.redirect_container).getVisibility());
    }
}
