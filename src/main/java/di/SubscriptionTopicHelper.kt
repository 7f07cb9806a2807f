package di

/**
 * Subscribes this device to the push topics that guest messages are sent on.
 */
interface SubscriptionTopicHelper {

    fun subscribe(topic: String)

    fun unsubscribe(topic: String)
}

/**
 * Desktop has no push delivery, so no topic is subscribed anywhere: this helper only logs each
 * request. The topics a guest follows are still stored by SubscriptionTopicsRepository.
 */
fun createSubscriptionTopicHelper(): SubscriptionTopicHelper = object : SubscriptionTopicHelper {

    private val logger = createLogger()

    override fun subscribe(topic: String) = logger.i("No push delivery on desktop: topic $topic not subscribed")

    override fun unsubscribe(topic: String) = logger.i("No push delivery on desktop: topic $topic not unsubscribed")
}
