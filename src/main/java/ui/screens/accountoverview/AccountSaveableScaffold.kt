/*
 * Builds a full-screen scaffold for an account editing screen whose top bar has two layouts,
 * chosen by isMultiPane. In single-pane mode the bar shows the title and a back arrow wired to
 * onCloseClicked, and compact close/save text buttons sit in the action area. In multi-pane mode
 * the title and arrow are dropped and wider fixed-width buttons are centred across the bar. Both
 * layouts show a spinner in place of the save button while processingState is Processing.
 * Otherwise save is enabled only when saveDataValidityCheck.isSaveValid() returns true. The
 * caller's content receives the scaffold's inner padding.
 */
package ui.screens.accountoverview

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.rememberScaffoldState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.event_close
import myapplication.shared.generated.resources.event_save
import org.jetbrains.compose.resources.stringResource
import ui.theme.defaultMargin

/**
 * onCloseClicked serves both the back arrow and the optional close button, so either one triggers
 * the same dismissal. scaffoldState defaults to one remembered across recompositions of this call.
 */
@Composable
fun AccountSaveableScaffold(
    isMultiPane: Boolean,
    title: String,
    processingState: ProcessingState,
    scaffoldState: ScaffoldState = rememberScaffoldState(),
    saveDataValidityCheck: DataValidityCheck,
    isClosable: Boolean = false,
    onSaveClicked: () -> Unit,
    onCloseClicked: () -> Unit,
    content: @Composable (PaddingValues) -> Unit
) {
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        scaffoldState = scaffoldState,
        topBar = {
            val toolbarBackground = MaterialTheme.customColorsPalette.toolbarBackground
            TopAppBar(
                title = {
                    if (!isMultiPane) {
                        Text(
                            text = title,
                            color = MaterialTheme.customColorsPalette.toolbarIconColors
                        )
                    }
                },
                navigationIcon = if (!isMultiPane) {
                    {
                        // The back arrow exists only in single-pane mode; in multi-pane mode
                        // navigationIcon is null rather than an empty lambda, so no icon is laid
                        // out.
                        IconButton(
                            onClick = onCloseClicked
                        ) {
                            Icon(
                                imageVector = Icons.Filled.ArrowBack,
                                contentDescription = null,
                                tint = MaterialTheme.customColorsPalette.toolbarIconColors
                            )
                        }
                    }
                } else null,
                actions = {
                    if (isMultiPane) {
                        // Both action composables take identical arguments and apply the same
                        // rules for close visibility, processing and save validity; they differ
                        // only in layout, sizing and button background colour.
                        MultiPaneActions(
                            saveDataValidityCheck = saveDataValidityCheck,
                            processingState = processingState,
                            isClosable = isClosable,
                            onCloseClicked = onCloseClicked,
                            onSaveClicked = onSaveClicked
                        )
                    } else {
                        SinglePaneActions(
                            saveDataValidityCheck = saveDataValidityCheck,
                            processingState = processingState,
                            isClosable = isClosable,
                            onCloseClicked = onCloseClicked,
                            onSaveClicked = onSaveClicked
                        )
                    }
                },
                backgroundColor = toolbarBackground,
                elevation = 0.dp
            )
        },
        content = content
    )
}

/**
 * Lays the buttons out in a full-width Row centred in the action area, inset from the end by
 * defaultMargin.
 */
