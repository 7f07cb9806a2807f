package common

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.ui.unit.dp

/**
 * Wide windows show the list and the content side by side.
 */
@JvmName("isMultiPaneUiOf")
fun isMultiPaneUi(scope: BoxWithConstraintsScope): Boolean = scope.maxWidth >= 840.dp

fun BoxWithConstraintsScope.isMultiPaneUi(): Boolean = isMultiPaneUi(this)
