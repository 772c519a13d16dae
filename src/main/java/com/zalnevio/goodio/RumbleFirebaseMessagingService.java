/*
 * Handles Firebase Cloud Messaging callbacks. Incoming messages are logged, and any data map is
 * passed to handleDataPayload. Each refreshed registration token goes to a RegistrationTask, which
 * calls PushRegistrar.registerDevice in the background and logs the outcome.
 */
package com.zalnevio.goodio;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.ref.WeakReference;
import java.util.Map;

public class RumbleFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Kept so that a task created but not yet started can be reused.
     */
    private RegistrationTask registrationTask;

    private void sendRegistrationToken(final String token) {
        // An AsyncTask executes only once, so a task that is running or finished is replaced by a
        // new one for this token. A PENDING task is executed as it stands.
        if (registrationTask == null || registrationTask.getStatus() != AsyncTask.Status.PENDING) {
            registrationTask = new RegistrationTask(this.getApplicationContext(), token);
        }
        registrationTask.execute(null, null, null);
    }

    /**
     * Called when a message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("VidoraFirebaseCM", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("VidoraFirebaseCM", "Message data payload: " + remoteMessage.getData());

            handleDataPayload(remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("VidoraFirebaseCM", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

    }

    /**
     * Called when the FCM registration token is refreshed.
     *
     * @param token New FCM registration token.
     */
    @Override
    public void onNewToken(String token) {
        Log.d("VidoraFirebaseCM", "Refreshed token");

        sendRegistrationToken(token);
    }

    private void handleDataPayload(Map<String, String> message) {
    }

    static class RegistrationTask extends AsyncTask<Void, Void, String> {
        /**
         * Held weakly, so the task does not keep the context alive.
         */
        private WeakReference<Context> contextRef;
        private WeakReference<String> tokenRef;

        RegistrationTask(Context context, String token) {
            contextRef = new WeakReference<>(context);
            tokenRef = new WeakReference<>(token);
        }
        @Override
        protected String doInBackground(Void... params) {
            String msg;

            Context context = contextRef.get();
            String token = tokenRef.get();

            try {
                PushRegistrar.registerDevice(context, token);

                msg = "Send the registration ID to backend server";
            } catch (Exception ex) {
                msg = "Error :" + ex.getMessage();
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String msg) {
            Log.i("VidoraFirebaseCM", msg);
        }
    }
}
