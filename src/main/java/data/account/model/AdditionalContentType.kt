package data.account.model

import kotlinx.serialization.Serializable

/**
 * An extra page of an event: either text sections or a web page. Every page needs a title.
 */
@Serializable
sealed class AdditionalContentType {
    abstract val screenTitle: String

    @Serializable
    data class AdditionalContent(
        override val screenTitle: String,
        val additionalContent: List<HeaderContent>,
    ) : AdditionalContentType() {

        /** True when no section has a header or content. */
        fun isContentEmpty(): Boolean = additionalContent.all { it.header.isBlank() && it.content.isBlank() }

        companion object {
            /** An untitled page with one blank section, as a starting point for editing. */
            fun createEmptyEntry() = AdditionalContent(screenTitle = "", additionalContent = listOf(HeaderContent("", "")))
        }
    }

    @Serializable
    data class AdditionalContentWeb(
        override val screenTitle: String,
        val url: String,
    ) : AdditionalContentType()

    @Serializable
    data class HeaderContent(val header: String, val content: String)
}
