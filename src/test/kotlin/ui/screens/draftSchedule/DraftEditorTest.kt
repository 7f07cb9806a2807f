/*
 * Tests DraftViewModel, the lineup editor, with HomeViewModel as the reader of what it writes,
 * against the module from ModuleFixture. openEditor stores an account and year data through the
 * repository for a given ContentSource, marks them active in Settings and builds both screen
 * models. The Editor wrapper then drives edits as the UI would and waits on state flows. The tests
 * expect each write to raise the artist version by one, and Editor.day waits for the home view to
 * reach a given version, so calls pass the number of writes made so far. Publishing tests follow
 * the payment, invoice and publish flows and check Firestore and the object store directly.
 */
package ui.screens.draftSchedule

import coil3.PlatformContext
import com.russhwolf.settings.Settings
import common.states.DarkModeState
import data.account.AccountRepositoryApi
import data.account.ResultOf
import data.account.model.Account
import data.account.model.EventReference
import data.account.model.PaymentStatus
import data.account.model.Stage
import data.account.model.YearData
import data.artist.ArtistRepositoryApi
import data.artist.model.Artist
import data.user.UserRepositoryApi
import dev.gitlive.firebase.firestore.FirebaseFirestore
import di.ContentSource
import di.ModuleFixture
import di.awaitValue
import di.screenModel
import kotlinx.coroutines.flow.first
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import models.DisplayPerformance
import org.koin.core.Koin
import org.koin.core.parameter.parametersOf
import ui.screens.FestivalDay
import ui.screens.draftSchedule.editing.ExitEditingType
import ui.screens.draftSchedule.editing.ImageType
import ui.screens.draftSchedule.publishing.payment.PaymentReviewData
import ui.screens.draftSchedule.publishing.payment.PaymentState
import ui.screens.eventinfo.EventInfoOpenType
import ui.screens.eventinfo.EventInfoUiState
import ui.screens.eventinfo.EventInfoViewModel
import ui.screens.home.HomeUiState
import ui.screens.home.HomeViewModel
import java.net.URI
import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue

/** The draft editor and publishing through the module, as DraftSpecialNavigator joins them. */
class DraftEditorTest {

    /**
     * Test classes get a fresh instance per test, so every test writes under new account and event
     * ids.
     */
    private val eventId = "event-${UUID.randomUUID()}"
    private val accountId = "account-${UUID.randomUUID()}"
    /**
     * The event runs from noon on Jul 3 to 02:00 on Jul 4, so the hours the tests use, 14 to 18,
     * fall inside it.
     */
    private val day = LocalDateTime(2026, 7, 3, 12, 0)
    private val account = Account(
        accountId, "Summer Fest", "", "", "", "", "", emptyList(),
        listOf(EventReference(eventId, day, LocalDateTime(2026, 7, 4, 2, 0), TimeZone.UTC, false)), false
    )
    /**
     * One stage with key "main", which save assigns to every performance, and one festival day.
     * The about text is looked for later in the published draft year data.
     */
    private val yearData = YearData(
        eventId, 2026, listOf(Stage("main", "Main Stage", "#FF0000")), emptyList(), listOf(day),
        null, null, emptyList(), emptyList(), TimeZone.UTC, 1, "About Summer Fest", false
    )
    /**
     * Four bytes declared as a 4 by 3 png. The test reads both the bytes and the size back from
     * the stored artist.
     */
    private val image = ImageType.File(byteArrayOf(1, 2, 3, 4), "png", 4, 3)

