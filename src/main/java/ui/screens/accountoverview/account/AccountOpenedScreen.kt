/*
 * Renders the screen for one opened account in Compose: a scaffold with a top bar and, on a single
 * pane, a navigation drawer around a column with the account's name, images, links, socials and
 * events. AccountOpenedScreen creates the ScaffoldState, hands it to AccountOpenedScaffold and
 * supplies AccountOpenedScreenContent as the scaffold body. Every button and row reads from the
 * AccountUiState.AccountOpened value and forwards taps to AccountViewModel, so none of these
 * composables keeps account data of its own. isMultiPane removes the title, the menu icons, the
 * demo button and the drawer, and it changes the edit button label.
 */
package ui.screens.accountoverview.account

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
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
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.rememberScaffoldState
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import common.TimeProvider
import di.AppMode
import di.browseUrl
import extensions.plus
import kotlinx.coroutines.launch
import kotlinx.datetime.DateTimeUnit
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.account_links_header
import myapplication.shared.generated.resources.account_past_events_title
import myapplication.shared.generated.resources.account_screen_edit_account_button_text
import myapplication.shared.generated.resources.account_screen_edit_button_text
import myapplication.shared.generated.resources.account_screen_title
import myapplication.shared.generated.resources.account_store_url_text
import myapplication.shared.generated.resources.account_upcoming_events_title
import myapplication.shared.generated.resources.account_website_url_text
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource
import ui.elements.SpacerHeight
import ui.elements.SpacerWidth
import ui.elements.WigglingFirstTimeIcon
import ui.screens.accountoverview.AccountDrawer
import ui.screens.accountoverview.AccountUiState
import ui.screens.accountoverview.AccountViewModel
import ui.screens.profile.SocialBar
import ui.theme.defaultMargin
import ui.theme.doubleDefaultMargin
import ui.theme.halfDefaultMargin

/**
 * Entry point for the opened-account state; it only wires the scaffold state, the view model, the
 * ui state and the caller's scroll state together and holds no logic of its own.
 */
@Composable
fun AccountOpenedScreen(
    isMultiPane: Boolean,
    accountViewModel: AccountViewModel,
    uiState: AccountUiState.AccountOpened,
    accountOpenedScrollState: ScrollState
) {
    // Remembered here so the drawer's open or closed state survives recomposition; the same
    // instance reaches the Scaffold, both menu click handlers and AccountDrawer, so they all act
    // on one drawer.
    val scaffoldState = rememberScaffoldState()

    // The scroll state comes from the caller rather than being remembered here, so the caller owns
    // the scroll position of the content column.
    AccountOpenedScaffold(isMultiPane, uiState, accountViewModel, scaffoldState) { innerPadding ->
        AccountOpenedScreenContent(
            isMultiPane,
            uiState,
            accountViewModel,
            accountOpenedScrollState
        )
    }
}

/**
 * Builds the top bar and the optional drawer around the supplied content; the ScaffoldState passed
 * in is the one the drawer and both menu buttons share.
 */
