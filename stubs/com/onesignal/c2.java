package com.onesignal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for OneSignal's internal push user-state synchronizer, called c2 in the code (l1.b()):
 * on top of d2, the push permission, the subscription preference and the push state.
 */
class c2 extends d2 {

    void d(boolean enable) {
        put("androidPermission", enable);
    }

    boolean m() {
        return state.optBoolean("userSubscribePref", true);
    }

    /** Subscribed: registered, wanted by the user and permitted. */
    boolean l() {
        return c() != null && m() && state.optBoolean("androidPermission", true);
    }

    void e(JSONObject pushState) {
        merge(state, pushState);
    }

    d2.f_2 c(boolean fromServer) {
        try {
            return new d2.f_2(new JSONObject(tags().toString()));
        } catch (JSONException e) {
            return new d2.f_2(new JSONObject());
        }
    }
}
