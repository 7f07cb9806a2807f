package di

import alarms.FestivalAlarmHelper
import com.russhwolf.settings.Settings
import com.evdevio.database.LiveDatabase
import common.ImageUploader
import common.TimeProvider
import common.analytics.AnalyticsLogger
import data.account.AccountLocalApi
import data.account.AccountRemoteApi
import data.account.AccountRepositoryApi
import data.alarms.AlarmLocalApi
import data.alarms.AlarmRepositoryApi
import data.artist.ArtistLocalApi
import data.artist.ArtistRemoteApi
import data.artist.ArtistRepositoryApi
import data.festivalexport.FestivalExportRemoteSource
import data.messaging.MessagingLocalApi
import data.messaging.MessagingRemoteApi
import data.messaging.MessagingRepositoryApi
import data.myevents.MyEventLocalApi
import data.myevents.MyEventRepositoryApi
import data.publishedevents.PublishedEventLocalApi
import data.publishedevents.PublishedEventRemoteApi
import data.publishedevents.PublishedEventRepositoryApi
import data.seen.SeenLocalApi
import data.seen.SeenRepositoryApi
import data.subscriptiontopics.SubscriptionTopicsLocalApi
import data.subscriptiontopics.SubscriptionTopicsRepositoryApi
import data.user.UserRemoteApi
import data.user.UserRepositoryApi
import data.user.UserRepositoryDemo
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.analytics.analytics
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.firestore.FirebaseFirestore
import dev.gitlive.firebase.firestore.firestore
import dev.gitlive.firebase.functions.functions
import home.ScheduleChangeFilter
import io.ktor.client.HttpClient
import io.ktor.client.features.json.JsonFeature
import io.ktor.client.features.json.serializer.KotlinxSerializer
import io.ktor.client.features.websocket.WebSockets
import kotlinx.coroutines.runBlocking
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module
import ui.screens.accountoverview.AccountViewModel
import ui.screens.draftSchedule.DraftViewModel
import ui.screens.eventinfo.EventInfoViewModel
import ui.screens.eventnotificationscreen.EventNotificationViewModel
import ui.screens.eventnotificationsettingsscreen.EventNotificationSettingsViewModel
import ui.screens.grid.GridViewModel
import ui.screens.home.HomeViewModel
import ui.screens.messageguests.MessageGuestsViewModel
import ui.screens.myevents.MyEventViewModel
import ui.screens.searchevents.SearchEventViewModel
import ui.screens.settings.SettingsViewModel
import ui.screens.signin.AuthenticationViewModel

/**
 * single definitions are created once and reused; factory definitions build a new object on every
 * resolution.
 */
