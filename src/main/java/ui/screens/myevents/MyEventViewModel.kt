package ui.screens.myevents

import cafe.adriel.voyager.core.model.ScreenModel
import common.analytics.AnalyticsLogger
import data.myevents.MyEventRepositoryApi
import data.subscriptiontopics.SubscriptionTopicsRepositoryApi
import di.MultiLogger

/**
 * The my-events list of the phone apps; only the module builds it.
 */
class MyEventViewModel(
    private val myEventRepository: MyEventRepositoryApi,
    private val subscriptionTopicRepo: SubscriptionTopicsRepositoryApi,
    private val logger: MultiLogger,
    private val logAnalytics: AnalyticsLogger,
) : ScreenModel
