/*
 * Builds repositories for each content source from shared pieces. One Firestore, auth, HTTP
 * client, logger and settings serve them all, while each source gets a separate SQLite database.
 * accountRepository and artistRepository return the local-only demo classes for Demo and the
 * remote-backed classes otherwise. Each call makes a new repository over the same pieces, so data
 * lasts in the databases and store rather than in the repository objects. The companion builders
 * make test data that share one start time, and close must be called to stop the server and remove
 * the preferences node and folder.
 */
package data

import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import com.evdevio.database.LiveDatabase
import com.russhwolf.settings.PreferencesSettings
import common.TimeProvider
import data.account.AccountLocalSource
import data.account.AccountRemoteSource
import data.account.AccountRepository
import data.account.AccountRepositoryDemo
import data.account.model.Account
import data.account.model.EventReference
import data.account.model.Stage
import data.account.model.YearData
import data.artist.ArtistLocalSource
import data.artist.ArtistRemoteSource
import data.artist.ArtistRepository
import data.artist.ArtistRepositoryDemo
import data.festivalexport.FestivalExportRemoteSource
import data.publishedevents.PublishedEventLocalSource
import data.publishedevents.PublishedEventRepository
import data.user.UserRemoteSource
import data.user.UserRepository
import dev.gitlive.firebase.auth.FirebaseAuth
import dev.gitlive.firebase.firestore.FirebaseFirestore
import di.ContentSource
import di.createLogger
import di.createPublishedEventRemoteSource
import io.ktor.client.HttpClient
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import objectstore.ObjectStoreServer
import java.io.File
import java.nio.file.Files
import java.util.prefs.Preferences

/**
 * The data layer built as the module pieces build it, on a temporary folder: a Firestore file, an
 * object store on a free port, and one database per content source.
 */
class DataLayerFixture(
    val folder: File = Files.createTempDirectory("data-layer").toFile(),
    val firestore: FirebaseFirestore = FirebaseFirestore(File(folder, "firestore.json")),
) : AutoCloseable {
    /**
     * Port 0 lets the server take a free port, which is then published as a system property.
     * Anything reading that property must be built after this line, and a later fixture in the
     * same JVM overwrites it.
     */
    val objectStore = ObjectStoreServer(0, File(folder, "objects")).start().also {
        System.setProperty("festival.objectStoreUrl", "http://127.0.0.1:${it.port}/")
    }
    /**
     * The node is named after the temporary folder, so separate fixtures do not share settings.
     */
    private val preferences = Preferences.userRoot().node("festival-test-${folder.name}")
    val settings = PreferencesSettings(preferences)
    val logger = createLogger()
    val httpClient = HttpClient()
    val auth = FirebaseAuth()
    /**
     * Each source gets its own in-memory database, created from the schema before use.
     */
    private val databases = listOf(ContentSource.Live, ContentSource.Draft, ContentSource.Demo).associateWith {
        JdbcSqliteDriver(JdbcSqliteDriver.IN_MEMORY).let {
            LiveDatabase.Schema.create(it)
            LiveDatabase(it)
        }
    }
    /**
     * The Live database also holds the published events and the version state tables used for
     * every source.
     */
    private val live = databases.getValue(ContentSource.Live)
    val festivalExport = FestivalExportRemoteSource(httpClient, logger, "eventdata")
    val accountRemote = AccountRemoteSource(firestore, auth, festivalExport, TimeProvider, logger)
    val userRepository = UserRepository(
        UserRemoteSource(auth, logger, httpClient, "reset", "create", "verify", "lookup"), logger
    )
    val publishedEventRepository = PublishedEventRepository(
        createPublishedEventRemoteSource(httpClient, firestore, logger, auth, "eventdata"),
        PublishedEventLocalSource(live.publishedEventsQueries, logger),
        logger,
        settings
    )

    /**
     * Accounts come from the Live database for every source except Demo, while year data always
     * comes from the source's own database.
     */
    fun accountLocal(source: ContentSource) = AccountLocalSource(
        databases.getValue(if (source is ContentSource.Demo) source else ContentSource.Live).accountQueries,
        databases.getValue(source).yearDataQueries,
        logger,
        settings
    )

    /**
     * Demo gets a repository over its local source only. Live and Draft share the one remote
     * source, user repository and published event repository.
     */
    fun accountRepository(source: ContentSource) = when (source) {
        ContentSource.Demo -> AccountRepositoryDemo(accountLocal(source))
        else -> AccountRepository(accountLocal(source), accountRemote, userRepository, publishedEventRepository, logger)
    }

    /**
     * Artists and year data come from the source's own database, but version state always comes
     * from Live.
     */
    fun artistLocal(source: ContentSource) = ArtistLocalSource(
        databases.getValue(source).artistQueries,
        databases.getValue(source).yearDataQueries,
        live.currentVersionStateQueries,
        logger,
        source
    )

    fun artistRepository(source: ContentSource) = when (source) {
        ContentSource.Demo -> ArtistRepositoryDemo(artistLocal(source), logger, TimeProvider)
        else -> ArtistRepository(
            artistLocal(source),
            ArtistRemoteSource(firestore, logger, source, auth, festivalExport),
            accountRemote,
            logger
        )
    }

    /**
     * The server is stopped before its folder is deleted. The Firestore object is left alone, so a
     * fixture built on it keeps working after this one closes.
     */
    override fun close() {
        objectStore.stop()
        httpClient.close()
        preferences.removeNode()
        folder.deleteRecursively()
    }

    companion object {
        /**
         * A shared start time for both builders and for tests that build performances.
         */
        val start = LocalDateTime(2026, 7, 3, 12, 0)

        /**
         * Every field except the id, version and about text is fixed, so two calls with equal
         * arguments give equal values, which the equality assertions depend on.
         */
        fun yearData(eventId: String, version: Long = 1) = YearData(
            eventId = eventId,
            year = 2026,
            stageList = listOf(Stage("main", "Main Stage", "#FF0000")),
            tagColorList = emptyList(),
            dateList = listOf(start),
            mapUrl = null,
            directions = null,
            additionalContentList = emptyList(),
            faqList = emptyList(),
            eventTimeZone = TimeZone.UTC,
            version = version,
            about = "About $eventId",
            isForcedSingleStageView = false
        )

        /**
         * Each event id becomes an event reference with the same fixed start, end and UTC zone, in
         * argument order. With no ids the event list is empty.
         */
        fun account(accountId: String, vararg eventIds: String) = Account(
            accountId = accountId,
            accountName = "Summer Fest",
            websiteUrl = "https://summer.example",
            storeUrl = "",
            supportEmail = "help@summer.example",
            bannerImageUrl = "",
            iconImageUrl = "",
            socialList = emptyList(),
            eventList = eventIds.map { EventReference(it, start, LocalDateTime(2026, 7, 5, 23, 0), TimeZone.UTC, false) },
            isCommunityEvent = false
        )
    }
}
