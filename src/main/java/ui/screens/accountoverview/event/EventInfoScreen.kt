/*
 * Renders the read-only detail page for one loaded event of an account, built from the account and
 * yearly event data in AccountUiState.EventLoaded, and routes user actions back to
 * AccountViewModel. EventInfoScreen draws a top bar whose title, back arrow and overflow menu
 * appear only in single-pane mode, then a scrolling column of sections: status, dates, location
 * and directions, about, stages, tags, FAQ and a map. Most sections are skipped when their data is
 * empty, but the stages header is always drawn. HeaderWithColors draws the stage and tag sections
 * as wrapping rows of coloured dots with labels. The FAQ box measures its own height after layout
 * and feeds that back into state, which decides whether the expand/collapse button is shown.
 */
package ui.screens.accountoverview.event

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Divider
import androidx.compose.material.DropdownMenu
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.backhandler.BackHandler
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.Navigator
import com.github.ajalt.colormath.extensions.android.composecolor.toComposeColor
import com.github.ajalt.colormath.model.RGB
import data.account.model.TagColor
import di.AppMode
import extensions.toMonthDayString
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.event_info_about_header
import myapplication.shared.generated.resources.event_info_collapse_button_text
import myapplication.shared.generated.resources.event_info_dates_header
import myapplication.shared.generated.resources.event_info_directions_header
import myapplication.shared.generated.resources.event_info_expand_button_text
import myapplication.shared.generated.resources.event_info_faq_header
import myapplication.shared.generated.resources.event_info_location_header
import myapplication.shared.generated.resources.event_info_map_header_text
import myapplication.shared.generated.resources.event_info_stages_header
import myapplication.shared.generated.resources.event_info_status_header
import myapplication.shared.generated.resources.event_info_status_type_not_published
import myapplication.shared.generated.resources.event_info_status_type_published
import myapplication.shared.generated.resources.event_info_tag_header
import myapplication.shared.generated.resources.event_info_title
import myapplication.shared.generated.resources.published_website_message
import myapplication.shared.generated.resources.published_website_pattern
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource
import ui.elements.SpacerHeight
import ui.elements.TextWithLink
import ui.screens.accountoverview.AccountUiState
import ui.screens.accountoverview.AccountViewModel
import ui.screens.accountoverview.account.AccountImagePreviews
import ui.screens.accountoverview.account.SingleOrMultiPanLayout
import ui.screens.accountoverview.account.contentTextSize
import ui.screens.accountoverview.account.headerFontSize
import ui.screens.accountoverview.account.leftMultiPaneSize
import ui.screens.faqscreen.ExpandedState
import ui.screens.faqscreen.FaqContent
import ui.screens.mapscreen.MapScreenContent
import ui.theme.defaultMargin
import ui.theme.doubleDefaultMargin
import ui.theme.halfDefaultMargin

