package ui.screens.searchevents

import cafe.adriel.voyager.core.model.ScreenModel
import com.russhwolf.settings.Settings
import data.myevents.MyEventRepositoryApi
import data.publishedevents.PublishedEventRepositoryApi
import di.MultiLogger
import di.OSPlatform

/**
 * The event search of the phone apps; only the module builds it.
 */
class SearchEventViewModel(
    private val publishedEventRepo: PublishedEventRepositoryApi,
    private val myEventRepository: MyEventRepositoryApi,
    private val settings: Settings,
    private val logger: MultiLogger,
    private val osPlatform: OSPlatform,
) : ScreenModel
