/*
 * Holds one event's draft editor screen state and its publishing to guests. Editing calls and
 * field changes are handed to EditArtistSubViewModel, and payment calls to PaymentSubViewModel;
 * this class re-exposes both objects' flows so the screen reads a single object. The editor fields
 * live in the sub view model's _editedChanges flow, and each setter here writes a modified copy of
 * the DraftEditedChanges it is given back into that flow. Both publish actions run through
 * publish(), which moves publishState from Publishing to Published or Failed on screenModelScope.
 */
package ui.screens.draftSchedule

import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.russhwolf.settings.Settings
import data.account.AccountRepositoryApi
import data.account.ResultOf
import data.account.model.Account
import data.account.model.YearData
import data.artist.ArtistRepositoryApi
import data.artist.model.Artist
import data.festivalexport.FestivalExportRemoteSource
import data.publishedevents.PublishedEventRepositoryApi
import data.publishedevents.models.PublishedEvent
import di.ContentSource
import di.MultiLogger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.daysUntil
import kotlinx.datetime.plus
import models.DisplayPerformance
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.publishing_demo_no_website
import myapplication.shared.generated.resources.publishing_not_paid
import org.jetbrains.compose.resources.getString
import ui.screens.FestivalDay
import ui.screens.draftSchedule.editing.EditArtistSubViewModel
import ui.screens.draftSchedule.editing.ExitEditingType
import ui.screens.draftSchedule.editing.ImageType
import ui.screens.draftSchedule.publishing.payment.PaymentReviewData
import ui.screens.draftSchedule.publishing.payment.PaymentState
import ui.screens.draftSchedule.publishing.payment.PaymentSubViewModel

/** A publishing step's progress. */
sealed class PublishState {
    /**
     * Starting value, before either publish action has run.
     */
    data object Idle : PublishState()
    data object Publishing : PublishState()
    data object Published : PublishState()
    /**
     * Carries the text shown for the failure; publish() also logs it.
     */
    data class Failed(val message: String) : PublishState()
}

/**
 * The draft schedule editor of one event (editing through artistViewModel) and its publishing steps:
 * the live app once the event is paid, or the draft lineup for the website. festivalExport is null in
 * demo mode, which has no server.
 */
