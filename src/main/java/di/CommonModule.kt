/*
 * Builds the app's shared Koin dependency graph. It registers singletons for settings, logging,
 * Firebase clients, the HTTP client and three SQL databases (Live, Draft and Demo), and factories
 * for queries, local and remote sources, repositories and view models. Many bindings take a
 * ContentSource parameter whose named value picks one of the three databases, and builders pass it
 * on with parametersOf so that a repository, its sources and their queries all land on the same
 * database. View-model builders read caller parameters by position, so callers must pass them in
 * the order each builder reads them. Demo mode swaps in demo repositories and a demo image
 * uploader.
 */
package di

import alarms.FestivalAlarmHelper
import alarms.createFestivalAlarms
import coil3.PlatformContext
import com.evdevio.database.AlarmQueries
import com.evdevio.database.LiveDatabase
import com.evdevio.database.MyEventsQueries
import com.evdevio.database.NotificationMessageQueries
import com.evdevio.database.SeenPerformanceQueries
import com.evdevio.database.SubscriptionTopicQueries
import com.russhwolf.settings.Settings
import common.ImageCacher
import common.ImageUploader
import common.R2ImageUploader
import common.R2ImageUploaderDemo
import common.TimeProvider
import common.analytics.AnalyticsLogger
import common.states.DarkModeState
import data.DatabaseMigrations
import data.account.AccountLocalApi
import data.account.AccountLocalSource
import data.account.AccountRemoteApi
import data.account.AccountRemoteSource
import data.account.AccountRepository
import data.account.AccountRepositoryApi
import data.account.AccountRepositoryDemo
import data.account.model.Account
import data.account.model.YearData
import data.alarms.AlarmLocalApi
import data.alarms.AlarmLocalSource
import data.alarms.AlarmRepository
import data.alarms.AlarmRepositoryApi
import data.artist.ArtistLocalApi
import data.artist.ArtistLocalSource
import data.artist.ArtistRemoteApi
import data.artist.ArtistRemoteSource
import data.artist.ArtistRepository
import data.artist.ArtistRepositoryApi
import data.artist.ArtistRepositoryDemo
import data.festivalexport.FestivalExportRemoteSource
import data.messaging.MessagingLocalApi
import data.messaging.MessagingLocalSource
import data.messaging.MessagingRemoteApi
import data.messaging.MessagingRemoteSource
import data.messaging.MessagingRepository
import data.messaging.MessagingRepositoryApi
import data.myevents.MyEventLocalApi
import data.myevents.MyEventLocalSource
import data.myevents.MyEventRepository
import data.myevents.MyEventRepositoryApi
import data.publishedevents.PublishedEventLocalApi
import data.publishedevents.PublishedEventLocalSource
import data.publishedevents.PublishedEventRemoteApi
import data.publishedevents.PublishedEventRepository
import data.publishedevents.PublishedEventRepositoryApi
import data.seen.SeenLocalApi
import data.seen.SeenLocalSource
import data.seen.SeenRepository
import data.seen.SeenRepositoryApi
import data.subscriptiontopics.SubscriptionTopicsLocalApi
import data.subscriptiontopics.SubscriptionTopicsLocalSource
import data.subscriptiontopics.SubscriptionTopicsRepository
import data.subscriptiontopics.SubscriptionTopicsRepositoryApi
import data.user.UserRemoteApi
import data.user.UserRemoteSource
import data.user.UserRepository
import data.user.UserRepositoryApi
import data.user.UserRepositoryDemo
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.analytics.FirebaseAnalytics
import dev.gitlive.firebase.analytics.analytics
import dev.gitlive.firebase.auth.FirebaseAuth
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.firestore.FirebaseFirestore
import dev.gitlive.firebase.firestore.firestore
import dev.gitlive.firebase.functions.FirebaseFunctions
import dev.gitlive.firebase.functions.functions
import home.ScheduleChangeFilter
import io.ktor.client.HttpClient
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import org.koin.core.module.dsl.viewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import org.koin.dsl.bind
import org.koin.dsl.module
import ui.screens.draftSchedule.DirectToPublishingType
import ui.screens.draftSchedule.DraftViewModel
import ui.screens.draftSchedule.editing.EditArtistSubViewModel
import ui.screens.draftSchedule.publishing.payment.PaymentSubViewModel
import ui.screens.eventinfo.EventInfoOpenType
import ui.screens.eventinfo.EventInfoViewModel
import ui.screens.eventnotificationscreen.EventNotificationViewModel
import ui.screens.eventnotificationsettingsscreen.EventNotificationSettingsViewModel
import ui.screens.grid.GridViewModel
import ui.screens.accountoverview.AccountViewModel
import ui.screens.home.HomeViewModel
import ui.screens.messageguests.EventLookupData
import ui.screens.messageguests.MessageGuestsViewModel
import ui.screens.myevents.MyEventViewModel
import ui.screens.searchevents.SearchEventViewModel
import ui.screens.settings.SettingsViewModel
import ui.screens.signin.AuthenticationViewModel

