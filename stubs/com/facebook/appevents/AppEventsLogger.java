package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Facebook SDK's AppEventsLogger: keeps every app event logged, in order, so
 * that a run can read them back. Each event is kept as a copy of its parameters plus its name
 * under "_eventName" (and, for a purchase, its amount under "_valueToSum" and the currency code
 * under "fb_currency").
 */
public class AppEventsLogger {

    private static final List<Bundle> loggedEvents = new CopyOnWriteArrayList<>();

    public static void activateApp(Application application) {
        newLogger(application).logEvent("fb_mobile_activate_app", null);
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        Bundle event = parameters == null ? new Bundle() : new Bundle(parameters);
        event.putString("_eventName", eventName);
        loggedEvents.add(event);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Bundle event = parameters == null ? new Bundle() : new Bundle(parameters);
        event.putDouble("_valueToSum", purchaseAmount.doubleValue());
        event.putString("fb_currency", currency.getCurrencyCode());
        logEvent("fb_mobile_purchase", event);
    }

    public static List<Bundle> getLoggedEvents() {
        return new ArrayList<>(loggedEvents);
    }
}