/**
 * Composes the whole event page for uiState, using isMultiPane to decide between a standalone
 * screen (own title, back arrow, overflow menu, system back handling, snackbar dismissal) and a
 * pane beside other content where all of those are left out. The caller owns eventInfoScrollState,
 * so the scroll position is not reset when this composable leaves and re-enters composition.
 * Clicks go straight to accountViewModel: returnToAccountList for back, editAccount from the image
 * previews.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun EventInfoScreen(
    isMultiPane: Boolean,
    isDemo: Boolean,
    uiState: AccountUiState.EventLoaded,
    accountViewModel: AccountViewModel,
    navigator: Navigator,
    eventInfoScrollState: ScrollState,
    scaffoldState: ScaffoldState
) {

    // Local alias for the year data; the null check on yearData.directions further down is what
    // lets its text be read without a safe call inside that block.
    val yearData = uiState.yearData

    // Both flags live in remember, not rememberSaveable, so they fall back to false when the
    // screen leaves composition or the activity is recreated.
    var overFlowExpanded by remember { mutableStateOf(false) }
    var isFaqExpanded by remember { mutableStateOf(false) }


    // Keyed on both dates, so the string is rebuilt only when either one changes. When they are
    // equal it shows one month/day plus the end year; otherwise it shows "start - end year", with
    // a single year taken from the end date, so a range that crosses New Year still shows only the
    // later year.
    val dateRange = remember(uiState.eventReference.startDate, uiState.eventReference.endDate) {
        if (uiState.eventReference.startDate == uiState.eventReference.endDate) {
            "${uiState.eventReference.startDate.toMonthDayString()} ${uiState.eventReference.endDate.year}"
        } else {
            "${uiState.eventReference.startDate.toMonthDayString()} - ${uiState.eventReference.endDate.date.toMonthDayString()} ${uiState.eventReference.endDate.year}"
        }
    }

    // Keyed on the directions, so a reload with a changed address rebuilds the text.
    val singleLineAddress = remember(uiState.yearData.directions) {
        // Null when there are no directions or no address; it can also be blank, and the location
        // and directions blocks below treat null and blank differently.
        uiState.yearData.directions?.address?.singleLineAddress()
    }

    // part of the below expansion tracking, to know if we need to show the button
    var isExpandButtonRequired by remember { mutableStateOf(false) }

    // in single pane, dismiss any snackbar while the overflow menu is closed
    if (!isMultiPane && !overFlowExpanded) {
        // Runs during composition, so it fires on every recomposition while the condition holds; a
        // snackbar shown while the overflow menu is open survives only until the menu closes.
        scaffoldState.snackbarHostState.currentSnackbarData?.dismiss()
    }

    // Enabled only in single-pane mode, where system back does the same as the top-bar arrow; in
    // multi-pane mode back is left to whoever hosts the pane.
    BackHandler(!isMultiPane) {
        accountViewModel.returnToAccountList(uiState)
    }

    // Fills the whole space; the top bar sits above the scrolling content, so it stays fixed while
    // the content scrolls.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.customColorsPalette.artistBackgroundColor),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {

        // In multi-pane mode the title, navigation and actions slots are all left empty, so only
        // the coloured, flat (zero elevation) bar remains.
        TopAppBar(
            title = {
                if (!isMultiPane) {
                    Text(
                        text = if (uiState.appMode is AppMode.Demo) {
                            // The suffix is chosen from uiState.appMode, not from the isDemo
                            // parameter, which is only forwarded to the overflow menu.
                            stringResource(Res.string.event_info_title) + " DEMO"
                        } else {
                            stringResource(Res.string.event_info_title)
                        },
                        color = MaterialTheme.customColorsPalette.toolbarIconColors,
                    )
                }
            },
            navigationIcon = {
                if (!isMultiPane) {
                    // Same call as the system back handler above, so the arrow and the back
                    // gesture leave the screen the same way.
                    IconButton(onClick = {
                        accountViewModel.returnToAccountList(uiState)
                    }) {
                        Icon(
                            imageVector = Icons.Default.ArrowBack,
                            contentDescription = null,
                        )
                    }
                }
            },
            actions = {

                if (!isMultiPane) {
                    // Toggling here instead of only opening also lets a second tap on the kebab
                    // close the menu.
                    TextButton(
                        onClick = { overFlowExpanded = !overFlowExpanded },
                        content = {
                            Icon(
                                // displayed kebab menu in no split mode
                                imageVector = Icons.Default.MoreVert,
                                contentDescription = null
                            )
                        }
                    )
                    // Hosts the same menu content that multi-pane mode shows in its side pane,
                    // given the same leftMultiPaneSize width. Its scroll state is created here
                    // with rememberScrollState, so it is reset when the menu content leaves
                    // composition.
                    DropdownMenu(
                        expanded = overFlowExpanded,
                        onDismissRequest = { overFlowExpanded = false },
                        modifier = Modifier.background(MaterialTheme.customColorsPalette.pagerBackgroundColor),
                        content = {
                            Box(
                                modifier = Modifier.width(leftMultiPaneSize),
                                content = {

                                    EventOverviewScreenMenu(
                                        isMultiPane,
                                        isDemo,
                                        navigator,
                                        accountViewModel,
                                        uiState,
                                        rememberScrollState(),
                                        scaffoldState
                                    )
                                }
                            )
                        }
                    )
                }
            },
            backgroundColor = MaterialTheme.customColorsPalette.toolbarBackground,
            elevation = 0.dp
        )

        // Hands the content to the shared layout together with the caller's scroll state; the
        // page's scrolling is driven through that state, not set up here.
        SingleOrMultiPanLayout(
            isMultiPane,
            backgroundColor = MaterialTheme.customColorsPalette.artistBackgroundColor,
            scrollState = eventInfoScrollState,
        ) {

            // Holds the centred account header and images; the detail sections below switch to
            // start alignment.
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                content = {
                    Spacer(Modifier.height(defaultMargin))
                    Text(
                        text = uiState.loadedAccount.accountName,
                        color = MaterialTheme.customColorsPalette.primaryTextColor,
                        fontSize = headerFontSize,
                        textAlign = TextAlign.Center,
                    )

                    Spacer(Modifier.height(defaultMargin))

                    if (!(uiState.loadedAccount.bannerImageUrl.isBlank() && uiState.loadedAccount.iconImageUrl.isBlank())) {
                        // Shown when at least one of the banner or icon URLs is non-blank; only
                        // when both are blank are the previews and their trailing spacer skipped.
                        AccountImagePreviews(
                            bannerImageUrl = uiState.loadedAccount.bannerImageUrl,
                            iconImageUrl = uiState.loadedAccount.iconImageUrl,
                            onEditClicked = {
                                accountViewModel.editAccount(uiState)
                            }
                        )
                        // Kept inside the condition so the divider sits at the same distance under
                        // the name whether or not images are shown.
                        Spacer(Modifier.height(defaultMargin))

                    }
                    Divider(
                        modifier = Modifier
                            .height(1.dp)
                            .background(MaterialTheme.customColorsPalette.toolbarBackground)
                    )

                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalAlignment = Alignment.Start,
                        content = {

                            Spacer(Modifier.height(doubleDefaultMargin))
                            // ** EVENT STATUS
                            Text(
                                text = stringResource(Res.string.event_info_status_header),
                                color = MaterialTheme.customColorsPalette.primaryTextColor,
                                fontSize = headerFontSize,
                                textAlign = TextAlign.Center,
                            )
                            Spacer(Modifier.height(defaultMargin))
                            Text(
                                text = if (accountViewModel.isEventPublished(
                                        uiState.loadedAccount,
                                        uiState.yearData.eventId
                                    )
                                ) {
                                    // isEventPublished is called once here for the label and again
                                    // for the link below, with the same account and event id, so
                                    // both always agree within one composition.
                                    stringResource(Res.string.event_info_status_type_published)
                                } else {
                                    stringResource(Res.string.event_info_status_type_not_published)
                                },
                                color = MaterialTheme.customColorsPalette.secondaryTextColor,
                                fontSize = contentTextSize,
                                textAlign = TextAlign.Center,
                            )

                            if (accountViewModel.isEventPublished(
                                    uiState.loadedAccount,
                                    uiState.yearData.eventId
                                )
                            ) {
                                // The website link is offered only for published events.
                                SpacerHeight(halfDefaultMargin)
                                // The link URL is built from the event id, and TextWithLink gets
                                // the pattern resource that marks which part of the message
                                // becomes the link.
                                TextWithLink(
                                    modifier = Modifier,
                                    stringResource = Res.string.published_website_message,
                                    textToAddLinkTo = Res.string.published_website_pattern,
                                    linkUrl = "https://www.events.example/event/?id=${uiState.yearData.eventId}",
                                    textColor = MaterialTheme.customColorsPalette.secondaryTextColor
                                )
                            }

                            Spacer(Modifier.height(doubleDefaultMargin))
                            // ** EVENT DATES
                            Text(
                                text = stringResource(Res.string.event_info_dates_header),
                                color = MaterialTheme.customColorsPalette.primaryTextColor,
                                fontSize = headerFontSize,
                                textAlign = TextAlign.Center,
                            )
                            Spacer(Modifier.height(defaultMargin))

                            Text(
                                text = dateRange,
                                color = MaterialTheme.customColorsPalette.secondaryTextColor,
                                fontSize = contentTextSize,
                                textAlign = TextAlign.Center,
                            )

                            if (yearData.directions != null) {
                                // The whole location/directions block, and its top spacing, is
                                // skipped when there are no directions at all.
                                Spacer(Modifier.height(doubleDefaultMargin))
                                // ** EVENT LOCATION
                                if (!singleLineAddress.isNullOrBlank()) {
                                    // The location header and address appear only for a non-null,
                                    // non-blank address; a blank address shows nothing here and
                                    // falls through to the directions header below.
                                    Text(
                                        text = stringResource(Res.string.event_info_location_header),
                                        color = MaterialTheme.customColorsPalette.primaryTextColor,
                                        fontSize = headerFontSize,
                                        textAlign = TextAlign.Start,
                                    )
                                    // Spacer sits between header and address inside the same
                                    // condition, so no gap is left when the address is missing.
                                    Spacer(Modifier.height(defaultMargin))

                                    // singleLineAddress is already known to be non-null here
                                    // because of the isNullOrBlank check.
                                    Text(
                                        text = singleLineAddress,
                                        color = MaterialTheme.customColorsPalette.secondaryTextColor,
                                        fontSize = contentTextSize,
                                        textAlign = TextAlign.Start,
                                    )
                                }

                                // Directions text without an address: with a blank address the
                                // directions header stands in for the location header, but with a
                                // null address neither header is drawn, so the text appears under
                                // no heading.
                                if (yearData.directions.text != null) {
                                    // if the address is blank, show the directions header
                                    if (singleLineAddress != null
                                        && singleLineAddress.isBlank()
                                    ) {
                                        // With a non-blank address the directions text follows
                                        // under the location header, so no second header is drawn.
                                        Text(
                                            text = stringResource(Res.string.event_info_directions_header),
                                            color = MaterialTheme.customColorsPalette.primaryTextColor,
                                            fontSize = headerFontSize,
                                            textAlign = TextAlign.Start,
                                        )
                                    }

                                    // An empty text string leaves only the header, when one was
                                    // drawn, with no trailing spacer.
                                    if (yearData.directions.text.isNotEmpty()) {

                                        // Spacing is added only when the directions text itself is
                                        // drawn.
                                        Spacer(Modifier.height(defaultMargin))

                                        // Drawn start-aligned to match the address above it.
                                        Text(
                                            text = yearData.directions.text,
                                            color = MaterialTheme.customColorsPalette.secondaryTextColor,
                                            fontSize = contentTextSize,
                                            textAlign = TextAlign.Start,
                                        )
                                    }
                                }
                            }

                            if (yearData.about.isNotBlank()) {
                                // Blank or whitespace-only about text hides the header and the
                                // body together.
                                Spacer(Modifier.height(doubleDefaultMargin))
                                Text(
                                    text = stringResource(Res.string.event_info_about_header),
                                    color = MaterialTheme.customColorsPalette.primaryTextColor,
                                    fontSize = headerFontSize,
                                    textAlign = TextAlign.Start,
                                )

                                // Spacer between the about header and its text.
                                Spacer(Modifier.height(defaultMargin))

                                // The about text is drawn as-is, start-aligned like the other body
                                // texts.
                                Text(
                                    text = yearData.about,
                                    color = MaterialTheme.customColorsPalette.secondaryTextColor,
                                    fontSize = contentTextSize,
                                    textAlign = TextAlign.Start,
                                )
                            }
                            // ** Stages
                            Spacer(Modifier.height(doubleDefaultMargin))
                            HeaderWithColors(
                                Res.string.event_info_stages_header,
                                uiState.yearData.stageList.map { stageData ->
                                    TagColor(
                                        tag = stageData.name,
                                        color = stageData.color
                                    )
                                }
                            )

                            // ** TAGS
                            if (uiState.yearData.tagColorList.isNotEmpty()) {
                                // Unlike the stages header just above, which is drawn even for an
                                // empty stage list, the tags section is hidden when there are no
                                // tags.
                                Spacer(Modifier.height(doubleDefaultMargin))
                                // The tag list is passed through directly, since it is already a
                                // list of TagColor.
                                HeaderWithColors(Res.string.event_info_tag_header, uiState.yearData.tagColorList)
                            }

                            // ** FAQ
                            if (uiState.yearData.faqList.isNotEmpty()) {
                                // The FAQ section is hidden when there are no entries.
                                Spacer(Modifier.height(doubleDefaultMargin))
                                // The header Row gives the button's Box the remaining width with
                                // weight(1f), so the button sits at the far end on the header's
                                // line.
                                Row(
                                    verticalAlignment = Alignment.CenterVertically,
                                    content = {
                                        Text(
                                            text = stringResource(Res.string.event_info_faq_header),
                                            color = MaterialTheme.customColorsPalette.primaryTextColor,
                                            fontSize = headerFontSize,
                                            textAlign = TextAlign.Start,
                                        )
                                        Box(
                                            modifier = Modifier
                                                .weight(1f)
                                                .height(36.dp), // same as TextButton
                                            contentAlignment = Alignment.CenterEnd,
                                            content = {
                                                if (isExpandButtonRequired) {
                                                    // Appears only after the FAQ box below has reported,
                                                    // through onSizeChanged, a height at or above the
                                                    // cap; on the first frame it is still hidden, until
                                                    // that measurement has recomposed the screen.
                                                    TextButton(
                                                        onClick = {
                                                            isFaqExpanded = !isFaqExpanded
                                                        },
                                                        colors = ButtonDefaults.buttonColors(
                                                            backgroundColor = MaterialTheme.customColorsPalette.toolbarBackground,
                                                        ),
                                                        content = {
                                                            Text(
                                                                text = if (isFaqExpanded) {
                                                                    // The label follows isFaqExpanded, so it offers the
                                                                    // opposite of the current state.
                                                                    stringResource(Res.string.event_info_collapse_button_text)
                                                                } else {
                                                                    // Shown while collapsed, inviting the user to
                                                                    // expand.
                                                                    stringResource(Res.string.event_info_expand_button_text)
                                                                },
                                                                color = MaterialTheme.customColorsPalette.primaryTextColor,
                                                            )
                                                        }
                                                    )
                                                }
                                            }
                                        )
                                    }
                                )
                                // Spacer between the FAQ header row and the box.
                                Spacer(Modifier.height(defaultMargin))
                                // Height cap for the collapsed FAQ box, in dp.
                                val maxCollapsedHeight = 300
                                // onSizeChanged reports pixels, so the cap is converted with the
                                // current density before comparing; at density 2.0 the 300 dp cap
                                // becomes 600 px.
                                val maxCollapsedHeightPx = with(LocalDensity.current) { maxCollapsedHeight.dp.roundToPx() }
                                // Collapsed: heightIn(max) caps the box's height. Expanded:
                                // wrapContentHeight lets it grow to the full FAQ content height,
                                // and the enclosing scroll state handles the extra length.
                                Box(
                                    modifier = (if (isFaqExpanded) {
                                        Modifier.wrapContentHeight()
                                    } else {
                                        Modifier.heightIn(max = maxCollapsedHeight.dp)
                                    }).border(
                                        width = 1.dp,
                                        color = MaterialTheme.customColorsPalette.toolbarBackground,
                                        shape = RoundedCornerShape(4.dp)
                                    )
                                        .background(MaterialTheme.customColorsPalette.pagerBackgroundColor)
                                        .onSizeChanged {
                                            // Uses >= because a capped box measures exactly at the
                                            // cap. Example at density 2.0: 800 px of content is
                                            // measured as 600, 600 >= 600, so the button is shown;
                                            // when expanded the box measures 800, which still
                                            // passes, so the collapse button stays. Content of 200
                                            // px measures 200 and no button is drawn.
                                            isExpandButtonRequired = it.height >= maxCollapsedHeightPx
                                        },
                                    content = {
                                        FaqContent(
                                            uiState.yearData.faqList,
                                            ExpandedState.Collapsed,
                                            true
                                        )
                                    }
                                )
                            }

                            // ** MAP PREVIEW
                            if (yearData.mapUrl != null && yearData.mapUrl.isNotBlank()) {
                                // The map section needs a non-null, non-blank map URL.
                                Spacer(Modifier.height(doubleDefaultMargin))
                                // TextAlign.Left is used here and in HeaderWithColors, while the
                                // other headers use TextAlign.Start.
                                Text(
                                    text = stringResource(Res.string.event_info_map_header_text),
                                    color = MaterialTheme.customColorsPalette.primaryTextColor,
                                    fontSize = headerFontSize,
                                    textAlign = TextAlign.Left,
                                )
                                // Spacer between the map header and the map.
                                Spacer(Modifier.height(defaultMargin))

                                // Clipping to 4 dp corners gives the map the same corner radius as
                                // the FAQ box's border.
                                Column(
                                    modifier = Modifier.clip(RoundedCornerShape(4.dp)),
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    // Shown at full width; isMapPreview is passed as false.
                                    MapScreenContent(
                                        isMapPreview = false,
                                        mapUrl = yearData.mapUrl,
                                        modifier = Modifier.fillMaxWidth(),
                                    )
                                }
                            }
                        }
                    )
                }
            )
        }
    }
}

/**
 * Draws a header and then one entry for each TagColor: a 20 dp circle filled with its colour,
 * followed by its tag text. With an empty list only the header and its spacer are drawn. Used for
 * both stages, mapped into TagColor, and tags.
 */
