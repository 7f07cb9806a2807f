/*
 * Renders the side menu for a loaded event: section headers and full-width text buttons. Each
 * button either asks AccountViewModel to switch to another UI state, or writes the active event
 * and account to Settings and pushes DraftSpecialNavigator. EventOverviewScreenMenu sizes the pane
 * and, on single-pane layouts, hooks the system back action; EventOverviewScreenMenuContent builds
 * the entries. Each entry sits in a ButtonSelectorBox, which highlights it when the current
 * uiState is the subtype that button opens, so the highlight follows the view model's state rather
 * than any local state. Every menu button dismisses a showing snackbar before running its action.
 */
package ui.screens.accountoverview.event

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ButtonColors
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex

import cafe.adriel.voyager.navigator.Navigator

import com.russhwolf.settings.Settings

import di.AppMode
import di.KmmBackHandler
import di.OSPlatform
import di.createOsPlatform

import models.customColorsPalette

import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.account_details_title
import myapplication.shared.generated.resources.about_event_title
import myapplication.shared.generated.resources.address_and_directions_title
import myapplication.shared.generated.resources.engagement_title
import myapplication.shared.generated.resources.error_event_published_no_website_lineup_disabled
import myapplication.shared.generated.resources.error_preview_live_app_not_published_error
import myapplication.shared.generated.resources.event_details_title
import myapplication.shared.generated.resources.event_edit_additional_content_title
import myapplication.shared.generated.resources.event_info_title
import myapplication.shared.generated.resources.event_management_title
import myapplication.shared.generated.resources.faq_title
import myapplication.shared.generated.resources.management_title
import myapplication.shared.generated.resources.map_title
import myapplication.shared.generated.resources.message_guests_title
import myapplication.shared.generated.resources.overview_title
import myapplication.shared.generated.resources.preview_apps_title
import myapplication.shared.generated.resources.preview_draft_mobile_title
import myapplication.shared.generated.resources.preview_live_mobile_title
import myapplication.shared.generated.resources.review_and_publish_title
import myapplication.shared.generated.resources.schedule_performances_title

import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject

import ui.screens.accountoverview.AccountUiState
import ui.screens.accountoverview.AccountViewModel
import ui.screens.accountoverview.EventLoadedData
import ui.screens.accountoverview.account.leftMultiPaneSize
import ui.screens.draftSchedule.DirectToPublishingType
import ui.screens.draftSchedule.DraftSpecialNavigator
import ui.theme.defaultMargin
import ui.theme.halfDefaultMargin

/**
 * The menu takes the fixed width leftMultiPaneSize when shown beside other content, and the full
 * width otherwise; in both cases it fills the available height.
 */
@Composable
fun EventOverviewScreenMenu(
    isMultiPane: Boolean,
    isDemo: Boolean,
    navigator: Navigator,
    viewModel: AccountViewModel,
    uiState: EventLoadedData,
    eventMenuScrollState: ScrollState,
    scaffoldState: ScaffoldState
) {
    // The back handler is registered only in single-pane layout, where the menu fills the screen,
    // and there it returns to the event overview. In multi-pane layout nothing is registered here,
    // and the top bar's arrow, which calls returnToAccountList, is the way back.
    if (!isMultiPane) KmmBackHandler { viewModel.returnToOverview(uiState) }
    Box(
        modifier = Modifier
            .let { if (isMultiPane) it.width(leftMultiPaneSize) else it.fillMaxWidth() }
            .fillMaxHeight()
    ) {
        EventOverviewScreenMenuContent(
            isMultiPane,
            isDemo,
            navigator,
            viewModel,
            uiState,
            eventMenuScrollState,
            scaffoldState
        )
    }
}

