package com.onesignal;

/**
 * Stand-in for OneSignal's internal location service: only its location point, which the
 * user-state synchronizers (see UserStateSynchronizer) keep.
 */
class LocationGMS {

    static class LocationPoint {
        Double lat;
        Double log;
    }
}
