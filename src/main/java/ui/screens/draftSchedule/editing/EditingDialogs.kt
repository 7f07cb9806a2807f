/*
 * Builds the confirmation dialogs and the overflow menu of the draft schedule's performance
 * editor, all on one AlertDialog wrapper whose buttons sit in a wrapping row. Most dialogs take
 * the EditorActionState that holds their data. Cancelling or dismissing them sets the action back
 * to EditorActionState.None through DraftViewModel.showAction, while their other buttons call a
 * DraftViewModel operation or switch to the next state. The conflict dialog leads to the swap
 * picker and the picker to the swap confirmation. The find-next dialog either searches again from
 * the offered slot's end or goes on to its confirmation, which places the performance. Slots are
 * shown as the start date, then the start and end times in the festival day's time format.
 */
package ui.screens.draftSchedule.editing

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import common.TimeFormat
import extensions.toDisplayTime
import extensions.toDropDownDate
import kotlinx.datetime.LocalDateTime
import models.DisplayPerformance
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.dialog_cancel
import myapplication.shared.generated.resources.editing_conflict_body
import myapplication.shared.generated.resources.editing_conflict_save_anyway
import myapplication.shared.generated.resources.editing_conflict_title
import myapplication.shared.generated.resources.editing_delete
import myapplication.shared.generated.resources.editing_delete_body
import myapplication.shared.generated.resources.editing_delete_title
import myapplication.shared.generated.resources.editing_discard
import myapplication.shared.generated.resources.editing_discard_body
import myapplication.shared.generated.resources.editing_discard_title
import myapplication.shared.generated.resources.editing_drag_body
import myapplication.shared.generated.resources.editing_drag_open
import myapplication.shared.generated.resources.editing_drag_save_and_open
import myapplication.shared.generated.resources.editing_duplicate
import myapplication.shared.generated.resources.editing_duplicate_body
import myapplication.shared.generated.resources.editing_find_next
import myapplication.shared.generated.resources.editing_find_next_body
import myapplication.shared.generated.resources.editing_find_next_confirm_body
import myapplication.shared.generated.resources.editing_find_next_later
import myapplication.shared.generated.resources.editing_find_next_use
import myapplication.shared.generated.resources.editing_keep_editing
import myapplication.shared.generated.resources.editing_move
import myapplication.shared.generated.resources.editing_restore
import myapplication.shared.generated.resources.editing_swap
import myapplication.shared.generated.resources.editing_swap_confirm_body
import myapplication.shared.generated.resources.editing_swap_title
import myapplication.shared.generated.resources.event_close
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource
import ui.elements.SimpleTextButton
import ui.screens.FestivalDay
import ui.screens.draftSchedule.AddPerformanceType
import ui.screens.draftSchedule.DraftEditedChanges
import ui.screens.draftSchedule.DraftViewModel
import ui.screens.draftSchedule.EditorActionState
import ui.screens.draftSchedule.EditorViewUiState
import ui.screens.home.HomeViewModel

/** A plain dialog: title, text and a row of text buttons. */
@Composable
private fun EditingDialog(title: String, text: String, onDismiss: () -> Unit, buttons: @Composable () -> Unit) {
    // Buttons go in confirmButton inside a FlowRow, so three or more labels wrap onto a new line
    // instead of being squeezed. No dismissButton is set, so each dialog puts its own cancel
    // button among its buttons.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title, color = MaterialTheme.customColorsPalette.primaryTextColor) },
        text = { Text(text, color = MaterialTheme.customColorsPalette.primaryTextColor) },
        confirmButton = { FlowRow { buttons() } },
        containerColor = MaterialTheme.customColorsPalette.dialogBackground,
    )
}

/**
 * Only the start's date is shown, so a slot that runs past midnight shows the end time alone,
 * without the next day's date.
 */
private fun slot(start: LocalDateTime, end: LocalDateTime, timeFormat: TimeFormat) =
    "${start.date.toDropDownDate()} ${start.toDisplayTime(timeFormat)} - ${end.toDisplayTime(timeFormat)}"

/**
 * Prefixes the artist name, giving "Name, <date> <start> - <end>" as listed in the conflict and
 * swap dialogs.
 */
private fun DisplayPerformance.slot(timeFormat: TimeFormat) = "$artistName, ${slot(startTime, endTime, timeFormat)}"

