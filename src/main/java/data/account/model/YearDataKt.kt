package data.account.model

import com.evdevio.database.YearDataLocal

import kotlinx.datetime.TimeZone
import kotlinx.serialization.json.Json

/**
 * This uses the default Json, so unknown keys in the stored columns throw. TimeZone.of throws on
 * an unknown zone id. Only 1L maps isForcedSingleStageView to true.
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
