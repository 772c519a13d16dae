/*
 * Supplies the Cast framework with its options: the receiver application id read from a string
 * resource and a single custom message namespace the sender may use. No extra session providers
 * are offered, so null is returned for those.
 */
package com.zalnevio.goodio;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;

import java.util.ArrayList;
import java.util.List;

public class CastOptionsProvider implements OptionsProvider {

    public static final String CUSTOM_NAMESPACE = "urn:x-cast:rumble_namespace";

    @Override
    public CastOptions getCastOptions(Context context) {
        List<String> supportedNamespaces = new ArrayList<>();

        supportedNamespaces.add(CUSTOM_NAMESPACE);

        CastOptions.Builder builder = new CastOptions.Builder();

        builder.setReceiverApplicationId(context.getString(R.string.cast_app_id));
        builder.setSupportedNamespaces(supportedNamespaces);

        return builder.build();
    }

    @Override
    public List<com.google.android.gms.cast.framework.SessionProvider> getAdditionalSessionProviders(Context context) {
        return null;
    }
}
