/*
 * Defines the light and dark colour sets and the static composition local through which
 * composables read the active one. AppTheme provides the set, and
 * MaterialTheme.customColorsPalette reads it back.
 */
package models

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * The app's own colours beside MaterialTheme's; AppTheme provides the light or the dark set.
 */
data class CustomColorsPalette(
    val toolbarBackground: Color,
    val toolbarIconColors: Color,
    val artistBackgroundColor: Color,
    val primaryTextColor: Color,
    val secondaryTextColor: Color,
    val backgroundColor: Color,
    val pagerBackgroundColor: Color,
    val dialogBackground: Color,
    val linkBlue: Color,
    val festivalDayDropDownColor: Color,
    val urlColor: Color,
)

/**
 * Light set; it is also the local's fallback when no AppTheme sits above the reader.
 */
val LightCustomColorsPalette = CustomColorsPalette(
    toolbarBackground = Color(0xFF3A8FB7),
    toolbarIconColors = Color(0xFF101012),
    artistBackgroundColor = Color(0xFFFFFFFF),
    primaryTextColor = Color(0xFF1C1C1E),
    secondaryTextColor = Color(0xFF5F6368),
    backgroundColor = Color(0xFFF2F2F5),
    pagerBackgroundColor = Color(0xFFF7F7F9),
    dialogBackground = Color(0xFFFFFFFF),
    linkBlue = Color(0xFF0F82AF),
    festivalDayDropDownColor = Color(0xFFFFFFFF),
    urlColor = Color(0xFF0F82AF),
)

/**
 * Dark set, with the same fields as the light one: darker backgrounds and lighter text, icons and
 * links.
 */
val DarkCustomColorsPalette = CustomColorsPalette(
    toolbarBackground = Color(0xFF24556E),
    toolbarIconColors = Color(0xFFECECEC),
    artistBackgroundColor = Color(0xFF2A2A2E),
    primaryTextColor = Color(0xFFF2F2F2),
    secondaryTextColor = Color(0xFFB0B3B8),
    backgroundColor = Color(0xFF121214),
    pagerBackgroundColor = Color(0xFF1C1C1F),
    dialogBackground = Color(0xFF2A2A2E),
    linkBlue = Color(0xFF5CB8E4),
    festivalDayDropDownColor = Color(0xFF2A2A2E),
    urlColor = Color(0xFF5CB8E4),
)

/**
 * A static local: changing the provided palette recomposes all content under the provider, not
 * only the readers, which suits a value that changes only with the theme.
 */
val LocalCustomColorsPalette = staticCompositionLocalOf { LightCustomColorsPalette }

/**
 * Hangs off MaterialTheme for call sites, but it ignores its receiver and reads only the local.
 */
val MaterialTheme.customColorsPalette: CustomColorsPalette
    /**
     * ReadOnlyComposable because it only reads a composition local and emits nothing.
     */
    @Composable
    @ReadOnlyComposable
    get() = LocalCustomColorsPalette.current
