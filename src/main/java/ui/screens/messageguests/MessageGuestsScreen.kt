/*
 * Renders a screen for composing a notification message, with a message-type dropdown, subject,
 * body and additional-content fields, and a send action in the toolbar. MessageGuestsScreen
 * installs back handling and the theme, then hands off to MessageGuestsScreenContent, which
 * collects the view model's state and snackbar flows, shows a one-time warning dialog for the
 * emergency type and lays out the scaffold. The toolbar and the form both branch on the same
 * MessageGuestUiState. Every edit goes back to the view model together with the current message,
 * and the form only displays what the view model emits next, so the view model is the single
 * source of the form's contents.
 */
package ui.screens.messageguests

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.backhandler.BackHandler
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

import data.messaging.model.NotificationMessage
import data.messaging.model.NotificationMessageTypes

import models.AppTheme
import models.customColorsPalette

import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.message_additional_character_count_text
import myapplication.shared.generated.resources.message_character_count_text
import myapplication.shared.generated.resources.message_emergency_dialog_body
import myapplication.shared.generated.resources.message_emergency_dialog_title
import myapplication.shared.generated.resources.message_guest_not_published_message
import myapplication.shared.generated.resources.message_guest_notification_subtext
import myapplication.shared.generated.resources.message_screen_title
import myapplication.shared.generated.resources.message_send_button_text
import myapplication.shared.generated.resources.message_type_dropdown_title

import org.jetbrains.compose.resources.stringResource

import ui.elements.BasicThemedScaffold
import ui.elements.FullScreenMessage
import ui.elements.OkDialog
import ui.elements.OutlinedDropDown
import ui.screens.accountoverview.AccountUiState
import ui.screens.accountoverview.AccountViewModel
import ui.screens.accountoverview.account.SingleOrMultiPanLayout
import ui.screens.signin.NonBrandedTextFieldColors
import ui.theme.defaultMargin
import ui.theme.doubleDefaultMargin

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun MessageGuestsScreen(
    uiState: AccountUiState.MessageGuests,
    accountViewModel: AccountViewModel,
    messageViewModel: MessageGuestsViewModel,
    isMultiPane: Boolean,
    eventLookupData: EventLookupData,
) {
    // Back is intercepted only in single-pane mode, where it returns to the account overview; in
    // multi-pane this handler is disabled and does not consume the back event.
    BackHandler(enabled = !isMultiPane) {
        accountViewModel.returnToOverview(uiState)
    }
    AppTheme(isWebSite = true) {
        MessageGuestsScreenContent(accountViewModel, messageViewModel, uiState, isMultiPane, eventLookupData)
    }
}

