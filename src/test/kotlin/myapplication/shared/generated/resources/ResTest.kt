/*
 * Scans every .kt file under src/main/java for Res.string.<key> references. It checks that each
 * key exists in the generated resources and resolves to text that is not blank and has no
 * backslash. It also checks one formatted string with its argument filled in.
 */
package myapplication.shared.generated.resources

import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getString
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class ResTest {

    @OptIn(InternalResourceApi::class)
    @Test
    fun everyStringKeyTheCodeUsesResolvesToItsText() = runBlocking {
        // The path is relative to the working directory, so the test has to run from the module
        // root.
        val usedKeys = File("src/main/java").walk().filter { it.extension == "kt" }
            .flatMap { Regex("""Res\.string\.(\w+)""").findAll(it.readText()).map { match -> match.groupValues[1] } }
            .toSortedSet()

        // The two sets are equal only if every key the code uses exists in allStringResources; a
        // mismatch shows which keys are missing.
        assertEquals(usedKeys, Res.allStringResources.keys.intersect(usedKeys).toSortedSet())
        usedKeys.forEach { key ->
            val text = getString(Res.allStringResources.getValue(key))
            assertTrue(text.isNotBlank() && '\\' !in text, "$key reads '$text'")
        }
        assertEquals("Publish Summer Fest before previewing the live app.",
            getString(Res.string.error_preview_live_app_not_published_error, "Summer Fest"))
    }
}
