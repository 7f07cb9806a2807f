/*
 * Implements the remote account API over Firestore and hands live year data to the festival
 * export. Private helpers build document references, and each one-shot call goes through
 * firestoreCall, which turns thrown exceptions into ResultOf.Failure and maps Firestore errors to
 * NetworkException. Event writes share writeEvent, which merges the account and then writes draft
 * content and its version state, in that order. Payment status is read once or listened to from a
 * status document that may not exist yet.
 */
package data.account

import common.TimeProvider
import data.account.model.Account
import data.account.model.PaymentStatus
import data.account.model.YearData
import data.artist.CurrentVersionState
import data.festivalexport.FestivalExportRemoteSource
import data.publishedevents.models.PublishedEvent
import data.user.NetworkException
import dev.gitlive.firebase.auth.FirebaseAuth
import dev.gitlive.firebase.firestore.DocumentSnapshot
import dev.gitlive.firebase.firestore.FirebaseFirestore
import dev.gitlive.firebase.firestore.FirebaseFirestoreException
import di.ContentSource
import di.MultiLogger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.datetime.TimeZone
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import ui.screens.draftSchedule.publishing.payment.PaymentReviewData

/**
 * Accounts and event content in Firestore: accounts/{accountId} (with the ids of the users who
 * manage it in ownerIds), and per event accounts/{accountId}/events/{eventId}/content/{source},
 * .../versions/{source}, .../artists_{source}/{artistId} and .../payment/status. Published (live)
 * year data comes from the festival export in object storage.
 */
