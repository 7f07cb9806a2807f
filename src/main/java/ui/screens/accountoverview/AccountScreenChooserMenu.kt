/*
 * Picks the screen for the account area by matching each AccountUiState variant to the composable
 * that draws it. Each branch passes the view model and the matched state down, and user actions go
 * back as view model calls that take that state, so the next state comes from the view model and
 * not from this function. The function keeps no state of its own. The scroll states, scaffold
 * state, navigator and settings all come from the caller, so they outlive any single branch. Two
 * branches also write the current event and account ids to settings before they hand control to a
 * nested navigator.
 */
package ui.screens.accountoverview

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.ScrollState
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.backhandler.BackHandler

import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.NavigatorDisposeBehavior

import com.russhwolf.settings.Settings

import di.AppMode

import models.customColorsPalette

import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.event_unable_to_save_date_error_message
import myapplication.shared.generated.resources.event_unable_to_save_date_error_title
import myapplication.shared.generated.resources.preview_draft_mobile_app_title
import myapplication.shared.generated.resources.preview_live_mobile__app_title
import myapplication.shared.generated.resources.sign_out_screen_message

import org.jetbrains.compose.resources.stringResource

import ui.elements.OkDialog
import ui.screens.accountoverview.account.AccountEmptyScreen
import ui.screens.accountoverview.account.AccountListScreen
import ui.screens.accountoverview.account.LoadAccountListScreen
import ui.screens.accountoverview.account.AccountOpenedScreen
import ui.screens.accountoverview.account.AddFestivalScreenContent
import ui.screens.accountoverview.account.EditAccountLocation
import ui.screens.accountoverview.account.EditAccountScreenContent
import ui.screens.accountoverview.event.AccountAppPreviewScreen
import ui.screens.accountoverview.event.AddOrEditEventScreenContent
import ui.screens.accountoverview.event.EditAboutScreen
import ui.screens.accountoverview.event.EditAdditionalContentScreen
import ui.screens.accountoverview.event.EditDirectionsScreen
import ui.screens.accountoverview.event.EditFaqScreen
import ui.screens.accountoverview.event.EditMapScreen
import ui.screens.accountoverview.event.EventInfoScreen
import ui.screens.accountoverview.event.EventMessageGuestsScreen
import ui.screens.accountoverview.event.EventOverviewScreenMenu
import ui.screens.draftSchedule.DirectToPublishingType
import ui.screens.draftSchedule.DraftSpecialNavigator
import ui.screens.home.PreviewHomeScreenNavigator

