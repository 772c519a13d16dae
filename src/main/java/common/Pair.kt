package common

/**
 * Helper class to hold two values.
 */
public data class Pair<out A, out B>(
    val first: A,
    val second: B
) : java.io.Serializable {
    /**
     * Converts this pair to string representation, that is `(first, second)`
     */
    public override fun toString(): String = "($first, $second)"
}
