package ui.elements.topbar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.artist_drop_down_all_artist_title
import org.jetbrains.compose.resources.stringResource

/**
 * Content of DayDropDown's menu items.
 */
internal object DayDropDownItems {
  // Content of the "all artists" dropdown menu item
  val allArtistsItemContent: @Composable RowScope.() -> Unit = {
    Text(
      text = stringResource(Res.string.artist_drop_down_all_artist_title),
      color = MaterialTheme.customColorsPalette.primaryTextColor
    )
  }
}
