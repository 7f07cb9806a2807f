/*
 * Keeps the editor's UI state and fields, and turns saves, swaps and moves into writes of the
 * draft schedule. Each write builds Artist records that carry only the performances being changed,
 * with artistVersion set to one above the festival day's current version state.
 * updateDraftSchedule then merges in each artist's other stored performances before sending.
 * writtenVersion records the version of the last write, and festivalDayUpdated sets shownVersion;
 * updateSuccess turns true once the shown version reaches the written one. DraftViewModel must set
 * scope before any call here, since nearly every action launches in it.
 */
package ui.screens.draftSchedule.editing

import com.russhwolf.settings.Settings
import common.ImageUploader
import common.randomUUID
import data.account.ResultOf
import data.account.model.Account
import data.account.model.YearData
import data.artist.ArtistRepositoryApi
import data.artist.CurrentVersionState
import data.artist.model.Artist
import data.artist.model.Performance
import di.MultiLogger
import extensions.plus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import models.DisplayPerformance
import models.GridOrientation
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.editing_no_free_slot
import myapplication.shared.generated.resources.error_uploading_image_message
import org.jetbrains.compose.resources.getString
import ui.screens.FestivalDay
import ui.screens.draftSchedule.AddPerformanceType
import ui.screens.draftSchedule.DirectToPublishingType
import ui.screens.draftSchedule.DraftEditedChanges
import ui.screens.draftSchedule.EditorActionState
import ui.screens.draftSchedule.EditorViewUiState

/** How the editor is left. */
sealed class ExitEditingType {
    /** force leaves without asking about unsaved changes. */
    data class Editing(val force: Boolean) : ExitEditingType()
    data object Delete : ExitEditingType()
    data class Save(val doesNotReturnBack: Boolean) : ExitEditingType()
}

/**
 * The editor's state and its writes to the draft schedule. Storage replaces a whole artist, so every
 * write sends the artist with all its performances; each takes the next version of the festival
 * day's version state.
 */
