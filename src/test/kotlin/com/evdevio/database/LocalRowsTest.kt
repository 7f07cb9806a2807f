/*
 * Round-trips domain values through an in-memory SQLite database made from the LiveDatabase
 * schema. Each test maps a value to its row, inserts it, selects it, and maps it back, expecting a
 * value equal to the original. The year data gives nearly every field a non-default value,
 * including nested content, a named time zone and the single-stage flag, so a field lost by either
 * mapping shows up as inequality.
 */
package com.evdevio.database

import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import data.account.model.AdditionalContentType
import data.account.model.Address
import data.account.model.Directions
import data.account.model.Faq
import data.account.model.Stage
import data.account.model.TagColor
import data.account.model.YearData
import data.account.model.mapToDomain
import data.messaging.model.NotificationMessage
import data.messaging.model.NotificationMessageTypes
import data.messaging.model.toDomain
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlin.test.Test
import kotlin.test.assertEquals

class LocalRowsTest {

    /**
     * The schema must be created on the driver before any query runs. Each test instance gets its
     * own empty in-memory database.
     */
    private val database = JdbcSqliteDriver(JdbcSqliteDriver.IN_MEMORY).let {
        LiveDatabase.Schema.create(it)
        LiveDatabase(it)
    }

    @Test
    fun yearDataReadBackFromItsRowMapsToTheSameDomainValue() {
        val yearData = YearData(
            eventId = "event-1",
            year = 2026,
            stageList = listOf(Stage("main", "Main Stage", "#FF0000")),
            tagColorList = listOf(TagColor("rock", "#00FF00")),
            dateList = listOf(LocalDateTime(2026, 7, 3, 12, 0)),
            mapUrl = null,
            directions = Directions("Follow the signs", Address("1 Park Road", "Leeds", "Yorkshire", "LS1", "UK")),
            additionalContentList = listOf(
                AdditionalContentType.AdditionalContent("Rules", listOf(AdditionalContentType.HeaderContent("Bags", "Small only"))),
                AdditionalContentType.AdditionalContentWeb("Tickets", "https://tickets.example")
            ),
            faqList = listOf(Faq("Parking?", "Yes")),
            eventTimeZone = TimeZone.of("Europe/London"),
            version = 4,
            about = "A summer festival",
            isForcedSingleStageView = true
        )
        // mapToLocal builds the row, and mapToDomain on the selected row must undo it exactly.
        database.yearDataQueries.insert(yearData.mapToLocal())

        // executeAsOne throws if the event id matches no row or more than one.
        assertEquals(yearData, database.yearDataQueries.select("event-1").executeAsOne().mapToDomain())
    }

    @Test
    fun notificationMessageReadBackFromItsRowMapsToTheSameMessage() {
        val message = NotificationMessage(
            name = "Summer Fest",
            accountId = "account-1",
            eventId = "event-1",
            selectedMessageType = NotificationMessageTypes.Emergency,
            subject = "Storm",
            body = "Main stage closed",
            timeSent = LocalDateTime(2026, 7, 3, 18, 30),
            zoneId = TimeZone.of("Europe/London")
        )
        database.notificationMessageQueries.insert(message.mapToLocal())
        // A second message with another id and event checks that selectAllForEvent filters by
        // event, so only the first comes back.
        database.notificationMessageQueries.insert(message.copy(id = "other", eventId = "event-2").mapToLocal())

        assertEquals(listOf(message), database.notificationMessageQueries.selectAllForEvent("event-1").executeAsList().map { it.toDomain() })
    }
}
