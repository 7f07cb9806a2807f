package ui.screens.draftSchedule.editing

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ScaffoldState
import androidx.compose.material.TextButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.github.ajalt.colormath.model.RGB
import com.github.ajalt.colormath.extensions.android.composecolor.toComposeColor
import common.isMultiPaneUi
import common.getUiColor
import di.OSPlatform
import extensions.keyboardDismissOnFastSwipeDown
import models.getCustomColorsPalette
import org.koin.compose.koinInject
import ui.screens.FestivalDay
import ui.screens.draftSchedule.AddPerformanceType
import ui.screens.draftSchedule.DraftEditedChanges
import ui.screens.draftSchedule.DraftViewModel
import ui.screens.draftSchedule.EditorActionState
import ui.screens.draftSchedule.EditorViewUiState
import ui.screens.home.HomeViewModel
import ui.screens.home.isKeyboardVisible
import ui.theme.defaultMargin
import ui.theme.halfDefaultMargin
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.dialog_cancel
import myapplication.shared.generated.resources.swap_confirm_dialog_title
import myapplication.shared.generated.resources.swap_drag_confirm_dialog_cancel_button
import myapplication.shared.generated.resources.swap_drag_confirm_dialog_title
import org.jetbrains.compose.resources.stringResource

/**
 * The shared keyboard options are created on first use. These fields move focus to the next field.
 */
val nextTextKeyboardFields: KeyboardOptions by lazy {
    KeyboardOptions(
        autoCorrect = false,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next
    )
}

val emailNextTextKeyboardFields: KeyboardOptions by lazy {
    KeyboardOptions(
        autoCorrect = false,
        keyboardType = KeyboardType.Email,
        imeAction = ImeAction.Next
    )
}

/**
 * The submit field masks input as a password and shows a Go action instead of Next.
 */
val submitTextKeyboardFields: KeyboardOptions by lazy {
    KeyboardOptions(
        autoCorrect = false,
        imeAction = ImeAction.Go,
        keyboardType = KeyboardType.Password
    )
}

