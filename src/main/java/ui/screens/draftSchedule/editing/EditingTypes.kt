/*
 * Small result types for the editor: a check that sorts typed link text into Valid, Invalid or
 * Empty, and the reasons a picked artist image is refused, each carrying its message.
 */
package ui.screens.draftSchedule.editing

import java.net.URI

/** Whether a typed link is a web address. */
sealed class ValidUrlType {
    data object Valid : ValidUrlType()
    data object Invalid : ValidUrlType()
    data object Empty : ValidUrlType()

    companion object {
        fun from(url: String): ValidUrlType = when {
            url.isBlank() -> Empty
            runCatching { URI(url.trim()) }.getOrNull()?.let { it.scheme in listOf("http", "https") && !it.host.isNullOrBlank() } == true -> Valid
            else -> Invalid
        }
    }
}

/** Why a picked image was refused. */
sealed class ArtistImageLoadingErrorType(val message: String) {
    data object IncorrectFormat : ArtistImageLoadingErrorType("This image format is not supported")
    data object IncorrectContent : ArtistImageLoadingErrorType("This file is not a readable image")
}
