/*
 * Lists the two bottom tabs of an event's home screen, each tab a title resource and an icon. The
 * Info tab reuses the account_info_title string that the event info toolbar also shows.
 */
package ui.screens.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Info
import androidx.compose.ui.graphics.vector.ImageVector
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.account_info_title
import myapplication.shared.generated.resources.home_schedule_tab
import org.jetbrains.compose.resources.StringResource

/**
 * The tabs of an event's home screen.
 */
sealed class BottomNavigationScreens(val title: StringResource, val icon: ImageVector) {
    /**
     * Schedule tab: the stage columns of the selected day.
     */
    data object Schedule : BottomNavigationScreens(Res.string.home_schedule_tab, Icons.Filled.DateRange)
    /**
     * Info tab, which reuses the account_info_title resource.
     */
    data object Info : BottomNavigationScreens(Res.string.account_info_title, Icons.Filled.Info)
}
