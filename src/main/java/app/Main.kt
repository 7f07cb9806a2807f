package app

import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import cafe.adriel.voyager.navigator.Navigator
import com.evdevio.database.LiveDatabase
import di.ContentSource
import di.commonModule
import org.koin.core.context.startKoin
import org.koin.core.qualifier.named
import ui.screens.accountoverview.account.AccountManagementScreen
import ui.screens.eventinfo.EventLinkScreen

/**
 * Starts the organizer app; `--demo` starts it in demo mode, and an event id or an event link
 * (https://www.events.example/event/?id=<id>) opens that published event as guests see it.
 */
fun main(args: Array<String>) {
    val isDemo = "--demo" in args
    val eventId = args.firstOrNull { it != "--demo" }?.let(::eventIdOf)
    val koin = startKoin { modules(commonModule) }.koin
    // The databases are migrated before the first screen rather than in its first composition.
    listOf(ContentSource.Live, ContentSource.Draft, ContentSource.Demo).forEach { koin.get<LiveDatabase>(named(it.named)) }
    application {
        Window(
            onCloseRequest = ::exitApplication,
            state = rememberWindowState(width = 1280.dp, height = 800.dp),
            title = "Festival Organizer",
        ) {
            Navigator(if (eventId != null) EventLinkScreen(eventId) else AccountManagementScreen(isDemo))
        }
    }
}

/** The id that an event link carries in its query, or the argument itself when it is a plain id. */
fun eventIdOf(argument: String): String = Regex("[?&]id=([^&#]+)").find(argument)?.groupValues?.get(1) ?: argument