class AccountRemoteSource(
    private val firestore: FirebaseFirestore,
    private val auth: FirebaseAuth,
    private val festivalExport: FestivalExportRemoteSource,
    private val timeProvider: TimeProvider,
    private val logger: MultiLogger,
) : AccountRemoteApi {

    /**
     * Serialized as the body of a new invoiceRequests document; requestedAt holds the UTC time as
     * text.
     */
    @Serializable
    private data class InvoiceRequest(
        val accountId: String,
        val eventId: String,
        val paymentReviewData: PaymentReviewData,
        val requestedAt: String,
    )

    private fun account(accountId: String) = firestore.accountDocument(accountId)

    private fun content(source: ContentSource, accountId: String, eventId: String) =
        firestore.eventDocument(accountId, eventId).collection("content").document(source.named)

    private fun versions(source: ContentSource, accountId: String, eventId: String) =
        firestore.versionDocument(source, accountId, eventId)

    private fun paymentStatus(accountId: String, eventId: String) =
        firestore.eventDocument(accountId, eventId).collection("payment").document("status")

    /**
     * data() deserializes the document into an Account; any error becomes a Failure through call.
     */
    override suspend fun getAccount(accountId: String): ResultOf<Account> = call { account(accountId).get().data() }

    override suspend fun getAccountList(): ResultOf<List<Account>> =
        call { firestore.collection("accounts").get().documents.map { it.data() } }

    /**
     * Skips snapshots of a missing document, so only existing ones are deserialized. Unlike the
     * payment status flow, errors are not caught here and reach the collector.
     */
    override fun listenForUpdates(account: Account): Flow<Account> =
        account(account.accountId).snapshots.filter { it.exists }.map { it.data() }

    /**
     * A missing signed-in user throws inside call and so returns a Failure. The query finds the
     * accounts whose ownerIds array holds the user's uid.
     */
    override suspend fun getUserAccountList(): ResultOf<List<Account>> = call {
        val user = checkNotNull(auth.currentUser) { "No user is signed in" }
        firestore.collection("accounts").where("ownerIds", arrayContains = user.uid).get().documents.map { it.data() }
    }

    override suspend fun addNewAccount(newAccount: Account, yearData: YearData): ResultOf<Unit> = call {
        val user = checkNotNull(auth.currentUser) { "No user is signed in" }
        // set without merge replaces the whole document. The update then sets ownerIds to a
        // one-element array holding the creator's uid, and the merge in writeEvent keeps that
        // field.
        account(newAccount.accountId).set(newAccount)
        account(newAccount.accountId).update("ownerIds" to JsonArray(listOf(JsonPrimitive(user.uid))))
        // Starts the draft version state from the year data's own event id and version.
        writeEvent(newAccount, yearData, CurrentVersionState(yearData.eventId, yearData.version, 0, "0"))
    }

    override suspend fun addEventToAccount(newAccount: Account, yearData: YearData): ResultOf<Unit> = call {
        writeEvent(newAccount, yearData, CurrentVersionState(yearData.eventId, yearData.version, 0, "0"))
    }

    /**
     * Unlike the two add methods, this writes the version state the caller supplies.
     */
    override suspend fun updateEvent(
        currentVersionState: CurrentVersionState,
        updatedAccount: Account,
        newYearData: YearData
    ): ResultOf<Unit> = call { writeEvent(updatedAccount, newYearData, currentVersionState) }

    /**
     * The account is merged so its ownerIds stay; the draft year data and its version follow.
     */
    private suspend fun writeEvent(account: Account, yearData: YearData, versionState: CurrentVersionState) {
        // Merging keeps fields that Account does not carry, such as ownerIds.
        account(account.accountId).set(account, merge = true)
        content(ContentSource.Draft, account.accountId, yearData.eventId).set(yearData)
        versions(ContentSource.Draft, account.accountId, yearData.eventId).set(versionState)
    }

    /**
     * Writes the account; the repository hands a published event on to the published events.
     */
    override suspend fun editAccount(account: Account, newPublishedEvent: PublishedEvent?): ResultOf<Unit> = call {
        // Merged, as in writeEvent, so ownerIds survive an edit.
        account(account.accountId).set(account, merge = true)
    }

    override suspend fun getYearDataFirebase(
        contentSource: ContentSource,
        accountId: String,
        eventId: String,
    ): ResultOf<YearData> = call { content(contentSource, accountId, eventId).get().data() }

    /**
     * Not wrapped in call, so the export's ResultOf is returned exactly as the export built it.
     */
    override suspend fun getYearDataR2(
        contentSource: ContentSource,
        accountId: String,
        eventId: String,
        currentVersionState: CurrentVersionState,
    ): ResultOf<YearData> = festivalExport.getYearData(accountId, eventId)

    /**
     * Writes content first and then the version state, both under the given source rather than
     * only Draft.
     */
    override suspend fun updateYearData(
        contentSource: ContentSource,
        account: Account,
        yearData: YearData,
        nextCurrentVersionState: CurrentVersionState
    ): ResultOf<Unit> = call {
        content(contentSource, account.accountId, yearData.eventId).set(yearData)
        versions(contentSource, account.accountId, yearData.eventId).set(nextCurrentVersionState)
    }

    /**
     * Only the payment backend writes the status document; until it does, the event is unpaid.
     */
    override suspend fun getPaymentStatus(accountId: String, eventId: String): ResultOf<PaymentStatus> =
        call { paymentStatus(accountId, eventId).get().toPaymentStatus() }

    /**
     * add creates the document under a generated id, and that id is the result.
     */
    override suspend fun generateInvoice(
        accountId: String,
        eventId: String,
        paymentReviewData: PaymentReviewData,
    ): ResultOf<String> = call {
        firestore.collection("invoiceRequests").add(
            InvoiceRequest(accountId, eventId, paymentReviewData, timeProvider.getTime(TimeZone.UTC).toString())
        ).id
    }

    /**
     * The explicit map type lets catch emit a Failure into the same flow. After that emission the
     * flow completes, so a stream error ends listening.
     */
    override suspend fun listenForEventPaymentStatus(accountId: String, eventId: String): Flow<ResultOf<PaymentStatus>> =
        paymentStatus(accountId, eventId).snapshots
            .map<_, ResultOf<PaymentStatus>> { ResultOf.Success(it.toPaymentStatus()) }
            .catch { emit(ResultOf.Failure(it.toCallException())) }

    /**
     * A status document that does not exist yet reads as a default PaymentStatus.
     */
    private fun DocumentSnapshot.toPaymentStatus() =
        if (exists) data<PaymentStatus>() else PaymentStatus()

    private suspend fun <T> call(block: suspend () -> T): ResultOf<T> = firestoreCall(logger, block)
}

/**
 * Example: accountDocument(a1) is accounts/a1, eventDocument(a1, e1) is accounts/a1/events/e1, and
 * versionDocument adds versions/{source.named} under that.
 */
internal fun FirebaseFirestore.accountDocument(accountId: String) = collection("accounts").document(accountId)

internal fun FirebaseFirestore.eventDocument(accountId: String, eventId: String) =
    accountDocument(accountId).collection("events").document(eventId)

internal fun FirebaseFirestore.versionDocument(source: ContentSource, accountId: String, eventId: String) =
    eventDocument(accountId, eventId).collection("versions").document(source.named)

/**
 * firestoreCall catches only Exception, so the RuntimeException branch is reached from flow catch
 * blocks such as the payment status listener.
 */
internal fun Throwable.toCallException(): Exception = when (this) {
    is FirebaseFirestoreException -> NetworkException("Firestore unreachable", this)
    is Exception -> this
    else -> RuntimeException(this)
}

/**
 * Runs one call against the store: a store that can't be reached fails with NetworkException, any
 * other error with itself.
 */
internal suspend fun <T> firestoreCall(logger: MultiLogger, block: suspend () -> T): ResultOf<T> = try {
    ResultOf.Success(block())
} catch (e: Exception) {
    // Every failure is logged before it is converted.
    logger.e("Remote call failed", e)
    ResultOf.Failure(e.toCallException())
}
