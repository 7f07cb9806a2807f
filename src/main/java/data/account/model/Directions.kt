package data.account.model

import kotlinx.serialization.Serializable

/**
 * How to get to an event: free text and an address, either of which may be missing.
 */
@Serializable
data class Directions(val text: String?, val address: Address?) {

    /** City and region for a one-line location, e.g. "Town, Region"; "" without an address. */
    fun shortLocation(): String =
        address?.let { listOf(it.city, it.region).filter { part -> part.isNotBlank() }.joinToString(", ") } ?: ""
}
