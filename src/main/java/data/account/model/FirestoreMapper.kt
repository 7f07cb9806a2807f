package data.account.model

/**
 * Maps a domain object to the document stored in Firestore.
 */
interface FirestoreMapper<T> {
    fun mapToFirestore(vararg param: String): T
}
