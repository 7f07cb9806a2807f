/*
 * Exercises the account and artist repositories against DataLayerFixture's file-backed Firestore
 * and per-source in-memory databases, signing in through the user repository first in most tests.
 * Draft and Demo go through the same steps where both support them. Several tests build a second
 * fixture on the same Firestore object to play another device, so a write through one fixture is
 * read or heard through the other. Results are ResultOf values: value() fails the test on Failure,
 * and the last test checks which calls must return Failure.
 */
package data

import data.DataLayerFixture.Companion.account
import data.DataLayerFixture.Companion.yearData
import data.account.ResultOf
import data.account.model.PaymentStatus
import data.artist.CurrentVersionState
import data.artist.model.Artist
import data.artist.model.Performance
import data.user.NetworkException
import dev.gitlive.firebase.firestore.FirebaseFirestore
import di.ContentSource
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.datetime.LocalDateTime
import ui.screens.draftSchedule.publishing.payment.PaymentReviewData
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlin.test.assertTrue

class AccountAndArtistRepositoryTest {

    /**
     * Each test gets a fresh fixture, closed afterwards so its server, preferences node and folder
     * are removed.
     */
    private val fixture = DataLayerFixture()

    @AfterTest
    fun close() = fixture.close()

    /**
     * Turns a Failure into a failed assertion and unwraps a Success to its result.
     */
    private fun <T> ResultOf<T>.value(): T = assertIs<ResultOf.Success<T>>(this).result

    /**
     * The repositories share the fixture's auth object, so repositories built after this call act
     * as the signed-in user.
     */
    private fun signIn() = runBlocking { fixture.userRepository.signIn("organizer@summer.example", "secret").value() }

    @Test
    fun accountWithItsFirstEventIsCreatedAndReadBack() = runBlocking {
        signIn()
        for (source in listOf(ContentSource.Draft, ContentSource.Demo)) {
            val repository = fixture.accountRepository(source)
            // This is read before the account exists and handed to the remote year data read
            // below.
            val versionState = fixture.artistRepository(source).getCurrentVersionState(source, "event-1")

            repository.addNewAccount(account("account-1", "event-1"), yearData("event-1")).value()

            assertEquals(listOf(account("account-1", "event-1")), repository.getUserAccountList().value())
            assertEquals(yearData("event-1"), repository.getRemoteYearData(source, "account-1", "event-1", versionState).value())
        }
        // Another device of the same user finds the account and the draft in the store.
        val otherDevice = DataLayerFixture(firestore = fixture.firestore)
        otherDevice.userRepository.signIn("organizer@summer.example", "secret").value()
        // Only Draft is checked here, because the fixture's Demo repository works on its local
        // database alone.
        assertEquals(listOf("account-1"), otherDevice.accountRepository(ContentSource.Draft).getUserAccountList().value().map { it.accountId })
        otherDevice.close()
    }

    @Test
    fun eventIsAddedToAnAccountWithItsOwnVersion() = runBlocking {
        signIn()
        val repository = fixture.accountRepository(ContentSource.Draft)
        repository.addNewAccount(account("account-1", "event-1"), yearData("event-1")).value()

        // The account passed lists both events, and the new event's year data carries version 5.
        repository.addEventToAccount(account("account-1", "event-1", "event-2"), yearData("event-2", version = 5)).value()

        assertEquals(listOf("event-1", "event-2"), repository.getAccount("account-1").value()!!.eventList.map { it.eventId })
        val versionState = fixture.artistRepository(ContentSource.Draft)
            .getRemoteCurrentVersionState(ContentSource.Draft, "account-1", "event-2").value()
        // The remote version state keeps the version given with the year data rather than starting
        // over at 1.
        assertEquals(5, versionState.yearDataVersion)
        assertEquals(yearData("event-2", 5), repository.getYearData(ContentSource.Draft, "account-1", "event-2", versionState).value())
    }

    @Test
    fun yearDataUpdateBumpsTheVersionAndReachesAListenerElsewhere() = runBlocking {
        signIn()
        val repository = fixture.accountRepository(ContentSource.Draft)
        val artists = fixture.artistRepository(ContentSource.Draft)
        repository.addNewAccount(account("account-1", "event-1"), yearData("event-1")).value()
        // The listener is started before the other device writes, so first() waits for that
        // update. The 10 second timeout fails the test instead of hanging if nothing arrives.
        val update = async { withTimeout(10_000) { artists.listenForRemoteEventUpdates("account-1", yearData("event-1"), ContentSource.Draft).first() } }

        // Written by another device on the same store.
        val elsewhere = DataLayerFixture(firestore = fixture.firestore)
        val current = elsewhere.artistRepository(ContentSource.Draft).getRemoteCurrentVersionState(ContentSource.Draft, "account-1", "event-1").value()
        // The new version is one more than the stored one. With the account created at version 1
        // this gives 2, which the last assertion expects.
        val next = current.yearDataVersion + 1
        elsewhere.accountRepository(ContentSource.Draft).updateYearData(
            ContentSource.Draft, account("account-1", "event-1"), yearData("event-1", next).copy(about = "New about"),
            current.copy(yearDataVersion = next)
        ).value()

        assertEquals("New about", update.await().yearData.about)
        // The version is read back through the first fixture, so the write made elsewhere is
        // visible here as well.
        assertEquals(2, artists.getRemoteCurrentVersionState(ContentSource.Draft, "account-1", "event-1").value().yearDataVersion)
        elsewhere.close()
    }

