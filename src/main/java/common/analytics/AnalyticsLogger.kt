package common.analytics

import dev.gitlive.firebase.analytics.FirebaseAnalytics
import di.MultiLogger
import di.OSPlatform

/**
 * Usage events for Firebase Analytics, which desktop does not have (firebaseAnalytics is null
 * there, so nothing is sent).
 */
class AnalyticsLogger(
    private val osPlatform: OSPlatform,
    private val logger: MultiLogger,
    private val firebaseAnalytics: FirebaseAnalytics?,
) {
    fun logEvent(name: String, parameters: Map<String, Any> = emptyMap()) {
        firebaseAnalytics?.logEvent(name, parameters + ("platform" to osPlatform.toString()))
            ?: logger.i("Analytics event $name not sent: no analytics on $osPlatform")
    }
}
