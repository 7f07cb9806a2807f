/*
 * Renders the editor pane for adding or editing one performance of a draft festival schedule.
 * AddEditPerformanceScreen collects the pending DraftEditedChanges from DraftViewModel and derives
 * the theme colour and save validity from them. It then shows whichever dialog the current
 * EditorActionState calls for and draws a toolbar with a progress bar, a restore button or a save
 * button. Below the toolbar, AddEditPerformanceScreenContent computes the time-range errors and
 * hands off to EditPerformanceContent, which lays out the image, name, stage, times, description,
 * genres and social links. Each field edit passes the current changes snapshot and the new value
 * to a view-model method, and the screen redraws from the next snapshot the view model emits.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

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
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button as M3Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.PlainTooltip
import androidx.compose.material3.Text as M3Text
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.rememberTooltipState
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import common.getSavePerformanceShortcut
import kotlinx.coroutines.delay
import myapplication.shared.generated.resources.editing_save
import myapplication.shared.generated.resources.incorrect_image_content_hint
import myapplication.shared.generated.resources.incorrect_image_format_hint
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.ScrollState
import androidx.compose.material.TextFieldColors
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import coil3.PlatformContext
import coil3.compose.AsyncImage
import coil3.compose.LocalPlatformContext
import coil3.request.ImageRequest
import di.CroppableImage
import di.DragAndDropBox
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import models.DisplayPerformance
import models.customColorsPalette
import org.jetbrains.compose.resources.StringResource
import androidx.compose.material.Button
import myapplication.shared.generated.resources.editing_social_label
import myapplication.shared.generated.resources.editing_social_placeholder
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material3.TooltipScope
import androidx.compose.runtime.State
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.offset
import androidx.compose.ui.unit.sp
import extensions.toDisplayTime
import kotlinx.datetime.LocalDate
import myapplication.shared.generated.resources.editing_end
import myapplication.shared.generated.resources.editing_start
import ui.elements.DateRangeDropDowns
import ui.elements.EditClockSelectionMode
import ui.elements.EditClockType
import ui.elements.SpacerHeight
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.verticalScroll
import com.attafitamim.krop.core.crop.AspectRatio
import extensions.moveFocusOnTab
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.plus
import myapplication.shared.generated.resources.edit_image_name_artist
import myapplication.shared.generated.resources.editing_artist_name_hint
import myapplication.shared.generated.resources.editing_artist_name_title
import myapplication.shared.generated.resources.editing_description_hint
import myapplication.shared.generated.resources.editing_description_title
import myapplication.shared.generated.resources.editing_genre_hint
import myapplication.shared.generated.resources.editing_genre_title
import myapplication.shared.generated.resources.editing_pick_image_empty
import myapplication.shared.generated.resources.editing_pick_image_not_empty
import myapplication.shared.generated.resources.editing_stage_title
import ui.elements.ClockDialog
import ui.elements.OutlinedDropDown
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.heightIn
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.text.style.TextAlign
import coil3.request.crossfade
import myapplication.shared.generated.resources.editing_social_add_another_button
import ui.screens.drawer.pxToDp
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.TooltipState
import androidx.compose.ui.graphics.ColorFilter
import di.browseUrl
import myapplication.shared.generated.resources.editing_delete
import myapplication.shared.generated.resources.editing_invalid_url
import ui.screens.profile.SocialIcons
import androidx.compose.animation.Crossfade
import androidx.compose.material.DropdownMenu
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.foundation.hoverable
import org.jetbrains.compose.resources.getString

/**
 * Built on first access and then shared. It gives a text keyboard with autocorrect off, whose IME
 * action moves focus to the next field. The artist name and genre fields use it.
 */
val nextTextKeyboardFields: KeyboardOptions by lazy {
    KeyboardOptions(
        autoCorrect = false,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next
    )
}

/**
 * Same settings as nextTextKeyboardFields, but with the email keyboard layout.
 */
val emailNextTextKeyboardFields: KeyboardOptions by lazy {
    KeyboardOptions(
        autoCorrect = false,
        keyboardType = KeyboardType.Email,
        imeAction = ImeAction.Next
    )
}

/**
 * Autocorrect off, Go as the IME action and the password keyboard type; like the other two, it is
 * built lazily once.
 */
val submitTextKeyboardFields: KeyboardOptions by lazy {
    KeyboardOptions(
        autoCorrect = false,
        imeAction = ImeAction.Go,
        keyboardType = KeyboardType.Password
    )
}