val commonModule =
    module {
        // A single is created on its first lookup and then shared; a factory builds a new instance
        // on every lookup. That difference decides which objects below are shared between view
        // models.
        single { createOsPlatform() }

        // Cross-platform alarms
        single { createFestivalAlarms(get<Settings>()) } bind FestivalAlarmHelper::class

        // Architecture Components - Core dependencies
        single { createSettings() }

        // Explicit bindings for supertypes
        single<Logger> { get<MultiLogger>() }

        // UserRemoteApi - Identity Toolkit REST endpoints, chosen by Firebase project
        single<UserRemoteApi> {
            // Production project, or no project id configured
            val isProd = firebaseProjectId == "your-prod-project-id" || firebaseProjectId.isEmpty()
            // The same isProd flag chooses all four endpoints, so they always target one project
            // together. Because this is a single, the choice is made once, on the first
            // UserRemoteApi lookup. resetUrl and emailVerification resolve to identical strings
            // but are passed as separate arguments.
            val resetUrl =
                if (isProd) {
                    "https://identitytoolkit.googleapis.com/v1/accounts:sendOobCode?key=YOUR_PROD_API_KEY"
                } else {
                    "https://identitytoolkit.googleapis.com/v1/accounts:sendOobCode?key=YOUR_DEV_API_KEY"
                }
            val createUrl =
                if (isProd) {
                    "https://identitytoolkit.googleapis.com/v1/accounts:signUp?key=YOUR_PROD_API_KEY"
                } else {
                    "https://identitytoolkit.googleapis.com/v1/accounts:signUp?key=YOUR_DEV_API_KEY"
                }
            val emailVerification =
                if (isProd) {
                    "https://identitytoolkit.googleapis.com/v1/accounts:sendOobCode?key=YOUR_PROD_API_KEY"
                } else {
                    "https://identitytoolkit.googleapis.com/v1/accounts:sendOobCode?key=YOUR_DEV_API_KEY"
                }
            val userLookup =
                if (isProd) {
                    "https://identitytoolkit.googleapis.com/v1/accounts:lookup?key=YOUR_PROD_API_KEY"
                } else {
                    "https://identitytoolkit.googleapis.com/v1/accounts:lookup?key=YOUR_DEV_API_KEY"
                }
            // The four URL arguments are all Strings and are matched by position, so swapping two
            // of them still compiles but sends requests to the wrong endpoint.
            UserRemoteSource(
                get<FirebaseAuth>(),
                get<MultiLogger>(),
                get<HttpClient>(),
                resetUrl,
                createUrl,
                emailVerification,
                userLookup,
            )
        }

        // Only the real repository is bound to UserRepositoryApi.
        single<UserRepositoryApi> { UserRepository(get<UserRemoteApi>(), get<MultiLogger>()) }
        // The demo repository is registered under its concrete type only, so callers must request
        // UserRepositoryDemo explicitly, as the AccountViewModel factory does.
        single { UserRepositoryDemo(get<MultiLogger>()) }

        // Firebase
        factory<FirebaseAuth> { Firebase.auth }

        // Analytics is not available on desktop
        factory<FirebaseAnalytics?> {
            // Because this is a factory, the platform check runs on every lookup and hands out
            // null on desktop; consumers must accept a nullable FirebaseAnalytics.
            val osPlatform: OSPlatform = get()
            if (osPlatform !is OSPlatform.Desktop) {
                Firebase.analytics
            } else {
                null
            }
        }
        // The caller passes a ContentSource, and the third dependency is resolved with that same
        // source so it reads from the matching database.
        viewModel { (source: ContentSource) ->
            ArtistSelectionViewModel(get(), get(), get { parametersOf(source) })
        }
        // Each constructor argument is resolved by its declared type, so every one of them needs a
        // binding in a loaded module.
        viewModel {
            UserViewModel(get(), get(), get(), get())
        }
        // scrollSpeed is the Float supplied by the caller and friendsLimit is fixed at 30.
        // Settings come from createSettings() directly rather than from the graph.
        factory { parametersHolder ->
            GridViewModel(
                logger = get<AnalyticsLogger>(),
                scrollSpeed = parametersHolder.get<Float>(),
                friendsLimit = 30,
                multiplatformSettings = createSettings(),
            )
        }


        // The caller must pass a ContentSource; its named value selects the database single. For
        // example, parametersOf(ContentSource.Demo) returns the demo database's yearDataQueries.
        factory { (contentSource: ContentSource) -> get<LiveDatabase>(named(contentSource.named)).yearDataQueries }

        // Alarm and seen-performance queries always come from the Live database, whatever source
        // or mode the caller is using.
        factory { get<LiveDatabase>(named(ContentSource.Live.named)).alarmQueries }
        factory { get<LiveDatabase>(named(ContentSource.Live.named)).seenPerformanceQueries }

        // Follows the caller's ContentSource, like the year-data queries above.
        factory { (contentSource: ContentSource) ->
            get<LiveDatabase>(named(contentSource.named)).favoritePerformanceQueries
        }

        // Artist queries follow the caller's ContentSource, so Draft editing and Demo browsing
        // each read their own artist tables.
        factory { (contentSource: ContentSource) -> get<LiveDatabase>(named(contentSource.named)).artistQueries }

        // Published events are read only from the Live database.
        factory { get<LiveDatabase>(named(ContentSource.Live.named)).publishedEventsQueries }

        // Account
        factory { get<LiveDatabase>(named(ContentSource.Live.named)).accountQueries }
        // A Demo source takes accountQueries from the demo database. Live and Draft both fall
        // through to the unqualified accountQueries factory above, which reads Live. The two
        // parameterized dependencies that follow do receive Draft when Draft is passed.
        factory<AccountLocalApi> { (contentSource: ContentSource) ->
            AccountLocalSource(
                // Demo reads its account queries from the demo database
                if (contentSource is ContentSource.Demo) {
                    get<LiveDatabase>(named(contentSource.named)).accountQueries
                } else {
                    get()
                },
                get { parametersOf(contentSource) },
                get { parametersOf(contentSource) },
                get(),
            )
        }
        // Five dependencies are resolved by type. As a factory, each lookup builds a new remote
        // source.
        factory<AccountRemoteApi> {
            AccountRemoteSource(
                get(),
                get(),
                get(),
                get(),
                get(),
            )
        }

        // Database
        single(named(ContentSource.Live.named)) {
            // Each database keeps its own version key, so migrations are tracked separately per
            // database. The migration runs on the driver before LiveDatabase wraps it, so queries
            // never see an unmigrated schema.
            val key = "databaseVersionLive"
            val liveDriver = createSqlDriver()
            DatabaseMigrations.databaseMigration(key, liveDriver, get(), get())
            LiveDatabase(driver = liveDriver)
        }
        // Draft data gets its own driver and version key, separate from Live.
        single(named(ContentSource.Draft.named)) {
            val key = "databaseVersionDraft"

            val draftDriver = createDraftSqlDriver()
            DatabaseMigrations.databaseMigration(key, draftDriver, get(), get())
            LiveDatabase(driver = draftDriver)
        }
        // Demo data also gets its own driver and version key.
        single(named(ContentSource.Demo.named)) {
            val key = "databaseVersionDemo"

            val demoDriver = createDemoSqlDriver()
            DatabaseMigrations.databaseMigration(key, demoDriver, get(), get())
            LiveDatabase(demoDriver)
        }

        // Firestore settings have to be applied before the instance is used. Configuring it inside
        // the single means every consumer receives the already-configured instance.
        single {
            val fireStore = Firebase.firestore
            fireStore.setSettings(false)
            fireStore
        }

        single { createLogger() }

        single { CreateScheduleChangeNotifier() }
        single { createOpenSettings() }
        // A single keeps the instance built on its first lookup. The PlatformContext passed by
        // later callers is not used to rebuild it.
        single { (context: PlatformContext) -> createBatteryOptimizerChecker(context) }

        // Notification-message and version-state queries come only from the Live database.
        factory { get<LiveDatabase>(named(ContentSource.Live.named)).notificationMessageQueries }
        factory { get<LiveDatabase>(named(ContentSource.Live.named)).currentVersionStateQueries }

        // The builders below, registered by the type they give
        factory<ArtistRepositoryApi> { createArtistRepositoryApi(this, it) }
        // The factory forwards the caller's parameters, so the ContentSource given at lookup
        // reaches createArtistRemoteApi.
        factory<ArtistRemoteApi> { createArtistRemoteApi(this, it) }
        factory<ArtistLocalApi> { createArtistLocalApi(this, it) }
        // As a factory, every lookup builds a new account repository, even when the ContentSource
        // is the same.
        factory<AccountRepositoryApi> { createAccountRepositoryApi(this, it) }
        // For each single built by a builder function, only the parameters passed on the first
        // lookup ever reach that builder.
        single { createAnalyticsLogger(this, it) }
        single { createSeenRepositoryApi(this, it) }
        single { createSeenLocalApi(this, it) }
        single { createAlarmRepositoryApi(this, it) }
        single { createAlarmLocalApi(this, it) }
        single { createFestivalExportRemoteSource(this, it) }
        // Chain: the repository single gets the local-API single, which gets Live
        // subscription-topic queries from the factory below.
        single { subscriptionTopicsRepository(it) }
        single { subscriptionTopicsLocalApi(it) }
        factory { subscriptionTopicQueries(it) }
        // Messaging repository and its sources are singles, so HomeViewModel and
        // ScheduleChangeFilter share one repository.
        single { messagingRepository(it) }
        single { messagingRemoteApi(it) }
        single { messagingLocalApi(it) }
        single { myEventRepository(it) }
        single { myEventLocalApi(it) }
        factory { myEventsQueries(it) }
        single { publishedEventRepositoryApi(it) }
        single { publishedEventRemoteApi(it) }
        single { publishedEventLocalApi(it) }
        // One HttpClient is shared by UserRemoteSource, FestivalExportRemoteSource and other
        // consumers that ask for it.
        single { httpClient(it) }
        single { imageUploader(it) }
        single { firebaseFunctions(it) }
        single { ringToneProvider(it) }
        single { createDarkModeChanger(this, it) }
        single { provideTimeProvider(this, it) }
        // A factory, so each HomeViewModel gets a new filter built over the shared messaging
        // repository and time provider.
        factory { createScheduleChangeFilter(this, it) }
        // The view-model factories below pass the caller's ParametersHolder on; each builder reads
        // it by position.
        factory { eventInfoViewModel(it) }
        factory { searchEventViewModel(it) }
        factory { myEventViewModel(it) }
        factory { eventNotificationViewModel(it) }
        factory { eventNotificationSettingsViewModel(it) }
        factory { settingsViewModel(it) }
        factory { createHomeViewModel(this, it) }
        factory { createDraftViewModel(this, it) }
        factory { messageGuestsViewModel(it) }
        // The caller passes an AppMode and a PlatformContext. Normal mode uses the real user
        // repository and Draft-source account and artist repositories. Any other mode uses
        // UserRepositoryDemo and Demo-source repositories.
        factory { (appMode: AppMode, context: PlatformContext) ->
            val settings = get<Settings>()
            val userRepository: UserRepositoryApi =
                if (appMode is AppMode.Normal) {
                    get<UserRepositoryApi>()
                } else {
                    get<UserRepositoryDemo>()
                }
            val accountRepository =
                if (appMode is AppMode.Normal) {
                    get<AccountRepositoryApi> { parametersOf(ContentSource.Draft) }
                } else {
                    get<AccountRepositoryApi> { parametersOf(ContentSource.Demo) }
                }
            val logger = get<MultiLogger>()
            val artistRepository =
                if (appMode is AppMode.Normal) {
                    get<ArtistRepositoryApi> { parametersOf(ContentSource.Draft) }
                } else {
                    get<ArtistRepositoryApi> { parametersOf(ContentSource.Demo) }
                }
            // Demo mode gets a newly created demo uploader instead of the registered ImageUploader
            // single.
            val uploader: ImageUploader =
                if (appMode is AppMode.Demo) {
                    R2ImageUploaderDemo()
                } else {
                    get<ImageUploader>()
                }
            val publishedEvents = get<PublishedEventRepositoryApi>()
            AccountViewModel(
                appMode,
                userRepository,
                accountRepository,
                artistRepository,
                publishedEvents,
                settings,
                logger,
                uploader,
            )
        }
        // Takes no parameters and always uses the real UserRepositoryApi, with no demo branch.
        factory {
            val settings = get<Settings>()
            val userRepository = get<UserRepositoryApi>()
            val platform = get<OSPlatform>()
            val logger = get<MultiLogger>()
            val myEvents = get<MyEventRepositoryApi>()
            AuthenticationViewModel(platform, userRepository, myEvents, settings, logger)
        }
    }