/**
 * Null whenever the editor's type is not Edit, for example while adding a new performance. The
 * swap button, the swap picker and the menu's duplicate, move and delete items all depend on this
 * being non-null.
 */
private fun EditorViewUiState.Editing.editedPerformance() = (addPerformanceType as? AddPerformanceType.Edit)?.displayPerformance

/** Leaving the editor with unsaved changes. */
@Composable
fun EditingDiscardDialog(
    onDiscardUnsavedChangesAndOpenDrafts: () -> Unit,
    onCancelDiscardUnsavedChangesAndOpenDrafts: () -> Unit,
) {
    // Tapping outside the dialog counts as cancel, so the drafts are only opened, and the changes
    // lost, through the discard button.
    EditingDialog(
        stringResource(Res.string.editing_discard_title),
        stringResource(Res.string.editing_discard_body),
        onCancelDiscardUnsavedChangesAndOpenDrafts
    ) {
        SimpleTextButton(onCancelDiscardUnsavedChangesAndOpenDrafts, stringResource(Res.string.dialog_cancel))
        SimpleTextButton(onDiscardUnsavedChangesAndOpenDrafts, stringResource(Res.string.editing_discard))
    }
}

/** Deleting the edited performance; it can be restored later. */
@Composable
fun EditingDeleteDialog(
    festivalDay: FestivalDay,
    draftViewModel: DraftViewModel,
    uiState: EditorViewUiState.Editing,
    state: EditorActionState.ShowDeleteDialog,
) {
    // Cancel and dismiss both only clear the action, so the editor and its unsaved form are left
    // as they were.
    val cancel = { draftViewModel.showAction(uiState, EditorActionState.None) }
    EditingDialog(
        stringResource(Res.string.editing_delete_title),
        stringResource(Res.string.editing_delete_body, uiState.addPerformanceType.artistName()),
        cancel
    ) {
        SimpleTextButton(cancel, stringResource(Res.string.dialog_cancel))
        // Nothing here resets the action after deleting; the button only calls deleteArtist with
        // the day and the editor state.
        SimpleTextButton({ draftViewModel.deleteArtist(festivalDay, uiState) }, stringResource(Res.string.editing_delete))
    }
}

/** Another performance was dragged while this one has unsaved changes. */
@Composable
fun EditingDragDropDiscardDialog(
    isContentValid: Boolean,
    originalName: String,
    onDiscardUnsavedChangesAndOpenDrag: () -> Unit,
    onKeepEditing: () -> Unit,
    onKeepEditingButSwitchArtists: () -> Unit,
) {
    // Dismissing counts as keep editing, the choice that loses nothing.
    EditingDialog(stringResource(Res.string.editing_discard_title), stringResource(Res.string.editing_drag_body, originalName), onKeepEditing) {
        SimpleTextButton(onKeepEditing, stringResource(Res.string.editing_keep_editing))
        SimpleTextButton(onDiscardUnsavedChangesAndOpenDrag, stringResource(Res.string.editing_drag_open))
        // The third button is added only while isContentValid is true; otherwise the choice is
        // between keeping the edits and discarding them.
        if (isContentValid) SimpleTextButton(onKeepEditingButSwitchArtists, stringResource(Res.string.editing_drag_save_and_open))
    }
}

/** The save overlaps performances on the same stage: save anyway, or swap an edited one with one of them. */
@Composable
fun EditingConflictsDialog(
    festivalDay: FestivalDay,
    draftViewModel: DraftViewModel,
    uiState: EditorViewUiState.Editing,
    state: EditorActionState.ShowSaveConflictDialog,
    editChanges: DraftEditedChanges,
) {
    val cancel = { draftViewModel.showAction(uiState, EditorActionState.None) }
    EditingDialog(
        stringResource(Res.string.editing_conflict_title),
        stringResource(Res.string.editing_conflict_body, state.conflicts.joinToString("\n") { it.slot(festivalDay.timeFormat) }),
        cancel
    ) {
        SimpleTextButton(cancel, stringResource(Res.string.dialog_cancel))
        // A swap needs an existing performance to trade places with, so a new one (not Edit) can
        // only be saved anyway or cancelled.
        if (uiState.editedPerformance() != null) {
            // Replaces this dialog's state with the swap picker, passing the same conflicts as its
            // candidates.
            SimpleTextButton({ draftViewModel.showAction(uiState, EditorActionState.ShowSwapDialog(state.conflicts)) }, stringResource(Res.string.editing_swap))
        }
        SimpleTextButton(
            { draftViewModel.addArtist(festivalDay, uiState, editChanges, uiState.editedPerformance(), ignoreConflicts = true) },
            stringResource(Res.string.editing_conflict_save_anyway)
        )
    }
}

