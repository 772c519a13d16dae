package com.zalnevio.goodio;

import android.content.Context;
import android.content.SharedPreferences;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import com.facebook.stetho.okhttp3.StethoInterceptor;

import retrofit2.converter.scalars.ScalarsConverterFactory;

import java.io.IOException;
import java.net.CookieManager;
import java.util.concurrent.TimeUnit;

/**
 * ApiClient - Provides access to Retrofit
 */
public class ApiClient {
    public static final String SERVER_PREFERENCES = "SERVER";
    public static final String SERVER_URL = "url";

    /**
     * Built once in the static block below, so every service created here shares one client, one
     * cookie store and one base URL.
     */
    private static retrofit2.Retrofit retrofit;
    private static okhttp3.OkHttpClient okHttpClient;
    private static retrofit2.Retrofit.Builder retrofitBuilder;
    private static okhttp3.OkHttpClient.Builder okHttpBuilder;
    private static okhttp3.logging.HttpLoggingInterceptor loggingInterceptor;
    private static CookieManager cookieManager;

    static {
        loggingInterceptor  = new okhttp3.logging.HttpLoggingInterceptor();
        retrofitBuilder = new retrofit2.Retrofit.Builder();
        retrofitBuilder.baseUrl("https://rumble.com/");
        retrofitBuilder.addConverterFactory(ScalarsConverterFactory.create());
        retrofitBuilder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());

        // This is the instance CookieManagerHolder held at class load; resetCookieManager later
        // does not replace the one captured here.
        cookieManager = CookieManagerHolder.getCookieManager();
        okHttpBuilder = new okhttp3.OkHttpClient.Builder();
        okHttpBuilder.addInterceptor(new okhttp3.Interceptor() {
            @Override
            public okhttp3.Response intercept(okhttp3.Interceptor.Chain chain) throws IOException {
                okhttp3.Request original = chain.request();

                okhttp3.Request.Builder builder = original.newBuilder();

                // Preferences are read on every request, so a cookie saved after startup is sent
                // without rebuilding the client.
                SharedPreferences preferences =
                        RumbleApp
                                .getAppContext()
                                .getSharedPreferences(Utils.PREFERENCES_NAME, Context.MODE_PRIVATE);

                String cookie = preferences.getString("cookie", "");

                if (cookie != null) {
                    // Only whether a cookie is present is logged, never its value
                    timber.log.Timber.d("COOKIE %s", cookie.isEmpty() ? "empty" : "present");
                    builder.header("Cookie", cookie);
                }
                builder.url(serverUrl(original.url().toString()));

                okhttp3.Request request = builder.build();

                return chain.proceed(request);
            }
        });
        okHttpBuilder.addNetworkInterceptor(new StethoInterceptor());
        okHttpBuilder.addInterceptor(loggingInterceptor);

        // Set the logging level
        loggingInterceptor.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.HEADERS);
        // The session cookie travels in these headers, so the log shows them without their values
        loggingInterceptor.redactHeader("Cookie");
        loggingInterceptor.redactHeader("Set-Cookie");

        // Configure timeouts
        okHttpBuilder.connectTimeout(30L, TimeUnit.SECONDS);
        okHttpBuilder.writeTimeout(30L, TimeUnit.SECONDS);
        okHttpBuilder.readTimeout(30L, TimeUnit.SECONDS);

        // Keep cookies in the shared CookieManager
        okHttpBuilder.cookieJar(new okhttp3.JavaNetCookieJar(cookieManager));
        // Built only after all interceptors and timeouts above are added, and then handed to the
        // retrofit builder.
        okHttpClient = okHttpBuilder.build();

        retrofitBuilder.client(okHttpClient);
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());

        retrofit = retrofitBuilder.build();
    }

    // Creates an implementation of the given API interface
    public static <S> S createService(Class<S> serviceClass) {
        return retrofit.create(serviceClass);
    }

    /**
     * The client every service here shares, so other loaders (images) send their requests the
     * same way.
     */
    public static okhttp3.OkHttpClient getClient() {
        return okHttpClient;
    }

    /**
     * With the server setting stored (SERVER_PREFERENCES, key SERVER_URL, e.g.
     * "http://127.0.0.1:8080/"), the given URL is sent to that server with its path and query
     * kept; unset, the URL stands. Log-out clears Utils.PREFERENCES_NAME, not this file.
     */
    public static String serverUrl(String url) {
        String server = RumbleApp.getAppContext()
                .getSharedPreferences(SERVER_PREFERENCES, Context.MODE_PRIVATE)
                .getString(SERVER_URL, "");
        okhttp3.HttpUrl target = okhttp3.HttpUrl.parse(url);
        okhttp3.HttpUrl base = okhttp3.HttpUrl.parse(server);
        if (target == null || base == null) return url;
        return target.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port())
                .build().toString();
    }
}
