/*
 * Runs the organizer's account and event flows through AccountViewModel built by the Koin module
 * inside ModuleFixture.withModule, in Normal mode after a sign-in or in Demo mode. Each step calls
 * a view-model action and then awaits the next accountUiStateFlow state of the expected subtype;
 * most actions take the current state as an argument, so that state is passed along. The helpers
 * chain these steps: createFestival walks the new-account form, openEvent selects the first event,
 * and draftYearData reads back what the Draft repository stored. Snackbar errors are read from
 * errorMessageStateFlow.
 */
package ui.screens.accountoverview

import coil3.PlatformContext
import com.russhwolf.settings.Settings
import common.R2NetworkError
import data.account.AccountRepositoryApi
import data.account.ResultOf
import data.account.model.AdditionalContentType.AdditionalContent
import data.account.model.AdditionalContentType.AdditionalContentWeb
import data.account.model.AdditionalContentType.HeaderContent
import data.account.model.Address
import data.account.model.Directions
import data.account.model.Faq
import data.account.model.Stage
import data.account.model.TagColor
import data.account.model.YearData
import data.artist.ArtistRepositoryApi
import data.artist.CurrentVersionState
import data.artist.model.Artist
import data.artist.model.Performance
import data.messaging.MessagingRepositoryApi
import data.user.UserRepositoryApi
import di.AppMode
import di.ContentSource
import di.ModuleFixture
import di.awaitValue
import di.screenModel
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.additional_content_invalid_date_error
import myapplication.shared.generated.resources.additional_content_invalid_title_error
import myapplication.shared.generated.resources.error_message_guests_app_not_published_error
import myapplication.shared.generated.resources.error_preview_live_app_not_published_error
import myapplication.shared.generated.resources.message_sent_successfully_snackbar_message
import myapplication.shared.generated.resources.message_sent_with_error_snackbar_message_code_1
import myapplication.shared.generated.resources.sign_in_blank_fields_error
import org.koin.core.Koin
import org.koin.core.parameter.parametersOf
import ui.screens.draftSchedule.editing.ImageType
import ui.screens.messageguests.EventLookupData
import ui.screens.messageguests.MessageGuestUiState
import ui.screens.messageguests.MessageGuestsViewModel
import ui.screens.signin.AuthenticationUiState
import ui.screens.signin.AuthenticationViewModel
import java.net.URI
import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue

/**
 * The organizer's jobs through AccountViewModel as the module builds it (Normal after a sign-in, or
 * Demo), on the stand-ins' document store and object store.
 */
class AccountViewModelTest {

    /**
     * The dates combine with startTime, so the event runs from July 3 at 12:00 to July 4 at 12:00,
     * as the creation test checks.
     */
    private val festival = FestivalCreationData(
        festivalName = "Summer Fest",
        festivalLocation = "https://summer.example",
        startTime = LocalTime(12, 0),
        stageList = listOf(Stage("main", "Main Stage", "#FF0000")),
        timeZoneId = "Europe/London",
        tagColorList = listOf(TagColor("Rock", "#0000FF")),
        startDate = LocalDate(2026, 7, 3),
        endDate = LocalDate(2026, 7, 4),
    )

    /**
     * A new random email on each call, so no test sees accounts made by another.
     */
    private suspend fun Koin.signIn() = get<UserRepositoryApi>().signIn("organizer-${UUID.randomUUID()}@summer.example", "secret")

    /**
     * Each call builds a new view model on the shared screen, so a test can get a second instance
     * to check what was persisted.
     */
    private fun Koin.accountViewModel(mode: AppMode = AppMode.Normal) =
        screenModel<AccountViewModel> { parametersOf(mode, PlatformContext.INSTANCE) }

    /**
     * T is reified so that the subtype check works at run time; awaitValue gives up after ten
     * seconds, which fails the test if the state never comes.
     */
    private suspend inline fun <reified T : AccountUiState> AccountViewModel.await(crossinline predicate: (T) -> Boolean = { true }): T =
        accountUiStateFlow.awaitValue { it is T && predicate(it) } as T

    /**
     * The !! can't fail, because awaitValue returns only a value that passed the non-null
     * predicate.
     */
    private suspend fun AccountViewModel.awaitSnackbar() = errorMessageStateFlow.awaitValue { it != null }!!.message

