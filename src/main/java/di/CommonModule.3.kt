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
