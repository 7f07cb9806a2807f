/*
 * Switches the editor from Editing back to Explorer. When a plain edit should return to the
 * explorer, it keeps the selected performance and leaves the edited changes alone; otherwise it
 * clears both. Both paths carry over the current conflicts, explorerTimeChangeAmount and
 * gridOrientation.
 */
package ui.screens.draftSchedule.editing

import extensions.doesNotStartWith

import models.DisplayPerformance

import ui.screens.draftSchedule.DraftEditedChanges
import ui.screens.draftSchedule.EditorViewUiState

internal suspend fun EditArtistSubViewModel.exitEditingWork(uiState: EditorViewUiState, exitEditingType: ExitEditingType, displayPerformance: DisplayPerformance?) {
    // This cast is a precondition: calling it from any state other than Editing throws
    // ClassCastException.
    val editingUiState = uiState as EditorViewUiState.Editing
    if (editingUiState.returnBackToExplorerEditingWith && exitEditingType is ExitEditingType.Editing) {
        updateUiState(
            EditorViewUiState.Explorer(
                getUiState().conflicts,
                false,
                selectedDisplayPerformance = displayPerformance?.takeUnless {
                    // Only a performance whose id begins with "PID" stays selected; any other id,
                    // or a null performance, leaves no selection.
                    it.performanceId.doesNotStartWith("PID")
                },
                timeChangeAmount = explorerTimeChangeAmount,
                isPinchZooming = true,
                gridOrientation = gridOrientation
            )
        )
    } else {
        // Only this branch resets the edited changes to NotEditing.
        _editedChanges.value = DraftEditedChanges.NotEditing()
        updateUiState(
            EditorViewUiState.Explorer(
                getUiState().conflicts,
                false,
                timeChangeAmount = explorerTimeChangeAmount,
                gridOrientation = gridOrientation
            )
        )
    }
}
