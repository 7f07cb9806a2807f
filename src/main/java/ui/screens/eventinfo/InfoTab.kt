/*
 * Renders the home screen's info tab. InfoTab ties itself to the Info bottom navigation entry. Its
 * Content draws a full-size box with the pager background and a horizontal margin. It then picks a
 * logo from the account's image URLs and passes the account and year data held in FestivalDay on
 * to AccountInfoContent. This Content does not read viewModel or festivalAction.
 */
package ui.screens.eventinfo

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import models.customColorsPalette
import ui.screens.FestivalDay
import ui.screens.home.BottomNavigationScreens
import ui.screens.home.FestivalAction
import ui.screens.home.HomeTab
import ui.screens.home.HomeViewModel
import ui.theme.defaultMargin

/**
 * Entry point for the information tab for the home screen
 */
internal object InfoTab : HomeTab() {
    override val bottomScreen: BottomNavigationScreens = BottomNavigationScreens.Info

    @Composable
    override fun BoxScope.Content(
        viewModel: HomeViewModel,
        festivalDay: FestivalDay,
        festivalAction: FestivalAction.() -> Unit,
    ) {
        // The background is set before the padding, so it fills the whole area edge to edge while
        // the content is inset by defaultMargin on the left and right.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(color = MaterialTheme.customColorsPalette.pagerBackgroundColor)
                .padding(
                    horizontal = defaultMargin,
                ),
            contentAlignment = Alignment.TopStart,
        ) {
            // Prefer the banner image, fall back to the icon, otherwise show no logo
            val type = when {
                // isNotBlank treats a whitespace-only URL as absent, so a banner of "  " falls
                // through to the icon check.
                festivalDay.account.bannerImageUrl.isNotBlank() -> LogoType.Banner(festivalDay.account.bannerImageUrl)
                festivalDay.account.iconImageUrl.isNotBlank() -> LogoType.Icon(festivalDay.account.iconImageUrl)
                else -> LogoType.None
            }
            // dateList must hold at least one entry, because first() and last() throw on an empty
            // list; with a single entry, the start and end dates are the same. A null directions
            // value gives an empty shortLocation, and ads are always off here.
            AccountInfoContent(
                logoType = type,
                accountName = festivalDay.account.accountName,
                aboutMessage = festivalDay.yearData.about,
                startDate = festivalDay.yearData.dateList.first().date,
                endDate = festivalDay.yearData.dateList.last().date,
                shortLocation = festivalDay.yearData.directions?.shortLocation() ?: "",
                isShowAd = false,
                directions = festivalDay.yearData.directions,
                websiteUrl = festivalDay.account.websiteUrl,
                storeUrl = festivalDay.account.storeUrl,
                socialList = festivalDay.account.socialList,
                isDarkMode = festivalDay.isDarkMode,
                activeThemeColor = festivalDay.activeThemeColor,
                isCommunityEvent = festivalDay.account.isCommunityEvent,
            )
        }
    }
}