    /** A3: an account created with its first event through the form's view-model calls. */
    private suspend fun AccountViewModel.createFestival(data: FestivalCreationData = festival): AccountUiState.AccountOpened {
        // A newly signed-in user, or a demo with no accounts, lands in NoAccountFound.
        loadUserAccounts()
        addNewAccount(await<AccountUiState.NoAccountFound>(), null)
        updateNewAccountData(await<AccountUiState.AddNewAccount>(), data)
        // Waits until the form holds exactly this data, so that addFestival acts on the updated
        // form and not on the one before it.
        addFestival(await<AccountUiState.AddNewAccount> { it.updatedEventData == data }, data)
        // T is inferred from the return type as AccountOpened.
        return await()
    }

    private suspend fun AccountViewModel.openEvent(opened: AccountUiState.AccountOpened): AccountUiState.EventLoaded {
        // Picks the account's first event, using the account and list from the opened state.
        eventSelected(opened.loadedAccount, opened.accountList, opened.loadedAccount.eventList.first())
        return await()
    }

    /**
     * Reads the event's year data from the Draft source; a Failure makes the cast throw and so
     * ends the test.
     */
    private suspend fun Koin.draftYearData(event: AccountUiState.EventLoaded): YearData =
        (get<AccountRepositoryApi> { parametersOf(ContentSource.Draft) }.getRemoteYearData(
            ContentSource.Draft, event.loadedAccount.accountId, event.yearData.eventId, CurrentVersionState(event.yearData.eventId, 0, 0, "0")
        ) as ResultOf.Success).result

    @Test
    fun noAccountThenTheStoredActiveAccountOpens() = ModuleFixture.withModule {
        signIn()
        val first = accountViewModel()
        first.loadUserAccounts()
        // With no accounts yet, loading the list gives NoAccountFound.
        first.await<AccountUiState.NoAccountFound>()
        val repository = get<AccountRepositoryApi> { parametersOf(ContentSource.Draft) }
        val bravo = festival.copy(festivalName = "Bravo").toAccount()
        val alpha = festival.copy(festivalName = "Alpha").toAccount()
        // Both accounts are added straight through the repository, without the view model, each
        // with year data for its own first event.
        listOf(bravo, alpha).forEach { repository.addNewAccount(it, festival.toYearData(it.eventList.first().eventId)) }
        // Bravo is stored as the active account, which is the one loadInitialUserAccounts opens.
        get<Settings>().putString("activeManagementAccount", bravo.accountId)

        val viewModel = accountViewModel()
        viewModel.loadInitialUserAccounts()
        val opened = viewModel.await<AccountUiState.AccountOpened>()
        assertEquals("Bravo", opened.loadedAccount.accountName)
        // The list is sorted by name even though Bravo was added first.
        assertEquals(listOf("Alpha", "Bravo"), opened.accountList.map { it.accountName })

        viewModel.openAccount(opened, opened.accountList.first())
        assertEquals("Alpha", viewModel.await<AccountUiState.AccountOpened>().loadedAccount.accountName)
        // Opening another account also stores it as the active one.
        assertEquals(alpha.accountId, get<Settings>().getStringOrNull("activeManagementAccount"))
        viewModel.returnToAccountList(viewModel.await<AccountUiState.AccountOpened>())
        viewModel.await<AccountUiState.AccountListLoaded>()
    }

    @Test
    fun signOutThenSignInAgainRefusingBlankFields() = ModuleFixture.withModule {
        val email = "returning-${UUID.randomUUID()}@summer.example"
        get<UserRepositoryApi>().signIn(email, "secret")
        val viewModel = accountViewModel()
        val created = viewModel.createFestival()
        viewModel.signOut()
        viewModel.await<AccountUiState.SignedOut>()
        // A brand-new view model starts in SignedOut, so the sign-out outlasts the instance that
        // performed it.
        assertIs<AccountUiState.SignedOut>(accountViewModel().accountUiStateFlow.value)

        val authentication = screenModel<AuthenticationViewModel>()
        authentication.signIn(email, " ")
        // A blank password is refused at once with the blank-fields error, read without waiting.
        assertEquals(AuthenticationUiState.Error(Res.string.sign_in_blank_fields_error), authentication.uiState.value)
        authentication.signIn(email, "secret")
        authentication.uiState.awaitValue { it is AuthenticationUiState.SignedIn }

        val signedIn = accountViewModel()
        signedIn.loadInitialUserAccounts()
        // Signing in again with the same email opens the account created before the sign-out.
        assertEquals(created.loadedAccount, signedIn.await<AccountUiState.AccountOpened>().loadedAccount)
    }

