/*
 * Drives the guest-facing view models through the real Koin module from ModuleFixture. The one
 * event built here has two stages, two days and four artists, one of them flagged deleted. Each
 * test first calls createEvent inside withModule, which signs in, stores the account, year data
 * and draft schedule, and marks the account and event active in Settings. Tests then create screen
 * models through screenModel and wait on their StateFlows with awaitValue before checking names,
 * stages and state changes.
 */
package ui.screens

import com.russhwolf.settings.Settings
import common.states.DarkModeState
import data.account.AccountRepositoryApi
import data.account.ResultOf
import data.account.model.Account
import data.account.model.EventReference
import data.account.model.Stage
import data.account.model.YearData
import data.artist.ArtistRepositoryApi
import data.artist.CurrentVersionState
import data.artist.model.Artist
import data.artist.model.Performance
import data.myevents.MyEventRepositoryApi
import data.publishedevents.models.PublishedEvent
import data.user.UserRepositoryApi
import di.ContentSource
import di.ModuleFixture
import di.awaitValue
import di.screenModel
import kotlinx.coroutines.delay
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.serialization.json.Json
import org.koin.core.Koin
import org.koin.core.parameter.parametersOf
import ui.screens.eventinfo.EventInfoOpenType
import ui.screens.eventinfo.EventInfoUiState
import ui.screens.eventinfo.EventInfoViewModel
import ui.screens.home.HomeUiState
import ui.screens.home.HomeViewModel
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue

class GuestSideTest {

    /**
     * The random suffixes keep this event and account apart from other tests' data in the document
     * store, which is shared for the whole run.
     */
    internal val eventId = "event-${UUID.randomUUID()}"
    private val accountId = "account-${UUID.randomUUID()}"
    private val day1 = LocalDateTime(2026, 7, 3, 12, 0)
    private val day2 = LocalDateTime(2026, 7, 4, 12, 0)
    /**
     * eventId, account and published are internal so that GuestScreensTest can reuse the same
     * event.
     */
    internal val account = Account(
        accountId, "Summer Fest", "https://summer.example", "", "", "", "", emptyList(),
        listOf(EventReference(eventId, day1, LocalDateTime(2026, 7, 5, 2, 0), TimeZone.UTC, false)), false
    )
    /**
     * Stage keys main and tent are what names() and the performances use; the display names "Main
     * Stage" and "Tent" are what filterStage and the screens use.
     */
    private val yearData = YearData(
        eventId, 2026, listOf(Stage("main", "Main Stage", "#FF0000"), Stage("tent", "Tent", "#0000FF")),
        emptyList(), listOf(day1, day2), null, null, emptyList(), emptyList(), TimeZone.UTC, 1, "About Summer Fest", false
    )
    internal val published = PublishedEvent(
        eventId, accountId, "Summer Fest", "", "", "About", LocalDate(2026, 7, 3), LocalDate(2026, 7, 4),
        "Leeds", "https://summer.example", emptyList(), false
    )

    /**
     * Each performance ends at the start hour plus one, on the same date; for example, 14:00 gives
     * 14:00 to 15:00.
     */
    private fun performance(id: String, stage: String, start: LocalDateTime, isDeleted: Boolean = false) =
        Performance(id, accountId, eventId, stage, start, LocalDateTime(start.date, kotlinx.datetime.LocalTime(start.hour + 1, 0)), isDeleted)

    /**
     * Alpha, Bravo and Delta fall on July 3 and Charlie on July 4; Delta is flagged deleted, yet
     * the draft home still lists it.
     */
    private val artists = listOf(
        artist("Alpha", performance("PID-a", "main", LocalDateTime(2026, 7, 3, 14, 0))),
        artist("Bravo", performance("PID-b", "tent", LocalDateTime(2026, 7, 3, 15, 0))),
        artist("Charlie", performance("PID-c", "main", LocalDateTime(2026, 7, 4, 13, 0))),
        artist("Delta", performance("PID-d", "main", LocalDateTime(2026, 7, 3, 18, 0), isDeleted = true)),
    )

    private fun artist(name: String, performance: Performance) =
        Artist("artist-$name", eventId, 2026, 1, name, "Rock", emptyList(), "", null, 0, 0, listOf(performance), false)

    /**
     * Defaults to Draft; the live test passes Live so that the repositories bound to that source
     * receive the data.
     */
    internal suspend fun Koin.createEvent(source: ContentSource = ContentSource.Draft) {
        get<UserRepositoryApi>().signIn("guest-test@summer.example", "secret")
        assertIs<ResultOf.Success<Unit>>(get<AccountRepositoryApi> { parametersOf(source) }.addNewAccount(account, yearData))
        assertIs<ResultOf.Success<Unit>>(
            get<ArtistRepositoryApi> { parametersOf(source) }
                .updateDraftSchedule(account, yearData, artists, CurrentVersionState(eventId, 1, 1, "1"))
        )
        // These keys hold the active account and event, and the eventLink test reads the second
        // one back.
        get<Settings>().putString("activeAccount", accountId)
        get<Settings>().putString("activeEventSelectedKey", eventId)
    }

