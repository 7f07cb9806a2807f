package ui.screens.draftSchedule.editing

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldColors
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TooltipScope
import androidx.compose.material3.rememberTooltipState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import models.customColorsPalette
import org.jetbrains.compose.resources.StringResource
import ui.screens.FestivalDay
import ui.screens.draftSchedule.DraftEditedChanges
import ui.screens.draftSchedule.DraftViewModel
import ui.screens.draftSchedule.EditorViewUiState
import ui.screens.home.HomeViewModel
import ui.theme.defaultMargin

/**
 * Single-line link field that is disabled once its link is marked deleted. The trailing action
 * receives the current text, and Done runs the optional keyboard callback.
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
    // A persistent tooltip stays open until it is dismissed instead of hiding after a timeout.
    val tooltipState = rememberTooltipState(isPersistent = true)
    val roundedShape = remember{RoundedCornerShape(8.dp)}
    // Overflow menu open flag, remembered so it survives recomposition and shared with the
    // trailing icon, which reads and toggles it.
    val overFlowExpanded = remember{mutableStateOf(false)}
    // The keyboard action is remembered with social as a key, so it is rebuilt on each edit and
    // never acts on stale text.
    TextField(
        value = social,
        onValueChange = remember(onValueChanged){ onValueChanged},
        modifier = Modifier.fillMaxWidth().padding(0.dp,0.dp,0.dp, defaultMargin),
        enabled = !isDeleted,
        label = { linkLabel(label) },
        placeholder = { linkPlaceholder(placeHolder) },
        trailingIcon = { linkTrailingIcon(social, isExistingLink, onTrailingActionClicked, tooltipState, roundedShape, overFlowExpanded, isDeleted) },
        keyboardOptions = KeyboardOptions(autoCorrect = false, keyboardType = KeyboardType.Text, imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(remember<KeyboardActionScope.() -> Unit>(social, onKeyboardGoPressed){{ linkKeyboardActions(social, onKeyboardGoPressed, this)}},),
        singleLine = true,
        colors = textFieldColors)
}

// Reads the delegated edit changes state of the add/edit performance screen.
private fun addEditPerformanceScreenEditChanges(editChangesUiState: State<DraftEditedChanges>): DraftEditedChanges {
    return editChangesUiState.value
}

/**
 * Writing this state makes every composable that reads it recompose.
 */
private fun setCropOpen(isCropOpen: MutableState<Boolean>, it: Boolean) {
    isCropOpen.value = it
}

// Recomposes the add/edit performance screen with the same arguments.
@Composable
private fun addEditPerformanceScreenUpdate(
    thisAddEditPerformanceScreen: RowScope,
    uiState: EditorViewUiState.Editing,
    scaffoldState: ScaffoldState,
    constraints: BoxWithConstraintsScope,
    homeViewModel: HomeViewModel,
    draftViewModel: DraftViewModel,
    festivalDay: FestivalDay,
    extraMultiPanePadding: Dp,
) {
    // Calls the RowScope extension through the given receiver, passing every argument through
    // unchanged.
    thisAddEditPerformanceScreen.AddEditPerformanceScreen(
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

private fun setShowToolTip(isShowToolTip: MutableState<Boolean>, z: Boolean) {
    isShowToolTip.value = z
}

@Composable
private fun toolTipContent(
    roundedShape: RoundedCornerShape,
    isShowToolTip: MutableState<Boolean>,
    tooltipText: String,
    tooltipBox: TooltipScope
) {
    // When the flag is false nothing is emitted, so the tooltip shows no box at all.
    if (toolTipVisible(isShowToolTip)) {
        // Rounded pager-coloured background with 8dp inner padding around the text.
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
