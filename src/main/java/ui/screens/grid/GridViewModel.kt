package ui.screens.grid

import cafe.adriel.voyager.core.model.ScreenModel
import com.russhwolf.settings.Settings
import common.analytics.AnalyticsLogger

/**
 * The schedule grid of the phone apps; only the module builds it.
 */
class GridViewModel(
    private val logger: AnalyticsLogger,
    private val scrollSpeed: Float,
    private val friendsLimit: Int,
    private val multiplatformSettings: Settings,
) : ScreenModel
