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
 * Because this is an object, its lambda is created once and shared by every caller.
 */
internal object ComposableSingletonsDayDropDownKt {
  // Content of the "all artists" dropdown menu item
  val lambda_1334818199: @Composable RowScope.() -> Unit = {
    Text(
      text = stringResource(Res.string.artist_drop_down_all_artist_title),
      color = MaterialTheme.customColorsPalette.primaryTextColor
    )
  }
}
