package ui.screens.mapscreen

import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage

/**
 * The event map from mapUrl; a preview is a strip of fixed height, otherwise the whole map at the
 * given width.
 */
@Composable
fun MapScreenContent(isMapPreview: Boolean, mapUrl: String, modifier: Modifier = Modifier) {
    AsyncImage(
        model = mapUrl,
        contentDescription = null,
        modifier = if (isMapPreview) modifier.height(200.dp) else modifier,
        contentScale = if (isMapPreview) ContentScale.Crop else ContentScale.FillWidth,
    )
}
