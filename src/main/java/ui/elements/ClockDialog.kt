/*
 * Defines the clock dialog and the small types that tell it whether it edits a start or an end
 * time and which dial it opens on. ClockDialog keeps its own picker state, seeded from the given
 * hour and minute. It hands the picked values back through onTimeSet only on OK. Cancel or
 * dismissal leaves the caller's time unchanged.
 */
package ui.elements

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.TimePickerDefaults
import androidx.compose.material3.TimePickerLayoutType
import androidx.compose.material3.TimePickerSelectionMode
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import common.TimeFormat
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.dialog_cancel
import myapplication.shared.generated.resources.dialog_ok
import org.jetbrains.compose.resources.stringResource

/** Which part of the time a clock opens on. */
sealed class EditClockSelectionMode {
    data object Hour : EditClockSelectionMode()
    data object Minute : EditClockSelectionMode()
}

/** A clock for the start or the end time of a performance. */
sealed class EditClockType {
    /**
     * Both variants carry the mode, so the dialog can choose the dial without knowing start from
     * end.
     */
    abstract val mode: EditClockSelectionMode

    data class Start(override val mode: EditClockSelectionMode) : EditClockType()
    data class End(override val mode: EditClockSelectionMode) : EditClockType()
}

/**
 * A time picker in a dialog, opened on the hour or the minute as showMenuMode says; a short window
 * gets the side-by-side layout.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ClockDialog(
    timeFormat: TimeFormat,
    themeColor: Color,
    infoHour: Int,
    infoMinutes: Int,
    showMenuMode: EditClockType,
    boxWithConstraintsScope: BoxWithConstraintsScope,
    onDismiss: () -> Unit,
    onTimeSet: (Int, Int) -> Unit,
) {
    // The initial values are used only when the state is first remembered, so later infoHour or
    // infoMinutes arguments do not reset it. The 24-hour flag follows the user's time format.
    val state = rememberTimePickerState(infoHour, infoMinutes, timeFormat is TimeFormat.TwentyFour)
    // Keyed on showMenuMode, the assignment runs once per new mode, not on every recomposition, so
    // the user can switch dials freely. Because the types are data classes, Start(Hour) and
    // End(Hour) are different keys. For example, End(Minute) opens on the minute dial.
    remember(showMenuMode) {
        state.selection = if (showMenuMode.mode is EditClockSelectionMode.Minute) TimePickerSelectionMode.Minute else TimePickerSelectionMode.Hour
    }
    // OK reports the picker's hour and minute but does not dismiss; closing afterwards is up to
    // onTimeSet's caller. A box under 560 dp tall, such as 500 dp, gets the horizontal layout.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onTimeSet(state.hour, state.minute) }) { Text(stringResource(Res.string.dialog_ok), color = themeColor) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(Res.string.dialog_cancel), color = themeColor) }
        },
        text = {
            TimePicker(
                state = state,
                colors = TimePickerDefaults.colors(selectorColor = themeColor, timeSelectorSelectedContainerColor = themeColor.copy(alpha = 0.3f)),
                layoutType = if (boxWithConstraintsScope.maxHeight < 560.dp) TimePickerLayoutType.Horizontal else TimePickerLayoutType.Vertical,
            )
        },
    )
}
