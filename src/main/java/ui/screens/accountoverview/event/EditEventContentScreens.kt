/*
 * Three editors for event content: the about text, the address with directions, and the FAQ list.
 * They share one frame, EventContentEditor, which wires back and close to returnToOverview and
 * save to the lambda each editor passes in. Each field edit sends a complete new value to the view
 * model, whether a string, a copied directions object or a rebuilt list. Fields display the
 * updated copy held in the ui state, so what they show is whatever the view model last stored, and
 * save sends that same updated value.
 */
package ui.screens.accountoverview.event

import androidx.compose.foundation.layout.Column
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import data.account.model.Address
import data.account.model.Faq
import extensions.replaceAt
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.about_event_title
import myapplication.shared.generated.resources.account_about_event_header
import myapplication.shared.generated.resources.address_and_directions_title
import myapplication.shared.generated.resources.address_city_label
import myapplication.shared.generated.resources.address_country_label
import myapplication.shared.generated.resources.address_postcode_label
import myapplication.shared.generated.resources.address_region_label
import myapplication.shared.generated.resources.address_street_label
import myapplication.shared.generated.resources.event_info_directions_header
import myapplication.shared.generated.resources.faq_answer_label
import myapplication.shared.generated.resources.faq_question_label
import myapplication.shared.generated.resources.faq_title
import myapplication.shared.generated.resources.form_add_entry_button_text
import org.jetbrains.compose.resources.stringResource
import ui.screens.accountoverview.AccountSaveableScaffold
import ui.screens.accountoverview.AccountUiState
import ui.screens.accountoverview.AccountViewModel
import ui.screens.accountoverview.EventLoadedData
import ui.screens.accountoverview.ProcessingState
import ui.screens.accountoverview.account.AddEntryButton
import ui.screens.accountoverview.account.FormTextField
import ui.screens.accountoverview.account.RemovableRow
import ui.screens.accountoverview.account.SingleOrMultiPanLayout

/**
 * The frame of the event content editors: back and close return to the event overview.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun EventContentEditor(
    isMultiPane: Boolean,
    title: String,
    uiState: EventLoadedData,
    processingState: ProcessingState,
    accountViewModel: AccountViewModel,
    onSave: () -> Unit,
    content: @Composable () -> Unit,
) {
    // Back is intercepted only in single-pane mode; in multi-pane mode only the close button
    // returns to the overview.
    BackHandler(!isMultiPane) { accountViewModel.returnToOverview(uiState) }
    AccountSaveableScaffold(
        isMultiPane = isMultiPane,
        title = title,
        processingState = processingState,
        saveDataValidityCheck = { true },
        onSaveClicked = onSave,
        onCloseClicked = { accountViewModel.returnToOverview(uiState) },
    ) {
        // All editor fields are stacked in one Column inside the single- or multi-pane layout.
        SingleOrMultiPanLayout(isMultiPane) { Column { content() } }
    }
}

@Composable
fun EditAboutScreen(isMultiPane: Boolean, uiState: AccountUiState.EditAbout, accountViewModel: AccountViewModel) {
    // Takes the processing state from its own ui state, whereas the directions and FAQ editors
    // receive it as a parameter.
    EventContentEditor(
        isMultiPane, stringResource(Res.string.about_event_title), uiState, uiState.processingState, accountViewModel,
        onSave = { accountViewModel.saveAbout(uiState, uiState.updatedAboutText) },
    ) {
        FormTextField(uiState.updatedAboutText, stringResource(Res.string.account_about_event_header), singleLine = false) {
            accountViewModel.aboutTextChanged(uiState, it)
        }
    }
}

@Composable
fun EditDirectionsScreen(
    isMultiPane: Boolean,
    uiState: AccountUiState.EditDirections,
    processingState: ProcessingState,
    accountViewModel: AccountViewModel,
) {
    val directions = uiState.updatedDirections
    // A missing address is shown as five blank fields. The first edit stores a full Address
    // holding the typed field and four empty strings, so after that the address is no longer null.
    val address = directions.address ?: Address("", "", "", "", "")
    // Copies the directions with the new address, so the directions text is kept.
    val updateAddress: (Address) -> Unit = { accountViewModel.updateDirections(uiState, directions.copy(address = it)) }
    EventContentEditor(
        isMultiPane, stringResource(Res.string.address_and_directions_title), uiState, processingState, accountViewModel,
        onSave = { accountViewModel.saveDirections(uiState, uiState.updatedDirections) },
    ) {
        FormTextField(address.street, stringResource(Res.string.address_street_label)) { updateAddress(address.copy(street = it)) }
        FormTextField(address.city, stringResource(Res.string.address_city_label)) { updateAddress(address.copy(city = it)) }
        FormTextField(address.region, stringResource(Res.string.address_region_label)) { updateAddress(address.copy(region = it)) }
        FormTextField(address.postcode, stringResource(Res.string.address_postcode_label)) { updateAddress(address.copy(postcode = it)) }
        FormTextField(address.country, stringResource(Res.string.address_country_label)) { updateAddress(address.copy(country = it)) }
        // A null text shows as empty; after any edit it is stored as a string, even an empty one.
        FormTextField(directions.text.orEmpty(), stringResource(Res.string.event_info_directions_header), singleLine = false) {
            accountViewModel.updateDirections(uiState, directions.copy(text = it))
        }
    }
}

@Composable
fun EditFaqScreen(
    isMultiPane: Boolean,
    uiState: AccountUiState.EditFaq,
    processingState: ProcessingState,
    accountViewModel: AccountViewModel,
) {
    val faqList = uiState.updatedFaqList
    EventContentEditor(
        isMultiPane, stringResource(Res.string.faq_title), uiState, processingState, accountViewModel,
        onSave = { accountViewModel.saveFaq(uiState, uiState.updatedFaqList) },
    ) {
        // Every change rebuilds the whole list by position: edits replace at the index in a copy,
        // and removal filters that index out.
        faqList.forEachIndexed { index, faq ->
            RemovableRow(onRemove = { accountViewModel.updateFaqList(uiState, faqList.filterIndexed { i, _ -> i != index }) }) {
                Column(modifier = Modifier.weight(1f)) {
                    FormTextField(faq.question, stringResource(Res.string.faq_question_label)) {
                        accountViewModel.updateFaqList(uiState, faqList.toMutableList().replaceAt(index, faq.copy(question = it)))
                    }
                    FormTextField(faq.answer, stringResource(Res.string.faq_answer_label), singleLine = false) {
                        accountViewModel.updateFaqList(uiState, faqList.toMutableList().replaceAt(index, faq.copy(answer = it)))
                    }
                }
            }
            Divider()
        }
        AddEntryButton(stringResource(Res.string.form_add_entry_button_text)) {
            // Appends a blank question and answer at the end of the list.
            accountViewModel.updateFaqList(uiState, faqList + Faq("", ""))
        }
    }
}
