package ui.screens.draftSchedule.editing

import androidx.compose.ui.unit.IntSize

/**
 * An editable image: a File picked on this device and not uploaded yet, the URL of a stored one,
 * or None. imageSource is what the image loader reads; a width or height of 0 means unknown.
 */
sealed class ImageType {
    abstract val imageSource: Any?

    /**
     * A picked image: its bytes and file extension (as "png") are what an upload stores.
     */
    class File(val bytes: ByteArray, val extension: String, val width: Int = 0, val height: Int = 0) : ImageType() {
        override val imageSource: Any = bytes
    }

    data class URL(val url: String, val width: Int = 0, val height: Int = 0) : ImageType() {
        override val imageSource: Any = url
    }

    data object None : ImageType() {
        override val imageSource: Any? = null
    }

    companion object {
        /**
         * The stored image at [url], or None without one; [size] gives its dimensions when known.
         */
        fun from(url: String?, size: IntSize?): ImageType =
            if (url.isNullOrBlank()) None else URL(url, size?.width ?: 0, size?.height ?: 0)
    }
}