class DraftViewModel(
    private val directToPublishingType: DirectToPublishingType,
    private val settings: Settings,
    private val account: Account,
    private val currentYear: YearData,
    private val artistRepository: ArtistRepositoryApi,
    private val accountRepository: AccountRepositoryApi,
    private val publishedEventRepository: PublishedEventRepositoryApi,
    private val exceptionLogger: MultiLogger,
    private val paymentViewModel: PaymentSubViewModel,
    private val artistViewModel: EditArtistSubViewModel,
    private val liveAccountRepository: AccountRepositoryApi,
    private val festivalExport: FestivalExportRemoteSource?,
) : ScreenModel {

    /**
     * These are the sub view models' own flows, not copies, so changes made there reach the screen
     * directly.
     */
    val uiState: StateFlow<EditorViewUiState> = artistViewModel.editorUiState
    /**
     * The mutable flow is exposed as a plain Flow; writes go through change() and imageUpdated().
     */
    val editedChanges: Flow<DraftEditedChanges> = artistViewModel._editedChanges
    val pendingUpdate: StateFlow<Int> = artistViewModel.pendingUpdate
    val paymentState: StateFlow<PaymentState> = paymentViewModel.paymentState
    val invoiceRequest: StateFlow<ResultOf<String>?> = paymentViewModel.invoiceRequest
    /**
     * A getter, so it reads the payment sub view model's current value on each access.
     */
    val lastReviewData: PaymentReviewData get() = paymentViewModel.lastReviewData

    private val _publishState = MutableStateFlow<PublishState>(PublishState.Idle)
    val publishState: StateFlow<PublishState> = _publishState.asStateFlow()

    /**
     * The scope must be set before any editing call, because the sub view model's scope is
     * lateinit and every write launches in it.
     */
    init {
        artistViewModel.scope = screenModelScope
        if (directToPublishingType is DirectToPublishingType.LivePublishing) {
            // Payment status is followed only when the screen opens for live publishing.
            screenModelScope.launch { paymentViewModel.followPaymentStatus() }
        }
    }

    /** The festival day was rebuilt, e.g. after a write. */
    fun festivalDayUpdated(festivalDay: FestivalDay) = artistViewModel.festivalDayUpdated(festivalDay.currentVersionState)

    /**
     * Opens the editor on blank fields: no stage or name, one hour from the festival day's start.
     */
    fun addPerformance(festivalDay: FestivalDay) = artistViewModel.startEditing(AddPerformanceType.Add, festivalDay)

    /**
     * Opens the editor on the fields of an existing performance.
     */
    fun editPerformance(festivalDay: FestivalDay, performance: DisplayPerformance) =
        artistViewModel.startEditing(AddPerformanceType.Edit(performance), festivalDay)

    /** Shows a dialog, or none with EditorActionState.None. */
    fun showAction(uiState: EditorViewUiState.Editing, state: EditorActionState) =
        artistViewModel.updateUiState(uiState.copy(editorActionState = state))

    /**
     * A non-forced exit with unsaved changes shows the discard dialog instead of leaving.
     */
    fun exitEditing(exitEditingType: ExitEditingType) = artistViewModel.exitEditing(exitEditingType)

    /**
     * Closes the dialog by resetting the action state to None.
     */
    fun cancelExitEditing(uiState: EditorViewUiState.Editing) = showAction(uiState, EditorActionState.None)

    fun onKeepEditing(uiState: EditorViewUiState.Editing) = showAction(uiState, EditorActionState.None)

    /**
     * Reopens the editor on the dragged fields, dropping any edits made in the editor so far.
     */
    fun onDiscardUnsavedChangesAndOpenDrag(
        uiState: EditorViewUiState.Editing,
        state: EditorActionState.ShowKeepOrDiscardDragDialog,
    ) = artistViewModel.startEditing(
        AddPerformanceType.EditWithDragChanges(state.draggedChanges, state.matchingPerformance),
        uiState.festivalDay
    )

    /** Saves the changes; see EditArtistSubViewModel.save. */
    fun addArtist(
        festivalDay: FestivalDay,
        uiState: EditorViewUiState.Editing,
        changes: DraftEditedChanges,
        originalPerformance: DisplayPerformance?,
        artistNewDetailsFound: Artist? = null,
        addPerformanceType: AddPerformanceType? = null,
        ignoreConflicts: Boolean = false,
    ) {
        // addPerformanceType is passed on as the editor to open once the save succeeds; when it is
        // null the editor closes instead.
        artistViewModel.save(festivalDay, uiState, changes, originalPerformance, artistNewDetailsFound, ignoreConflicts, addPerformanceType)
    }

    /**
     * Does nothing unless the editor was opened on an existing performance.
     */
    fun deleteArtist(festivalDay: FestivalDay, uiState: EditorViewUiState.Editing) = artistViewModel.delete(festivalDay, uiState)

    fun restoreArtist(festivalDay: FestivalDay, uiState: EditorViewUiState.Editing, performance: DisplayPerformance) =
        artistViewModel.restore(festivalDay, uiState, performance)

    /**
     * Whatever the state, the dialog closes without writing anything.
     */
    fun cancelConfirmSwap(uiState: EditorViewUiState.Editing, state: EditorActionState) = showAction(uiState, EditorActionState.None)

    /**
     * The tap and drag confirm dialogs lead to the same swap; any other state is ignored.
     */
    fun confirmSwap(uiState: EditorViewUiState.Editing, state: EditorActionState) {
        when (state) {
            is EditorActionState.ShowSwapConfirmDialog -> artistViewModel.swap(uiState, state.originalPerformance, state.swapPerformance)
            is EditorActionState.ShowDragSwapConfirmDialog -> artistViewModel.swap(uiState, state.originalPerformance, state.swapPerformance)
            else -> Unit
        }
    }

    /** The next free slot on the edited performance's stage from `from` on, to move it there. */
    fun findNextFreeSlot(uiState: EditorViewUiState.Editing, from: LocalDateTime) =
        artistViewModel.nextFreeSlot(uiState, from) { start, end -> EditorActionState.ShowPlaceExistingPerformanceDialog(start, end) }

    /** The next free slot after the edited performance, for a second performance of its artist. */
    fun findDuplicateSlot(uiState: EditorViewUiState.Editing, performance: DisplayPerformance) =
        artistViewModel.nextFreeSlot(uiState, performance.endTime) { start, end -> EditorActionState.ShowDuplicatePerformanceDialog(start, end) }

    /** Moves the edited performance to the slot, or adds a copy of it there. */
    fun placePerformance(festivalDay: FestivalDay, uiState: EditorViewUiState.Editing, start: LocalDateTime, end: LocalDateTime, isCopy: Boolean) =
        artistViewModel.placeInSlot(festivalDay, uiState, start, end, isCopy)

    /**
     * Replaces the whole value, so any field changed since the caller's snapshot is overwritten.
     */
    private fun change(changes: DraftEditedChanges) {
        artistViewModel._editedChanges.value = changes
    }

    /**
     * Each setter below copies the snapshot it is given and changes one field.
     */
    fun updateStageKey(festivalDay: FestivalDay, changes: DraftEditedChanges, stageKey: String) = change(changes.copy(stageKey = stageKey))

    fun updateArtistName(changes: DraftEditedChanges, artistName: String) = change(changes.copy(artistName = artistName))

    /** The end day moves with the start day, so a set that ends after midnight still does. */
    fun startDayChanged(festivalDay: FestivalDay, changes: DraftEditedChanges, date: LocalDate) =
        change(changes.copy(startDay = date, endDay = changes.endDay.plus(changes.startDay.daysUntil(date), DateTimeUnit.DAY)))

    fun endDayChanged(festivalDay: FestivalDay, changes: DraftEditedChanges, date: LocalDate) = change(changes.copy(endDay = date))

    fun startTimeChanged(changes: DraftEditedChanges, hour: Int, minute: Int, festivalDay: FestivalDay) =
        change(changes.copy(startHour = hour, startMinute = minute))

    fun endTimeChanged(changes: DraftEditedChanges, hour: Int, minute: Int, festivalDay: FestivalDay) =
        change(changes.copy(endHour = hour, endMinute = minute))

    /**
     * Unlike the other setters, this one updates the flow's current value instead of a caller's
     * snapshot.
     */
    fun imageUpdated(imageType: ImageType) = artistViewModel._editedChanges.update { it.copy(imageType = imageType) }

    fun updateDescription(changes: DraftEditedChanges, description: String) = change(changes.copy(description = description))

    fun updateGenreList(changes: DraftEditedChanges, genreList: String) = change(changes.copy(genreList = genreList))

    fun newSocial(changes: DraftEditedChanges, social: String) = change(changes.copy(newSocial = social))

    /**
     * The typed link is trimmed. A null or blank link adds nothing, and newSocial is cleared in
     * both cases; for example, "  x  " appends "x".
     */
    fun addNewSocialToList(changes: DraftEditedChanges) = change(
        changes.copy(socialList = changes.socialList + listOfNotNull(changes.newSocial?.trim()?.takeIf { it.isNotEmpty() }), newSocial = null)
    )

    /**
     * An index outside the list leaves every entry unchanged.
     */
    fun updateSocial(changes: DraftEditedChanges, social: String, index: Int) =
        change(changes.copy(socialList = changes.socialList.mapIndexed { i, old -> if (i == index) social else old }))

    /**
     * An index outside the list removes nothing.
     */
    fun deleteSocial(changes: DraftEditedChanges, index: Int) =
        change(changes.copy(socialList = changes.socialList.filterIndexed { i, _ -> i != index }))

    fun requestInvoice(paymentReviewData: PaymentReviewData) {
        screenModelScope.launch { paymentViewModel.requestInvoice(paymentReviewData) }
    }

    /**
     * Once the event is paid: the draft year data and lineup go where guests read them (the festival
     * export and the live version state), and the event is marked published with its PublishedEvent.
     */
    fun publishLive() = publish {
        // The paid check comes first, so an unpaid event writes nothing.
        if (!paymentViewModel.isPaid()) return@publish PublishState.Failed(getString(Res.string.publishing_not_paid))
        // Demo mode has no export, so it fails here before any write.
        val export = festivalExport ?: return@publish PublishState.Failed(getString(Res.string.publishing_demo_no_website))
        val eventId = currentYear.eventId
        // The account's event list must hold this eventId; first() throws if no entry matches.
        val reference = account.eventList.first { it.eventId == eventId }
        // Uses the remote draft version state when that call succeeds, and falls back to the local
        // one on any other result.
        val versionState = (artistRepository.getRemoteCurrentVersionState(ContentSource.Draft, account.accountId, eventId) as? ResultOf.Success)
            ?.result ?: artistRepository.getCurrentVersionState(ContentSource.Draft, eventId)
        // Only the matching event is marked published; the account's other events keep their
        // flags.
        val publishedAccount = account.copy(eventList = account.eventList.map { if (it.eventId == eventId) it.copy(isPublished = true) else it })
        // A missing directions value gives an empty location.
        val publishedEvent = PublishedEvent(
            eventId, account.accountId, account.accountName, account.bannerImageUrl, account.iconImageUrl, currentYear.about,
            reference.startDate.date, reference.endDate.date, currentYear.directions?.shortLocation() ?: "", account.websiteUrl,
            account.socialList, account.isCommunityEvent
        )
        // The Elvis chain runs the export, the live year data update and the account edit in that
        // order, and stops at the first Failure. failure holds that Failure, or null when all
        // three steps succeeded. A later step can only run if every earlier step did not fail.
        val failure = export.putEvent(account.accountId, eventId, currentYear, artistRepository.getArtistList(account.accountId, currentYear)) as? ResultOf.Failure
            ?: liveAccountRepository.updateYearData(ContentSource.Live, publishedAccount, currentYear, versionState) as? ResultOf.Failure
            ?: accountRepository.editAccount(publishedAccount, publishedEvent) as? ResultOf.Failure
        // Uses the exception's message, or its toString() when the message is null.
        failure?.let { PublishState.Failed(it.exception.message ?: it.exception.toString()) } ?: PublishState.Published
    }

    /** The draft year data and lineup for the event website, under draft/ in the export; nothing else. */
    fun publishDraftLineup() = publish {
        // Only the export is written, under the "draft/" prefix. The live data, the account and
        // the payment state are left untouched.
        val export = festivalExport ?: return@publish PublishState.Failed(getString(Res.string.publishing_demo_no_website))
        val artists = artistRepository.getArtistList(account.accountId, currentYear)
        when (val result = export.putEvent(account.accountId, currentYear.eventId, currentYear, artists, "draft/")) {
            is ResultOf.Success -> PublishState.Published
            is ResultOf.Failure -> PublishState.Failed(result.exception.message ?: result.exception.toString())
        }
    }

    /**
     * Runs the block in screenModelScope. The state shows Publishing while the block runs, then
     * takes the block's result.
     */
    private fun publish(block: suspend () -> PublishState) {
        screenModelScope.launch {
            _publishState.value = PublishState.Publishing
            // Failures are logged before being shown; a successful result is not logged.
            _publishState.value = block().also { if (it is PublishState.Failed) exceptionLogger.e("Publishing failed: ${it.message}") }
        }
    }
}
