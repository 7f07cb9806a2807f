/*
 * Two-case choice between twelve-hour and twenty-four-hour clock display.
 */
package common

sealed class TimeFormat {
    data object Twelve : TimeFormat()
    data object TwentyFour : TimeFormat()
}