/**
 * Top-level editor pane. It is a RowScope extension because the single-pane layout uses weight(1f)
 * to take the rest of the row, while multi-pane mode caps the width between 100 and 400 dp
 * instead. Every dialog is drawn inside the same Box before the content column, and each is chosen
 * by the type of uiState.editorActionState.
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
    // The platform is injected so that the swipe-to-dismiss keyboard modifier below is applied on
    // iOS only.
    val osPlatform = koinInject<OSPlatform>()
    val keyboardController = LocalSoftwareKeyboardController.current
    // The image cropper sets this flag through the isCropOpen lambda passed down the tree, so the
    // back handler below stays off while the crop UI is showing. It is held with plain remember,
    // so it resets if this screen leaves composition.
    var isCropOpen by remember { mutableStateOf(false) }

    // Chosen again on each recomposition. The pane gets keyboard dismissal on a fast downward
    // swipe only when the software keyboard is visible and the platform is iOS; otherwise the bare
    // Modifier adds nothing.
    val keyboardDismissModifier = if (isKeyboardVisible() && osPlatform is OSPlatform.IOS) {
        Modifier.keyboardDismissOnFastSwipeDown(
            keyboardController = keyboardController,
        )
    } else {
        Modifier
    }

    // Until the view model's flow emits, the screen shows changes built from the add type and
    // festival day in uiState, so the fields are filled on the first frame. Collection pauses
    // while the lifecycle is below its active state.
    val editChanges by draftViewModel.editedChanges.collectAsStateWithLifecycle(
        DraftEditedChanges.from(uiState.addPerformanceType, uiState.festivalDay)
    )

    // Back is handled only in single-pane mode and only while no crop is open. The handler clears
    // the search before exiting with force = false, whereas confirming the discard dialog passes
    // force = true.
    BackHandler(!constraints.isMultiPaneUi() && !isCropOpen) {
        homeViewModel.clearSearch()
        draftViewModel.exitEditing(ExitEditingType.Editing(force = false))
    }
    // The stage colour wins when a stage is picked and that stage has a colour string. A blank
    // key, a key matching no stage or a null colour all fall back to activeThemeColor. Example: a
    // stageKey matching a stage whose color is "#FF0000" gives red, and a stageKey with no
    // matching stage gives activeThemeColor.
    val themeColor = if (editChanges.stageKey.isNotEmpty()) {
        festivalDay.stageList.find { stage -> stage.key == editChanges.stageKey }?.color
            ?.let { safeColorStr ->
                RGB(safeColorStr).toComposeColor()
            } ?: festivalDay.activeThemeColor
    } else {
        festivalDay.activeThemeColor
    }

    // The original performance is passed only for the Edit add type; every other type passes null.
    // The result enables Save and is also handed to the drag-discard dialog and the overflow menu.
    val isContentValid = editChanges.isContentSaveable(
        (uiState.addPerformanceType as? AddPerformanceType.Edit)?.displayPerformance,
        festivalDay
    )

    // zIndex 3 draws the pane above siblings it overlaps. keyboardDismissModifier is appended
    // after the if/else, so both width branches get it.
    Box(
        modifier = (if (constraints.isMultiPaneUi()) {
            Modifier
                .zIndex(3f)
                .background(color = getUiColor(festivalDay, MaterialTheme.customColorsPalette.toolbarBackground))
                .widthIn(min = 100.dp, max = 400.dp)
        } else {
            Modifier
                .zIndex(3f)
                .background(color = getUiColor(festivalDay, MaterialTheme.customColorsPalette.toolbarBackground))
                .weight(1f)
        }).then(keyboardDismissModifier),
        contentAlignment = Alignment.TopStart
    ) {
        // LaunchedEffect keyed on Unit runs once each time this branch enters composition. A new
        // Error message that arrives while the state stays Error shows no new snackbar until the
        // state leaves Error and comes back.
        if (uiState.editorActionState is EditorActionState.Error) {
            LaunchedEffect(Unit) {
                // showSnackbar suspends until the snackbar is dismissed. Leaving the Error branch
                // cancels the effect, which also takes the snackbar down.
                scaffoldState.snackbarHostState.showSnackbar(uiState.editorActionState.message)
            }
        }
        // Discarding exits with force = true, and cancelling hands the current uiState to
        // cancelExitEditing.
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
        // Offers three choices when a drag happens during editing: drop the edits and follow the
        // drag, keep editing as before, or call addArtist with the current changes. In the last
        // case the add type is replaced by EditWithDragChanges, which carries the dragged changes
        // and the matching performance. isContentValid and the original artist name are passed in
        // for the dialog to use.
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
                        originalPerformance = (uiState.addPerformanceType as? AddPerformanceType.Edit)?.displayPerformance,
                        addPerformanceType = AddPerformanceType.EditWithDragChanges(
                            uiState.editorActionState.draggedChanges,
                            uiState.editorActionState.matchingPerformance
                        )
                    )
                }
            )
        }
        // Unlike the find-next, duplicate, swap and delete dialogs, the conflict dialog also
        // receives the live editChanges.
        if (uiState.editorActionState is EditorActionState.ShowSaveConflictDialog) {
            EditingConflictsDialog(festivalDay, draftViewModel, uiState, uiState.editorActionState, editChanges)
        }
        if (uiState.editorActionState is EditorActionState.ShowPlaceExistingPerformanceDialog) {
            EditingFindNextDialog(festivalDay, draftViewModel, uiState, uiState.editorActionState)
        }
        if (uiState.editorActionState is EditorActionState.ShowDuplicatePerformanceDialog) {
            EditingDuplicateDialog(festivalDay, draftViewModel, uiState, uiState.editorActionState)
        }
        // The confirm step of find-next takes no festivalDay, only the view model, uiState and the
        // confirm state.
        if (uiState.editorActionState is EditorActionState.ShowPlaceExistingPerformanceConfirmDialog) {
            EditingFindNextConfirmDialog(draftViewModel, uiState, uiState.editorActionState)
        }
        if (uiState.editorActionState is EditorActionState.ShowSwapDialog) {
            EditingSwapsDialog(festivalDay, draftViewModel, uiState, uiState.editorActionState)
        }
        // The plain swap and the drag swap below both use EditingSwapConfirmDialog with the same
        // cancelConfirmSwap and confirmSwap callbacks; only the title and cancel-button strings
        // differ. Those two strings are passed by position before the named performances.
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
        // Drag variant of the swap confirmation, with its own title and cancel label.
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
        if (uiState.editorActionState is EditorActionState.ShowDeleteDialog) {
            EditingDeleteDialog(festivalDay, draftViewModel, uiState, uiState.editorActionState)
        }
        Column(
            modifier = Modifier,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The toolbar's height is fixed at extraMultiPanePadding, so the padding values fit
            // inside that height instead of adding to it.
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
                // The toolbar has three states: a progress bar while processing, Restore for a
                // deleted performance being edited, and otherwise Save plus the overflow menu. The
                // Edit check in the second branch also smart-casts addPerformanceType, so
                // displayPerformance can be read in the restore click.
                if (uiState.processingState() is EditorActionState.Processing) {
                    LinearProgressIndicator(
                        modifier = Modifier.fillMaxWidth(),
                        color = themeColor,
                        trackColor = MaterialTheme.customColorsPalette.toolbarIconColors
                    )
                } else if (uiState.addPerformanceType.isDeleted() && uiState.addPerformanceType is AddPerformanceType.Edit) {
                    // Restore passes the performance held by the Edit type. No Save button is
                    // shown while the performance is deleted.
                    TextButton(
                        onClick = {
                            draftViewModel.restoreArtist(
                                festivalDay = festivalDay,
                                uiState,
                                performance = uiState.addPerformanceType.displayPerformance
                            )
                        },
                        modifier = Modifier.width(150.dp),
                        colors = ButtonDefaults.buttonColors(
                            backgroundColor = MaterialTheme.customColorsPalette.artistBackgroundColor
                        )
                    ) {
                        DraftEditingScreenRestoreLabel()
                    }
                } else {
                    // Save and the menu share isContentValid and the same editChanges snapshot.
                    // The menu receives null as its second argument.
                    SaveButton(isContentValid, draftViewModel, festivalDay, uiState, editChanges)
                    Box(contentAlignment = Alignment.TopStart) {
                        EditingDropDownMenu(isContentValid, null, draftViewModel, homeViewModel, festivalDay, uiState, editChanges)
                    }
                }
            }
            // isCropOpen is passed as a setter lambda, so the crop UI deep inside EditableImage
            // can change the flag held in this composable.
            AddEditPerformanceScreenContent(
                editChanges,
                scaffoldState,
                homeViewModel,
                draftViewModel,
                festivalDay,
                uiState.addPerformanceType,
                themeColor,
                isCropOpen = { isCropOpen = it },
            )
        }
    }
}

/**
 * Save calls addArtist with the current changes, with the original performance only for Edit, and
 * with artistNewDetailsFound = null. The tooltip shows the platform's save shortcut text from
 * getSavePerformanceShortcut.
 */
@Composable
private fun SaveButton(
    isContentValid: Boolean,
    draftViewModel: DraftViewModel,
    festivalDay: FestivalDay,
    uiState: EditorViewUiState.Editing,
    editChangesUiState: DraftEditedChanges,
) {
    ToolTipButton(
        modifier = Modifier.width(150.dp),
        isEnabled = isContentValid,
        buttonText = stringResource(Res.string.editing_save),
        tooltipText = getSavePerformanceShortcut(festivalDay.platform),
        onClick = {
            with(draftViewModel) {
                addArtist(
                    festivalDay = festivalDay,
                    uiState = uiState,
                    changes = editChangesUiState,
                    originalPerformance = (uiState.addPerformanceType as? AddPerformanceType.Edit)?.displayPerformance,
                    artistNewDetailsFound = null
                )
            }
        }
    )
}

