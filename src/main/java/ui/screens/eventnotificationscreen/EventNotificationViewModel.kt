package ui.screens.eventnotificationscreen

import cafe.adriel.voyager.core.model.ScreenModel
import com.russhwolf.settings.Settings
import data.artist.ArtistRepositoryApi
import data.messaging.MessagingRepositoryApi
import data.subscriptiontopics.SubscriptionTopicsRepositoryApi
import di.MultiLogger
import ui.screens.messageguests.EventLookupData

/**
 * An event's received messages in the phone apps; only the module builds it.
 */
class EventNotificationViewModel(
    private val eventLookupData: EventLookupData,
    private val messagingRepository: MessagingRepositoryApi,
    private val artistRepository: ArtistRepositoryApi,
    private val subscriptionTopicsRepository: SubscriptionTopicsRepositoryApi,
    private val settings: Settings,
    private val logger: MultiLogger,
    private val isNotificationEnabled: Boolean,
    private val isOpenedFromPush: Boolean,
) : ScreenModel
