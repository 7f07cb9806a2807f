package data.seen

/**
 * The performances a guest has marked as seen, as stored on the device.
 */
interface SeenLocalApi {

    fun insert(eventId: String, performanceIds: List<String>)

    fun getSeenPerformanceIds(eventId: String): List<String>
}
