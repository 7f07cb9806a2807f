// Stand-in for dev.gitlive.firebase.firestore.Timestamp (Firebase's SDK needs Google's servers):
// a point in time as whole seconds and nanoseconds since the epoch, stored as such in documents.
package dev.gitlive.firebase.firestore

import kotlinx.serialization.Serializable

@Serializable
data class Timestamp(val seconds: Long, val nanoseconds: Int) {
    companion object
}

fun Timestamp.Companion.fromMilliseconds(milliseconds: Long): Timestamp =
    Timestamp(Math.floorDiv(milliseconds, 1000L), (Math.floorMod(milliseconds, 1000L) * 1_000_000).toInt())
