package data.artist.model

import kotlinx.serialization.Serializable

/**
 * An artist of an event with its performances. genreList is comma separated, e.g. "Rock,Pop".
 */
@Serializable
data class Artist(
    val artistId: String,
    val eventId: String,
    val year: Int,
    val artistVersion: Int,
    val artistName: String,
    val genreList: String,
    val socialList: List<String>,
    val description: String,
    val artistImageUrl: String?,
    val imageWidth: Int,
    val imageHeight: Int,
    val performances: List<Performance>,
    val isLatestChangeNotifiable: Boolean,
)
