package extensions

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/**
 * Caps the user's font scale at [maxScale] for this size.
 */
@Composable
fun TextUnit.maxScale(maxScale: Float): TextUnit {
    val fontScale = LocalDensity.current.fontScale
    return if (fontScale > maxScale) (value * maxScale / fontScale).sp else this
}
