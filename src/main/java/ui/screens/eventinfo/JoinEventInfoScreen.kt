/*
 * Shows a published event the user can join, driven by the state flow of EventInfoViewModel. The
 * outer composable collects that state and, off desktop, refreshes permissions on every resume. It
 * also wraps the content in a themed Scaffold whose top bar shows the event's account name. The
 * inner overload switches on the state to show a loader, the account details with an open-event
 * card, an upgrade prompt, or navigation home. OpenEventContent owns the notification switch state
 * and hands its value to the view model when Open Event is tapped.
 */
package ui.screens.eventinfo

import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.repeatOnLifecycle
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import coil3.compose.LocalPlatformContext
import common.TimeProvider
import common.isMultiPaneUi
import common.states.EnabledState
import di.ContentSource
import di.OSPlatform
import di.OpenOSSettings
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.plus
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.account_about_upgrade_required_message
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject
import ui.elements.FullScreenErrorMessage
import ui.elements.PushNotificationsSwitch
import ui.screens.ThemedScreen
import ui.screens.initialLoading.AnimatedShambaLoading
import ui.screens.myevents.OpenNewHomeScreenFromPush
import ui.screens.settings.getStatusNavigationColorsModifier
import ui.theme.defaultMargin
import ui.theme.halfDefaultMargin

/**
 * Entry composable for the screen: gathers navigator, state, platform and injected services, then
 * builds the Scaffold around the state-specific content.
 */
@Composable
fun JoinEventInfoScreenContent(
    contentSource: ContentSource,
    viewModel: EventInfoViewModel,
) {
    // Throws if the screen is composed outside a Voyager Navigator.
    val navigator = LocalNavigator.currentOrThrow
    // State is collected only while the lifecycle is at least STARTED, so updates are not consumed
    // in the background.
    val uiState by viewModel.eventInfoUiStateFlow.collectAsStateWithLifecycle()
    val platform = koinInject<OSPlatform>()
    val lifecycleOwner = LocalLifecycleOwner.current
    val platformContext = LocalPlatformContext.current
    val openOSSettings = koinInject<OpenOSSettings>()
    val scaffoldState =rememberScaffoldState()
    // The platform check sits outside LaunchedEffect, so on desktop the effect is never launched
    // at all.
    if (platform !is OSPlatform.Desktop) {
        // Keyed on Unit, so the effect starts once when the screen enters composition and is not
        // restarted by recomposition.
        LaunchedEffect(Unit) {
            // The block runs each time the lifecycle reaches RESUMED and is cancelled when it
            // drops below. The injected OpenOSSettings is invoked first, then permissions are
            // re-read. This keeps the state in line with any permission change made while the
            // screen was paused.
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                openOSSettings(platformContext)
                viewModel.refreshPermissions()
            }
        }
    }
    ThemedScreen(
        contentSource = contentSource,
    ) {
        // Returning early skips the Scaffold and top bar entirely while the state is Loading.
        if (uiState is EventInfoUiState.Loading) {
            AnimatedShambaLoading(showImmediately = true, progress = "Loading Event")
            return@ThemedScreen
        }
        BoxWithConstraints {
            // The title uses the account name for Loaded and UpgradeRequired and is empty for any
            // other state. The back arrow pops the navigator.
            Scaffold(
                modifier = getStatusNavigationColorsModifier(
                    isCurrentScreen = true,
                    statusBarColor = MaterialTheme.customColorsPalette.pagerBackgroundColor
                ),
                scaffoldState =scaffoldState ,
                topBar = {
                    TopAppBar(title = {
                        Text(
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            text = when (val state = uiState) {
                                is EventInfoUiState.Loaded -> state.publishedEvent.accountName
                                is EventInfoUiState.UpgradeRequired -> state.publishedEvent.accountName
                                else -> ""
                            },
                            color = MaterialTheme.colors.onSurface
                        )
                    },
                        navigationIcon = {
                            IconButton(onClick = navigator::pop) {
                                Icon(
                                    imageVector = Icons.Filled.ArrowBack,
                                    contentDescription = "Localized description",
                                    tint = MaterialTheme.colors.onSurface
                                )
                            }
                        },
                        backgroundColor = MaterialTheme.customColorsPalette.toolbarBackground,
                    )
                },
                backgroundColor = MaterialTheme.customColorsPalette.pagerBackgroundColor
            ) {
                // The pane check reads the constraints of the enclosing BoxWithConstraints, so it
                // is qualified with that scope from inside the Scaffold lambda.
                when (this@BoxWithConstraints.isMultiPaneUi()) {
                    true -> JoinEventInfoScreenContent(viewModel, uiState, scaffoldState)
                    false -> JoinEventInfoScreenContent(viewModel, uiState, scaffoldState ) }
            }
        }

        }
    }

/**
 * Renders one branch per EventInfoUiState subtype. This overload is told apart from the entry
 * composable by its parameter list, not its name.
 */
