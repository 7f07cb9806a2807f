package common

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import ui.screens.FestivalDay

/**
 * An event's theme colour as drawn: the default where none is set, darkened in dark mode.
 */
fun getUiColor(color: Color, defaultColor: Color, isSystemInDarkMode: Boolean): Color {
    val uiColor = if (color == Color.Unspecified) defaultColor else color
    return if (isSystemInDarkMode) lerp(uiColor, Color.Black, 0.3f) else uiColor
}

@JvmName("uiColorOf")
fun Color.getUiColor(defaultColor: Color, isDarkMode: Boolean): Color =
    getUiColor(color = this, defaultColor = defaultColor, isSystemInDarkMode = isDarkMode)

fun getUiColor(festivalDay: FestivalDay, defaultColor: Color): Color =
    getUiColor(festivalDay.activeThemeColor, defaultColor, festivalDay.isDarkMode)
