package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric: with(...) keeps the context and the kits it is handed, and getKit finds
 * them again for the kits' own singletons (Answers.getInstance(), Crashlytics.logException).
 */
public class Fabric {

    private static Fabric singleton;

    private final Context context;
    private final Kit[] kits;

    private Fabric(Context context, Kit[] kits) {
        this.context = context;
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        singleton = new Fabric(context.getApplicationContext(), kits);
        return singleton;
    }

    /**
     * The first kit of that class handed to with(...), or null when Fabric was not started or
     * was not given one.
     */
    public static <T extends Kit> T getKit(Class<T> kitClass) {
        if (singleton == null)
            return null;
        for (Kit kit : singleton.kits) {
            if (kitClass.isInstance(kit))
                return kitClass.cast(kit);
        }
        return null;
    }

    public Context getContext() {
        return context;
    }
}
