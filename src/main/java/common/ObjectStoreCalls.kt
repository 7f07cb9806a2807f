package common

import data.account.ResultOf
import data.user.NetworkException
import dev.gitlive.firebase.firestore.FirebaseFirestoreException
import di.MultiLogger
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import java.io.IOException

/**
 * Runs one object storage call: a host that can't be reached fails with NetworkException, any
 * other error with itself.
 */
suspend fun <T> objectStoreCall(logger: MultiLogger, what: String, block: suspend () -> T): ResultOf<T> = try {
    ResultOf.Success(block())
} catch (e: Exception) {
    logger.e("$what failed", e)
    ResultOf.Failure(if (e is IOException || e is FirebaseFirestoreException) NetworkException("$what: unreachable", e) else e)
}

/**
 * Throws R2NetworkError with the status of an answer that is not a success.
 */
fun HttpResponse.checkObjectStoreStatus(): HttpResponse = apply {
    if (!status.isSuccess()) throw R2NetworkError(status.value)
}
