/*
 * Opens the draft editor for the event that the settings keys activeAccount and
 * activeEventSelectedKey name. It first loads the account and the event's year data, then builds
 * the draft and home view models from them and shows the step chosen by the key. produceState runs
 * loadEvent once: null shows loading, a failure shows an error with a back action, and success
 * creates the view models. DraftScreen then picks a publishing step directly, or the schedule
 * editor once the home view model has a loaded festival day. In the schedule editor the explorer
 * and the performance editor are driven by the draft view model's ui state, edited changes and
 * pending update flows.
 */
package ui.screens.draftSchedule

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.getScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import coil3.compose.LocalPlatformContext
import com.russhwolf.settings.Settings
import common.isMultiPaneUi
import common.isSavePerformanceShortcut
import common.states.DarkModeState
import data.account.AccountRepositoryApi
import data.account.ResultOf
import data.account.model.Account
import data.account.model.YearData
import data.artist.ArtistRepositoryApi
import di.ContentSource
import extensions.toDisplayTime
import models.DisplayPerformance
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.draft_add_performance
import myapplication.shared.generated.resources.draft_deleted_label
import myapplication.shared.generated.resources.event_loading_message
import myapplication.shared.generated.resources.home_back_button
import myapplication.shared.generated.resources.publishing_billing_email
import myapplication.shared.generated.resources.publishing_billing_name
import myapplication.shared.generated.resources.publishing_draft_lineup_button
import myapplication.shared.generated.resources.publishing_draft_lineup_published
import myapplication.shared.generated.resources.publishing_draft_lineup_text
import myapplication.shared.generated.resources.publishing_invoice_requested
import myapplication.shared.generated.resources.publishing_paid
import myapplication.shared.generated.resources.publishing_payment_loading
import myapplication.shared.generated.resources.publishing_publish_button
import myapplication.shared.generated.resources.publishing_published
import myapplication.shared.generated.resources.publishing_request_invoice
import myapplication.shared.generated.resources.publishing_unpaid
import myapplication.shared.generated.resources.review_and_publish_title
import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject
import org.koin.core.parameter.parametersOf
import ui.elements.FullScreenErrorMessage
import ui.elements.topbar.DayDropDown
import ui.screens.FestivalDay
import ui.screens.ThemedScreen
import ui.screens.draftSchedule.editing.AddEditPerformanceScreen
import ui.screens.draftSchedule.editing.ExitEditingType
import ui.screens.draftSchedule.publishing.payment.PaymentState
import ui.screens.home.HomeUiState
import ui.screens.home.HomeViewModel
import ui.screens.home.StageHeader
import ui.screens.initialLoading.AnimatedShambaLoading
import ui.theme.defaultMargin
import ui.theme.halfDefaultMargin
import ui.theme.quarterDefaultMargin

/**
 * The draft editor of the event that the settings keys activeAccount and activeEventSelectedKey
 * name, opened on the step its key names: the schedule explorer with the performance editor beside
 * it, publishing to the live app, or publishing the draft lineup for the website.
 */
class DraftSpecialNavigator(key: String, private val isDemo: Boolean) : Screen {

    /**
     * An unknown key falls back to NotPublishing, so any string opens at least the schedule
     * explorer.
     */
    private val publishingType = DirectToPublishingType.from(key)

