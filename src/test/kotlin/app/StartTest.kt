/*
 * Checks that the dependency module can build every type the screens ask for, in each content
 * source and app mode. It also checks that eventIdOf pulls the event id out of a link or passes a
 * plain id through. The first test runs inside ModuleFixture.withModule, whose get and screenModel
 * calls resolve from that module. A missing or mismatched definition makes a call throw and fails
 * the test, so resolving is itself the check for most calls.
 */
package app

import coil3.PlatformContext
import com.evdevio.database.LiveDatabase
import com.russhwolf.settings.Settings
import common.TimeProvider
import common.states.DarkModeState
import data.account.AccountRepositoryApi
import data.account.model.Account
import data.account.model.YearData
import data.artist.ArtistRepositoryApi
import di.AppMode
import di.ArtistSelectionViewModel
import di.ContentSource
import di.ModuleFixture
import di.OSPlatform
import di.OpenOSSettings
import di.UserViewModel
import di.screenModel
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import ui.screens.accountoverview.AccountViewModel
import ui.screens.draftSchedule.DirectToPublishingType
import ui.screens.draftSchedule.DraftViewModel
import ui.screens.eventinfo.EventInfoOpenType
import ui.screens.eventinfo.EventInfoViewModel
import ui.screens.eventnotificationscreen.EventNotificationViewModel
import ui.screens.eventnotificationsettingsscreen.EventNotificationSettingsViewModel
import ui.screens.grid.GridViewModel
import ui.screens.home.HomeViewModel
import ui.screens.messageguests.EventLookupData
import ui.screens.messageguests.MessageGuestsViewModel
import ui.screens.myevents.MyEventViewModel
import ui.screens.searchevents.SearchEventViewModel
import ui.screens.settings.SettingsViewModel
import ui.screens.signin.AuthenticationViewModel
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs

class StartTest {

    /**
     * Minimal year data with one start time and a UTC zone, passed to the view models that take
     * year data.
     */
    private val yearData = YearData(
        "event-1", 2026, emptyList(), emptyList(), listOf(LocalDateTime(2026, 7, 3, 12, 0)), null, null,
        emptyList(), emptyList(), TimeZone.UTC, 1, "", false
    )
    private val account = Account("account-1", "Summer Fest", "", "", "", "", "", emptyList(), emptyList(), false)
    /**
     * Uses the same account and event ids as the account above.
     */
    private val lookup = EventLookupData("Summer Fest", "account-1", "event-1", "UTC")

    @Test
    fun everyTypeTheScreensAskForResolvesFromTheModule() = ModuleFixture.withModule {
        // Each source has its own named database and its own repositories, so all three are
        // resolved.
        listOf(ContentSource.Live, ContentSource.Draft, ContentSource.Demo).forEach { source ->
            get<LiveDatabase>(named(source.named))
            get<AccountRepositoryApi> { parametersOf(source) }
            get<ArtistRepositoryApi> { parametersOf(source) }
            // Parameters are positional, so their order and types must match what the module
            // definition reads.
            screenModel<HomeViewModel> { parametersOf(DarkModeState.Light, source, false) }
        }
        // This is the only check on a resolved value: the test runs on the JVM desktop target, so
        // the platform must be Desktop.
        assertIs<OSPlatform.Desktop>(get<OSPlatform>())
        get<OpenOSSettings>()
        get<Settings>()
        get<TimeProvider>()
        // The account and draft models take the app mode, so both modes are built.
        listOf(AppMode.Normal, AppMode.Demo).forEach { mode ->
            screenModel<AccountViewModel> { parametersOf(mode, PlatformContext.INSTANCE) }
            screenModel<DraftViewModel> {
                // The demo flag is derived from the mode, true only for AppMode.Demo.
                parametersOf(account, yearData, DirectToPublishingType.NotPublishing, mode is AppMode.Demo, PlatformContext.INSTANCE)
            }
        }
        screenModel<AuthenticationViewModel>()
        screenModel<MessageGuestsViewModel>()
        screenModel<EventInfoViewModel> { parametersOf(EventInfoOpenType.EventLink("event-1"), false) }
        // The view models that only the module builds.
        get<SearchEventViewModel>()
        get<MyEventViewModel>()
        get<EventNotificationViewModel> { parametersOf(lookup, true, false) }
        get<EventNotificationSettingsViewModel> { parametersOf(lookup) }
        get<SettingsViewModel> { parametersOf(DarkModeState.Light, yearData) }
        get<GridViewModel> { parametersOf(1f) }
        get<UserViewModel>()
        get<ArtistSelectionViewModel> { parametersOf(ContentSource.Draft) }
    }

    @Test
    fun anEventLinkOrAPlainIdNamesTheEvent() {
        // The id comes from the id query parameter even when another parameter comes first and a
        // fragment follows.
        assertEquals("e-42", eventIdOf("https://www.events.example/event/?id=e-42"))
        assertEquals("e-42", eventIdOf("https://www.events.example/event/?ref=mail&id=e-42#top"))
        // A plain id that is not a link comes back unchanged.
        assertEquals("e-42", eventIdOf("e-42"))
    }
}
