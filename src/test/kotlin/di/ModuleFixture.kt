package di

import cafe.adriel.voyager.core.model.ScreenModel
import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.model.ScreenModelStore
import cafe.adriel.voyager.core.screen.Screen
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import objectstore.ObjectStoreServer
import org.koin.core.Koin
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.parameter.ParametersDefinition
import java.io.File
import java.nio.file.Files
import java.util.UUID
import java.util.prefs.Preferences

/**
 * The program's own module on a temporary data folder and a local object store on a free port.
 * The document store is one file for the whole test run, so each test uses ids of its own.
 */
object ModuleFixture {
    val folder: File = Files.createTempDirectory("module").toFile()
    val objectStore = ObjectStoreServer(0, File(folder, "objects")).start()

    init {
        System.setProperty("festival.dataDir", folder.path)
        System.setProperty("festival.firestoreFile", File(folder, "firestore.json").path)
        Runtime.getRuntime().addShutdownHook(Thread { objectStore.stop(); folder.deleteRecursively() })
    }

    /** Runs the block with Koin started on commonModule and a settings node of its own. */
    fun withModule(block: suspend Koin.() -> Unit) {
        System.setProperty("festival.objectStoreUrl", "http://127.0.0.1:${objectStore.port}/")
        val settingsNode = "festival-test-${UUID.randomUUID()}"
        System.setProperty("festival.settingsNode", settingsNode)
        val koin = startKoin { modules(commonModule) }.koin
        try {
            runBlocking { koin.block() }
        } finally {
            ScreenModelStore.onDispose(screen)
            stopKoin()
            Preferences.userRoot().node(settingsNode).removeNode()
        }
    }
}

/** The screen that the test's screen models belong to; leaving it ends their coroutines. */
val screen = object : Screen {
    override val key = "module-test"

    @Composable
    override fun Content() = Unit
}

/**
 * A screen model from the module, kept by the test's screen as rememberScreenModel keeps a
 * screen's own (through the store's internal members, which Kotlin code outside Voyager can't
 * name).
 */
@Suppress("UNCHECKED_CAST")
inline fun <reified T : ScreenModel> Koin.screenModel(noinline parameters: ParametersDefinition? = null): T {
    val key = "${screen.key}:${UUID.randomUUID()}"
    val store = ScreenModelStore::class.java
    (store.getMethod("getLastScreenModelKey").invoke(ScreenModelStore) as MutableStateFlow<String?>).value = key
    return get<T>(parameters = parameters).also {
        (store.getMethod("getScreenModels").invoke(ScreenModelStore) as MutableMap<String, ScreenModel>)[key] = it
    }
}

/** Waits (up to ten seconds) for the first value that the predicate accepts. */
suspend fun <T> StateFlow<T>.awaitValue(predicate: (T) -> Boolean): T = withTimeout(10_000) { first(predicate) }