@Composable
fun JoinEventInfoScreenContent(
    viewModel: EventInfoViewModel,
    uiState: EventInfoUiState,
    scaffoldState: ScaffoldState,
) {
    val navigator = LocalNavigator.currentOrThrow
    when (uiState) {
        is EventInfoUiState.Loading -> AnimatedShambaLoading(
            showImmediately = true,
            progress = "Loading Event"
        )

        is EventInfoUiState.Loaded -> with(uiState.publishedEvent) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The weight makes the account details take all height left over after the
                // open-event card. The logo falls back from banner to icon to None. Blank URLs
                // count as missing: bannerUrl "  " with imageUrl "a.png" gives Icon("a.png").
                AccountInfoContent(
                    modifier = Modifier
                        .padding(horizontal = defaultMargin)
                        .weight(1f),
                    logoType = bannerUrl.ifBlank { null }?.let { LogoType.Banner(it) }
                        ?: imageUrl.ifBlank { null }?.let { LogoType.Icon(it) } ?:
                        LogoType.None,
                    accountName = accountName,
                    aboutMessage = about,
                    startDate = startDate,
                    endDate = endDate,
                    shortLocation = shortLocation,
                    isShowAd = false,
                    directions = null,
                    websiteUrl = websiteUrl,
                    storeUrl = null,
                    socialList = socialList,
                    isDarkMode = isSystemInDarkTheme(),
                    activeThemeColor = MaterialTheme.customColorsPalette.toolbarBackground,
                    isCommunityEvent = isCommunityEvent
                )
                // The card is placed under the account details, so it stays at the bottom of the
                // Column.
                OpenEventContent(viewModel, uiState, scaffoldState)
            }
        }

        is EventInfoUiState.UpgradeRequired -> {
            // The upgrade message is formatted with the account name. Its action sends the user to
            // the store page through the view model.
            FullScreenErrorMessage(
                stringResource(
                    Res.string.account_about_upgrade_required_message,
                    uiState.publishedEvent.accountName
                ),
                actionText = "Get App Update",
                onActionClicked = viewModel::openStorePage
            )
        }

        is EventInfoUiState.Selected -> {
            // The Selected state draws nothing here and hands control to the navigator's
            // home-screen helper instead.
            navigator.OpenNewHomeScreenFromPush()
        }
    }

}

@Composable
fun OpenEventContent(
    viewModel: EventInfoViewModel,
    uiState: EventInfoUiState.Loaded,
    scaffoldState: ScaffoldState,
) {
    // The injected TimeProvider supplies today's local date for the comparison below.
    val timeProvider = koinInject<TimeProvider>()
    val platform = uiState.osPlatform
    // An event counts as upcoming or current until the day after it ends. For example, with an
    // endDate of the 10th, today being the 11th gives 11 >= 11 (true), while the 12th gives false.
    val isUpcomingOrCurrent =
        uiState.publishedEvent.endDate.plus(1, DateTimeUnit.DAY) >= timeProvider.localDate
    // The switch state is rebuilt whenever isAppNotificationsEnabled changes, which discards any
    // manual toggle. It starts on only when notifications are Enabled and the platform is not
    // desktop.
    val notificationSwitchEnabled =
        remember(uiState.isAppNotificationsEnabled) { mutableStateOf(uiState.isAppNotificationsEnabled is EnabledState.Enabled && platform !is OSPlatform.Desktop) }
    val navigator = LocalNavigator.currentOrThrow
    val buttonColors = ButtonDefaults.buttonColors(MaterialTheme.customColorsPalette.toolbarBackground)
    Card(backgroundColor = MaterialTheme.customColorsPalette.artistBackgroundColor) {
        Column(
            modifier = Modifier.background(MaterialTheme.customColorsPalette.artistBackgroundColor)
                .padding(
                    start = defaultMargin,
                    top = defaultMargin,
                    end = defaultMargin,
                    bottom = halfDefaultMargin
                )
        ) {
            // The switch receives the mutable state itself, so toggling it writes straight into
            // notificationSwitchEnabled. The scaffold state is also passed in.
            PushNotificationsSwitch(
                isCommunityEvent =uiState.publishedEvent.isCommunityEvent,
                isPushNotificationsEnabled = uiState.isAppNotificationsEnabled,
                notificationSwitch = notificationSwitchEnabled,
                scaffoldState = scaffoldState,
            )
            // The switch value is read inside onClick, at click time. This means the view model
            // gets the toggle as it stands when the user taps, not its value at composition.
            Button(
                colors =buttonColors ,
                onClick = { viewModel.openEventClicked(uiState.publishedEvent, notificationSwitchEnabled.value) }) {
                    Text(
                        text = "Open Event",
                        textAlign = TextAlign.Center,
                        color = Color.White
                    )

            }
        }
    }
}