    /**
     * Includes both constructor arguments, so each mode and the demo and draft variants count as
     * different screens; for example "DraftSpecialNavigator-LivePublishing-false".
     */
    override val key = "DraftSpecialNavigator-$key-$isDemo"

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        // Repositories are requested with this source as a parameter, so demo and draft read
        // different content.
        val contentSource = if (isDemo) ContentSource.Demo else ContentSource.Draft
        val settings = koinInject<Settings>()
        val accountRepository = koinInject<AccountRepositoryApi> { parametersOf(contentSource) }
        val artistRepository = koinInject<ArtistRepositoryApi> { parametersOf(contentSource) }
        // Starts as null, which shows the loading animation; the load runs once in the
        // produceState coroutine and its result replaces the null.
        val loaded by produceState<ResultOf<Pair<Account, YearData>>?>(null) {
            value = loadEvent(settings, accountRepository, artistRepository, contentSource)
        }
        // The theme is always the draft theme, demo included.
        ThemedScreen(ContentSource.Draft) {
            when (val event = loaded) {
                null -> AnimatedShambaLoading(showImmediately = true, progress = stringResource(Res.string.event_loading_message))
                is ResultOf.Failure -> FullScreenErrorMessage(
                    event.exception.message ?: event.exception.toString(),
                    actionText = stringResource(Res.string.home_back_button),
                    onActionClicked = { navigator.pop() }
                )
                is ResultOf.Success -> {
                    val (account, yearData) = event.result
                    val platformContext = LocalPlatformContext.current
                    val darkModeState = if (isSystemInDarkTheme()) DarkModeState.Dark else DarkModeState.Light
                    // The view models are created only after loading succeeds, because their
                    // parameters need the loaded account and year data.
                    val draftViewModel = getScreenModel<DraftViewModel>(
                        parameters = { parametersOf(account, yearData, publishingType, isDemo, platformContext) }
                    )
                    // The home view model gets the dark mode of the system theme as it is at the
                    // time of this composition.
                    val homeViewModel = getScreenModel<HomeViewModel>(parameters = { parametersOf(darkModeState, ContentSource.Draft, isDemo) })
                    DraftScreen(draftViewModel, homeViewModel, publishingType) { navigator.pop() }
                }
            }
        }
    }
}

/** The account, then the version state and year data of the event, read as the editor writes them. */
private suspend fun loadEvent(
    settings: Settings,
    accountRepository: AccountRepositoryApi,
    artistRepository: ArtistRepositoryApi,
    contentSource: ContentSource,
): ResultOf<Pair<Account, YearData>> {
    // Both keys are required; if either is missing, loading fails with a message and no repository
    // is called.
    val accountId = settings.getStringOrNull("activeAccount")
    val eventId = settings.getStringOrNull("activeEventSelectedKey")
    if (accountId == null || eventId == null) return ResultOf.Failure(IllegalStateException("No event is selected"))
    // Prefers the active account and otherwise fetches the account by id. A failed fetch and a
    // missing account both end in the same failure.
    val account = accountRepository.getActiveAccount() ?: (accountRepository.getAccount(accountId) as? ResultOf.Success)?.result
        ?: return ResultOf.Failure(IllegalStateException("The account of this event could not be found"))
    // Asks the remote version state first, and uses the local current version state when the
    // remote call is not a success.
    val versionState = (artistRepository.getRemoteCurrentVersionState(contentSource, accountId, eventId) as? ResultOf.Success)?.result
        ?: artistRepository.getCurrentVersionState(contentSource, eventId)
    // A year data failure is passed through unchanged; a success is paired with the account.
    return when (val yearData = accountRepository.getYearData(contentSource, accountId, eventId, versionState)) {
        is ResultOf.Success -> ResultOf.Success(account to yearData.result)
        is ResultOf.Failure -> yearData
    }
}

