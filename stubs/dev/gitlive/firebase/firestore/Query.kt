// Stand-in for dev.gitlive.firebase.firestore.Query, CollectionReference and QuerySnapshot (the real SDK needs
// Google's servers): the documents directly inside one collection of the local store, filtered by field values.
package dev.gitlive.firebase.firestore

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.serializer
import java.util.UUID

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    private val collectionPath: String,
    private val filters: List<(JsonObject) -> Boolean>,
) {
    suspend fun get(): QuerySnapshot = snapshotOf(matching(firestore.read()))

    val snapshots: Flow<QuerySnapshot>
        get() = firestore.watch(::matching).map(::snapshotOf)

    /** Keeps the documents whose [field] equals [equalTo] or, given [arrayContains], is an array holding it. */
    fun where(field: String, equalTo: Any? = Unset, arrayContains: Any? = Unset): Query {
        // Only equality and array-contains filters exist here; Firestore also offers range,
        // not-equal, in and array-contains-any filters.
        val filter: (JsonObject) -> Boolean = when {
            arrayContains !== Unset -> { fields -> (fields[field] as? JsonArray)?.any { sameValue(it, toJsonElement(arrayContains)) } == true }
            equalTo !== Unset -> { fields -> fields[field]?.let { sameValue(it, toJsonElement(equalTo)) } == true }
            else -> throw IllegalArgumentException("where($field) needs equalTo or arrayContains")
        }
        return Query(firestore, collectionPath, filters + filter)
    }

    private fun matching(documents: Map<String, JsonObject>): List<Pair<String, JsonObject>> =
        documents.filter { (path, fields) ->
            path.startsWith("$collectionPath/") && '/' !in path.removePrefix("$collectionPath/") && filters.all { it(fields) }
        }.toList().sortedBy { it.first }

    private fun snapshotOf(documents: List<Pair<String, JsonObject>>) =
        QuerySnapshot(documents.map { (path, fields) -> DocumentSnapshot(DocumentReference(firestore, path), fields) })

    private object Unset
}

/** Equal JSON values, numbers compared by value (1 matches 1.0). */
private fun sameValue(a: JsonElement, b: JsonElement): Boolean =
    a == b || (a is JsonPrimitive && b is JsonPrimitive && !a.isString && !b.isString && a.doubleOrNull != null && a.doubleOrNull == b.doubleOrNull)

class CollectionReference internal constructor(firestore: FirebaseFirestore, val path: String) : Query(firestore, path, emptyList()) {
    fun document(documentPath: String): DocumentReference = DocumentReference(firestore, "$path/${documentPath.trim('/')}")

    suspend inline fun <reified T> add(data: T): DocumentReference = add(serializer<T>(), data)

    // Ids here are 20 hexadecimal digits from a random UUID, while Firestore's own ids use 20
    // letters and digits.
    @PublishedApi
    internal suspend fun <T> add(strategy: SerializationStrategy<T>, data: T): DocumentReference =
        document(UUID.randomUUID().toString().replace("-", "").take(20)).also { it.set(strategy, data) }
}

class QuerySnapshot(val documents: List<DocumentSnapshot>)
