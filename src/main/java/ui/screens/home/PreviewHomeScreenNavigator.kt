/*
 * Shows the event's home screen from either live or draft content, driven by HomeViewModel's
 * state. Content picks the content source from isLive and gets the view model with that source and
 * the dark-mode state. It then shows a loader, an error with a back action, or the tabbed home
 * content. HomeScreenContent draws the top day drop-down and the bottom tabs, and switches between
 * the Info tab and StageSchedule. Taps on the day selector and on stage headers call back into the
 * view model, which publishes a rebuilt day.
 */
package ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.BottomNavigation
import androidx.compose.material.BottomNavigationItem
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.getScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.github.ajalt.colormath.extensions.android.composecolor.toComposeColor
import com.github.ajalt.colormath.model.RGB
import common.states.DarkModeState
import data.account.model.Stage
import di.ContentSource
import extensions.toDisplayTime
import models.GridOrientation
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.event_loading_message
import myapplication.shared.generated.resources.home_back_button
import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.stringResource
import org.koin.core.parameter.parametersOf
import ui.elements.FullScreenErrorMessage
import ui.elements.topbar.DayDropDown
import ui.screens.FestivalDay
import ui.screens.ThemedScreen
import ui.screens.eventinfo.InfoTab
import ui.screens.grid.BasicStageHeader
import ui.screens.initialLoading.AnimatedShambaLoading
import ui.theme.halfDefaultMargin
import ui.theme.quarterDefaultMargin

/**
 * The event's home screen as guests see it: the live content, or the draft content as a preview.
 * The event is the one the settings keys activeAccount and activeEventSelectedKey name.
 */
class PreviewHomeScreenNavigator(private val isLive: Boolean, private val isDemo: Boolean) : Screen {

    /**
     * Both flags are in the key, so live, draft and demo variants count as separate screens.
     */
    override val key = "PreviewHomeScreenNavigator-$isLive-$isDemo"

    /**
     * Recomposes on every homeUiState emission; the view model outlives recomposition because
     * getScreenModel scopes it to this screen.
     */
    @Composable
    override fun Content() {
        // isLive chooses Live content; otherwise the draft content is previewed.
        val contentSource = if (isLive) ContentSource.Live else ContentSource.Draft
        // The dark-mode state is read from the system theme when the view model is created.
        val darkModeState = if (isSystemInDarkTheme()) DarkModeState.Dark else DarkModeState.Light
        // These three values are the runtime parameters handed to the module's HomeViewModel
        // definition.
        val viewModel = getScreenModel<HomeViewModel>(parameters = { parametersOf(darkModeState, contentSource, isDemo) })
        // Each state change recomposes this when.
        val uiState by viewModel.homeUiState.collectAsState()
        // currentOrThrow throws if the screen is shown outside a navigator.
        val navigator = LocalNavigator.currentOrThrow
        // The theme follows the content source, so draft and live previews are themed by their
        // source.
        ThemedScreen(contentSource) {
            // Each HomeUiState type has exactly one branch.
            when (val state = uiState) {
                // showImmediately skips the loader's half-second delay.
                HomeUiState.Loading -> AnimatedShambaLoading(
                    showImmediately = true,
                    progress = stringResource(Res.string.event_loading_message)
                )
                is HomeUiState.Error -> FullScreenErrorMessage(
                    state.message,
                    actionText = stringResource(Res.string.home_back_button),
                    onActionClicked = { navigator.pop() }
                )
                is HomeUiState.Loaded -> HomeScreenContent(viewModel, state.festivalDay)
            }
        }
    }
}

