/*
 * Application class that sets up app-wide services when the process starts. It keeps the
 * application context in a static field and installs a Picasso singleton that downloads through
 * ApiClient's HTTP client. It then starts Stetho, Crashlytics with Answers, Timber debug logging,
 * OneSignal push handling and Facebook app events. Last, it registers AppLifecycleTracker, which
 * counts started activities to tell when the app as a whole enters or leaves the foreground.
 */
package com.zalnevio.goodio;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.stetho.Stetho;
import com.zalnevio.goodio.events.AppWentBackground;
import com.zalnevio.goodio.events.EventBus;
import com.zalnevio.goodio.notification.NotificationHandler;
import com.onesignal.OneSignal;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;

public class RumbleApp extends MultiDexApplication {

	/**
	 * Set in onCreate; getAppContext returns null before that.
	 */
	private static Context appContext;

	public static Context getAppContext() {
		return appContext;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		androidx.multidex.MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		// Images load through the app's own client, so the server setting reaches them too.
		try {
			Picasso.setSingletonInstance(new Picasso.Builder(this).downloader(new OkHttp3Downloader(ApiClient.getClient())).build());
		} catch (IllegalStateException alreadySet) {
			// set by an earlier start of the app in this process, as under Robolectric
		}

		Stetho.initializeWithDefaults(this);
		CrashlyticsCore core = new CrashlyticsCore.Builder().disabled(false).build();
		Crashlytics crashlyticsKit = new Crashlytics.Builder()
				.core(core)
				.build();
		Fabric.with(this, crashlyticsKit, crashlyticsKit, new Answers());
		timber.log.Timber.plant(new timber.log.Timber.DebugTree());

		// Notifications that arrive while the app is open appear as system notifications, and
		// opening one goes to NotificationHandler. Users who disable notifications are
		// unsubscribed.
		OneSignal.Builder oneSignalInitBuilder = OneSignal.startInit(this);
		oneSignalInitBuilder.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
		oneSignalInitBuilder.setNotificationOpenedHandler(new NotificationHandler());
		oneSignalInitBuilder.unsubscribeWhenNotificationsAreDisabled(true);
		oneSignalInitBuilder.init();

		AppEventsLogger.activateApp(this);
		com.facebook.FacebookSdk.setAutoLogAppEventsEnabled(true);

		registerActivityLifecycleCallbacks(new AppLifecycleTracker());
	}

	/**
	 * Keeps onActivityStarted calls minus onActivityStopped calls. The step from 0 to 1 logs a
	 * foreground; the step from 1 to 0 posts AppWentBackground(true) on EventBus. The other
	 * callbacks are required by the interface and do nothing.
	 */
	class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks {

		private int startedActivityCount = 0;

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
			if (startedActivityCount == 0) {
				timber.log.Timber.d("APP WENT FOREGROUND");
			}
			startedActivityCount++;
		}

		@Override
		public void onActivityStopped(Activity activity) {
			startedActivityCount--;
			if (startedActivityCount == 0) {
				timber.log.Timber.d("APP WENT BACKGROUND");
				EventBus.INSTANCE.post(new AppWentBackground(true));
			}
		}
	}
}
