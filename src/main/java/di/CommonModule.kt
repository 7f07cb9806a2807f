package di

import alarms.FestivalAlarmHelper
import alarms.createFestivalAlarms
import common.ImageUploader
import common.R2ImageUploaderDemo
import common.analytics.AnalyticsLogger
import data.account.AccountRepositoryApi
import data.artist.ArtistRepositoryApi
import data.myevents.MyEventRepositoryApi
import data.publishedevents.PublishedEventRepositoryApi
import data.user.UserRemoteApi
import data.user.UserRemoteSource
import data.user.UserRepository
import data.user.UserRepositoryApi
import data.user.UserRepositoryDemo
import de.jensklingenberg.ktorfit.Ktorfit
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.analytics.FirebaseAnalytics
import dev.gitlive.firebase.analytics.analytics
import dev.gitlive.firebase.auth.FirebaseAuth
import dev.gitlive.firebase.auth.auth
import io.ktor.client.HttpClient
import io.ktor.client.plugins.cache.HttpCache
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.accept
import io.ktor.http.ContentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import org.koin.core.module.dsl.singleOf
import org.koin.core.module.dsl.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.dsl.bind
import org.koin.dsl.module
import ui.screens.accountoverview.AccountViewModel
import ui.screens.grid.GridViewModel
import ui.screens.signin.AuthenticationViewModel
import coil3.PlatformContext
import com.russhwolf.settings.Settings

