/*
 * Exercises three data-layer paths on a DataLayerFixture. The first sends a notification message
 * through MessagingRepository. The second reads a published event from a second fixture that
 * shares the first one's document store, and the third uploads an image through R2ImageUploader to
 * the fixture's object store. Results come back as ResultOf, and value() unwraps a Success or
 * fails the test.
 */
package data

import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import com.evdevio.database.LiveDatabase
import common.R2ImageUploader
import common.R2NetworkError
import data.DataLayerFixture.Companion.account
import data.DataLayerFixture.Companion.yearData
import data.account.ResultOf
import data.artist.CurrentVersionState
import data.messaging.MessagingLocalSource
import data.messaging.MessagingRemoteSource
import data.messaging.MessagingRepository
import data.messaging.model.NotificationMessage
import data.messaging.model.NotificationMessageTypes
import data.publishedevents.models.PublishedEvent
import di.ContentSource
import io.ktor.client.request.get
import io.ktor.client.statement.readRawBytes
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import ui.screens.draftSchedule.editing.ImageType
import ui.screens.messageguests.EventLookupData
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue

class MessagingPublishingUploadTest {

    private val fixture = DataLayerFixture()

    @AfterTest
    fun close() = fixture.close()

    /**
     * assertIs fails with the actual Failure in view, so a test can chain value() and still get
     * the typed result.
     */
    private fun <T> ResultOf<T>.value(): T = assertIs<ResultOf.Success<T>>(this).result

    @Test
    fun sentMessageGoesOutForDeliveryAndIsKept() = runBlocking {
        // A private in-memory database with the full schema, so the local message store starts
        // empty for this test only.
        val database = LiveDatabase(JdbcSqliteDriver(JdbcSqliteDriver.IN_MEMORY).also { LiveDatabase.Schema.create(it) })
        val repository = MessagingRepository(
            MessagingLocalSource(database.notificationMessageQueries, fixture.settings, fixture.logger),
            MessagingRemoteSource(fixture.firestore, fixture.logger),
            fixture.logger,
            fixture.settings
        )
        val lookup = EventLookupData("Summer Fest", "account-1", "event-1", "Europe/London")
        val message = NotificationMessage(
            name = "Summer Fest", accountId = "account-1", eventId = "event-1",
            selectedMessageType = NotificationMessageTypes.General, subject = "Doors", body = "Doors open at 5pm",
            timeSent = DataLayerFixture.start, zoneId = TimeZone.of("Europe/London")
        )
        val versionState = CurrentVersionState("event-1", 1, 1, "1")

        // The send needs the lookup data, a version state and the event's year data; value() fails
        // the test unless the result is a Success.
        repository.sendMessage(lookup, message, versionState, yearData("event-1")).value()

        assertEquals(listOf(message), repository.getMessages("event-1"))
        // The document is read straight from the fixture's store under the message's own id.
        val sent = fixture.firestore.collection("notificationMessages").document(message.id).get()
        // The topic is "general" joined directly to the event id, with no separator, for a General
        // message.
        assertEquals("general" + "event-1", sent.get<String>("topic"))
        // A message that breaks the length rules is neither sent nor kept.
        val invalid = message.copy(id = "invalid", body = "x".repeat(200))
        // The rejection comes back as a Failure wrapping an IllegalArgumentException, not as a
        // thrown exception.
        assertIs<IllegalArgumentException>(assertIs<ResultOf.Failure>(repository.sendMessage(lookup, invalid, versionState, yearData("event-1"))).exception)
        // Only the first message's id is listed, so the rejected one was not stored locally.
        assertEquals(listOf(message.id), repository.getMessages("event-1").map { it.id })
    }

    @Test
    fun publishedEventIsFoundFromItsLink() = runBlocking {
        // value() fails the test unless the sign-in succeeds, so the edit below runs as a
        // signed-in user.
        fixture.userRepository.signIn("organizer@summer.example", "secret").value()
        val published = PublishedEvent(
            "event-1", "account-1", "Summer Fest", "", "", "About", LocalDate(2026, 7, 3), LocalDate(2026, 7, 5),
            "Leeds, Yorkshire", "https://summer.example", emptyList(), false
        )

        // Saving the account together with the PublishedEvent is what the guest fixture below
        // reads back by event id.
        fixture.accountRepository(ContentSource.Draft).editAccount(account("account-1", "event-1"), published).value()

        // A guest on another device, with nothing cached, reads it.
        val guest = DataLayerFixture(firestore = fixture.firestore)
        // System properties are JVM-wide, so this URL also holds for any later code in the same
        // process.
        System.setProperty("festival.objectStoreUrl", "http://127.0.0.1:${fixture.objectStore.port}/")
        assertEquals(published, guest.publishedEventRepository.getPublishedEvent("event-1").value())
        // An id never published gives a Failure rather than an exception.
        assertIs<ResultOf.Failure>(guest.publishedEventRepository.getPublishedEvent("unknown"))
        // Closed here because the @AfterTest hook closes only the first fixture.
        guest.close()
    }

    @Test
    fun uploadedImageReadsBackAndAFailedAnswerCarriesItsCode() = runBlocking {
        val uploader = R2ImageUploader(fixture.httpClient, fixture.firestore, fixture.logger, fixture.auth)
        val bytes = byteArrayOf(1, 2, 3, 4)

        val url = uploader.uploadImage(ImageType.File(bytes, "png"), "account-1", "event-1").value()

        // The returned URL sits under images/account-1/event-1/ on the fixture's object store.
        assertTrue(url.startsWith("http://127.0.0.1:${fixture.objectStore.port}/images/account-1/event-1/"))
        // Fetching that URL returns exactly the bytes that were uploaded.
        assertContentEquals(bytes, fixture.httpClient.get(url).readRawBytes())
        // The object store refuses a path that climbs out of its folder.
        val refused = assertIs<ResultOf.Failure>(uploader.uploadImage(ImageType.File(bytes, "png"), "%2E%2E", "event-1"))
        // The store's HTTP status reaches the caller as R2NetworkError.code.
        assertEquals(400, assertIs<R2NetworkError>(refused.exception).code)
    }
}
