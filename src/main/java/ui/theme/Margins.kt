/*
 * Shared spacing values in dp, each a multiple of the quarter margin.
 */
package ui.theme

import androidx.compose.ui.unit.dp

val defaultMargin = 16.dp
val halfDefaultMargin = 8.dp
val quarterDefaultMargin = 4.dp
val doubleDefaultMargin = 32.dp