    @Test
    fun festivalAccountIsCreatedWithItsFirstEventAndOpened() = ModuleFixture.withModule {
        signIn()
        val opened = accountViewModel().createFestival()

        assertEquals("Summer Fest", opened.loadedAccount.accountName)
        val event = opened.loadedAccount.eventList.single()
        assertEquals(LocalDateTime(2026, 7, 3, 12, 0), event.startDate)
        assertEquals(LocalDateTime(2026, 7, 4, 12, 0), event.endDate)
        assertFalse(event.isPublished)
        val stored = (get<AccountRepositoryApi> { parametersOf(ContentSource.Draft) }.getUserAccountList() as ResultOf.Success).result
        // The stored list holds exactly the opened account.
        assertEquals(listOf(opened.loadedAccount), stored)
        // A second view model loads the list and opens the event, so the year data comes from
        // storage.
        val yearData = accountViewModel().let { it.loadUserAccounts(); it.openEvent(it.await()) }.yearData
        assertEquals(event.eventId, yearData.eventId)
        assertEquals(listOf("Main Stage"), yearData.stageList.map { it.name })
    }

    @Test
    fun accountDetailsAreEditedFromTheAccountAndFromAnEvent() = ModuleFixture.withModule {
        signIn()
        val viewModel = accountViewModel()
        viewModel.editAccount(viewModel.createFestival())
        val editing = viewModel.await<AccountUiState.EditAccount>()
        val banner = byteArrayOf(1, 2, 3)
        // One of the two social links is blank, and only the non-blank one is expected on the
        // saved account.
        val details = editing.updatedFestivalAccountSpecificData.copy(
            accountName = "Winter Fest", storeUrl = "https://store.example", supportEmail = "help@winter.example",
            socialLinks = listOf("https://instagram.com/winter", ""), banner = ImageType.File(banner, "png")
        )
        viewModel.updateAccountDetails(editing, details)
        // Waits until the edit state holds these details, so that the save uploads the new banner
        // with them.
        viewModel.saveAccountDetails(viewModel.await<AccountUiState.EditAccount> { it.updatedFestivalAccountSpecificData == details }, details)

        val account = viewModel.await<AccountUiState.AccountOpened>().loadedAccount
        assertEquals(listOf("Winter Fest", "https://store.example", "help@winter.example"), listOf(account.accountName, account.storeUrl, account.supportEmail))
        assertEquals(listOf("https://instagram.com/winter"), account.socialList)
        // The saved banner URL serves the bytes that were uploaded.
        assertContentEquals(banner, URI(account.bannerImageUrl).toURL().readBytes())

        viewModel.editAccount(viewModel.openEvent(viewModel.await()))
        // Editing from an open event gives EditAccountFromEvent rather than EditAccount.
        val fromEvent = viewModel.await<AccountUiState.EditAccountFromEvent>()
        viewModel.saveAccountDetails(fromEvent, fromEvent.updatedFestivalAccountSpecificData.copy(accountName = "Autumn Fest"))
        val saved = viewModel.await<AccountUiState.EditAccountFromEvent> { it.loadedAccount.accountName == "Autumn Fest" }
        assertEquals(listOf("Autumn Fest"), saved.accountList.map { it.accountName })
        // Saving without a new banner keeps the banner URL from the earlier save.
        assertEquals(account.bannerImageUrl, saved.loadedAccount.bannerImageUrl)
        viewModel.returnToOverview(saved)
        // returnToOverview leads back to the event, now showing the new account name.
        assertEquals("Autumn Fest", viewModel.await<AccountUiState.EventLoaded>().loadedAccount.accountName)
    }

