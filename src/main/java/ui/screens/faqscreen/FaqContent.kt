/*
 * Shows a list of questions whose answers can be shown or hidden, each row keeping its own
 * expanded state. The Column scrolls itself unless isEmbedded is set. Each question is clickable
 * and flips its own row between Collapsed and Expanded. The answer text is composed only while its
 * row is Expanded.
 */
package ui.screens.faqscreen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import data.account.model.Faq
import models.customColorsPalette
import ui.theme.defaultMargin
import ui.theme.halfDefaultMargin

/**
 * Whether an answer shows under its question.
 */
sealed class ExpandedState {
    /**
     * Answer hidden; only the question shows.
     */
    data object Collapsed : ExpandedState()
    /**
     * Answer shown under the question.
     */
    data object Expanded : ExpandedState()
}

/**
 * The questions and answers; tapping a question shows or hides its answer, starting from
 * initialState. An embedded list lies in a scrolling parent, so it does not scroll itself.
 */
@Composable
fun FaqContent(faqList: List<Faq>, initialState: ExpandedState, isEmbedded: Boolean) {
    // With isEmbedded the modifier chain adds Modifier, which changes nothing, so the column has
    // no scroll state of its own.
    Column(
        modifier = Modifier.fillMaxWidth().padding(defaultMargin)
            .then(if (isEmbedded) Modifier else Modifier.verticalScroll(rememberScrollState()))
    ) {
        // remember is keyed by the faq, so if a different faq takes this row, its state starts
        // again from initialState; a later change to initialState does not reset rows already
        // composed.
        faqList.forEach { faq ->
            var state by remember(faq) { mutableStateOf(initialState) }
            // The whole full-width question line is the tap target, with the vertical padding
            // inside the clickable area.
            Text(
                text = faq.question,
                modifier = Modifier.fillMaxWidth().clickable {
                    // Flips the state: Collapsed becomes Expanded and Expanded becomes Collapsed.
                    state = if (state is ExpandedState.Collapsed) ExpandedState.Expanded else ExpandedState.Collapsed
                }.padding(vertical = halfDefaultMargin),
                color = MaterialTheme.customColorsPalette.primaryTextColor,
                fontWeight = FontWeight.SemiBold,
            )
            // While collapsed the answer is not composed at all, so it takes no room.
            if (state is ExpandedState.Expanded) {
                Text(
                    text = faq.answer,
                    modifier = Modifier.padding(bottom = halfDefaultMargin),
                    color = MaterialTheme.customColorsPalette.secondaryTextColor,
                )
            }
        }
    }
}