@OptIn(ExperimentalResourceApi::class)
@Composable
private fun DraftScreen(
    draftViewModel: DraftViewModel,
    homeViewModel: HomeViewModel,
    publishingType: DirectToPublishingType,
    onBack: () -> Unit,
) {
    val homeState by homeViewModel.homeUiState.collectAsState()
    val editorState by draftViewModel.uiState.collectAsState()
    val scaffoldState = rememberScaffoldState()
    val palette = MaterialTheme.customColorsPalette
    // Null until the home state is Loaded, which keeps the add button and day dropdown hidden and
    // shows the loading step.
    val festivalDay = (homeState as? HomeUiState.Loaded)?.festivalDay
    Scaffold(
        scaffoldState = scaffoldState,
        topBar = {
            TopAppBar(backgroundColor = palette.toolbarBackground) {
                IconButton(onClick = {
                    // Leaving while editing asks about unsaved changes first.
                    if (editorState is EditorViewUiState.Editing) draftViewModel.exitEditing(ExitEditingType.Editing(force = false)) else onBack()
                }) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(Res.string.home_back_button), tint = palette.toolbarIconColors)
                }
                Box(Modifier.weight(1f)) {
                    // A publishing mode shows its fixed title. Otherwise the day dropdown appears
                    // once a day is loaded, and until then the title area stays empty.
                    when {
                        publishingType is DirectToPublishingType.LivePublishing -> TopBarTitle(stringResource(Res.string.review_and_publish_title))
                        publishingType is DirectToPublishingType.DraftLineupPublishing -> TopBarTitle(stringResource(Res.string.publishing_draft_lineup_button))
                        festivalDay != null -> DayDropDown(
                            false,
                            festivalDay,
                            homeViewModel::festivalDayChanged,
                            homeViewModel::allArtistsChosen,
                            homeViewModel::dayForcedOpenHandled
                        )
                    }
                }
                // Adding a performance is offered only in explorer mode and only once a day has
                // loaded, because the new performance is created for that day.
                if (publishingType is DirectToPublishingType.NotPublishing && festivalDay != null) {
                    IconButton(onClick = { draftViewModel.addPerformance(festivalDay) }) {
                        Icon(Icons.Default.Add, stringResource(Res.string.draft_add_performance), tint = palette.toolbarIconColors)
                    }
                }
            }
        },
        backgroundColor = palette.pagerBackgroundColor,
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // The order matters here. Publishing steps show without waiting for the home state,
            // and the home error is checked before the missing day, so a failed load shows its
            // error instead of loading forever.
            when {
                publishingType is DirectToPublishingType.LivePublishing -> LivePublishingStep(draftViewModel)
                publishingType is DirectToPublishingType.DraftLineupPublishing -> DraftLineupPublishingStep(draftViewModel)
                homeState is HomeUiState.Error -> FullScreenErrorMessage(
                    (homeState as HomeUiState.Error).message,
                    actionText = stringResource(Res.string.home_back_button),
                    onActionClicked = onBack
                )
                festivalDay == null -> AnimatedShambaLoading(showImmediately = true, progress = stringResource(Res.string.event_loading_message))
                else -> ScheduleEditor(draftViewModel, homeViewModel, festivalDay, editorState, scaffoldState)
            }
        }
    }
}

@Composable
private fun TopBarTitle(text: String) {
    Text(text, color = MaterialTheme.customColorsPalette.toolbarIconColors, fontWeight = FontWeight.SemiBold)
}

/**
 * The explorer beside the editor (alone in a narrow window). After each write the festival day is
 * read again, and the editor learns when it shows the write. The save shortcut saves valid changes.
 */
