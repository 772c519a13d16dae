package com.onesignal;

/**
 * Stand-in for OneSignal's internal e-mail user-state synchronizer
 * (OneSignalStateSynchronizer.getEmailStateSynchronizer()): on top of UserStateSynchronizer, it
 * is registered under the e-mail set on it.
 */
class UserStateEmailSynchronizer extends UserStateSynchronizer {

    @Override
    void setEmail(String email, String emailAuthHash) {
        super.setEmail(email, emailAuthHash);
        put("identifier", email);
    }

    /** Refreshes: the kept state is to be persisted again. */
    void refresh() {
        changed = true;
    }
}
