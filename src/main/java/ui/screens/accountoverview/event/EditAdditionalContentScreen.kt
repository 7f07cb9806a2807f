/*
 * Edits the event's additional screens as one tab per screen, each either a text screen of header
 * and content sections or a web screen with a URL, plus a trailing "+" tab that adds one. Every
 * edit builds a new list by replacing, appending or filtering by index, and hands the whole list
 * to the view model through updateAdditionalContent. Save sends uiState.updatedAdditionalContent
 * as it stands. The selected tab comes from uiState.pagerPage and is clamped to the list first, so
 * a removal that shrinks the list still leaves a usable index. The page editor below receives only
 * callbacks, so it works on its one screen and never touches the list or the view model.
 */
package ui.screens.accountoverview.event

import androidx.compose.foundation.layout.Column
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ScrollableTabRow
import androidx.compose.material.Tab
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import data.account.model.AdditionalContentType
import data.account.model.AdditionalContentType.AdditionalContent
import data.account.model.AdditionalContentType.AdditionalContentWeb
import data.account.model.AdditionalContentType.HeaderContent
import extensions.replaceAt
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.additional_content_content_label
import myapplication.shared.generated.resources.additional_content_first_time_message
import myapplication.shared.generated.resources.additional_content_first_time_title
import myapplication.shared.generated.resources.additional_content_header_label
import myapplication.shared.generated.resources.additional_content_remove_screen_button_text
import myapplication.shared.generated.resources.additional_content_screen_title_label
import myapplication.shared.generated.resources.additional_content_url_label
import myapplication.shared.generated.resources.additional_content_web_switch_text
import myapplication.shared.generated.resources.event_edit_additional_content_title
import myapplication.shared.generated.resources.form_add_entry_button_text
import org.jetbrains.compose.resources.stringResource
import ui.elements.OkDialog
import ui.elements.SwitchRow
import ui.screens.accountoverview.AccountSaveableScaffold
import ui.screens.accountoverview.AccountUiState
import ui.screens.accountoverview.AccountViewModel
import ui.screens.accountoverview.account.AddEntryButton
import ui.screens.accountoverview.account.FormTextField
import ui.screens.accountoverview.account.RemovableRow
import ui.screens.accountoverview.account.SingleOrMultiPanLayout

/**
 * The event's extra screens, one tab each: text sections or a web page, each with a title. The
 * first visit explains them in a dialog.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun EditAdditionalContentScreen(
    isMultiPane: Boolean,
    uiState: AccountUiState.EditAdditionalContent,
    accountViewModel: AccountViewModel,
) {
    // Back is intercepted only in single-pane mode; in multi-pane mode only the close button of
    // the scaffold returns to the overview.
    BackHandler(!isMultiPane) { accountViewModel.returnToOverview(uiState) }
    // The dialog stays while the flag in the state is set; dismissing it reports to the view model
    // through firstTimeAdditionalContentDialogSeen.
    if (uiState.isShowFirstTimeDialog) {
        OkDialog(
            title = Res.string.additional_content_first_time_title,
            message = Res.string.additional_content_first_time_message,
            onDismiss = { accountViewModel.firstTimeAdditionalContentDialogSeen(uiState) }
        )
    }
    val pages = uiState.updatedAdditionalContent
    // The stored page may point past the list after a removal. With 3 screens and pagerPage 5 the
    // result is 2. With no screens, lastIndex is -1 and maxOf lifts the upper bound to 0, so
    // coerceIn(0, 0) gives 0 instead of throwing on an upper bound below the lower one.
    val page = uiState.pagerPage.coerceIn(0, maxOf(0, pages.lastIndex))
    // Uses the clamped index, so an edit always lands on the screen being shown; the list is
    // copied before replaceAt and the copy is what is sent.
    val updatePage: (AdditionalContentType) -> Unit = {
        accountViewModel.updateAdditionalContent(uiState, pages.toMutableList().replaceAt(page, it))
    }
    // The validity check always returns true, so save is never blocked on the content of the
    // screens.
    AccountSaveableScaffold(
        isMultiPane = isMultiPane,
        title = stringResource(Res.string.event_edit_additional_content_title),
        processingState = uiState.processingState,
        saveDataValidityCheck = { true },
        onSaveClicked = { accountViewModel.saveAdditionalContent(uiState, uiState.updatedAdditionalContent) },
        onCloseClicked = { accountViewModel.returnToOverview(uiState) },
    ) {
        Column {
            // With no screens the "+" tab is the only tab and sits at index 0, which the clamped
            // page of 0 then marks as selected.
            ScrollableTabRow(selectedTabIndex = page, backgroundColor = MaterialTheme.customColorsPalette.pagerBackgroundColor) {
                // A blank title falls back to the 1-based position, so an untitled second screen
                // is labelled "2".
                pages.forEachIndexed { index, screen ->
                    Tab(
                        selected = index == page,
                        onClick = { accountViewModel.updateAdditionalPage(index) },
                        text = { Text(screen.screenTitle.ifBlank { "${index + 1}" }, color = MaterialTheme.customColorsPalette.primaryTextColor) },
                    )
                }
                // Appends an empty text screen and selects it. Both calls use the same snapshot of
                // pages, so pages.size is the index of the new entry: with 3 screens it lands at
                // index 3.
                Tab(
                    selected = false,
                    onClick = {
                        accountViewModel.updateAdditionalContent(uiState, pages + AdditionalContent.createEmptyEntry())
                        accountViewModel.updateAdditionalPage(pages.size)
                    },
                    text = { Text("+", color = MaterialTheme.customColorsPalette.primaryTextColor) },
                )
            }
            // getOrNull leaves the area under the tabs empty when there are no screens.
            pages.getOrNull(page)?.let { screen ->
                SingleOrMultiPanLayout(isMultiPane) {
                    AdditionalContentPage(screen, updatePage) {
                        // Removes the screen being shown by index without moving pagerPage.
                        // Removing the last tab leaves the page one past the end, and the clamp
                        // above then shows the new last screen.
                        accountViewModel.updateAdditionalContent(uiState, pages.filterIndexed { i, _ -> i != page })
                    }
                }
            }
        }
    }
}

/**
 * Edits one screen through copies: every change builds a new screen value and passes it to
 * onUpdate, and onRemove drops the whole screen.
 */
