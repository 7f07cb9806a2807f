package di

import com.evdevio.database.AlarmQueries
import com.evdevio.database.SeenPerformanceQueries
import common.analytics.AnalyticsLogger
import data.account.AccountRepository
import data.account.AccountRepositoryApi
import data.account.AccountRepositoryDemo
import data.alarms.AlarmLocalApi
import data.alarms.AlarmLocalSource
import data.alarms.AlarmRepository
import data.alarms.AlarmRepositoryApi
import data.artist.ArtistLocalApi
import data.artist.ArtistLocalSource
import data.artist.ArtistRemoteApi
import data.artist.ArtistRemoteSource
import data.artist.ArtistRepository
import data.artist.ArtistRepositoryApi
import data.artist.ArtistRepositoryDemo
import data.festivalexport.FestivalExportRemoteSource
import data.seen.SeenLocalApi
import data.seen.SeenLocalSource
import data.seen.SeenRepository
import data.seen.SeenRepositoryApi
import dev.gitlive.firebase.analytics.FirebaseAnalytics
import io.ktor.client.HttpClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope

/**
 * FirebaseAnalytics is resolved only off desktop, so a desktop build needs no binding for it and
 * the logger gets null there.
 */
private fun createAnalyticsLogger(scope: Scope, params: ParametersHolder) =

    createOsPlatform()
        .let {
            AnalyticsLogger(
                it,
                scope.get(),
                firebaseAnalytics = if (it !is OSPlatform.Desktop) {
                    scope.get<FirebaseAnalytics>()
                } else {
                    null
                },
            )
        }

private fun createArtistRepositoryApi(
    scope: Scope,
    params: ParametersHolder,
): ArtistRepositoryApi {
    // Callers must pass a ContentSource as parameter 0. It is forwarded to each content-dependent
    // lookup so all pieces are built for the same source.
    val contentSource = params.elementAt<ContentSource>(0, ContentSource::class)

    // Demo takes a single content-dependent dependency, while Live and Draft take two, so the two
    // branches' argument lists differ.
    return if (contentSource is ContentSource.Demo) {
        ArtistRepositoryDemo(
            scope.get { parametersOf(contentSource) },
            scope.get(),
            scope.get(),
        )
    } else {
        // The scope.get() arguments are matched by constructor position, so reordering the
        // constructor changes what gets injected.
        ArtistRepository(
            scope.get { parametersOf(contentSource) },
            scope.get { parametersOf(contentSource) },
            scope.get(),
            scope.get(),
        )
    }
}

private fun createArtistRemoteApi(
    scope: Scope,
    params: ParametersHolder,
): ArtistRemoteApi {
    val contentSource = params.elementAt<ContentSource>(0, ContentSource::class)
    return ArtistRemoteSource(
        scope.get(),
        scope.get(),
        contentSource,
        scope.get(),
        scope.get<FestivalExportRemoteSource>(),
    )
}

private fun createArtistLocalApi(
    scope: Scope,
    params: ParametersHolder,
): ArtistLocalApi {
    val contentSource = params.elementAt<ContentSource>(0, ContentSource::class)
    return ArtistLocalSource(
        scope.get { parametersOf(contentSource) },
        scope.get { parametersOf(contentSource) },
        scope.get(),
        scope.get(),
        contentSource,
    )
}

private fun createSeenRepositoryApi(
    scope: Scope,
    params: ParametersHolder,
): SeenRepositoryApi = SeenRepository(
    scope.get<SeenLocalApi>(),
)

private fun createSeenLocalApi(
    scope: Scope,
    params: ParametersHolder,
): SeenLocalApi = SeenLocalSource(
    scope.get<SeenPerformanceQueries>(),
)

private fun createAlarmRepositoryApi(
    scope: Scope,
    params: ParametersHolder,
): AlarmRepositoryApi = AlarmRepository(
    scope.get(),
    scope.get(),
    scope.get(),
    scope.get(),
    scope.get<MultiLogger>(),
)

private fun createAlarmLocalApi(
    scope: Scope,
    params: ParametersHolder,
): AlarmLocalApi = AlarmLocalSource(
    scope.get<AlarmQueries>(),
)

private fun createFestivalExportRemoteSource(
    scope: Scope,
    params: ParametersHolder,
): FestivalExportRemoteSource {
    // The production project, or no project id at all, reads the live event data
    val jsonDataSource = if (firebaseProjectId == "YOUR_PROD_FIREBASE_PROJECT_ID" || firebaseProjectId.isEmpty()) {
        "eventdata"
    } else {
        "eventdata-dev"
    }
    // jsonDataSource is "eventdata" for the production project or an empty project id, and
    // "eventdata-dev" otherwise.
    return FestivalExportRemoteSource(
        scope.get<HttpClient>(),
        scope.get<MultiLogger>(),
        jsonDataSource,
    )
}

private fun createAccountRepositoryApi(
    scope: Scope,
    params: ParametersHolder,
): AccountRepositoryApi {
    val contentSource = params.elementAt<ContentSource>(0, ContentSource::class)
    // This when is an expression, so it must cover every ContentSource. A new source fails to
    // compile until it is handled here.
    return when (contentSource) {
        ContentSource.Live, ContentSource.Draft -> AccountRepository(
            scope.get { parametersOf(contentSource) },
            scope.get { parametersOf(contentSource) },
            scope.get(),
            scope.get(),
            scope.get(),
        )

        // The demo account repository takes only the content-dependent dependency.
        ContentSource.Demo -> AccountRepositoryDemo(
            scope.get { parametersOf(contentSource) },
        )
    }
}
