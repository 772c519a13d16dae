package common.collections

/**
 * Returns an empty read-only list.
 */
public fun <T> emptyList(): List<T> = EmptyList

/**
 * Throws an [ArithmeticException] signalling that an index has overflowed.
 */
public fun throwIndexOverflow() {
    throw ArithmeticException("Index overflow has happened.")
}


/**
 * Returns an empty list for size 0, a list of its single element for size 1, otherwise the list itself.
 */
internal fun <T> List<T>.optimizeReadOnlyList() = when (size) {
    // Sizes 0 and 1 get compact lists; larger lists are returned as is, not copied.
    0 -> emptyList()
    1 -> singletonList(get(0))
    else -> this
}
