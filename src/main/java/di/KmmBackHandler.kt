package di

import androidx.compose.runtime.Composable
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.backhandler.BackHandler

/**
 * The platform's back action (Escape on desktop) while enabled.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun KmmBackHandler(enabled: Boolean = true, onBack: () -> Unit) = BackHandler(enabled, onBack)
