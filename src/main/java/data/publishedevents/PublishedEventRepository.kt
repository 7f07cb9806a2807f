package data.publishedevents

import com.russhwolf.settings.Settings
import data.account.ResultOf
import data.publishedevents.models.PublishedEvent
import di.MultiLogger

/**
 * Published events from object storage, with a local copy of each one read or written that stands
 * in when the storage read fails.
 */
class PublishedEventRepository(
    private val remoteSource: PublishedEventRemoteApi,
    private val localSource: PublishedEventLocalApi,
    private val multiLogger: MultiLogger,
    private val settings: Settings,
) : PublishedEventRepositoryApi {

    override suspend fun getPublishedEvent(eventId: String): ResultOf<PublishedEvent> =
        when (val remote = remoteSource.getPublishedEvent(eventId)) {
            is ResultOf.Success -> remote.also { localSource.savePublishedEvent(it.result) }
            is ResultOf.Failure -> localSource.getPublishedEvent(eventId)
                ?.let { ResultOf.Success(it).also { multiLogger.i("Published event $eventId read from the local copy") } }
                ?: remote
        }

    override suspend fun savePublishedEvent(publishedEvent: PublishedEvent): ResultOf<Unit> {
        val result = remoteSource.savePublishedEvent(publishedEvent)
        if (result is ResultOf.Success) {
            localSource.savePublishedEvent(publishedEvent)
            // AccountViewModel.isEventPublished falls back to this flag.
            settings.putBoolean("isPublished${publishedEvent.eventId}", true)
        }
        return result
    }
}
