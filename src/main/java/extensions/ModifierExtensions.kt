package extensions

import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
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
