package ui.screens.accountoverview

import org.jetbrains.compose.resources.StringResource

/**
 * A message for the account screens' snackbar; code is inserted into the message's placeholder.
 */
data class SnackbarMessage(val message: StringResource, val code: String = "")