    /**
     * Holds the Koin and source so that artists reads from the same repository the editor wrote
     * to.
     */
    private inner class Editor(val koin: Koin, val source: ContentSource, val home: HomeViewModel, val draft: DraftViewModel) {
        // A getter, so every access fetches the list again rather than caching it.
        val artists get() = koin.get<ArtistRepositoryApi> { parametersOf(source) }.getArtistList(accountId, yearData)
        // Casts the state, so a call while the explorer is showing fails with a
        // ClassCastException.
        fun editing() = draft.uiState.value as EditorViewUiState.Editing

        /** The festival day once it shows this lineup version, read again as the host does after a write. */
        suspend fun day(version: Int): FestivalDay {
            // The refresh comes before the wait so that the home view reloads after a write
            // instead of keeping its earlier lineup.
            home.refreshLineup()
            return (home.homeUiState.awaitValue {
                it is HomeUiState.Loaded && it.festivalDay.currentVersionState.artistVersion == version
            } as HomeUiState.Loaded).festivalDay
        }

        // single throws if no performance or more than one has this name.
        fun performance(name: String, festivalDay: FestivalDay) = festivalDay.performanceList.single { it.artistName == name }

        /**
         * Opens the editor on a new performance or on one, sets the fields and saves; returns once the
         * editor has closed or shows a dialog.
         */
        suspend fun save(version: Int, name: String, start: Int, end: Int, original: DisplayPerformance? = null) {
            val festivalDay = day(version)
            if (original == null) draft.addPerformance(festivalDay) else draft.editPerformance(festivalDay, original)
            // current() is read again before each update because every update changes the edited
            // copy.
            draft.updateArtistName(current(), name)
            draft.updateStageKey(festivalDay, current(), "main")
            draft.startTimeChanged(current(), start, 0, festivalDay)
            draft.endTimeChanged(current(), end, 0, festivalDay)
            // Only new performances get an image. An edit keeps the earlier one, which the first
            // test checks.
            if (original == null) draft.imageUpdated(image)
            assertTrue(current().isContentSaveable(original, festivalDay))
            draft.addArtist(festivalDay, editing(), current(), original)
            // Returns once the editor is back at the explorer after a save, or is editing with a
            // dialog other than None or Processing, such as a save conflict.
            draft.uiState.awaitValue {
                it is EditorViewUiState.Explorer ||
                    (it as EditorViewUiState.Editing).editorActionState.let { state -> state != EditorActionState.None && state != EditorActionState.Processing }
            }
        }

        // Takes the latest edited copy as the flow's first emission.
        suspend fun current() = draft.editedChanges.first()

        suspend fun awaitExplorer() = draft.uiState.awaitValue { it is EditorViewUiState.Explorer }
    }

    private suspend fun Koin.openEditor(source: ContentSource, type: DirectToPublishingType = DirectToPublishingType.NotPublishing): Editor {
        // The demo flag goes to both screen models.
        val isDemo = source == ContentSource.Demo
        get<UserRepositoryApi>().signIn("draft-test@summer.example", "secret")
        // Fails the test at once if the account could not be stored.
        assertIs<ResultOf.Success<Unit>>(get<AccountRepositoryApi> { parametersOf(source) }.addNewAccount(account, yearData))
        // These Settings keys select the account and event that the home view loads.
        get<Settings>().putString("activeAccount", accountId)
        get<Settings>().putString("activeEventSelectedKey", eventId)
        val home = screenModel<HomeViewModel> { parametersOf(DarkModeState.Light, ContentSource.Draft, isDemo) }
        val draft = screenModel<DraftViewModel> { parametersOf(account, yearData, type, isDemo, PlatformContext.INSTANCE) }
        return Editor(this, source, home, draft)
    }

    /**
     * Gives each performance as start-end hours with " deleted" appended when flagged, e.g. 14:00
     * to 15:00 becomes "14-15".
     */
    private fun Artist.slots() = performances.map { "${it.startTime.hour}-${it.endTime.hour}${if (it.isDeleted) " deleted" else ""}" }

    @Test
    fun addedPerformanceIsStoredWithItsUploadedImageAndAnEditChangesIt() {
        // Each source gets a module of its own, so the draft and demo runs share no stored data.
        for (source in listOf(ContentSource.Draft, ContentSource.Demo)) ModuleFixture.withModule {
            val editor = openEditor(source)
            editor.save(0, "Alpha", 14, 15)
            editor.awaitExplorer()
            val artist = editor.artists.single()
            assertEquals("Alpha" to listOf("14-15"), artist.artistName to artist.slots())
            assertEquals("main", artist.performances.single().stageKey)
            // The stored URL must serve exactly the bytes that were uploaded.
            assertContentEquals(image.bytes, URI(artist.artistImageUrl!!).toURL().readBytes())
            assertEquals(4 to 3, artist.imageWidth to artist.imageHeight)

            // The edit starts at version 1 and takes the performance from the lineup at that
            // version.
            editor.save(1, "Alpha Band", 16, 18, editor.performance("Alpha", editor.day(1)))
            editor.awaitExplorer()
            val edited = editor.artists.single()
            // Two writes, the add and the edit, give artist version 2.
            assertEquals(Triple("Alpha Band", listOf("16-18"), 2), Triple(edited.artistName, edited.slots(), edited.artistVersion))
            assertEquals(artist.artistImageUrl, edited.artistImageUrl)
        }
    }