/** Which performance the edited one swaps places with. */
@Composable
fun EditingSwapsDialog(
    festivalDay: FestivalDay,
    draftViewModel: DraftViewModel,
    uiState: EditorViewUiState.Editing,
    state: EditorActionState.ShowSwapDialog,
) {
    val cancel = { draftViewModel.showAction(uiState, EditorActionState.None) }
    // When no performance is being edited, this returns before anything is drawn, so no dialog
    // appears and the action state stays as it is.
    val original = uiState.editedPerformance() ?: return
    // The body is the edited performance's own slot, so the user sees the original next to every
    // candidate.
    EditingDialog(stringResource(Res.string.editing_swap_title), original.slot(festivalDay.timeFormat), cancel) {
        Column {
            // The candidates are stacked in a Column rather than the FlowRow, so each long slot
            // label takes a full line. Picking one opens the confirmation carrying both
            // performances.
            state.candidates.forEach { candidate ->
                SimpleTextButton(
                    { draftViewModel.showAction(uiState, EditorActionState.ShowSwapConfirmDialog(original, candidate)) },
                    candidate.slot(festivalDay.timeFormat)
                )
            }
            SimpleTextButton(cancel, stringResource(Res.string.dialog_cancel))
        }
    }
}

/** Two performances about to take each other's stage and times. */
@Composable
fun EditingSwapConfirmDialog(
    title: String,
    cancelText: String,
    originalPerformance: DisplayPerformance,
    swapPerformance: DisplayPerformance,
    onCancel: () -> Unit,
    onConfirm: () -> Unit,
) {
    // The caller supplies the title, the cancel text and both callbacks; only the body and the
    // confirm label are fixed here.
    EditingDialog(
        title,
        stringResource(Res.string.editing_swap_confirm_body, originalPerformance.artistName, swapPerformance.artistName),
        onCancel
    ) {
        SimpleTextButton(onCancel, cancelText)
        SimpleTextButton(onConfirm, stringResource(Res.string.editing_swap))
    }
}

/** The next free slot on the stage for the edited performance; a later one can be looked for. */
@Composable
fun EditingFindNextDialog(
    festivalDay: FestivalDay,
    draftViewModel: DraftViewModel,
    uiState: EditorViewUiState.Editing,
    state: EditorActionState.ShowPlaceExistingPerformanceDialog,
) {
    val cancel = { draftViewModel.showAction(uiState, EditorActionState.None) }
    EditingDialog(
        stringResource(Res.string.editing_find_next),
        stringResource(Res.string.editing_find_next_body, slot(state.start, state.end, festivalDay.timeFormat)),
        cancel
    ) {
        SimpleTextButton(cancel, stringResource(Res.string.dialog_cancel))
        // Searching later starts again from the end of the offered slot, so each press moves past
        // the slot just shown: an offered 20:00-21:00 leads to a search from 21:00.
        SimpleTextButton({ draftViewModel.findNextFreeSlot(uiState, state.end) }, stringResource(Res.string.editing_find_next_later))
        SimpleTextButton(
            { draftViewModel.showAction(uiState, EditorActionState.ShowPlaceExistingPerformanceConfirmDialog(state.start, state.end)) },
            stringResource(Res.string.editing_find_next_use)
        )
    }
}

/**
 * Confirms placing the edited performance in the found slot. Unlike its siblings, it takes the
 * festival day and time format from uiState instead of a parameter.
 */
@Composable
fun EditingFindNextConfirmDialog(
    draftViewModel: DraftViewModel,
    uiState: EditorViewUiState.Editing,
    state: EditorActionState.ShowPlaceExistingPerformanceConfirmDialog,
) {
    val cancel = { draftViewModel.showAction(uiState, EditorActionState.None) }
    val timeFormat = uiState.festivalDay.timeFormat
    EditingDialog(
        stringResource(Res.string.editing_move),
        stringResource(Res.string.editing_find_next_confirm_body, uiState.addPerformanceType.artistName(), slot(state.start, state.end, timeFormat)),
        cancel
    ) {
        SimpleTextButton(cancel, stringResource(Res.string.dialog_cancel))
        // Apart from where the festival day comes from, this placePerformance call differs from
        // the duplicate dialog's only by isCopy = false.
        SimpleTextButton(
            { draftViewModel.placePerformance(uiState.festivalDay, uiState, state.start, state.end, isCopy = false) },
            stringResource(Res.string.editing_move)
        )
    }
}

