package common

/**
 * Object storage answered with the HTTP status [code] instead of a success.
 */
class R2NetworkError(val code: Int) : Exception("Object storage answered $code")
