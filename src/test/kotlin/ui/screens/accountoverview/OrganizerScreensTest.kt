/*
 * Drives the organizer app's account management screen end to end with Compose UI tests, each on
 * its own Koin module from ModuleFixture.withModule. Each test first prepares data through the
 * repositories: it signs in, adds an account built from FestivalCreationData and, in the first
 * test, signs out again. It then renders AccountManagementScreen in a Navigator under that Koin
 * and clicks through the screens. Before every next step it waits for a text to appear. Checks
 * read back the Settings keys and the signed-in user that the screens left behind.
 */
package ui.screens.accountoverview

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasTextExactly
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.test.runDesktopComposeUiTest
import cafe.adriel.voyager.navigator.Navigator
import com.russhwolf.settings.Settings
import data.account.AccountRepositoryApi
import data.account.model.Stage
import data.user.UserRepositoryApi
import di.ContentSource
import di.ModuleFixture
import kotlinx.datetime.LocalDate
import org.koin.compose.KoinContext
import org.koin.core.parameter.parametersOf
import ui.screens.accountoverview.account.AccountManagementScreen
import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

/**
 * The organizer app from its start screen: a Compose UI test takes over the main dispatcher, so
 * it runs in a JVM of its own. Each test's Koin is handed to the composition, which would
 * otherwise keep the first one it met.
 */
@OptIn(ExperimentalTestApi::class)
class OrganizerScreensTest {

