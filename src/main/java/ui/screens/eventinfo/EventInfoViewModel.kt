/*
 * Loads a published event for the guest and lets them open it, publishing each step as an
 * EventInfoUiState. The state starts at Loading, and the init block fetches the event by the id in
 * the open type and moves it to Loaded with the platform and notification state.
 * refreshPermissions changes only a Loaded state. openEventClicked adds the event, optionally
 * subscribes, logs, and only then sets Selected.
 */
package ui.screens.eventinfo

import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import common.analytics.AnalyticsLogger
import common.states.EnabledState
import data.account.ResultOf
import data.myevents.MyEventRepositoryApi
import data.publishedevents.PublishedEventRepositoryApi
import data.publishedevents.models.PublishedEvent
import data.subscriptiontopics.SubscriptionTopicsRepositoryApi
import di.MultiLogger
import di.OSPlatform
import di.StoreLauncher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * A published event as a guest first sees it, with the choice to open it.
 */
class EventInfoViewModel(
    private val eventInfoOpenType: EventInfoOpenType,
    private val osPlatform: OSPlatform,
    private val isNotificationEnabled: Boolean,
    private val myEventRepo: MyEventRepositoryApi,
    private val subscriptionTopicsRepo: SubscriptionTopicsRepositoryApi,
    private val logger: MultiLogger,
    private val publishedEventRepository: PublishedEventRepositoryApi,
    private val storeLauncher: StoreLauncher,
    private val logAnalytics: AnalyticsLogger,
    private val platform: OSPlatform,
) : ScreenModel {

    /**
     * The only place the state is written; it starts at Loading and stays there when the fetch
     * fails.
     */
    private val _eventInfoUiStateFlow = MutableStateFlow<EventInfoUiState>(EventInfoUiState.Loading)
    /**
     * Read-only view that the screen collects, so it cannot set states itself.
     */
    val eventInfoUiStateFlow: StateFlow<EventInfoUiState> = _eventInfoUiStateFlow.asStateFlow()

    /**
     * The fetch starts as soon as the model is built, tied to screenModelScope, so it is cancelled
     * when the screen model is disposed.
     */
    init {
        screenModelScope.launch {
            // EventLink is the only EventInfoOpenType, so this when is exhaustive with a single
            // branch.
            when (eventInfoOpenType) {
                is EventInfoOpenType.EventLink -> when (val result = publishedEventRepository.getPublishedEvent(eventInfoOpenType.eventId)) {
                    is ResultOf.Success -> _eventInfoUiStateFlow.value =
                        EventInfoUiState.Loaded(result.result, osPlatform, notificationState())
                    // The screen has no failure state: the loader stays.
                    is ResultOf.Failure -> logger.e("Event ${eventInfoOpenType.eventId} could not be opened", result.exception)
                }
            }
        }
    }

    /**
     * Maps the constructor flag to EnabledState: true gives Enabled, false gives Disabled.
     */
    private fun notificationState() = if (isNotificationEnabled) EnabledState.Enabled else EnabledState.Disabled

    /** Reads the app's notification permission again into the loaded event. */
    fun refreshPermissions() = _eventInfoUiStateFlow.update { state ->
        if (state is EventInfoUiState.Loaded) state.copy(isAppNotificationsEnabled = notificationState()) else state
    }

    /**
     * Hands off to the platform's store launcher, for the UpgradeRequired case.
     */
    fun openStorePage() = storeLauncher.openStorePage()

    /**
     * The event joins my events and becomes the active one; with notifications on, its topics are
     * subscribed.
     */
    fun openEventClicked(publishedEvent: PublishedEvent, isNotificationsEnabled: Boolean) {
        // The steps run in order in one coroutine, so Selected is set only after the event is
        // added and, if chosen, subscribed; if any call throws, the coroutine ends before
        // Selected.
        screenModelScope.launch {
            myEventRepo.addEvent(publishedEvent.eventId, publishedEvent.accountId, publishedEvent.accountName)
            // Uses the argument, not the constructor flag, so the caller decides whether topics
            // are subscribed.
            if (isNotificationsEnabled) subscriptionTopicsRepo.subscribeToEvent(publishedEvent.eventId)
            // The platform is logged as its toString() text beside the event id.
            logAnalytics.logEvent("event_opened", mapOf("eventId" to publishedEvent.eventId, "platform" to platform.toString()))
            // Selected drops the loaded event from the state.
            _eventInfoUiStateFlow.value = EventInfoUiState.Selected
        }
    }
}
