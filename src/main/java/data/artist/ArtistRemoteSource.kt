/*
 * Artists of each content source sit in their own collection under the event document, named
 * artists_ followed by the source name, and the version state has one document per source. Reads
 * and writes are wrapped in firestoreCall and return ResultOf.
 */
package data.artist

import data.account.ResultOf
import data.account.eventDocument
import data.account.firestoreCall
import data.account.versionDocument
import data.artist.model.Artist
import data.festivalexport.FestivalExportRemoteSource
import dev.gitlive.firebase.auth.FirebaseAuth
import dev.gitlive.firebase.firestore.DocumentSnapshot
import dev.gitlive.firebase.firestore.FirebaseFirestore
import di.ContentSource
import di.MultiLogger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Version states and artists of the content source in Firestore; the live lineup is read from the
 * festival export that guests read.
 */
class ArtistRemoteSource(
    private val firestore: FirebaseFirestore,
    private val logger: MultiLogger,
    private val contentSource: ContentSource,
    private val auth: FirebaseAuth,
    private val festivalExport: FestivalExportRemoteSource,
) : ArtistRemoteApi {

    private fun artists(accountId: String, eventId: String) =
        firestore.eventDocument(accountId, eventId).collection("artists_${contentSource.named}")

    /**
     * Uses the source passed in, not the one this instance holds, so another source's version can
     * be read.
     */
    override suspend fun getCurrentVersionState(
        contentSource: ContentSource,
        accountId: String,
        eventId: String
    ): ResultOf<CurrentVersionState> = firestoreCall(logger) {
        firestore.versionDocument(contentSource, accountId, eventId).get().toVersionState(eventId)
    }

    override fun listenForCurrentVersionState(accountId: String, eventId: String): Flow<CurrentVersionState> =
        firestore.versionDocument(contentSource, accountId, eventId).snapshots.map { it.toVersionState(eventId) }

    /**
     * The live lineup comes from the published JSON export; any other source comes from its
     * Firestore collection.
     */
    override suspend fun getArtistList(accountId: String, eventId: String): ResultOf<List<Artist>> = when (contentSource) {
        ContentSource.Live -> festivalExport.getArtistList(accountId, eventId)
        else -> firestoreCall(logger) { artists(accountId, eventId).get().documents.map { it.data<Artist>() } }
    }

    override suspend fun updateArtists(
        accountId: String,
        eventId: String,
        artistList: List<Artist>,
        currentVersionState: CurrentVersionState,
    ): ResultOf<Unit> = firestoreCall(logger) {
        logger.i("Artists of $eventId written by ${auth.currentUser?.uid}")
        // Each artist is a document keyed by artistId, so an existing id is overwritten; artists
        // missing from the list stay in the collection.
        artistList.forEach { artists(accountId, eventId).document(it.artistId).set(it) }
        // The version state is written only after every artist write; if an artist write throws,
        // the version document is left as it was.
        firestore.versionDocument(contentSource, accountId, eventId).set(currentVersionState)
    }

    /**
     * An event with no version document yet is at version 0.
     */
    private fun DocumentSnapshot.toVersionState(eventId: String) =
        if (exists) data<CurrentVersionState>() else CurrentVersionState(eventId, 0, 0, "0")
}
