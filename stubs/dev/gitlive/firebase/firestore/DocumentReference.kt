// Stand-in for dev.gitlive.firebase.firestore.DocumentReference and DocumentSnapshot (the real SDK needs Google's
// servers): one document of the local store, its fields encoded with kotlinx.serialization.
package dev.gitlive.firebase.firestore

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.serializer

class DocumentReference internal constructor(private val firestore: FirebaseFirestore, val path: String) {
    val id: String
        get() = path.substringAfterLast('/')

    val snapshots: Flow<DocumentSnapshot>
        get() = firestore.watch { it[path] }.map { DocumentSnapshot(this, it) }

    fun collection(collectionPath: String): CollectionReference = CollectionReference(firestore, "$path/${collectionPath.trim('/')}")

    suspend inline fun <reified T> set(data: T, merge: Boolean = false) = set(serializer<T>(), data, merge)

    /** Writes [data] as the document's fields; with [merge], only the given top-level fields are replaced. */
    suspend fun <T> set(strategy: SerializationStrategy<T>, data: T, merge: Boolean = false) {
        // With merge, a nested object replaces the stored one whole; Firestore merges nested maps
        // field by field.
        val fields = documentJson.encodeToJsonElement(strategy, data).jsonObject
        firestore.write { documents ->
            documents[path] = if (merge) JsonObject(documents[path].orEmpty() + fields) else fields
        }
    }

    /** Replaces the given top-level fields of an existing document. */
    suspend fun update(vararg fieldsAndValues: Pair<String, Any?>) {
        // Names are taken as top-level keys, not dotted paths as in Firestore, and lists, maps or
        // timestamps throw, though Firestore accepts them.
        val fields = fieldsAndValues.associate { (field, value) -> field to toJsonElement(value) }
        // A missing document throws NoSuchElementException, where Firestore fails with a not-found
        // error.
        firestore.write { documents ->
            val old = documents[path] ?: throw NoSuchElementException("No document to update: $path")
            documents[path] = JsonObject(old + fields)
        }
    }

    suspend fun get(): DocumentSnapshot = DocumentSnapshot(this, firestore.read()[path])

    suspend fun delete() = firestore.write { it.remove(path) }
}

class DocumentSnapshot internal constructor(val reference: DocumentReference, private val fields: JsonObject?) {
    val id: String
        get() = reference.id

    val exists: Boolean
        get() = fields != null

    inline fun <reified T> data(): T = data(serializer<T>())

    fun <T> data(strategy: DeserializationStrategy<T>): T = documentJson.decodeFromJsonElement(strategy, existing())

    inline fun <reified T> get(field: String): T = field(field, serializer<T>())

    @PublishedApi
    internal fun <T> field(field: String, strategy: DeserializationStrategy<T>): T =
        documentJson.decodeFromJsonElement(strategy, existing()[field] ?: JsonNull)

    private fun existing(): JsonObject = fields ?: throw IllegalStateException("Document ${reference.path} does not exist")
}

/** A field value given to update or where: String, Number, Boolean, null or a JsonElement. */
internal fun toJsonElement(value: Any?): JsonElement = when (value) {
    null -> JsonNull
    is JsonElement -> value
    is String -> JsonPrimitive(value)
    is Number -> JsonPrimitive(value)
    is Boolean -> JsonPrimitive(value)
    else -> throw IllegalArgumentException("Unsupported field value: $value")
}
