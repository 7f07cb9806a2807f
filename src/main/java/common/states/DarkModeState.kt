/*
 * Two-case state: light mode or dark mode.
 */
package common.states

sealed class DarkModeState {
    data object Light : DarkModeState()
    data object Dark : DarkModeState()
}
