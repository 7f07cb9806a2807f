package data.account.model

import kotlinx.serialization.Serializable

/**
 * An event's payment status as the payment backend writes it. A missing field, like a missing
 * status, means unpaid.
 */
@Serializable
data class PaymentStatus(val isPaid: Boolean = false)
