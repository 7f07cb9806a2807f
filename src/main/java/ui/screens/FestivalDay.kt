package ui.screens

import androidx.compose.ui.graphics.Color
import common.TimeFormat
import data.account.model.Account
import data.account.model.Stage
import data.account.model.YearData
import data.artist.CurrentVersionState
import di.OSPlatform
import kotlinx.datetime.LocalDateTime
import models.DisplayPerformance

/**
 * One event as its home screen shows it: the selected day (-1 for all artists), that day's
 * performances (deleted ones included) and the stage filter.
 */
data class FestivalDay(
    val account: Account,
    val yearData: YearData,
    val currentVersionState: CurrentVersionState,
    val selectedDayIndex: Int,
    val dayNameList: List<String>,
    val festivalName: String,
    val festivalNameDateAppendix: String,
    val isForceOpenDaySelector: Boolean,
    val performanceListUpdates: List<DisplayPerformance>,
    val performanceList: List<DisplayPerformance>,
    val filterStageName: String?,
    val isDarkMode: Boolean,
    val activeThemeColor: Color,
    val platform: OSPlatform,
    val timeFormat: TimeFormat,
) {
    val stageList: List<Stage>
        get() = yearData.stageList

    /** The start of the selected day; the first day's while all artists are shown. */
    val startTime: LocalDateTime
        get() = yearData.dateList[selectedDayIndex.coerceAtLeast(0)]

    /** The stages shown: all, or only the filtered one. */
    val shownStageList: List<Stage>
        get() = stageList.filter { filterStageName == null || it.name == filterStageName }

    fun stagePerformances(stage: Stage): List<DisplayPerformance> =
        performanceList.filter { it.stageKey == stage.key }.sortedBy { it.startTime }
}
