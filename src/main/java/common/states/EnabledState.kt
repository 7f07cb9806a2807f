/*
 * Two-case state: enabled or disabled.
 */
package common.states

sealed class EnabledState {
    data object Enabled : EnabledState()
    data object Disabled : EnabledState()
}