    @Test
    fun accountSavedFromAnEventOutlastsAYearDataUpdate() = ModuleFixture.withModule {
        signIn()
        val viewModel = accountViewModel()
        viewModel.editAccount(viewModel.openEvent(viewModel.createFestival()))
        val fromEvent = viewModel.await<AccountUiState.EditAccountFromEvent>()
        val links = listOf("https://instagram.com/summer", "https://facebook.com/summer")
        viewModel.saveAccountDetails(fromEvent, fromEvent.updatedFestivalAccountSpecificData.copy(socialLinks = links))
        // Waits for the saved links, so the year-data update below comes after the account save.
        val saved = viewModel.await<AccountUiState.EditAccountFromEvent> { it.loadedAccount.socialList == links }

        // Version 5 is set here, and the await below uses it to spot the update.
        val changed = saved.yearData.copy(about = "Changed on another device", version = 5)
        get<AccountRepositoryApi> { parametersOf(ContentSource.Draft) }
            .updateYearData(ContentSource.Draft, saved.loadedAccount, changed, CurrentVersionState(changed.eventId, 5, 0, "0"))
        // Leaves only once the edit state shows version 5, so the account list is built after the
        // update has arrived.
        viewModel.returnToAccountList(viewModel.await<AccountUiState.EditAccountFromEvent> { it.yearData.version == 5L })
        // The links saved from the event are still on the account after the year-data update.
        assertEquals(listOf(links), viewModel.await<AccountUiState.AccountOpened>().accountList.map { it.socialList })
    }

    @Test
    fun eventIsAddedFromTheLastOnesStages() = ModuleFixture.withModule {
        signIn()
        val viewModel = accountViewModel()
        val opened = viewModel.createFestival()
        viewModel.addNewEvent(opened.loadedAccount, opened.accountList)
        val adding = viewModel.await<AccountUiState.AddNewEvent>()
        // A new event's form starts from the previous event's stage list.
        assertEquals(festival.stageList, adding.eventData.stageList)

        // A one-day event on July 2, 2027; with the noon start time it begins at 12:00 that day.
        val data = adding.eventData.copy(startDate = LocalDate(2027, 7, 2), endDate = LocalDate(2027, 7, 2))
        viewModel.updateEventData(adding, data)
        viewModel.addEditEvent(viewModel.await<AccountUiState.AddNewEvent> { it.updatedEventData == data }, data)

        // Waits for the second event to appear, not just for any AccountOpened.
        val events = viewModel.await<AccountUiState.AccountOpened> { it.loadedAccount.eventList.size == 2 }.loadedAccount.eventList
        assertEquals(LocalDateTime(2027, 7, 2, 12, 0), events.last().startDate)
        assertFalse(events.last().isPublished)
    }

    @Test
    fun openEventShowsItsYearDataAndChangesMadeElsewhere() = ModuleFixture.withModule {
        signIn()
        val viewModel = accountViewModel()
        val event = viewModel.openEvent(viewModel.createFestival())
        // The tag colours given at creation reach the event's year data.
        assertEquals(festival.tagColorList, event.yearData.tagColorList)
        assertFalse(event.isPublished)

        val changed = event.yearData.copy(about = "Changed on another device", version = 5)
        get<AccountRepositoryApi> { parametersOf(ContentSource.Draft) }
            .updateYearData(ContentSource.Draft, event.loadedAccount, changed, CurrentVersionState(changed.eventId, 5, 0, "0"))

        // The open event picks up a change made through the repository, with no action on the view
        // model.
        assertEquals(changed, viewModel.await<AccountUiState.EventLoaded> { it.yearData.version == 5L }.yearData)
    }

