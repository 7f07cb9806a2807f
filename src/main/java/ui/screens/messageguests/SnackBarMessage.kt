package ui.screens.messageguests

import org.jetbrains.compose.resources.StringResource

/**
 * A message for the messaging screen's snackbar.
 */
data class SnackBarMessage(val message: StringResource)
