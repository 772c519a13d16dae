package common.collections

import common.Pair

/**
 * Returns a new [MutableMap] with the specified contents, given as a list of pairs
 * where the first component is the key and the second is the value.
 */
public fun <K, V> hashMapOf(vararg pairs: Pair<K, V>): HashMap<K, V> {
    return HashMap<K, V>(mapCapacity(pairs.size)).apply { putAllPairs(pairs) }
}


/**
 * Returns a new read-only map with the specified contents, given as a list of pairs
 * where the first component is the key and the second is the value.
 *
 * The returned map preserves the entry iteration order of the original array.
 */
public fun <K, V> linkedMapOf(vararg pairs: Pair<K, V>): Map<K, V> {
    return LinkedHashMap<K, V>(mapCapacity(pairs.size)).apply { putAllPairs(pairs) }
}

/**
 * Sized so n entries fit under the default 0.75 load factor without rehash; e.g. 6 pairs give
 * capacity 8, and 8 × 0.75 = 6.
 */
internal fun mapCapacity(expectedSize: Int): Int = when {
    expectedSize < 3 -> expectedSize + 1
    // From 2^30 up, n + n/3 would overflow Int, so the maximum is used.
    expectedSize < INT_MAX_POWER_OF_TWO -> expectedSize + expectedSize / 3
    else -> Int.MAX_VALUE // any large value
}


internal fun <K, V> MutableMap<in K, in V>.putAllPairs(pairs: Array<out Pair<K, V>>) {
    // A key repeated in pairs keeps its last value.
    for ((key, value) in pairs)
        put(key, value)
}

private val INT_MAX_POWER_OF_TWO: Int = Int.MAX_VALUE / 2 + 1
