package common

import data.account.ResultOf
import ui.screens.draftSchedule.editing.ImageType

interface ImageUploader {
    /**
     * Stores the image under the account's event and gives the URL that reads it back.
     */
    suspend fun uploadImage(image: ImageType.File, accountId: String, eventId: String): ResultOf<String>
}