@Composable
private fun MultiPaneActions(
    saveDataValidityCheck: DataValidityCheck,
    processingState: ProcessingState,
    isClosable: Boolean,
    onCloseClicked: () -> Unit,
    onSaveClicked: () -> Unit
) {
    val pagerBackground = MaterialTheme.customColorsPalette.pagerBackgroundColor
    // Disabled buttons keep the pager background colour at 25% alpha, so an invalid save looks
    // faded instead of changing hue.
    val colors = ButtonDefaults.buttonColors(
        backgroundColor = pagerBackground,
        disabledBackgroundColor = pagerBackground.copy(alpha = 0.25f)
    )
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(end = defaultMargin),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The trailing Spacer sits inside this branch, so no gap is left before save when the
        // close button is hidden.
        if (isClosable) {
            TextButton(
                onClick = onCloseClicked,
                colors = colors,
                modifier = Modifier.width(150.dp),
            ) {
                Text(
                    text = stringResource(resource = Res.string.event_close),
                    color = MaterialTheme.customColorsPalette.toolbarIconColors,
                    textAlign = TextAlign.Center
                )
            }
            Spacer(modifier = Modifier.width(defaultMargin))
        }
        if (processingState is ProcessingState.Processing) {
            // The spinner box has the same 150.dp width as the save button, so neighbouring
            // buttons do not shift when processing starts or ends.
            Box(
                modifier = Modifier.width(150.dp),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(32.dp),
                    strokeWidth = 4.dp,
                    color = MaterialTheme.customColorsPalette.toolbarIconColors
                )
            }
        } else {
            // Save validity is read on each recomposition. The label colour below uses the same
            // check, so a disabled button shows secondaryTextColor and an enabled one shows
            // toolbarIconColors.
            val isSaveEnabled = saveDataValidityCheck.isSaveValid()
            TextButton(
                onClick = onSaveClicked,
                modifier = Modifier.width(150.dp),
                enabled = isSaveEnabled,
                colors = colors
            ) {
                Text(
                    text = stringResource(resource = Res.string.event_save),
                    color = if (saveDataValidityCheck.isSaveValid())
                        MaterialTheme.customColorsPalette.toolbarIconColors else MaterialTheme.customColorsPalette.secondaryTextColor,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

/**
 * Emits its children directly into the TopAppBar actions slot with no Row of its own. Close and
 * save therefore appear side by side, close first, at their natural widths.
 */
@Composable
private fun SinglePaneActions(
    saveDataValidityCheck: DataValidityCheck,
    processingState: ProcessingState,
    isClosable: Boolean,
    onCloseClicked: () -> Unit,
    onSaveClicked: () -> Unit
) {
    val toolbarBackground = MaterialTheme.customColorsPalette.toolbarBackground
    // Same fade rule as the multi-pane buttons, but based on the toolbar background so the buttons
    // blend into the bar.
    val colors = ButtonDefaults.buttonColors(
        backgroundColor = toolbarBackground,
        disabledBackgroundColor = toolbarBackground.copy(alpha = 0.25f)
    )
    if (isClosable) {
        TextButton(
            onClick = onCloseClicked,
            colors = colors
        ) {
            Text(
                text = stringResource(resource = Res.string.event_close),
                color = MaterialTheme.customColorsPalette.toolbarIconColors,
                textAlign = TextAlign.Center
            )
        }
    }
    if (processingState is ProcessingState.Processing) {
        // A smaller 24.dp spinner with a 2.dp stroke fits the compact bar. The Spacer after it
        // keeps the spinner off the bar's end edge, where a save button would otherwise sit.
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            strokeWidth = 2.dp,
            color = MaterialTheme.customColorsPalette.toolbarIconColors
        )
        Spacer(modifier = Modifier.width(defaultMargin))
    } else {
        // Validity is checked once for enabled and again for the text colour, so both always
        // reflect the same state within a recomposition.
        val isSaveEnabled = saveDataValidityCheck.isSaveValid()
        TextButton(
            onClick = onSaveClicked,
            enabled = isSaveEnabled,
            colors = colors
        ) {
            Text(
                text = stringResource(resource = Res.string.event_save),
                color = if (saveDataValidityCheck.isSaveValid())
                    MaterialTheme.customColorsPalette.toolbarIconColors else MaterialTheme.customColorsPalette.secondaryTextColor,
                textAlign = TextAlign.Center
            )
        }
    }
}
