/*
 * Implements the account repository API with the local source alone, so each write is a local save
 * that then reports Success. Reads return whatever is stored, with no version check on year data,
 * and account listeners follow local database changes. Payment calls give a default status, and
 * invoice requests always fail.
 */
package data.account

import data.account.model.Account
import data.account.model.PaymentStatus
import data.account.model.YearData
import data.artist.CurrentVersionState
import data.publishedevents.models.PublishedEvent
import di.ContentSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import ui.screens.draftSchedule.publishing.payment.PaymentReviewData

/**
 * Demo mode: every account and event lives in the demo database only; there is no server and no
 * billing, so events stay unpaid.
 */
class AccountRepositoryDemo(
    private val localSource: AccountLocalApi,
) : AccountRepositoryApi {

    override suspend fun getActiveAccount(): Account? = getActiveAccountId()?.let { localSource.getAccount(it) }

    /**
     * An unknown id gives Success(null), not a Failure.
     */
    override suspend fun getAccount(accountId: String): ResultOf<Account?> = ResultOf.Success(localSource.getAccount(accountId))

    override suspend fun addEventToAccount(updatedAccount: Account, newYearData: YearData): ResultOf<Unit> =
        save(updatedAccount, newYearData)

    override suspend fun updateEvent(
        currentVersionState: CurrentVersionState,
        updatedAccount: Account,
        newYearData: YearData,
    ): ResultOf<Unit> = save(updatedAccount, newYearData)

    /**
     * Every stored account, with no filtering by owner.
     */
    override suspend fun getUserAccountList(): ResultOf<List<Account>> = ResultOf.Success(localSource.getAccounts())

    override suspend fun addNewAccount(newAccount: Account, yearData: YearData): ResultOf<Unit> = save(newAccount, yearData)

    override suspend fun editAccount(account: Account, newPublishedEvent: PublishedEvent?): ResultOf<Unit> {
        localSource.saveAccount(account)
        return ResultOf.Success(Unit)
    }

    /**
     * Emits again whenever the local account row changes.
     */
    override suspend fun listenForUpdates(account: Account, contentSource: ContentSource): Flow<Account> =
        localSource.listenForAccount(account.accountId)

    override suspend fun getActiveAccountId(): String? = localSource.getActiveAccountId()

    override fun clearActiveAccount() = localSource.clearActiveAccount()

    /**
     * No version comparison: the stored year data is returned whatever currentVersionState holds.
     */
    override suspend fun getYearData(
        contentSource: ContentSource,
        accountId: String,
        eventId: String,
        currentVersionState: CurrentVersionState,
    ): ResultOf<YearData> = getRemoteYearData(contentSource, accountId, eventId, currentVersionState)

    /**
     * If no year data is stored for the event, this returns a Failure with NoSuchElementException.
     */
    override suspend fun getRemoteYearData(
        contentSource: ContentSource,
        accountId: String,
        eventId: String,
        currentVersionState: CurrentVersionState,
    ): ResultOf<YearData> = localSource.getYearData(eventId)?.let { ResultOf.Success(it) }
        ?: ResultOf.Failure(NoSuchElementException("No demo event $eventId"))

    override suspend fun updateYearData(
        contentSource: ContentSource,
        account: Account,
        yearData: YearData,
        currentVersionState: CurrentVersionState
    ): ResultOf<Unit> {
        localSource.saveYearData(yearData)
        return ResultOf.Success(Unit)
    }

    /**
     * A single-value flow that completes after emitting.
     */
    override suspend fun listenForEventPaymentStatus(accountId: String, eventId: String): Flow<ResultOf<PaymentStatus?>> =
        flowOf(getEventPaymentStatus(accountId, eventId))

    override suspend fun getEventPaymentStatus(accountId: String, eventId: String): ResultOf<PaymentStatus?> =
        ResultOf.Success(PaymentStatus())

    override suspend fun generateInvoice(
        accountId: String,
        eventId: String,
        paymentReviewData: PaymentReviewData,
    ): ResultOf<String> = ResultOf.Failure(IllegalStateException("Demo mode has no billing"))

    /**
     * Both saves run before Success is returned; a save that throws propagates instead of becoming
     * a Failure.
     */
    private fun save(account: Account, yearData: YearData): ResultOf<Unit> {
        localSource.saveAccount(account)
        localSource.saveYearData(yearData)
        return ResultOf.Success(Unit)
    }
}
