package data.publishedevents.models

import kotlinx.datetime.LocalDate
import kotlinx.serialization.Serializable

/**
 * The public card of a published event that guests see before joining it.
 */
@Serializable
data class PublishedEvent(
    val eventId: String,
    val accountId: String,
    val accountName: String,
    val bannerUrl: String,
    val imageUrl: String,
    val about: String,
    val startDate: LocalDate,
    val endDate: LocalDate,
    val shortLocation: String,
    val websiteUrl: String,
    val socialList: List<String>,
    val isCommunityEvent: Boolean,
)