    /**
     * Walks from sign-in to the event's menu, opens each editor behind it and comes back, then
     * visits guest messaging, additional content and the draft preview, and checks the menu's
     * scroll position after a round trip to the account list.
     */
    @Test
    fun signedOutStartSignsInAndOpensTheAccountEventAndItsEditors() = ModuleFixture.withModule {
        // Inside withModule the receiver is the Koin. It is kept here because within
        // runComposeUiTest `this` is the test scope, and setContent needs this Koin.
        val koin = this
        // A random address gives every run a user of its own in the shared auth backend.
        val email = "ui-${UUID.randomUUID()}@summer.example"
        get<UserRepositoryApi>().signIn(email, "secret")
        val festival = FestivalCreationData(
            "Summer Fest", stageList = listOf(Stage("main", "Main Stage", "#FF0000")),
            timeZoneId = "UTC", startDate = LocalDate(2026, 7, 3), endDate = LocalDate(2026, 7, 4)
        )
        val account = festival.toAccount()
        val eventId = account.eventList.single().eventId
        // The event id comes from the account's single event, so the year data is stored under the
        // same event the account lists.
        get<AccountRepositoryApi> { parametersOf(ContentSource.Draft) }.addNewAccount(account, festival.toYearData(eventId))
        // Signing out after the data is written makes the screen open on its signed-out start, so
        // the sign-in form has to be used.
        get<UserRepositoryApi>().signOut()

        runComposeUiTest {
            // Uses a substring match and polls for up to ten seconds. A text that never appears
            // fails the test with a timeout instead of hanging.
            fun waitFor(text: String) = waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }
            setContent { KoinContext(koin) { Navigator(AccountManagementScreen(false)) } }
            waitFor("Sign In")
            // The first exact "Sign In" opens the form and the second submits it. onNode needs
            // exactly one match each time.
            onNode(hasTextExactly("Sign In")).performClick()
            waitFor("Enter your email and password.")
            onNode(hasSetTextAction() and hasText("Email")).performTextInput(email)
            onNode(hasSetTextAction() and hasText("Password")).performTextInput("secret")
            onNode(hasTextExactly("Sign In")).performClick()

            // Expects the event's date range as its label, built from the startDate and endDate
            // given above.
            waitFor("Jul 3 - Jul 4 2026")
            onNodeWithText("Jul 3 - Jul 4 2026").performClick()
            waitFor("Main Stage")
            // Each pair is a menu entry and a text its editor shows. After each editor, "Event
            // Info" leads back, and "Not Published" confirms that the menu is showing again before
            // the next entry.
            listOf("About Event" to "About", "Address & Directions" to "Street", "FAQ" to "Question", "Event Details" to "Time zone",
                "Account Details" to "Account name", "Map" to "Pick an image").forEach { (menu, field) ->
                onNode(hasTextExactly(menu)).performClick()
                waitFor(field)
                onNode(hasTextExactly("Event Info")).performClick()
                waitFor("Not Published")
            }
            // Marks the event published through its Settings key directly before the guest
            // messaging screen is opened.
            get<Settings>().putBoolean("isPublished$eventId", true)
            onNode(hasTextExactly("Message Guests")).performScrollTo().performClick()
            waitFor("Subject")
            // The first visit to the additional content explains it in a dialog.
            onNode(hasTextExactly("Additional Content")).performClick()
            waitFor("Add screens of your own")
            onNode(hasTextExactly("OK")).performClick()
            waitFor("Screen title")
            onNode(hasTextExactly("Draft App")).performScrollTo().performClick()
            waitFor("Draft App Preview")
            // An exact match on "Main Stage" waits until the preview has loaded the lineup, not
            // just its title.
            waitUntil(timeoutMillis = 10_000) { onAllNodes(hasTextExactly("Main Stage")).fetchSemanticsNodes().isNotEmpty() }
            // Opening the preview has to have stored the event and account as the active ones.
            assertEquals(eventId, get<Settings>().getStringOrNull("activeEventSelectedKey"))
            assertEquals(account.accountId, get<Settings>().getStringOrNull("activeAccount"))

            // The menu, scrolled down to the previews, keeps its place after a visit to the account.
            onNode(hasTextExactly("OK")).performClick()
            // An empty substring matches any node that has text, so the negation keeps only
            // clickable nodes with no text at all; the first of them leads to the account list
            // showing "Add new event".
            onAllNodes(hasClickAction() and !hasText("", substring = true))[0].performClick()
            waitFor("Add new event")
            onNodeWithText("Jul 3 - Jul 4 2026").performScrollTo().performClick()
            waitFor("Status")
            val menu = onNode(hasScrollAction() and hasAnyDescendant(hasTextExactly("Live App"))).fetchSemanticsNode()
            // A scroll range value above zero means the menu is still scrolled down toward the
            // previews rather than reset to the top.
            assertTrue(menu.config[SemanticsProperties.VerticalScrollAxisRange].value() > 0f)
        }
    }

    /**
     * Runs the same sign-out at a narrow and a wide window size, each with its own composition.
     */
    @Test
    fun signingOutFromTheAccountMenuLeadsToSignIn() = ModuleFixture.withModule {
        val koin = this
        val email = "drawer-${UUID.randomUUID()}@summer.example"
        get<UserRepositoryApi>().signIn(email, "secret")
        val festival = FestivalCreationData("Drawer Fest", timeZoneId = "UTC")
        val account = festival.toAccount()
        get<AccountRepositoryApi> { parametersOf(ContentSource.Draft) }.addNewAccount(account, festival.toYearData(account.eventList.single().eventId))

        // A narrow window has one pane, with the account menu in a drawer; a wide one lists the
        // accounts, and Sign Out, in its left pane.
        listOf(600, 1280).forEach { width ->
            get<UserRepositoryApi>().signIn(email, "secret")
            runDesktopComposeUiTest(width, 800) {
                setContent { KoinContext(koin) { Navigator(AccountManagementScreen(false)) } }
                // 600 falls below this width and 1280 above it. Only the narrow layout hides the
                // account menu behind the "menu" icon.
                if (width < 840) {
                    waitUntil(timeoutMillis = 10_000) { onAllNodes(hasContentDescription("menu")).fetchSemanticsNodes().isNotEmpty() }
                    onNode(hasContentDescription("menu")).performClick()
                }
                waitUntil(timeoutMillis = 10_000) { onAllNodes(hasTextExactly("Drawer Fest")).fetchSemanticsNodes().isNotEmpty() }
                onNode(hasTextExactly("Sign Out")).performClick()
                waitUntil(timeoutMillis = 10_000) { onAllNodes(hasTextExactly("Sign in to your festival account")).fetchSemanticsNodes().isNotEmpty() }
            }
            // Signing out from either layout must leave no signed-in user in the repository.
            assertNull(get<UserRepositoryApi>().signedInUser)
        }
    }
}
