// Stand-in for dev.gitlive.firebase.auth (the real SDK needs Google's servers): a plain sign-in that creates no
// keys and checks nothing. The user id comes from the email, so it is the same in every run; the signed-in user
// is kept in memory only.
package dev.gitlive.firebase.auth

import dev.gitlive.firebase.Firebase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import java.security.MessageDigest

val Firebase.auth: FirebaseAuth
    get() = defaultAuth

private val defaultAuth = FirebaseAuth()

class FirebaseAuth {
    private val user = MutableStateFlow<FirebaseUser?>(null)

    val currentUser: FirebaseUser?
        get() = user.value

    val authStateChanged: Flow<FirebaseUser?>
        get() = user

    suspend fun signInWithEmailAndPassword(email: String, password: String): AuthResult {
        val key = email.trim().lowercase()
        val hash = MessageDigest.getInstance("SHA-256").digest(key.toByteArray()).joinToString("") { "%02x".format(it) }
        user.value = FirebaseUser("uid-" + hash.take(24), email.trim())
        return AuthResult(user.value)
    }

    suspend fun signOut() {
        user.value = null
    }
}

class FirebaseUser(val uid: String, val email: String?)

class AuthResult(val user: FirebaseUser?)