class EditArtistSubViewModel(
    directToPublishingType: DirectToPublishingType,
    private val imageUploader: ImageUploader,
    artistRepository: ArtistRepositoryApi,
    exceptionLogger: MultiLogger,
    settings: Settings,
    year: YearData,
    internal val account: Account,
) {
    /**
     * These are internal aliases of the constructor arguments.
     */
    internal val artistRepositoryApi = artistRepository
    internal val logger = exceptionLogger
    internal val yearData = year
    /**
     * The explorer state always starts with a time change amount of 0 and a portrait grid.
     */
    internal val explorerTimeChangeAmount = 0
    internal val gridOrientation: GridOrientation = GridOrientation.Portrait

    /** Where the work runs: the scope of the DraftViewModel that owns this. */
    internal lateinit var scope: CoroutineScope

    private val _uiState = MutableStateFlow<EditorViewUiState>(
        EditorViewUiState.Explorer(emptyList(), false, timeChangeAmount = explorerTimeChangeAmount, gridOrientation = gridOrientation)
    )
    val editorUiState: StateFlow<EditorViewUiState> = _uiState.asStateFlow()
    /**
     * Holds a placeholder set in 1970 until startEditing sets real fields.
     */
    internal val _editedChanges = MutableStateFlow(DraftEditedChanges.NotEditing())

    /** 1 while a written schedule waits for the festival day to show it. */
    val pendingUpdate = MutableStateFlow(0)

    /** True once the festival day shows the version of the last write. */
    internal val updateSuccess = MutableStateFlow(false)
    /**
     * writtenVersion is set from the last write, and shownVersion from the last rebuilt festival
     * day.
     */
    private var writtenVersion = 0
    private var shownVersion = 0

    internal fun updateUiState(state: EditorViewUiState) {
        _uiState.value = state
    }

    internal fun getUiState() = _uiState.value

    /** The festival day was rebuilt at this version. */
    fun festivalDayUpdated(versionState: CurrentVersionState) {
        shownVersion = versionState.artistVersion
        // For example, after writing version 5, a rebuilt day at version 4 gives false, and one at
        // version 5 gives true.
        updateSuccess.value = shownVersion >= writtenVersion
    }

    fun startEditing(type: AddPerformanceType, festivalDay: FestivalDay) {
        // Resets the fields from the type, which discards any edits in progress.
        _editedChanges.value = DraftEditedChanges.from(type, festivalDay)
        // Conflicts carry over from the previous state. Returning to the explorer with a selection
        // happens only when editing an existing performance.
        updateUiState(
            EditorViewUiState.Editing(type, festivalDay, EditorActionState.None, type is AddPerformanceType.Edit, getUiState().conflicts)
        )
    }

    /** Unsaved changes hold an exit that is not forced until the discard dialog answers. */
    fun exitEditing(exitEditingType: ExitEditingType) {
        // Has no effect unless the editor is open.
        val state = getUiState() as? EditorViewUiState.Editing ?: return
        // Edits count as unsaved when they differ from fresh fields built from the same type and
        // day. Delete and Save exits skip this check.
        if (exitEditingType is ExitEditingType.Editing && !exitEditingType.force &&
            _editedChanges.value != DraftEditedChanges.from(state.addPerformanceType, state.festivalDay)
        ) {
            return updateUiState(state.copy(editorActionState = EditorActionState.ShowDiscardDialog))
        }
        scope.launch {
            // Passes the original performance only when editing an existing one; otherwise it
            // passes null.
            exitEditingWork(state, exitEditingType, (state.addPerformanceType as? AddPerformanceType.Edit)?.displayPerformance)
        }
    }

    fun delete(festivalDay: FestivalDay, uiState: EditorViewUiState.Editing) {
        // A new performance has nothing stored to delete, so this returns without doing anything.
        val performance = (uiState.addPerformanceType as? AddPerformanceType.Edit)?.displayPerformance ?: return
        scope.launch { deleteArtistWork(festivalDay, performance, uiState) }
    }

    fun restore(festivalDay: FestivalDay, uiState: EditorViewUiState.Editing, performance: DisplayPerformance) {
        scope.launch { restoreArtistWork(festivalDay, performance, uiState) }
    }

    /**
     * Saves the changes as a performance of artistNewDetailsFound, else of the edited performance's
     * artist, else of the stored artist of that name, else of a new artist. An overlap with another
     * performance on the stage asks first unless ignoreConflicts; a picked image is uploaded first.
     * With continueWith the editor opens on that afterwards instead of closing.
     */
    fun save(
        festivalDay: FestivalDay,
        uiState: EditorViewUiState.Editing,
        changes: DraftEditedChanges,
        originalPerformance: DisplayPerformance?,
        artistNewDetailsFound: Artist?,
        ignoreConflicts: Boolean,
        continueWith: AddPerformanceType?,
    ) = scope.launch {
        // The artist list is read once and used for both the conflict check and the artist lookup.
        val stored = artistRepositoryApi.getArtistList(account.accountId, yearData)
        // An edit reuses the performance ID, so the merge replaces the stored entry. A new
        // performance gets "PID" plus a random UUID.
        val performance = Performance(
            originalPerformance?.performanceId ?: "PID${randomUUID()}", account.accountId, yearData.eventId,
            changes.stageKey, changes.startTime(), changes.endTime(), false
        )
        // Intervals are half-open. For example, 20:00–21:00 and 21:00–22:00 on the same stage do
        // not conflict, because 21:00 < 21:00 is false.
        val conflicts = stored.flatMap { artist ->
            artist.performances.filter { it.overlaps(performance) }.map { DisplayPerformance.from(artist, it) }
        }
        // Shows the conflicts and returns without writing. Calling again with ignoreConflicts set
        // saves anyway.
        if (conflicts.isNotEmpty() && !ignoreConflicts) {
            return@launch updateUiState(uiState.copy(editorActionState = EditorActionState.ShowSaveConflictDialog(conflicts)))
        }
        updateUiState(uiState.copy(editorActionState = EditorActionState.Processing))
        // The upload happens before the write. A failed upload shows an error and stops the save,
        // and a successful one replaces the picked file with its URL and size.
        val image = when (val picked = changes.imageType) {
            is ImageType.File -> when (val upload = imageUploader.uploadImage(picked, account.accountId, yearData.eventId)) {
                is ResultOf.Success -> ImageType.URL(upload.result, picked.width, picked.height)
                is ResultOf.Failure -> return@launch updateUiState(
                    uiState.copy(editorActionState = EditorActionState.Error(getString(Res.string.error_uploading_image_message, upload.exception.message ?: "")))
                )
            }
            else -> picked
        }
        // Picks the artist in order: the given artist, then the edited performance's artist, then
        // a stored artist whose name matches after trimming, ignoring case (" dj x" matches "DJ
        // X"). If none is found, a new ID is created.
        val base = artistNewDetailsFound ?: stored.firstOrNull { it.artistId == originalPerformance?.artistId }
            ?: stored.firstOrNull { it.artistName.equals(changes.artistName.trim(), ignoreCase = true) }
        // Sends only this performance; the merge in updateDraftSchedule keeps the artist's other
        // stored ones. Without an image URL, the width and height are 0.
        val artist = Artist(
            base?.artistId ?: "AID${randomUUID()}", yearData.eventId, yearData.year, festivalDay.currentVersionState.artistVersion + 1,
            changes.artistName.trim(), changes.genreList, changes.socialList, changes.description, (image as? ImageType.URL)?.url,
            (image as? ImageType.URL)?.width ?: 0, (image as? ImageType.URL)?.height ?: 0, listOf(performance), true
        )
        // On success, the editor closes, or reopens on continueWith when one was given.
        write(festivalDay.currentVersionState, uiState, listOf(artist)) {
            if (continueWith == null) exitEditing(ExitEditingType.Save(doesNotReturnBack = false)) else startEditing(continueWith, festivalDay)
        }
    }

    /** Each of the two takes the other's stage and times. */
    fun swap(uiState: EditorViewUiState.Editing, original: DisplayPerformance, swap: DisplayPerformance) = scope.launch {
        val version = uiState.festivalDay.currentVersionState
        // When both performances belong to one artist, the merge's groupBy joins the two records,
        // so both moved performances are written together.
        write(version, uiState, listOf(original.movedTo(version, swap.stageKey, swap.startTime, swap.endTime), swap.movedTo(version, original.stageKey, original.startTime, original.endTime))) {
            exitEditing(ExitEditingType.Save(doesNotReturnBack = false))
        }
    }

    /** Moves the edited performance to the slot (placeInSlot) or adds a copy of it there. */
    fun placeInSlot(festivalDay: FestivalDay, uiState: EditorViewUiState.Editing, start: LocalDateTime, end: LocalDateTime, isCopy: Boolean) {
        val performance = (uiState.addPerformanceType as? AddPerformanceType.Edit)?.displayPerformance ?: return
        val version = festivalDay.currentVersionState
        // A copy gets a new ID, so the merge keeps the stored original next to it; a move reuses
        // the ID and replaces the original.
        val id = if (isCopy) "PID${randomUUID()}" else performance.performanceId
        scope.launch {
            write(version, uiState, listOf(performance.movedTo(version, performance.stageKey, start, end, id))) {
                exitEditing(ExitEditingType.Save(doesNotReturnBack = false))
            }
        }
    }

    /**
     * The first slot as long as the edited performance on its stage, from `from` on, that no other
     * performance there takes, ending by the close of the festival's last day.
     */
    fun nextFreeSlot(uiState: EditorViewUiState.Editing, from: LocalDateTime, onFound: (LocalDateTime, LocalDateTime) -> EditorActionState) {
        // Only an existing performance has a duration to fit, so this returns without doing
        // anything otherwise.
        val performance = (uiState.addPerformanceType as? AddPerformanceType.Edit)?.displayPerformance ?: return
        // The duration is measured through UTC instants, so it is a plain difference in minutes.
        val minutes = (performance.endTime.toInstant(TimeZone.UTC) - performance.startTime.toInstant(TimeZone.UTC)).inWholeMinutes.toInt()
        var start = from
        // The sweep runs in start-time order over the other live performances on the same stage.
        // Each one that overlaps the window [start, start + minutes) pushes start to its end. For
        // example, with 60 minutes from 18:00 and sets at 18:30–19:30 and 19:45–20:30, start moves
        // to 19:30 and then to 20:30, giving 20:30–21:30.
        artistRepositoryApi.getArtistList(account.accountId, yearData).flatMap { it.performances }
            .filter { !it.isDeleted && it.stageKey == performance.stageKey && it.performanceId != performance.performanceId }
            .sortedBy { it.startTime }
            .forEach { if (it.startTime < start.plus(minutes, DateTimeUnit.MINUTE) && it.endTime > start) start = maxOf(start, it.endTime) }
        val end = start.plus(minutes, DateTimeUnit.MINUTE)
        // Launched because getString suspends.
        scope.launch {
            updateUiState(
                uiState.copy(
                    editorActionState = if (end > yearData.dateList.last().plus(24, DateTimeUnit.HOUR)) {
                        EditorActionState.Error(getString(Res.string.editing_no_free_slot))
                    } else {
                        onFound(start, end)
                    }
                )
            )
        }
    }

    /**
     * Sends the artists, each with its stored performances that the write does not replace.
     */
    internal suspend fun updateDraftSchedule(
        currentVersionState: CurrentVersionState,
        account: Account,
        yearData: YearData,
        artist: List<Artist>,
        onError: () -> Unit,
        onProcessing: () -> Unit,
        onSuccess: () -> Unit,
    ) {
        val stored = artistRepositoryApi.getArtistList(account.accountId, yearData)
        // Records sent for one artist are grouped, and the last record's fields are kept. For
        // example, stored P1 and P2 with P2′ sent gives P1 and P2′, sorted by start time.
        val merged = artist.groupBy { it.artistId }.map { (artistId, sent) ->
            val sentPerformances = sent.flatMap { it.performances }
            val kept = stored.firstOrNull { it.artistId == artistId }?.performances.orEmpty()
                .filter { old -> sentPerformances.none { it.performanceId == old.performanceId } }
            sent.last().copy(performances = (kept + sentPerformances).sortedBy { it.startTime })
        }
        // Set before sending, so updateSuccess stays false until a festival day at this version is
        // reported.
        writtenVersion = currentVersionState.artistVersion + 1
        updateSuccess.value = shownVersion >= writtenVersion
        updateDraftScheduleWork(onProcessing, currentVersionState, account, yearData, merged, onError, onSuccess)
    }

    /**
     * Every failure shows the same generic error in the editor state that the action started from.
     */
    private suspend fun write(version: CurrentVersionState, uiState: EditorViewUiState.Editing, artists: List<Artist>, onSuccess: () -> Unit) =
        updateDraftSchedule(
            currentVersionState = version,
            account = account,
            yearData = yearData,
            artist = artists,
            onError = { updateUiState(uiState.copy(editorActionState = EditorActionState.Error("An error occurred"))) },
            onProcessing = { updateUiState(uiState.copy(editorActionState = EditorActionState.Processing)) },
            onSuccess = onSuccess
        )

    /**
     * A deleted performance, the same performance, or one on another stage never counts as an
     * overlap.
     */
    private fun Performance.overlaps(other: Performance) = !isDeleted && performanceId != other.performanceId &&
        stageKey == other.stageKey && startTime < other.endTime && other.startTime < endTime

    /**
     * Keeps the artist's details, raises the version above the given state, and carries only the
     * one moved performance. Its deleted flag is kept, and its ID is kept unless one is passed in.
     */
    private fun DisplayPerformance.movedTo(
        version: CurrentVersionState,
        stageKey: String,
        start: LocalDateTime,
        end: LocalDateTime,
        performanceId: String = this.performanceId,
    ) = Artist(
        artistId, yearData.eventId, yearData.year, version.artistVersion + 1, artistName, genreList, socialList,
        artistDescription, artistImageUrl, imageWidth, imageHeight,
        listOf(Performance(performanceId, account.accountId, yearData.eventId, stageKey, start, end, isDeleted)), true
    )
}