/**
 * Material 3 button whose tooltip text appears only after the pointer has hovered over it for 700
 * ms. The button and the hover tracking share one MutableInteractionSource, so hover reported by
 * the button drives isHovered.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ToolTipButton(
    modifier: Modifier,
    isEnabled: Boolean,
    buttonText: String,
    tooltipText: String,
    onClick: () -> Unit
) {
    val roundedShape = remember { RoundedCornerShape(8.dp) }
    // The tooltip state is non-persistent, so the TooltipBox dismisses the tooltip on its own. The
    // isShowToolTip flag only decides whether the tooltip has any content to show.
    val tooltipState = rememberTooltipState(isPersistent = false)
    val interactionSource = remember { MutableInteractionSource() }
    val isHovered by interactionSource.collectIsHoveredAsState()
    // Set only by the LaunchedEffect below; true means the hover delay has run out while the
    // pointer was still over the button.
    var isShowToolTip by remember { mutableStateOf(false) }

    // Show the tooltip only after the pointer has rested on the button for a moment.
    LaunchedEffect(isHovered) {
        // The effect restarts on every change of isHovered. Leaving the button before 700 ms
        // cancels the pending delay, so the flag never turns true. Example: a 400 ms hover shows
        // no tooltip, while an 800 ms hover shows it until the pointer leaves.
        if (isHovered) {
            delay(700)
            isShowToolTip = true
        } else {
            isShowToolTip = false
        }
    }

    TooltipBox(
        positionProvider = TooltipDefaults.rememberPlainTooltipPositionProvider(),
        tooltip = {
            if (isShowToolTip) {
                // The clip and the tooltip shape use the same remembered 8 dp rounded shape, so
                // the background and the clip edges line up.
                PlainTooltip(
                    modifier = Modifier
                        .clip(roundedShape),
                    shape = roundedShape
                ) {
                    M3Text(tooltipText)
                }
            }
        },
        state = tooltipState,
    ) {
        M3Button(
            modifier = modifier,
            interactionSource = interactionSource,
            enabled = isEnabled,
            onClick = onClick
        ) {
            // Long labels are cut to one line with an ellipsis, because callers fix the button
            // width, at 150 dp in the case of Save.
            M3Text(
                buttonText,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}

/**
 * Computes what the form needs from the whole snapshot: text field colours, time-range errors, and
 * the scroll and clock state. It passes all of this down and keeps no edit state of its own.
 */
@Composable
fun AddEditPerformanceScreenContent(
    editChangesUiState: DraftEditedChanges,
    scaffoldState: ScaffoldState,
    homeViewModel: HomeViewModel,
    viewModel: DraftViewModel,
    festivalDay: FestivalDay,
    addPerformanceType: AddPerformanceType,
    themeColor: Color,
    isCropOpen: (Boolean) -> Unit
) {
    // This scope lasts as long as the composable does; image-error snackbars are launched in it.
    val scope = rememberCoroutineScope()
    val displayPerformance: DisplayPerformance? = (addPerformanceType as? AddPerformanceType.Edit)?.displayPerformance
    // Only an Edit of a performance that is already deleted locks the fields. New performances are
    // not locked here.
    val isDeleted = displayPerformance != null &&  displayPerformance.isDeleted
    // One colour set is used for every field. The focused border and label take the stage or
    // festival theme colour, and the background is the toolbar colour at half alpha.
    val textFieldColors = TextFieldDefaults.outlinedTextFieldColors(
        textColor = MaterialTheme.customColorsPalette.primaryTextColor,
        backgroundColor = MaterialTheme.customColorsPalette.toolbarBackground.copy(alpha = 0.5f),
        cursorColor = MaterialTheme.customColorsPalette.secondaryTextColor,
        focusedBorderColor = themeColor,
        unfocusedBorderColor = MaterialTheme.customColorsPalette.primaryTextColor,
        trailingIconColor = MaterialTheme.customColorsPalette.primaryTextColor,
        focusedLabelColor = themeColor,
        unfocusedLabelColor = MaterialTheme.customColorsPalette.secondaryTextColor,
        placeholderColor = MaterialTheme.customColorsPalette.secondaryTextColor
    )
    // LocalTime rejects an hour outside 0..23 or a minute outside 0..59, so the changes must hold
    // values in those ranges or composition throws.
    val startTime = LocalDateTime(editChangesUiState.startDay, LocalTime(editChangesUiState.startHour, editChangesUiState.startMinute))
    val endTime = LocalDateTime(editChangesUiState.endDay, LocalTime(editChangesUiState.endHour, editChangesUiState.endMinute))
    // The start range is invalid when the start is not strictly before the end, or when it is
    // before the festival day's start. Example: a start and end both at 22:00 on the same day give
    // startTime >= endTime, so the range is invalid. A start at 23:30 with an end at 01:00 the
    // next day is valid, as long as that start is not before festivalDay.startTime.
    val isInvalidStartDateRange = startTime >= endTime || startTime < festivalDay.startTime
    // End validity is decided by DraftEditedChanges against the festival start, not by a
    // comparison made here.
    val isInvalidEndTime = editChangesUiState.isEndTimeFrameInvalid(festivalDay.startTime)
    // Scroll and clock state start fresh for each edited performance
    val scrollState = key(displayPerformance) { rememberScrollState() }
    // null hides the clock dialog; a Start or End value opens it for that end of the range and
    // that selection mode. The state is keyed on displayPerformance, so switching to another
    // performance closes any open clock.
    val isShowClock = remember(displayPerformance) { mutableStateOf<EditClockType?>(null) }
    // BoxWithConstraints gives EditPerformanceContent its BoxWithConstraintsScope receiver, which
    // is forwarded to the clock dialog.
    BoxWithConstraints {
        EditPerformanceContent(
            isShowClock = isShowClock,
            editChangesUiState = editChangesUiState,
            festivalDay = festivalDay,
            homeViewModel = homeViewModel,
            viewModel = viewModel,
            scrollState = scrollState,
            isDeleted = isDeleted,
            textFieldColors = textFieldColors,
            themeColor = themeColor,
            isCropOpen = isCropOpen,
            scope = scope,
            scaffoldState = scaffoldState,
            isInvalidStartDateRange = isInvalidStartDateRange,
            isInvalidEndTime = isInvalidEndTime,
        )
    }
}

/**
 * Adapts the image picker to this screen. DragAndDropBox reports errors as
 * ArtistImageLoadingErrorType values, which are mapped to hint string resources for the caller to
 * show, and a picked image is forwarded as it is. editableImageContent draws the image itself.
 */
@Composable
fun EditableImage(
    isShowImageDeleteIcon: Boolean,
    imageTypeName: StringResource,
    imageType: ImageType,
    imageSize: ImageSize? = ImageSize.Small,
    themeColor: Color,
    noImageMessage: StringResource,
    withImageMessage: StringResource,
    croppableImage: CroppableImage,
    contentScale: ContentScale? = ContentScale.FillWidth,
    isCropOpen: (Boolean) -> Unit,
    onImageError: (StringResource) -> Unit,
    onImageUpdated: (ImageType) -> Unit,
) {
    val context = LocalPlatformContext.current
    // Remembered per onImageError, so DragAndDropBox receives the same lambda across
    // recompositions until the caller passes a new callback. IncorrectFormat maps to the format
    // hint and IncorrectContent to the content hint.
    val onImageErrorLocal = remember(onImageError) {
        { type: ArtistImageLoadingErrorType ->
            when (type) {
                is ArtistImageLoadingErrorType.IncorrectFormat -> onImageError(Res.string.incorrect_image_format_hint)
                is ArtistImageLoadingErrorType.IncorrectContent -> onImageError(Res.string.incorrect_image_content_hint)
            }
        }
    }
    // Keyed the same way as the error wrapper; the image type reaches onImageUpdated without
    // changes.
    val onImageUpdatedLocal = remember(onImageUpdated) {
        { newImage: ImageType ->
            onImageUpdated(newImage)
        }
    }
    DragAndDropBox(
        isShowImageDeleteIcon = isShowImageDeleteIcon,
        noImageMessage = noImageMessage,
        withImageMessage = withImageMessage,
        imageTypeName = imageTypeName,
        imageType = imageType,
        imageSize = imageSize,
        themeColor = themeColor,
        croppableImage = croppableImage,
        isCropOpen = isCropOpen,
        onImageError = onImageErrorLocal,
        onImageUpdated = onImageUpdatedLocal
    ) {
        // A null contentScale falls back to FillWidth, which is also the default.
        editableImageContent(
            imageType = imageType,
            context = context,
            contentScale = contentScale ?: ContentScale.FillWidth
        )
    }
}

