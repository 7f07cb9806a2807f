package com.evdevio.database

/**
 * Database row for one year of an event, as stored in the local yearDataLocal table.
 */
data class YearDataLocal(
    val id: String,
    val eventId: String,
    val year: Long,
    val stageList: String,
    val tagColorList: String,
    val dateList: String,
    val mapUrl: String?,
    val directions: String?,
    val faqList: String,
    val timeZoneId: String,
    val version: Long,
    val about: String,
    val additionalContentList: String,
    val isForcedSingleStageView: Long
)
