/*
 * Fixed-size gaps: SpacerHeight adds vertical space in columns, SpacerWidth horizontal space in
 * rows.
 */
package ui.elements

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

@Composable
fun SpacerHeight(height: Dp) = Spacer(Modifier.height(height))

@Composable
fun SpacerWidth(width: Dp) = Spacer(Modifier.width(width))
