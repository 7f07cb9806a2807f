package ui.screens.draftSchedule.editing

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.offset
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import extensions.toDisplayTime
import kotlinx.datetime.LocalDate
import models.getCustomColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.editing_end
import myapplication.shared.generated.resources.editing_start
import org.jetbrains.compose.resources.stringResource
import ui.elements.DateRangeDropDowns
import ui.elements.EditClockSelectionMode
import ui.elements.EditClockType
import ui.elements.SpacerHeight
import ui.screens.FestivalDay
import ui.screens.draftSchedule.DraftEditedChanges
import ui.screens.draftSchedule.DraftViewModel
import ui.screens.home.HomeViewModel

/**
 * The AnimatedVisibilityScope receiver is needed for animateEnterExit, so the fields fade in and
 * out with the parent's visibility.
 */
@Composable
private fun AnimatedVisibilityScope.PerformanceTimeRangeFields(
    festivalDay: FestivalDay,
    isInvalidStartDateRange: Boolean,
    newList: List<String>,
    editChangesUiState: DraftEditedChanges,
    homeViewModel: HomeViewModel,
    viewModel: DraftViewModel,
    isShowClock: MutableState<EditClockType?>,
    isDeleted: Boolean,
    textFieldColors: TextFieldColors,
    isInvalidEndTime: Boolean,
) {
    Column(
        modifier = Modifier.animateEnterExit(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Both pickers pass the hour as startHour and the minute as endHour, so the start picker
        // gets startHour and startMinute here.
        DateRangeDropDowns(
            timeFormat = festivalDay.timeFormat,
            isInvalidDateRange = isInvalidStartDateRange,
            labelText = stringResource(Res.string.editing_start),
            allowedRegionDays = newList,
            selectedDay = editChangesUiState.startDay,
            startHour = editChangesUiState.startHour,
            endHour = editChangesUiState.startMinute,
            onDayChange = remember(
                homeViewModel,
                editChangesUiState,
                viewModel,
                festivalDay
            ) {
                { newValue: LocalDate ->
                    homeViewModel.setYearMonth(
                        date = newValue,
                        viewModel = viewModel,
                        editChangesUiState = editChangesUiState,
                        festivalDay = festivalDay,
                    )
                }
            },
            onHourClick = remember(isShowClock) {
                {
                    // Only one clock can be open at a time; the value records whether it edits the
                    // start or end time and whether it picks the hour or the minute.
                    isShowClock.value = EditClockType.Start(EditClockSelectionMode.Hour)
                }
            },
            onMinuteClick = remember(isShowClock) {
                {
                    isShowClock.value = EditClockType.Start(EditClockSelectionMode.Minute)
                }
            },
            isDisabled = isDeleted || editChangesUiState.stageKey.isBlank(),
            textFieldColors = textFieldColors
        )

        DateRangeDropDowns(
            timeFormat = festivalDay.timeFormat,
            isInvalidDateRange = isInvalidEndTime,
            labelText = stringResource(Res.string.editing_end),
            allowedRegionDays = newList,
            selectedDay = editChangesUiState.endDay,
            startHour = editChangesUiState.endHour,
            endHour = editChangesUiState.endMinute,
            onDayChange = remember(
                viewModel,
                festivalDay,
                editChangesUiState
            ) {
                { newValue: LocalDate ->
                    viewModel.updateSelectedEndDate(
                        editChangesUiState,
                        newValue,
                        editChangesUiState.isOnBreak,
                        timeShift = festivalDay.dayStartTime,
                    )
                }
            },
            onHourClick = remember(isShowClock) {
                {
                    isShowClock.value = EditClockType.End(EditClockSelectionMode.Hour)
                }
            },
            onMinuteClick = remember(isShowClock) {
                {
                    isShowClock.value = EditClockType.End(EditClockSelectionMode.Minute)
                }
            },
            isDisabled = isDeleted || editChangesUiState.stageKey.isBlank(),
            textFieldColors = textFieldColors
        )

        // Days that don't start at midnight get a note about when they begin
        if (festivalDay.startTime.hour != 0 || festivalDay.startTime.minute != 0) {
            Text(
                text = "* Days start at ${
                    festivalDay.startTime.toDisplayTime(festivalDay.timeFormat)
                } and run for 24 hours.",
                modifier = Modifier.offset(y = (-12).dp),
                color = MaterialTheme.getCustomColorsPalette().secondaryTextColor,
                fontSize = 13.sp,
            )
            SpacerHeight(8.dp)
        }
    }
}

private fun onDescriptionChange(
    viewModel: DraftViewModel,
    editChangesUiState: DraftEditedChanges,
    description: String,
) {
    viewModel.updateDescription(editChangesUiState, description)
}

private fun onGenreListChange(
    viewModel: DraftViewModel,
    editChangesUiState: DraftEditedChanges,
    genreList: String,
) {
    viewModel.updateGenreList(editChangesUiState, genreList)
}

private fun onNewSocial(
    viewModel: DraftViewModel,
    editChangesUiState: DraftEditedChanges,
    social: String,
) {
    viewModel.newSocial(editChangesUiState, social)
}

/**
 * The index is the position in the social list; the change applies to the editChangesUiState
 * passed in.
 */
private fun onSocialChange(
    viewModel: DraftViewModel,
    editChangesUiState: DraftEditedChanges,
    social: String,
    index: Int,
) {
    viewModel.updateSocial(editChangesUiState, social, index)
}

private fun onSocialDelete(
    viewModel: DraftViewModel,
    editChangesUiState: DraftEditedChanges,
    index: Int,
) {
    viewModel.deleteSocial(editChangesUiState, index)
}