// Social links editor: one field per existing social, plus a field and a button for adding a new one.
@Composable
fun SocialsEditor(
    textFieldColors: TextFieldColors,
    isDeleted: Boolean,
    newSocial: String,
    socialList: List<String>,
    onNewSocial: (String) -> Unit,
    addNewSocialToList: () -> Unit,
    onUpdateSocial: (String, Int) -> Unit,
    onDeleteSocial: (Int) -> Unit,
) {
    // Whether the pending link is valid decides both if the add button is enabled and how its
    // label is coloured.
    val isNewSocialValid = ValidUrlType.from(newSocial) is ValidUrlType.Valid

    // One field per existing link. The remembered lambdas are keyed on the index as well as the
    // callback, so after a delete shifts positions each field still edits and deletes its own
    // current index. The delete lambda ignores the text the menu passes and deletes by index only.
    socialList.forEachIndexed { index, social ->
        LinkTextField(
            isExistingLink = true,
            textFieldColors = textFieldColors,
            isDeleted = isDeleted,
            social = social,
            onValueChanged = remember(onUpdateSocial, index) {
                { value ->
                    onUpdateSocial(value, index)
                }
            },
            onTrailingActionClicked = remember(onDeleteSocial, index) {
                { onDeleteSocial(index) }
            },
            label = Res.string.editing_social_label,
            placeHolder = Res.string.editing_social_placeholder,
        )
    }
    // Field for the link being typed. Pressing Done runs addNewSocialToList only when the text is
    // a valid URL, by way of onSocialKeyboardGo. The trailing add icon passes the current text
    // back through onNewSocial.
    LinkTextField(
        isExistingLink = false,
        textFieldColors = textFieldColors,
        social = newSocial,
        isDeleted = isDeleted,
        onValueChanged = remember(onNewSocial) { { value -> onNewSocial(value) } },
        label = Res.string.editing_social_label,
        placeHolder = Res.string.editing_social_placeholder,
        onTrailingActionClicked = remember(onNewSocial) { { value -> onNewSocial(value) } },
        onKeyboardGoPressed = addNewSocialToList,
    )

    // Enabled only while the pending link is valid. When disabled, the button keeps the toolbar
    // colour at 25% alpha.
    Button(
        onClick = addNewSocialToList,
        modifier = Modifier.fillMaxWidth(),
        enabled = isNewSocialValid,
        colors = ButtonDefaults.buttonColors(
            backgroundColor = MaterialTheme.customColorsPalette.toolbarBackground,
            disabledBackgroundColor = MaterialTheme.customColorsPalette.toolbarBackground.copy(.25f)
        )
    ) {
        addAnotherSocialText(isNewSocialValid)
    }
}