@Composable
fun MessageGuestsScreenContent(
    accountViewModel: AccountViewModel,
    viewModel: MessageGuestsViewModel,
    accountUiState: AccountUiState.MessageGuests,
    isMultiPane: Boolean,
    eventLookupData: EventLookupData,
) {
    // currentOrThrow throws if this composable is not hosted under a Voyager navigator.
    val navigator = LocalNavigator.currentOrThrow

    val uiState by viewModel.messagingEventUiStateFlow.collectAsStateWithLifecycle()
    val snackbarMessage by viewModel.showSnackBarMessage.collectAsStateWithLifecycle()

    // Only MessagingAllowed counts, so this is false while the state is SendingMessage,
    // NoEventData or NoPublishedEvent, even if the message being sent has the emergency type.
    val isEmergencyMessage =
        (uiState as? MessageGuestUiState.MessagingAllowed)?.message?.selectedMessageType is NotificationMessageTypes.Emergency
    // Both flags use plain remember, so they live only while this composable stays in composition
    // and start over at false when it re-enters.
    val showEmergencyDialog = remember { mutableStateOf(false) }
    val wasEmergencyDialogShown = remember { mutableStateOf(false) }
    val snackbarHostState = remember { SnackbarHostState() }
    // The view model exposes a string resource, which is resolved here during composition; the
    // result is null when there is no pending snackbar.
    val showSnackbarMessage: String? = snackbarMessage?.message?.let { stringResource(it) }

    // Keyed on the resolved text: showSnackbar suspends until the snackbar is dismissed or times
    // out, then clearSnackBar resets the key to null, so a later identical message still changes
    // the key and relaunches the effect.
    LaunchedEffect(showSnackbarMessage) {
        showSnackbarMessage?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearSnackBar()
        }
    }

    // Warn once when the emergency type gets selected; leaving it re-arms the warning
    LaunchedEffect(isEmergencyMessage) {
        // Trace: selecting Emergency makes the key true with the flag false, so the dialog opens;
        // dismissing sets the flag true, and the effect does not rerun because its key is
        // unchanged. Switching to General makes the key false and the else branch clears the flag,
        // so choosing Emergency again warns again. Entering SendingMessage also makes the key
        // false, which clears the flag as well.
        if (isEmergencyMessage && !wasEmergencyDialogShown.value) {
            showEmergencyDialog.value = true
        } else {
            wasEmergencyDialogShown.value = false
        }
    }

    // Dismissing sets the flag before hiding the dialog, so the effect above cannot reopen it
    // while Emergency stays selected.
    if (showEmergencyDialog.value) {
        OkDialog(
            title = Res.string.message_emergency_dialog_title,
            message = Res.string.message_emergency_dialog_body,
            onDismiss = {
                wasEmergencyDialogShown.value = true
                showEmergencyDialog.value = false
            }
        )
    }


    // In multi-pane both the title and the back action are passed as null, leaving those to the
    // surrounding layout; in single pane back behaves the same as the BackHandler above.
    BasicThemedScaffold(
        navigator = navigator,
        titleRes = Res.string.message_screen_title.takeUnless { isMultiPane },
        canNavigateBack = true,
        navigationIcon = Icons.Filled.Close,
        snackbarHostState = snackbarHostState,
        actions = {
            MessageGuestToolbarActions(
                isMultiPane = isMultiPane,
                uiState = uiState,
                onSendMessage = { messageUiState ->
                    viewModel.sendMessage(messageUiState, eventLookupData, accountUiState)
                }
            )
        },
        onBackAction = if (isMultiPane) null else {
            { accountViewModel.returnToOverview(accountUiState) }
        }
    ) { paddingValues ->
        SingleOrMultiPanLayout(
            isMultiPane = isMultiPane
        ) {
            // The explicit casts are required because uiState is a delegated property, which
            // Kotlin cannot smart-cast. SendingMessage reuses the editable form with the message
            // being sent, and NoEventData renders nothing.
            when (uiState) {
                is MessageGuestUiState.NoEventData -> Unit
                is MessageGuestUiState.NoPublishedEvent -> NoPublishedEventContent()
                is MessageGuestUiState.MessagingAllowed -> MessagingAllowedContent(
                    message = (uiState as MessageGuestUiState.MessagingAllowed).message,
                    viewModel = viewModel,
                    isMultiPane = isMultiPane,
                )

                is MessageGuestUiState.SendingMessage -> MessagingAllowedContent(
                    message = (uiState as MessageGuestUiState.SendingMessage).message,
                    viewModel = viewModel,
                    isMultiPane = isMultiPane,
                )
            }
        }
    }
}

