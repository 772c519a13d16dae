package com.onesignal;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for OneSignal's internal user-state synchronizer, called d2 in the code: the base of
 * the push one (c2) and the e-mail one (a2) that com/onesignal/l1 drives. There is no server
 * here: it keeps the user state it is handed (tags, e-mail, device info, location, settings),
 * whether it changed since it was last persisted, and the tag handlers, which it answers with
 * the kept tags when it syncs.
 */
abstract class d2 {

    /** The kept tags, as a get-tags call reads them. */
    static class f_2 {
        final JSONObject tags;

        f_2(JSONObject tags) {
            this.tags = tags;
        }
    }

    JSONObject state = new JSONObject();
    u.h_2 location;
    boolean changed;
    boolean newSession;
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
    void a(JSONObject newTags, OneSignal.ChangeTagsUpdateHandler handler) {
        JSONObject values = newTags.optJSONObject("tags");
        if (values != null)
            merge(tags(), values);
        if (handler != null)
            tagHandlers.add(handler);
    }

    /** Syncs: the kept state stands, and the waiting tag handlers get the kept tags. */
    void b(boolean fromSyncService) {
        for (OneSignal.ChangeTagsUpdateHandler handler : tagHandlers)
            handler.onSuccess(tags());
        tagHandlers.clear();
    }

    /** Whether there were changes to persist; they count as persisted afterwards. */
    boolean h() {
        boolean hadChanges = changed;
        changed = false;
        return hadChanges;
    }

    /** The id this state is registered under, or null. */
    String c() {
        return state.optString("identifier", null);
    }

    void d(JSONObject deviceInfo) {
        merge(state, deviceInfo);
    }

    void a(boolean enable) {
        put("userSubscribePref", enable);
    }

    void a(String email, String emailAuthHash) {
        put("email", email);
        put("email_auth_hash", emailAuthHash);
    }

    void a(u.h_2 point) {
        location = point;
        changed = true;
    }

    void g() {
        location = null;
    }

    void k() {
        newSession = true;
    }

    boolean d() {
        return newSession;
    }

    /** Forgets the whole state. */
    void i() {
        state = new JSONObject();
        location = null;
        changed = false;
        newSession = false;
        tagHandlers.clear();
    }
}
