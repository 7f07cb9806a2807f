package ui.screens.accountoverview

import data.account.model.YearData

/**
 * The year data of an open event changed remotely; yearData is the new content.
 */
data class YearDataUpdated(val yearData: YearData)