@Composable
private fun MessageGuestToolbarActions(
    isMultiPane: Boolean,
    uiState: MessageGuestUiState,
    onSendMessage: (MessageGuestUiState.MessagingAllowed) -> Unit
) {
    // The send button and the progress spinner share the same 150dp slot in multi-pane, so
    // swapping between them does not shift the toolbar. Any other state shows no action at all.
    when (uiState) {
        is MessageGuestUiState.MessagingAllowed -> {
            // In multi-pane the send button sits inside a padded, centred row. In single pane it is
            // a bare send button with default colours.
            if (isMultiPane) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 0.dp, top = 0.dp, end = defaultMargin, bottom = 0.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Used only as the disabled background: the normal pager colour at 25% alpha,
                    // so an invalid message shows a faded button.
                    val containerColor =
                        MaterialTheme.customColorsPalette.pagerBackgroundColor.copy(alpha = 0.25f)

                    // Enablement and text colour both come from isValidMessage, so a disabled
                    // button always shows the secondary text colour.
                    TextButton(
                        modifier = Modifier.width(150.dp),
                        content = {
                            Text(
                                text = stringResource(Res.string.message_send_button_text),
                                color = uiState.message.isValidMessage().let { valid ->
                                    if (valid) MaterialTheme.customColorsPalette.toolbarIconColors
                                    else MaterialTheme.customColorsPalette.secondaryTextColor
                                },
                                textAlign = TextAlign.Center,
                            )
                        },
                        enabled = uiState.message.isValidMessage(),
                        colors = ButtonDefaults.buttonColors(
                            backgroundColor = MaterialTheme.customColorsPalette.pagerBackgroundColor,
                            disabledBackgroundColor = containerColor
                        ),
                        onClick = { onSendMessage(uiState) }
                    )
                }
            } else {
                // The single-pane button keeps the default TextButton colours and varies only its
                // text colour.
                TextButton(
                    content = {
                        Text(
                            text = stringResource(Res.string.message_send_button_text),
                            color = uiState.message.isValidMessage().let { valid ->
                                if (valid) MaterialTheme.customColorsPalette.toolbarIconColors
                                else MaterialTheme.customColorsPalette.secondaryTextColor
                            },
                            textAlign = TextAlign.Center,
                        )
                    },
                    enabled = uiState.message.isValidMessage(),
                    onClick = { onSendMessage(uiState) }
                )
            }
        }

        is MessageGuestUiState.SendingMessage -> {
            if (isMultiPane) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 0.dp, top = 0.dp, end = defaultMargin, bottom = 0.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(
                        modifier = Modifier.width(150.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(32.dp),
                            color = MaterialTheme.customColorsPalette.toolbarIconColors,
                            strokeWidth = 4.dp
                        )
                    }
                }
            } else {
                // The single-pane spinner keeps the same end margin as the multi-pane row but is
                // smaller, at 24dp with the default stroke width.
                CircularProgressIndicator(
                    modifier = Modifier
                        .padding(start = 0.dp, top = 0.dp, end = defaultMargin, bottom = 0.dp)
                        .size(24.dp),
                    color = MaterialTheme.customColorsPalette.toolbarIconColors,
                )
            }
        }

        else -> Unit
    }
}

