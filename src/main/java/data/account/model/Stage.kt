package data.account.model

import kotlinx.serialization.Serializable

/**
 * A stage of an event. Performances refer to it by key; color is a hex string such as "#FF8800".
 */
@Serializable
data class Stage(val key: String, val name: String, val color: String)