// Definitions of commonModule: build view models, repositories, local sources and queries
// from the Koin scope.
private fun Scope.eventInfoViewModel(params: ParametersHolder) =
    EventInfoViewModel(
        eventInfoOpenType = params.elementAt(0, EventInfoOpenType::class),
        osPlatform = get<OSPlatform>(),
        isNotificationEnabled = params.elementAt(1, Boolean::class),
        myEventRepo = get<MyEventRepositoryApi>(),
        subscriptionTopicsRepo = get<SubscriptionTopicsRepositoryApi>(),
        logger = get<MultiLogger>(),
        publishedEventRepository = get<PublishedEventRepositoryApi>(),
        storeLauncher = createStoreLauncher(),
        logAnalytics = get<AnalyticsLogger>(),
        platform = get<OSPlatform>()
    )

private fun Scope.searchEventViewModel(params: ParametersHolder) =
    SearchEventViewModel(
        publishedEventRepo = get<PublishedEventRepositoryApi>(),
        myEventRepository = get<MyEventRepositoryApi>(),
        settings = get<Settings>(),
        logger = get<MultiLogger>(),
        osPlatform = get<OSPlatform>()
    )

/**
 * The topic helper is created while the repository is being built; since the repository is a
 * single, that happens once.
 */
private fun Scope.subscriptionTopicsRepository(params: ParametersHolder): SubscriptionTopicsRepositoryApi =
    SubscriptionTopicsRepository(
        localSource = get<SubscriptionTopicsLocalApi>(),
        fcmHelper = createSubscriptionTopicHelper(),
        logger = get<MultiLogger>(),
        settings = get<Settings>()
    )

