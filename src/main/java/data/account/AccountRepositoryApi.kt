/*
 * Declares a repository contract for accounts, per-event year data and payment status that mirrors
 * AccountRemoteApi with several differences. It adds active-account tracking through
 * getActiveAccount, getActiveAccountId and clearActiveAccount. It splits year-data reads into
 * getYearData and getRemoteYearData, which share one signature. It also makes account and
 * payment-status results nullable.
 */
package data.account

import data.account.model.Account
import data.account.model.PaymentStatus
import data.account.model.YearData
import data.artist.CurrentVersionState
import data.publishedevents.models.PublishedEvent

import di.ContentSource

import kotlinx.coroutines.flow.Flow

import ui.screens.draftSchedule.publishing.payment.PaymentReviewData

interface AccountRepositoryApi {

    /**
     * Returns a nullable Account directly rather than a ResultOf, so an absent active account
     * yields null.
     */
    suspend fun getActiveAccount(): Account?

    suspend fun getAccount(accountId: String): ResultOf<Account?>

    suspend fun addEventToAccount(updatedAccount: Account, newYearData: YearData): ResultOf<Unit>

    suspend fun updateEvent(
        currentVersionState: CurrentVersionState,
        updatedAccount: Account,
        newYearData: YearData,
    ): ResultOf<Unit>

    suspend fun getUserAccountList(): ResultOf<List<Account>>

    suspend fun addNewAccount(newAccount: Account, yearData: YearData): ResultOf<Unit>

    suspend fun editAccount(account: Account, newPublishedEvent: PublishedEvent?): ResultOf<Unit>

    /**
     * Unlike the remote listenForUpdates, this is suspend and also takes a ContentSource.
     */
    suspend fun listenForUpdates(account: Account, contentSource: ContentSource): Flow<Account>

    suspend fun getActiveAccountId(): String?

    fun clearActiveAccount()

    suspend fun getYearData(
        contentSource: ContentSource,
        accountId: String,
        eventId: String,
        currentVersionState: CurrentVersionState,
    ): ResultOf<YearData>

    suspend fun getRemoteYearData(
        contentSource: ContentSource,
        accountId: String,
        eventId: String,
        currentVersionState: CurrentVersionState,
    ): ResultOf<YearData>

    suspend fun updateYearData(
        contentSource: ContentSource,
        account: Account,
        yearData: YearData,
        currentVersionState: CurrentVersionState
    ): ResultOf<Unit>

    /**
     * Payment status may be null inside each emitted ResultOf, whereas the remote listener's
     * PaymentStatus is non-null.
     */
    suspend fun listenForEventPaymentStatus(
        accountId: String,
        eventId: String
    ): Flow<ResultOf<PaymentStatus?>>

    suspend fun getEventPaymentStatus(
        accountId: String,
        eventId: String
    ): ResultOf<PaymentStatus?>

    suspend fun generateInvoice(
        accountId: String,
        eventId: String,
        paymentReviewData: PaymentReviewData,
    ): ResultOf<String>

}