/**
 * The opt-in is for BackHandler, which the add and edit event branches use.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun AccountScreenChooserMenu(
    isMultiPane: Boolean,
    isDemo: Boolean,
    settings: Settings,
    uiState: AccountUiState,
    accountViewModel: AccountViewModel,
    navigator: Navigator,
    scaffoldState: ScaffoldState,
    accountListScrollState: LazyListState,
    eventMenuScrollState: ScrollState,
    eventInfoScrollState: ScrollState,
    accountOpenedScrollState: ScrollState
) {


    // The when must cover every AccountUiState variant. A branch with an empty body, such as
    // SeeMessages, draws nothing at all.
    when (uiState) {
        is AccountUiState.SignedIn -> { LoadAccountListScreen(accountViewModel) }

        is AccountUiState.NoAccountFound -> { AccountEmptyScreen(isMultiPane, uiState, accountViewModel) }

        is AccountUiState.AccountListLoaded -> {
            // The list's LazyListState comes from the caller, so the list keeps its scroll
            // position when the state moves to another variant and back.
            AccountListScreen(
                isMultiPane, accountViewModel, uiState, accountListScrollState
            )
        }

        is AccountUiState.AddNewAccount -> { AddFestivalScreenContent(isMultiPane, uiState, accountViewModel) }

        is AccountUiState.AccountOpened -> {
            AccountOpenedScreen(
                isMultiPane, accountViewModel, uiState, accountOpenedScrollState
            )
        }
        is AccountUiState.EditAccount -> {
            // Both edit account variants use the same content and differ only in location and
            // exit: from the account it calls exitEditAccount, and from an event it calls
            // returnToOverview. Each lambda is remembered with the view model and state as keys,
            // so it is rebuilt, and captures the fresh state, only when either one changes.
            EditAccountScreenContent(
                isMultiPane,
                EditAccountLocation.Account,
                uiState.updatedFestivalAccountSpecificData,
                uiState.processingState,
                accountViewModel,
                onUpdateAccountDetails = remember(accountViewModel, uiState) { { updatedData -> accountViewModel.updateAccountDetails(uiState, updatedData) } },
                onSaveAccountDetails = remember(accountViewModel, uiState) { { updatedData -> accountViewModel.saveAccountDetails(uiState, updatedData) } },
                exitEditAccount = remember(accountViewModel, uiState) { { accountViewModel.exitEditAccount(uiState) } }
            )
        }
        is AccountUiState.EditAccountFromEvent -> {
            // Same callbacks as the branch above, but closing goes through returnToOverview so the
            // user lands back on the event view.
            EditAccountScreenContent(
                isMultiPane,
                EditAccountLocation.Event,
                uiState.updatedFestivalAccountSpecificData,
                uiState.processingState,
                accountViewModel,
                onUpdateAccountDetails = remember(accountViewModel, uiState) { { updatedData -> accountViewModel.updateAccountDetails(uiState, updatedData) } },
                onSaveAccountDetails = remember(accountViewModel, uiState) { { updatedData -> accountViewModel.saveAccountDetails(uiState, updatedData) } },
                exitEditAccount = remember(accountViewModel, uiState) { { accountViewModel.returnToOverview(uiState) } }
            )
        }
        is AccountUiState.EditMap -> {
            EditMapScreen(uiState, isMultiPane, accountViewModel)
        }
        is AccountUiState.DraftLineupPublishing -> {
            // Writing the event id and the account id on each composition of this branch means
            // both keys hold this state's ids before the nested navigator below is composed.
            settings.putString("activeEventSelectedKey", uiState.eventReference.eventId)
            settings.putString("activeAccount", uiState.loadedAccount.accountId)
            // The nested Voyager navigator starts at DraftSpecialNavigator with the publishing
            // key. The two true flags ask Voyager to dispose nested navigators and steps when this
            // one leaves composition.
            Navigator(DraftSpecialNavigator(DirectToPublishingType.DraftLineupPublishing.key, isDemo), NavigatorDisposeBehavior(true, true))
        }
        is AccountUiState.EditSchedule -> {
            // These are the same two settings writes as for lineup publishing. The only difference
            // in the next call is the NotPublishing key.
            settings.putString("activeEventSelectedKey", uiState.eventReference.eventId)
            settings.putString("activeAccount", uiState.loadedAccount.accountId)
            Navigator(DraftSpecialNavigator(DirectToPublishingType.NotPublishing.key, isDemo), NavigatorDisposeBehavior(true, true))
        }
        is AccountUiState.EditAbout -> {
            EditAboutScreen(isMultiPane, uiState, accountViewModel)
        }
        is AccountUiState.EditFaq -> {
            EditFaqScreen(isMultiPane, uiState, uiState.processingState, accountViewModel)
        }
        is AccountUiState.EditAdditionalContent -> {
            EditAdditionalContentScreen(isMultiPane, uiState, accountViewModel)
        }
        is AccountUiState.EditDirections -> {
            EditDirectionsScreen(
                isMultiPane,
                uiState,
                uiState.processingState,
                accountViewModel
            )
        }
        is AccountUiState.EventLoaded -> {
            EventInfoScreen(
                isMultiPane,
                isDemo,
                uiState,
                accountViewModel,
                navigator,
                eventInfoScrollState,
                scaffoldState
            )
        }
        is AccountUiState.EventManagementMenu -> {
            EventOverviewScreenMenu(
                isMultiPane, isDemo, navigator, accountViewModel, uiState, eventMenuScrollState, scaffoldState
            )
        }
        is AccountUiState.AddNewEvent -> {
            // The handler is enabled only when isMultiPane is false. In a single pane, system back
            // leaves add event through the same view model call as the screen's own back action.
            // In multi pane, this branch does not take the back press.
            BackHandler(!isMultiPane) {
                accountViewModel.exitAddNewEvent(uiState)
            }
            AddOrEditEventScreenContent(
                uiState, isMultiPane, accountViewModel, onBack = remember(accountViewModel, uiState) {
                    { accountViewModel.exitAddNewEvent(uiState) }
                }
            )
        }
        is AccountUiState.EditEvent -> {
            // In a single pane, system back returns to the overview, the same as the onBack passed
            // to the form below.
            BackHandler(!isMultiPane) {
                accountViewModel.returnToOverview(uiState)
            }
            // The invalid date dialog is drawn on top of the form, which still composes.
            // Dismissing it tells the view model through invalidDateDialogDismissed, which
            // receives the current state.
            if (uiState.isChosenDatesInvalid) {
                OkDialog(
                    title = Res.string.event_unable_to_save_date_error_title,
                    message = Res.string.event_unable_to_save_date_error_message,
                    onDismiss = remember(accountViewModel, uiState) { { accountViewModel.invalidDateDialogDismissed(uiState) } }
                )
            }
            AddOrEditEventScreenContent(
                uiState, isMultiPane, accountViewModel, onBack = remember(accountViewModel, uiState) {
                    { accountViewModel.returnToOverview(uiState) }
                }
            )
        }
        is AccountUiState.SignedOut -> {
            // The signed out view is a full screen centred message on the palette's pager
            // background.
            Box(modifier = Modifier.background(MaterialTheme.customColorsPalette.pagerBackgroundColor).fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(text = stringResource(Res.string.sign_out_screen_message), color = MaterialTheme.customColorsPalette.primaryTextColor)
            }
        }
        is AccountUiState.ErrorScreen -> {
            // The error view stacks the exception text at the top left on the pager background.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.customColorsPalette.pagerBackgroundColor),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The string template puts the exception's toString() into the text, so the
                // message shown depends on that exception type.
                Text(
                    text = "ERROR: ${uiState.exception}", color = MaterialTheme.customColorsPalette.primaryTextColor
                )
            }
        }
        is AccountUiState.SeeMessages -> {
        }
        is AccountUiState.MessageGuests -> {
            // Guest messaging is handled entirely by its own screen.
            EventMessageGuestsScreen(isMultiPane, uiState, accountViewModel)
        }
        is AccountUiState.OpenLiveApp -> {
            // The warning shows only when the year has exactly one stage and the state says it has
            // not been seen. For example, one stage with isSeenSingleStageWarning false shows the
            // dialog; two stages, or a seen flag, skip it. Dismissing calls
            // hasSeenSingleStageWarning, so the next state can carry the flag.
            if (uiState.yearData.stageList.count() == 1 && !uiState.isSeenSingleStageWarning) {
                OkDialog(
                    title = "Single Stage Layout",
                    message = "This is a special layout for when there is only 1 stage.\n\nWhen there is more than 1 stage, the bottom bar will feature other schedule viewing options, and non schedule information is moved to the left pullout menu",
                    onDismiss = remember(accountViewModel, uiState) { { accountViewModel.hasSeenSingleStageWarning(uiState) } }
                )
            }
            // The live preview always builds its navigator with true and false, and it does not
            // use isDemo. Back returns to the overview. The extra slot adds text that lists what
            // the preview shows.
            AccountAppPreviewScreen(
                isMultiPane,
                uiState.eventReference,
                uiState.loadedAccount,
                PreviewHomeScreenNavigator(true, false),
                title = stringResource(Res.string.preview_live_mobile__app_title),
                onBack = remember(accountViewModel, uiState) { { accountViewModel.returnToOverview(uiState) } },
                extra = {
                    Text(text = "In this app you will see:\n\n* What the bottom bar looks like\n* How information is structured in the menu")
                }
            )
        }
        is AccountUiState.PreviewDraftApp -> {
            // The same one stage warning is repeated for the draft preview, with the same
            // condition and the same dismiss call.
            if (uiState.yearData.stageList.count() == 1 && !uiState.isSeenSingleStageWarning) {
                OkDialog(
                    title = "Single Stage Layout",
                    message = "This is a special layout for when there is only 1 stage.\n\nWhen there is more than 1 stage, the bottom bar will feature other schedule viewing options, and non schedule information is moved to the left pullout menu",
                    onDismiss = remember(accountViewModel, uiState) { { accountViewModel.hasSeenSingleStageWarning(uiState) } }
                )
            }
            // The draft preview passes false first. Its second flag comes from whether the state's
            // appMode is AppMode.Demo, not from the isDemo parameter that other branches use.
            AccountAppPreviewScreen(
                isMultiPane,
                uiState.eventReference,
                uiState.loadedAccount,
                PreviewHomeScreenNavigator(false, uiState.appMode is AppMode.Demo),
                title = stringResource(Res.string.preview_draft_mobile_app_title),
                onBack = remember(accountViewModel, uiState) { { accountViewModel.returnToOverview(uiState) } },
                extra = {
                    Text(text = "The view will preview what the app will look like before any published information is loaded.\n\n* Non schedule information will appear in the menu\n* Blue bar above the home screen means that it will resemble the Draft App")
                }
            )
        }
    }
}