@Composable
fun EventOverviewScreenMenuContent(
    isMultiPane: Boolean,
    isDemo: Boolean,
    navigator: Navigator,
    viewModel: AccountViewModel,
    uiState: EventLoadedData,
    eventMenuScrollState: ScrollState,
    scaffoldState: ScaffoldState
) {
    // The platform is resolved on each composition and only decides whether the desktop-only
    // Website Management section below is added.
    val localOsPlatform = createOsPlatform()
    val eventReference = uiState.eventReference
    val account = uiState.loadedAccount
    val accountList = uiState.accountList
    // Settings from Koin is the channel that hands the chosen event and account to the draft
    // schedule screen; the navigation buttons below write the keys "activeEventSelectedKey" and
    // "activeAccount" before pushing that screen.
    val settings: Settings = koinInject()
    // An unspecified background color keeps the buttons from painting their own fill, so the
    // highlight or plain color of the surrounding ButtonSelectorBox shows through.
    val buttonColors =
        ButtonDefaults.buttonColors(backgroundColor = Color.Unspecified)
    val headerSize = 18.sp
    val buttonTextSize = 16.sp
    Box(
        modifier = Modifier
            .zIndex(0F)
            .background(
                MaterialTheme.customColorsPalette.toolbarBackground
            )
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
        ) {
            if (isMultiPane) {
                // The top bar appears only in multi-pane layout. Its title gets " DEMO" appended
                // when uiState.appMode is AppMode.Demo; this check is separate from the isDemo
                // parameter, which is only forwarded to DraftSpecialNavigator.
                TopAppBar(
                    title = {
                        Text(
                            if (uiState.appMode is AppMode.Demo) stringResource(
                                Res.string.event_management_title
                            ) + " DEMO" else stringResource(
                                Res.string.event_management_title
                            ),
                            color = MaterialTheme.customColorsPalette.toolbarIconColors
                        )
                    },
                    navigationIcon = {
                        IconButton(onClick = {
                            viewModel.returnToAccountList(uiState)
                        }) {
                            Icon(
                                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                                tint = MaterialTheme.customColorsPalette.toolbarIconColors,
                                contentDescription = null
                            )
                        }
                    },
                    backgroundColor = MaterialTheme.customColorsPalette.toolbarBackground,
                    elevation = 0.dp
                )
            }
            // Only in multi-pane layout does this column scroll, using the caller-owned
            // eventMenuScrollState so the position survives recomposition; in single-pane layout
            // this column itself has no scroll modifier.
            Column(
                modifier = Modifier
                    .background(MaterialTheme.customColorsPalette.pagerBackgroundColor)
                    .fillMaxSize()
                    .then(if (isMultiPane) Modifier.verticalScroll(eventMenuScrollState) else Modifier)
            ) {
                if (isMultiPane) {
                    MenuHeader(
                        stringResource(Res.string.overview_title),
                        headerSize
                    )
                    // Event Info is highlighted when uiState is AccountUiState.EventLoaded, which
                    // is the state returnToOverview leads to; each `is` check below tests which
                    // subtype of the loaded-event state is current.
                    ButtonSelectorBox(isMultiPane && uiState is AccountUiState.EventLoaded) {
                        EventMenuButton(
                            scaffoldState,
                            stringResource(Res.string.event_info_title),
                            buttonColors,
                            buttonTextSize
                        ) {
                            viewModel.returnToOverview(uiState)
                        }
                    }
                }
                MenuHeader(
                    stringResource(Res.string.management_title),
                    headerSize
                )
                // Each entry from here on is highlighted when uiState is the AccountUiState
                // subtype that its own view model call leads to, e.g. EditAccountFromEvent for
                // editAccount.
                ButtonSelectorBox(uiState is AccountUiState.EditAccountFromEvent) {
                    EventMenuButton(
                        scaffoldState,
                        stringResource(Res.string.account_details_title),
                        buttonColors,
                        buttonTextSize
                    ) {
                        viewModel.editAccount(uiState)
                    }
                }
                ButtonSelectorBox(uiState is AccountUiState.EditEvent) {
                    EventMenuButton(
                        scaffoldState,
                        stringResource(Res.string.event_details_title),
                        buttonColors,
                        buttonTextSize
                    ) {
                        // Unlike its neighbours, editEvent is given the account, year data, event
                        // reference and account list separately instead of the whole uiState.
                        viewModel.editEvent(account, uiState.yearData, eventReference, accountList)
                    }
                }
                ButtonSelectorBox(uiState is AccountUiState.EditAbout) {
                    EventMenuButton(
                        scaffoldState,
                        stringResource(Res.string.about_event_title),
                        buttonColors,
                        buttonTextSize
                    ) {
                        viewModel.editAbout(uiState)
                    }
                }
                ButtonSelectorBox(uiState is AccountUiState.EditDirections) {
                    EventMenuButton(
                        scaffoldState,
                        stringResource(Res.string.address_and_directions_title),
                        buttonColors,
                        buttonTextSize
                    ) {
                        viewModel.editDirections(uiState)
                    }
                }
                ButtonSelectorBox(uiState is AccountUiState.EditFaq) {
                    EventMenuButton(
                        scaffoldState,
                        stringResource(Res.string.faq_title),
                        buttonColors,
                        buttonTextSize
                    ) {
                        viewModel.editFaq(uiState)
                    }
                }
                ButtonSelectorBox(uiState is AccountUiState.EditMap) {
                    EventMenuButton(
                        scaffoldState,
                        stringResource(Res.string.map_title),
                        buttonColors,
                        buttonTextSize
                    ) {
                        viewModel.editMap(uiState)
                    }
                }
                ButtonSelectorBox(uiState is AccountUiState.EditAdditionalContent) {
                    EventMenuButton(
                        scaffoldState,
                        stringResource(Res.string.event_edit_additional_content_title),
                        buttonColors,
                        buttonTextSize
                    ) {
                        viewModel.editAdditionalContent(uiState)
                    }
                }
                // The two navigation buttons are never highlighted: they open a separate screen
                // instead of an AccountUiState, so no state marks them as current.
                ButtonSelectorBox(isSelected = false) {
                    EventMenuButton(
                        scaffoldState,
                        stringResource(Res.string.schedule_performances_title),
                        buttonColors,
                        buttonTextSize
                    ) {
                        // Store the active event and account for the draft schedule screen
                        settings.putString("activeEventSelectedKey", eventReference.eventId)
                        settings.putString("activeAccount", account.accountId)
                        // The pushed navigator receives the NotPublishing key, so the draft
                        // schedule opens without starting a publish flow; isDemo is passed
                        // straight through.
                        navigator.push(
                            DraftSpecialNavigator(
                                DirectToPublishingType.NotPublishing.key,
                                isDemo
                            )
                        )
                        // After the push, the account screen's own state is set back to the event
                        // overview, so any sub-page that was open before is not left selected.
                        viewModel.returnToOverview(uiState)
                    }
                }
                ButtonSelectorBox(isSelected = false) {
                    EventMenuButton(
                        scaffoldState,
                        stringResource(Res.string.review_and_publish_title),
                        buttonColors,
                        buttonTextSize
                    ) {
                        // The same two keys are written as for Schedule Performances, so the
                        // pushed screen sees this event and account; only the publishing type
                        // differs, here LivePublishing.
                        settings.putString("activeEventSelectedKey", eventReference.eventId)
                        settings.putString("activeAccount", account.accountId)
                        navigator.push(
                            DraftSpecialNavigator(
                                DirectToPublishingType.LivePublishing.key,
                                isDemo
                            )
                        )
                        viewModel.returnToOverview(uiState)
                    }
                }

                // The Website Management section exists only on desktop; its header and button
                // labels are literal strings, not string resources.
                if (localOsPlatform is OSPlatform.Desktop) {
                    MenuHeader(
                        "Website Management",
                        headerSize
                    )
                    ButtonSelectorBox(uiState is AccountUiState.DraftLineupPublishing) {
                        EventMenuButton(
                            scaffoldState,
                            "Publish Draft Lineup",
                            buttonColors,
                            buttonTextSize
                        ) {
                            // Publishing a draft lineup is refused for an event that is already
                            // published. In that case an error naming the account's accountName is
                            // shown, and neither the settings keys are written nor is any screen
                            // pushed.
                            if (viewModel.isEventPublished(
                                    uiState.loadedAccount,
                                    uiState.yearData.eventId
                                )
                            ) {
                                viewModel.showError(
                                    Res.string.error_event_published_no_website_lineup_disabled,
                                    uiState.loadedAccount.accountName
                                )
                            } else {
                                // Only an unpublished event reaches this branch; it writes the
                                // same keys and pushes the navigator with the
                                // DraftLineupPublishing key, then returns the account screen to
                                // the overview as the other navigation buttons do.
                                settings.putString("activeEventSelectedKey", eventReference.eventId)
                                settings.putString("activeAccount", account.accountId)
                                navigator.push(
                                    DraftSpecialNavigator(
                                        DirectToPublishingType.DraftLineupPublishing.key,
                                        isDemo
                                    )
                                )
                                viewModel.returnToOverview(uiState)
                            }
                        }
                    }
                }

                MenuHeader(
                    stringResource(Res.string.engagement_title),
                    headerSize
                )

                // Message Guests is highlighted while uiState is MessageGuests and simply hands
                // the current state to the view model.
                ButtonSelectorBox(uiState is AccountUiState.MessageGuests) {
                    EventMenuButton(
                        scaffoldState,
                        stringResource(Res.string.message_guests_title),
                        buttonColors,
                        buttonTextSize
                    ) {
                        viewModel.messageGuests(uiState)
                    }
                }
                MenuHeader(
                    stringResource(Res.string.preview_apps_title),
                    headerSize
                )
                // The draft preview runs whether or not the event is published, with no check,
                // unlike the live preview below.
                ButtonSelectorBox(uiState is AccountUiState.PreviewDraftApp) {
                    EventMenuButton(
                        scaffoldState,
                        stringResource(Res.string.preview_draft_mobile_title),
                        buttonColors,
                        buttonTextSize
                    ) {
                        viewModel.previewDraftApp(uiState)
                    }
                }

                ButtonSelectorBox(uiState is AccountUiState.OpenLiveApp) {
                    EventMenuButton(
                        scaffoldState,
                        stringResource(Res.string.preview_live_mobile_title),
                        buttonColors,
                        buttonTextSize
                    ) {
                        // This check is the reverse of the draft-lineup one: the live app opens
                        // only for a published event, and an unpublished one shows an error naming
                        // the account instead.
                        if (viewModel.isEventPublished(
                                uiState.loadedAccount,
                                uiState.yearData.eventId
                            )
                        ) {
                            viewModel.openLiveApp(uiState)
                        } else {
                            viewModel.showError(
                                Res.string.error_preview_live_app_not_published_error,
                                uiState.loadedAccount.accountName
                            )
                        }
                    }
                }
                // A trailing margin keeps the last button clear of the bottom edge; when the
                // column scrolls, it also leaves space after the last entry.
                Spacer(Modifier.height(defaultMargin))
            }
        }
    }
}

