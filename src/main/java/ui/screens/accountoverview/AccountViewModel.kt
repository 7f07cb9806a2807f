/*
 * Drives the account-management screens as one state machine: user actions replace the value in a
 * single StateFlow of AccountUiState, and one-off errors go to a separate nullable snackbar flow.
 * Most actions take the screen state the UI is showing as a parameter and write back a copy of it,
 * so the caller must pass in the current state. Saves run on screenModelScope with the IO
 * dispatcher. They set a Processing flag, call the account, artist or image repositories, and on
 * success return to an overview state. Year-data edits bump a version number read from the remote
 * version state, and while such a write runs the shared isProcessingYearData flag makes the remote
 * update listener drop incoming events. Small preferences, such as dialog-seen flags and the
 * active account, live in Settings.
 */
package ui.screens.accountoverview

import androidx.compose.runtime.Immutable
import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.russhwolf.settings.Settings
import common.ImageUploader
import common.R2NetworkError
import data.account.AccountRepositoryApi
import data.account.ResultOf
import data.account.model.Account
import data.account.model.AdditionalContentType
import data.account.model.Directions
import data.account.model.EventReference
import data.account.model.Faq
import data.account.model.YearData
import data.artist.ArtistRepositoryApi
import data.publishedevents.PublishedEventRepositoryApi
import data.user.NetworkException
import data.user.User
import data.user.UserRepositoryApi
import di.AppMode
import di.ContentSource
import di.MultiLogger
import extensions.plus
import extensions.replaceAt
import kotlinx.atomicfu.atomic
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.cancellable
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.DateTimeUnit
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.additional_content_invalid_date_error
import myapplication.shared.generated.resources.additional_content_invalid_title_error
import myapplication.shared.generated.resources.error_generic_message
import myapplication.shared.generated.resources.error_message_guests_app_not_published_error
import myapplication.shared.generated.resources.error_network_generic_message
import myapplication.shared.generated.resources.error_preview_live_app_not_published_error
import myapplication.shared.generated.resources.error_unrecoverable_message
import myapplication.shared.generated.resources.error_uploading_image_message
import org.jetbrains.compose.resources.StringResource
import ui.screens.draftSchedule.editing.ImageType

/**
 * Screen model for account management. Besides the two flows, it keeps the signed-in user, the
 * menu and demo-dialog flags, the year-data save flag and the listener job. Screens observe
 * accountUiStateFlow and errorMessageStateFlow and call the public methods below.
 */
