/*
 * Wraps content in the Material theme and the matching custom palette. The palette is provided
 * first, so everything inside, MaterialTheme's own colours included, reads the same light or dark
 * set.
 */
package models

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color

/**
 * The Material colours and the app palette, dark when the system is. The website variant is
 * always light.
 */
@Composable
fun AppTheme(isWebSite: Boolean = false, content: @Composable () -> Unit) {
    val isDark = !isWebSite && isSystemInDarkTheme()
    val palette = if (isDark) DarkCustomColorsPalette else LightCustomColorsPalette
    CompositionLocalProvider(LocalCustomColorsPalette provides palette) {
        MaterialTheme(
            colors = if (isDark) {
                // Dark primary reuses the palette's link blue, so links and primary controls
                // match.
                darkColors(primary = palette.linkBlue, surface = palette.artistBackgroundColor)
            } else {
                // Light primary is a fixed darker blue, not the light palette's linkBlue.
                lightColors(primary = Color(0xFF1B5E7A), surface = palette.artistBackgroundColor)
            },
            content = content,
        )
    }
}