@Composable
fun AccountOpenedScaffold(
    isMultiPane: Boolean,
    uiState: AccountUiState.AccountOpened,
    accountViewModel: AccountViewModel,
    scaffoldState: ScaffoldState,
    content: @Composable (PaddingValues) -> Unit
) {
    // The drawer helpers run inside scope.launch from plain click handlers; this scope belongs to
    // the composition, so its jobs end when the scaffold leaves it.
    val scope = rememberCoroutineScope()
    Scaffold(
        scaffoldState = scaffoldState,
        topBar = {
            TopAppBar(
                title = {
                    if (!isMultiPane) {
                        // Single pane only; in demo mode a literal " DEMO" is appended to the
                        // resource text, so a title X becomes "X DEMO", and in multi-pane the
                        // title slot stays empty.
                        val title = if (uiState.appMode is AppMode.Demo)
                            stringResource(
                                Res.string.account_screen_title
                            ) + " DEMO" else stringResource(
                            Res.string.account_screen_title
                        )
                        Text(title, color = MaterialTheme.customColorsPalette.toolbarIconColors)
                    }
                },
                navigationIcon = if (isMultiPane) null else {
                    {
                        // Calls toggleAccountDrawerFromMenu with the view model, the state and the
                        // scaffold state, and receives uiState.isMenuOpenedOnce as its final
                        // argument.
                        WigglingFirstTimeIcon(isWaggling = true,
                            icon = Icons.Filled.Menu,
                            tint = MaterialTheme.customColorsPalette.toolbarIconColors,
                            onClick = remember(scope, accountViewModel, uiState, scaffoldState) {
                                {
                                    // The remember keys cover everything this lambda captures, so
                                    // a new uiState produces a new handler instead of one that
                                    // still holds the old state.
                                    scope.launch {
                                        toggleAccountDrawerFromMenu(
                                            accountViewModel,
                                            uiState,
                                            scaffoldState
                                        )
                                    }
                                }
                            },
                            uiState.isMenuOpenedOnce
                        )
                        // This button only calls toggleScaffoldDrawer on the shared ScaffoldState,
                        // so its handler is keyed on just the scope and that state.
                        IconButton(onClick = remember(scope, scaffoldState) {
                            {
                                scope.launch {
                                    toggleScaffoldDrawer(scaffoldState)
                                }
                            }
                        }) {
                            Icon(
                                Icons.Filled.Menu,
                                "menu",
                                tint = MaterialTheme.customColorsPalette.toolbarIconColors
                            )
                        }
                    }
                },
                actions = {
                    if (uiState.appMode is AppMode.Demo && !isMultiPane) {
                        // Shown only in demo mode on a single pane; its handler is remembered per
                        // view model and calls signOut.
                        TextButton(onClick = remember(accountViewModel) {
                            {
                                accountViewModel.signOut()
                            }
                        }, modifier = Modifier.padding(end = halfDefaultMargin)) {
                            Text(
                                "SIGN IN",
                                color = MaterialTheme.customColorsPalette.toolbarIconColors
                            )
                        }
                    }
                    TextButton(
                        onClick = remember(accountViewModel, uiState) {
                            { accountViewModel.editAccount(uiState) }
                        },
                        modifier = Modifier.padding(end = halfDefaultMargin)
                    ) {
                        // Multi-pane uses account_screen_edit_account_button_text and single pane
                        // uses account_screen_edit_button_text; either way the button calls
                        // editAccount with the current state, the same call the image previews
                        // make.
                        val text = if (isMultiPane) stringResource(
                            Res.string.account_screen_edit_account_button_text
                        ) else stringResource(
                            Res.string.account_screen_edit_button_text
                        )
                        Text(text, color = MaterialTheme.customColorsPalette.toolbarIconColors)
                    }
                },
                backgroundColor = MaterialTheme.customColorsPalette.toolbarBackground,
                elevation = 0.dp
            )
        },
        drawerContent = if (isMultiPane) {
            // With null drawer content the Scaffold has no drawer, which matches the missing
            // navigation icon; on a single pane AccountDrawer gets the same scaffoldState the menu
            // buttons toggle.
            null
        } else {
            {
                AccountDrawer(uiState, accountViewModel, scaffoldState)
            }
        },
        content = content
    )
}

/**
 * Lays out the account from top to bottom: name, image previews, links, socials, upcoming events,
 * an add button, then past events. Sections with no data are left out, except the upcoming header
 * and the add button.
 */