private fun Scope.subscriptionTopicsLocalApi(params: ParametersHolder): SubscriptionTopicsLocalApi =
    SubscriptionTopicsLocalSource(
        subscriptionTopicQueries = get<SubscriptionTopicQueries>(),
        logger = get<MultiLogger>()
    )

/**
 * Subscription topics live only in the Live database.
 */
private fun Scope.subscriptionTopicQueries(parameters: ParametersHolder): SubscriptionTopicQueries =
    get<LiveDatabase>(qualifier = named(ContentSource.Live.named)).subscriptionTopicQueries

/**
 * Both sources are singles, so every holder of this repository sees the same local and remote
 * state.
 */
private fun Scope.messagingRepository(params: ParametersHolder): MessagingRepositoryApi =
    MessagingRepository(
        localSource = get<MessagingLocalApi>(),
        remoteSource = get<MessagingRemoteApi>(),
        logger = get<MultiLogger>(),
        settings = get<Settings>(),
    )

/**
 * Receives the Firestore single that was configured when the graph was first used.
 */
private fun Scope.messagingRemoteApi(params: ParametersHolder): MessagingRemoteApi =
    MessagingRemoteSource(
        firestore = get<FirebaseFirestore>(),
        logger = get<MultiLogger>(),
    )

/**
 * Notification messages are stored in the Live database's notification tables.
 */
