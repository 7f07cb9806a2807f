package data.artist

import kotlinx.serialization.Serializable

/**
 * Version counters of an event: yearDataVersion for its year data, artistVersion for its lineup
 * (currentArtistVersion is the same number as text). Each save writes current + 1.
 */
@Serializable
data class CurrentVersionState(
    val eventId: String,
    val yearDataVersion: Long,
    val artistVersion: Int,
    val currentArtistVersion: String,
)
