/*
 * Delegates sign-in, sign-out and the current user to the remote source and logs only successes.
 * Each result is returned unchanged.
 */
package data.user

import data.account.ResultOf
import di.MultiLogger

class UserRepository(
    private val remoteSource: UserRemoteApi,
    private val logger: MultiLogger,
) : UserRepositoryApi {

    /**
     * Read through on each access, so it reflects sign-in and sign-out without a cached copy.
     */
    override val signedInUser: User?
        get() = remoteSource.currentUser

    override suspend fun signOut(): ResultOf<Unit> =
        remoteSource.signOut().also { if (it is ResultOf.Success) logger.i("Signed out") }

    override suspend fun signIn(email: String, password: String): ResultOf<User> =
        remoteSource.signIn(email, password).also { if (it is ResultOf.Success) logger.i("Signed in as ${it.result.userId}") }
}