private fun Scope.messagingLocalApi(params: ParametersHolder): MessagingLocalApi =
    MessagingLocalSource(
        queries = get<NotificationMessageQueries>(),
        settings = get<Settings>(),
        logger = get<MultiLogger>()
    )

/**
 * The repository and its local source both receive the shared Settings single.
 */
private fun Scope.myEventRepository(params: ParametersHolder): MyEventRepositoryApi =
    MyEventRepository(
        localSource = get<MyEventLocalApi>(),
        logger = get<MultiLogger>(),
        settings = get<Settings>(),
    )

private fun Scope.myEventLocalApi(params: ParametersHolder): MyEventLocalApi =
    MyEventLocalSource(
        queries = get<MyEventsQueries>(),
        logger = get<MultiLogger>(),
        settings = get<Settings>(),
    )

/**
 * My-events queries come only from the Live database.
 */
private fun Scope.myEventsQueries(params: ParametersHolder): MyEventsQueries =
    get<LiveDatabase>(qualifier = named(ContentSource.Live.named)).myEventsQueries

/**
 * Combines the my-events and subscription-topic singles, so changes are shared with other view
 * models that hold them.
 */
private fun Scope.myEventViewModel(params: ParametersHolder): MyEventViewModel =
    MyEventViewModel(
        myEventRepository = get<MyEventRepositoryApi>(),
        subscriptionTopicRepo = get<SubscriptionTopicsRepositoryApi>(),
        logger = get<MultiLogger>(),
        logAnalytics = get<AnalyticsLogger>(),
    )

/**
 * Parameters are destructured by position as (DarkModeState, ContentSource, Boolean), so the
 * caller must pass them in that order. When isDemoMode is true, the artist and account
 * repositories switch to Demo, but the passed contentSource still reaches ImageCacher and
 * HomeViewModel. For example, (state, Live, true) gives Demo repositories with a Live image
 * cacher.
 */
private fun createHomeViewModel(scope: Scope, parameters: ParametersHolder): HomeViewModel {
    val (
        darkModeState: DarkModeState,
        contentSource: ContentSource,
        isDemoMode: Boolean
    ) = parameters
    // The platform is created here directly rather than looked up from the OSPlatform single.
    val osPlatform = createOsPlatform()
    val artistRepository: ArtistRepositoryApi = if (isDemoMode) {
        scope.get<ArtistRepositoryApi> { parametersOf(ContentSource.Demo) }
    } else {
        scope.get<ArtistRepositoryApi> { parametersOf(contentSource) }
    }
    // Alarm, seen, time, settings, logger, notifier, messaging and analytics dependencies are all
    // singles, shared with every other consumer.
    val alarmRepository: AlarmRepositoryApi = scope.get()
    val accountRepository: AccountRepositoryApi = if (isDemoMode) {
        scope.get<AccountRepositoryApi> { parametersOf(ContentSource.Demo) }
    } else {
        scope.get<AccountRepositoryApi> { parametersOf(contentSource) }
    }
    val seenRepository: SeenRepositoryApi = scope.get()
    val timeProvider: TimeProvider = scope.get()
    val settings: Settings = scope.get()
    val multiLogger: MultiLogger = scope.get()
    val scheduleChangeNotifier: ScheduleChangeNotifier = scope.get()
    val messagingRepository: MessagingRepositoryApi = scope.get()
    val analyticsLogger: AnalyticsLogger = scope.get()
    // ScheduleChangeFilter is a factory, so this view model gets its own filter instance.
    val scheduleChangeFilter: ScheduleChangeFilter = scope.get()
    // A new ImageCacher is built for each HomeViewModel, tied to the passed content source.
    val imageCacher = ImageCacher(contentSource = contentSource, multiLogger = scope.get())
    return HomeViewModel(
        darkModeState = darkModeState,
        contentSource = contentSource,
        osPlatform = osPlatform,
        artistRepository = artistRepository,
        alarmRepository = alarmRepository,
        accountRepository = accountRepository,
        seenRepository = seenRepository,
        messagingRepository = messagingRepository,
        timeProvider = timeProvider,
        settings = settings,
        multiLogger = multiLogger,
        scheduleChangeNotifier = scheduleChangeNotifier,
        logger = analyticsLogger,
        scheduleChangeFilter = scheduleChangeFilter,
        imageCacher = imageCacher
    )
}

