/*
 * Serializable question and answer pair for an event's FAQ list.
 */
package data.account.model

import kotlinx.serialization.Serializable

@Serializable
data class Faq(val question: String, val answer: String)
