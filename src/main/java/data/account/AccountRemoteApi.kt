/*
 * Declares the remote-side contract for accounts, their per-event year data and payment status.
 * Most operations are suspend functions returning ResultOf, while the account and payment-status
 * listeners expose Flows. Year data can be fetched two ways, getYearDataFirebase and
 * getYearDataR2. Of the year-data readers, only the R2 one takes a CurrentVersionState.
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

interface AccountRemoteApi {

    suspend fun getAccount(accountId: String): ResultOf<Account>

    suspend fun getAccountList(): ResultOf<List<Account>>

    /**
     * This is not a suspend function, so the Flow can be built outside a coroutine; collecting it
     * still needs one.
     */
    fun listenForUpdates(account: Account): Flow<Account>

    suspend fun getUserAccountList(): ResultOf<List<Account>>

    suspend fun addNewAccount(newAccount: Account, yearData: YearData): ResultOf<Unit>

    suspend fun addEventToAccount(newAccount: Account, yearData: YearData): ResultOf<Unit>

    suspend fun updateEvent(
        currentVersionState: CurrentVersionState,
        updatedAccount: Account,
        newYearData: YearData
    ): ResultOf<Unit>

    suspend fun editAccount(account: Account, newPublishedEvent: PublishedEvent?): ResultOf<Unit>

    suspend fun getYearDataFirebase(
        contentSource: ContentSource,
        accountId: String,
        eventId: String,
    ): ResultOf<YearData>

    suspend fun getYearDataR2(
        contentSource: ContentSource,
        accountId: String,
        eventId: String,
        currentVersionState: CurrentVersionState,
    ): ResultOf<YearData>

    /**
     * Takes the version state that should follow this write, named nextCurrentVersionState rather
     * than the current one.
     */
    suspend fun updateYearData(
        contentSource: ContentSource,
        account: Account,
        yearData: YearData,
        nextCurrentVersionState: CurrentVersionState
    ): ResultOf<Unit>

    suspend fun getPaymentStatus(
        accountId: String,
        eventId: String
    ): ResultOf<PaymentStatus>

    suspend fun generateInvoice(
        accountId: String,
        eventId: String,
        paymentReviewData: PaymentReviewData,
    ): ResultOf<String>

    /**
     * Unlike listenForUpdates, this is suspend, so even obtaining the Flow requires a coroutine.
     */
    suspend fun listenForEventPaymentStatus(
        accountId: String,
        eventId: String
    ): Flow<ResultOf<PaymentStatus>>


}
