package ui.screens.draftSchedule.editing

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.DropdownMenu
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.TooltipState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import models.getCustomColorsPalette

// Trailing actions of the link field: an overflow menu for an existing link,
// a single action button for a new non-empty link.
@Composable
private fun linkTextFieldTrailing(
    social: String,
    isExistingLink: Boolean,
    onTrailingActionClicked: (String) -> Unit,
    tooltipState: TooltipState,
    roundedShape: RoundedCornerShape,
    overflowExpanded: MutableState<Boolean>,
    isDeleted: Boolean,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Spacer(modifier = Modifier.width(4.dp))
        // Crossfade animates only when the value derived from social changes, not on every
        // keystroke that leaves it the same.
        Crossfade(ValidUrlType.from(social)) {
            linkTextFieldCrossfadeContent(tooltipState, social, roundedShape, it)
        }
        if (social.isNotEmpty()) {
            if (isExistingLink) {
                // Not keyed: the lambda reads overflowExpanded.value at click time, so it stays
                // current as long as the same state object is passed in.
                val onOverflowClick = remember {
                    {
                        overflowExpanded.value = !overflowExpanded.value
                    }
                }
                IconButton(
                    onClick = onOverflowClick,
                    content = {
                        Icon(Icons.Default.MoreVert, contentDescription = null)
                    },
                )
                DropdownMenu(
                    expanded = overflowExpanded.value,
                    onDismissRequest = remember {
                        {
                            // Dismissing by tapping outside closes the menu and calls no action.
                            overflowExpanded.value = false
                        }
                    },
                    modifier = Modifier.background(getCustomColorsPalette(MaterialTheme).toolbarBackground),
                ) {
                    linkTextFieldDropdownContent(
                        isDeleted,
                        onTrailingActionClicked,
                        social,
                        overflowExpanded,
                        this,
                    )
                }
            } else {
                // Keyed on social as well as the callback, so a click sends the text as it is now
                // rather than as it was when the lambda was first remembered.
                val onTrailingClick = remember(onTrailingActionClicked, social) {
                    {
                        onTrailingActionClicked(social)
                    }
                }
                IconButton(
                    onClick = onTrailingClick,
                    content = {
                        Icon(Icons.Default.Add, contentDescription = null)
                    },
                )
            }
        } else {
            // An empty link shows no button; this spacer takes its place at the end of the row.
            Spacer(modifier = Modifier.width(4.dp))
        }
    }
}
