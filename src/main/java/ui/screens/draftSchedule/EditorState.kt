package ui.screens.draftSchedule

import androidx.compose.ui.unit.IntSize
import extensions.plus
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import models.DisplayPerformance
import models.GridOrientation
import ui.screens.FestivalDay
import ui.screens.draftSchedule.editing.ImageType

/**
 * The draft editor: the schedule explorer, or the editor open on one performance.
 */
sealed class EditorViewUiState {
    /** Performances whose slots overlap, carried from state to state. */
    abstract val conflicts: List<DisplayPerformance>

    data class Explorer(
        override val conflicts: List<DisplayPerformance>,
        val isDragging: Boolean,
        val selectedDisplayPerformance: DisplayPerformance? = null,
        val timeChangeAmount: Int,
        val isPinchZooming: Boolean = false,
        val gridOrientation: GridOrientation,
    ) : EditorViewUiState()

    /**
     * returnBackToExplorerEditingWith: leaving selects the edited performance in the explorer.
     */
    data class Editing(
        val addPerformanceType: AddPerformanceType,
        val festivalDay: FestivalDay,
        val editorActionState: EditorActionState,
        val returnBackToExplorerEditingWith: Boolean,
        override val conflicts: List<DisplayPerformance> = emptyList(),
    ) : EditorViewUiState() {
        fun processingState(): EditorActionState = editorActionState
    }
}

/** What the editor was opened for. */
sealed class AddPerformanceType {
    data object Add : AddPerformanceType()
    data class Edit(val displayPerformance: DisplayPerformance) : AddPerformanceType()
    data class EditWithDragChanges(
        val draggedChanges: DraftEditedChanges,
        val matchingPerformance: DisplayPerformance,
    ) : AddPerformanceType()

    fun artistName(): String = when (this) {
        Add -> ""
        is Edit -> displayPerformance.artistName
        is EditWithDragChanges -> draggedChanges.artistName
    }

    fun isDeleted(): Boolean = when (this) {
        Add -> false
        is Edit -> displayPerformance.isDeleted
        is EditWithDragChanges -> matchingPerformance.isDeleted
    }
}

/**
 * The dialog or progress the editor shows. ShowKeepOrDiscardDragDialog and ShowDragSwapConfirmDialog
 * belong to dragging in a schedule grid, which this program does not have.
 */
sealed class EditorActionState {
    data object None : EditorActionState()
    data object Processing : EditorActionState()
    data class Error(val message: String) : EditorActionState()
    data object ShowDiscardDialog : EditorActionState()
    data object ShowDeleteDialog : EditorActionState()
    data class ShowKeepOrDiscardDragDialog(
        val draggedChanges: DraftEditedChanges,
        val matchingPerformance: DisplayPerformance,
    ) : EditorActionState()
    data class ShowSaveConflictDialog(val conflicts: List<DisplayPerformance>) : EditorActionState()
    /** The next free slot on the performance's stage, found for moving it there. */
    data class ShowPlaceExistingPerformanceDialog(val start: LocalDateTime, val end: LocalDateTime) : EditorActionState()
    data class ShowPlaceExistingPerformanceConfirmDialog(val start: LocalDateTime, val end: LocalDateTime) : EditorActionState()
    /** The slot that a second performance of the artist would take. */
    data class ShowDuplicatePerformanceDialog(val start: LocalDateTime, val end: LocalDateTime) : EditorActionState()
    data class ShowSwapDialog(val candidates: List<DisplayPerformance>) : EditorActionState()
    data class ShowSwapConfirmDialog(
        val originalPerformance: DisplayPerformance,
        val swapPerformance: DisplayPerformance,
    ) : EditorActionState()
    data class ShowDragSwapConfirmDialog(
        val originalPerformance: DisplayPerformance,
        val swapPerformance: DisplayPerformance,
    ) : EditorActionState()
}

/**
 * The editor's fields. newSocial is the link being typed, null while none is being added.
 */
data class DraftEditedChanges(
    val stageKey: String,
    val artistName: String,
    val startDay: LocalDate,
    val startHour: Int,
    val startMinute: Int,
    val endDay: LocalDate,
    val endHour: Int,
    val endMinute: Int,
    val description: String,
    val genreList: String,
    val socialList: List<String>,
    val newSocial: String?,
    val imageType: ImageType,
) {
    fun startTime() = LocalDateTime(startDay, LocalTime(startHour, startMinute))

    fun endTime() = LocalDateTime(endDay, LocalTime(endHour, endMinute))

    /** A day runs for 24 hours from its start: the end must come after the start and within that. */
    fun isEndTimeFrameInvalid(dayStartTime: LocalDateTime): Boolean =
        endTime() <= startTime() || endTime() > dayStartTime.plus(24, DateTimeUnit.HOUR)

    /**
     * Complete and inside the day; an edit must also differ from the performance it started from.
     */
    fun isContentSaveable(original: DisplayPerformance?, festivalDay: FestivalDay): Boolean =
        artistName.isNotBlank() && stageKey.isNotBlank() && startTime() >= festivalDay.startTime &&
            !isEndTimeFrameInvalid(festivalDay.startTime) &&
            (original == null || this != from(AddPerformanceType.Edit(original), festivalDay))

    companion object {
        fun from(type: AddPerformanceType, festivalDay: FestivalDay): DraftEditedChanges = when (type) {
            AddPerformanceType.Add -> blank(festivalDay.startTime, festivalDay.startTime.plus(1, DateTimeUnit.HOUR))
            is AddPerformanceType.Edit -> with(type.displayPerformance) {
                blank(startTime, endTime).copy(
                    stageKey = stageKey,
                    artistName = artistName,
                    description = artistDescription,
                    genreList = genreList,
                    socialList = socialList,
                    imageType = ImageType.from(artistImageUrl, IntSize(imageWidth, imageHeight)),
                )
            }
            is AddPerformanceType.EditWithDragChanges -> type.draggedChanges
        }

        /** No performance is being edited. */
        fun NotEditing() = blank(LocalDateTime(1970, 1, 1, 0, 0), LocalDateTime(1970, 1, 1, 1, 0))

        private fun blank(start: LocalDateTime, end: LocalDateTime) = DraftEditedChanges(
            "", "", start.date, start.hour, start.minute, end.date, end.hour, end.minute, "", "", emptyList(), null, ImageType.None
        )
    }
}
