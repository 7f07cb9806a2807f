/*
 * Flattens an artist and one of its performances into a single value for the UI, so lists can sort
 * and filter by stage or time without looking the artist up again.
 */
package models

import data.artist.model.Artist
import data.artist.model.Performance
import kotlinx.datetime.LocalDateTime

/**
 * One performance with its artist's details, as the schedule and the editor show it.
 */
data class DisplayPerformance(
    val artistId: String,
    val artistName: String,
    val genreList: String,
    val socialList: List<String>,
    val artistDescription: String,
    val artistImageUrl: String?,
    val imageWidth: Int,
    val imageHeight: Int,
    val performanceId: String,
    val stageKey: String,
    val startTime: LocalDateTime,
    val endTime: LocalDateTime,
    val isDeleted: Boolean,
) {
    companion object {
        /**
         * Copies fields one to one, renaming the artist's description to artistDescription.
         * isDeleted is carried over unchanged, so each caller decides whether removed performances
         * are shown.
         */
        fun from(artist: Artist, performance: Performance) = DisplayPerformance(
            artistId = artist.artistId,
            artistName = artist.artistName,
            genreList = artist.genreList,
            socialList = artist.socialList,
            artistDescription = artist.description,
            artistImageUrl = artist.artistImageUrl,
            imageWidth = artist.imageWidth,
            imageHeight = artist.imageHeight,
            performanceId = performance.performanceId,
            stageKey = performance.stageKey,
            startTime = performance.startTime,
            endTime = performance.endTime,
            isDeleted = performance.isDeleted,
        )
    }
}
