package data.account.model

import kotlinx.serialization.Serializable

@Serializable
data class Address(
    val street: String,
    val city: String,
    val region: String,
    val postcode: String,
    val country: String,
) {
    /** The non-blank parts joined with ", ", e.g. "12 Main St, Town, Region, 1234, Country". */
    fun singleLineAddress(): String =
        listOf(street, city, region, postcode, country).filter { it.isNotBlank() }.joinToString(", ")

    /** Enough of the address to find it on a map: street, city and country are given. */
    fun isFullAddress(): Boolean = street.isNotBlank() && city.isNotBlank() && country.isNotBlank()
}
