/*
 * Helpers for sorted long arrays and array sizing: a binary search that encodes a missing key's
 * insertion point, and size rounding to blocks of (2^i − 12) bytes.
 */
package com.zalnevio.goodio.collections;

public class ArrayUtils {

    static final long[] EMPTY_LONGS = new long[0];
    static final Object[] EMPTY_OBJECTS = new Object[0];

    static int binarySearch(long[] array, int size, long value) {
        int lo = 0;
        int hi = size - 1;

        while (lo <= hi) {
            // The unsigned shift keeps the midpoint correct even when lo + hi overflows int.
            final int mid = (lo + hi) >>> 1;
            final long midVal = array[mid];

            if (midVal < value) {
                lo = mid + 1;
            } else if (midVal > value) {
                hi = mid - 1;
            } else {
                return mid;  // value found
            }
        }
        // Not found: ~lo is negative, and ~ of it is the insertion index, e.g. 5 in [1,3,7] ends
        // with lo=2 and returns -3.
        return ~lo;  // value not present
    }

    public static int idealByteArraySize(int need) {
        // Example: need 10 fails at i=4 (16−12=4) and returns 20 at i=5.
        for (int i = 4; i < 32; i++) if (need <= (1 << i) - 12) return (1 << i) - 12;

        return need;
    }

    public static int idealLongArraySize(int need) {
        return idealByteArraySize(need * 8) / 8;
    }
}
