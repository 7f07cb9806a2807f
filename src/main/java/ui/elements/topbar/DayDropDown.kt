/*
 * Renders a top-bar header showing the festival name and the selected day, which opens a dropdown
 * of days when tapped. The open state is a local remembered flag. A tap sets it only while
 * performanceListUpdates is empty, and festivalDay.isForceOpenDaySelector also sets it. Picking an
 * item or dismissing the menu clears it. Choices go up through festivalDayChanged (with the day's
 * index) or allArtistsChosen. The header text is read from festivalDay, so it changes only when a
 * new FestivalDay is passed in.
 */
package ui.elements.topbar

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.ArrowDropUp
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.text.capitalize
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import extensions.maxScale
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.artist_drop_down_all_artist_title
import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.stringResource
import ui.screens.FestivalDay

@ExperimentalResourceApi
@Composable
fun DayDropDown(
    isArtistScreen: Boolean,
    festivalDay: FestivalDay,
    festivalDayChanged: (Int) -> Unit,
    allArtistsChosen: () -> Unit,
    onDayForcedOpen: () -> Unit
) {
    // Remembered state survives recomposition but is reset to closed if this composable leaves and
    // re-enters composition.
    var expanded by remember { mutableStateOf(false) }
    // This runs during composition, not once. On every recomposition where the flag is still true,
    // expanded is set again and onDayForcedOpen is called again. Even after a dismiss, the menu
    // shows as open until the flag seen here becomes false.
    if (festivalDay.isForceOpenDaySelector) {
        expanded = true
        onDayForcedOpen()
    }
    // The arrow points up while the menu is open and down while it is closed.
    val icon = if (!expanded)
        Icons.Filled.ArrowDropDown
    else
        Icons.Filled.ArrowDropUp

    // anchor the content (and the dropdown menu) at the top start
    Box(Modifier.fillMaxSize().wrapContentSize(Alignment.TopStart)) {

        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // When the list is non-empty, the tap target is disabled. The forced-open path above
            // still opens the menu regardless.
            val isPerformanceListEmpty =
                festivalDay.performanceListUpdates.isEmpty()
            Row(
                Modifier
                    .clickable(
                        // only allow if the performance list is current empty
                        enabled = isPerformanceListEmpty,
                    ) { expanded = true }
                    .wrapContentWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // A weight with fill = false lets the text column shrink to its content but never
                // push the arrow icon out of the row.
                Column(
                    Modifier
                        .padding(start = 8.dp, top = 8.dp, end = 4.dp)
                        .weight(1f, fill = false),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {

                    Text(
                        text = festivalDay.festivalName.capitalize(
                            Locale.current
                        ),
                        modifier = Modifier.wrapContentWidth().weight(0.5f),
                        color = MaterialTheme.customColorsPalette.toolbarIconColors,
                        fontSize = 15.sp.maxScale(1.3f),
                        lineHeight = 13.sp.maxScale(1.3f),
                        overflow = TextOverflow.Ellipsis
                    )

                    Box(Modifier.weight(0.5f), contentAlignment = Alignment.TopCenter) {
                        // An index of -1 stands for the all-artists choice. Any other value
                        // indexes dayNameList directly, so it must be within its bounds. For
                        // example, index 1 with three day names shows the second name followed by
                        // festivalNameDateAppendix.
                        val selectedText =
                            if (festivalDay.selectedDayIndex == -1)
                                stringResource(Res.string.artist_drop_down_all_artist_title)
                            else
                                festivalDay.dayNameList[festivalDay.selectedDayIndex]
                        Text(
                            text = selectedText +
                                    festivalDay.festivalNameDateAppendix,
                            modifier = Modifier.wrapContentWidth().wrapContentHeight(),
                            color = MaterialTheme.customColorsPalette.toolbarIconColors,
                            fontSize = 13.sp.maxScale(1.5f),
                            lineHeight = 13.sp.maxScale(1.5f)
                        )
                    }
                }
                // No content description is given, so accessibility services announce only the
                // texts for this control.
                Image(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxHeight(),
                    colorFilter = ColorFilter.tint(MaterialTheme.customColorsPalette.toolbarIconColors)
                )
            }
            // The spacer takes the remaining width, keeping the clickable header pinned to the
            // start of the bar.
            Spacer(Modifier.weight(1f))
        }
        // onDismissRequest fires on an outside tap or back press and only closes the menu; no
        // selection callback runs.
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            modifier = Modifier.wrapContentWidth()
                    .background(MaterialTheme.customColorsPalette.festivalDayDropDownColor)
        ) {

            // The all-artists entry appears only on the artist screen and sits above the day
            // entries. It shares its label with the header text shown for index -1.
            if (isArtistScreen) {
                DropdownMenuItem(
                    onClick = {
                        allArtistsChosen()
                        expanded = false
                    },
                ) {
                    Text(
                        text = stringResource(Res.string.artist_drop_down_all_artist_title),
                        color = MaterialTheme.customColorsPalette.primaryTextColor
                    )
                }
            }

            // The index passed up is the position in dayNameList, the same index the header uses
            // to look up the selected name. Each item reports its choice first and then closes the
            // menu.
            for ((index, text) in festivalDay.dayNameList.withIndex()) {
                DropdownMenuItem(
                    onClick = {
                        festivalDayChanged(index)
                        expanded = false
                    },
                ) {
                    Text(
                        text = text,
                        color = MaterialTheme.customColorsPalette.primaryTextColor
                    )
                }
            }
        }
    }
}