/**
 * Single-line field for one link, with a URL status icon and a trailing action built by
 * linkTextFieldTrailing. The tooltip state, shape and overflow-menu state are remembered per
 * field, so each link has its own menu and tooltip.
 */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun LinkTextField(
    isDeleted: Boolean,
    textFieldColors: TextFieldColors,
    social: String,
    isExistingLink: Boolean,
    label: StringResource,
    placeHolder: StringResource,
    onValueChanged: (String) -> Unit,
    onTrailingActionClicked: (String) -> Unit,
    onKeyboardGoPressed: (() -> Unit)? = null,
){
    // Persistent, so the invalid-URL tooltip stays up until it is dismissed instead of timing out.
    val tooltipState = rememberTooltipState(isPersistent = true)
    val roundedShape = remember{RoundedCornerShape(8.dp)}
    val overFlowExpanded = remember{mutableStateOf(false)}
    // Disabled when the performance is deleted. The first KeyboardActions parameter is onDone,
    // which matches ImeAction.Done. That action is remembered again whenever the text or the
    // callback changes, so the URL check always sees the current text.
    TextField(
        value = social,
        onValueChange = onValueChanged,
        modifier = Modifier.fillMaxWidth().padding(0.dp,0.dp,0.dp, defaultMargin),
        enabled = !isDeleted,
        label = { linkTextFieldLabel(label) },
        placeholder = { linkTextFieldPlaceholder(placeHolder) },
        trailingIcon = { linkTextFieldTrailing(social, isExistingLink, onTrailingActionClicked, tooltipState, roundedShape, overFlowExpanded, isDeleted) },
        keyboardOptions = KeyboardOptions(autoCorrect = false, keyboardType = KeyboardType.Text, imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(remember<KeyboardActionScope.() -> Unit>(social, onKeyboardGoPressed){{ onSocialKeyboardGo(social, onKeyboardGoPressed)}},),
        singleLine = true,
        colors = textFieldColors)
}

// Reads the delegated edit changes state of the add/edit performance screen.
private fun addEditPerformanceScreenEditChanges(editChangesUiState: State<DraftEditedChanges>): DraftEditedChanges {
    return editChangesUiState.value
}

private fun setCropOpen(isCropOpen: MutableState<Boolean>, isOpen: Boolean) {
    isCropOpen.value = isOpen
}

// Recomposes the add/edit performance screen with the same arguments.
@Composable
private fun addEditPerformanceScreenUpdate(
    rowScope: RowScope,
    uiState: EditorViewUiState.Editing,
    scaffoldState: ScaffoldState,
    constraints: BoxWithConstraintsScope,
    homeViewModel: HomeViewModel,
    draftViewModel: DraftViewModel,
    festivalDay: FestivalDay,
    extraMultiPanePadding: Dp,
) {
    rowScope.AddEditPerformanceScreen(
        uiState,
        scaffoldState,
        constraints,
        homeViewModel,
        draftViewModel,
        festivalDay,
        extraMultiPanePadding
    )
}

// Recomposes the save button with the same arguments.
@Composable
private fun saveButtonUpdate(
    isContentValid: Boolean,
    draftViewModel: DraftViewModel,
    festivalDay: FestivalDay,
    uiState: EditorViewUiState.Editing,
    editChangesUiState: DraftEditedChanges,
) {
    SaveButton(isContentValid, draftViewModel, festivalDay, uiState, editChangesUiState)
}

private fun isHovered(isHovered: State<Boolean>): Boolean {
    return isHovered.value
}

private fun toolTipVisible(isShowToolTip: MutableState<Boolean>): Boolean {
    return isShowToolTip.value
}

private fun setShowToolTip(isShowToolTip: MutableState<Boolean>, isShown: Boolean) {
    isShowToolTip.value = isShown
}

/**
 * Draws the tooltip text on a rounded box in the pager background colour, and only while the shown
 * flag is true.
 */
@Composable
private fun toolTipContent(
    roundedShape: RoundedCornerShape,
    isShowToolTip: MutableState<Boolean>,
    tooltipText: String,
    tooltipBox: TooltipScope
) {
    if (toolTipVisible(isShowToolTip)) {
        Box(
            modifier = Modifier
                .background(
                    color = MaterialTheme.customColorsPalette.pagerBackgroundColor,
                    shape = roundedShape
                )
                .padding(8.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                text = tooltipText,
                color = MaterialTheme.customColorsPalette.primaryTextColor
            )
        }
    }
}

/**
 * Start and end rows for the performance. A date change goes to the view model at once, while a
 * tap on an hour or a minute only sets isShowClock. That opens the shared clock dialog in
 * EditPerformanceContent for that end and mode.
 */
@Composable
private fun AnimatedVisibilityScope.PerformanceTimeRangeFields(
    festivalDay: FestivalDay,
    isInvalidStartDateRange: Boolean,
    validDateList: List<LocalDate>,
    editChangesUiState: DraftEditedChanges,
    homeViewModel: HomeViewModel,
    viewModel: DraftViewModel,
    isShowClock: MutableState<EditClockType?>,
    isDeleted: Boolean,
    textFieldColors: TextFieldColors,
    isInvalidEndTime: Boolean,
) {
    // animateEnterExit ties this column to the enclosing AnimatedVisibility, so it animates in and
    // out along with the stage selection.
    Column(
        modifier = Modifier.animateEnterExit(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The start row is flagged by isInvalidStartDateRange and the end row by isInvalidEndTime.
        // The date lambda is remembered again whenever editChangesUiState changes, because it
        // passes that snapshot to the view model and a stale copy would send old values.
        DateRangeDropDowns(
            timeFormat = festivalDay.timeFormat,
            isInvalidDateRange = isInvalidStartDateRange,
            dayPrefix = stringResource(Res.string.editing_start),
            validDateList = validDateList,
            date = editChangesUiState.startDay,
            hour = editChangesUiState.startHour,
            minute = editChangesUiState.startMinute,
            dateSelected = remember(
                homeViewModel,
                editChangesUiState,
                viewModel,
                festivalDay
            ) {
                { newValue: LocalDate ->
                    onStartDayChanged(homeViewModel, editChangesUiState, viewModel, festivalDay, newValue)
                }
            },
            hourSelected = remember(isShowClock) {
                {
                    // Opens the clock on the start hour; the dialog takes startHour and
                    // startMinute as its initial time.
                    isShowClock.value = EditClockType.Start(EditClockSelectionMode.Hour)
                }
            },
            minuteSelected = remember(isShowClock) {
                {
                    isShowClock.value = EditClockType.Start(EditClockSelectionMode.Minute)
                }
            },
            isDisabled = isDeleted || editChangesUiState.stageKey.isBlank(),
            textFieldColors = textFieldColors
        )

        // Both rows are disabled when the performance is deleted or no stage is set. The
        // blank-stage check matters while the section animates out after the stage is cleared,
        // because the rows are still drawn during that animation.
        DateRangeDropDowns(
            timeFormat = festivalDay.timeFormat,
            isInvalidDateRange = isInvalidEndTime,
            dayPrefix = stringResource(Res.string.editing_end),
            validDateList = validDateList,
            date = editChangesUiState.endDay,
            hour = editChangesUiState.endHour,
            minute = editChangesUiState.endMinute,
            dateSelected = remember(
                viewModel,
                festivalDay,
                editChangesUiState
            ) {
                { newValue: LocalDate ->
                    onEndDayChanged(viewModel, festivalDay, editChangesUiState, newValue)
                }
            },
            hourSelected = remember(isShowClock) {
                {
                    isShowClock.value = EditClockType.End(EditClockSelectionMode.Hour)
                }
            },
            minuteSelected = remember(isShowClock) {
                {
                    isShowClock.value = EditClockType.End(EditClockSelectionMode.Minute)
                }
            },
            isDisabled = isDeleted || editChangesUiState.stageKey.isBlank(),
            textFieldColors = textFieldColors
        )

        // Days that don't start at midnight get a note about when they begin
        if (festivalDay.startTime.hour != 0 || festivalDay.startTime.minute != 0) {
            // Moved up 12 dp so the note sits close under the end row.
            Text(
                text = "* Days start at ${
                    festivalDay.startTime.toDisplayTime(festivalDay.timeFormat)
                } and run for 24 hours.",
                modifier = Modifier.offset(y = (-12).dp),
                color = MaterialTheme.customColorsPalette.secondaryTextColor,
                fontSize = 13.sp,
            )
            // This spacer is added only together with the note, so the spacing after the section
            // changes only when the note is shown.
            SpacerHeight(halfDefaultMargin)
        }
    }
}

/**
 * Forwards the new description along with the snapshot it was typed against.
 */
private fun onDescriptionChange(
    viewModel: DraftViewModel,
    editChangesUiState: DraftEditedChanges,
    description: String,
) {
    viewModel.updateDescription(editChangesUiState, description)
}

/**
 * Genres travel as one raw string; any splitting is left to the view model.
 */
private fun onGenreListChange(
    viewModel: DraftViewModel,
    editChangesUiState: DraftEditedChanges,
    genreList: String,
) {
    viewModel.updateGenreList(editChangesUiState, genreList)
}

/**
 * Sets the pending, not yet added link text.
 */
private fun onNewSocial(
    viewModel: DraftViewModel,
    editChangesUiState: DraftEditedChanges,
    social: String,
) {
    viewModel.newSocial(editChangesUiState, social)
}

/**
 * Edits the link at the given list position.
 */
private fun onSocialChange(
    viewModel: DraftViewModel,
    editChangesUiState: DraftEditedChanges,
    social: String,
    index: Int,
) {
    viewModel.updateSocial(editChangesUiState, social, index)
}

/**
 * Removes the link at the given list position.
 */
private fun onSocialDelete(
    viewModel: DraftViewModel,
    editChangesUiState: DraftEditedChanges,
    index: Int,
) {
    viewModel.deleteSocial(editChangesUiState, index)
}

/**
 * Content of the performance editing screen: the clock dialog, the image picker,
 * the text fields, the stage dropdown, the schedule section and the socials editor.
 */
@Composable
internal fun BoxWithConstraintsScope.EditPerformanceContent(
    isShowClock: MutableState<EditClockType?>,
    editChangesUiState: DraftEditedChanges,
    festivalDay: FestivalDay,
    homeViewModel: HomeViewModel,
    viewModel: DraftViewModel,
    scrollState: ScrollState,
    isDeleted: Boolean,
    textFieldColors: TextFieldColors,
    themeColor: Color,
    isCropOpen: (isOpen: Boolean) -> Unit,
    scope: CoroutineScope,
    scaffoldState: ScaffoldState,
    isInvalidStartDateRange: Boolean,
    isInvalidEndTime: Boolean,
) {
    // The dialog is composed only while isShowClock is non-null. Its initial hour and minute come
    // from the start or end fields, depending on the clock type.
    isShowClock.value?.let { showType ->
        val initTime = when (showType) {
            is EditClockType.Start -> editChangesUiState.startHour to editChangesUiState.startMinute
            is EditClockType.End -> editChangesUiState.endHour to editChangesUiState.endMinute
        }
        // Colour of the first genre, falling back to the colour of the stage
        val festivalDayColor = festivalDay.yearData.tagColorList.firstOrNull {
            // substringBefore returns the whole string when there is no comma, and nothing is
            // trimmed. Example: the genres "Techno, House" give "Techno", but " Techno" with a
            // leading space would not match a "Techno" tag.
            it.tag == editChangesUiState.genreList.substringBefore(",")
        }?.let { RGB(it.color).toComposeColor() } ?: festivalDay.stageList.firstOrNull {
            // Reached only when no tag matches the first genre; if no stage matches either, the
            // colour stays null.
            it.key == editChangesUiState.stageKey
        }?.let { RGB(it.color).toComposeColor() }
        // Last fallback when neither a tag colour nor a stage colour is found.
        val primaryColor = festivalDayColor ?: MaterialTheme.customColorsPalette.toolbarBackground
        // Cancelling clears isShowClock. Setting a time goes through onTimePicked, which applies
        // the time and also clears the flag. Both lambdas are remembered on everything they
        // capture, so a pick always uses the current snapshot.
        ClockDialog(
            timeFormat = festivalDay.timeFormat,
            themeColor = primaryColor,
            infoHour = initTime.first,
            infoMinutes = initTime.second,
            showMenuMode = showType,
            boxWithConstraintsScope = this,
            onDismiss = remember(isShowClock) { { isShowClock.value = null } },
            onTimeSet = remember(
                showType,
                homeViewModel,
                editChangesUiState,
                viewModel,
                festivalDay,
                isShowClock
            ) {
                { hour: Int, minute: Int ->
                    onTimePicked(
                        showType,
                        homeViewModel,
                        editChangesUiState,
                        viewModel,
                        festivalDay,
                        isShowClock,
                        hour,
                        minute
                    )
                }
            }
        )
    }
    // verticalScroll comes before imePadding, so the keyboard inset is added inside the scrolled
    // content and the lower fields can be scrolled above the keyboard.
    Column(
        modifier = Modifier
            .fillMaxHeight()
            .background(MaterialTheme.customColorsPalette.artistBackgroundColor)
            .padding(
                start = defaultMargin,
                end = defaultMargin
            )
            .verticalScroll(scrollState)
            .imePadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            // The artist image can be cropped to 4:3 or 1:1. Loading errors become a snackbar, and
            // a picked image goes straight to the view model.
            EditableImage(
                isShowImageDeleteIcon = true,
                imageTypeName = Res.string.edit_image_name_artist,
                imageType = editChangesUiState.imageType,
                imageSize = ImageSize.Small,
                themeColor = themeColor,
                noImageMessage = Res.string.editing_pick_image_empty,
                withImageMessage = Res.string.editing_pick_image_not_empty,
                croppableImage = CroppableImage.Croppable(
                    listOf(
                        AspectRatio(4, 3),
                        AspectRatio(1, 1)
                    )
                ),
                isCropOpen = isCropOpen,
                onImageError = remember(scope, scaffoldState) {
                    {
                        showStringResource(
                            scope,
                            scaffoldState,
                            it
                        )
                    }
                },
                onImageUpdated = remember(viewModel) {
                    { onImageSelected(viewModel, it) }
                }
            )
        }
        // Each keystroke passes the new name together with the current snapshot; the lambda is
        // rebuilt whenever the snapshot changes.
        TextField(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    top = defaultMargin,
                    bottom = defaultMargin,
                ),
            value = editChangesUiState.artistName,
            onValueChange = remember(viewModel, editChangesUiState) {
                { value ->
                    onArtistNameChanged(viewModel, editChangesUiState, value)
                }
            },
            enabled = !isDeleted,
            label = { Text(stringResource(Res.string.editing_artist_name_title)) },
            placeholder = { Text(stringResource(Res.string.editing_artist_name_hint)) },
            keyboardOptions = nextTextKeyboardFields,
            singleLine = true,
            maxLines = 2,
            colors = textFieldColors,
        )
        // Shows the name of the stage matching stageKey, or an empty string when none matches.
        // Clearing sets the key to an empty string, which hides the time section below and
        // disables its rows.
        OutlinedDropDown(
            enabled = !isDeleted,
            modifier = Modifier.padding(bottom = defaultMargin),
            label = stringResource(Res.string.editing_stage_title),
            selectedValue = festivalDay.stageList
                .firstOrNull { it.key == editChangesUiState.stageKey }
                ?.name ?: "",
            colors = textFieldColors,
            clearValue = remember(viewModel, festivalDay, editChangesUiState) {
                {
                    viewModel.updateStageKey(
                        festivalDay,
                        editChangesUiState,
                        ""
                    )
                }
            },
            onItemSelected = remember(viewModel, festivalDay, editChangesUiState) {
                {
                    // The dropdown returns a stage key, because the options pair each stage name
                    // with its key.
                    onStageKeyChanged(
                        viewModel,
                        festivalDay,
                        editChangesUiState,
                        it
                    )
                }
            },
            options = remember(festivalDay) {
                { festivalDay.stageList.map { it.name to it.key } }
            }
        )
        // The festival dates plus one extra day after the last one
        val dateList = festivalDay.yearData.dateList.map { it.date }
        // last() throws on an empty list, so the year data must contain at least one date.
        val lastDate = dateList.last()
        val newLastDate = lastDate.plus(1, DateTimeUnit.DAY)
        // Example: the festival dates D1, D2 and D3 give D1, D2, D3 and D3+1, so a start or end
        // can fall on the day after the last date, such as a set that ends after midnight.
        val stageDateList = dateList.toMutableList().apply { add(newLastDate) }
        // The time section appears only once a stage has been chosen.
        AnimatedVisibility(visible = editChangesUiState.stageKey.isNotBlank()) {
            PerformanceTimeRangeFields(
                festivalDay = festivalDay,
                isDeleted = isDeleted,
                validDateList = stageDateList,
                editChangesUiState = editChangesUiState,
                homeViewModel = homeViewModel,
                viewModel = viewModel,
                isShowClock = isShowClock,
                textFieldColors = textFieldColors,
                isInvalidStartDateRange = isInvalidStartDateRange,
                isInvalidEndTime = isInvalidEndTime,
            )
        }
        // The description field grows from 5 to 10 visible lines; typing passes the text along
        // with the current snapshot.
        TextField(
            value = editChangesUiState.description,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = defaultMargin)
                .moveFocusOnTab(),
            enabled = !isDeleted,
            onValueChange = remember(viewModel, editChangesUiState) {
                { value ->
                    onDescriptionChange(viewModel, editChangesUiState, value)
                }
            },
            label = { Text(stringResource(Res.string.editing_description_title)) },
            placeholder = { Text(stringResource(Res.string.editing_description_hint)) },
            maxLines = 10,
            minLines = 5,
            colors = textFieldColors,
        )
        // Genres are one comma-separated string; its first entry also sets the clock dialog's
        // colour above.
        TextField(
            modifier = Modifier.fillMaxWidth().padding(bottom = defaultMargin),
            value = editChangesUiState.genreList,
            onValueChange = remember(viewModel, editChangesUiState) {
                { value -> onGenreListChange(viewModel, editChangesUiState, value) }
            },
            enabled = !isDeleted,
            label = { Text(stringResource(Res.string.editing_genre_title)) },
            placeholder = { Text(stringResource(Res.string.editing_genre_hint)) },
            keyboardOptions = nextTextKeyboardFields,
            singleLine = true,
            colors = textFieldColors,
        )
        // A null pending link is shown as an empty field.
        SocialsEditor(
            newSocial = editChangesUiState.newSocial.orEmpty(),
            socialList = editChangesUiState.socialList,
            onNewSocial = remember(viewModel, editChangesUiState) {
                { onNewSocial(viewModel, editChangesUiState, it) }
            },
            addNewSocialToList = remember(editChangesUiState, viewModel) {
                {
                    // With no pending link yet, the button starts one with an empty string.
                    // Otherwise it asks the view model to move the pending link into the list.
                    if (editChangesUiState.newSocial == null) {
                        viewModel.newSocial(
                            editChangesUiState,
                            ""
                        )
                    } else {
                        viewModel.addNewSocialToList(
                            editChangesUiState
                        )
                    }
                }
            },
            onUpdateSocial = remember(viewModel, editChangesUiState) {
                { value: String, index: Int ->
                    onSocialChange(viewModel, editChangesUiState, value, index)
                }
            },
            onDeleteSocial = remember(viewModel, editChangesUiState) {
                { index: Int -> onSocialDelete(viewModel, editChangesUiState, index) }
            },
            textFieldColors = textFieldColors,
            isDeleted = isDeleted
        )
        // Add some empty space after last item
        Spacer(modifier = Modifier.height(defaultMargin))
    }
}

