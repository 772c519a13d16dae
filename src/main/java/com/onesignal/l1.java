package com.onesignal;

import org.json.JSONException;
import org.json.JSONObject;

class l1 {

    private static a2 b;
    private static c2 a;

    /**
     * Created on the first call and reused afterwards. b() does the same for its own instance.
     */
    static a2 a() {
        if (b == null)
            b = new a2();

        return b;
    }

    static c2 b(){
        if (a == null)
            a = new c2();

        return a;
    }

    /**
     * Changes only the instance from b(), unlike d, which updates both.
     */
    static void c(boolean enabled) {
        b().d(enabled);
    }

    static void d(boolean enable) {
        b().b(enable);
        a().b(enable);
    }

    static boolean e() {
        return b().d() || a().d();
    }

    static boolean f() {
        return b().m();
    }

    static void g() {
        b().g();
        a().g();
    }

    static boolean h() {
        // Both are queried before combining so h() runs on each of them
        boolean pushHasPending = b().h();
        boolean emailHasPending = a().h();
        // The email side counts only when a().c() is also non-null.
        boolean emailHasUserId = emailHasPending && a().c() != null;

        return pushHasPending || emailHasUserId;
    }

    static void i() {
        a().l();
    }

    static void j() {
        b().i();
        a().i();
        OneSignal.saveUserId(null);
        OneSignal.saveEmailId(null);
        OneSignal.setLastSessionTime(-3660L);
    }

    static void k() {
        b().k();
        a().k();
    }

    /**
     * Unlike k(), this touches only the a() instance.
     */
    static void l() {
        a().k();
    }

    static String c() {
        return b().c();
    }

    static boolean d() {
        return b().l();
    }

    static void a(JSONObject tags, OneSignal.ChangeTagsUpdateHandler changedListener) {
        try {
            // Both instances receive the same object, with the tags nested under the "tags" key.
            JSONObject newTags = new JSONObject().put("tags", tags);
            b().a(newTags,changedListener);
            a().a(newTags, changedListener);
        }
        catch (JSONException exception) {
            // If building newTags fails, neither instance is updated. The listener gets code -1
            // and must be non-null here.
            changedListener.onFailure( new OneSignal.SendTagsError(-1, "Encountered an error attempting to serialize your tags into JSON: " + exception.getMessage() + "\n" + exception.getStackTrace()));
            exception.printStackTrace();
        }
    }

    static void b(JSONObject jsonObject) {
        b().e(jsonObject);
    }

    static void b(boolean enable) {
        b().a(enable);
        a().a(enable);
    }

    static void a(String key, String value) {
        b().a(key, value);
        a().a(key, value);
    }

    static void a(u.h_2 subscriptionObserver) {
        b().a(subscriptionObserver);
        a().a(subscriptionObserver);
    }

    static d2.f_2 a(boolean hasEmail) {
        return b().c(hasEmail);
    }

    static void a(JSONObject jsonObject) {
        b().d(jsonObject);
        a().d(jsonObject);
    }
}
