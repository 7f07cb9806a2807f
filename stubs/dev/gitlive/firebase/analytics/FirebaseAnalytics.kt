// Stand-in for dev.gitlive.firebase.analytics (the real SDK needs Google's servers and has no JVM implementation):
// analytics that records nothing.
package dev.gitlive.firebase.analytics

import dev.gitlive.firebase.Firebase

val Firebase.analytics: FirebaseAnalytics
    get() = defaultAnalytics

private val defaultAnalytics = FirebaseAnalytics()

class FirebaseAnalytics {
    fun logEvent(name: String, parameters: Map<String, Any>? = null) {
        // Nothing is recorded: there is no analytics service here.
    }
}