@Composable
fun AccountOpenedScreenContent(
    isMultiPane: Boolean,
    uiState: AccountUiState.AccountOpened,
    accountViewModel: AccountViewModel,
    accountOpenedScrollState: ScrollState
) {
    // The outer column paints the background over the full size; SingleOrMultiPanLayout gets the
    // same color and the caller's scroll state for the inner content.
    Column(
        modifier = Modifier.fillMaxSize()
            .background(color = MaterialTheme.customColorsPalette.artistBackgroundColor),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        SingleOrMultiPanLayout(
            isMultiPane = isMultiPane,
            backgroundColor = MaterialTheme.customColorsPalette.artistBackgroundColor,
            scrollState = accountOpenedScrollState
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                SpacerHeight(defaultMargin)
                Text(
                    text = uiState.loadedAccount.accountName,
                    color = MaterialTheme.customColorsPalette.primaryTextColor,
                    fontSize = headerFontSize,
                    textAlign = TextAlign.Center
                )
                SpacerHeight(defaultMargin)
                // Takes the banner URL first and the icon URL second; editing from here calls the
                // same editAccount(uiState) as the toolbar button.
                AccountImagePreviews(
                    uiState.loadedAccount.bannerImageUrl,
                    uiState.loadedAccount.iconImageUrl,
                    onEditClicked = {
                        accountViewModel.editAccount(uiState)
                    }
                )
                SpacerHeight(defaultMargin)
                Divider(
                    modifier = Modifier.height(2.dp).background(
                        MaterialTheme.customColorsPalette.toolbarBackground
                    )
                )
                // The links header shows when either URL is present.
                val hasWebsiteUrl = uiState.loadedAccount.websiteUrl.isNotBlank()
                // isNotBlank treats a whitespace-only URL as absent, so a value of "  " shows
                // neither the link nor, if the other URL is also blank, the header.
                val hasStoreUrl = uiState.loadedAccount.storeUrl.isNotBlank()
                if (hasWebsiteUrl || hasStoreUrl) {
                    SpacerHeight(doubleDefaultMargin)
                    Text(
                        text = stringResource(
                            Res.string.account_links_header
                        ),
                        modifier = Modifier.fillMaxWidth(),
                        color = MaterialTheme.customColorsPalette.primaryTextColor,
                        fontSize = headerFontSize
                    )
                    SpacerHeight(defaultMargin)
                    if (hasWebsiteUrl) {
                        WebsiteLink(
                            Res.string.account_website_url_text,
                            uiState.loadedAccount.websiteUrl
                        )
                    }
                    if (hasStoreUrl) {
                        // The gap is placed only between two links; when only the store URL is
                        // present it sits directly under the header's spacing.
                        if (hasWebsiteUrl) SpacerHeight(defaultMargin)
                        WebsiteLink(Res.string.account_store_url_text, uiState.loadedAccount.storeUrl)
                    }

                }
                // The whole socials block, header included, is skipped for an empty list; the
                // header text is a literal, not a string resource.
                if (uiState.loadedAccount.socialList.isNotEmpty()) {
                    Spacer(modifier = Modifier.height(doubleDefaultMargin))
                    Text(
                        text = "Socials",
                        modifier = Modifier.fillMaxWidth(),
                        color = MaterialTheme.customColorsPalette.primaryTextColor,
                        fontSize = headerFontSize
                    )
                    SpacerHeight(defaultMargin)
                    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterStart) {
                        SocialBar(
                            uiState.loadedAccount.socialList,
                            color = MaterialTheme.customColorsPalette.secondaryTextColor
                        )
                    }
                }
                // true: still upcoming (ended less than 24 hours ago in the event's time zone), false: past
                val futureAndPastEvents =
                    uiState.loadedAccount.eventList.groupBy { it.endDate.plus(24, DateTimeUnit.HOUR) >= TimeProvider.getTime(it.timeZoneId) }

                // futureAndPastEvents has at most two keys. true holds the events whose endDate
                // plus 24 hours is at or after the current time in the event's zone, and false
                // holds the rest. A key with no events is absent, which is why the lookups below
                // use isNullOrEmpty. For example, an event ending at 20:00 on day 1 stays under
                // true until 20:00 on day 2. The split is recomputed on every recomposition, not
                // on a timer. The upcoming header below always renders, even when there are no
                // events.
                Spacer(modifier = Modifier.height(doubleDefaultMargin))
                Text(
                    text = stringResource(Res.string.account_upcoming_events_title),
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.customColorsPalette.primaryTextColor,
                    fontSize = headerFontSize
                )
                // groupBy keeps the order of eventList within each key, so rows appear in the
                // list's own order.
                if (!futureAndPastEvents.get(true).isNullOrEmpty()) {
                    SpacerHeight(halfDefaultMargin)
                    futureAndPastEvents.get(true)?.forEach { eventReference ->
                        val interactionSource = remember { MutableInteractionSource() }
                        // Each row has its own remembered interaction source, shared by clickable
                        // and the extra white ripple indication so that presses on this row drive
                        // both.
                        Column(
                            modifier = Modifier
                                .clip(RoundedCornerShape(8.dp))
                                .fillMaxWidth()
                                .clickable(
                                    interactionSource = interactionSource,
                                    indication = LocalIndication.current,
                                    onClick = remember(accountViewModel, uiState, eventReference) {
                                        {
                                            // Passes the account, the whole account list and the
                                            // event; the handler is rebuilt whenever any of its
                                            // three remember keys changes.
                                            accountViewModel.eventSelected(
                                                uiState.loadedAccount,
                                                uiState.accountList,
                                                eventReference
                                            )
                                        }
                                    }
                                )
                                .indication(interactionSource, ripple(color = Color.White))
                        ) {
                            // The 12dp vertical padding here matches the spacers that surround
                            // each past-event row.
                            Row(modifier = Modifier.padding(top = 12.dp, bottom = 12.dp)) {
                                Icon(
                                    Icons.Filled.Edit,
                                    "edit event",
                                    modifier = Modifier.size(24.dp),
                                    tint = MaterialTheme.customColorsPalette.secondaryTextColor
                                )
                                SpacerWidth(halfDefaultMargin)
                                Text(
                                    eventReference.infoDisplayDate,
                                    color = MaterialTheme.customColorsPalette.secondaryTextColor,
                                    fontSize = contentTextSize
                                )
                            }
                        }
                    }
                }

                // The add button sits between the two lists and renders even when the account has
                // no events, so a first event can always be created.
                Box(contentAlignment = Alignment.TopStart) {
                    val interactionSource = remember { MutableInteractionSource() }
                    // The same interactionSource is given to the button and to the indication
                    // modifier, so the white ripple follows the button's own presses.
                    TextButton(
                        onClick = remember(accountViewModel, uiState) {
                            {
                                // New events get the loaded account and the full account list, the
                                // same context eventSelected receives, without an event.
                                accountViewModel.addNewEvent(
                                    uiState.loadedAccount,
                                    uiState.accountList
                                )
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(8.dp))
                            .indication(interactionSource, ripple(color = Color.White)),
                        interactionSource = interactionSource,
                        colors = ButtonDefaults.buttonColors(
                            backgroundColor = MaterialTheme.customColorsPalette.artistBackgroundColor
                        )
                    ) {
                        Text("+ Add new event")
                    }
                }
                // The whole past section, header included, is skipped when no event falls under
                // false.
                if (!futureAndPastEvents.get(false).isNullOrEmpty()) {
                    // With no upcoming rows, only the add button sits above this header, so the
                    // gap doubles; after upcoming rows a single margin is used.
                    if (futureAndPastEvents.get(true).isNullOrEmpty()) {
                        SpacerHeight(doubleDefaultMargin)
                    } else {
                        SpacerHeight(defaultMargin)
                    }
                    Text(
                        text = stringResource(Res.string.account_past_events_title),
                        modifier = Modifier.fillMaxWidth(),
                        color = MaterialTheme.customColorsPalette.primaryTextColor,
                        fontSize = headerFontSize
                    )
                    SpacerHeight(halfDefaultMargin)
                    futureAndPastEvents.get(false)?.forEach { eventReference ->
                        val interactionSource = remember { MutableInteractionSource() }
                        // Past rows are built like upcoming rows and also call eventSelected, so a
                        // past event opens the same way as an upcoming one.
                        Column(
                            modifier = Modifier
                                .clip(RoundedCornerShape(8.dp))
                                .fillMaxWidth()
                                .clickable(
                                    interactionSource = interactionSource,
                                    indication = LocalIndication.current,
                                    onClick = remember(accountViewModel, uiState, eventReference) {
                                        {
                                            accountViewModel.eventSelected(
                                                uiState.loadedAccount,
                                                uiState.accountList,
                                                eventReference
                                            )
                                        }
                                    }
                                )
                                .indication(interactionSource, ripple(color = Color.White))
                        ) {
                            // Spacers above and below the Row give the same 12dp vertical room
                            // that padding gives the upcoming rows.
                            SpacerHeight(12.dp)
                            Row {
                                Icon(
                                    Icons.Filled.Edit,
                                    "edit event",
                                    modifier = Modifier.size(24.dp),
                                    tint = MaterialTheme.customColorsPalette.secondaryTextColor
                                )
                                SpacerWidth(halfDefaultMargin)
                                Text(
                                    eventReference.infoDisplayDate,
                                    color = MaterialTheme.customColorsPalette.secondaryTextColor,
                                    fontSize = contentTextSize
                                )
                            }
                            SpacerHeight(12.dp)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows a label from a string resource followed by the raw URL on one row; only the URL text is
 * clickable and opens through browseUrl, and its handler is remembered per url, so a changed URL
 * never reaches an old lambda.
 */
@Composable
fun WebsiteLink(title: StringResource, url: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = stringResource(title),
            modifier = Modifier.wrapContentWidth(),
            color = MaterialTheme.customColorsPalette.secondaryTextColor,
            fontSize = contentTextSize
        )
        Text(
            text = url,
            modifier = Modifier.wrapContentWidth().clickable(
                onClick = remember(url) { { browseUrl(url) } }
            ),
            color = MaterialTheme.customColorsPalette.urlColor,
            fontSize = contentTextSize
        )
    }
}
