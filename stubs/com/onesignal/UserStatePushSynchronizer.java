package com.onesignal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for OneSignal's internal push user-state synchronizer
 * (OneSignalStateSynchronizer.getPushStateSynchronizer()): on top of UserStateSynchronizer, the
 * push permission, the subscription preference and the push state.
 */
class UserStatePushSynchronizer extends UserStateSynchronizer {

    void setPermission(boolean enable) {
        put("androidPermission", enable);
    }

    boolean getUserSubscribePreference() {
        return state.optBoolean("userSubscribePref", true);
    }

    /** Subscribed: registered, wanted by the user and permitted. */
    boolean getSubscribed() {
        return getRegistrationId() != null && getUserSubscribePreference() && state.optBoolean("androidPermission", true);
    }

    void updateState(JSONObject pushState) {
        merge(state, pushState);
    }

    UserStateSynchronizer.GetTagsResult getTags(boolean fromServer) {
        try {
            return new UserStateSynchronizer.GetTagsResult(new JSONObject(tags().toString()));
        } catch (JSONException e) {
            return new UserStateSynchronizer.GetTagsResult(new JSONObject());
        }
    }
}
