/*
 * Builds one row where the user picks a date from a dropdown and sees the hour, the minute and, in
 * 12-hour format, AM/PM as read-only text fields. The dropdown lists validDateList as pairs of
 * display text and LocalDate, and passes the chosen date to dateSelected. Time fields take no
 * typing: gaining focus calls hourSelected or minuteSelected, then clears focus so the caller can
 * show its own chooser. Every field shares isInvalidDateRange as its error flag and isDisabled to
 * turn it off.
 */
package ui.elements

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import common.TimeFormat
import extensions.toDropDownDate
import kotlinx.datetime.LocalDate
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.editing_day
import org.jetbrains.compose.resources.stringResource
import ui.screens.draftSchedule.editing.nextTextKeyboardFields

/**
 * Keeps no state of its own: the caller owns date, hour and minute, and must pass new values back
 * after a callback for the row to change. The 12-hour display reads hour on a 0–23 scale.
 */
@Composable
fun DateRangeDropDowns(
    timeFormat: TimeFormat,
    isInvalidDateRange: Boolean,
    dayPrefix: String,
    validDateList: List<LocalDate>,
    date: LocalDate,
    hour: Int,
    minute: Int,
    dateSelected: (LocalDate) -> Unit,
    hourSelected: () -> Unit,
    minuteSelected: () -> Unit,
    isDisabled: Boolean,
    textFieldColors: TextFieldColors,

    ) {
    // Captured here so the focus handlers below can drop focus right after firing a callback.
    val focusManager = LocalFocusManager.current

    // Weights are relative, so in 24-hour mode, with no AM/PM field, the date gets 0.35 of 0.75,
    // about 47% of the width.
    Row(
        modifier = Modifier.padding(bottom = 0.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        /*-----------------------
     * Date picker
     * ----------------------*/
        OutlinedDropDown(
            isInvalidDateRange,
            !isDisabled,
            Modifier.weight(0.35f).padding(2.dp),
            stringResource(Res.string.editing_day, dayPrefix),
            date.toDropDownDate(),
            textFieldColors,
            null,
            dateSelected,
            { validDateList.map { it.toDropDownDate() to it } }
        )

        /*-----------------------
         * Clock Hour
         * ----------------------*/
        TextField(
            value = when {
                // Shows the hour unchanged, so 0 shows "0" and 17 shows "17".
                timeFormat is TimeFormat.TwentyFour -> hour.toString()
                // Afternoon hours shift down by 12, so 13 shows "1" and 23 shows "11".
                hour > 12 -> (hour - 12).toString()
                // Hours 1 to 11 show as they are; the else branch catches 0 and 12, which both
                // show "12".
                hour < 12 && hour != 0 -> hour.toString()
                else -> "12"
            },
            onValueChange = {},
            modifier = Modifier
                .weight(0.2f)
                .onFocusEvent { focus ->
                    if (focus.hasFocus) {
                        // Focus is cleared after the callback so the field is unfocused again and
                        // a later tap raises a fresh focus event.
                        hourSelected()
                        focusManager.clearFocus()
                    }
                }.padding(2.dp).padding(bottom = 16.dp),
            enabled = !isDisabled,
            readOnly = true,
            isError = isInvalidDateRange,
            // Sets the user to the next field on enter
            keyboardOptions = nextTextKeyboardFields,
            singleLine = true,
            maxLines = 1,
            colors = textFieldColors
        )

        /*-----------------------
         * Clock minute
         * ----------------------*/
        TextField(
            value = minute.toString().padStart(2, '0'),
            onValueChange = {},
            modifier = Modifier
                .weight(0.2f)
                .onFocusEvent { focus ->
                    if (focus.hasFocus) {
                        // Same focus handling as the hour field; the value above pads single
                        // digits, so 5 shows "05".
                        minuteSelected()
                        focusManager.clearFocus()
                    }
                }.padding(2.dp).padding(bottom = 16.dp),
            enabled = !isDisabled,
            readOnly = true,
            isError = isInvalidDateRange,
            // Sets the user to the next field on enter
            keyboardOptions = nextTextKeyboardFields,
            singleLine = true,
            maxLines = 1,
            colors = textFieldColors
        )

        // Hours below 12 read AM, so 0 shows "12 AM" and 12 shows "12 PM".
        if (timeFormat is TimeFormat.Twelve) {
            /*-----------------------
             * Clock Meridies / AM / PM
             * ----------------------*/
            TextField(
                value = if (hour < 12) "AM" else "PM",
                onValueChange = {},
                modifier = Modifier
                    .weight(0.2f)
                    .onFocusEvent { focus ->
                        if (focus.hasFocus) {
                            // The AM/PM field reuses hourSelected, so AM or PM is changed through
                            // the hour chooser rather than a callback of its own.
                            hourSelected()
                            focusManager.clearFocus()
                        }
                    }.padding(2.dp).padding(bottom = 16.dp),
                enabled = !isDisabled,
                readOnly = true,
                isError = isInvalidDateRange,
                // Sets the user to the next field on enter
                keyboardOptions = nextTextKeyboardFields,
                singleLine = true,
                maxLines = 1,
                colors = textFieldColors
            )
        }
    }
}