    @Test
    fun eventDatesMustKeepTheScheduledPerformances() = ModuleFixture.withModule {
        signIn()
        val viewModel = accountViewModel()
        val event = viewModel.openEvent(viewModel.createFestival())
        val eventId = event.yearData.eventId
        // A performance on July 4 from 15:00 on main, so any new dates must still cover July 4.
        val performance = Performance("PID-1", event.loadedAccount.accountId, eventId, "main", LocalDateTime(2026, 7, 4, 15, 0), LocalDateTime(2026, 7, 4, 16, 0), false)
        get<ArtistRepositoryApi> { parametersOf(ContentSource.Draft) }.updateDraftSchedule(
            event.loadedAccount, event.yearData,
            listOf(Artist("artist-1", eventId, 2026, 1, "Alpha", "Rock", emptyList(), "", null, 0, 0, listOf(performance), false)),
            CurrentVersionState(eventId, 0, 1, "1")
        )
        viewModel.editEvent(event.loadedAccount, event.yearData, event.eventReference, event.accountList)
        val editing = viewModel.await<AccountUiState.EditEvent>()
        // The edit state reports the stages that have artists and the earliest scheduled start.
        assertEquals(setOf("main"), editing.stagesWithArtists)
        assertEquals(performance.startTime, editing.earliestEvent)

        // Ending on July 3 would leave out the July 4 performance, so the dates are flagged
        // invalid and the dialog is then dismissed.
        viewModel.addEditEvent(editing, editing.eventData.copy(endDate = LocalDate(2026, 7, 3)))
        viewModel.invalidDateDialogDismissed(viewModel.await<AccountUiState.EditEvent> { it.isChosenDatesInvalid })

        // Moving the event to July 4 to 5 still covers the performance, and the change is
        // accepted.
        val moved = editing.eventData.copy(startDate = LocalDate(2026, 7, 4), endDate = LocalDate(2026, 7, 5))
        viewModel.addEditEvent(viewModel.await<AccountUiState.EditEvent> { !it.isChosenDatesInvalid }, moved)
        val loaded = viewModel.await<AccountUiState.EventLoaded>()
        // The end date takes the noon start time, giving July 5 at 12:00.
        assertEquals(LocalDateTime(2026, 7, 5, 12, 0), loaded.eventReference.endDate)
        // The account's own event list carries the same updated reference.
        assertEquals(loaded.eventReference, loaded.loadedAccount.eventList.single())
        // Editing only the dates leaves the stored year data at version 1.
        assertEquals(1L, draftYearData(loaded).version)

        // An event the account no longer lists is reported, not thrown.
        viewModel.addEditEvent(editing.copy(loadedAccount = editing.loadedAccount.copy(eventList = emptyList())), moved)
        // Waits only for some snackbar to appear; its message is not checked.
        viewModel.awaitSnackbar()
    }

    @Test
    fun aboutDirectionsAndFaqAreSavedAndReadBack() = ModuleFixture.withModule {
        signIn()
        val viewModel = accountViewModel()
        viewModel.editAbout(viewModel.openEvent(viewModel.createFestival()))
        // The text has spaces around it, and the stored about is expected to be trimmed.
        viewModel.aboutTextChanged(viewModel.await(), "  Three days of music  ")
        viewModel.saveAbout(viewModel.await<AccountUiState.EditAbout> { it.updatedAboutText.isNotBlank() }, "  Three days of music  ")
        // Each save returns to EventLoaded, and the next edit waits for the saved field to show,
        // so the three saves happen in order.
        viewModel.editDirections(viewModel.await<AccountUiState.EventLoaded> { it.yearData.about.isNotEmpty() })
        val directions = Directions("Follow the signs", Address("1 Park Lane", "Leeds", "Yorkshire", "LS1", "UK"))
        viewModel.updateDirections(viewModel.await(), directions)
        viewModel.saveDirections(viewModel.await<AccountUiState.EditDirections> { it.updatedDirections == directions }, directions)
        viewModel.editFaq(viewModel.await<AccountUiState.EventLoaded> { it.yearData.directions != null })
        // Two entries have a blank question or answer; only the complete one is expected to be
        // stored.
        val faq = listOf(Faq("Parking?", "Yes"), Faq("", ""), Faq("Dogs?", " "))
        viewModel.updateFaqList(viewModel.await(), faq)
        viewModel.saveFaq(viewModel.await<AccountUiState.EditFaq> { it.updatedFaqList == faq }, faq)

        val stored = draftYearData(viewModel.await<AccountUiState.EventLoaded> { it.yearData.faqList.isNotEmpty() })
        assertEquals("Three days of music", stored.about)
        assertEquals(directions, stored.directions)
        assertEquals(listOf(Faq("Parking?", "Yes")), stored.faqList)
        // The stored version reads 3 after the about, directions and FAQ saves.
        assertEquals(3L, stored.version)
    }

