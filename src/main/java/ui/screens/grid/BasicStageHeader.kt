/*
 * Draws one stage's header cell in the grid as a full-size box with a background that depends on
 * orientation and a centred stage name. Tapping the box sends the stage name to filterStage. The
 * text colour depends on orientation, dark mode and whether this stage equals filterStageName, so
 * the caller must pass the current filter back in for the highlighted state to show.
 */
package ui.screens.grid

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

import common.getUiColor

import models.GridOrientation
import models.customColorsPalette

@Composable
fun BasicStageHeader(
    stageName: String,
    gridOrientation: GridOrientation,
    isDarkMode: Boolean,
    headerUiColor: Color,
    modifier: Modifier = Modifier,
    filterStage: (String) -> Unit,
    filterStageName: String?,
    primaryTextColor: Color,
) {
    // In landscape, only dark mode highlights the filtered stage in white, and light mode always
    // uses primaryTextColor. In portrait light mode the filtered stage is black and the others
    // white: stageName "A" with filterStageName "A" gives black. A null filterStageName never
    // equals stageName.
    val textColor = when (gridOrientation) {
        is GridOrientation.Landscape -> {
            if (isDarkMode) {
                if (stageName == filterStageName) {
                    Color.White
                } else {
                    primaryTextColor
                }
            } else {
                primaryTextColor
            }
        }

        is GridOrientation.Portrait -> {
            if (isDarkMode) {
                if (stageName == filterStageName) {
                    Color.White
                } else {
                    primaryTextColor
                }
            } else {
                if (stageName == filterStageName) {
                    Color.Black
                } else {
                    Color.White
                }
            }
        }
    }
    // Portrait derives the colour from headerUiColor through getUiColor, with the toolbar
    // background as the default. Landscape ignores headerUiColor.
    val backgroundColor = when (gridOrientation) {
        is GridOrientation.Portrait -> headerUiColor.getUiColor(
            defaultColor = MaterialTheme.customColorsPalette.toolbarBackground,
            isDarkMode = isDarkMode,
        )

        is GridOrientation.Landscape -> {
            MaterialTheme.customColorsPalette.artistBackgroundColor
        }
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .drawBehind { drawRect(backgroundColor) }
            // Click without a ripple indication
            .composed {
                // remember inside composed keeps one interaction source across recompositions, and
                // indication = null drops the ripple.
                clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = {
                        filterStage(stageName)
                    },
                )
            },
        contentAlignment = Alignment.Center,
    ) {
        // The caller's modifier applies to this Text, not to the outer Box, which always fills its
        // available space.
        Text(
            text = stageName,
            modifier = modifier.fillMaxWidth(),
            color = textColor,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
        )
    }
}
