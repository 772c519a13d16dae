package com.crashlytics.android.core;

import io.fabric.sdk.android.Kit;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Crashlytics' core kit: keeps the exceptions logged to it, unless it was built
 * disabled, so that a run can read them back.
 */
public class CrashlyticsCore extends Kit {

    private final boolean disabled;
    private final List<Throwable> loggedExceptions = new CopyOnWriteArrayList<>();

    private CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public void logException(Throwable throwable) {
        if (!disabled && throwable != null)
            loggedExceptions.add(throwable);
    }

    public List<Throwable> getLoggedExceptions() {
        return new ArrayList<>(loggedExceptions);
    }

    public static class Builder {

        private boolean disabled;

        public Builder disabled(boolean isDisabled) {
            this.disabled = isDisabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
