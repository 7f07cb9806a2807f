package data.account.model

import kotlinx.serialization.Serializable

/**
 * A genre tag and its colour as a hex string such as "#FF8800".
 */
@Serializable
data class TagColor(val tag: String, val color: String)