@Composable
private fun ScheduleEditor(
    draftViewModel: DraftViewModel,
    homeViewModel: HomeViewModel,
    festivalDay: FestivalDay,
    editorState: EditorViewUiState,
    scaffoldState: ScaffoldState,
) {
    // Restarts on each change of pendingUpdate and refreshes the lineup only when the new value is
    // 1.
    val pendingUpdate by draftViewModel.pendingUpdate.collectAsState()
    // Starts as NotEditing until the flow emits its first value.
    val changes by draftViewModel.editedChanges.collectAsState(DraftEditedChanges.NotEditing())
    LaunchedEffect(pendingUpdate) { if (pendingUpdate == 1) homeViewModel.refreshLineup() }
    // Each new version state of the day is passed to the draft view model, which lets it see when
    // a write has reached the shown day.
    LaunchedEffect(festivalDay.currentVersionState) { draftViewModel.festivalDayUpdated(festivalDay) }
    val editing = editorState as? EditorViewUiState.Editing
    BoxWithConstraints(Modifier.fillMaxSize()) {
        val constraints = this
        // Returns false when nothing is being edited or the key is not the save shortcut, so the
        // event carries on to other handlers. The shortcut is consumed while editing even when
        // nothing gets saved.
        Row(Modifier.fillMaxSize().onPreviewKeyEvent { event ->
            if (editing == null || !event.isSavePerformanceShortcut()) return@onPreviewKeyEvent false
            // The performance being edited, or null when a new one is being added.
            val original = (editing.addPerformanceType as? AddPerformanceType.Edit)?.displayPerformance
            // Saves only when no editor action is in progress and the changes are saveable against
            // the original, so repeated presses cannot start a second save.
            if (editing.editorActionState is EditorActionState.None && changes.isContentSaveable(original, festivalDay)) {
                draftViewModel.addArtist(festivalDay, editing, changes, original)
            }
            true
        }) {
            // Shows the explorer when nothing is being edited, or when the width allows both
            // panes; in a narrow window editing shows only the editor.
            if (editing == null || constraints.isMultiPaneUi()) {
                // A selection is passed only in explorer state; while editing it is null, so no
                // card is highlighted.
                Explorer(Modifier.weight(1f), draftViewModel, homeViewModel, festivalDay, (editorState as? EditorViewUiState.Explorer)?.selectedDisplayPerformance)
            }
            if (editing != null) {
                AddEditPerformanceScreen(editing, scaffoldState, constraints, homeViewModel, draftViewModel, festivalDay, 56.dp)
            }
        }
    }
}

