package data.user

import data.account.ResultOf

interface UserRepositoryApi {
    /**
     * The user signed in now, or null.
     */
    val signedInUser: User?

    suspend fun signOut(): ResultOf<Unit>

    suspend fun signIn(email: String, password: String): ResultOf<User>
}
