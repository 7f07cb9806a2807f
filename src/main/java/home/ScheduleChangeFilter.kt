package home

import common.TimeProvider
import data.messaging.MessagingRepositoryApi

/**
 * Picks the schedule changes guests are told of; the module gives one to HomeViewModel.
 */
class ScheduleChangeFilter(
    private val messagingRepository: MessagingRepositoryApi,
    private val timeProvider: TimeProvider,
)
