package di

import com.russhwolf.settings.Settings
import com.evdevio.database.LiveDatabase
import com.evdevio.database.MyEventsQueries
import com.evdevio.database.NotificationMessageQueries
import com.evdevio.database.SubscriptionTopicQueries
import common.analytics.AnalyticsLogger
import data.messaging.MessagingLocalApi
import data.messaging.MessagingLocalSource
import data.messaging.MessagingRemoteApi
import data.messaging.MessagingRemoteSource
import data.messaging.MessagingRepository
import data.messaging.MessagingRepositoryApi
import data.myevents.MyEventLocalApi
import data.myevents.MyEventLocalSource
import data.myevents.MyEventRepository
import data.myevents.MyEventRepositoryApi
import data.publishedevents.PublishedEventRepositoryApi
import data.subscriptiontopics.SubscriptionTopicsLocalApi
import data.subscriptiontopics.SubscriptionTopicsLocalSource
import data.subscriptiontopics.SubscriptionTopicsRepository
import data.subscriptiontopics.SubscriptionTopicsRepositoryApi
import dev.gitlive.firebase.firestore.FirebaseFirestore
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import ui.screens.eventinfo.EventInfoOpenType
import ui.screens.eventinfo.EventInfoViewModel
import ui.screens.myevents.MyEventViewModel
import ui.screens.searchevents.SearchEventViewModel

// Definitions of commonModule: build view models, repositories, local sources and queries
// from the Koin scope.
private fun Scope.eventInfoViewModel(params: ParametersHolder) =
    EventInfoViewModel(
        eventInfoOpenType = params.elementAt(0, EventInfoOpenType::class),
        osPlatform = get<OSPlatform>(),
        isNotificationEnabled = params.elementAt(1, Boolean::class),
        myEventRepo = get<MyEventRepositoryApi>(),
        subscriptionTopicsRepo = get<SubscriptionTopicsRepositoryApi>(),
        logger = get<MultiLogger>(),
        publishedEventRepository = get<PublishedEventRepositoryApi>(),
        storeLauncher = createStoreLauncher(),
        logAnalytics = get<AnalyticsLogger>(),
        platform = get<OSPlatform>()
    )

private fun Scope.searchEventViewModel(params: ParametersHolder) =
    SearchEventViewModel(
        publishedEventRepo = get<PublishedEventRepositoryApi>(),
        myEventRepository = get<MyEventRepositoryApi>(),
        settings = get<Settings>(),
        logger = get<MultiLogger>(),
        osPlatform = get<OSPlatform>()
    )

/**
 * Depends on SubscriptionTopicsLocalApi, so the local-source and query definitions must also be
 * registered.
 */
private fun Scope.subscriptionTopicsRepository(params: ParametersHolder): SubscriptionTopicsRepositoryApi =
    SubscriptionTopicsRepository(
        localSource = get<SubscriptionTopicsLocalApi>(),
        fcmHelper = createSubscriptionTopicHelper(),
        logger = get<MultiLogger>(),
        settings = get<Settings>()
    )

private fun Scope.subscriptionTopicsLocalApi(params: ParametersHolder): SubscriptionTopicsLocalApi =
    SubscriptionTopicsLocalSource(
        subscriptionTopicQueries = get<SubscriptionTopicQueries>(),
        logger = get<MultiLogger>()
    )

/**
 * Resolves the LiveDatabase registered under ContentSource.Live's name; an unqualified get would
 * not match that definition. myEventsQueries uses the same qualifier, so topics and my-events read
 * from one database.
 */
private fun Scope.subscriptionTopicQueries(parameters: ParametersHolder): SubscriptionTopicQueries =
    get<LiveDatabase>(qualifier = named(ContentSource.Live.named)).subscriptionTopicQueries

/**
 * Declared as the Api interface so a definition built from it matches the
 * get<MessagingRepositoryApi>() lookups, not the concrete class.
 */
private fun Scope.messagingRepository(params: ParametersHolder): MessagingRepositoryApi =
    MessagingRepository(
        localSource = get<MessagingLocalApi>(),
        remoteSource = get<MessagingRemoteApi>(),
        logger = get<MultiLogger>(),
        settings = get<Settings>(),
    )

/**
 * Needs a FirebaseFirestore definition in scope; resolving this fails without one.
 */
private fun Scope.messagingRemoteApi(params: ParametersHolder): MessagingRemoteApi =
    MessagingRemoteSource(
        firestore = get<FirebaseFirestore>(),
        logger = get<MultiLogger>(),
    )

private fun Scope.messagingLocalApi(params: ParametersHolder): MessagingLocalApi =
    MessagingLocalSource(
        queries = get<NotificationMessageQueries>(),
        settings = get<Settings>(),
        logger = get<MultiLogger>()
    )

private fun Scope.myEventRepository(params: ParametersHolder): MyEventRepositoryApi =
    MyEventRepository(
        localSource = get<MyEventLocalApi>(),
        logger = get<MultiLogger>(),
        settings = get<Settings>(),
    )

/**
 * Resolution chain for my events: MyEventRepositoryApi -> MyEventLocalApi -> MyEventsQueries ->
 * the Live LiveDatabase, so each step needs its definition in scope.
 */
private fun Scope.myEventLocalApi(params: ParametersHolder): MyEventLocalApi =
    MyEventLocalSource(
        queries = get<MyEventsQueries>(),
        logger = get<MultiLogger>(),
        settings = get<Settings>(),
    )

/**
 * Must keep the same qualifier as subscriptionTopicQueries, or my-events data would come from a
 * different database instance than topics.
 */
private fun Scope.myEventsQueries(params: ParametersHolder): MyEventsQueries =
    get<LiveDatabase>(qualifier = named(ContentSource.Live.named)).myEventsQueries

/**
 * Needs both repositories resolvable, which pulls in both query providers and the Live database.
 */
private fun Scope.myEventViewModel(params: ParametersHolder): MyEventViewModel =
    MyEventViewModel(
        myEventRepository = get<MyEventRepositoryApi>(),
        subscriptionTopicRepo = get<SubscriptionTopicsRepositoryApi>(),
        logger = get<MultiLogger>(),
        logAnalytics = get<AnalyticsLogger>(),
    )