@Composable
fun HeaderWithColors(header: StringResource, nameAndColorList: List<TagColor>) {
    // The header resource is resolved here so callers pass only the StringResource.
    Text(
        text = stringResource(header),
        color = MaterialTheme.customColorsPalette.primaryTextColor,
        fontSize = headerFontSize,
        textAlign = TextAlign.Left,
    )
    // Spacer between the header and the list of entries.
    Spacer(Modifier.height(defaultMargin))

    // FlowRow moves entries onto a new line when the next one no longer fits the width, so long
    // stage or tag lists wrap instead of being cut off.
    FlowRow(
        horizontalArrangement = Arrangement.Start,
        content = {

            nameAndColorList.forEach { stageData ->
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                    content = {
                        Box(
                            modifier = Modifier
                                .background(RGB(stageData.color).toComposeColor(), CircleShape)
                                .size(20.dp)
                        )

                        Spacer(Modifier.width(halfDefaultMargin))

                        Text(
                            text = stageData.tag,
                            color = MaterialTheme.customColorsPalette.secondaryTextColor,
                            fontSize = contentTextSize,
                            textAlign = TextAlign.Left,
                        )

                    }
                )

                // Added after every entry, the last one too, so each dot-plus-label pair keeps the
                // same spacing whether it ends a line or not.
                Spacer(Modifier.width(defaultMargin))
            }
        }
    )
}
