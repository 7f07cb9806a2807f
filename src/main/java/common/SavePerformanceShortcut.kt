/*
 * Matches the save-performance key and its tooltip text to the host: Command+S on macOS, Ctrl+S
 * elsewhere.
 */
package common

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import di.OSPlatform

/**
 * Read once when the file loads; a missing os.name counts as not Mac.
 */
private val isMac = System.getProperty("os.name").orEmpty().startsWith("Mac")

/** The keys that save the performance being edited, as the save button's tooltip names them. */
fun getSavePerformanceShortcut(platform: OSPlatform): String = when (platform) {
    OSPlatform.Desktop -> if (isMac) "⌘S" else "Ctrl+S"
    OSPlatform.IOS -> ""
}

/**
 * Only KeyDown counts, so releasing the same press does not match a second time.
 */
fun KeyEvent.isSavePerformanceShortcut(): Boolean =
    type == KeyEventType.KeyDown && key == Key.S && (if (isMac) isMetaPressed else isCtrlPressed)