/**
 * Passes the error type's message string straight to the callback.
 */
private fun imageErrorCallback(
    onImageError: (String) -> Unit,
    errorType: ArtistImageLoadingErrorType,
) {
    onImageError(errorType.message)
}

private fun imageUpdatedCallback(
    onImageUpdated: (ImageType) -> Unit,
    image: ImageType,
) {
    onImageUpdated(image)
}

/**
 * Draws the picked or remote image at full width. It keeps the image's own aspect ratio when both
 * dimensions are known and caps its height at 60% of the window.
 */
@Composable
private fun editableImageContent(
    imageType: ImageType,
    context: PlatformContext,
    contentScale: ContentScale,
) {
    // Both dimensions must be non-zero. A zero width would give a ratio of 0, which the modifier
    // rejects, and a zero height would give an infinite ratio. Example: a 1200 x 900 image gives a
    // ratio of 1.333, so at 300 dp wide it is drawn 225 dp tall, provided that stays under the
    // height cap.
    val aspectRatioModifier =
        when (imageType) {
            is ImageType.File ->
                if (imageType.width != 0 && imageType.height != 0) {
                    Modifier.aspectRatio(
                        imageType.width.toFloat() / imageType.height.toFloat(),
                        matchHeightConstraintsFirst = true,
                    )
                } else {
                    Modifier
                }
            is ImageType.URL ->
                if (imageType.width != 0 && imageType.height != 0) {
                    Modifier.aspectRatio(
                        imageType.width.toFloat() / imageType.height.toFloat(),
                        matchHeightConstraintsFirst = true,
                    )
                } else {
                    Modifier
                }
            is ImageType.None -> Modifier
        }

    // The image may take up at most 60% of the window height.
    val screenHeightPx = (LocalWindowInfo.current.containerSize.height * 0.6).toInt()

    // Example of the cap: a window 2000 px tall gives 1200 px, which is converted to dp for
    // heightIn. The cap comes before the aspect ratio in the modifier chain, and
    // matchHeightConstraintsFirst makes the ratio try that height limit first. The request fades
    // the image in once it has loaded.
    AsyncImage(
        model =
            ImageRequest.Builder(context)
                .data(imageType.imageSource)
                .crossfade(true)
                .build(),
        contentDescription = null,
        modifier =
            Modifier
                .fillMaxWidth()
                .heightIn(max = pxToDp(screenHeightPx))
                .then(aspectRatioModifier)
                .zIndex(4f)
                .padding(4.dp)
                .clip(RoundedCornerShape(8.dp)),
        alignment = Alignment.Center,
        contentScale = contentScale,
    )
}

