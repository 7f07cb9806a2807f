package ui.screens.eventinfo

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.getScreenModel
import di.ContentSource
import org.koin.core.parameter.parametersOf

/**
 * The published event that a link opens. Desktop has no push notifications, so they start off.
 */
class EventLinkScreen(private val eventId: String) : Screen {

    override val key = "EventLinkScreen-$eventId"

    @Composable
    override fun Content() {
        val viewModel = getScreenModel<EventInfoViewModel>(parameters = {
            parametersOf(EventInfoOpenType.EventLink(eventId), false)
        })
        JoinEventInfoScreenContent(ContentSource.Live, viewModel)
    }
}
