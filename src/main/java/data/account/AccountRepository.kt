/*
 * Joins the remote and local account sources. alsoOnSuccess copies a remote result into local
 * storage only when the call succeeds, and it logs failures. Year data is answered from the local
 * copy when its version matches the requested state, and is otherwise fetched by source and
 * stored. The active account and its id come only from local storage, and published events are
 * passed on to the published event repository.
 */
package data.account

import data.account.model.Account
import data.account.model.PaymentStatus
import data.account.model.YearData
import data.artist.CurrentVersionState
import data.publishedevents.PublishedEventRepositoryApi
import data.publishedevents.models.PublishedEvent
import data.user.UserRepositoryApi
import di.ContentSource
import di.MultiLogger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach
import ui.screens.draftSchedule.publishing.payment.PaymentReviewData

/**
 * Accounts of the signed-in user: remote first, with a local copy of every account and year data
 * it reads or writes.
 */
class AccountRepository(
    private val localSource: AccountLocalApi,
    private val remoteSource: AccountRemoteApi,
    private val userRepository: UserRepositoryApi,
    private val publishedEventRepository: PublishedEventRepositoryApi,
    private val logger: MultiLogger,
) : AccountRepositoryApi {

    /**
     * Local only: null when no id is active or that account was never stored on this device.
     */
    override suspend fun getActiveAccount(): Account? = getActiveAccountId()?.let { localSource.getAccount(it) }

    /**
     * The remote account is saved locally before the result is returned.
     */
    override suspend fun getAccount(accountId: String): ResultOf<Account?> =
        remoteSource.getAccount(accountId).alsoOnSuccess { localSource.saveAccount(it) }

    override suspend fun addEventToAccount(updatedAccount: Account, newYearData: YearData): ResultOf<Unit> =
        remoteSource.addEventToAccount(updatedAccount, newYearData).alsoOnSuccess { saveLocally(updatedAccount, newYearData) }

    override suspend fun updateEvent(
        currentVersionState: CurrentVersionState,
        updatedAccount: Account,
        newYearData: YearData,
    ): ResultOf<Unit> = remoteSource.updateEvent(currentVersionState, updatedAccount, newYearData)
        .alsoOnSuccess { saveLocally(updatedAccount, newYearData) }

    override suspend fun getUserAccountList(): ResultOf<List<Account>> {
        // Fails without any remote call when nobody is signed in.
        if (userRepository.signedInUser == null) {
            return ResultOf.Failure(IllegalStateException("No user is signed in"))
        }
        return remoteSource.getUserAccountList().alsoOnSuccess { accounts -> accounts.forEach { localSource.saveAccount(it) } }
    }

    override suspend fun addNewAccount(newAccount: Account, yearData: YearData): ResultOf<Unit> =
        remoteSource.addNewAccount(newAccount, yearData).alsoOnSuccess { saveLocally(newAccount, yearData) }

    /**
     * A published event is handed on to the published events, where its link finds it.
     */
    override suspend fun editAccount(account: Account, newPublishedEvent: PublishedEvent?): ResultOf<Unit> {
        // On remote success the account is saved locally. A Failure, or no published event, is
        // returned here; otherwise the published event save's result is returned, so it can report
        // Failure even though the account was written.
        val result = remoteSource.editAccount(account, newPublishedEvent).alsoOnSuccess { localSource.saveAccount(account) }
        if (result is ResultOf.Failure || newPublishedEvent == null) return result
        return publishedEventRepository.savePublishedEvent(newPublishedEvent)
    }

    /**
     * Every emitted account overwrites the local copy.
     */
    override suspend fun listenForUpdates(account: Account, contentSource: ContentSource): Flow<Account> =
        remoteSource.listenForUpdates(account).onEach { localSource.saveAccount(it) }

    override suspend fun getActiveAccountId(): String? = localSource.getActiveAccountId()

    override fun clearActiveAccount() = localSource.clearActiveAccount()

    /**
     * The local copy answers when it is at the version asked for; otherwise it is fetched again.
     */
    override suspend fun getYearData(
        contentSource: ContentSource,
        accountId: String,
        eventId: String,
        currentVersionState: CurrentVersionState,
    ): ResultOf<YearData> = localSource.getYearData(eventId)
        ?.takeIf { it.version == currentVersionState.yearDataVersion }
        ?.let { ResultOf.Success(it) }
        ?: getRemoteYearData(contentSource, accountId, eventId, currentVersionState)

    /**
     * Live content is read from the published export, draft content from the store.
     */
    override suspend fun getRemoteYearData(
        contentSource: ContentSource,
        accountId: String,
        eventId: String,
        currentVersionState: CurrentVersionState,
    ): ResultOf<YearData> = when (contentSource) {
        // Live reads the published export, while Draft and any other source read the Firestore
        // document. A successful read replaces the local copy, so the next getYearData at that
        // version stays local.
        ContentSource.Live -> remoteSource.getYearDataR2(contentSource, accountId, eventId, currentVersionState)
        else -> remoteSource.getYearDataFirebase(contentSource, accountId, eventId)
    }.alsoOnSuccess { localSource.saveYearData(it) }

    /**
     * The local copy changes only after the remote write succeeds.
     */
    override suspend fun updateYearData(
        contentSource: ContentSource,
        account: Account,
        yearData: YearData,
        currentVersionState: CurrentVersionState
    ): ResultOf<Unit> = remoteSource.updateYearData(contentSource, account, yearData, currentVersionState)
        .alsoOnSuccess { localSource.saveYearData(yearData) }

    /**
     * Payment status is passed straight through, with no local copy.
     */
    override suspend fun listenForEventPaymentStatus(accountId: String, eventId: String): Flow<ResultOf<PaymentStatus?>> =
        remoteSource.listenForEventPaymentStatus(accountId, eventId)

    override suspend fun getEventPaymentStatus(accountId: String, eventId: String): ResultOf<PaymentStatus?> =
        remoteSource.getPaymentStatus(accountId, eventId)

    override suspend fun generateInvoice(
        accountId: String,
        eventId: String,
        paymentReviewData: PaymentReviewData,
    ): ResultOf<String> = remoteSource.generateInvoice(accountId, eventId, paymentReviewData)

    /**
     * Writes both local copies that later getActiveAccount and getYearData calls read.
     */
    private fun saveLocally(account: Account, yearData: YearData) {
        localSource.saveAccount(account)
        localSource.saveYearData(yearData)
    }

    /**
     * Runs block only on Success and logs a Failure, then returns the same result unchanged. An
     * exception thrown by block is not caught and reaches the caller.
     */
    private inline fun <T> ResultOf<T>.alsoOnSuccess(block: (T) -> Unit): ResultOf<T> {
        when (this) {
            is ResultOf.Success -> block(result)
            is ResultOf.Failure -> logger.e("Account repository", exception)
        }
        return this
    }
}
