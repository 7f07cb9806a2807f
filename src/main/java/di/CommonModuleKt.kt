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
 * Callers pass the EventLookupData, then two Booleans, in that order. The two Booleans share a
 * type, so swapping them builds without error but mixes up the flags.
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
 * The caller must pass the EventLookupData as the first parameter.
 */
private fun Scope.eventNotificationSettingsViewModel(parameters: ParametersHolder) =
    EventNotificationSettingsViewModel(
        parameters.elementAt<EventLookupData>(0, EventLookupData::class),
        get(),
        get()
    )

/**
 * Parameters are read out of order: the caller passes the DarkModeState first (index 0) and the
 * YearData second (index 1). getOrNull() lets the model be built with null when that dependency
 * has no definition.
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

private fun Scope.ringToneProvider(parameters: ParametersHolder): RingToneProvider =
    CreateRingtoneProvider()

private fun Scope.firebaseFunctions(parameters: ParametersHolder): FirebaseFunctions =
    Firebase.functions

private fun Scope.httpClient(parameters: ParametersHolder): HttpClient {
    return HttpClient {
        install(ContentNegotiation) {
            json(
                Json {
                    // Fields the server sends that the model doesn't declare are skipped instead
                    // of making decoding throw.
                    ignoreUnknownKeys = true
                    // Only the declared property names are matched when decoding; any @JsonNames
                    // alternatives are ignored.
                    useAlternativeNames = false
                },
            )
        }
    }
}

private fun Scope.imageUploader(parameters: ParametersHolder): ImageUploader =
    R2ImageUploader(get(), get(), get(), get())
