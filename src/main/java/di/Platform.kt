package di

import coil3.PlatformContext
import com.russhwolf.settings.PreferencesSettings
import com.russhwolf.settings.Settings
import java.awt.Desktop
import java.net.URI
import java.util.prefs.Preferences

sealed class OSPlatform {
    data object Desktop : OSPlatform()
    data object IOS : OSPlatform()
}

fun createOsPlatform(): OSPlatform = OSPlatform.Desktop

/**
 * The Firebase project the app talks to; empty here, which reads the production paths.
 */
val firebaseProjectId: String = ""

/**
 * The app's settings; the system property festival.settingsNode names a preferences node of their
 * own (tests use one each), else the default Settings().
 */
fun createSettings(): Settings =
    System.getProperty("festival.settingsNode")?.let { PreferencesSettings(Preferences.userRoot().node(it)) }
        ?: Settings()

/**
 * Opens the URL in the system browser.
 */
fun browseUrl(url: String) {
    if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
        Desktop.getDesktop().browse(URI(url))
    } else {
        createLogger().e("No browser to open $url")
    }
}

/**
 * Opens the app's page in the store: on desktop, the events website in the browser.
 */
class StoreLauncher(private val storeUrl: String) {
    fun openStorePage() = browseUrl(storeUrl)
}

fun createStoreLauncher() = StoreLauncher("https://www.events.example/")

/**
 * Opens the system's notification settings of the app.
 */
fun interface OpenOSSettings {
    operator fun invoke(platformContext: PlatformContext)
}

/**
 * Desktop has no per-app notification settings to open.
 */
fun createOpenSettings() = OpenOSSettings { createLogger().i("No notification settings to open on desktop") }

/**
 * Shows schedule changes as phone notifications; the module gives one to HomeViewModel.
 */
interface ScheduleChangeNotifier

fun CreateScheduleChangeNotifier(): ScheduleChangeNotifier = object : ScheduleChangeNotifier {}

/** Alarm ringtones of the phone apps. */
interface RingToneProvider

fun CreateRingtoneProvider(): RingToneProvider = object : RingToneProvider {}

/** Switches the app between light and dark. */
interface DarkModeChanger

fun createDarkModeChanger(): DarkModeChanger = object : DarkModeChanger {}

/** Checks the phone's battery optimisation of the app. */
interface BatteryOptimizerChecker

fun createBatteryOptimizerChecker(context: PlatformContext): BatteryOptimizerChecker = object : BatteryOptimizerChecker {}
