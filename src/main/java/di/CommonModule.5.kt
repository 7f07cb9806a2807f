package di

import coil3.PlatformContext
import com.evdevio.database.LiveDatabase
import data.DatabaseMigrations
import data.account.AccountLocalApi
import data.account.AccountLocalSource
import data.account.AccountRemoteApi
import data.account.AccountRemoteSource
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import org.koin.dsl.module

val commonModule = module {

    // Callers must pass a ContentSource; its named value picks which database single serves the
    // queries.
    factory { (contentSource: ContentSource) -> get<LiveDatabase>(named(contentSource.named)).yearDataQueries }

    // Always read from live, whatever the content source.
    factory { get<LiveDatabase>(named("live")).alarmQueries }
    factory { get<LiveDatabase>(named("live")).seenPerformanceQueries }

    factory { (contentSource: ContentSource) ->
        get<LiveDatabase>(named(contentSource.named)).favoritePerformanceQueries
    }

    factory { (contentSource: ContentSource) -> get<LiveDatabase>(named(contentSource.named)).artistQueries }

    factory { get<LiveDatabase>(named("live")).publishedEventsQueries }

    // Account
    factory { get<LiveDatabase>(named("live")).accountQueries }
    // Non-demo sources share the live account queries. The same content source is passed on so
    // dependencies read one database.
    factory<AccountLocalApi> { (contentSource: ContentSource) ->
        AccountLocalSource(
            // Demo reads its account queries from the demo database
            if (contentSource is ContentSource.Demo) {
                get<LiveDatabase>(named(contentSource.named)).accountQueries
            } else {
                get()
            },
            get { parametersOf(contentSource) },
            get { parametersOf(contentSource) },
            get(),
        )
    }
    factory<AccountRemoteApi> {
        AccountRemoteSource(
            get(),
            get(),
            get(),
            get(),
            get(),
        )
    }

    // Database
    single(named("live")) {
        // Each database has its own version key, and migrations run before LiveDatabase wraps the
        // driver.
        val key = "databaseVersionLive"
        val liveDriver = createSqlDriver()
        DatabaseMigrations.databaseMigration(key, liveDriver, get(), get())
        LiveDatabase(driver = liveDriver)
    }
    single(named("draft")) {
        val key = "databaseVersionDraft"

        val draftDriver = createDraftSqlDriver()
        DatabaseMigrations.databaseMigration(key, draftDriver, get(), get())
        LiveDatabase(driver = draftDriver)
    }
    single(named("demo")) {
        val key = "databaseVersionDemo"

        val demoDriver = createDemoSqlDriver()
        DatabaseMigrations.databaseMigration(key, demoDriver, get(), get())
        LiveDatabase(demoDriver)
    }

    single {
        val fireStore = Firebase.firestore
        // Settings are applied before the instance is handed out, as Firestore rejects setting
        // changes after first use.
        fireStore.setSettings(false)
        fireStore
    }

    single { createLogger() }

    single { CreateScheduleChangeNotifier() }
    single { createOpenSettings() }
    // Being a single, it keeps the context from the first resolution and ignores contexts passed
    // later.
    single { (context: PlatformContext) -> createBatteryOptimizerChecker(context) }

    factory { get<LiveDatabase>(named(ContentSource.Live.named)).notificationMessageQueries }
    factory { get<LiveDatabase>(named(ContentSource.Live.named)).currentVersionStateQueries }
}
