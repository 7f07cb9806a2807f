/*
 * Picks an icon for each social link URL and shows the icons as a row of buttons that open their
 * links. SocialIcons.from tries the entries in declaration order and returns the first whose host
 * fragment occurs anywhere in the lowercased URL. Unknown is returned when none match.
 */
package ui.screens.profile

import androidx.compose.foundation.layout.Row
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import di.browseUrl
import models.customColorsPalette

/**
 * The icon of a social link, by the site it points to.
 */
enum class SocialIcons(val host: String?, val imageVector: ImageVector) {
    /**
     * Each host is a fragment matched anywhere in the URL, not an exact host. Lowercasing the URL
     * first lets a link such as "Instagram.com/..." match as well.
     */
    Instagram("instagram.", Icons.Filled.PhotoCamera),
    Facebook("facebook.", Icons.Filled.ThumbUp),
    YouTube("youtube.", Icons.Filled.PlayCircle),
    SoundCloud("soundcloud.", Icons.Filled.MusicNote),
    Spotify("spotify.", Icons.Filled.MusicNote),
    X("x.com", Icons.Filled.Public),
    /**
     * Unknown has a null host, so the filter in from skips it. It is reached only through the
     * elvis fallback.
     */
    Unknown(null, Icons.Filled.Link);

    companion object {
        fun from(url: String): SocialIcons =
            entries.firstOrNull { it.host != null && url.lowercase().contains(it.host) } ?: Unknown
    }
}

/**
 * A row of social link icons; each opens its link in the browser.
 */
@Composable
fun SocialBar(socialList: List<String>, color: Color = MaterialTheme.customColorsPalette.secondaryTextColor) {
    Row {
        // There is one button per list entry, duplicates included. An empty list gives an empty
        // row.
        socialList.forEach { url ->
            IconButton(onClick = { browseUrl(url) }) {
                // The URL itself serves as the icon's accessibility description.
                Icon(SocialIcons.from(url).imageVector, contentDescription = url, tint = color)
            }
        }
    }
}
