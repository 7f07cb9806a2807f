package data.user

import data.account.ResultOf
import dev.gitlive.firebase.auth.FirebaseAuth
import di.MultiLogger
import io.ktor.client.HttpClient

/**
 * Signs in and out through Firebase Auth. The HTTP client and the Identity Toolkit endpoints
 * (password reset, sign up, e-mail verification, user lookup) are held for the account flows of
 * the hosted service; nothing here calls them.
 */
class UserRemoteSource(
    private val auth: FirebaseAuth,
    private val logger: MultiLogger,
    private val httpClient: HttpClient,
    private val resetUrl: String,
    private val createUrl: String,
    private val emailVerificationUrl: String,
    private val userLookupUrl: String,
) : UserRemoteApi {

    override val currentUser: User?
        get() = auth.currentUser?.let { User(it.uid) }

    override suspend fun signIn(email: String, password: String): ResultOf<User> = try {
        val user = checkNotNull(auth.signInWithEmailAndPassword(email, password).user) { "Sign in gave no user" }
        ResultOf.Success(User(user.uid))
    } catch (e: Exception) {
        logger.e("Sign in failed", e)
        ResultOf.Failure(e)
    }

    override suspend fun signOut(): ResultOf<Unit> = try {
        auth.signOut()
        ResultOf.Success(Unit)
    } catch (e: Exception) {
        logger.e("Sign out failed", e)
        ResultOf.Failure(e)
    }
}
