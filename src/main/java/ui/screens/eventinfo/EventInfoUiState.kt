package ui.screens.eventinfo

import common.states.EnabledState
import data.publishedevents.models.PublishedEvent
import di.OSPlatform

sealed class EventInfoUiState {
    data object Loading : EventInfoUiState()
    data class Loaded(
        val publishedEvent: PublishedEvent,
        val osPlatform: OSPlatform,
        val isAppNotificationsEnabled: EnabledState,
    ) : EventInfoUiState()

    /** The event needs a newer app than this one. */
    data class UpgradeRequired(val publishedEvent: PublishedEvent) : EventInfoUiState()

    /** The guest opened the event; the screen moves on to its home screen. */
    data object Selected : EventInfoUiState()
}

/**
 * How the event info screen was reached.
 */
sealed class EventInfoOpenType {
    /** From the event's link, which carries only its id. */
    data class EventLink(val eventId: String) : EventInfoOpenType()
}

sealed class LogoType {
    data class Banner(val imageUrl: String) : LogoType()
    data class Icon(val imageUrl: String) : LogoType()
    data object None : LogoType()
}
