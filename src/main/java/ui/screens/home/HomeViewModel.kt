/*
 * Loads the active event's home screen data and keeps it current, publishing a HomeUiState. load
 * resolves the account, lineup version and year data, then builds a FestivalDay. It starts a
 * remote update listener and a one-second poll of the locally stored version. Every user action
 * goes through updateFestivalDay, which applies a change and rebuilds the whole FestivalDay via
 * createFestivalDay. The rebuild re-reads the artist list, re-clamps the day index and keeps the
 * previous flags and the filter.
 */
package ui.screens.home

import androidx.compose.ui.graphics.Color
import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.github.ajalt.colormath.extensions.android.composecolor.toComposeColor
import com.github.ajalt.colormath.model.RGB
import com.russhwolf.settings.Settings
import common.ImageCacher
import common.TimeFormat
import common.TimeProvider
import common.analytics.AnalyticsLogger
import common.states.DarkModeState
import data.account.AccountRepositoryApi
import data.account.ResultOf
import data.account.model.Account
import data.account.model.YearData
import data.alarms.AlarmRepositoryApi
import data.artist.ArtistRepositoryApi
import data.artist.CurrentVersionState
import data.messaging.MessagingRepositoryApi
import data.seen.SeenRepositoryApi
import di.ContentSource
import di.MultiLogger
import di.OSPlatform
import di.ScheduleChangeNotifier
import extensions.toMonthDayString
import home.ScheduleChangeFilter
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import models.DisplayPerformance
import ui.screens.FestivalDay
import java.text.DateFormat
import java.text.SimpleDateFormat

/**
 * Loading is the start state. Error is terminal, because updateFestivalDay only acts on Loaded.
 * Loaded holds the FestivalDay.
 */
sealed class HomeUiState {
    data object Loading : HomeUiState()
    data class Error(val message: String) : HomeUiState()
    data class Loaded(val festivalDay: FestivalDay) : HomeUiState()
}

/**
 * The home screen of the event that the settings keys activeAccount and activeEventSelectedKey
 * name, read from the content source; its lineup is kept current while the screen is open.
 */
