package common

import data.account.ResultOf
import di.dataFolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ui.screens.draftSchedule.editing.ImageType
import java.io.File
import java.io.IOException

/**
 * The demo has no server: an image is copied to demo-images in the data folder, beside the demo
 * database, and its file: URL is returned.
 */
class R2ImageUploaderDemo : ImageUploader {

    override suspend fun uploadImage(image: ImageType.File, accountId: String, eventId: String): ResultOf<String> = try {
        val file = File(dataFolder, "demo-images/$accountId/$eventId/${randomUUID()}.${image.extension}")
        withContext(Dispatchers.IO) {
            file.parentFile.mkdirs()
            file.writeBytes(image.bytes)
        }
        ResultOf.Success(file.toPath().toUri().toString())
    } catch (e: IOException) {
        ResultOf.Failure(e)
    }
}