    private fun Koin.homeViewModel(source: ContentSource) =
        screenModel<HomeViewModel> { parametersOf(DarkModeState.Light, source, false) }

    /**
     * Finds the stage by key (first throws if it is absent) and lists the artist names of its
     * performances on the current day, in the order stagePerformances returns them.
     */
    private fun FestivalDay.names(stageKey: String) = stagePerformances(stageList.first { it.key == stageKey }).map { it.artistName }

    @Test
    fun eventLinkOpensThePublishedEventAndOpenEventSelectsIt() = ModuleFixture.withModule {
        createEvent()
        assertIs<ResultOf.Success<Unit>>(get<AccountRepositoryApi> { parametersOf(ContentSource.Draft) }.editAccount(account, published))
        // EventLink mode looks the event up by id among the published events.
        val viewModel = screenModel<EventInfoViewModel> { parametersOf(EventInfoOpenType.EventLink(eventId), false) }
        val loaded = viewModel.eventInfoUiStateFlow.awaitValue { it is EventInfoUiState.Loaded } as EventInfoUiState.Loaded
        assertEquals("Summer Fest", loaded.publishedEvent.accountName)

        viewModel.openEventClicked(loaded.publishedEvent, false)

        // Opening the event ends in Selected, after which the event is in My Events and is the
        // active selection.
        viewModel.eventInfoUiStateFlow.awaitValue { it is EventInfoUiState.Selected }
        assertTrue(get<MyEventRepositoryApi>().isInMyEvents(eventId))
        assertEquals(eventId, get<Settings>().getStringOrNull("activeEventSelectedKey"))

        val unknown = screenModel<EventInfoViewModel> { parametersOf(EventInfoOpenType.EventLink("no-such-event"), false) }
        // Gives the lookup for the unknown id time to finish, so that the Loading check below is
        // not simply read too early.
        delay(1500)
        assertIs<EventInfoUiState.Loading>(unknown.eventInfoUiStateFlow.value)
    }

    @Test
    fun draftHomeShowsTheSelectedDayByStageAndFilters() = ModuleFixture.withModule {
        createEvent()
        val viewModel = homeViewModel(ContentSource.Draft)
        var day = (viewModel.homeUiState.awaitValue { it !is HomeUiState.Loading } as HomeUiState.Loaded).festivalDay

        // The day labels follow the two schedule dates, July 3 and July 4, 2026.
        assertEquals(listOf("Fri Jul 3", "Sat Jul 4"), day.dayNameList)
        // Day 0 on main holds Alpha at 14:00 and Delta at 18:00, in that order.
        assertEquals(listOf("Alpha", "Delta"), day.names("main"))
        assertEquals(listOf("Bravo"), day.names("tent"))

        viewModel.festivalDayChanged(1)
        // The state is read straight away, with no wait, after the day changes to index 1.
        day = (viewModel.homeUiState.value as HomeUiState.Loaded).festivalDay
        assertEquals(listOf("Charlie"), day.names("main"))
        // Day 1 has nothing on the tent stage, and the list is empty rather than missing.
        assertEquals(emptyList(), day.names("tent"))

        // filterStage toggles: the first call narrows the shown stages to tent, and the second
        // call with the same name shows both again.
        viewModel.filterStage("Tent")
        assertEquals(listOf("tent"), (viewModel.homeUiState.value as HomeUiState.Loaded).festivalDay.shownStageList.map { it.key })
        viewModel.filterStage("Tent")
        assertEquals(2, (viewModel.homeUiState.value as HomeUiState.Loaded).festivalDay.shownStageList.size)
    }

    @Test
    fun liveHomeReadsTheExportedContent() = ModuleFixture.withModule {
        createEvent(ContentSource.Live)
        val http = HttpClient.newHttpClient()
        // The two JSON files are written by plain HTTP PUT into the object store, under eventdata,
        // then the account id, then the event id.
        mapOf("yearData.json" to Json.encodeToString(yearData), "artists.json" to Json.encodeToString(artists)).forEach { (file, json) ->
            val uri = URI("http://127.0.0.1:${ModuleFixture.objectStore.port}/eventdata/$accountId/$eventId/$file")
            http.send(HttpRequest.newBuilder(uri).PUT(HttpRequest.BodyPublishers.ofString(json)).build(), HttpResponse.BodyHandlers.discarding())
        }
        val viewModel = homeViewModel(ContentSource.Live)

        // Waits past any Loaded state whose performance list is still empty.
        val day = (viewModel.homeUiState.awaitValue {
            it is HomeUiState.Loaded && it.festivalDay.performanceList.isNotEmpty()
        } as HomeUiState.Loaded).festivalDay

        assertEquals("About Summer Fest", day.yearData.about)
        assertEquals(listOf("Alpha", "Delta"), day.names("main"))
    }
}
