package data.user

/**
 * A call failed because the server could not be reached, as opposed to a failure it reported.
 */
class NetworkException(message: String, cause: Throwable? = null) : Exception(message, cause)