@Immutable
class AccountViewModel(
    internal val appMode: AppMode,
    private val userRepo: UserRepositoryApi,
    internal val accountRepo: AccountRepositoryApi,
    internal val draftArtistRepositoryApi: ArtistRepositoryApi,
    private val publishedEventRepository: PublishedEventRepositoryApi,
    private val settings: Settings,
    internal val logger: MultiLogger,
    private val imageUploader: ImageUploader,
) : ScreenModel {
    /**
     * Read once at construction, so the SignedOut decision in init is based on this snapshot and a
     * later sign-in is not picked up here.
     */
    private val user: User? = userRepo.signedInUser
    /**
     * Starts as SignedIn and is switched to SignedOut by init when no user is present. Screen
     * transitions write through update on this flow, and accountUiStateFlow exposes it read-only.
     */
    internal val _accountUiStateFlow: MutableStateFlow<AccountUiState> = MutableStateFlow(
        AccountUiState.SignedIn
    )
    val accountUiStateFlow: StateFlow<AccountUiState> = _accountUiStateFlow

    /**
     * Null means no snackbar is pending. Each new error replaces the previous message, and
     * clearSnackbarMessage resets it to null.
     */
    internal val _errorMessageStateFlow: MutableStateFlow<SnackbarMessage?> =
        MutableStateFlow(null)
    val errorMessageStateFlow: StateFlow<SnackbarMessage?> = _errorMessageStateFlow

    // Set to 1 while year data is being saved so remote data updates are not processed.
    internal val isProcessingYearData = atomic(0)

    init {
        // A missing user at construction switches straight to SignedOut, after which
        // loadInitialUserAccounts does nothing.
        if (user == null) {
            _accountUiStateFlow.value = AccountUiState.SignedOut
        }
    }

    /**
     * In demo mode the flag comes from Settings and stays false until menuOpenedOnce stores true;
     * in other modes it is always true. Every AccountOpened state built in this class copies it.
     */
    internal var isMenuOpenedOnce = if (appMode is AppMode.Demo)
        settings.getBoolean("isAccountMenuOpenedOnce", false) else
        true

    /**
     * Demo mode reads the stored flag with a default of true, so a fresh install shows the demo
     * dialog until demoDialogSeen writes false. Other modes never show it.
     */
    private var isShowDemoDialog = if (appMode is AppMode.Demo) {
        val dismissedKey = "isShownDemoDialog"
        settings.getBoolean(dismissedKey, true)
    } else false

    // Listens for remote year data updates of the selected event
    private var eventListenerJob: Job? = null

    fun loadInitialUserAccounts() {
        // Loads only while the state is still SignedIn, so a SignedOut start skips the account
        // fetch entirely.
        screenModelScope.launch(Dispatchers.IO) {
            if (accountUiStateFlow.value !is AccountUiState.SignedIn) return@launch
            // The SignedIn check runs before this one-second wait, not after it.
            delay(1000)
            loadUserAccounts()
        }
    }

    /**
     * Fetches the user's accounts and picks the next state: on failure an error screen followed by
     * sign-out, for an empty list NoAccountFound, otherwise the name-sorted list through
     * showAccountList. This is also the recovery path when an updated account or event cannot be
     * found in the list held in memory.
     */
    suspend fun loadUserAccounts() {
        val accounts = accountRepo.getUserAccountList()
        when (accounts) {
            is ResultOf.Failure -> {
                println("Account Fetch Error")
                _errorMessageStateFlow.update { SnackbarMessage(Res.string.error_generic_message) }
                _accountUiStateFlow.update { AccountUiState.ErrorScreen(exception = accounts.exception) }
                // The error screen stays for five seconds before signOut clears the stored account
                // keys and signs out remotely. Because this is a suspend call, the caller's
                // coroutine is held for that whole time.
                delay(5000)
                signOut()
            }

            is ResultOf.Success -> {
                if (accounts.result.isEmpty()) {
                    _accountUiStateFlow.update { AccountUiState.NoAccountFound(isShowDemoDialog, appMode) }
                } else {
                    // Sorting by name keeps the order stable: accounts named "Zed" and "Alpha"
                    // become Alpha then Zed. showAccountList then picks the stored active account,
                    // or the first one.
                    showAccountList(accounts.result.sortedBy { it.accountName })
                }
            }
        }
    }

    /**
     * The demo flag and both stored active-account keys are cleared before the remote call, so
     * they stay cleared even when the remote sign-out fails. Only a successful sign-out moves the
     * UI to SignedOut; a failure logs the error and shows the generic snackbar.
     */
    fun signOut() {
        settings.putBoolean("isDemoOpened", false)
        settings.remove("activeAccount")
        settings.remove("activeManagementAccount")
        screenModelScope.launch(Dispatchers.IO) {
            when (val result = userRepo.signOut()) {
                is ResultOf.Failure -> {
                    _errorMessageStateFlow.update { SnackbarMessage(Res.string.error_generic_message) }
                    logger.e("Sign Out Error", result.exception)
                }
                is ResultOf.Success -> {
                    _accountUiStateFlow.update { AccountUiState.SignedOut }
                }
            }
        }
    }

    /**
     * Only one listener exists at a time: the previous job is cancelled before a new one starts,
     * and showAccountList cancels it when leaving the event screens.
     */
    fun listenForYearDataUpdates(
        accountList: List<Account>,
        accountId: String, yearData: YearData
    ) {
        eventListenerJob?.cancel()
        eventListenerJob = screenModelScope.launch(Dispatchers.IO) {
            // collectLatest drops the handling of an older event when a newer one arrives. Events
            // that arrive while isProcessingYearData is 1 are ignored, so remote data does not
            // replace the screen state while a save is in flight.
            draftArtistRepositoryApi.listenForRemoteEventUpdates(
                accountId,
                yearData,
                ContentSource.Draft
            )
                .cancellable().collectLatest { event ->
                    if (isProcessingYearData.value == 1) return@collectLatest
                    // Only event-scoped states take the new yearData; account lists, forms for new
                    // items and any other state are returned unchanged. EventLoaded also
                    // re-derives isPublished from the account and Settings.
                    _accountUiStateFlow.update { currentState ->
                        when (currentState) {
                            is AccountUiState.EventLoaded -> {
                                // The account stays the one shown. Only yearData and the
                                // published flag follow the update.
                                currentState.copy(
                                    loadedAccount = currentState.loadedAccount,
                                    yearData = event.yearData,
                                    accountList = currentState.accountList,
                                    isPublished = isEventPublished(
                                        currentState.loadedAccount, event.yearData.eventId
                                    )
                                )
                            }

                            is AccountUiState.EditAbout -> {
                                // Each editor keeps its unsaved input in a separate updated field
                                // that this copy leaves untouched, so only the underlying yearData
                                // moves to the remote version.
                                currentState.copy(
                                    loadedAccount = currentState.loadedAccount,
                                    yearData = event.yearData,
                                    accountList = currentState.accountList,
                                )
                            }

                            is AccountUiState.EditAdditionalContent -> {
                                currentState.copy(
                                    loadedAccount = currentState.loadedAccount,
                                    yearData = event.yearData,
                                    accountList = currentState.accountList,
                                )
                            }

                            is AccountUiState.EditDirections -> {
                                currentState.copy(
                                    loadedAccount = currentState.loadedAccount,
                                    yearData = event.yearData,
                                    accountList = currentState.accountList,
                                )
                            }

                            is AccountUiState.EditEvent -> {
                                currentState.copy(
                                    loadedAccount = currentState.loadedAccount,
                                    yearData = event.yearData,
                                    accountList = currentState.accountList,
                                )
                            }

                            is AccountUiState.EditFaq -> {
                                currentState.copy(
                                    loadedAccount = currentState.loadedAccount,
                                    yearData = event.yearData,
                                    accountList = currentState.accountList,
                                )
                            }

                            is AccountUiState.EditMap -> {
                                currentState.copy(
                                    loadedAccount = currentState.loadedAccount,
                                    yearData = event.yearData,
                                    accountList = currentState.accountList,
                                )
                            }

                            is AccountUiState.EditAccountFromEvent -> {
                                currentState.copy(
                                    loadedAccount = currentState.loadedAccount,
                                    yearData = event.yearData,
                                    accountList = currentState.accountList,
                                )
                            }

                            else -> currentState
                        }
                    }
                }
        }
    }

    /**
     * Saves from the account editor opened on the account overview. On success the matching list
     * entry is replaced and the overview reopens; if the id is missing, the whole list is
     * reloaded. Processing states are written as copies of the uiState passed in, not of the
     * flow's current value.
     */
    fun saveAccountDetails(uiState: AccountUiState.EditAccount, accountData: FestivalAccountEditableData) {
        saveAccountDetails(
            account = uiState.loadedAccount,
            accountData = accountData,
            onProcessing = { processingState ->
                _accountUiStateFlow.update { uiState.copy(processingState = processingState) }
            },
            onComplete = { updatedAccount ->
                updateOpenedAccountOrReloadList(updatedAccount, uiState.accountList)
            })
    }

    /**
     * Replaces the list entry whose accountId matches and opens that account. For example, list
     * [A, B] with an updated B gives [A, B'] and AccountOpened(B'). When no entry matches, the
     * error is logged and the accounts are fetched again from the repository.
     */
    private suspend fun updateOpenedAccountOrReloadList(
        newAccount: Account,
        accountList: List<Account>
    ) {
        val index = accountList.indexOfFirst { it.accountId == newAccount.accountId }
        if (index != -1) {
            val newAccountList =
                accountList.toMutableList().replaceAt(index, newAccount)
            _accountUiStateFlow.update {
                AccountUiState.AccountOpened(
                    newAccount,
                    newAccountList,
                    appMode,
                    isMenuOpenedOnce
                )
            }
        } else {
            logger.e(
                "updateAccountListOrReload error",
                IllegalStateException("Updated Account Not Found In List")
            )
            loadUserAccounts()
        }
    }

    /**
     * Variant for the account editor opened from an event screen. After a successful save the user
     * stays in the editor with the saved account, and the account list is updated by id.
     */
    fun saveAccountDetails(
        uiState: AccountUiState.EditAccountFromEvent,
        accountData: FestivalAccountEditableData
    ) {
        saveAccountDetails(
            account = uiState.loadedAccount,
            accountData = accountData,
            onProcessing = { processingState ->
                _accountUiStateFlow.update { uiState.copy(processingState = processingState) }
            },
            onComplete = { updatedAccount  ->
                _accountUiStateFlow.update {
                    // The editor stays open with the saved account, also in the account list.
                    uiState.copy(
                        loadedAccount = updatedAccount,
                        accountList = uiState.accountList.map { if (it.accountId == updatedAccount.accountId) updatedAccount else it },
                    )
                }
            })
    }

    /**
     * Shared save path for both account editors. The order is: mark Processing, resolve both image
     * URLs, then write the account. onProcessing is called back with NotProcessing only on
     * failure; on success onComplete replaces the state instead.
     */
    private fun saveAccountDetails(
        account: Account,
        accountData: FestivalAccountEditableData,
        onProcessing: suspend (ProcessingState) -> Unit,
        onComplete: suspend (Account) -> Unit
    ) {
        screenModelScope.launch(Dispatchers.IO) {
            onProcessing(ProcessingState.Processing)
            // Newly picked images are uploaded first. A failed upload saves nothing.
            val bannerUrl = accountImageUrl(account, accountData.banner)
            // Both images are resolved before the null check, so a failed banner upload still
            // attempts the icon upload. If both fail, the icon's error is the snackbar that
            // remains.
            val iconUrl = accountImageUrl(account, accountData.icon)
            if (bannerUrl == null || iconUrl == null) {
                onProcessing(ProcessingState.NotProcessing)
                return@launch
            }
            // Blank social links are dropped, for example ["", "x", " "] becomes ["x"]. An image
            // set to None arrives as an empty URL string from accountImageUrl.
            val updatedAccount =
                account.copy(
                    accountName = accountData.accountName,
                    websiteUrl = accountData.websiteUrl,
                    supportEmail = accountData.supportEmail,
                    storeUrl = accountData.storeUrl,
                    socialList = accountData.socialLinks.filter { it.isNotBlank() },
                    bannerImageUrl = bannerUrl,
                    iconImageUrl = iconUrl,
                )
            // The account is written only after both images resolved. On failure the form stays
            // open with processing cleared and the generic error shown.
            when (val result = accountRepo.editAccount(updatedAccount, null)) {
                is ResultOf.Failure -> {
                    _errorMessageStateFlow.update { SnackbarMessage(Res.string.error_generic_message) }
                    onProcessing(ProcessingState.NotProcessing)
                    logger.e("account update", result.exception)
                }
                is ResultOf.Success -> {
                    onComplete(updatedAccount)

                }
            }
        }
    }

    /**
     * The stored URL of an account image: a picked file is uploaded under the account, None
     * clears it. Null when the upload failed; the snackbar then says so.
     */
    private suspend fun accountImageUrl(account: Account, image: ImageType): String? = when (image) {
        is ImageType.URL -> image.url
        ImageType.None -> ""
        is ImageType.File -> when (val result = imageUploader.uploadImage(image, account.accountId, "account")) {
            is ResultOf.Success -> result.result
            is ResultOf.Failure -> {
                logger.e("account image upload", result.exception)
                _errorMessageStateFlow.update {
                    SnackbarMessage(Res.string.error_uploading_image_message, getImageUploadErrorCode(result.exception))
                }
                // Null tells saveAccountDetails to abort the whole save. The snackbar carries the
                // R2 error code as text, or an empty string for other exceptions.
                null
            }
        }
    }

    /**
     * Marks the add-account form as Processing before the save coroutine starts, so the UI
     * reflects it at once.
     */
    fun addFestival(uiState: AccountUiState.AddNewAccount, festival: FestivalCreationData) {
        _accountUiStateFlow.update {
            uiState.copy(
                processingState = ProcessingState.Processing
            )
        }
        // The extension keys the year data to the account's first event and opens the new
        // account in the sorted list.
        screenModelScope.launch(Dispatchers.IO) {
            addFestival(festival, uiState)
        }
    }

    /**
     * The when needs no else branch, so these are the only two AddEditEventType cases and every
     * event form submits through here.
     */
    fun addEditEvent(uiState: AddEditEventType, festival: FestivalCreationData) {
        when (uiState) {
            is AccountUiState.AddNewEvent -> addEvent(uiState, festival)
            is AccountUiState.EditEvent -> updateEvent(uiState, festival)
        }
    }

    /**
     * Builds the new year data and an unpublished EventReference whose start and end are the first
     * and last dates, appends the reference to the account's event list, then writes both in one
     * repository call. dateList must not be empty, because first() and last() throw on an empty
     * list.
     */
    private fun addEvent(uiState: AccountUiState.AddNewEvent, festival: FestivalCreationData) {
        _accountUiStateFlow.update { uiState.copy(processingState = ProcessingState.Processing) }
        val newYearData = festival.toYearData(null)
        val updateEventList = uiState.loadedAccount.eventList.toMutableList().apply {
            add(
                EventReference(
                    eventId = newYearData.eventId,
                    startDate = newYearData.dateList.first(),
                    endDate = newYearData.dateList.last(),
                    timeZoneId = newYearData.eventTimeZone,
                    isPublished = false
                )
            )
        }
        val updatedAccount =
            uiState.loadedAccount.copy(
                eventList = updateEventList
            )
        screenModelScope.launch(Dispatchers.IO) {
            // On success the account overview reopens with the new event in its list. On failure
            // the form stays open with processing cleared, and nothing changes locally.
            when (val result = accountRepo.addEventToAccount(updatedAccount, newYearData)) {
                is ResultOf.Failure -> {
                    logger.e("addEvent Error", result.exception)
                    _errorMessageStateFlow.update { SnackbarMessage(Res.string.error_generic_message) }
                    _accountUiStateFlow.update { uiState.copy(processingState = ProcessingState.NotProcessing) }
                    println("Error Adding Event!")
                }

                is ResultOf.Success -> {
                    updateOpenedAccountOrReloadList(updatedAccount, uiState.accountList)
                }
            }
        }
    }

    /**
     * // Need to update the following
     * //YearData - for DATE RANGE
     * //Account - for DATE RANGE therefore update the EventReference
     */
    private fun updateEvent(uiState: AccountUiState.EditEvent, festival: FestivalCreationData) {
        val yearData = festival.updateYearData(uiState.yearData)
        // The reference stored in the account is preferred. The one carried by the screen state is
        // used only when the account has no entry with this event id.
        val oldEventReference =
            uiState.loadedAccount.eventList.firstOrNull { eventReference -> eventReference.eventId == yearData.eventId }
                ?: uiState.eventReference
        val eventReference =
            festival.updateEventReference(oldEventReference, uiState.yearData)

        // check previous dates of the events
        val eventIndex =
            uiState.loadedAccount.eventList.indexOfFirst { it.eventId == yearData.eventId }
        // These are the earliest and latest performance times supplied by the edit state. Either
        // may be null.
        val lastEvent = uiState.lastEvent
        val earliestEvent = uiState.earliestEvent
        // The range check runs only when the event has performances that are not deleted.
        // Without any, editEvent leaves both bounds null and the dates are saved unchecked.
        if (lastEvent != null && earliestEvent != null) {
            // The range runs from the first date to the last date plus 24 hours, because the plus
            // call binds tighter than the range operator. For example, a festival whose last date
            // is the 12th at midnight accepts performances until the 13th at midnight, while one
            // on the day before the first date marks the dates invalid.
            val festivalDateRange = yearData.dateList.first()..yearData.dateList.last()
                .plus(24, DateTimeUnit.HOUR)
            val isLastEventInRange = festivalDateRange.contains(lastEvent)
            val isFirstEventInRange = festivalDateRange.contains(earliestEvent)
            println("isFirstEventInRange: $isFirstEventInRange   isLastEventInRange: $isLastEventInRange")
            // If either bound falls outside the range, the form shows the invalid-dates dialog and
            // nothing is saved; invalidDateDialogDismissed clears the flag.
            if (!isLastEventInRange || !isFirstEventInRange) {
                _accountUiStateFlow.update { uiState.copy(isChosenDatesInvalid = true) }
                return
            }
        }

        // eventIndex was taken from the account's own event list. An event missing there cannot be
        // replaced, so the else branch reports an unrecoverable error and reloads all accounts.
        if (eventIndex != -1) {
            val updatedAccount =
                uiState.loadedAccount.copy(
                    eventList = uiState.loadedAccount.eventList.toMutableList()
                        .replaceAt(eventIndex, eventReference)
                )
            _accountUiStateFlow.update { uiState.copy(processingState = ProcessingState.Processing) }
            // Version bump: the remote version state is read (for example yearDataVersion 4), and
            // version 5 is written into both the version state and the year data, in the same
            // updateEvent call that also writes the account.
            screenModelScope.launch(Dispatchers.IO) {

                // Get the remote current version state.
                val remoteCurrentVersionState =
                    draftArtistRepositoryApi.getRemoteCurrentVersionState(
                        ContentSource.Draft,
                        uiState.loadedAccount.accountId,
                        yearData.eventId
                    )
                if (remoteCurrentVersionState is ResultOf.Failure) {
                    logger.e("updateEvent Error", remoteCurrentVersionState.exception)
                    _errorMessageStateFlow.update { SnackbarMessage(Res.string.error_generic_message) }
                    _accountUiStateFlow.update { uiState.copy(processingState = ProcessingState.NotProcessing) }
                    return@launch
                }
                val currentVersionState =
                    (remoteCurrentVersionState as ResultOf.Success).result
                val nextVersion = currentVersionState.yearDataVersion + 1

                val newCurrentVersion =
                    currentVersionState.copy(
                        yearDataVersion = nextVersion
                    )

                val newYearData =
                    yearData.copy(
                        version = nextVersion
                    )
                // From here until the local version state is stored, the listener ignores incoming
                // remote events. The failure branch clears the flag before returning.
                isProcessingYearData.getAndSet(1)
                when (val result = accountRepo.updateEvent(
                    newCurrentVersion,
                    updatedAccount, newYearData
                )) {
                    is ResultOf.Failure -> {
                        isProcessingYearData.getAndSet(0)
                        _errorMessageStateFlow.update { SnackbarMessage(Res.string.error_generic_message) }
                        _accountUiStateFlow.update { uiState.copy(processingState = ProcessingState.NotProcessing) }
                        logger.e("updateEvent Error", result.exception)
                        return@launch
                    }

                    is ResultOf.Success -> {
                    }
                }
                // The local version state is stored only after the remote write succeeded, and the
                // listener flag is cleared after that.
                draftArtistRepositoryApi.updateCurrentVersionState(newCurrentVersion)
                isProcessingYearData.getAndSet(0)
                val indexOfAccount =
                    uiState.accountList.indexOfFirst { account -> account.accountId == updatedAccount.accountId }
                // If the account is missing from the in-memory list, the method falls back to a
                // full reload instead of opening the overview.
                if (indexOfAccount == -1) {
                    loadUserAccounts()
                } else {
                    val list: MutableList<Account> =
                        uiState.accountList.toMutableList().replaceAt(indexOfAccount, updatedAccount)
                    // Returns to EventLoaded with the new account, the patched list, the new
                    // reference and the versioned year data; returnToOverview recomputes
                    // isPublished.
                    returnToOverview(
                        uiState.copy(
                            loadedAccount = updatedAccount,
                            accountList = list,
                            eventReference = eventReference,
                            yearData = newYearData
                        )
                    )
                }
            }
        } else {
            // Reached when the edited event id is not in the account's event list. The user sees
            // the unrecoverable-error message, and the account list is fetched again.
            logger.e("UpdateEvent Error", IllegalStateException("Event Not Found In Account List"))
            _errorMessageStateFlow.update { SnackbarMessage(Res.string.error_unrecoverable_message) }
            screenModelScope.launch(Dispatchers.IO) {
                loadUserAccounts()
            }
            return
        }
    }

    /**
     * Opens the add-account form with the current list. It keeps the loaded account, which may be
     * null, so returnToLoadedAccount can go back to it.
     */
    fun addNewAccount(accountManagement: AccountManagement, loadedAccount: Account?) {
        _accountUiStateFlow.update {
            AccountUiState.AddNewAccount(
                accountList = accountManagement.accountList,
                processingState = ProcessingState.NotProcessing,
                loadedAccount = loadedAccount,
                appMode = appMode
            )
        }
    }

    /**
     * lastEvent is null when the account has no events yet.
     */
    fun addNewEvent(account: Account, accountList: List<Account>) {
        val lastEvent = account.eventList.lastOrNull()
        screenModelScope.launch(Dispatchers.IO) {
            // The extension prefills the form from the last event's draft year data.
            addNewEvent(lastEvent, account, accountList)
        }
    }

    /**
     * Loads the draft year data for a chosen event. The local version state is read first and
     * passed to the remote fetch; then the update listener starts and the event overview opens. On
     * failure only a snackbar is shown and the current screen stays. Network errors get their own
     * message and are not logged.
     */
    fun eventSelected(
        account: Account,
        accountList: List<Account>,
        eventReference: EventReference
    ) {
        screenModelScope.launch(Dispatchers.IO) {

            val accountId = account.accountId
            val eventId = eventReference.eventId
            val currentVersionState =
                draftArtistRepositoryApi.getCurrentVersionState(
                    ContentSource.Draft,
                    eventReference.eventId
                )

            when (val result =
                accountRepo.getRemoteYearData(
                    ContentSource.Draft,
                    accountId, eventId, currentVersionState
                )) {
                is ResultOf.Failure -> {
                    if (result.exception is NetworkException) {
                        _errorMessageStateFlow.update { SnackbarMessage(Res.string.error_network_generic_message) }
                    } else {
                        logger.e("eventSelected error", result.exception)
                        _errorMessageStateFlow.update { SnackbarMessage(Res.string.error_generic_message) }
                    }
                }

                is ResultOf.Success -> {
                    // The listener starts before the state changes to EventLoaded, and it cancels
                    // any listener left from a previous event.
                    listenForYearDataUpdates(
                        accountList = accountList, accountId = account.accountId, yearData = result.result
                    )
                    _accountUiStateFlow.update {
                        AccountUiState.EventLoaded(
                            yearData = result.result,
                            eventReference = eventReference,
                            loadedAccount = account,
                            accountList = accountList,
                            isPublished = isEventPublished(account, result.result.eventId),
                            appMode = appMode,
                        )
                    }
                }
            }
        }
    }


    /**
     * Only the dialog flag is cleared. The edited dates stay in the copied state, so the user can
     * correct them.
     */
    fun invalidDateDialogDismissed(uiState: AccountUiState.EditEvent) {
        _accountUiStateFlow.update { uiState.copy(isChosenDatesInvalid = false) }
    }


    /**
     * The kind of map picked decides the path: a new file is uploaded, None clears the URL, and an
     * unchanged URL returns to the overview without any write. Processing is shown only for the
     * two cases that write.
     */
    fun saveMap(uiState: AccountUiState.EditMap) {
        if (uiState.updatedMap !is ImageType.URL) {
            _accountUiStateFlow.update { uiState.copy(processingState = ProcessingState.Processing) }
        }
        screenModelScope.launch(Dispatchers.IO) {
            when (val currentMap = uiState.updatedMap) {
                is ImageType.File -> {
                    uploadMap(uiState, currentMap)
                }

                ImageType.None -> {
                    clearMap(uiState)
                }

                is ImageType.URL -> {
                    logger.i("saveMap Called. Image Unchanged, Aborting")
                    returnToOverview(uiState)
                }
            }
        }
    }

    /**
     * Clears the map by writing a null map URL through the versioned year-data update, then
     * returns to the overview on success.
     */
    private suspend fun clearMap(uiState: AccountUiState.EditMap) {
        updateYearData(
            account = uiState.loadedAccount,
            yearData = uiState.yearData.copy(mapUrl = null),
            onProcessingChanged = { processingState ->
                _accountUiStateFlow.update { uiState.copy(processingState = processingState) }
            },
            onError = { logger.e("saveMap errror", it) },
            onComplete = { yearData ->
                returnToOverview(uiState.copy(yearData = yearData))
            })
    }

    /**
     * Uploads the file with the event id as the third argument, where account images pass
     * "account", then stores the returned URL as the map. A failed upload stops before any year
     * data is written and clears processing.
     */
    private suspend fun uploadMap(uiState: AccountUiState.EditMap, newMap: ImageType.File) {
        val accountId = uiState.loadedAccount.accountId
        val eventId = uiState.yearData.eventId
        val urlResult = imageUploader.uploadImage(newMap, accountId, eventId)
        if (urlResult is ResultOf.Failure) {
            logger.e("saveMap upload image error", urlResult.exception)
            _accountUiStateFlow.update { uiState.copy(processingState = ProcessingState.NotProcessing) }
            _errorMessageStateFlow.update {
                SnackbarMessage(
                    Res.string.error_uploading_image_message,
                    getImageUploadErrorCode(urlResult.exception)
                )
            }
            return
        }
        updateYearData(
            account = uiState.loadedAccount,
            yearData = uiState.yearData.copy(mapUrl = (urlResult as ResultOf.Success).result),
            onProcessingChanged = { processingState ->
                _accountUiStateFlow.update { uiState.copy(processingState = processingState) }
            },
            onError = { logger.e("saveMap errror", it) },
            onComplete = { yearData ->
                returnToOverview(uiState.copy(yearData = yearData))
            })
    }

    /**
     * Shared versioned write for the year-data editors. It reads the remote version state and
     * writes the year data and the state with version plus one, so remote 7 gives 8 on both. The
     * write is bracketed with isProcessingYearData. Errors reset processing and show the generic
     * snackbar; success is handed to onComplete, which leaves Processing by replacing the state.
     */
    private suspend fun updateYearData(
        account: Account,
        yearData: YearData,
        onProcessingChanged: suspend (ProcessingState) -> Unit,
        onError: suspend (Exception) -> Unit,
        onComplete: suspend (YearData) -> Unit,
    ) {
        val currentVersionState =
            draftArtistRepositoryApi.getRemoteCurrentVersionState(
                ContentSource.Draft,
                account.accountId,
                yearData.eventId
            )
        // A failed version read aborts before any write, and onError is not called for it.
        if (currentVersionState is ResultOf.Failure) {
            _errorMessageStateFlow.update { SnackbarMessage(Res.string.error_generic_message) }
            onProcessingChanged(ProcessingState.NotProcessing)
            return
        }
        val updatedCurrentState = (currentVersionState as ResultOf.Success).result
        val nextVersion = updatedCurrentState.yearDataVersion + 1
        isProcessingYearData.getAndSet(1)
        val result = accountRepo.updateYearData(
            contentSource = ContentSource.Draft,
            account = account,
            yearData.copy(
                version = nextVersion
            ),
            updatedCurrentState.copy(
                yearDataVersion = nextVersion
            )
        )
        // The flag is cleared before the result is inspected, so the listener resumes on both
        // success and failure.
        isProcessingYearData.getAndSet(0)
        when (result) {
            is ResultOf.Failure -> {
                onError(result.exception)
                _errorMessageStateFlow.update { SnackbarMessage(Res.string.error_generic_message) }
                onProcessingChanged(ProcessingState.NotProcessing)
                return
            }

            is ResultOf.Success -> {
                onComplete(yearData)
            }
        }
    }


    /**
     * Equality with the stored list is checked before blank entries are removed, so a list that
     * differs only by an added blank entry still goes through a save, which then writes the same
     * entries.
     */
    fun saveFaq(uiState: AccountUiState.EditFaq, newFaq: List<Faq>) {
        if (newFaq == uiState.yearData.faqList) {
            logger.i("saveFaq - Nothing Changed, Aborting Save")
            returnToOverview(uiState)
            return
        }
        _accountUiStateFlow.update { uiState.copy(processingState = ProcessingState.Processing) }
        // remove blank entries
        val faqListWithNoBlanks =
            newFaq.filter { it.answer.isNotBlank() && it.question.isNotBlank() }
        // The filter above keeps an entry only when both its question and its answer are
        // non-blank, so a question with an empty answer is dropped on save.
        screenModelScope.launch(Dispatchers.IO) {
            updateYearData(
                account = uiState.loadedAccount,
                yearData = uiState.yearData.copy(faqList = faqListWithNoBlanks),
                onProcessingChanged = { processingState ->
                    _accountUiStateFlow.update { uiState.copy(processingState = processingState) }
                },
                onError = { logger.e("saveFaq errror", it) },
                onComplete = { yearData ->
                    returnToOverview(uiState.copy(yearData = yearData))
                })
        }
    }

    /**
     * Directions may be null. A null that matches the stored value returns without saving, while a
     * change to null clears the stored directions.
     */
    fun saveDirections(uiState: AccountUiState.EditDirections, newDirections: Directions?) {
        if (newDirections == uiState.yearData.directions) {
            logger.i("saveFaq - Nothing Changed, Aborting Save")
            returnToOverview(uiState)
            return
        }
        _accountUiStateFlow.update { uiState.copy(processingState = ProcessingState.Processing) }
        screenModelScope.launch(Dispatchers.IO) {
            updateYearData(
                account = uiState.loadedAccount,
                yearData = uiState.yearData.copy(directions = newDirections),
                onProcessingChanged = { processingState ->
                    _accountUiStateFlow.update { uiState.copy(processingState = processingState) }
                },
                onError = { logger.e("saveFaq errror", it) },
                onComplete = { yearData ->
                    returnToOverview(uiState.copy(yearData = yearData))
                })
        }
    }

    /**
     * The trimmed text is both compared and saved, so "Hello " against a stored "Hello" counts as
     * unchanged and returns without writing.
     */
    fun saveAbout(uiState: AccountUiState.EditAbout, about: String) {
        val oldAbout = uiState.yearData.about
        if (about.trim() == oldAbout) {
            logger.i("saveAbout - Nothing Changed, Aborting Save")
            returnToOverview(uiState)
            return
        }
        _accountUiStateFlow.update { uiState.copy(processingState = ProcessingState.Processing) }
        screenModelScope.launch(Dispatchers.IO) {
            updateYearData(
                account = uiState.loadedAccount,
                yearData = uiState.yearData.copy(about = about.trim()),
                onProcessingChanged = { processingState ->
                    _accountUiStateFlow.update { uiState.copy(processingState = processingState) }
                },
                onError = { logger.e("saveAbout errror", it) },
                onComplete = { yearData ->
                    returnToOverview(uiState.copy(yearData = yearData))
                })
        }
    }


    /**
     * Validation runs before any state change, so an invalid list only shows a snackbar and leaves
     * the editor as it is.
     */
    fun saveAdditionalContent(
        uiState: AccountUiState.EditAdditionalContent,
        additionalContentList: List<AdditionalContentType>
    ) {
        // Clean data, remove empty blank entries
        val additionalContentCleaned = additionalContentList.map {
            // Header and content pairs where both parts are blank are dropped; a pair with only a
            // header or only content is kept. Web pages pass through unchanged.
            when (it) {
                is AdditionalContentType.AdditionalContent -> {
                    it.copy(
                        additionalContent = it.additionalContent.mapNotNull { headerContent ->
                            if (headerContent.content.isNotBlank() || headerContent.header.isNotBlank()) {
                                headerContent
                            } else null
                        }
                    )
                }

                is AdditionalContentType.AdditionalContentWeb -> {
                    it
                }
            }
        }
        // check for empty entries
        val contentEmptyCheck = additionalContentCleaned.map { screen ->
            when (screen) {
                is AdditionalContentType.AdditionalContent -> screen.isContentEmpty()
                is AdditionalContentType.AdditionalContentWeb -> screen.url.isBlank()
            }
        }
        // A page left empty after cleaning, or a web page with a blank URL, blocks the save. This
        // check runs before the title check, so a page that fails both shows only this message.
        if (contentEmptyCheck.contains(true)) {
            _errorMessageStateFlow.update { SnackbarMessage(Res.string.additional_content_invalid_date_error) }
            return
        }
        val noTitleCheck = additionalContentCleaned.firstOrNull { screen ->
            val title = screen.screenTitle
            title.isBlank()
        }
        // Any page with a blank title blocks the save, even when its content is filled.
        if (noTitleCheck != null) {
            _errorMessageStateFlow.update { SnackbarMessage(Res.string.additional_content_invalid_title_error) }
            return
        }
        _accountUiStateFlow.update { uiState.copy(processingState = ProcessingState.Processing) }
        screenModelScope.launch(Dispatchers.IO) {
            updateYearData(
                account = uiState.loadedAccount,
                yearData = uiState.yearData.copy(additionalContentList = additionalContentCleaned),
                onProcessingChanged = { processingState ->
                    _accountUiStateFlow.update { uiState.copy(processingState = processingState) }
                },
                onError = { logger.e("saveAbout errror", it) },
                onComplete = { yearData ->
                    returnToOverview(uiState.copy(yearData = yearData))
                })
        }
    }

    /**
     * The account's own reference wins when it says published. Otherwise the per-event Settings
     * key decides, defaulting to false; for event id "abc" the key is "isPublishedabc". An event
     * missing from the account also falls through to Settings.
     */
    fun isEventPublished(account: Account, eventId: String): Boolean {
        // Falls back to the locally stored published flag
        val isPublished =
            account.eventList.firstOrNull { it.eventId == eventId }?.isPublished ?: false
        return if (isPublished) {
            true
        } else {
            settings.getBoolean("isPublished$eventId", false)
        }
    }

    /**
     * Gives the R2 error's code as text for the upload snackbar, so code 7 becomes "7". Any other
     * exception gives an empty string.
     */
    fun getImageUploadErrorCode(error: Exception): String {
        return if (error is R2NetworkError) {
            "${error.code}"
        } else ""
    }

    fun editEvent(
        account: Account, yearData: YearData,
        eventReference: EventReference, accountList: List<Account>,
    ) {
        screenModelScope.launch(Dispatchers.IO) {
            // The extension reads the range and stage keys from the non-deleted draft
            // performances. With none, both bounds are null, which disables the range check in
            // updateEvent.
            editEvent(account, eventReference, yearData, accountList)
        }
    }

    /**
     * This overload is used from the account overview, and its saveAccountDetails variant returns
     * there. The EventLoadedData overload below keeps the user in the editor after saving.
     */
    fun editAccount(uiState: AccountUiState.AccountOpened) {
        _accountUiStateFlow.update { AccountUiState.EditAccount.fromUiState(uiState) }
    }

    fun editAccount(uiState: EventLoadedData) {
        _accountUiStateFlow.update { AccountUiState.EditAccountFromEvent.fromEventData(uiState) }
    }

    fun editMap(uiState: EventLoadedData) {
        _accountUiStateFlow.update { AccountUiState.EditMap.fromEventData(uiState) }
    }

    /**
     * The first-time dialog flag defaults to true and is turned off for good by
     * firstTimeAdditionalContentDialogSeen.
     */
    fun editAdditionalContent(uiState: EventLoadedData) {
        val dismissedKey = "isShowFirstTimeAdditionalContentDialog"
        val isShowFirstTimeAdditionalContentDialog = settings.getBoolean(dismissedKey, true)
        _accountUiStateFlow.update {
            AccountUiState.EditAdditionalContent.fromEventData(
                uiState,
                isShowFirstTimeAdditionalContentDialog
            )
        }
    }

    /**
     * Goes back through showAccountList, which reopens the stored active account. That is not
     * necessarily the account the event was being added to.
     */
    fun exitAddNewEvent(uiState: AccountUiState.AddNewEvent) {
        showAccountList(uiState.accountList)
    }

    /**
     * Discards unsaved form data and reopens the account the editor was started with.
     */
    fun exitEditAccount(uiState: AccountUiState.EditAccount) {
        _accountUiStateFlow.update {
            AccountUiState.AccountOpened(
                uiState.loadedAccount,
                uiState.accountList,
                appMode,
                isMenuOpenedOnce
            )
        }
    }

    /**
     * Leaving the event screens stops the remote listener. The stored active account is reopened
     * when it is in the list, otherwise the first account, so a stored "b" with list [a, b] opens
     * b, and a stored "c" opens a. The list must not be empty, because first() throws on an empty
     * list.
     */
    fun showAccountList(accountList: List<Account>) {
        eventListenerJob?.cancel()
        val activeAccount = settings.getStringOrNull("activeManagementAccount")
        val foundAccount = accountList.firstOrNull { it.accountId == activeAccount }
        val activeState = if (foundAccount == null) {
            AccountUiState.AccountOpened(
                accountList.first(), accountList,
                appMode, isMenuOpenedOnce
            )
        } else {
            AccountUiState.AccountOpened(
                foundAccount, accountList,
                appMode, isMenuOpenedOnce
            )
        }
        _accountUiStateFlow.update { activeState }
    }

    /**
     * The live app opens only for a published event, carrying whether the single-stage warning was
     * already seen. Otherwise a snackbar names the account.
     */
    fun openLiveApp(uiState: EventLoadedData) {
        val isPublished = isEventPublished(uiState.loadedAccount, uiState.yearData.eventId)
        val isSeenSingleStageWarning = settings.getBoolean(
            "isSeenSingleStageWarning",
            false
        )
        if (isPublished) {
            _accountUiStateFlow.update {
                AccountUiState.OpenLiveApp.fromEventData(uiState, isSeenSingleStageWarning)
            }
        } else {
            _errorMessageStateFlow.update {
                SnackbarMessage(
                    Res.string.error_preview_live_app_not_published_error,
                    uiState.loadedAccount.accountName
                )
            }
        }
    }

    /**
     * There is no publish check here, so the publishing screen opens for unpublished events too.
     */
    fun openDraftLineupPublishing(uiState: EventLoadedData) {
        _accountUiStateFlow.update {
            AccountUiState.DraftLineupPublishing.fromEventData(uiState)
        }
    }

    /**
     * Uses the same published gate as openLiveApp, with the guests-specific message.
     */
    fun messageGuests(uiState: EventLoadedData) {
        val isPublished = isEventPublished(uiState.loadedAccount, uiState.yearData.eventId)
        if (isPublished) {
            _accountUiStateFlow.update {
                AccountUiState.MessageGuests.fromEventData(uiState)
            }
        } else {
            _errorMessageStateFlow.update {
                SnackbarMessage(
                    Res.string.error_message_guests_app_not_published_error,
                    uiState.loadedAccount.accountName
                )
            }
        }
    }

    /**
     * The draft preview has no published gate. Like the live app, it carries the stored
     * single-stage warning flag.
     */
    fun previewDraftApp(uiState: EventLoadedData) {
        val isSeenSingleStageWarning = settings.getBoolean(
            "isSeenSingleStageWarning",
            false
        )
        _accountUiStateFlow.update {
            AccountUiState.PreviewDraftApp.fromEventData(uiState, isSeenSingleStageWarning)
        }
    }

    /**
     * Common exit from the event editors and views. It rebuilds EventLoaded from any event-scoped
     * state and re-derives isPublished, so a publish recorded in Settings shows up.
     */
    fun returnToOverview(uiState: EventLoadedData) {
        val isPublished = isEventPublished(uiState.loadedAccount, uiState.yearData.eventId)
        _accountUiStateFlow.update {
            AccountUiState.EventLoaded.fromEventData(uiState, isPublished, appMode)
        }
    }

    fun editFaq(uiState: EventLoadedData) {
        _accountUiStateFlow.update {
            AccountUiState.EditFaq.fromEventData(uiState)
        }
    }

    /**
     * Stores the chosen account id so showAccountList reopens this account after later reloads.
     */
    fun openAccount(uiState: AccountManagement, account: Account) {
        settings.putString("activeManagementAccount", account.accountId)
        _accountUiStateFlow.update {
            AccountUiState.AccountOpened(
                loadedAccount = account,
                accountList = uiState.accountList,
                appMode = appMode,
                isMenuOpenedOnce = isMenuOpenedOnce
            )
        }
    }

    /**
     * From an event screen this goes back one level, to the opened account.
     */
    fun returnToAccountList(uiState: EventLoadedData) {
        _accountUiStateFlow.update {
            AccountUiState.AccountOpened(
                loadedAccount = uiState.loadedAccount,
                accountList = uiState.accountList,
                appMode = appMode,
                isMenuOpenedOnce = isMenuOpenedOnce
            )
        }
    }

    /**
     * From the opened account this goes one level further, to the account list.
     */
    fun returnToAccountList(uiState: AccountUiState.AccountOpened) {
        _accountUiStateFlow.update {
            AccountUiState.AccountListLoaded(
                accountList = uiState.accountList,
                loadedAccount = uiState.loadedAccount,
                appMode = appMode,
            )
        }
    }

    fun editDirections(uiState: EventLoadedData) {
        _accountUiStateFlow.update {
            AccountUiState.EditDirections.fromEventData(uiState)
        }
    }

    /**
     * Cancel path of the add-account form. With no accounts at all, the empty state returns;
     * otherwise the account the form was opened from, or the first in the list if there was none.
     */
    fun returnToLoadedAccount(uiState: AccountUiState.AddNewAccount) {
        if (uiState.accountList.isEmpty()) {
            _accountUiStateFlow.update { AccountUiState.NoAccountFound(isShowDemoDialog, appMode) }
        } else {
            val account = uiState.loadedAccount ?: uiState.accountList.first()
            _accountUiStateFlow.update {
                AccountUiState.AccountOpened(
                    account,
                    uiState.accountList,
                    appMode,
                    isMenuOpenedOnce
                )
            }
        }
    }

    fun editAbout(uiState: EventLoadedData) {
        _accountUiStateFlow.update {
            AccountUiState.EditAbout.fromEventData(uiState)
        }
    }

    /**
     * Resets the snackbar flow to null, the no-message state.
     */
    fun clearSnackbarMessage() {
        _errorMessageStateFlow.update {
            null
        }
    }

    /**
     * Show the given error message to the user.
     * @param errorMessage String resource of the error message
     */
    fun showError(errorMessage: StringResource) {
        _errorMessageStateFlow.update {
            SnackbarMessage(errorMessage)
        }
    }

    /**
     * Show the given error message to the user.
     * @param errorMessage String resource of the error message
     * @param insertedText Text to be inserted into the error message
     */
    fun showError(errorMessage: StringResource, insertedText: String) {
        _errorMessageStateFlow.update {
            SnackbarMessage(errorMessage, insertedText)
        }
    }

    /**
     * Writes false to the same key that editAdditionalContent reads with a default of true, so the
     * dialog appears only until it is first dismissed.
     */
    fun firstTimeAdditionalContentDialogSeen(uiState: AccountUiState.EditAdditionalContent) {
        val dismissedKey = "isShowFirstTimeAdditionalContentDialog"
        // set flag in preferences so not shown again
        settings.putBoolean(dismissedKey, false)
        _accountUiStateFlow.update {
            uiState.copy(isShowFirstTimeDialog = false)
        }
    }

    override fun onDispose() {
        super.onDispose()
    }

    /**
     * This and the other change handlers below only copy the edited value into the given state.
     * Nothing is saved until the matching save method runs.
     */
    fun aboutTextChanged(uiState: AccountUiState.EditAbout, text: String) {
        _accountUiStateFlow.update { uiState.copy(updatedAboutText = text) }
    }

    fun updateDirections(uiState: AccountUiState.EditDirections, newDirections: Directions) {
        _accountUiStateFlow.update { uiState.copy(updatedDirections = newDirections) }
    }

    fun updateFaqList(uiState: AccountUiState.EditFaq, updateFaqList: List<Faq>) {
        _accountUiStateFlow.update { uiState.copy(updatedFaqList = updateFaqList) }
    }

    fun updateMap(uiState: AccountUiState.EditMap, imageType: ImageType) {
        _accountUiStateFlow.update { uiState.copy(updatedMap = imageType) }
    }

    fun updateAdditionalContent(uiState: AccountUiState.EditAdditionalContent, updatedAdditionalContentList: List<AdditionalContentType>) {
        _accountUiStateFlow.update { uiState.copy(updatedAdditionalContent = updatedAdditionalContentList) }
    }

    /**
     * Unlike the other handlers, this reads the flow's current value. When the screen is no longer
     * the additional-content editor, the page change is ignored.
     */
    fun updateAdditionalPage(page: Int) {
        val currentState = (_accountUiStateFlow.value as? AccountUiState.EditAdditionalContent) ?: return
        _accountUiStateFlow.update {
            currentState.copy(pagerPage = page)
        }
    }

    /**
     * Both AddEditEventType cases keep their form data in updatedEventData, so the when only picks
     * the right copy method.
     */
    fun updateEventData(uiState: AddEditEventType, festivalCreationData: FestivalCreationData) {
        val updatedState = when(uiState) {
            is AccountUiState.AddNewEvent -> {
                uiState.copy(updatedEventData = festivalCreationData)
            }
            is AccountUiState.EditEvent -> {
                uiState.copy(updatedEventData = festivalCreationData)
            }
        }
        _accountUiStateFlow.update { updatedState }
    }

    fun updateNewAccountData(
        uiState: AccountUiState.AddNewAccount,
        festivalCreationData: FestivalCreationData
    ) {
        _accountUiStateFlow.update {
            uiState.copy(
                updatedEventData = festivalCreationData
            )
        }
    }

    fun updateAccountDetails(uiState: AccountUiState.EditAccount, data: FestivalAccountEditableData) {
        _accountUiStateFlow.update { uiState.copy(updatedFestivalAccountSpecificData = data) }
    }

    fun updateAccountDetails(
        uiState: AccountUiState.EditAccountFromEvent,
        data: FestivalAccountEditableData
    ) {
        _accountUiStateFlow.update { uiState.copy(updatedFestivalAccountSpecificData = data) }
    }

    /**
     * Clears both the in-memory flag, which later NoAccountFound states read, and the stored one,
     * so the dialog stays hidden after a restart.
     */
    fun demoDialogSeen(uiState: AccountUiState.NoAccountFound) {
        isShowDemoDialog = false
        settings.putBoolean("isShownDemoDialog", false)
        _accountUiStateFlow.update {
            uiState.copy(isShowDemoDialog = false)
        }
    }

    /**
     * Updates the stored flag, the field that later AccountOpened states copy, and the current
     * state, so all three agree.
     */
    fun menuOpenedOnce(uiState: AccountUiState.AccountOpened) {
        settings.putBoolean("isAccountMenuOpenedOnce", true)
        isMenuOpenedOnce = true
        _accountUiStateFlow.update { uiState.copy(isMenuOpenedOnce = true) }
    }

    /**
     * The preview and live-app overloads share one Settings key, so dismissing the warning in
     * either hides it in both.
     */
    fun hasSeenSingleStageWarning(uiState: AccountUiState.PreviewDraftApp) {
        settings.putBoolean("isSeenSingleStageWarning", true)
        _accountUiStateFlow.update { uiState.copy(isSeenSingleStageWarning = true) }
    }

    fun hasSeenSingleStageWarning(uiState: AccountUiState.OpenLiveApp) {
        settings.putBoolean("isSeenSingleStageWarning", true)
        _accountUiStateFlow.update { uiState.copy(isSeenSingleStageWarning = true) }
    }
}
