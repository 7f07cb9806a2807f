package ui.screens.myevents

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import cafe.adriel.voyager.navigator.Navigator
import ui.screens.home.PreviewHomeScreenNavigator

/**
 * Replaces the screens with the live home screen of the active event.
 */
@Composable
fun Navigator.OpenNewHomeScreenFromPush() {
    LaunchedEffect(this) {
        replaceAll(PreviewHomeScreenNavigator(isLive = true, isDemo = false))
    }
}