    @Test
    fun deleteAndRestoreOfOnePerformanceKeepTheArtistsOtherOne() = ModuleFixture.withModule {
        val editor = openEditor(ContentSource.Draft)
        editor.save(0, "Alpha", 14, 15)
        // A lowercase name joins the existing artist: the check below expects a single artist with
        // two slots.
        editor.save(1, "alpha", 17, 18)
        editor.awaitExplorer()
        assertEquals(listOf("14-15", "17-18"), editor.artists.single().slots())

        var festivalDay = editor.day(2)
        editor.draft.editPerformance(festivalDay, festivalDay.performanceList.single { it.startTime.hour == 17 })
        editor.draft.showAction(editor.editing(), EditorActionState.ShowDeleteDialog)
        // The deleted performance stays in the artist's list with a deleted flag rather than being
        // removed.
        editor.draft.deleteArtist(festivalDay, editor.editing())
        editor.awaitExplorer()
        assertEquals(listOf("14-15", "17-18 deleted"), editor.artists.single().slots())

        festivalDay = editor.day(3)
        val deleted = festivalDay.performanceList.single { it.isDeleted }
        editor.draft.editPerformance(festivalDay, deleted)
        // Opening a deleted performance puts the editor in a deleted mode that offers restore.
        assertTrue(editor.editing().addPerformanceType.isDeleted())
        editor.draft.restoreArtist(festivalDay, editor.editing(), deleted)
        editor.awaitExplorer()
        assertEquals(listOf("14-15", "17-18"), editor.artists.single().slots())
        // Add, add, delete and restore are four writes, so the version is 4.
        assertEquals(4, editor.day(4).currentVersionState.artistVersion)
    }

    @Test
    fun leavingWithUnsavedChangesAsksAndAForcedExitReturnsToTheExplorer() = ModuleFixture.withModule {
        val editor = openEditor(ContentSource.Draft)
        val festivalDay = editor.day(0)
        editor.draft.addPerformance(festivalDay)
        // With nothing changed, leaving without force returns straight to the explorer.
        editor.draft.exitEditing(ExitEditingType.Editing(force = false))
        editor.awaitExplorer()

        editor.draft.addPerformance(festivalDay)
        editor.draft.updateArtistName(editor.current(), "Unsaved")
        // With an unsaved name, the same exit shows the discard dialog instead of leaving.
        editor.draft.exitEditing(ExitEditingType.Editing(force = false))
        assertEquals(EditorActionState.ShowDiscardDialog, editor.editing().editorActionState)
        editor.draft.exitEditing(ExitEditingType.Editing(force = true))
        editor.awaitExplorer()
        // The forced exit threw the change away, so nothing was stored.
        assertTrue(editor.artists.isEmpty())
    }

    @Test
    fun anOverlappingSaveOffersTheSwapAndTheNextFreeSlotSkipsTakenOnes() = ModuleFixture.withModule {
        val editor = openEditor(ContentSource.Draft)
        editor.save(0, "Alpha", 14, 15)
        editor.save(1, "Bravo", 16, 17)
        editor.awaitExplorer()
        val festivalDay = editor.day(2)
        val alpha = editor.performance("Alpha", festivalDay)
        val bravo = editor.performance("Bravo", festivalDay)

        // Moving Bravo to 14-16 overlaps Alpha's 14-15, so the save stops at a conflict dialog
        // naming Alpha.
        editor.save(2, "Bravo", 14, 16, bravo)
        val conflict = editor.editing().editorActionState
        assertEquals(EditorActionState.ShowSaveConflictDialog(listOf(alpha)), conflict)
        editor.draft.showAction(editor.editing(), EditorActionState.ShowSwapDialog(listOf(alpha)))
        val confirm = EditorActionState.ShowSwapConfirmDialog(bravo, alpha)
        editor.draft.showAction(editor.editing(), confirm)
        // The swap exchanges the two original slots: Alpha takes Bravo's 16-17 and Bravo takes
        // Alpha's 14-15, not the 14-16 that was asked for.
        editor.draft.confirmSwap(editor.editing(), confirm)
        editor.awaitExplorer()
        assertEquals(mapOf("Alpha" to listOf("16-17"), "Bravo" to listOf("14-15")), editor.artists.associate { it.artistName to it.slots() })

        val swapped = editor.day(3)
        editor.draft.editPerformance(swapped, editor.performance("Bravo", swapped))
        // A one-hour slot from 15:30 would overlap Alpha's 16-17, so the expected free slot is
        // 17-18.
        editor.draft.findNextFreeSlot(editor.editing(), LocalDateTime(2026, 7, 3, 15, 30))
        val slot = editor.draft.uiState.awaitValue {
            (it as EditorViewUiState.Editing).editorActionState is EditorActionState.ShowPlaceExistingPerformanceDialog
        }.let { (it as EditorViewUiState.Editing).editorActionState as EditorActionState.ShowPlaceExistingPerformanceDialog }
        assertEquals(17 to 18, slot.start.hour to slot.end.hour)
        // isCopy adds a second performance for Bravo rather than moving the first one.
        editor.draft.placePerformance(swapped, editor.editing(), slot.start, slot.end, isCopy = true)
        editor.awaitExplorer()
        assertEquals(listOf("14-15", "17-18"), editor.artists.single { it.artistName == "Bravo" }.slots())
    }