private fun createScheduleChangeFilter(scope: Scope, parameters: ParametersHolder): ScheduleChangeFilter {
    // The filter receives the same messaging repository and time provider singles that
    // HomeViewModel receives.
    return ScheduleChangeFilter(
        messagingRepository = scope.get(),
        timeProvider = scope.get(),
    )
}

private fun createDarkModeChanger(scope: Scope, parameters: ParametersHolder): DarkModeChanger {
    // With no arguments, this call resolves to the zero-argument overload, not to this function,
    // so it does not recurse.
    return createDarkModeChanger()
}

private fun provideTimeProvider(scope: Scope, parameters: ParametersHolder): TimeProvider {
    // Returns the TimeProvider object itself, so every holder shares one instance.
    return TimeProvider
}

private fun createSettings(scope: Scope, parameters: ParametersHolder): Settings {
    // The no-argument call resolves to the top-level createSettings overload, not to this
    // function.
    return createSettings()
}

/**
 * The platform is checked here, and on desktop null is passed without asking the graph for
 * FirebaseAnalytics. On other platforms the FirebaseAnalytics factory runs its own platform check
 * again.
 */
private fun createAnalyticsLogger(scope: Scope, params: ParametersHolder) =

    createOsPlatform()
        .let {
            AnalyticsLogger(
                it,
                scope.get(),
                firebaseAnalytics = if (it !is OSPlatform.Desktop) {
                    scope.get<FirebaseAnalytics>()
                } else {
                    null
                },
            )
        }

/**
 * The ContentSource must be the first parameter. Demo builds ArtistRepositoryDemo; Live and Draft
 * build ArtistRepository. In both branches the parameterized dependencies get the same source, so
 * they bind to one database.
 */
private fun createArtistRepositoryApi(
    scope: Scope,
    params: ParametersHolder,
): ArtistRepositoryApi {
    val contentSource = params.elementAt<ContentSource>(0, ContentSource::class)

    return if (contentSource is ContentSource.Demo) {
        ArtistRepositoryDemo(
            scope.get { parametersOf(contentSource) },
            scope.get(),
            scope.get(),
        )
    } else {
        ArtistRepository(
            scope.get { parametersOf(contentSource) },
            scope.get { parametersOf(contentSource) },
            scope.get(),
            scope.get(),
        )
    }
}

/**
 * The remote source gets the ContentSource directly, plus the festival-export single used to fetch
 * exported event data.
 */
private fun createArtistRemoteApi(
    scope: Scope,
    params: ParametersHolder,
): ArtistRemoteApi {
    val contentSource = params.elementAt<ContentSource>(0, ContentSource::class)
    return ArtistRemoteSource(
        scope.get(),
        scope.get(),
        contentSource,
        scope.get(),
        scope.get<FestivalExportRemoteSource>(),
    )
}

/**
 * The first two dependencies are resolved with the caller's ContentSource, and the source is also
 * passed in as the last argument.
 */
private fun createArtistLocalApi(
    scope: Scope,
    params: ParametersHolder,
): ArtistLocalApi {
    val contentSource = params.elementAt<ContentSource>(0, ContentSource::class)
    return ArtistLocalSource(
        scope.get { parametersOf(contentSource) },
        scope.get { parametersOf(contentSource) },
        scope.get(),
        scope.get(),
        contentSource,
    )
}

/**
 * Seen state has a single repository and local source, both reading Live queries.
 */
private fun createSeenRepositoryApi(
    scope: Scope,
    params: ParametersHolder,
): SeenRepositoryApi = SeenRepository(
    scope.get<SeenLocalApi>(),
)

private fun createSeenLocalApi(
    scope: Scope,
    params: ParametersHolder,
): SeenLocalApi = SeenLocalSource(
    scope.get<SeenPerformanceQueries>(),
)

/**
 * The first four dependencies are resolved by constructor type.
 */
private fun createAlarmRepositoryApi(
    scope: Scope,
    params: ParametersHolder,
): AlarmRepositoryApi = AlarmRepository(
    scope.get(),
    scope.get(),
    scope.get(),
    scope.get(),
    scope.get<MultiLogger>(),
)

/**
 * Alarm queries always come from the Live database.
 */
private fun createAlarmLocalApi(
    scope: Scope,
    params: ParametersHolder,
): AlarmLocalApi = AlarmLocalSource(
    scope.get<AlarmQueries>(),
)

