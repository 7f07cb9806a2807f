package ui.screens.draftSchedule.publishing.payment

import com.russhwolf.settings.Settings
import data.account.AccountRepositoryApi
import data.account.ResultOf
import data.account.model.PaymentStatus
import di.MultiLogger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** The event's payment status as the publishing step shows it. */
sealed class PaymentState {
    data object Loading : PaymentState()
    data object Unpaid : PaymentState()
    data object Paid : PaymentState()
    data class Error(val message: String) : PaymentState()
}

/**
 * The payment of one event: its status as the payment backend writes it (no status is unpaid) and
 * the invoice request. The billing details last used are kept in the settings.
 */
class PaymentSubViewModel(
    private val accountRepository: AccountRepositoryApi,
    private val multiLogger: MultiLogger,
    private val settings: Settings,
    private val eventId: String,
    private val accountId: String,
) {
    private val _paymentState = MutableStateFlow<PaymentState>(PaymentState.Loading)
    val paymentState: StateFlow<PaymentState> = _paymentState.asStateFlow()

    private val _invoiceRequest = MutableStateFlow<ResultOf<String>?>(null)

    /** The id of the requested invoice, or why the request failed; null before a request. */
    val invoiceRequest: StateFlow<ResultOf<String>?> = _invoiceRequest.asStateFlow()

    val lastReviewData: PaymentReviewData
        get() = PaymentReviewData(settings.getString(BILLING_NAME, ""), settings.getString(BILLING_EMAIL, ""))

    /** Follows the status until the collecting scope ends. */
    suspend fun followPaymentStatus() {
        accountRepository.listenForEventPaymentStatus(accountId, eventId).collect { result ->
            _paymentState.value = result.toPaymentState()
        }
    }

    /** The status as stored now. */
    suspend fun isPaid(): Boolean =
        accountRepository.getEventPaymentStatus(accountId, eventId).toPaymentState() == PaymentState.Paid

    suspend fun requestInvoice(paymentReviewData: PaymentReviewData) {
        settings.putString(BILLING_NAME, paymentReviewData.billingName)
        settings.putString(BILLING_EMAIL, paymentReviewData.billingEmail)
        _invoiceRequest.value = accountRepository.generateInvoice(accountId, eventId, paymentReviewData).also {
            if (it is ResultOf.Success) multiLogger.i("Invoice ${it.result} requested for $eventId")
        }
    }

    private fun ResultOf<PaymentStatus?>.toPaymentState() = when (this) {
        is ResultOf.Success -> if (result?.isPaid == true) PaymentState.Paid else PaymentState.Unpaid
        is ResultOf.Failure -> PaymentState.Error(exception.message ?: exception.toString())
    }

    private companion object {
        const val BILLING_NAME = "billingName"
        const val BILLING_EMAIL = "billingEmail"
    }
}
