package ui.screens.home

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import ui.screens.FestivalDay

/**
 * What a home tab may ask of the home screen.
 */
interface FestivalAction

/**
 * A tab of the event's home screen.
 */
abstract class HomeTab {
    abstract val bottomScreen: BottomNavigationScreens

    @Composable
    abstract fun BoxScope.Content(
        viewModel: HomeViewModel,
        festivalDay: FestivalDay,
        festivalAction: FestivalAction.() -> Unit,
    )
}