    @Test
    fun mapIsUploadedThenCleared() = ModuleFixture.withModule {
        signIn()
        val viewModel = accountViewModel()
        viewModel.editMap(viewModel.openEvent(viewModel.createFestival()))
        val map = byteArrayOf(9, 8, 7)
        viewModel.updateMap(viewModel.await(), ImageType.File(map, "png"))
        viewModel.saveMap(viewModel.await<AccountUiState.EditMap> { it.updatedMap is ImageType.File })
        val withMap = viewModel.await<AccountUiState.EventLoaded> { it.yearData.mapUrl != null }
        // The map URL serves the bytes that were uploaded.
        assertContentEquals(map, URI(withMap.yearData.mapUrl!!).toURL().readBytes())

        viewModel.editMap(withMap)
        // ImageType.None clears the map, and the stored year data is then left with no map URL.
        viewModel.updateMap(viewModel.await(), ImageType.None)
        viewModel.saveMap(viewModel.await<AccountUiState.EditMap> { it.updatedMap is ImageType.None })
        assertNull(draftYearData(viewModel.await<AccountUiState.EventLoaded> { it.yearData.mapUrl == null }).mapUrl)
        // The error code is the HTTP status written as text.
        assertEquals("403", viewModel.getImageUploadErrorCode(R2NetworkError(403)))
    }

    @Test
    fun additionalContentIsValidatedAndSaved() = ModuleFixture.withModule {
        signIn()
        val viewModel = accountViewModel()
        val event = viewModel.openEvent(viewModel.createFestival())
        // Removing the flag makes the first-time dialog show again, which the next await needs.
        get<Settings>().remove("isShowFirstTimeAdditionalContentDialog")
        viewModel.editAdditionalContent(event)
        viewModel.firstTimeAdditionalContentDialogSeen(viewModel.await { it.isShowFirstTimeDialog })
        val editing = viewModel.await<AccountUiState.EditAdditionalContent> { !it.isShowFirstTimeDialog }

        // A web page with an empty link is refused with additional_content_invalid_date_error.
        viewModel.saveAdditionalContent(editing, listOf(AdditionalContentWeb("Tickets", "")))
        assertEquals(Res.string.additional_content_invalid_date_error, viewModel.awaitSnackbar())
        // Cleared so that the next awaitSnackbar sees the next message and not this one.
        viewModel.clearSnackbarMessage()
        viewModel.saveAdditionalContent(editing, listOf(AdditionalContentWeb("", "https://tickets.example")))
        assertEquals(Res.string.additional_content_invalid_title_error, viewModel.awaitSnackbar())

        // The blank header entry is dropped on save, as the last assertion expects.
        val rules = AdditionalContent("Rules", listOf(HeaderContent("Bags", "Small bags only"), HeaderContent("", "")))
        val pages = listOf(rules, AdditionalContentWeb("Tickets", "https://tickets.example"))
        viewModel.updateAdditionalContent(editing, pages)
        // The pager page is kept in the edit state, and the await below waits for it.
        viewModel.updateAdditionalPage(1)
        val edited = viewModel.await<AccountUiState.EditAdditionalContent> { it.pagerPage == 1 }
        viewModel.saveAdditionalContent(edited, edited.updatedAdditionalContent)
        val saved = draftYearData(viewModel.await<AccountUiState.EventLoaded> { it.yearData.additionalContentList.isNotEmpty() })
        // The saved list keeps both pages, but the rules page is left with its first header only.
        assertEquals(listOf(rules.copy(additionalContent = rules.additionalContent.take(1)), pages[1]), saved.additionalContentList)
    }

