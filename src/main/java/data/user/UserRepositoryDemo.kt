package data.user

import data.account.ResultOf
import di.MultiLogger

/**
 * The demo's one user, signed in from the start; signing out and in again happens on this device
 * only, whatever the e-mail and password.
 */
class UserRepositoryDemo(
    private val logger: MultiLogger,
) : UserRepositoryApi {
    private val demoUser = User("demo-user")

    @Volatile
    override var signedInUser: User? = demoUser
        private set

    override suspend fun signOut(): ResultOf<Unit> {
        signedInUser = null
        logger.i("Demo user signed out")
        return ResultOf.Success(Unit)
    }

    override suspend fun signIn(email: String, password: String): ResultOf<User> {
        signedInUser = demoUser
        logger.i("Demo user signed in")
        return ResultOf.Success(demoUser)
    }
}
