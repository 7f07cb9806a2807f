package ui.screens.accountoverview

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

import models.customColorsPalette

import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.preview_draft_limited_abilities_text
import myapplication.shared.generated.resources.preview_pinch_zoom_text

import org.jetbrains.compose.resources.stringResource

import ui.screens.accountoverview.account.contentTextSize
import ui.theme.defaultMargin
import ui.theme.quarterDefaultMargin

// Shared, non-capturing composable lambdas used by the account screen chooser menu
object `ComposableSingletons$AccountScreenChooserMenuKt` {
    internal val `lambda$850957730`: @Composable () -> Unit = {
        chooserPinchZoomText()
    }
    /**
     * This variant shows the draft-limits notice followed by the same pinch-zoom hint that
     * lambda$850957730 shows alone.
     */
    internal val `lambda$292973667`: @Composable () -> Unit = {
        chooserDraftAndPinchZoomTexts()
    }
}
@Composable
private inline fun `ComposableSingletons$AccountScreenChooserMenuKt`.chooserPinchZoomText() {
    val modifier = Modifier.padding(horizontal = defaultMargin)
    // The text is centered with only horizontal margin; vertical spacing is left to the
    // surrounding layout.
    Text(
        text = stringResource(Res.string.preview_pinch_zoom_text),
        modifier = modifier,
        color = MaterialTheme.customColorsPalette.secondaryTextColor,
        fontSize = contentTextSize,
        textAlign = TextAlign.Center
    )
}
@Composable
private inline fun `ComposableSingletons$AccountScreenChooserMenuKt`.chooserDraftAndPinchZoomTexts() {
    // Strings resolve through Compose resources during composition, so they follow the current
    // locale.
    val s = stringResource(Res.string.preview_draft_limited_abilities_text)
    Text(
        text = s,
        modifier = Modifier.padding(horizontal = defaultMargin),
        color = MaterialTheme.customColorsPalette.secondaryTextColor,
        fontSize = contentTextSize,
        textAlign = TextAlign.Center
    )
    // A quarter margin separates the draft notice from the pinch-zoom hint. Both texts use the
    // same horizontal padding, so their edges line up.
    Spacer(Modifier.height(quarterDefaultMargin))
    val modifier = Modifier.padding(horizontal = defaultMargin)
    Text(
        text = stringResource(Res.string.preview_pinch_zoom_text),
        modifier = modifier,
        color = MaterialTheme.customColorsPalette.secondaryTextColor,
        textAlign = TextAlign.Center
    )
}
