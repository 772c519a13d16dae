package common.collections

/**
 * Returns this array as a [List].
 */
public fun <T> Array<out T>.asList(): List<T> {
    // Delegates to ArraysUtilJVM.asList; backing and write-through behaviour come from that
    // helper.
    return ArraysUtilJVM.asList(this)
}
