package com.zalnevio.goodio;

import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * CookieManagerHolder
 * Singleton to hold the CookieManager instance
 */
public class CookieManagerHolder {

    private static CookieManager cookieManager;

    /**
     * Created on first call and accepts cookies from any host.
     */
    public static CookieManager getCookieManager() {

        if (cookieManager == null)
            cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

        return cookieManager;
    }

    // Clear cookies
    public static void resetCookieManager() {
        // Only drops the reference. The next call makes a new, empty manager, while ApiClient
        // keeps the old one.
        if (cookieManager != null)
            cookieManager = null;
    }
}
