package ui.screens

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import di.ContentSource
import models.AppTheme
import models.customColorsPalette

/**
 * A guest-side screen in the app's theme, for the content source it shows.
 */
@Composable
fun ThemedScreen(contentSource: ContentSource, content: @Composable () -> Unit) {
    AppTheme(isWebSite = false) {
        Surface(Modifier.fillMaxSize(), color = MaterialTheme.customColorsPalette.pagerBackgroundColor) {
            content()
        }
    }
}
