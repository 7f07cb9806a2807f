package ui.screens.signin

import androidx.compose.material.MaterialTheme
import androidx.compose.material.TextFieldColors
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import models.AppTheme
import models.customColorsPalette

/**
 * The organizer app's theme, whether signed in or not.
 */
@Composable
fun SignedOutThemedScreen(content: @Composable () -> Unit) = AppTheme(isWebSite = false, content = content)

/**
 * Text field colours from the app palette rather than an event's theme colour.
 */
@Composable
fun NonBrandedTextFieldColors(): TextFieldColors {
    val palette = MaterialTheme.customColorsPalette
    return TextFieldDefaults.textFieldColors(
        textColor = palette.primaryTextColor,
        backgroundColor = palette.artistBackgroundColor,
        cursorColor = palette.primaryTextColor,
        focusedIndicatorColor = palette.toolbarBackground,
        focusedLabelColor = palette.primaryTextColor,
        unfocusedLabelColor = palette.secondaryTextColor,
        placeholderColor = palette.secondaryTextColor,
    )
}