fun commonModule(): Module = module {
    // Reports a fixed WEB platform and fixed version and URL strings, whatever the real build is.
    single<OSPlatform> {
        object : OSPlatform {
            override fun osPlatform(): ApplicationPlatform {
                return ApplicationPlatform.WEB
            }

            override fun appVersionName(): String {
                return "1.0.0-test"
            }

            override fun appVersionCode(): String {
                return "0"
            }

            override fun appUrl(): String {
                return "festival-app.example"
            }

        }
    }

    single { KeyboardListener() }
    single<FestivalAlarmHelper> { FestivalAlarmHelper() }
    single<NotificationPermissionRequester> { NotificationPermissionRequester() }
    // getOrNull passes null for any dependency with no definition, instead of failing resolution
    // as get() would.
    factory { GridViewModel(get(), getOrNull(), getOrNull(), get()) }
    factory<AccountViewModel> {
        AccountViewModel(get(), getOrNull())
    }
    factory { AuthenticationViewModel(get(), getOrNull(), get()) }
    // These two definitions are separate singles, so UserRepositoryApi and UserRepositoryDemo
    // resolve to two distinct UserRepositoryDemo objects that share no in-memory state.
    single<UserRepositoryApi> { UserRepositoryDemo() }
    single<UserRepositoryDemo> { UserRepositoryDemo() }
    single<UserRemoteApi> { UserRemoteApi(get()) }
    // As factories, these re-read the Firebase accessors on every injection.
    factory { Firebase.analytics }
    factory { Firebase.auth }
    factory { EventInfoViewModel(get(), get()) }
    single<SubscriptionTopicsRepositoryApi> { SubscriptionTopicsRepositoryApi(get(), get()) }
    single<SubscriptionTopicsLocalApi> { SubscriptionTopicsLocalApi(get()) }
    factory { get<LiveDatabase>().subscriptionTopicQueries }
    single<MyEventRepositoryApi> { MyEventRepositoryApi(get(), get(), get()) }
    single<MyEventLocalApi> { MyEventLocalApi(get()) }
    factory { get<LiveDatabase>().myEventsQueries }
    factory { MyEventViewModel(get(), get(), get()) }
    factory { SearchEventViewModel(get()) }
    single<MessagingRepositoryApi> { MessagingRepositoryApi(get(), get()) }
    single<MessagingRemoteApi> { MessagingRemoteApi(get()) }
    single<MessagingLocalApi> { MessagingLocalApi(get()) }
    factory { MessageGuestsViewModel(get(), get(), get(), get()) }
    single<PublishedEventRepositoryApi> { PublishedEventRepositoryApi(get(), get(), get()) }
    single<PublishedEventRemoteApi> { PublishedEventRemoteApi(get(), get()) }
    single<PublishedEventLocalApi> { PublishedEventLocalApi(get()) }
    // Every get() is resolved by the type of its constructor parameter, so arguments must stay in
    // constructor order.
    factory { EventNotificationViewModel(get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), getOrNull()) }
    factory { EventNotificationSettingsViewModel(get(), get(), get(), get(), get()) }
    factory { SettingsViewModel(get(), get(), get(), get(), get(), get(),get()) }
    factory { RingToneProvider() }
    factory { Firebase.functions }

    // One shared client for the app. WebSockets allows socket sessions, and JsonFeature with
    // KotlinxSerializer turns request and response bodies to and from JSON.
    single<HttpClient> {
        HttpClient() {
            install(WebSockets)

            install(JsonFeature) {
                serializer = KotlinxSerializer()
            }
        }
    }
    factory { ImageUploader(get(), get()) }
    factory { DraftViewModel(get(), get(), get(), get(), get(), get(), get(), get()) }

    factory { HomeViewModel(get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get()) }

    factory { ScheduleChangeFilter(get(), get(), get()) }
    factory { DarkModeChanger() }
    single<TimeProvider> { TimeProvider() }
    single<Settings> { Settings() }

    // Every log call is discarded, so no analytics event leaves the app through this logger.
    factory<AnalyticsLogger> {
        object : AnalyticsLogger() {
            override fun log(data: Map<String, String>) {
            }
        }
    }

    // As a factory, each injection builds a new repository, so no in-memory state is shared
    // between consumers.
    factory<ArtistRepositoryApi>() {
        ArtistRepositoryApi(get(), get(), get(), get())
    }

    factory<ArtistRemoteApi>() {
        ArtistRemoteApi(get())
    }

    factory<ArtistLocalApi>() {
        ArtistLocalApi(get())
    }

    factory<SeenRepositoryApi>() {
        SeenRepositoryApi(get(), get(), get())
    }

    factory<SeenLocalApi>() {
        SeenLocalApi(get())
    }

    factory<AlarmRepositoryApi>() {
        AlarmRepositoryApi(get(), get())
    }

    factory<AlarmLocalApi>() {
        AlarmLocalApi(get())
    }

    single<FestivalExportRemoteSource>() {
        FestivalExportRemoteSource(get())
    }

    factory<AccountRepositoryApi>() {
        AccountRepositoryApi(get(), get(), get(), get())
    }

    factory { AccountLocalApi(get()) }
    factory<AccountRemoteApi>() {
        AccountRemoteApi(get())
    }

    factory { get<LiveDatabase>().favoritePerformanceQueries }
    factory { get<LiveDatabase>().artistQueries }
    factory { get<LiveDatabase>().alarmQueries }
    factory { get<LiveDatabase>().yearDataQueries }
    factory { get<LiveDatabase>().seenPerformanceQueries }
    factory { get<LiveDatabase>().accountQueries }
    factory { get<LiveDatabase>().publishedEventsQueries }

    // Resolved only via named("live"). Each qualifier is its own single with its own LiveDatabase
    // instance.
    single<LiveDatabase>(named("live")) {
        LiveDatabase(
            driver = get<AppDatabaseDriver>().driver,
            liveAdapter = LiveDatabase.Adapter(
                sortable_startAdapter = longAdapter,
                accountAdapter = accountAdapter,
                yearAdapter = yearAdapter,
                live_yearAdapter = PerformanceYearAdapter(),
                indexerAdapter = CachedVersionStateAdapter()
            )
        )

    }

    // Built with the same adapters and driver lookup as the "live" definition, but resolved only
    // via named("draft").
    single<LiveDatabase>(named("draft")) {
        LiveDatabase(
            driver = get<AppDatabaseDriver>().driver,
            liveAdapter = LiveDatabase.Adapter(
                sortable_startAdapter = longAdapter,
                accountAdapter = accountAdapter,
                yearAdapter = yearAdapter,
                live_yearAdapter = PerformanceYearAdapter(),
                indexerAdapter = CachedVersionStateAdapter()

            )
        )
    }
    // Resolved only via named("demo"). The sample data is written on first resolution of this
    // single, not at module load.
    single<LiveDatabase>(named("demo")) {
        val scheduleDatabase =
            LiveDatabase(
                driver = get<AppDatabaseDriver>().driver,
                liveAdapter = LiveDatabase.Adapter(
                    sortable_startAdapter = longAdapter,
                    accountAdapter = accountAdapter,
                    yearAdapter = yearAdapter,
                    live_yearAdapter = PerformanceYearAdapter(),
                    indexerAdapter = CachedVersionStateAdapter()

                )
            )
        // Seed the demo database with sample data on first use
        runBlocking {
            // Seeding runs only while the year table has no row, so a later resolve against
            // existing storage adds no duplicate year or alarm rows. runBlocking holds the calling
            // thread until the inserts finish.
            if (scheduleDatabase.yearDataQueries.selectLatestYear().executeAsOneOrNull() == null) {
                scheduleDatabase.yearDataQueries.insertYearData(
                    Year = 2022,
                    IsFavoritesFilterApplied = false,
                    IsDarkModeEnabled = true,
                    DayIndex = 0
                )
                // Inserts one activated alarm per sample seen performance, each under that
                // sample's own Year rather than the 2022 seeded above.
                for (i in SampleData.sampleSeenPerformance.indices) {
                    scheduleDatabase.alarmQueries.insertAlarm(
                        SeenPerformance = SampleData.sampleSeenPerformance[i],
                        Year = SampleData.sampleSeenPerformance[i].Year,
                        AlarmActivated = true.toInt(),
                    )
                }
            }
        }
        scheduleDatabase
    }

    single<FirebaseFirestore> { Firebase.firestore }
    // Built with an empty logger list.
    single<MultiLogger> { MultiLogger(listOf()) }
    single<ScheduleChangeNotifier> { ScheduleChangeNotifier(get()) }
    // Opening notification settings is a no-op here.
    single<OpenOSSettings> {
        object : OpenOSSettings {
            override fun openNotificationSettings() {}
        }
    }
    // isOptimized always reports false, and onboarding does nothing.
    single<BatteryOptimizedChecker> {
        object : BatteryOptimizedChecker {
            override fun isOptimized(): Boolean {
                return false
            }

            override fun onboardBatteryOptimizedSettings() {}
        }
    }

    factory { get<LiveDatabase>().notificationMessageQueries }
    factory { get<LiveDatabase>().currentVersionStateQueries }
}