@Composable
private fun MessagingAllowedContent(
    message: NotificationMessage,
    viewModel: MessageGuestsViewModel,
    isMultiPane: Boolean
) {
    val textFieldColors = NonBrandedTextFieldColors()

    // The counter covers subject and body together. For example, subject "Hi" (2) plus body
    // "Welcome" (7) shows 9. Additional content is counted separately below.
    val totalCharacters = message.subject.length + message.body.length

    // Each pair is a displayed label and its type, listed in the order General, Marketing,
    // Emergency. The labels are resolved on every composition, so they follow the current locale.
    val notificationList = listOf(
        stringResource(NotificationMessageTypes.General.title) to NotificationMessageTypes.General,
        stringResource(NotificationMessageTypes.Marketing.title) to NotificationMessageTypes.Marketing,
        stringResource(NotificationMessageTypes.Emergency.title) to NotificationMessageTypes.Emergency
    )

    // Multi-pane uses the artist background colour; otherwise, or when the flag is false, it falls
    // back to the pager background colour.
    val backgroundColor = isMultiPane.takeIf { it }?.let {
        MaterialTheme.customColorsPalette.artistBackgroundColor
    } ?: MaterialTheme.customColorsPalette.pagerBackgroundColor
    // imePadding shrinks the box by the keyboard height so the lower fields are not hidden under
    // an open keyboard.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor)
            .imePadding(),
        contentAlignment = Alignment.TopCenter,
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            // The top gap is doubled in multi-pane, where the scaffold shows no title above the
            // form.
            Spacer(
                modifier = Modifier.padding(
                    start = 0.dp,
                    top = isMultiPane.takeIf { it }?.let { doubleDefaultMargin } ?: defaultMargin,
                    end = 0.dp,
                    bottom = 0.dp
                ),
            )
            // The chosen option is sent to the view model together with the current message, so
            // the view model produces the next message rather than this dropdown keeping its own
            // selection.
            OutlinedDropDown(
                modifier = Modifier.padding(
                    start = 0.dp,
                    top = 0.dp,
                    end = 0.dp,
                    bottom = defaultMargin
                ),
                label = stringResource(Res.string.message_type_dropdown_title),
                selectedValue = stringResource(message.selectedMessageType.title),
                colors = textFieldColors,
                onItemSelected = {
                    viewModel.messageTypeChanged(message, it)
                },
                options = { notificationList }
            )

            // The field shows message.subject, so a keystroke only appears once the view model
            // emits an updated message. It is limited to a single visible line.
            TextField(
                value = message.subject,
                onValueChange = { newValue ->
                    viewModel.subjectChanged(message, newValue)
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(text = "Subject") },
                placeholder = { Text(text = "Enter a subject") },
                maxLines = 1,
                colors = textFieldColors
            )
            Spacer(
                modifier = Modifier.padding(
                    start = 0.dp,
                    top = defaultMargin,
                    end = 0.dp,
                    bottom = 0.dp
                )
            )
            // The body field has a fixed 200dp height and no maxLines, so longer text scrolls
            // inside it.
            TextField(
                value = message.body,
                onValueChange = { newValue ->
                    viewModel.bodyChanged(message, newValue)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(200.dp),
                label = { Text(text = "Message") },
                placeholder = { Text(text = "Enter a message") },
                colors = textFieldColors
            )
            // The count is formatted into a string resource and right-aligned under the body
            // field.
            Text(
                text = stringResource(
                    Res.string.message_character_count_text,
                    totalCharacters
                ),
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.customColorsPalette.primaryTextColor,
                fontSize = 12.sp,
                textAlign = TextAlign.End,
            )
            Spacer(
                modifier = Modifier.padding(
                    start = 0.dp,
                    top = defaultMargin,
                    end = 0.dp,
                    bottom = 0.dp
                )
            )
            // This field has its own 200dp height and a 10-line limit, and the counter below it
            // counts only this field.
            TextField(
                value = message.additionalContent,
                onValueChange = { newValue ->
                    viewModel.additionalContentChanged(message, newValue)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(200.dp),
                label = { Text(text = "Additional content") },
                placeholder = { Text(text = "Enter additional content") },
                maxLines = 10,
                colors = textFieldColors
            )
            Text(
                text = stringResource(
                    Res.string.message_additional_character_count_text,
                    message.additionalContent.length
                ),
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.customColorsPalette.primaryTextColor,
                fontSize = 12.sp,
                textAlign = TextAlign.End,
            )
            Spacer(
                modifier = Modifier.padding(
                    start = 0.dp,
                    top = defaultMargin,
                    end = 0.dp,
                    bottom = 0.dp
                )
            )
            // The notification subtext appears only in the multi-pane layout.
            if (isMultiPane) {
                Text(
                    text = (stringResource(Res.string.message_guest_notification_subtext)),
                    color = MaterialTheme.customColorsPalette.primaryTextColor,
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}

@Composable
private fun NoPublishedEventContent() {
    // Shown instead of the form when the state is NoPublishedEvent, so no fields or send action
    // are available.
    FullScreenMessage(
        message = Res.string.message_guest_not_published_message
    )
}
