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
        // Empties the store of the one manager, which ApiClient and FormPostTask share.
        if (cookieManager != null)
            cookieManager.getCookieStore().removeAll();
    }
}
