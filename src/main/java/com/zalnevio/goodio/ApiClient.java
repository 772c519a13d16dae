package com.zalnevio.goodio;

import android.content.Context;
import android.content.SharedPreferences;

import c.c.a.a.a.g_2;

import com.facebook.stetho.okhttp3.StethoInterceptor;

import i.p.b.k;

import java.io.IOException;
import java.net.CookieManager;
import java.util.concurrent.TimeUnit;

/**
 * ApiClient - Provides access to Retrofit
 */
public class ApiClient {
    /**
     * Built once in the static block below, so every service created here shares one client, one
     * cookie store and one base URL.
     */
    private static i.m retrofit;
    private static f.y okHttpClient;
    private static i.m.b_2 retrofitBuilder;
    private static f.y.b_2 okHttpBuilder;
    private static f.j0.a loggingInterceptor;
    private static CookieManager cookieManager;

    static {
        loggingInterceptor  = new f.j0.a();
        retrofitBuilder = new i.m.b_2();
        retrofitBuilder.a("https://rumble.com/");
        retrofitBuilder.a(k.a());
        retrofitBuilder.a(i.p.a.a.a());

        // This is the instance CookieManagerHolder held at class load; resetCookieManager later
        // does not replace the one captured here.
        cookieManager = CookieManagerHolder.getCookieManager();
        okHttpBuilder = new f.y.b_2();
        okHttpBuilder.a(new f.u() {
            @Override
            public f.d0 intercept(f.u.a chain) throws IOException {
                f.b0 original = chain.e();

                f.b0.a builder = original.f();

                // Preferences are read on every request, so a cookie saved after startup is sent
                // without rebuilding the client.
                SharedPreferences preferences =
                        RumbleApp
                                .getAppContext()
                                .getSharedPreferences(Utils.PREFERENCES_NAME, Context.MODE_PRIVATE);

                String cookie = preferences.getString("cookie", "");

                if (cookie != null) {
                    // Only whether a cookie is present is logged, never its value
                    j.a.a.a("COOKIE %s", cookie.isEmpty() ? "empty" : "present");
                    builder.b("Cookie", cookie);
                }

                f.b0 request = builder.a();

                return chain.a(request);
            }
        });
        okHttpBuilder.b(new StethoInterceptor());
        okHttpBuilder.a(loggingInterceptor);

        // Set the logging level
        loggingInterceptor.a(f.j0.a.a_2.HEADERS);

        // Configure timeouts
        okHttpBuilder.a(30L, TimeUnit.SECONDS);
        okHttpBuilder.c(30L, TimeUnit.SECONDS);
        okHttpBuilder.b(30L, TimeUnit.SECONDS);

        // Keep cookies in the shared CookieManager
        okHttpBuilder.a(new f.v(cookieManager));
        // Built only after all interceptors and timeouts above are added, and then handed to the
        // retrofit builder.
        okHttpClient = okHttpBuilder.a();

        retrofitBuilder.a(okHttpClient);
        retrofitBuilder.a(g_2.a());

        retrofit = retrofitBuilder.a();
    }

    // Creates an implementation of the given API interface
    public static <S> S createService(Class<S> serviceClass) {
        return retrofit.a(serviceClass);
    }
}