/** A second performance of the artist in the next free slot after this one. */
@Composable
fun EditingDuplicateDialog(
    festivalDay: FestivalDay,
    draftViewModel: DraftViewModel,
    uiState: EditorViewUiState.Editing,
    state: EditorActionState.ShowDuplicatePerformanceDialog,
) {
    val cancel = { draftViewModel.showAction(uiState, EditorActionState.None) }
    EditingDialog(
        stringResource(Res.string.editing_duplicate),
        stringResource(Res.string.editing_duplicate_body, uiState.addPerformanceType.artistName(), slot(state.start, state.end, festivalDay.timeFormat)),
        cancel
    ) {
        SimpleTextButton(cancel, stringResource(Res.string.dialog_cancel))
        // Passing isCopy = true keeps the edited performance where it is and places a copy at
        // start to end.
        SimpleTextButton(
            { draftViewModel.placePerformance(festivalDay, uiState, state.start, state.end, isCopy = true) },
            stringResource(Res.string.editing_duplicate)
        )
    }
}

/**
 * The editor's menu. Duplicate, move and delete act on the stored performance, so they wait until
 * the edits are saved or undone. Close leaves the editor (onClose, else exitEditing asking about
 * unsaved changes).
 */
@Composable
fun EditingDropDownMenu(
    isContentValid: Boolean,
    onClose: (() -> Unit)?,
    draftViewModel: DraftViewModel,
    homeViewModel: HomeViewModel,
    festivalDay: FestivalDay,
    uiState: EditorViewUiState.Editing,
    editChanges: DraftEditedChanges,
) {
    // Remembered across recompositions; it closes on dismiss and whenever an item is picked.
    var isExpanded by remember { mutableStateOf(false) }
    val performance = uiState.editedPerformance()
    // True only when a performance is being edited, isContentValid is false, and editChanges
    // equals the changes rebuilt from addPerformanceType and the festival day. Any change to the
    // form disables the first three items.
    val isStored = performance != null && !isContentValid &&
        editChanges == DraftEditedChanges.from(uiState.addPerformanceType, uiState.festivalDay)
    // Each item is a label, an enabled flag and an action. Close is always added last and is
    // always enabled, so the menu is never empty.
    val items = buildList<Triple<StringResource, Boolean, () -> Unit>> {
        if (performance != null) {
            add(Triple(Res.string.editing_duplicate, isStored) { draftViewModel.findDuplicateSlot(uiState, performance) })
            add(Triple(Res.string.editing_find_next, isStored) { draftViewModel.findNextFreeSlot(uiState, performance.endTime) })
            add(Triple(Res.string.editing_delete, isStored) { draftViewModel.showAction(uiState, EditorActionState.ShowDeleteDialog) })
        }
        add(Triple(Res.string.event_close, true) {
            // onClose?.invoke() yields Unit, never null, so the run block executes only when
            // onClose itself is null.
            onClose?.invoke() ?: run {
                homeViewModel.clearSearch()
                draftViewModel.exitEditing(ExitEditingType.Editing(force = false))
            }
        })
    }
    // The contentDescription is null, so accessibility services get no label for this icon button.
    IconButton(onClick = { isExpanded = true }) {
        Icon(Icons.Default.MoreVert, contentDescription = null, tint = MaterialTheme.customColorsPalette.toolbarIconColors)
    }
    DropdownMenu(expanded = isExpanded, onDismissRequest = { isExpanded = false }) {
        // The menu collapses before the action runs, so an action that opens a dialog does not
        // leave the menu expanded behind it.
        items.forEach { (text, enabled, action) ->
            DropdownMenuItem(enabled = enabled, onClick = { isExpanded = false; action() }) { Text(stringResource(text)) }
        }
    }
}

/**
 * A bare label in the primary text color, with no click handling of its own.
 */
@Composable
fun DraftEditingScreenRestoreLabel() {
    Text(stringResource(Res.string.editing_restore), color = MaterialTheme.customColorsPalette.primaryTextColor)
}
