package ui.screens.draftSchedule.publishing.payment

import kotlinx.serialization.Serializable

/**
 * Who the invoice for publishing an event goes to.
 */
@Serializable
data class PaymentReviewData(
    val billingName: String,
    val billingEmail: String,
)
