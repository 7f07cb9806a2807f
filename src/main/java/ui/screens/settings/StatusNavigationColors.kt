package ui.screens.settings

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * Colours the phone's status and navigation bars while the screen shows; a desktop window has
 * neither, so nothing is added.
 */
fun getStatusNavigationColorsModifier(
    isCurrentScreen: Boolean = true,
    statusBarColor: Color = Color.Unspecified,
    statusBarDarkIcons: Boolean = false,
    navigationColor: Color = Color.Unspecified,
): Modifier = Modifier