/** The selected day by stage, deleted performances included and marked; a tap edits one. */
@Composable
private fun Explorer(
    modifier: Modifier,
    draftViewModel: DraftViewModel,
    homeViewModel: HomeViewModel,
    festivalDay: FestivalDay,
    selected: DisplayPerformance?,
) {
    val palette = MaterialTheme.customColorsPalette
    val deletedLabel = stringResource(Res.string.draft_deleted_label)
    Row(modifier.fillMaxSize()) {
        // Each shown stage gets an equal-width column, with its header above a scrolling list of
        // that stage's performances.
        festivalDay.shownStageList.forEach { stage ->
            Column(Modifier.weight(1f).fillMaxSize()) {
                StageHeader(stage, festivalDay, homeViewModel)
                LazyColumn(Modifier.fillMaxSize()) {
                    items(festivalDay.stagePerformances(stage)) { performance ->
                        Card(
                            Modifier.fillMaxWidth().padding(quarterDefaultMargin)
                                .alpha(if (performance.isDeleted) 0.5f else 1f)
                                .clickable { draftViewModel.editPerformance(festivalDay, performance) },
                            backgroundColor = palette.artistBackgroundColor,
                            border = if (performance.performanceId == selected?.performanceId) BorderStroke(2.dp, palette.toolbarIconColors) else null,
                        ) {
                            Column(Modifier.padding(halfDefaultMargin)) {
                                Text(performance.artistName, color = palette.primaryTextColor, fontWeight = FontWeight.SemiBold)
                                // Renders start and end in the day's time format, for example
                                // "start - end", followed by the deleted label in brackets for a
                                // deleted performance.
                                Text(
                                    "${performance.startTime.toDisplayTime(festivalDay.timeFormat)} - " +
                                        performance.endTime.toDisplayTime(festivalDay.timeFormat) +
                                        if (performance.isDeleted) " ($deletedLabel)" else "",
                                    color = palette.secondaryTextColor,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/** The payment status; unpaid offers the invoice request, paid offers publishing. */
@Composable
private fun LivePublishingStep(draftViewModel: DraftViewModel) {
    val payment by draftViewModel.paymentState.collectAsState()
    val invoice by draftViewModel.invoiceRequest.collectAsState()
    PublishingColumn {
        // Loading and errors show only a line of text; the invoice form appears only when unpaid,
        // and publishing only when paid.
        when (val state = payment) {
            PaymentState.Loading -> StepText(stringResource(Res.string.publishing_payment_loading))
            is PaymentState.Error -> StepText(state.message)
            PaymentState.Unpaid -> {
                StepText(stringResource(Res.string.publishing_unpaid))
                // The billing fields are kept locally, seeded from lastReviewData, and reach the
                // view model only when the button is pressed. The copy lives while the Unpaid
                // branch is shown, so leaving and returning to it reads lastReviewData again.
                var reviewData by remember { mutableStateOf(draftViewModel.lastReviewData) }
                OutlinedTextField(
                    reviewData.billingName,
                    { reviewData = reviewData.copy(billingName = it) },
                    label = { Text(stringResource(Res.string.publishing_billing_name)) },
                    singleLine = true,
                )
                OutlinedTextField(
                    reviewData.billingEmail,
                    { reviewData = reviewData.copy(billingEmail = it) },
                    label = { Text(stringResource(Res.string.publishing_billing_email)) },
                    singleLine = true,
                )
                // Enabled only when both the name and the email are non-blank.
                Button(
                    onClick = { draftViewModel.requestInvoice(reviewData) },
                    enabled = reviewData.billingName.isNotBlank() && reviewData.billingEmail.isNotBlank(),
                ) { Text(stringResource(Res.string.publishing_request_invoice)) }
                // Null means no request has been made yet, so nothing is shown; a success inserts
                // its result into the confirmation text.
                when (val request = invoice) {
                    is ResultOf.Success -> StepText(stringResource(Res.string.publishing_invoice_requested, request.result))
                    is ResultOf.Failure -> StepText(request.exception.message ?: request.exception.toString())
                    null -> Unit
                }
            }
            PaymentState.Paid -> {
                StepText(stringResource(Res.string.publishing_paid))
                // Publishing to the live app is reachable only from the Paid state.
                PublishButton(draftViewModel, stringResource(Res.string.publishing_publish_button), stringResource(Res.string.publishing_published)) {
                    draftViewModel.publishLive()
                }
            }
        }
    }
}

/** The draft lineup for the event website; nothing else is published. */
@Composable
private fun DraftLineupPublishingStep(draftViewModel: DraftViewModel) {
    PublishingColumn {
        StepText(stringResource(Res.string.publishing_draft_lineup_text))
        // Only the draft lineup is published from this step; no payment state is checked here.
        PublishButton(draftViewModel, stringResource(Res.string.publishing_draft_lineup_button), stringResource(Res.string.publishing_draft_lineup_published)) {
            draftViewModel.publishDraftLineup()
        }
    }
}

@Composable
private fun PublishingColumn(content: @Composable () -> Unit) {
    // Caps the width at 600.dp so the form does not stretch across wide windows.
    Column(Modifier.padding(defaultMargin).widthIn(max = 600.dp)) {
        content()
    }
}

@Composable
private fun PublishButton(draftViewModel: DraftViewModel, text: String, publishedText: String, onClick: () -> Unit) {
    val publish by draftViewModel.publishState.collectAsState()
    // Disabled while a publish is running, so a second publish cannot be started until the current
    // one finishes.
    Button(onClick = onClick, enabled = publish !is PublishState.Publishing) { Text(text) }
    // The outcome of the last publish is shown under the button: nothing, a progress bar, the
    // published text, or the failure message.
    when (val state = publish) {
        PublishState.Idle -> Unit
        PublishState.Publishing -> LinearProgressIndicator(Modifier.fillMaxWidth())
        PublishState.Published -> StepText(publishedText)
        is PublishState.Failed -> StepText(state.message)
    }
}

@Composable
private fun StepText(text: String) {
    Text(text, Modifier.padding(vertical = halfDefaultMargin), color = MaterialTheme.customColorsPalette.primaryTextColor)
}
