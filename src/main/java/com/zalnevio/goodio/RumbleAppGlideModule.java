/*
 * An empty final AppGlideModule subclass that changes no Glide settings.
 */
package com.zalnevio.goodio;

import com.bumptech.glide.module.AppGlideModule;

public final class RumbleAppGlideModule extends AppGlideModule {
}
