/*
 * Checks the application's start-up and its background signal. The first test asserts that, once
 * Robolectric creates the Application from the manifest, several things are in place: the app
 * context, the Crashlytics and Answers kits, at least one Timber tree, Facebook auto-logging and
 * an app activation event. The second test subscribes to AppWentBackground on the shared EventBus
 * and starts two activities. It stops them one at a time and expects exactly one event, posted
 * only once the second activity stops.
 */
package com.zalnevio.goodio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.zalnevio.goodio.events.AppWentBackground;
import com.zalnevio.goodio.events.EventBus;

import io.fabric.sdk.android.Fabric;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class RumbleAppTest {

    @Test
    public void startsEveryServiceFromTheManifest() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof RumbleApp);
        // getAppContext must return the very instance Robolectric created, not just an equal
        // context.
        assertEquals(RuntimeEnvironment.getApplication(), RumbleApp.getAppContext());
        assertNotNull(Fabric.getKit(Crashlytics.class));
        assertNotNull(Fabric.getKit(Answers.class));
        assertTrue(Timber.treeCount() > 0);
        assertTrue(FacebookSdk.getAutoLogAppEventsEnabled());
        assertTrue(AppEventsLogger.getLoggedEvents().toString().contains("activate_app"));
    }

    @Test
    public void postsBackgroundWhenTheLastActivityStops() {
        List<AppWentBackground> events = new ArrayList<>();
        // The subscription is made before any activity starts, so no event is missed; every posted
        // event is added to the list.
        Disposable subscription = EventBus.INSTANCE.observe(AppWentBackground.class).subscribe(events::add);
        ActivityController<Oauth2Activity> first = Robolectric.buildActivity(Oauth2Activity.class).setup();
        ActivityController<Oauth2Activity> second = Robolectric.buildActivity(Oauth2Activity.class).setup();

        // One activity is still started, so the app does not count as backgrounded and the list
        // must stay empty.
        first.pause().stop();
        assertTrue(events.isEmpty());
        second.pause().stop();
        // EventBus.INSTANCE is shared across tests, so the subscription is disposed before the
        // asserts to keep later posts out of this list.
        subscription.dispose();

        assertEquals(1, events.size());
        assertTrue(events.get(0).isAppInBackground());
    }
}