    @Test
    fun publishingWaitsForThePaymentThenPublishesTheLiveContent() = ModuleFixture.withModule {
        val editor = openEditor(ContentSource.Draft, DirectToPublishingType.LivePublishing)
        editor.save(0, "Alpha", 14, 15)
        editor.awaitExplorer()
        // A new event starts unpaid once the payment state has loaded.
        assertEquals(PaymentState.Unpaid, editor.draft.paymentState.awaitValue { it != PaymentState.Loading })
        editor.draft.publishLive()
        // Publishing live fails while the event is unpaid.
        assertIs<PublishState.Failed>(editor.draft.publishState.awaitValue { it is PublishState.Failed })

        editor.draft.requestInvoice(PaymentReviewData("Summer Fest Ltd", "pay@summer.example"))
        val invoice = editor.draft.invoiceRequest.awaitValue { it != null }
        // The success result is used as the document id of the stored invoice request.
        val request = get<FirebaseFirestore>().collection("invoiceRequests").document((invoice as ResultOf.Success).result).get()
        assertTrue(request.exists)

        // Only the payment backend, here this test, writes a paid status.
        get<FirebaseFirestore>().document("accounts/$accountId/events/$eventId/payment/status").set(PaymentStatus(isPaid = true))
        // The editor has to pick up the paid status from Firestore before publishing live can
        // succeed.
        editor.draft.paymentState.awaitValue { it == PaymentState.Paid }
        editor.draft.publishLive()
        assertEquals(PublishState.Published, editor.draft.publishState.awaitValue { it == PublishState.Published })

        // A home view on the live source has to show the published lineup.
        val live = screenModel<HomeViewModel> { parametersOf(DarkModeState.Light, ContentSource.Live, false) }
        val liveDay = (live.homeUiState.awaitValue {
            it is HomeUiState.Loaded && it.festivalDay.performanceList.isNotEmpty()
        } as HomeUiState.Loaded).festivalDay
        assertEquals(listOf("Alpha"), liveDay.performanceList.map { it.artistName })
        // Opening the event by its link shows the published event with the account's name.
        val info = screenModel<EventInfoViewModel> { parametersOf(EventInfoOpenType.EventLink(eventId), false) }
        val loaded = info.eventInfoUiStateFlow.awaitValue { it is EventInfoUiState.Loaded } as EventInfoUiState.Loaded
        assertEquals("Summer Fest", loaded.publishedEvent.accountName)
        // Publishing also marks the event published in the draft account.
        val stored = get<AccountRepositoryApi> { parametersOf(ContentSource.Draft) }.getAccount(accountId) as ResultOf.Success
        assertTrue(stored.result!!.eventList.single().isPublished)
    }

    @Test
    fun demoPublishingStaysAtThePaymentStep() = ModuleFixture.withModule {
        val editor = openEditor(ContentSource.Demo, DirectToPublishingType.LivePublishing)
        assertEquals(PaymentState.Unpaid, editor.draft.paymentState.awaitValue { it != PaymentState.Loading })
        editor.draft.requestInvoice(PaymentReviewData("Demo", "demo@summer.example"))
        assertIs<ResultOf.Failure>(editor.draft.invoiceRequest.awaitValue { it != null })
        editor.draft.publishLive()
        assertIs<PublishState.Failed>(editor.draft.publishState.awaitValue { it is PublishState.Failed })
    }

    @Test
    fun theDraftLineupStepWritesOnlyTheDraftLineup() = ModuleFixture.withModule {
        val editor = openEditor(ContentSource.Draft, DirectToPublishingType.DraftLineupPublishing)
        editor.save(0, "Alpha", 14, 15)
        editor.awaitExplorer()
        editor.draft.publishDraftLineup()
        // Waits for any state other than Idle or Publishing, so a failed publish fails the
        // assertion rather than timing out.
        assertEquals(PublishState.Published, editor.draft.publishState.awaitValue { it != PublishState.Idle && it != PublishState.Publishing })
        // runCatching turns a failed read into a failure result instead of an exception, so a
        // missing file can be asserted.
        fun read(file: String) = runCatching { URI("http://127.0.0.1:${ModuleFixture.objectStore.port}/eventdata/$accountId/$eventId/$file").toURL().readText() }
        assertTrue(read("draft/artists.json").getOrThrow().contains("\"artistName\":\"Alpha\""))
        assertTrue(read("draft/yearData.json").getOrThrow().contains("About Summer Fest"))
        // The draft lineup step must not write the live artists file.
        assertTrue(read("artists.json").isFailure)
    }
}
