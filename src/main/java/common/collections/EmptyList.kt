/*
 * A single stateless object answers every query of an empty read-only list: size 0, no element
 * found, indexed reads throwing. It compares equal to any other empty List, so it can take the
 * place of one in equality checks.
 */
package common.collections

/**
 * The one empty read-only list that emptyList returns.
 */
internal object EmptyList : List<Nothing>, java.io.Serializable, RandomAccess {
    override val size: Int get() = 0
    override fun isEmpty(): Boolean = true
    override fun contains(element: Nothing): Boolean = false
    /**
     * Nothing is ever contained, so this holds only when the argument is itself empty.
     */
    override fun containsAll(elements: Collection<Nothing>): Boolean = elements.isEmpty()
    override fun get(index: Int): Nothing =
        throw IndexOutOfBoundsException("Empty list doesn't contain element at index $index.")
    override fun indexOf(element: Nothing): Int = -1
    override fun lastIndexOf(element: Nothing): Int = -1
    override fun iterator(): Iterator<Nothing> = java.util.Collections.emptyIterator()
    override fun listIterator(): ListIterator<Nothing> = java.util.Collections.emptyListIterator()
    override fun listIterator(index: Int): ListIterator<Nothing> {
        if (index != 0) throw IndexOutOfBoundsException("Index: $index")
        return listIterator()
    }
    override fun subList(fromIndex: Int, toIndex: Int): List<Nothing> {
        // (0, 0) is the one valid range on a list of size zero, and it yields this same object.
        if (fromIndex == 0 && toIndex == 0) return this
        throw IndexOutOfBoundsException("fromIndex: $fromIndex, toIndex: $toIndex")
    }
    override fun equals(other: Any?): Boolean = other is List<*> && other.isEmpty()
    /**
     * The List contract starts an element hash at 1 and folds in each element, so an empty list
     * hashes to 1, matching any other empty List it equals.
     */
    override fun hashCode(): Int = 1
    override fun toString(): String = "[]"
}