@OptIn(ExperimentalResourceApi::class)
@Composable
private fun HomeScreenContent(viewModel: HomeViewModel, festivalDay: FestivalDay) {
    // The index survives recreation through rememberSaveable and starts on tab 0, which is
    // Schedule.
    var selectedTab by rememberSaveable { mutableStateOf(0) }
    // The list order is the index order used by selectedTab and the bottom bar.
    val tabs = listOf(BottomNavigationScreens.Schedule, InfoTab.bottomScreen)
    val palette = MaterialTheme.customColorsPalette
    // The toolbar colour fills both the top bar and the bottom bar, and the pager colour fills the
    // body.
    Scaffold(
        topBar = {
            TopAppBar(backgroundColor = palette.toolbarBackground) {
                // The drop-down's callbacks select a day, select all days, or clear the
                // forced-open flag, each rebuilding the FestivalDay.
                DayDropDown(
                    false,
                    festivalDay,
                    viewModel::festivalDayChanged,
                    viewModel::allArtistsChosen,
                    viewModel::dayForcedOpenHandled
                )
            }
        },
        bottomBar = {
            BottomNavigation(backgroundColor = palette.toolbarBackground) {
                // Selected and unselected items share the icon colour; unselected ones are drawn
                // at 60% alpha.
                tabs.forEachIndexed { index, tab ->
                    BottomNavigationItem(
                        selected = selectedTab == index,
                        onClick = { selectedTab = index },
                        icon = { Icon(tab.icon, contentDescription = null) },
                        label = { Text(stringResource(tab.title)) },
                        selectedContentColor = palette.toolbarIconColors,
                        unselectedContentColor = palette.toolbarIconColors.copy(alpha = 0.6f),
                    )
                }
            }
        },
        backgroundColor = palette.pagerBackgroundColor,
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // Dispatches on the tab object at the selected index, not on the index itself.
            when (tabs[selectedTab]) {
                // Content is a BoxScope extension member, so it is called with InfoTab as receiver
                // inside the Box's scope, with an empty festivalAction.
                BottomNavigationScreens.Info -> with(InfoTab) { Content(viewModel, festivalDay) {} }
                // The schedule body is drawn by StageSchedule.
                BottomNavigationScreens.Schedule -> StageSchedule(viewModel, festivalDay)
            }
        }
    }
}

/**
 * One column per stage: its header (a tap filters to that stage) over the stage's performances of
 * the selected day.
 */
@Composable
private fun StageSchedule(viewModel: HomeViewModel, festivalDay: FestivalDay) {
    // Lays out a row of stages, each stage a column holding a header and its performance list.
    val palette = MaterialTheme.customColorsPalette
    Row(Modifier.fillMaxSize()) {
        // Every stage column has weight 1, so the stages share the width equally.
        festivalDay.shownStageList.forEach { stage ->
            Column(Modifier.weight(1f).fillMaxSize()) {
                StageHeader(stage, festivalDay, viewModel)
                LazyColumn(Modifier.fillMaxSize().background(palette.pagerBackgroundColor)) {
                    // Deleted performances are dropped before listing, so they take no card.
                    items(festivalDay.stagePerformances(stage).filterNot { it.isDeleted }) { performance ->
                        Card(
                            Modifier.fillMaxWidth().padding(quarterDefaultMargin),
                            backgroundColor = palette.artistBackgroundColor,
                        ) {
                            // Each card shows the artist name and the time range.
                            Column(Modifier.padding(halfDefaultMargin)) {
                                Text(
                                    performance.artistName,
                                    color = palette.primaryTextColor,
                                    fontWeight = FontWeight.SemiBold,
                                )
                                // Both times use the FestivalDay's time format, giving for example
                                // "9:00 PM - 10:30 PM" in 12-hour form.
                                Text(
                                    "${performance.startTime.toDisplayTime(festivalDay.timeFormat)} - " +
                                        performance.endTime.toDisplayTime(festivalDay.timeFormat),
                                    color = palette.secondaryTextColor,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/** A stage's header over its column; a tap filters the schedule to that stage. */
@Composable
fun StageHeader(stage: Stage, festivalDay: FestivalDay, viewModel: HomeViewModel) {
    // The header has a fixed height of 40 dp across the column width.
    Box(Modifier.fillMaxWidth().height(40.dp)) {
        // The header colour is parsed from the stage colour value, and a tap calls filterStage,
        // which toggles the stage filter.
        BasicStageHeader(
            stageName = stage.name,
            gridOrientation = GridOrientation.Portrait,
            isDarkMode = festivalDay.isDarkMode,
            headerUiColor = RGB(stage.color).toComposeColor(),
            filterStage = viewModel::filterStage,
            filterStageName = festivalDay.filterStageName,
            primaryTextColor = MaterialTheme.customColorsPalette.primaryTextColor,
        )
    }
}
