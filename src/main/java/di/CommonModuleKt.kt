package di

import common.ImageUploader
import common.R2ImageUploader
import common.states.DarkModeState
import data.account.model.YearData
import data.publishedevents.PublishedEventLocalApi
import data.publishedevents.PublishedEventLocalSource
import data.publishedevents.PublishedEventRemoteApi
import data.publishedevents.PublishedEventRepository
import data.publishedevents.PublishedEventRepositoryApi
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.functions.FirebaseFunctions
import dev.gitlive.firebase.functions.functions
import io.ktor.client.HttpClient
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope
import ui.screens.eventnotificationscreen.EventNotificationViewModel
import ui.screens.eventnotificationsettingsscreen.EventNotificationSettingsViewModel
import ui.screens.messageguests.EventLookupData
import ui.screens.messageguests.MessageGuestsViewModel
import ui.screens.settings.SettingsViewModel


// These declarations build several Koin-provided objects: the message guests, published event,
// event notification, settings, ring tone provider, Firebase functions, Ktor HTTP client and
// image uploader instances.

private fun Scope.messageGuestsViewModel(parameters: ParametersHolder) =
    MessageGuestsViewModel(
        get(),
        get { parametersOf(ContentSource.Live) },
        get()
    )

// AccountViewModel and AuthenticationViewModel, registered once their classes compile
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
