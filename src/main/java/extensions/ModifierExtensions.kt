package extensions

import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

/**
 * Hides the soft keyboard when the content is swiped down quickly.
 */
fun Modifier.keyboardDismissOnFastSwipeDown(keyboardController: SoftwareKeyboardController?): Modifier =
    pointerInput(keyboardController) {
        detectVerticalDragGestures { _, dragAmount ->
            if (dragAmount > 40f) keyboardController?.hide()
        }
    }

/**
 * Tab (Shift+Tab) moves the focus to the next (previous) field instead of typing a tab, for
 * multi-line fields.
 */
fun Modifier.moveFocusOnTab(): Modifier = composed {
    val focusManager = LocalFocusManager.current
    onPreviewKeyEvent { event ->
        if (event.key != Key.Tab) return@onPreviewKeyEvent false
        if (event.type == KeyEventType.KeyDown) {
            focusManager.moveFocus(if (event.isShiftPressed) FocusDirection.Previous else FocusDirection.Next)
        }
        true
    }
}
