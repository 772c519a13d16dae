package com.zalnevio.goodio;

import android.content.Context;

import com.google.android.gms.cast.framework.d_2;
import com.google.android.gms.cast.framework.g_2;

import java.util.ArrayList;
import java.util.List;

public class CastOptionsProvider implements g_2 {

    /**
     * Custom message channel name, registered as the only entry of the list given to the builder.
     */
    public static final String CUSTOM_NAMESPACE = "urn:x-cast:rumble_namespace";

    @Override
    public d_2 getCastOptions(Context context) {
        List<String> buttonActions = new ArrayList<>();

        buttonActions.add(CUSTOM_NAMESPACE);

        d_2.a builder = new d_2.a();

        // The receiver application id comes from resources.
        builder.a(context.getString(R.string.cast_app_id));
        builder.a(buttonActions);

        return builder.a();
    }

    @Override
    public List<com.google.android.gms.cast.framework.t> getAdditionalSessionProviders(Context context) {
        // Null: no extra session providers are supplied.
        return null;
    }
}
