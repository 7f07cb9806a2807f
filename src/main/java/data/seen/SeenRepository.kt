/*
 * Passes seen performances straight through to the local store.
 */
package data.seen

class SeenRepository(
    private val seenLocalApi: SeenLocalApi,
) : SeenRepositoryApi {

    override suspend fun markSeen(eventId: String, performanceIds: List<String>) =
        seenLocalApi.insert(eventId, performanceIds)

    /**
     * toSet drops any id the store returns twice.
     */
    override suspend fun getSeenPerformanceIds(eventId: String): Set<String> =
        seenLocalApi.getSeenPerformanceIds(eventId).toSet()
}