class HomeViewModel(
    private val darkModeState: DarkModeState,
    private val contentSource: ContentSource,
    private val osPlatform: OSPlatform,
    private val artistRepository: ArtistRepositoryApi,
    private val alarmRepository: AlarmRepositoryApi,
    private val accountRepository: AccountRepositoryApi,
    private val seenRepository: SeenRepositoryApi,
    private val messagingRepository: MessagingRepositoryApi,
    private val timeProvider: TimeProvider,
    private val settings: Settings,
    private val multiLogger: MultiLogger,
    private val scheduleChangeNotifier: ScheduleChangeNotifier,
    private val logger: AnalyticsLogger,
    private val scheduleChangeFilter: ScheduleChangeFilter,
    private val imageCacher: ImageCacher,
) : ScreenModel {

    /**
     * Written by load, showError and updateFestivalDay; the screen reads it through homeUiState.
     */
    private val _homeUiState = MutableStateFlow<HomeUiState>(HomeUiState.Loading)
    val homeUiState: StateFlow<HomeUiState> = _homeUiState.asStateFlow()

    /** The lineup version stored on this device when the lineup was last read. */
    private var localVersionState: CurrentVersionState? = null

    /**
     * Loading starts when the model is built and is cancelled with screenModelScope.
     */
    init {
        screenModelScope.launch { load() }
    }

    /**
     * Each failure step ends the load with an Error state, so the later steps run only with a
     * valid account, version and non-empty date list.
     */
    private suspend fun load() {
        // The account id comes from the account repository and the event id from settings; both
        // must be present.
        val accountId = accountRepository.getActiveAccountId()
        val eventId = settings.getStringOrNull("activeEventSelectedKey")
        // return showError(...) returns the Unit of showError, ending the load with an Error
        // state.
        if (accountId == null || eventId == null) return showError("No event is selected")
        // A guest device has no local copy, so the account is read remotely first.
        val account = (accountRepository.getAccount(accountId) as? ResultOf.Success)?.result
            ?: accountRepository.getActiveAccount()
            ?: return showError("The account of this event could not be found")
        // Asks for the remote version state first and falls back to the version stored on this
        // device when that fails.
        val versionState = when (val remote = artistRepository.getRemoteCurrentVersionState(contentSource, accountId, eventId)) {
            is ResultOf.Success -> remote.result
            is ResultOf.Failure -> artistRepository.getCurrentVersionState(contentSource, eventId)
        }
        // The year data is read for the chosen version state; only a failure here is logged with
        // its exception.
        val yearData = when (val result = accountRepository.getYearData(contentSource, accountId, eventId, versionState)) {
            is ResultOf.Success -> result.result
            is ResultOf.Failure -> {
                multiLogger.e("Event $eventId could not be read", result.exception)
                return showError("This event could not be loaded")
            }
        }
        // With no dates, lastIndex is -1, so createFestivalDay would clamp any selection to -1 and
        // show every artist.
        if (yearData.dateList.isEmpty()) return showError("This event has no dates")
        // Records the stored version separately from the version shown, so refreshLineup has a
        // baseline to compare against.
        localVersionState = artistRepository.getCurrentVersionState(contentSource, eventId)
        // The first selected day is today's date in the event time zone, or day 0.
        _homeUiState.value = HomeUiState.Loaded(
            createFestivalDay(account, yearData, versionState, todayIndex(yearData))
        )
        logger.logEvent("home_opened", mapOf("eventId" to eventId))
        // The listener's year data replaces the shown one through updateFestivalDay, which also
        // re-reads the performances.
        screenModelScope.launch {
            artistRepository.listenForRemoteEventUpdates(accountId, yearData, contentSource).collect { update ->
                updateFestivalDay { it.copy(yearData = update.yearData) }
            }
        }
        // The listener stores a changed lineup without emitting, so the stored version is followed.
        screenModelScope.launch {
            // Polls every second while the scope is active, which ends when the screen model is
            // disposed.
            while (isActive) {
                delay(1000)
                refreshLineup()
            }
        }
    }

    /**
     * Reads the lineup again when the version stored on this device has changed, e.g. after the
     * draft editor wrote it.
     */
    fun refreshLineup() {
        // Does nothing unless the state is Loaded.
        val festivalDay = (homeUiState.value as? HomeUiState.Loaded)?.festivalDay ?: return
        screenModelScope.launch {
            // The stored version is read for the shown event id.
            val stored = artistRepository.getCurrentVersionState(contentSource, festivalDay.yearData.eventId)
            // An unchanged stored version means nothing to do, so the lineup is re-read only when
            // the version changes.
            if (stored == localVersionState) return@launch
            // The new stored version is recorded even when the shown version is kept below, so the
            // same stored value does not trigger again.
            localVersionState = stored
            // Even when the version is kept, updateFestivalDay rebuilds the day and re-reads the
            // artist list.
            updateFestivalDay { day ->
                val current = day.currentVersionState
                // The stored version replaces the shown one only if neither of its numbers is
                // lower. Shown 3/2 and stored 4/2 switches to stored; stored 4/1 keeps 3/2.
                day.copy(
                    currentVersionState = if (stored.artistVersion >= current.artistVersion &&
                        stored.yearDataVersion >= current.yearDataVersion
                    ) stored else current
                )
            }
        }
    }

    /**
     * The index is clamped by createFestivalDay, so 5 with three dates selects day 2.
     */
    fun festivalDayChanged(index: Int) = updateFestivalDay { it.copy(selectedDayIndex = index) }

    /**
     * -1 means no day: createFestivalDay then keeps every performance.
     */
    fun allArtistsChosen() = updateFestivalDay { it.copy(selectedDayIndex = -1) }

    /**
     * Clears the flag; other rebuilds copy it forward from the previous day.
     */
    fun dayForcedOpenHandled() = updateFestivalDay { it.copy(isForceOpenDaySelector = false) }

    /** Shows all stages again, as after leaving the editor. */
    fun clearSearch() = updateFestivalDay { it.copy(filterStageName = null) }

    /** The draft editor moved a start time: the day that holds it is selected. */
    fun editStartTimeChanged(date: LocalDate, hour: Int, minute: Int) = updateFestivalDay {
        // Maps the edited start to its festival day with dayOf, so a time after midnight stays on
        // the previous evening's day.
        it.copy(selectedDayIndex = dayOf(LocalDateTime(date, LocalTime(hour, minute)), it.yearData.dateList))
    }

    /** Shows only this stage, or all stages again when it is the filtered one. */
    fun filterStage(stageName: String) = updateFestivalDay {
        // Toggles the filter: the name already filtered becomes null, and any other name replaces
        // it.
        it.copy(filterStageName = stageName.takeUnless { name -> name == it.filterStageName })
    }

    /** Applies the change and reads the lineup of the (new) selected day. */
    private fun updateFestivalDay(change: (FestivalDay) -> FestivalDay) = _homeUiState.update { state ->
        if (state !is HomeUiState.Loaded) return@update state
        // MutableStateFlow.update may run this lambda again if the state changed in between, so
        // change and createFestivalDay can run more than once per call.
        val day = change(state.festivalDay)
        // Passing the changed day as previous carries its force-open flag, list updates and stage
        // filter into the rebuilt day.
        HomeUiState.Loaded(createFestivalDay(day.account, day.yearData, day.currentVersionState, day.selectedDayIndex, day))
    }

    /**
     * Logs the message and then shows it as the terminal Error state.
     */
    private fun showError(message: String) {
        multiLogger.e(message)
        _homeUiState.value = HomeUiState.Error(message)
    }

    private fun todayIndex(yearData: YearData): Int {
        // Today is taken in the event's time zone, not the device's.
        val today = timeProvider.getTime(yearData.eventTimeZone).date
        // With no date matching today, indexOfFirst gives -1, which is clamped to the first day.
        return yearData.dateList.indexOfFirst { it.date == today }.coerceAtLeast(0)
    }

    /**
     * Builds a complete FestivalDay from scratch. Fields without their own source are copied from
     * previous, or take defaults when previous is null.
     */
    private fun createFestivalDay(
        account: Account,
        yearData: YearData,
        versionState: CurrentVersionState,
        selectedDayIndex: Int,
        previous: FestivalDay? = null,
    ): FestivalDay {
        // Clamps only from above, so -1, meaning all days, passes through; 7 with three dates
        // becomes 2.
        val dayIndex = selectedDayIndex.coerceAtMost(yearData.dateList.lastIndex)
        // Every performance of every artist becomes one DisplayPerformance, kept when all days are
        // shown or when dayOf puts its start on the selected day.
        val performances = artistRepository.getArtistList(account.accountId, yearData).flatMap { artist ->
            artist.performances.map { DisplayPerformance.from(artist, it) }
        }.filter { dayIndex == -1 || dayOf(it.startTime, yearData.dateList) == dayIndex }
        // For day names, a FRIDAY weekday becomes "Fri" followed by the month-day text. The filter
        // survives only if a stage of that name still exists. The theme colour is the first
        // stage's colour, or Unspecified when there are no stages.
        return FestivalDay(
            account = account,
            yearData = yearData,
            currentVersionState = versionState,
            selectedDayIndex = dayIndex,
            dayNameList = yearData.dateList.map {
                "${it.dayOfWeek.name.lowercase().replaceFirstChar { c -> c.uppercase() }.take(3)} ${it.date.toMonthDayString()}"
            },
            festivalName = account.accountName,
            festivalNameDateAppendix = " ${yearData.year}",
            isForceOpenDaySelector = previous?.isForceOpenDaySelector ?: false,
            performanceListUpdates = previous?.performanceListUpdates ?: emptyList(),
            performanceList = performances,
            filterStageName = previous?.filterStageName?.takeIf { name -> yearData.stageList.any { it.name == name } },
            isDarkMode = darkModeState is DarkModeState.Dark,
            activeThemeColor = yearData.stageList.firstOrNull()?.let { RGB(it.color).toComposeColor() } ?: Color.Unspecified,
            platform = osPlatform,
            timeFormat = if ((DateFormat.getTimeInstance(DateFormat.SHORT) as SimpleDateFormat).toPattern().contains('a')) {
                // The device's short time pattern contains the AM/PM letter 'a', so times show in
                // 12-hour form.
                TimeFormat.Twelve
            } else {
                // No AM/PM marker in the short pattern means 24-hour times.
                TimeFormat.TwentyFour
            },
        )
    }

    /** A festival day runs from its start until the next day's start, so late sets stay in it. */
    private fun dayOf(time: LocalDateTime, dateList: List<LocalDateTime>): Int =
        dateList.indexOfLast { it <= time }.coerceAtLeast(0)
}
