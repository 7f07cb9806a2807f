package common

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.ui.unit.dp

/**
 * Wide windows show the list and the content side by side.
 */
fun BoxWithConstraintsScope.isMultiPaneUi(): Boolean = maxWidth >= 840.dp