/**
 * Draws a section title between two vertical gaps, indented by defaultMargin to line up with the
 * buttons' start padding. The gaps default to defaultMargin above and halfDefaultMargin below, and
 * every caller here keeps both defaults.
 */
@Composable
fun MenuHeader(
    text: String, fontSize: TextUnit, topMargin: Dp = defaultMargin, bottomMargin: Dp =
        halfDefaultMargin
) {
    // The larger top gap separates each section from the previous one's last button.
    Spacer(Modifier.height(topMargin))
    Text(
        text, modifier = Modifier
            .fillMaxWidth()
            .padding(start = defaultMargin),
        color = MaterialTheme.customColorsPalette.primaryTextColor,
        fontSize = fontSize,
        fontWeight = FontWeight.SemiBold
    )
    Spacer(Modifier.height(bottomMargin))
}

/**
 * Wraps one menu entry in a background that marks it as selected. Both colors default to theme
 * values read at the call site, so the highlight follows the current palette. The content is drawn
 * on top, and the button's unspecified background leaves this color visible.
 */
@Composable
fun ButtonSelectorBox(
    isSelected: Boolean,
    isSelectedColor: Color = MaterialTheme.customColorsPalette.artistBackgroundColor,
    notSelectedColor: Color = MaterialTheme.customColorsPalette.pagerBackgroundColor,
    content: @Composable () -> Unit
) {
    Box(modifier = Modifier.background(if (isSelected) isSelectedColor else notSelectedColor)) {
        content()
    }
}

