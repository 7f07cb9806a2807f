package ui.screens.draftSchedule.editing

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.TooltipState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import di.browseUrl
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.editing_delete
import myapplication.shared.generated.resources.editing_invalid_url
import org.jetbrains.compose.resources.stringResource
import ui.screens.profile.SocialIcons

// Status icon of the link text field: opens the link when valid, shows a tooltip when invalid.
@Composable
private fun LinkTextFieldUrlStatus(
    tooltipState: TooltipState,
    social: String,
    roundedShape: RoundedCornerShape,
    urlType: ValidUrlType,
) {
    when (urlType) {
        ValidUrlType.Valid -> {
            // Keyed on social because the lambda captures it. The same instance is reused across
            // recompositions, and a new link gets a new lambda instead of opening the old one.
            val iconOnClick = remember(social) {
                {
                    browseUrl(social)
                }
            }
            IconButton(
                onClick = iconOnClick,
                modifier = Modifier
                    .fillMaxHeight()
                    .padding(0.dp)
                    .size(24.dp)
            ) {
                // The icon is picked from the link text itself, so it follows whatever the user
                // typed.
                Icon(
                    imageVector = SocialIcons.from(social).imageVector,
                    contentDescription = "",
                    modifier = Modifier
                        .padding(0.dp)
                        .size(24.dp),
                    tint = MaterialTheme.customColorsPalette.toolbarIconColors.copy(
                        alpha = 0.5f
                    )
                )
            }
        }

        ValidUrlType.Invalid -> {
            // The tooltip opens and closes only through tooltipState, which the caller owns.
            // Nothing in this branch shows it by itself.
            TooltipBox(
                positionProvider = TooltipDefaults.rememberPlainTooltipPositionProvider(),
                tooltip = {
                    Box(
                        modifier = Modifier
                            .background(
                                color = MaterialTheme.customColorsPalette.pagerBackgroundColor,
                                shape = roundedShape
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = stringResource(Res.string.editing_invalid_url),
                            color = MaterialTheme.customColorsPalette.primaryTextColor
                        )
                    }
                },
                state = tooltipState
            ) {
                // Drawn at full toolbar colour, unlike the half-alpha icons of the other two
                // states, so the invalid state stands out.
                Image(
                    imageVector = Icons.Default.Info,
                    contentDescription = "",
                    modifier = Modifier.size(24.dp),
                    colorFilter = ColorFilter.tint(color = MaterialTheme.customColorsPalette.toolbarIconColors),
                )
            }
        }

        // An empty field gets the Unknown icon with no click action, since there is no link to
        // open.
        ValidUrlType.Empty -> {
            Icon(
                imageVector = SocialIcons.Unknown.imageVector,
                contentDescription = "",
                modifier = Modifier
                    .padding(0.dp)
                    .size(24.dp),
                tint = MaterialTheme.customColorsPalette.toolbarIconColors.copy(alpha = 0.5f),
            )
        }
    }
}

// Delete entry of the link's overflow menu; closes the menu before reporting the click.
@Composable
private fun LinkTextFieldMenu(
    social: String,
    isDeleted: Boolean,
    onTrailingActionClicked: (String) -> Unit,
    overFlowExpanded: MutableState<Boolean>
){
    DropdownMenuItem(
        enabled = !isDeleted,
        onClick = remember(onTrailingActionClicked, social) { {
            overFlowExpanded.value = false
            onTrailingActionClicked(social)
        } },
        text = {
            Text(
                modifier = Modifier.fillMaxWidth(),
                text = stringResource(Res.string.editing_delete),
                color = if (!isDeleted) MaterialTheme.customColorsPalette.toolbarIconColors else MaterialTheme.customColorsPalette.secondaryTextColor,
                textAlign = TextAlign.Center
            )
        })

}