private fun updateSocialCallback(
    onUpdateSocial: (String, Int) -> Unit,
    index: Int,
    social: String,
) {
    onUpdateSocial(social, index)
}

private fun deleteSocialCallback(
    onDeleteSocial: (Int) -> Unit,
    index: Int,
    social: String,
) {
    onDeleteSocial(index)
}

private fun newSocialCallback(
    onNewSocial: (String) -> Unit,
    social: String,
) {
    onNewSocial(social)
}

/**
 * Ignores the given text and resets the pending link to an empty string.
 */
private fun clearNewSocialCallback(
    onNewSocial: (String) -> Unit,
    social: String,
) {
    onNewSocial("")
}

/**
 * Label of the add-link button. It uses the toolbar icon colour when the pending link is valid and
 * the secondary text colour otherwise. It has a RowScope receiver because it is called from inside
 * the Button content.
 */
@Composable
private fun RowScope.addAnotherSocialText(isNewSocialValid: Boolean) {
    Text(
        text = stringResource(Res.string.editing_social_add_another_button),
        modifier = Modifier.fillMaxWidth(),
        color =
            if (isNewSocialValid) {
                MaterialTheme.customColorsPalette.toolbarIconColors
            } else {
                MaterialTheme.customColorsPalette.secondaryTextColor
            },
        textAlign = TextAlign.Center,
    )
}

private fun overFlowExpandedValue(overFlowExpanded: MutableState<Boolean>) =
    overFlowExpanded.value

private fun setOverFlowExpandedValue(
    overFlowExpanded: MutableState<Boolean>,
    isExpanded: Boolean,
) {
    overFlowExpanded.value = isExpanded
}

/**
 * Done on a link field calls onKeyboardGoPressed only for a valid URL. With invalid or empty text,
 * or with a null callback as on existing links, it does nothing.
 */
private fun KeyboardActionScope.onSocialKeyboardGo(
    social: String,
    onKeyboardGoPressed: (() -> Unit)?,
) {
    if (ValidUrlType.from(social) is ValidUrlType.Valid) {
        onKeyboardGoPressed?.invoke()
    }
}

private fun valueChangedCallback(
    onValueChanged: (String) -> Unit,
    value: String,
) {
    onValueChanged(value)
}

@Composable
private fun linkTextFieldLabel(label: StringResource) {
    Text(text = stringResource(label))
}

@Composable
private fun linkTextFieldPlaceholder(placeHolder: StringResource) {
    Text(text = stringResource(placeHolder))
}

// Status icon of the link text field: opens the link when valid, shows a tooltip when invalid.
@Composable
private fun LinkTextFieldUrlStatus(
    tooltipState: TooltipState,
    social: String,
    roundedShape: RoundedCornerShape,
    urlType: ValidUrlType,
) {
    // A valid link gets a tappable icon chosen from its URL, an invalid one gets an info icon with
    // the invalid-URL tooltip, and an empty one gets a greyed unknown icon with no action.
    when (urlType) {
        ValidUrlType.Valid -> {
            // Remembered per link text, so the URL that opens is always the text currently in the
            // field.
            val iconOnClick = remember(social) {
                {
                    browseUrl(social)
                }
            }
            IconButton(
                onClick = iconOnClick,
                modifier = Modifier
                    .fillMaxHeight()
                    .padding(0.dp)
                    .size(24.dp)
            ) {
                // The half-alpha tint keeps the icon visually below the field's text.
                Icon(
                    imageVector = SocialIcons.from(social).imageVector,
                    contentDescription = "",
                    modifier = Modifier
                        .padding(0.dp)
                        .size(24.dp),
                    tint = MaterialTheme.customColorsPalette.toolbarIconColors.copy(
                        alpha = 0.5f
                    )
                )
            }
        }

        ValidUrlType.Invalid -> {
            // The persistent tooltipState from LinkTextField keeps the message up until it is
            // dismissed.
            TooltipBox(
                positionProvider = TooltipDefaults.rememberPlainTooltipPositionProvider(),
                tooltip = {
                    Box(
                        modifier = Modifier
                            .background(
                                color = MaterialTheme.customColorsPalette.pagerBackgroundColor,
                                shape = roundedShape
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = stringResource(Res.string.editing_invalid_url),
                            color = MaterialTheme.customColorsPalette.primaryTextColor
                        )
                    }
                },
                state = tooltipState
            ) {
                Image(
                    imageVector = Icons.Default.Info,
                    contentDescription = "",
                    modifier = Modifier.size(24.dp),
                    colorFilter = ColorFilter.tint(color = MaterialTheme.customColorsPalette.toolbarIconColors),
                )
            }
        }

        ValidUrlType.Empty -> {
            Icon(
                imageVector = SocialIcons.Unknown.imageVector,
                contentDescription = "",
                modifier = Modifier
                    .padding(0.dp)
                    .size(24.dp),
                tint = MaterialTheme.customColorsPalette.toolbarIconColors.copy(alpha = 0.5f),
            )
        }
    }
}

