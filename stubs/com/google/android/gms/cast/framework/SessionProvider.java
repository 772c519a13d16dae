package com.google.android.gms.cast.framework;

/**
 * Stand-in for the Cast framework's SessionProvider: a provider of sessions besides the Cast
 * ones, as an OptionsProvider may list (the app lists none).
 */
public abstract class SessionProvider {
}
