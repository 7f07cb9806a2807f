/*
 * Sends an image's bytes by HTTP PUT to a fresh object storage path and returns that URL. Errors,
 * including a status that is not a success, come back as ResultOf.Failure through objectStoreCall.
 */
package common

import data.account.ResultOf
import dev.gitlive.firebase.auth.FirebaseAuth
import dev.gitlive.firebase.firestore.FirebaseFirestore
import di.MultiLogger
import di.objectStoreBaseUrl
import io.ktor.client.HttpClient
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import ui.screens.draftSchedule.editing.ImageType

/**
 * Uploads images to object storage at images/{accountId}/{eventId}/{random name}. An answer that
 * is not a success fails with R2NetworkError.
 */
class R2ImageUploader(
    private val httpClient: HttpClient,
    private val firestore: FirebaseFirestore,
    private val logger: MultiLogger,
    private val auth: FirebaseAuth,
) : ImageUploader {

    override suspend fun uploadImage(image: ImageType.File, accountId: String, eventId: String): ResultOf<String> =
        objectStoreCall(logger, "Uploading an image of event $eventId") {
            // Example: account a1, event e1 and extension png give
            // {objectStoreBaseUrl}images/a1/e1/<uuid>.png. The base is joined with no separator,
            // so it must end in a slash.
            val url = "${objectStoreBaseUrl}images/$accountId/$eventId/${randomUUID()}.${image.extension}"
            httpClient.put(url) { setBody(image.bytes) }.checkObjectStoreStatus()
            logger.i("Uploaded $url")
            url
        }
}
