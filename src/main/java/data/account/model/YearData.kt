/*
 * Holds one event's content and converts it to and from its database row. mapToLocal copies the
 * plain fields, stores each list and directions as JSON text from the default Json, the time zone
 * by its id and the boolean as 1L or 0L. mapToDomain reverses each of these steps. Both functions
 * must change together: a field or encoding changed on one side only leaves stored rows that no
 * longer read back.
 */
package data.account.model

import com.evdevio.database.YearDataLocal
import data.LocalMapper
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * The content of one event: stages, tags, dates, map, directions, FAQ and extra pages. version
 * counts the edits and is bumped on every save.
 */
@Serializable
data class YearData(
    val eventId: String,
    val year: Int,
    val stageList: List<Stage>,
    val tagColorList: List<TagColor>,
    val dateList: List<LocalDateTime>,
    val mapUrl: String?,
    val directions: Directions?,
    val additionalContentList: List<AdditionalContentType>,
    val faqList: List<Faq>,
    val eventTimeZone: TimeZone,
    val version: Long,
    val about: String,
    val isForcedSingleStageView: Boolean,
) : LocalMapper<YearDataLocal> {

    /**
     * The row is keyed by eventId. The list columns hold JSON that YearDataLocal.mapToDomain reads
     * back.
     */
    override fun mapToLocal(vararg param: String) = YearDataLocal(
        id = eventId,
        eventId = eventId,
        year = year.toLong(),
        stageList = Json.encodeToString(stageList),
        tagColorList = Json.encodeToString(tagColorList),
        dateList = Json.encodeToString(dateList),
        mapUrl = mapUrl,
        directions = directions?.let { Json.encodeToString(it) },
        faqList = Json.encodeToString(faqList),
        timeZoneId = eventTimeZone.id,
        version = version,
        about = about,
        additionalContentList = Json.encodeToString(additionalContentList),
        isForcedSingleStageView = if (isForcedSingleStageView) 1L else 0L
    )
}

/**
 * Decoding uses the default Json, which throws on malformed text or unknown keys, and TimeZone.of
 * throws on an unknown zone id, so one bad row fails the whole mapping. A null directions column
 * stays null. isForcedSingleStageView is true only for exactly 1L; a stored 0L, 2L or any other
 * value reads back as false.
 */
fun YearDataLocal.mapToDomain() = YearData(
    eventId = eventId,
    year = year.toInt(),
    stageList = Json.decodeFromString(stageList),
    tagColorList = Json.decodeFromString(tagColorList),
    dateList = Json.decodeFromString(dateList),
    mapUrl = mapUrl,
    directions = directions?.let { Json.decodeFromString(it) },
    additionalContentList = Json.decodeFromString(additionalContentList),
    faqList = Json.decodeFromString(faqList),
    eventTimeZone = TimeZone.of(timeZoneId),
    version = version,
    about = about,
    isForcedSingleStageView = isForcedSingleStageView == 1L
)