/**
 * Editor pane for adding or editing a performance. It shows at most the dialogs matching the
 * current editor action state, then the toolbar row and the form.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun RowScope.AddEditPerformanceScreen(
    uiState: EditorViewUiState.Editing,
    scaffoldState: ScaffoldState,
    constraints: BoxWithConstraintsScope,
    homeViewModel: HomeViewModel,
    draftViewModel: DraftViewModel,
    festivalDay: FestivalDay,
    extraMultiPanePadding: Dp
) {
    val osPlatform = koinInject<OSPlatform>()
    val keyboardController = LocalSoftwareKeyboardController.current
    var isCropOpen by remember { mutableStateOf(false) }

    // The fast swipe-down keyboard dismissal is attached only on iOS, and only while the keyboard
    // is showing.
    val keyboardDismissModifier = if (isKeyboardVisible() && osPlatform is OSPlatform.IOS) {
        Modifier.keyboardDismissOnFastSwipeDown(
            keyboardController = keyboardController,
        )
    } else {
        Modifier
    }

    // Until the flow emits, the edit state is built from the current ui state, so the first frame
    // already shows the performance being added or edited.
    val editChanges by draftViewModel.editedChanges.collectAsStateWithLifecycle(
        DraftEditedChanges.from(uiState.addPerformanceType, uiState.festivalDay)
    )

    // Back is handled here only in single-pane layouts and only while the crop view is closed, so
    // an open crop view keeps the back press for itself. force = false lets the view model decide
    // whether unsaved changes need the discard dialog first.
    BackHandler(!isMultiPaneUi(constraints) && !isCropOpen) {
        homeViewModel.clearSearch()
        draftViewModel.exitEditing(ExitEditingType.Editing(force = false))
    }
    // The stage colour is used only when a stage key is set and a stage with that key exists in
    // the day's list. An empty key or an unknown key falls back to the day's active theme colour.
    val themeColor = if (editChanges.stageKey.isNotEmpty()) {
        festivalDay.stageList.find { stage -> stage.key == editChanges.stageKey }?.color
            ?.let { safeColorStr ->
                RGB(safeColorStr).toComposeColor()
            } ?: festivalDay.activeThemeColor
    } else {
        festivalDay.activeThemeColor
    }

    // Only an Edit passes its displayed performance for comparison. Any other add type passes
    // null.
    val isContentValid = editChanges.isContentSaveable(
        (uiState.addPerformanceType as? AddPerformanceType.Edit)?.displayPerformance,
        festivalDay
    )

    // In multi-pane layouts the editor width is clamped to 100–400 dp. In single-pane layouts it
    // takes the remaining row width through weight. zIndex 3 draws it above its siblings in the
    // row.
    Box(
        modifier = (if (isMultiPaneUi(constraints)) {
            Modifier
                .zIndex(3f)
                .background(color = getUiColor(festivalDay, getCustomColorsPalette(MaterialTheme).toolbarBackground))
                .widthIn(min = 100.dp, max = 400.dp)
        } else {
            Modifier
                .zIndex(3f)
                .background(color = getUiColor(festivalDay, getCustomColorsPalette(MaterialTheme).toolbarBackground))
                .weight(1f)
        }).then(keyboardDismissModifier),
        contentAlignment = Alignment.TopStart
    ) {
        // Keyed on Unit, the snackbar is shown once each time the Error branch enters composition.
        // A new Error message arriving while this branch stays composed does not show a second
        // snackbar.
        if (uiState.editorActionState is EditorActionState.Error) {
            LaunchedEffect(Unit) {
                scaffoldState.snackbarHostState.showSnackbar(uiState.editorActionState.message)
            }
        }
        // The confirm action passes force = true, so the exit is not held back again by the
        // unsaved-changes check.
        if (uiState.editorActionState is EditorActionState.ShowDiscardDialog) {
            EditingDiscardDialog(
                onDiscardUnsavedChangesAndOpenDrafts = {
                    draftViewModel.exitEditing(ExitEditingType.Editing(force = true))
                },
                onCancelDiscardUnsavedChangesAndOpenDrafts = {
                    draftViewModel.cancelExitEditing(uiState)
                }
            )
        }
        // Three outcomes: drop the edits and open the dragged item, keep editing as is, or save
        // the current edits and continue with the dragged changes and the matching performance.
        if (uiState.editorActionState is EditorActionState.ShowKeepOrDiscardDragDialog) {
            EditingDragDropDiscardDialog(
                isContentValid = isContentValid,
                originalName = uiState.addPerformanceType.artistName(),
                onDiscardUnsavedChangesAndOpenDrag = {
                    draftViewModel.onDiscardUnsavedChangesAndOpenDrag(
                        uiState,
                        uiState.editorActionState
                    )
                },
                onKeepEditing = {
                    draftViewModel.onKeepEditing(uiState)
                },
                onKeepEditingButSwitchArtists = {
                    draftViewModel.addArtist(
                        festivalDay = festivalDay,
                        uiState = uiState,
                        changes = editChanges,
                        performance = (uiState.addPerformanceType as? AddPerformanceType.Edit)?.displayPerformance,
                        addPerformanceType = AddPerformanceType.EditWithDragChanges(
                            uiState.editorActionState.draggedChanges,
                            uiState.editorActionState.matchingPerformance
                        )
                    )
                }
            )
        }
        if (uiState.editorActionState is EditorActionState.ShowSaveConflictDialog) {
            EditingConflictsDialog(festivalDay, draftViewModel, uiState, uiState.editorActionState, editChanges)
        }
        if (uiState.editorActionState is EditorActionState.ShowPlaceExistingPerformanceDialog) {
            EditingFindNextDialog(festivalDay, draftViewModel, uiState, uiState.editorActionState)
        }
        if (uiState.editorActionState is EditorActionState.ShowDuplicatePerformanceDialog) {
            EditingDuplicateDialog(festivalDay, draftViewModel, uiState, uiState.editorActionState)
        }
        if (uiState.editorActionState is EditorActionState.ShowPlaceExistingPerformanceConfirmDialog) {
            EditingFindNextConfirmDialog(draftViewModel, uiState, uiState.editorActionState)
        }
        if (uiState.editorActionState is EditorActionState.ShowSwapDialog) {
            EditingSwapsDialog(festivalDay, draftViewModel, uiState, uiState.editorActionState)
        }
        // Both swap confirmations share this dialog and the same callbacks. Only the title and the
        // cancel label differ.
        if (uiState.editorActionState is EditorActionState.ShowSwapConfirmDialog) {
            EditingSwapConfirmDialog(
                stringResource(Res.string.swap_confirm_dialog_title),
                stringResource(Res.string.dialog_cancel),
                originalPerformance = uiState.editorActionState.originalPerformance,
                swapPerformance = uiState.editorActionState.swapPerformance,
                {
                    draftViewModel.cancelConfirmSwap(uiState, uiState.editorActionState)
                },
                {
                    draftViewModel.confirmSwap(uiState, uiState.editorActionState)
                }
            )
        }
        if (uiState.editorActionState is EditorActionState.ShowDragSwapConfirmDialog) {
            EditingSwapConfirmDialog(
                stringResource(Res.string.swap_drag_confirm_dialog_title),
                stringResource(Res.string.swap_drag_confirm_dialog_cancel_button),
                originalPerformance = uiState.editorActionState.originalPerformance,
                swapPerformance = uiState.editorActionState.swapPerformance,
                {
                    draftViewModel.cancelConfirmSwap(uiState, uiState.editorActionState)
                },
                {
                    draftViewModel.confirmSwap(uiState, uiState.editorActionState)
                }
            )
        }
        // This overload of EditingDiscardDialog takes the delete state, unlike the unsaved-changes
        // one above.
        if (uiState.editorActionState is EditorActionState.ShowDeleteDialog) {
            EditingDiscardDialog(festivalDay, draftViewModel, uiState, uiState.editorActionState)
        }
        Column(
            modifier = Modifier,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The row height is extraMultiPanePadding, and the vertical padding sits inside that
            // height.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    // Swallows taps on the toolbar row
                    .clickable(interactionSource = null, indication = null, onClick = {})
                    .height(extraMultiPanePadding)
                    .padding(
                        start = defaultMargin,
                        top = halfDefaultMargin,
                        end = defaultMargin,
                        bottom = halfDefaultMargin
                    ),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // While processing, the progress bar replaces the action buttons, so a save or
                // restore cannot be started twice from here.
                if (uiState.processingState() is EditorActionState.Processing) {
                    LinearProgressIndicator(
                        modifier = Modifier.fillMaxWidth(),
                        color = themeColor,
                        trackColor = getCustomColorsPalette(colors = MaterialTheme).toolbarIconColors
                    )
                } else if (uiState.addPerformanceType.isDeleted() && uiState.addPerformanceType is AddPerformanceType.Edit) {
                    TextButton(
                        onClick = {
                            draftViewModel.restoreArtist(
                                festivalDay = festivalDay,
                                uiState,
                                performance = (uiState.addPerformanceType as AddPerformanceType.Edit).displayPerformance
                            )
                        },
                        modifier = Modifier.width(150.dp),
                        colors = ButtonDefaults.buttonColors(
                            backgroundColor = getCustomColorsPalette(colors = MaterialTheme).artistBackgroundColor
                        )
                    ) {
                        DraftEditingScreenRestoreLabel()
                    }
                } else {
                    SaveButton(isContentValid, draftViewModel, festivalDay, uiState, editChanges)
                    Box(contentAlignment = Alignment.TopStart) {
                        EditingDropDownMenu(isContentValid, null, draftViewModel, homeViewModel, festivalDay, uiState, editChanges)
                    }
                }
            }
            // The content reports when the crop view opens or closes, which switches the back
            // handler above off or on.
            AddEditPerformanceScreenContent(
                editChanges,
                scaffoldState,
                homeViewModel,
                draftViewModel,
                festivalDay,
                uiState.addPerformanceType,
                themeColor,
                onCropOpenChange = { isCropOpen = it },
            )
        }
    }
}
