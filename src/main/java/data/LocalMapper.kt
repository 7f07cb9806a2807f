package data

/**
 * Maps a domain object to its database row. Params carry anything the row needs that the object
 * does not hold.
 */
interface LocalMapper<T> {
    fun mapToLocal(vararg param: String): T
}