@Composable
private fun AdditionalContentPage(
    screen: AdditionalContentType,
    onUpdate: (AdditionalContentType) -> Unit,
    onRemove: () -> Unit,
) {
    Column {
        // The when is used as a value, so it has to cover every kind of AdditionalContentType for
        // this to compile. Each branch keeps the kind and only replaces the title.
        FormTextField(screen.screenTitle, stringResource(Res.string.additional_content_screen_title_label)) {
            onUpdate(
                when (screen) {
                    is AdditionalContent -> screen.copy(screenTitle = it)
                    is AdditionalContentWeb -> screen.copy(screenTitle = it)
                }
            )
        }
        // Switching kind keeps only the title. Text to web discards all sections and starts with
        // an empty URL; web to text discards the URL and starts from an empty text entry.
        SwitchRow(stringResource(Res.string.additional_content_web_switch_text), screen is AdditionalContentWeb) { isWeb ->
            onUpdate(if (isWeb) AdditionalContentWeb(screen.screenTitle, "") else AdditionalContent.createEmptyEntry().copy(screenTitle = screen.screenTitle))
        }
        when (screen) {
            is AdditionalContentWeb -> FormTextField(screen.url, stringResource(Res.string.additional_content_url_label)) {
                onUpdate(screen.copy(url = it))
            }

            is AdditionalContent -> {
                // Each section captures its index, so edits and removal target that position in
                // the list as it was when this was composed.
                screen.additionalContent.forEachIndexed { index, section ->
                    val updateSection: (HeaderContent) -> Unit = {
                        onUpdate(screen.copy(additionalContent = screen.additionalContent.toMutableList().replaceAt(index, it)))
                    }
                    // Removes only this section; the other sections keep their order.
                    RemovableRow(onRemove = {
                        onUpdate(screen.copy(additionalContent = screen.additionalContent.filterIndexed { i, _ -> i != index }))
                    }) {
                        Column(modifier = Modifier.weight(1f)) {
                            FormTextField(section.header, stringResource(Res.string.additional_content_header_label)) {
                                // Header and content edits both go through updateSection, which
                                // replaces the section at its index in a copy of the list.
                                updateSection(section.copy(header = it))
                            }
                            FormTextField(section.content, stringResource(Res.string.additional_content_content_label), singleLine = false) {
                                updateSection(section.copy(content = it))
                            }
                        }
                    }
                    Divider()
                }
                AddEntryButton(stringResource(Res.string.form_add_entry_button_text)) {
                    // Appends a blank section at the end, which then shows as two empty fields.
                    onUpdate(screen.copy(additionalContent = screen.additionalContent + HeaderContent("", "")))
                }
            }
        }
        // Drops the whole screen through the callback from the tab screen, not just its sections.
        TextButton(onClick = onRemove) {
            Text(stringResource(Res.string.additional_content_remove_screen_button_text), color = MaterialTheme.customColorsPalette.secondaryTextColor)
        }
    }
}
