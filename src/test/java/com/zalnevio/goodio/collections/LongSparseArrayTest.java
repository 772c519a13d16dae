/*
 * Fills a LongSparseArray in descending key order, deletes, replaces and inserts, then checks
 * lookups, size and sorted positions, and that a clone changes independently of its source.
 */
package com.zalnevio.goodio.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LongSparseArrayTest {

    @Test
    public void keepsKeysSortedThroughPutDeleteAndClone() {
        LongSparseArray<String> array = new LongSparseArray<>();
        // Keys 200, 190, …, 10 each go in ahead of every key already stored, so the array must
        // sort on insert.
        for (long key = 20; key > 0; key--) {
            array.put(key * 10, "v" + key);
        }
        array.delete(50);
        array.put(45, "new");
        array.put(60, "six");

        assertEquals("six", array.get(60));
        assertNull(array.get(50));
        assertEquals("none", array.get(50, "none"));
        // 20 puts, minus the deleted 50, plus the new 45. Putting 60 replaces v6 rather than
        // adding a key, so the size is 20.
        assertEquals(20, array.size());
        // Sorted keys start 10, 20, 30, 40, 45, 60: index 4 is 45 and index 5 is 60.
        assertEquals(45, array.keyAt(4));
        assertEquals(60, array.keyAt(5));

        LongSparseArray<String> copy = array.clone();
        copy.delete(60);
        copy.put(1, "one");

        assertEquals("six", array.get(60));
        assertNull(array.get(1));
        assertEquals("one", copy.get(1));
        // The copy drops 60 and gains 1, so it still has 20 keys while the source still maps 60 to
        // "six".
        assertEquals(20, copy.size());
    }
}
