package common.collections

/**
 * Returns a list containing only the specified object [element].
 */
public fun <T> singletonList(element: T): List<T> = java.util.Collections.singletonList(element)
