package ui.screens.draftSchedule.editing

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.PlainTooltip
import androidx.compose.material3.Text
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.rememberTooltipState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import common.getSavePerformanceShortcut
import kotlinx.coroutines.delay
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.editing_save
import org.jetbrains.compose.resources.stringResource
import ui.screens.FestivalDay
import ui.screens.draftSchedule.AddPerformanceType
import ui.screens.draftSchedule.DraftEditedChanges
import ui.screens.draftSchedule.DraftViewModel
import ui.screens.draftSchedule.EditorViewUiState

@Composable
private fun SaveButton(
    isContentValid: Boolean,
    draftViewModel: DraftViewModel,
    festivalDay: FestivalDay,
    uiState: EditorViewUiState.Editing,
    editChangesUiState: DraftEditedChanges,
) {
    ToolTipButton(
        modifier = Modifier.width(150.dp),
        isEnabled = isContentValid,
        buttonText = stringResource(Res.string.editing_save),
        tooltipText = getSavePerformanceShortcut(festivalDay.platform),
        onClick = {
            with(draftViewModel) {
                addArtist(
                    festivalDay = festivalDay,
                    uiState = uiState,
                    changes = editChangesUiState,
                    originalPerformance = (uiState.addPerformanceType as? AddPerformanceType.Edit)?.displayPerformance,
                    artistNewDetailsFound = null
                )
            }
        }
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ToolTipButton(
    modifier: Modifier,
    isEnabled: Boolean,
    buttonText: String,
    tooltipText: String,
    onClick: () -> Unit
) {
    // One remembered shape serves as both clip and tooltip shape, so the background follows the
    // same rounded corners.
    val roundedShape = remember { RoundedCornerShape(8.dp) }
    val tooltipState = rememberTooltipState(isPersistent = false)
    // The same source is handed to Button below; without that, isHovered would never become true.
    val interactionSource = remember { MutableInteractionSource() }
    val isHovered by interactionSource.collectIsHoveredAsState()
    var isShowToolTip by remember { mutableStateOf(false) }

    // Show the tooltip only after the pointer has rested on the button for a moment.
    LaunchedEffect(isHovered) {
        if (isHovered) {
            // LaunchedEffect restarts whenever isHovered changes, which cancels this pending
            // delay, so a pointer that leaves within 700 ms never shows the tooltip.
            delay(700)
            isShowToolTip = true
        } else {
            isShowToolTip = false
        }
    }

    TooltipBox(
        positionProvider = TooltipDefaults.rememberPlainTooltipPositionProvider(),
        tooltip = {
            if (isShowToolTip) {
                // Tooltip content is gated by isShowToolTip, so tooltipState alone shows nothing
                // before the hover delay has passed.
                PlainTooltip(
                    modifier = Modifier
                        .clip(roundedShape),
                    shape = roundedShape
                ) {
                    Text(tooltipText)
                }
            }
        },
        state = tooltipState,
    ) {
        Button(
            modifier = modifier,
            interactionSource = interactionSource,
            enabled = isEnabled,
            onClick = onClick
        ) {
            // Kept to one line so a long label is cut with an ellipsis rather than wrapping inside
            // the 150 dp width.
            Text(
                buttonText,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}
