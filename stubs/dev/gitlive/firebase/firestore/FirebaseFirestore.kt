// Stand-in for dev.gitlive.firebase.firestore.FirebaseFirestore (the real SDK needs Google's servers): a document
// store kept in one JSON file { "<document path>": { fields } }, so data outlives one run. Writes by another
// process to the same file are noticed before each read and, while snapshots are collected, once a second.
package dev.gitlive.firebase.firestore

import dev.gitlive.firebase.Firebase
import di.dataFolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.nio.file.attribute.BasicFileAttributes

/** The store on the file named by the system property festival.firestoreFile, else <dataFolder>/firestore.json. */
val Firebase.firestore: FirebaseFirestore
    get() = defaultFirestore

private val defaultFirestore by lazy {
    FirebaseFirestore(File(System.getProperty("festival.firestoreFile") ?: File(dataFolder, "firestore.json").path))
}

internal val documentJson = Json { encodeDefaults = true; ignoreUnknownKeys = true }

class FirebaseFirestoreException(message: String, cause: Throwable? = null) : Exception(message, cause)

class FirebaseFirestore(private val file: File) {
    private val lock = Any()
    private var documents: Map<String, JsonObject> = emptyMap()
    private var loadedStamp: List<Any?>? = null
    private val version = MutableStateFlow(0L)

    fun setSettings(persistenceEnabled: Boolean? = null) {
        // Documents always live in the file, so there is no offline cache to switch on or off.
    }

    fun collection(collectionPath: String): CollectionReference = CollectionReference(this, collectionPath.trim('/'))

    fun document(documentPath: String): DocumentReference = DocumentReference(this, documentPath.trim('/'))

    internal suspend fun read(): Map<String, JsonObject> = withContext(Dispatchers.IO) { synchronized(lock) { current() } }

    internal suspend fun write(change: (MutableMap<String, JsonObject>) -> Unit): Unit = withContext(Dispatchers.IO) {
        synchronized(lock) {
            val next = current().toMutableMap().also(change)
            try {
                file.absoluteFile.parentFile.mkdirs()
                val temp = File(file.absoluteFile.parentFile, file.name + ".tmp")
                temp.writeText(JsonObject(next).toString())
                Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
                loadedStamp = stamp()
            } catch (e: Exception) {
                throw FirebaseFirestoreException("Cannot write the store file $file", e)
            }
            documents = next
            version.value++
        }
    }

    /** Emits [select] of the documents at once and again whenever it changes, here or in the file. */
    internal fun <R> watch(select: (Map<String, JsonObject>) -> R): Flow<R> =
        merge<Any>(version, flow { while (true) { delay(1000); emit(Unit) } })
            .map { select(read()) }
            .distinctUntilChanged()
            .flowOn(Dispatchers.IO)

    /** The documents, reloaded first if the file changed since it was last read or written. */
    private fun current(): Map<String, JsonObject> {
        try {
            val stamp = stamp()
            if (stamp != loadedStamp) {
                documents = if (stamp == null) emptyMap()
                else Json.parseToJsonElement(file.readText()).jsonObject.mapValues { it.value.jsonObject }
                loadedStamp = stamp
                version.value++
            }
        } catch (e: Exception) {
            throw FirebaseFirestoreException("Cannot read the store file $file", e)
        }
        return documents
    }

    private fun stamp(): List<Any?>? = if (!file.exists()) null
    else Files.readAttributes(file.toPath(), BasicFileAttributes::class.java)
        .let { listOf(it.fileKey(), it.lastModifiedTime(), it.size()) }
}
