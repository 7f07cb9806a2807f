package di

import coil3.PlatformContext

import com.russhwolf.settings.Settings

import common.ImageCacher
import common.ImageUploader
import common.R2ImageUploaderDemo
import common.TimeProvider
import common.analytics.AnalyticsLogger
import common.states.DarkModeState
import data.account.AccountRepositoryApi
import data.account.model.Account
import data.account.model.YearData
import data.alarms.AlarmRepositoryApi
import data.artist.ArtistRepositoryApi
import data.messaging.MessagingRepositoryApi
import data.publishedevents.PublishedEventRepositoryApi
import data.seen.SeenRepositoryApi

import home.ScheduleChangeFilter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope
import ui.screens.draftSchedule.DirectToPublishingType
import ui.screens.draftSchedule.DraftViewModel
import ui.screens.draftSchedule.editing.EditArtistSubViewModel
import ui.screens.draftSchedule.publishing.payment.PaymentSubViewModel
import ui.screens.home.HomeViewModel

private fun createDraftViewModel(scope: Scope, parameters: ParametersHolder): DraftViewModel {
    // Parameters are read by position, so the caller must pass account, year, publishing type,
    // demo flag and platform context in this order; a mismatch fails at runtime.
    val (
        account: Account,
        currentYear: YearData,
        directToPublishingType: DirectToPublishingType,
        isDemoMode: Boolean,
        platformContext: PlatformContext
    ) = parameters
    val settings: Settings = scope.get()
    // Outside demo mode the draft screen works on Draft content, never on the caller's source.
    val artistRepository: ArtistRepositoryApi = if (isDemoMode) {
        scope.get<ArtistRepositoryApi> { parametersOf(ContentSource.Demo) }
    } else {
        scope.get<ArtistRepositoryApi> { parametersOf(ContentSource.Draft) }
    }
    val exceptionLogger: MultiLogger = scope.get()
    val accountRepository: AccountRepositoryApi = if (isDemoMode) {
        scope.get<AccountRepositoryApi> { parametersOf(ContentSource.Demo) }
    } else {
        scope.get<AccountRepositoryApi> { parametersOf(ContentSource.Draft) }
    }
    val eventRepository: PublishedEventRepositoryApi = scope.get()
    // The payment sub-view-model gets its own account repository, chosen by the same demo/draft
    // rule as the one above.
    val accountRepositoryProd: AccountRepositoryApi = if (isDemoMode) {
        scope.get<AccountRepositoryApi> { parametersOf(ContentSource.Demo) }
    } else {
        scope.get<AccountRepositoryApi> { parametersOf(ContentSource.Draft) }
    }
    val prodMultiLogger: MultiLogger = scope.get()
    val prodSettings: Settings = scope.get()
    // Payment is tied to the event of the current year and to the signed-in account.
    val paymentViewModel = PaymentSubViewModel(
        accountRepository = accountRepositoryProd,
        multiLogger = prodMultiLogger,
        settings = prodSettings,
        eventId = currentYear.eventId,
        accountId = account.accountId
    )
    // Demo mode uses the demo uploader instead of the registered one.
    val imageUploader: ImageUploader = if (isDemoMode) R2ImageUploaderDemo() else scope.get()
    val artistRepositoryEdit: ArtistRepositoryApi = if (isDemoMode) {
        scope.get<ArtistRepositoryApi> { parametersOf(ContentSource.Demo) }
    } else {
        scope.get<ArtistRepositoryApi> { parametersOf(ContentSource.Draft) }
    }
    val exceptionLoggerEdit: MultiLogger = scope.get()
    val editSettings: Settings = scope.get()
    // The editor gets the uploader picked above, so demo mode also changes where its images go.
    val artistViewModel = EditArtistSubViewModel(
        directToPublishingType = directToPublishingType,
        imagePicker = imageUploader,
        artistRepository = artistRepositoryEdit,
        exceptionLogger = exceptionLoggerEdit,
        settings = editSettings,
        year = currentYear,
        account = account
    )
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
        artistViewModel = artistViewModel
    )
}

private fun createHomeViewModel(scope: Scope, parameters: ParametersHolder): HomeViewModel {
    // Parameters are read by position: dark mode state, content source, then demo flag.
    val (
        darkModeState: DarkModeState,
        contentSource: ContentSource,
        isDemoMode: Boolean
    ) = parameters
    val osPlatform = createOsPlatform()
    // Demo mode overrides the passed content source for both repositories.
    val artistRepository: ArtistRepositoryApi = if (isDemoMode) {
        scope.get<ArtistRepositoryApi> { parametersOf(ContentSource.Demo) }
    } else {
        scope.get<ArtistRepositoryApi> { parametersOf(contentSource) }
    }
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
    val scheduleChangeFilter: ScheduleChangeFilter = scope.get()
    // The cacher always uses the passed content source, even in demo mode, and is built here
    // instead of being resolved from the scope.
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
    return ScheduleChangeFilter(
        messagingRepository = scope.get(),
        timeProvider = scope.get(),
    )
}

/**
 * Parameters are ignored; this delegates to the no-argument overload.
 */
private fun createDarkModeChanger(scope: Scope, parameters: ParametersHolder): DarkModeChanger {
    return createDarkModeChanger()
}

private fun provideTimeProvider(scope: Scope, parameters: ParametersHolder): TimeProvider {
    // This returns the TimeProvider object itself, so every request gets the same instance.
    return TimeProvider
}

/**
 * Parameters are ignored; this delegates to the no-argument overload.
 */
private fun createSettings(scope: Scope, parameters: ParametersHolder): Settings {
    return createSettings()
}
