/*
 * Remote sign-in and sign-out, with the current user or null.
 */
package data.user

import data.account.ResultOf

interface UserRemoteApi {
    val currentUser: User?

    suspend fun signIn(email: String, password: String): ResultOf<User>

    suspend fun signOut(): ResultOf<Unit>
}