/**
 * A full-width, left-aligned text button whose click first clears the snackbar host and then runs
 * the caller's action. All styling except the text color comes from the caller's buttonColors and
 * fontSize.
 */
@Composable
private fun EventMenuButton(
    scaffoldState: ScaffoldState,
    buttonText: String,
    buttonColors: ButtonColors,
    fontSize: TextUnit,
    onClick: () -> Unit
) {
    // One remembered interaction source is shared by the indication modifier and the TextButton,
    // so presses on the button drive the white ripple; remember keeps the same source across
    // recompositions.
    val interactionSource = remember { MutableInteractionSource() }
    // Dismissing the current snackbar before running onClick keeps a message from an earlier click
    // from lingering over the new action; with no snackbar showing, the safe call does nothing.
    TextButton(
        onClick = {
            scaffoldState.snackbarHostState.currentSnackbarData?.dismiss()
            onClick()
        },
        modifier = Modifier.fillMaxWidth()
            .indication(
                interactionSource = interactionSource,
                indication = ripple(color = Color.White)
            )
            .padding(start = defaultMargin),
        interactionSource = interactionSource,
        colors = buttonColors
    ) {
        // Filling the width makes the label start at the left edge instead of being centred inside
        // the button's content row.
        Text(
            text = buttonText,
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.customColorsPalette.secondaryTextColor,
            fontSize = fontSize
        )
    }
}
