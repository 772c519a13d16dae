/*
 * Routes all state sync calls to two synchronizer instances, one for push and one for e-mail, held
 * in static fields and created by their getters on first use. Calls that change shared user data
 * (sync, location, tags, e-mail, device info, sessions) go to the push instance first, then to the
 * e-mail one, with the same arguments. Permission, subscription, registration id, tags lookup and
 * push state updates go only to the push instance. Only refreshEmailState and
 * setNewSessionForEmail reach the e-mail instance alone.
 */
package com.onesignal;

import org.json.JSONException;
import org.json.JSONObject;

class OneSignalStateSynchronizer {

    /**
     * Null until the first getEmailStateSynchronizer call. All static methods below reach it
     * through that getter, never through the field directly.
     */
    private static UserStateEmailSynchronizer userStateEmailSynchronizer;
    private static UserStatePushSynchronizer userStatePushSynchronizer;

    /**
     * Created on the first call and reused afterwards. getPushStateSynchronizer() does the same
     * for its own instance.
     */
    static UserStateEmailSynchronizer getEmailStateSynchronizer() {
        if (userStateEmailSynchronizer == null)
            userStateEmailSynchronizer = new UserStateEmailSynchronizer();

        return userStateEmailSynchronizer;
    }

    static UserStatePushSynchronizer getPushStateSynchronizer(){
        if (userStatePushSynchronizer == null)
            userStatePushSynchronizer = new UserStatePushSynchronizer();

        return userStatePushSynchronizer;
    }

    /**
     * Changes only the push instance, unlike syncUserState, which updates both.
     */
    static void setPermission(boolean enabled) {
        getPushStateSynchronizer().setPermission(enabled);
    }

    /**
     * The same flag goes to both, push first.
     */
    static void syncUserState(boolean enable) {
        getPushStateSynchronizer().syncUserState(enable);
        getEmailStateSynchronizer().syncUserState(enable);
    }

    static boolean getSyncAsNewSession() {
        // The || short-circuits: when the push instance returns true, getSyncAsNewSession is never
        // called on the e-mail instance.
        return getPushStateSynchronizer().getSyncAsNewSession() || getEmailStateSynchronizer().getSyncAsNewSession();
    }

    static boolean getUserSubscribePreference() {
        return getPushStateSynchronizer().getUserSubscribePreference();
    }

    static void clearLocation() {
        getPushStateSynchronizer().clearLocation();
        getEmailStateSynchronizer().clearLocation();
    }

    static boolean persist() {
        // Both are queried before combining so persist() runs on each of them
        boolean pushHasPending = getPushStateSynchronizer().persist();
        boolean emailHasPending = getEmailStateSynchronizer().persist();
        // The email side counts only when its getRegistrationId() is also non-null.
        boolean emailHasUserId = emailHasPending && getEmailStateSynchronizer().getRegistrationId() != null;

        // Example: push persist false, e-mail persist true but its registration id null, so the
        // result is false.
        return pushHasPending || emailHasUserId;
    }

    /**
     * Only the e-mail instance refreshes; the push instance is not touched.
     */
    static void refreshEmailState() {
        getEmailStateSynchronizer().refresh();
    }

    /**
     * Both instances are reset before the saved ids are cleared.
     */
    static void resetCurrentState() {
        getPushStateSynchronizer().resetCurrentState();
        getEmailStateSynchronizer().resetCurrentState();
        OneSignal.saveUserId(null);
        OneSignal.saveEmailId(null);
        // The last session time is set to a fixed negative value rather than cleared.
        OneSignal.setLastSessionTime(-3660L);
    }

    static void setNewSession() {
        getPushStateSynchronizer().setNewSession();
        getEmailStateSynchronizer().setNewSession();
    }

    /**
     * Unlike setNewSession(), this touches only the e-mail instance.
     */
    static void setNewSessionForEmail() {
        getEmailStateSynchronizer().setNewSession();
    }

    /**
     * Gives the push registration id; the e-mail id is read only inside persist().
     */
    static String getRegistrationId() {
        return getPushStateSynchronizer().getRegistrationId();
    }

    static boolean getSubscribed() {
        return getPushStateSynchronizer().getSubscribed();
    }

    static void sendTags(JSONObject tags, OneSignal.ChangeTagsUpdateHandler changedListener) {
        try {
            // Both instances receive the same object, with the tags nested under the "tags" key.
            JSONObject newTags = new JSONObject().put("tags", tags);
            getPushStateSynchronizer().sendTags(newTags,changedListener);
            getEmailStateSynchronizer().sendTags(newTags, changedListener);
        }
        catch (JSONException exception) {
            // If building newTags fails, neither instance is updated. The listener gets code -1
            // and must be non-null here.
            changedListener.onFailure( new OneSignal.SendTagsError(-1, "Encountered an error attempting to serialize your tags into JSON: " + exception.getMessage() + "\n" + exception.getStackTrace()));
            exception.printStackTrace();
        }
    }

    static void updatePushState(JSONObject jsonObject) {
        // The JSON goes to the push instance only.
        getPushStateSynchronizer().updateState(jsonObject);
    }

    static void readyToUpdate(boolean enable) {
        getPushStateSynchronizer().readyToUpdate(enable);
        getEmailStateSynchronizer().readyToUpdate(enable);
    }

    static void setEmail(String email, String emailAuthHash) {
        // Both instances get the same address and hash, so the push side also records the e-mail.
        getPushStateSynchronizer().setEmail(email, emailAuthHash);
        getEmailStateSynchronizer().setEmail(email, emailAuthHash);
    }

    static void updateLocation(LocationGMS.LocationPoint point) {
        getPushStateSynchronizer().updateLocation(point);
        getEmailStateSynchronizer().updateLocation(point);
    }

    static UserStateSynchronizer.GetTagsResult getTags(boolean fromServer) {
        // fromServer is passed through unchanged; the e-mail instance is never asked for tags.
        return getPushStateSynchronizer().getTags(fromServer);
    }

    static void updateDeviceInfo(JSONObject jsonObject) {
        // The same JSONObject reference is passed to both instances in turn.
        getPushStateSynchronizer().updateDeviceInfo(jsonObject);
        getEmailStateSynchronizer().updateDeviceInfo(jsonObject);
    }
}