    @Test
    fun draftScheduleUpdateIsReadBack() = runBlocking {
        signIn()
        for (source in listOf(ContentSource.Draft, ContentSource.Demo)) {
            val artists = fixture.artistRepository(source)
            val artist = Artist(
                "artist-1", "event-1", 2026, 1, "The Band", "Rock", emptyList(), "Loud", null, 0, 0,
                listOf(Performance("p-1", "account-1", "event-1", "main", DataLayerFixture.start, LocalDateTime(2026, 7, 3, 13, 0), false)),
                true
            )
            // This is passed with the schedule and then expected back unchanged from the remote
            // version state.
            val next = CurrentVersionState("event-1", 1, 1, "1")

            artists.updateDraftSchedule(account("account-1", "event-1"), yearData("event-1"), listOf(artist), next).value()

            // getArtistList returns the list directly rather than a ResultOf.
            assertEquals(listOf(artist), artists.getArtistList("account-1", yearData("event-1")))
            assertEquals(next, artists.getRemoteCurrentVersionState(source, "account-1", "event-1").value())
        }
    }

    @Test
    fun paymentStatusIsUnpaidUntilThePaymentBackendWritesIt() = runBlocking {
        signIn()
        for (source in listOf(ContentSource.Draft, ContentSource.Demo)) {
            val repository = fixture.accountRepository(source)
            // No account is added in this test, yet an unwritten status reads as unpaid for both
            // sources rather than as a failure. The same holds for the first value of the
            // listener.
            assertEquals(PaymentStatus(isPaid = false), repository.getEventPaymentStatus("account-1", "event-1").value())
            assertEquals(PaymentStatus(isPaid = false), repository.listenForEventPaymentStatus("account-1", "event-1").first().value())
        }
        val repository = fixture.accountRepository(ContentSource.Draft)
        // The invoice request is written to the invoiceRequests collection, and its document id is
        // returned and checked below.
        val invoiceId = repository.generateInvoice("account-1", "event-1", PaymentReviewData("Summer Fest Ltd", "pay@summer.example")).value()
        assertTrue(fixture.firestore.collection("invoiceRequests").document(invoiceId).get().exists)
        // Only the payment backend, here this test, writes a paid status.
        fixture.firestore.document("accounts/account-1/events/event-1/payment/status").set(PaymentStatus(isPaid = true))
        // A later read now sees the status written directly into the store.
        assertEquals(PaymentStatus(isPaid = true), repository.getEventPaymentStatus("account-1", "event-1").value())
    }

    @Test
    fun failuresComeBackAsResultOfFailure() = runBlocking {
        // The repository is built before sign-in, so the first call runs with no user.
        val repository = fixture.accountRepository(ContentSource.Draft)
        // Not signed in.
        assertIs<ResultOf.Failure>(repository.getUserAccountList())
        signIn()
        // No such event.
        val versionState = CurrentVersionState("missing", 0, 0, "0")
        assertIs<ResultOf.Failure>(repository.getRemoteYearData(ContentSource.Draft, "account-1", "missing", versionState))
        // The Demo repository also fails for a missing event and refuses to generate an invoice.
        assertIs<ResultOf.Failure>(fixture.accountRepository(ContentSource.Demo).getRemoteYearData(ContentSource.Demo, "a", "missing", versionState))
        assertIs<ResultOf.Failure>(fixture.accountRepository(ContentSource.Demo).generateInvoice("a", "e", PaymentReviewData("n", "e")))
        // Live content that was never published.
        assertIs<ResultOf.Failure>(fixture.accountRepository(ContentSource.Live).getRemoteYearData(ContentSource.Live, "account-1", "event-1", versionState))
        // A store that cannot be reached.
        val unreachable = DataLayerFixture(firestore = FirebaseFirestore(fixture.folder))
        // This signs in directly through auth, bypassing the user repository.
        unreachable.auth.signInWithEmailAndPassword("organizer@summer.example", "secret")
        val failure = assertIs<ResultOf.Failure>(unreachable.accountRepository(ContentSource.Draft).getUserAccountList())
        assertIs<NetworkException>(failure.exception)
        // The underlying error is kept as the exception's cause.
        assertNotNull(failure.exception.cause)
        unreachable.close()
    }
}
