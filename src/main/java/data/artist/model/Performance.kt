package data.artist.model

import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.Serializable

/**
 * One slot of an artist on a stage. A deleted performance is kept with isDeleted set, so it can be
 * restored.
 */
@Serializable
data class Performance(
    val performanceId: String,
    val accountId: String,
    val eventId: String,
    val stageKey: String,
    val startTime: LocalDateTime,
    val endTime: LocalDateTime,
    val isDeleted: Boolean,
)
