package ui.screens.draftSchedule

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest
import cafe.adriel.voyager.navigator.Navigator
import di.ModuleFixture
import ui.screens.GuestSideTest
import kotlin.test.Test

/** The draft editor's host drawn from the module (a JVM of its own: it takes over the main dispatcher). */
@OptIn(ExperimentalTestApi::class)
class DraftSpecialNavigatorTest {

    private val event = GuestSideTest()

    @Test
    fun theExplorerOpensTheEditorAndThePublishingStepShowsThePayment() = ModuleFixture.withModule {
        with(event) { createEvent() }
        runComposeUiTest {
            setContent { Navigator(DraftSpecialNavigator(DirectToPublishingType.NotPublishing.key, false)) }
            waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("Alpha")).fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText("(deleted)", substring = true).assertExists()
            onNodeWithText("Alpha").performClick()
            waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("Artist Name")).fetchSemanticsNodes().isNotEmpty() }
            // Nothing is changed yet, so there is nothing to save.
            onNodeWithText("Save").assertIsNotEnabled()
            onNode(hasText("Alpha") and hasSetTextAction()).performTextReplacement("Alpha Band")
            onNodeWithText("Save").performClick()
            // The explorer shows the saved name once the editor has closed.
            waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("Artist Name")).fetchSemanticsNodes().isEmpty() }
            onNodeWithText("Alpha Band").assertExists()
        }
        runComposeUiTest {
            setContent { Navigator(DraftSpecialNavigator(DirectToPublishingType.LivePublishing.key, false)) }
            waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("Request Invoice")).fetchSemanticsNodes().isNotEmpty() }
        }
    }
}