// Delete entry of the link's overflow menu; closes the menu before reporting the click.
@Composable
private fun LinkTextFieldMenu(
    social: String,
    isDeleted: Boolean,
    onTrailingActionClicked: (String) -> Unit,
    overFlowExpanded: MutableState<Boolean>
){
    // Disabled for a deleted performance, and the label dims to the secondary colour to match.
    DropdownMenuItem(
        enabled = !isDeleted,
        onClick = remember(onTrailingActionClicked, social) { {
            // The menu is collapsed before the callback runs, so it ends up closed whatever the
            // callback does.
            overFlowExpanded.value = false
            onTrailingActionClicked(social)
        } },
        text = {
            Text(
                modifier = Modifier.fillMaxWidth(),
                text = stringResource(Res.string.editing_delete),
                color = if (!isDeleted) MaterialTheme.customColorsPalette.toolbarIconColors else MaterialTheme.customColorsPalette.secondaryTextColor,
                textAlign = TextAlign.Center
            )
        })

}

// Trailing actions of the link field: an overflow menu for an existing link,
// a single action button for a new non-empty link.
@Composable
private fun linkTextFieldTrailing(
    social: String,
    isExistingLink: Boolean,
    onTrailingActionClicked: (String) -> Unit,
    tooltipState: TooltipState,
    roundedShape: RoundedCornerShape,
    overflowExpanded: MutableState<Boolean>,
    isDeleted: Boolean,
) {
    // The status icon is always shown, while the action button appears only when the field has
    // text.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Spacer(modifier = Modifier.width(4.dp))
        // Crossfade animates between icons when the URL type of the text changes, for example from
        // invalid to valid as a link is finished.
        Crossfade(ValidUrlType.from(social)) {
            LinkTextFieldUrlStatus(tooltipState, social, roundedShape, it)
        }
        if (social.isNotEmpty()) {
            if (isExistingLink) {
                // Remembered without keys because it only captures the MutableState that
                // LinkTextField remembers for this field, and that object does not change.
                val onOverflowClick = remember {
                    {
                        overflowExpanded.value = !overflowExpanded.value
                    }
                }
                IconButton(
                    onClick = onOverflowClick,
                    content = {
                        Icon(Icons.Default.MoreVert, contentDescription = null)
                    },
                )
                // Dismissing the menu, for example by tapping outside it, only closes the menu.
                DropdownMenu(
                    expanded = overflowExpanded.value,
                    onDismissRequest = remember {
                        {
                            overflowExpanded.value = false
                        }
                    },
                    modifier = Modifier.background(MaterialTheme.customColorsPalette.toolbarBackground),
                ) {
                    LinkTextFieldMenu(
                        social,
                        isDeleted,
                        onTrailingActionClicked,
                        overflowExpanded,
                    )
                }
            } else {
                // A new link gets a single add icon that passes the current text to the callback.
                val onTrailingClick = remember(onTrailingActionClicked, social) {
                    {
                        onTrailingActionClicked(social)
                    }
                }
                IconButton(
                    onClick = onTrailingClick,
                    content = {
                        Icon(Icons.Default.Add, contentDescription = null)
                    },
                )
            }
        } else {
            // With empty text, a spacer stands where the action button would be.
            Spacer(modifier = Modifier.width(4.dp))
        }
    }
}

// Button shown by ToolTipButton; the label is greyed out while the button is disabled.
@Composable
private fun ToolTipButtonContent(
    modifier: Modifier,
    interactionSource: MutableInteractionSource,
    onClick: () -> Unit,
    isEnabled: Boolean,
    buttonText: String
) {

    // hoverable sends hover events into the given interaction source, so anything sharing that
    // source can read the hover state from it. When disabled, the background keeps the artist
    // colour at 33% alpha and the label switches to the secondary colour.
    Button(
        modifier = modifier.hoverable(interactionSource),
        onClick = {
            onClick()
        },
        enabled = isEnabled,
        colors = ButtonDefaults.buttonColors(
            backgroundColor = MaterialTheme.customColorsPalette.artistBackgroundColor,
            disabledBackgroundColor = MaterialTheme.customColorsPalette.artistBackgroundColor.copy(
                0.33f
            ),
        ),
    ) {
        Text(
            text = buttonText,
            color = if (isEnabled) MaterialTheme.customColorsPalette.toolbarIconColors
            else MaterialTheme.customColorsPalette.secondaryTextColor,
            textAlign = TextAlign.Center,
        )
    }

}

/**
 * Forwards the chosen stage key together with the festival day and the current snapshot.
 */
private fun onStageKeyChanged(
    viewModel: DraftViewModel,
    festivalDay: FestivalDay,
    editChangesUiState: DraftEditedChanges,
    value: String
) {
    viewModel.updateStageKey(festivalDay, editChangesUiState, value)
}

/**
 * Forwards the typed name along with the snapshot it was typed against.
 */
private fun onArtistNameChanged(
    viewModel: DraftViewModel,
    editChangesUiState: DraftEditedChanges,
    value: String
) {
    viewModel.updateArtistName(editChangesUiState, value)
}

/**
 * The home view model is told the new start date, with the unchanged hour and minute, before the
 * draft view model applies the day change. End-day changes below go to the draft view model only.
 */
private fun onStartDayChanged(
    homeViewModel: HomeViewModel,
    editChangesUiState: DraftEditedChanges,
    viewModel: DraftViewModel,
    festivalDay: FestivalDay,
    value: LocalDate
) {
    homeViewModel.editStartTimeChanged(
        value,
        editChangesUiState.startHour,
        editChangesUiState.startMinute
    )
    viewModel.startDayChanged(festivalDay, editChangesUiState, value)
}

/**
 * End-day changes reach only the draft view model.
 */
private fun onEndDayChanged(
    viewModel: DraftViewModel,
    festivalDay: FestivalDay,
    editChangesUiState: DraftEditedChanges,
    value: LocalDate
) {
    viewModel.endDayChanged(festivalDay, editChangesUiState, value)
}

/**
 * Runs in the composition's scope. getString suspends while it loads the text, and showSnackbar
 * suspends until the snackbar is dismissed, so errors that come in quick succession are shown one
 * after another.
 */
private fun showStringResource(
    scope: CoroutineScope,
    scaffoldState: ScaffoldState,
    textResource: StringResource,
) {
    scope.launch {
        scaffoldState.snackbarHostState.showSnackbar(
            getString(textResource)
        )
    }
}

/**
 * Applies a clock pick to the start or the end of the range, then closes the dialog in both cases.
 */
private fun onTimePicked(
    clockType: EditClockType,
    homeViewModel: HomeViewModel,
    editChangesUiState: DraftEditedChanges,
    viewModel: DraftViewModel,
    festivalDay: FestivalDay,
    isShowClock: MutableState<EditClockType?>,
    hour: Int,
    minute: Int
) {
    when (clockType) {
        is EditClockType.Start -> {
            // Only start picks update the home view model, with the current start day and the
            // newly picked hour and minute.
            homeViewModel.editStartTimeChanged(editChangesUiState.startDay, hour, minute)
            viewModel.startTimeChanged(editChangesUiState, hour, minute, festivalDay)
        }

        is EditClockType.End -> {
            viewModel.endTimeChanged(editChangesUiState, hour, minute, festivalDay)
        }
    }
    // Cleared after both branches, so the dialog closes once the time has been applied.
    isShowClock.value = null
}

/**
 * Passes the picked or cropped image straight to the view model; unlike the other field helpers,
 * it sends no snapshot with it.
 */
private fun onImageSelected(viewModel: DraftViewModel, value: ImageType) {
    viewModel.imageUpdated(value)
}