/**
 * This is a single, so the storage name is chosen once. An empty project id selects "eventdata",
 * and any project id other than the matching production one selects "eventdata-dev".
 */
private fun createFestivalExportRemoteSource(
    scope: Scope,
    params: ParametersHolder,
): FestivalExportRemoteSource {
    // The production project, or no project id at all, reads the live event data
    val jsonDataSource = if (firebaseProjectId == "YOUR_PROD_FIREBASE_PROJECT_ID" || firebaseProjectId.isEmpty()) {
        "eventdata"
    } else {
        "eventdata-dev"
    }
    return FestivalExportRemoteSource(
        scope.get<HttpClient>(),
        scope.get<MultiLogger>(),
        jsonDataSource,
    )
}

/**
 * The when has no else branch, so it compiles only while it covers every ContentSource. Adding a
 * new source forces a branch to be added here.
 */
private fun createAccountRepositoryApi(
    scope: Scope,
    params: ParametersHolder,
): AccountRepositoryApi {
    val contentSource = params.elementAt<ContentSource>(0, ContentSource::class)
    return when (contentSource) {
        // Live and Draft share one implementation. Only its parameterized dependencies see which
        // of the two was passed.
        ContentSource.Live, ContentSource.Draft -> AccountRepository(
            scope.get { parametersOf(contentSource) },
            scope.get { parametersOf(contentSource) },
            scope.get(),
            scope.get(),
            scope.get(),
        )

        // The demo repository needs only one dependency, resolved with the Demo source.
        ContentSource.Demo -> AccountRepositoryDemo(
            scope.get { parametersOf(contentSource) },
        )
    }
}

/**
 * The fourth dependency is resolved by its constructor type.
 */
private fun Scope.publishedEventRepositoryApi(parameters: ParametersHolder): PublishedEventRepositoryApi {
    val remoteSource = get<PublishedEventRemoteApi>()
    val localSource = get<PublishedEventLocalApi>()
    val multiLogger = get<MultiLogger>()
    return PublishedEventRepository(
        remoteSource,
        localSource,
        multiLogger,
        get()
    )
}

/**
 * The storage name is chosen on the first lookup and then kept with the single.
 */
private fun Scope.publishedEventRemoteApi(parameters: ParametersHolder): PublishedEventRemoteApi {
    // The production project (or an unknown one) reads the live event data; any other project reads the dev data
    val publishedEventsJsonStorage = if (firebaseProjectId == "example-prod-project" ||
        firebaseProjectId.isEmpty()) "eventdata" else "eventdata-dev"
    return createPublishedEventRemoteSource(
        get(),
        get(),
        get(),
        get(),
        publishedEventsJsonStorage
    )
}

private fun Scope.publishedEventLocalApi(parameters: ParametersHolder): PublishedEventLocalApi =
    PublishedEventLocalSource(get(), get())

/**
 * Reads EventLookupData at index 0 and Booleans at indexes 1 and 2. The third dependency is pinned
 * to the Live source.
 */
private fun Scope.eventNotificationViewModel(parameters: ParametersHolder) =
    EventNotificationViewModel(
        parameters.elementAt<EventLookupData>(0, EventLookupData::class),
        get(),
        get { parametersOf(ContentSource.Live) },
        get(),
        get(),
        get(),
        parameters.elementAt<Boolean>(1, Boolean::class),
        parameters.elementAt<Boolean>(2, Boolean::class)
    )

/**
 * The caller passes EventLookupData at index 0; both other dependencies are resolved by type.
 */
private fun Scope.eventNotificationSettingsViewModel(parameters: ParametersHolder) =
    EventNotificationSettingsViewModel(
        parameters.elementAt<EventLookupData>(0, EventLookupData::class),
        get(),
        get()
    )

/**
 * Reads YearData at index 1 and DarkModeState at index 0, so the caller passes (darkModeState,
 * yearData). getOrNull yields null when no binding exists for that argument's type, instead of
 * failing.
 */
private fun Scope.settingsViewModel(parameters: ParametersHolder) =
    SettingsViewModel(
        parameters.elementAt<YearData>(1, YearData::class),
        get(),
        get(),
        get { parametersOf(ContentSource.Live) },
        getOrNull(),
        get(),
        get(),
        parameters.elementAt<DarkModeState>(0, DarkModeState::class)
    )

/**
 * Registered as a single, so the platform ringtone provider is created once.
 */
private fun Scope.ringToneProvider(parameters: ParametersHolder): RingToneProvider =
    CreateRingtoneProvider()

/**
 * A single, so all callers share the same Firebase Functions instance.
 */
private fun Scope.firebaseFunctions(parameters: ParametersHolder): FirebaseFunctions =
    Firebase.functions

/**
 * Every remote source that asks for HttpClient shares this one client and its JSON configuration.
 */
