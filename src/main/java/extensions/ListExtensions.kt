package extensions

/**
 * Replaces the item at index and gives the same list back.
 */
fun <T> MutableList<T>.replaceAt(index: Int, item: T): MutableList<T> = apply { set(index, item) }
