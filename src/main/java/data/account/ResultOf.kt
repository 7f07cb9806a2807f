package data.account

/**
 * Outcome of a data call: the value on success, the caught exception on failure.
 */
sealed class ResultOf<out T> {
    data class Success<out T>(val result: T) : ResultOf<T>()
    data class Failure(val exception: Exception) : ResultOf<Nothing>()
}