private fun Scope.httpClient(parameters: ParametersHolder): HttpClient {
    return HttpClient {
        install(ContentNegotiation) {
            json(
                Json {
                    // Extra fields in server responses are skipped instead of failing decoding.
                    ignoreUnknownKeys = true
                    // Only each property's primary serial name matches; alternative names declared
                    // on properties are ignored.
                    useAlternativeNames = false
                },
            )
        }
    }
}

/**
 * The four dependencies are resolved by type. Demo code paths bypass this binding with
 * R2ImageUploaderDemo.
 */
private fun Scope.imageUploader(parameters: ParametersHolder): ImageUploader =
    R2ImageUploader(get(), get(), get(), get())

/**
 * Reads five positional parameters: Account, YearData, DirectToPublishingType, Boolean and
 * PlatformContext. Normal mode edits through Draft-source repositories and publishes through a
 * Live account repository plus festival export. Demo mode uses Demo sources everywhere and gets no
 * festival export.
 */
private fun createDraftViewModel(scope: Scope, parameters: ParametersHolder): DraftViewModel {
    val (
        account: Account,
        currentYear: YearData,
        directToPublishingType: DirectToPublishingType,
        isDemoMode: Boolean,
        platformContext: PlatformContext
    ) = parameters
    val settings: Settings = scope.get()
    val artistRepository: ArtistRepositoryApi = if (isDemoMode) {
        scope.get<ArtistRepositoryApi> { parametersOf(ContentSource.Demo) }
    } else {
        scope.get<ArtistRepositoryApi> { parametersOf(ContentSource.Draft) }
    }
    val exceptionLogger: MultiLogger = scope.get()
    // AccountRepositoryApi is a factory, so accountRepository and accountRepositoryProd are
    // separate instances over the same source.
    val accountRepository: AccountRepositoryApi = if (isDemoMode) {
        scope.get<AccountRepositoryApi> { parametersOf(ContentSource.Demo) }
    } else {
        scope.get<AccountRepositoryApi> { parametersOf(ContentSource.Draft) }
    }
    val eventRepository: PublishedEventRepositoryApi = scope.get()
    val accountRepositoryProd: AccountRepositoryApi = if (isDemoMode) {
        scope.get<AccountRepositoryApi> { parametersOf(ContentSource.Demo) }
    } else {
        scope.get<AccountRepositoryApi> { parametersOf(ContentSource.Draft) }
    }
    val prodMultiLogger: MultiLogger = scope.get()
    val prodSettings: Settings = scope.get()
    // The payment sub-view-model is tied to one event and one account, taken from
    // currentYear.eventId and account.accountId.
    val paymentViewModel = PaymentSubViewModel(
        accountRepository = accountRepositoryProd,
        multiLogger = prodMultiLogger,
        settings = prodSettings,
        eventId = currentYear.eventId,
        accountId = account.accountId
    )
    // Demo mode uses the demo uploader instead of the registered one.
    val imageUploader: ImageUploader = if (isDemoMode) R2ImageUploaderDemo() else scope.get()
    // This is a second ArtistRepositoryApi lookup, so the edit sub-view-model gets its own
    // repository instance, separate from the one DraftViewModel holds.
    val artistRepositoryEdit: ArtistRepositoryApi = if (isDemoMode) {
        scope.get<ArtistRepositoryApi> { parametersOf(ContentSource.Demo) }
    } else {
        scope.get<ArtistRepositoryApi> { parametersOf(ContentSource.Draft) }
    }
    val exceptionLoggerEdit: MultiLogger = scope.get()
    val editSettings: Settings = scope.get()
    // The edit sub-view-model uses the same year and account that DraftViewModel receives.
    val artistViewModel = EditArtistSubViewModel(
        directToPublishingType = directToPublishingType,
        imageUploader = imageUploader,
        artistRepository = artistRepositoryEdit,
        exceptionLogger = exceptionLoggerEdit,
        settings = editSettings,
        year = currentYear,
        account = account
    )
    // The sub-view-models are built first and handed in, so DraftViewModel and its children see
    // the same account and year.
    return DraftViewModel(
        directToPublishingType = directToPublishingType,
        settings = settings,
        account = account,
        currentYear = currentYear,
        artistRepository = artistRepository,
        accountRepository = accountRepository,
        publishedEventRepository = eventRepository,
        exceptionLogger = exceptionLogger,
        paymentViewModel = paymentViewModel,
        artistViewModel = artistViewModel,
        // Publishing writes the live content and the website's draft lineup; demo mode has no server.
        liveAccountRepository = if (isDemoMode) accountRepository else scope.get { parametersOf(ContentSource.Live) },
        festivalExport = if (isDemoMode) null else scope.get<FestivalExportRemoteSource>()
    )
}

/**
 * The middle dependency is pinned to the Live source; the other two are resolved by type.
 */
private fun Scope.messageGuestsViewModel(parameters: ParametersHolder) =
    MessageGuestsViewModel(
        get(),
        get { parametersOf(ContentSource.Live) },
        get()
    )