    @Test
    fun messageGoesToAPublishedEventOnly() = ModuleFixture.withModule {
        signIn()
        val viewModel = accountViewModel()
        val event = viewModel.openEvent(viewModel.createFestival())
        viewModel.messageGuests(event)
        // The event is not published yet, so messaging guests is refused with a snackbar.
        assertEquals(Res.string.error_message_guests_app_not_published_error, viewModel.awaitSnackbar())
        // The isPublished flag for this event id in Settings is enough for messageGuests to go on.
        get<Settings>().putBoolean("isPublished${event.yearData.eventId}", true)
        viewModel.messageGuests(event)
        val state = viewModel.await<AccountUiState.MessageGuests>()

        val messages = screenModel<MessageGuestsViewModel>()
        val lookup = EventLookupData(state.loadedAccount.accountName, state.loadedAccount.accountId, state.eventReference.eventId, state.eventReference.timeZoneId.id)
        // Sets up the first message draft for this state's key, after which the state is
        // MessagingAllowed.
        messages.setFirstMessageAndResetIfNewKey(state.key, lookup)
        val draft = (messages.messagingEventUiStateFlow.value as MessageGuestUiState.MessagingAllowed).message
        // With only a subject set, the send is answered with the error snackbar for code 1.
        messages.sendMessage(MessageGuestUiState.MessagingAllowed(draft.copy(subject = "Doors")), lookup, state)
        assertEquals(Res.string.message_sent_with_error_snackbar_message_code_1, messages.showSnackBarMessage.awaitValue { it != null }!!.message)
        // Cleared so the next wait reads the second send's snackbar.
        messages.clearSnackBar()

        messages.sendMessage(MessageGuestUiState.MessagingAllowed(draft.copy(subject = "Doors", body = "Open at 5pm")), lookup, state)
        assertEquals(Res.string.message_sent_successfully_snackbar_message, messages.showSnackBarMessage.awaitValue { it != null }!!.message)
        // Only one message is stored for the event: the one that went through.
        val sent = get<MessagingRepositoryApi>().getMessages(event.yearData.eventId).single()
        // The name, subject, body and time zone come from the account and event through the lookup
        // data.
        assertEquals(listOf("Summer Fest", "Doors", "Open at 5pm", "Europe/London"), listOf(sent.name, sent.subject, sent.body, sent.zoneId.id))
    }

    @Test
    fun draftPreviewAndLivePreviewOfAPublishedEvent() = ModuleFixture.withModule {
        signIn()
        val viewModel = accountViewModel()
        val event = viewModel.openEvent(viewModel.createFestival())
        viewModel.previewDraftApp(event)
        // The single-stage warning starts unseen, and acknowledging it sets
        // isSeenSingleStageWarning.
        viewModel.hasSeenSingleStageWarning(viewModel.await<AccountUiState.PreviewDraftApp> { !it.isSeenSingleStageWarning })
        viewModel.await<AccountUiState.PreviewDraftApp> { it.isSeenSingleStageWarning }

        viewModel.openLiveApp(event)
        // The live preview needs the published flag; once the flag is set, it opens with the
        // warning already marked seen.
        assertEquals(Res.string.error_preview_live_app_not_published_error, viewModel.awaitSnackbar())
        get<Settings>().putBoolean("isPublished${event.yearData.eventId}", true)
        viewModel.openLiveApp(event)
        assertTrue(viewModel.await<AccountUiState.OpenLiveApp>().isSeenSingleStageWarning)
    }

    @Test
    fun demoModeWorksOnTheDemoDatabaseWithoutAServer() = ModuleFixture.withModule {
        // No sign-in happens in demo mode.
        val viewModel = accountViewModel(AppMode.Demo)
        viewModel.loadUserAccounts()
        // The demo dialog shows first, and dismissing it clears the flag.
        viewModel.demoDialogSeen(viewModel.await { it.isShowDemoDialog })
        assertFalse(viewModel.await<AccountUiState.NoAccountFound>().isShowDemoDialog)
        val opened = viewModel.createFestival()
        assertFalse(opened.isMenuOpenedOnce)
        viewModel.menuOpenedOnce(opened)
        viewModel.openAccount(opened, opened.loadedAccount)
        // The menu-opened flag is still set after the account is opened again.
        assertTrue(viewModel.await<AccountUiState.AccountOpened>().isMenuOpenedOnce)

        viewModel.editMap(viewModel.openEvent(viewModel.await()))
        viewModel.updateMap(viewModel.await(), ImageType.File(byteArrayOf(1), "png"))
        viewModel.saveMap(viewModel.await<AccountUiState.EditMap> { it.updatedMap is ImageType.File })
        // In demo mode the map is saved at a local file: URL and not in the object store.
        assertTrue(viewModel.await<AccountUiState.EventLoaded> { it.yearData.mapUrl != null }.yearData.mapUrl!!.startsWith("file:"))
        val demoAccounts = (get<AccountRepositoryApi> { parametersOf(ContentSource.Demo) }.getUserAccountList() as ResultOf.Success).result
        assertTrue(opened.loadedAccount.accountId in demoAccounts.map { it.accountId })
        // After a real sign-in the Draft account list is empty, so the demo account never reached
        // the document store.
        signIn()
        val remote = (get<AccountRepositoryApi> { parametersOf(ContentSource.Draft) }.getUserAccountList() as ResultOf.Success).result
        assertTrue(remote.isEmpty())
    }
}
