/*
 * Builds the published-event remote source, passing each argument through in the constructor's
 * order, and returns it typed only as PublishedEventRemoteApi.
 */
package di

import data.publishedevents.PublishedEventRemoteApi
import data.publishedevents.PublishedEventRemoteSource
import dev.gitlive.firebase.auth.FirebaseAuth
import dev.gitlive.firebase.firestore.FirebaseFirestore
import io.ktor.client.HttpClient

fun createPublishedEventRemoteSource(
    httpClient: HttpClient,
    firestore: FirebaseFirestore,
    logger: MultiLogger,
    auth: FirebaseAuth,
    publishedEventsJsonStorage: String,
): PublishedEventRemoteApi = PublishedEventRemoteSource(httpClient, firestore, logger, auth, publishedEventsJsonStorage)
