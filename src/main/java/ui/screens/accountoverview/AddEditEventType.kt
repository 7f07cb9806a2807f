package ui.screens.accountoverview

import data.account.model.Account
import di.AppMode
import org.jetbrains.compose.resources.StringResource

/**
 * The event form's two states: adding a new event, or editing an open one. eventData is what the
 * form started with, updatedEventData what it shows now.
 */
sealed interface AddEditEventType : Processable {
    val loadedAccount: Account
    val accountList: List<Account>
    val eventData: FestivalCreationData
    val title: StringResource
    val updatedEventData: FestivalCreationData
    val appMode: AppMode
}
