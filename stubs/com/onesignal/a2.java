package com.onesignal;

/**
 * Stand-in for OneSignal's internal e-mail user-state synchronizer, called a2 in the code
 * (l1.a()): on top of d2, it is registered under the e-mail set on it.
 */
class a2 extends d2 {

    @Override
    void a(String email, String emailAuthHash) {
        super.a(email, emailAuthHash);
        put("identifier", email);
    }

    /** Refreshes: the kept state is to be persisted again. */
    void l() {
        changed = true;
    }
}
