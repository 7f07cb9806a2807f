package data.seen

/**
 * The performances of an event that a guest has seen.
 */
interface SeenRepositoryApi {

    suspend fun markSeen(eventId: String, performanceIds: List<String>)

    suspend fun getSeenPerformanceIds(eventId: String): Set<String>
}
