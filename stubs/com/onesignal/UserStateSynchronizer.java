package com.onesignal;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for OneSignal's internal user-state synchronizer: the base of the push one
 * (UserStatePushSynchronizer) and the e-mail one (UserStateEmailSynchronizer) that
 * com/onesignal/OneSignalStateSynchronizer drives. There is no server here: it keeps the user
 * state it is handed (tags, e-mail, device info, location, settings), whether it changed since it
 * was last persisted, and the tag handlers, which it answers with the kept tags when it syncs.
 */
abstract class UserStateSynchronizer {

    /** The kept tags, as a get-tags call reads them. */
    static class GetTagsResult {
        final JSONObject tags;

        GetTagsResult(JSONObject tags) {
            this.tags = tags;
        }
    }

    JSONObject state = new JSONObject();
    LocationGMS.LocationPoint location;
    boolean changed;
    boolean newSession;
    boolean canMakeUpdates;
    final List<OneSignal.ChangeTagsUpdateHandler> tagHandlers = new ArrayList<>();

    void put(String key, Object value) {
        try {
            state.put(key, value);
            changed = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void merge(JSONObject target, JSONObject values) {
        try {
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                target.put(key, values.get(key));
            }
            changed = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    JSONObject tags() {
        JSONObject tags = state.optJSONObject("tags");
        if (tags == null) {
            tags = new JSONObject();
            put("tags", tags);
        }
        return tags;
    }

    /** Takes in the tags nested under "tags"; the handler, if any, waits for the next sync. */
    void sendTags(JSONObject newTags, OneSignal.ChangeTagsUpdateHandler handler) {
        JSONObject values = newTags.optJSONObject("tags");
        if (values != null)
            merge(tags(), values);
        if (handler != null)
            tagHandlers.add(handler);
    }

    /** Syncs: the kept state stands, and the waiting tag handlers get the kept tags. */
    void syncUserState(boolean fromSyncService) {
        for (OneSignal.ChangeTagsUpdateHandler handler : tagHandlers)
            handler.onSuccess(tags());
        tagHandlers.clear();
    }

    /** Whether there were changes to persist; they count as persisted afterwards. */
    boolean persist() {
        boolean hadChanges = changed;
        changed = false;
        return hadChanges;
    }

    /** The id this state is registered under, or null. */
    String getRegistrationId() {
        return state.optString("identifier", null);
    }

    void updateDeviceInfo(JSONObject deviceInfo) {
        merge(state, deviceInfo);
    }

    /** Whether the state may be sent; there is no server here, so it is only kept. */
    void readyToUpdate(boolean canMakeUpdates) {
        this.canMakeUpdates = canMakeUpdates;
    }

    void setEmail(String email, String emailAuthHash) {
        put("email", email);
        put("email_auth_hash", emailAuthHash);
    }

    void updateLocation(LocationGMS.LocationPoint point) {
        location = point;
        changed = true;
    }

    void clearLocation() {
        location = null;
    }

    void setNewSession() {
        newSession = true;
    }

    boolean getSyncAsNewSession() {
        return newSession;
    }

    /** Forgets the whole state. */
    void resetCurrentState() {
        state = new JSONObject();
        location = null;
        changed = false;
        newSession = false;
        tagHandlers.clear();
    }
}
