package com.onesignal;

/**
 * Stand-in for OneSignal's internal location service, called u in the code: only its location
 * point, which the user-state synchronizers (see d2) keep.
 */
class u {

    static class h_2 {
        Double lat;
        Double log;
    }
}
