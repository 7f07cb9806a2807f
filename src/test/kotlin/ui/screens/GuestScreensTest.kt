package ui.screens

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasTextExactly
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.runComposeUiTest
import cafe.adriel.voyager.navigator.Navigator
import data.account.AccountRepositoryApi
import data.account.ResultOf
import di.ContentSource
import di.ModuleFixture
import org.koin.core.parameter.parametersOf
import ui.screens.eventinfo.EventLinkScreen
import ui.screens.home.PreviewHomeScreenNavigator
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs

/**
 * The guest screens drawn from the module; a Compose UI test takes over the main dispatcher, so
 * these run in a JVM of their own (surefire forks one per test class).
 */
@OptIn(ExperimentalTestApi::class)
class GuestScreensTest {

    private val event = GuestSideTest()

    @Test
    fun eventLinkAndHomeScreensShowTheEvent() = ModuleFixture.withModule {
        with(event) { createEvent() }
        assertIs<ResultOf.Success<Unit>>(get<AccountRepositoryApi> { parametersOf(ContentSource.Draft) }.editAccount(event.account, event.published))
        runComposeUiTest {
            setContent { Navigator(EventLinkScreen(event.eventId)) }
            waitUntil(timeoutMillis = 10_000) { onAllNodes(hasTextExactly("Open Event")).fetchSemanticsNodes().isNotEmpty() }
            // The event's own name stands in the top bar and above its details.
            assertEquals(2, onAllNodes(hasTextExactly("Summer Fest")).fetchSemanticsNodes().size)
        }
        runComposeUiTest {
            setContent { Navigator(PreviewHomeScreenNavigator(isLive = false, isDemo = false)) }
            waitUntil(timeoutMillis = 10_000) { onAllNodes(hasTextExactly("Main Stage")).fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText("Tent").assertExists()
            onNodeWithText("Alpha").assertExists()
        }
    }
}
