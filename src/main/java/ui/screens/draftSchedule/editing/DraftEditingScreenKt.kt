package ui.screens.draftSchedule.editing

import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate
import models.getCustomColorsPalette
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.getString
import ui.elements.EditClockType
import ui.screens.FestivalDay
import ui.screens.draftSchedule.DraftEditedChanges
import ui.screens.draftSchedule.DraftViewModel
import ui.screens.home.HomeViewModel

// Button shown by ToolTipButton; the label is greyed out while the button is disabled.
@Composable
private fun ToolTipButtonContent(
    modifier: Modifier,
    interactionSource: MutableInteractionSource,
    onClick: () -> Unit,
    isEnabled: Boolean,
    buttonText: String
) {

    // Hover is reported through the caller's interactionSource. When disabled, the background
    // keeps its colour at 0.33 alpha.
    Button(
        modifier = modifier.hoverable(interactionSource),
        onClick = {
            onClick()
        },
        enabled = isEnabled,
        colors = ButtonDefaults.buttonColors(
            backgroundColor = MaterialTheme.getCustomColorsPalette().artistBackgroundColor,
            disabledBackgroundColor = MaterialTheme.getCustomColorsPalette().artistBackgroundColor.copy(
                0.33f
            ),
        ),
    ) {
        Text(
            text = buttonText,
            color = if (isEnabled) MaterialTheme.getCustomColorsPalette().toolbarIconColors
            else MaterialTheme.getCustomColorsPalette().secondaryTextColor,
            textAlign = TextAlign.Center,
        )
    }

}

private fun onStageKeyChanged(
    viewModel: DraftViewModel,
    festivalDay: FestivalDay,
    editChangesUiState: DraftEditedChanges,
    value: String
) {
    viewModel.updateStageKey(festivalDay, editChangesUiState, value)
}

private fun onArtistNameChanged(
    viewModel: DraftViewModel,
    editChangesUiState: DraftEditedChanges,
    value: String
) {
    viewModel.updateArtistName(editChangesUiState, value)
}

private fun onStartDayChanged(
    homeViewModel: HomeViewModel,
    editChangesUiState: DraftEditedChanges,
    viewModel: DraftViewModel,
    festivalDay: FestivalDay,
    value: LocalDate
) {
    // The new start day goes to homeViewModel with the start hour and minute already in the draft,
    // so changing the day keeps the chosen time.
    homeViewModel.editStartTimeChanged(
        value,
        editChangesUiState.startHour,
        editChangesUiState.startMinute
    )
    viewModel.startDayChanged(festivalDay, editChangesUiState, value)
}

private fun onEndDayChanged(
    viewModel: DraftViewModel,
    festivalDay: FestivalDay,
    editChangesUiState: DraftEditedChanges,
    value: LocalDate
) {
    viewModel.endDayChanged(festivalDay, editChangesUiState, value)
}

private fun showStringResource(
    scope: CoroutineScope,
    scaffoldState: ScaffoldState,
    textResource: StringResource,
) {
    // getString suspends, so the lookup and the snackbar run in a coroutine and this function
    // returns before anything is shown.
    scope.launch {
        scaffoldState.snackbarHostState.showSnackbar(
            getString(textResource)
        )
    }
}

private fun onTimePicked(
    isShowClockActual: EditClockType,
    homeViewModel: HomeViewModel,
    editChangesUiState: DraftEditedChanges,
    viewModel: DraftViewModel,
    festivalDay: FestivalDay,
    isShowClock: MutableState<EditClockType?>,
    hour: Int,
    minute: Int
) {
    // Only a start-time pick also updates homeViewModel, using the draft's current start day with
    // the new hour and minute; an end-time pick goes to the draft model alone.
    when (isShowClockActual) {
        is EditClockType.Start -> {
            homeViewModel.editStartTimeChanged(editChangesUiState.startDay, hour, minute)
            viewModel.startTimeChanged(editChangesUiState, hour, minute, festivalDay)
        }

        is EditClockType.End -> {
            viewModel.endTimeChanged(editChangesUiState, hour, minute, festivalDay)
        }
    }
    // Cleared after either branch, so the clock type is reset only once the picked time has been
    // passed on.
    isShowClock.value = null
}

private fun onImageSelected(viewModel: DraftViewModel, value: ImageType) {
    viewModel.imageUpdated(value)
}