val commonModule =
    module {
        // Feature flags based on profile:
        // - Functions: enabled on release, disabled on demo and debug
        // - Analytics: enabled on release and debug, disabled on demo
        single {
            // Only the exact strings "demo" and "debug" are matched. Any other profile, including
            // an empty or misspelled one, gets the release config with functions enabled.
            when (BuildConfig.PROFILE) {
                "demo" ->
                    CommonFeatureConfig(
                        useFunctionsEmulator = false,
                        enableFunctions = false,
                        enableAnalytics = false,
                        showDemoDisclaimer = true,
                    )

                "debug" ->
                    CommonFeatureConfig(
                        useFunctionsEmulator = true,
                        enableFunctions = false,
                        enableAnalytics = true,
                        showDemoDisclaimer = false,
                    )

                else ->
                    // release
                    CommonFeatureConfig(
                        useFunctionsEmulator = false,
                        enableFunctions = true,
                        enableAnalytics = true,
                        showDemoDisclaimer = false,
                    )
            }
        }
        single { createOsPlatform() } bind ScreenDensityProvider::class
        single { createDesktopKeyboardListener() } bind KeyboardListener::class
        singleOf(::createCurlParser)
        single {
            val settings: Settings = get()
            AppConfig(
                settings = settings,
                commonFeatures = get(),
            )
        }
        singleOf(::FunctionalityFacade)

        // Cross-platform alarms
        single { createFestivalAlarms(get<Settings>()) } bind FestivalAlarmHelper::class
        single { createNotificationPermissionRequester() } bind NotificationPermissionRequester::class

        // Architecture Components - Core dependencies
        single { createSettings() }
        // One shared Json instance. The HttpClient below reads JsonProvider.json directly, so it
        // uses this same object without resolving it from the container.
        single { JsonProvider.json }
        single { get<Json>().asConverter() }

        // Resource Management - Centralized data flow handling
        single { ResourceManager() } bind ResourceManager::class

        // Logging - Multiple logging mechanisms for different purposes
        singleOf(::FirebaseErrorLogger) // Crashlytics - for crash/error collection
        singleOf(::CurlAwareLogger)
        // CurlLogger uses CurlAwareLogger + FirebaseErrorLogger
        single { CurlLogger(get<CurlAwareLogger>(), get<FirebaseErrorLogger>()) } bind Logger::class

        // MultiLogger - Central routing to all loggers
        singleOf(::MultiLogger)

        // Explicit bindings for supertypes
        single<Logger> { get<MultiLogger>() }
        // Logger and AppendLogger both resolve to the single MultiLogger instance, so appends and
        // logs go through one router.
        single<AppendLogger> { get<MultiLogger>() }
        singleOf(::Navigator)

        // Analytics Logger
        singleOf(::AnalyticsLogger)

        // Network & API
        singleOf(::KtorfitFactory) bind Ktorfit::class
        single<HttpClient> {
            httpClientConfig {
                defaultRequest { accept(ContentType.Application.Json) }
                install(ContentNegotiation) { json(JsonProvider.json) }
                // HttpCache is installed after ContentNegotiation. Repeated GETs may be answered
                // from the client cache rather than the network.
                install(HttpCache)
            }
        }

        // DataStore
        crudModule()
        // These calls register their definitions into this module. EventRepository, resolved below
        // for non-demo mode, comes from crudModule().
        accountDataModule()

        // Feed Data Layer
        single { get<Ktorfit>().createFeedApi() } bind FeedApi::class
        // Feed Repository
        single { FeedRepository(get<ResourceManager>(), get<TimeProvider>()) as FeedRepositoryInterface }

        // Artist Data Layer - conditional routing based on AppConfig
        single {
            val config: AppConfig = get()
            // The comparison is exact and case-sensitive. Any env other than "prod", including
            // empty, takes the second bucket.
            val bucket =
                if (config.platformConfig.env == "prod") {
                    "your-storage-bucket.firebasestorage.app"
                } else {
                    "your-prod-project-id.firebasestorage.app"
                }
            FirebaseStorageUrlProvider(storageBucket = bucket)
        } bind UrlProvider::class

        single { ArtistRemoteApi(httpClient = get(), json = get(), logger = get(), urlProvider = get()) }
        // UserRemoteApi - Identity Toolkit REST endpoints, chosen by Firebase project
        single<UserRemoteApi> {
            // Production project, or no project id configured
            val isProd = firebaseProjectId == "your-prod-project-id" || firebaseProjectId.isEmpty()
            // isProd also holds when no project id is set, so an empty id gets the production
            // keys. resetUrl and emailVerification resolve to the same endpoint and key.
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
            // The URLs are passed by position in the order reset, create, verification, lookup.
            // Swapping two of them compiles but calls the wrong endpoint.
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

        // Repository factory - picks implementation based on authMode
        factory<ArtistRepositoryApi> { (source: Any?) ->
            val contentSource = source as ContentSource
            // Being a factory, authMode is read on each resolution. A changed mode only affects
            // repositories created afterwards.
            val authMode = get<AppConfig>().authMode
            when {
                // Demo is checked before authMode, so a Demo source gets the demo repository even
                // in online mode.
                contentSource is ContentSource.Demo -> ArtistRepositoryDemo(get())
                authMode is AuthMode.Online -> ArtistRepository(get<ResourceManager>(), get())
                else -> ArtistRepositoryLocal(get<ResourceManager>(), get(), get())
            }
        }
        single<UserRepositoryApi> { UserRepository(get<UserRemoteApi>(), get<MultiLogger>()) }
        single { UserRepositoryDemo(get<MultiLogger>()) }
        singleOf(::EventRepositoryDemo)
        single<EventRepositoryInterface> {
            val config: AppConfig = get()
            // Decided once, when the single is first created. Toggling demo mode later does not
            // swap the bound repository.
            if (config.isDemoMode) {
                get<EventRepositoryDemo>()
            } else {
                // DataStore repository from crudModule()
                get<EventRepository>()
            }
        }

        // CMS Data Layer
        // KtorContentRepository loads from remote Ktor API
        single { KtorContentRepository(get<HttpClient>(), get<MultiLogger>()) }

        // Account Data Layer - conditional routing based on AppConfig
        // Uses LazyStateLocalDataSource<AccountItem, AccountDataStore> for local
        // Uses StateRemoteDataSource<AccountItem> for remote

        // Repository factory - picks implementation based on AppConfig and content source:
        //   - ContentSource.Demo → AccountRepositoryDemo (static demo data)
        //   - authMode Online → AccountRepository (remote, real-time)
        //   - otherwise → AccountRepositoryLocal (local DataStore)
        factory<AccountRepositoryApi> { (source: Any?) ->
            val contentSource = source as ContentSource
            val config: AppConfig = get()
            when {
                // Demo mode: always use demo repository
                contentSource is ContentSource.Demo -> AccountRepositoryDemo(get<MultiLogger>())
                // Online mode (Firebase auth): use real-time remote API
                config.authMode is AuthMode.Online -> {
                    AccountRepository(
                        dataSource = get<StateRemoteDataSource<AccountItem>>(),
                        multiLogger = get<MultiLogger>(),
                    )
                }
                // Offline mode (no Firebase): use local DataStore
                else -> {
                    AccountRepositoryLocal(
                        dataSource =
                            get<LazyStateLocalDataSource<AccountItem, AccountDataStore>> {
                                // The local source is built with a filter holding one predicate
                                // keyed "all". This filter is passed as a parameter to the data
                                // source definition.
                                parametersOf(
                                    DataFilter<AccountItem>(
                                        predicates = mapOf("all" to StateFilterPredicate<AccountItem>(true)),
                                    ),
                                )
                            },
                        accountStore = get<AccountDataStore>(),
                        multiLogger = get<MultiLogger>(),
                    )
                }
            }
        }

        // Demo implementations (no remote dependencies)
        single { AccountRepositoryDemo(get<MultiLogger>()) }

        // Firebase
        factory<FirebaseAuth> { Firebase.auth }

        // Analytics is not available on desktop
        factory<FirebaseAnalytics?> {
            val osPlatform: OSPlatform = get()
            if (osPlatform !is OSPlatform.Desktop) {
                // Firebase.analytics is never touched on desktop. Consumers of FirebaseAnalytics?
                // must handle null there.
                Firebase.analytics
            } else {
                null
            }
        }

        factory { (appMode: AppMode, context: PlatformContext) ->
            val settings = get<Settings>()
            // Repositories switch on AppMode.Normal, so any non-Normal mode gets demo
            // repositories.
            val userRepository: UserRepositoryApi =
                if (appMode is AppMode.Normal) {
                    get<UserRepositoryApi>()
                } else {
                    get<UserRepositoryDemo>()
                }
            val accountRepository =
                if (appMode is AppMode.Normal) {
                    // Normal mode reads and writes Draft content; the resulting repository then
                    // follows authMode.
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
            // The uploader switches on AppMode.Demo instead. A mode that is neither Normal nor
            // Demo gets demo repositories but the real uploader.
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
        // The ContentSource given to this view model is forwarded as the parameter of its third
        // dependency.
        viewModel { (source: ContentSource) ->
            ArtistSelectionViewModel(get(), get(), get { parametersOf(source) })
        }
        // A factory, so every resolution builds a new AuthenticationViewModel rather than a
        // lifecycle-scoped one.
        factory {
            val settings = get<Settings>()
            val userRepository = get<UserRepositoryApi>()
            val platform = get<OSPlatform>()
            val logger = get<MultiLogger>()
            val myEvents = get<MyEventRepositoryApi>()
            AuthenticationViewModel(platform, userRepository, myEvents, settings, logger)
        }
        viewModel {
            UserViewModel(get(), get(), get(), get())
        }
        // Callers must pass scrollSpeed as a Float parameter, or resolution fails.
        // createSettings() is called directly here, giving this view model its own Settings object
        // instead of the registered single.
        factory { parametersHolder ->
            GridViewModel(
                logger = get<AnalyticsLogger>(),
                scrollSpeed = parametersHolder.get<Float>(),
                friendsLimit = 30,
                multiplatformSettings = createSettings(),
            )
        }
    }
