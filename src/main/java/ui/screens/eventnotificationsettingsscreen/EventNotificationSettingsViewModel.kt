package ui.screens.eventnotificationsettingsscreen

import cafe.adriel.voyager.core.model.ScreenModel
import data.subscriptiontopics.SubscriptionTopicsRepositoryApi
import di.MultiLogger
import ui.screens.messageguests.EventLookupData

/**
 * An event's notification settings in the phone apps; only the module builds it.
 */
class EventNotificationSettingsViewModel(
    private val eventLookupData: EventLookupData,
    private val subscriptionTopicsRepository: SubscriptionTopicsRepositoryApi,
    private val logger: MultiLogger,
) : ScreenModel
