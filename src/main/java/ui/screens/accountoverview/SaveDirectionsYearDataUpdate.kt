/*
 * Returns to the overview with saved directions year data merged into the state captured at
 * construction, not any later state.
 */
package ui.screens.accountoverview

import data.account.model.YearData

internal class SaveDirectionsYearDataUpdate(
    private val uiState: AccountUiState.EditDirections,
    private val viewModel: AccountViewModel,
) {
    suspend operator fun invoke(yearData: YearData) {
        val updatedUiState = uiState.copy(
            yearData = yearData
        )
        viewModel.returnToOverview(updatedUiState)
    }
}
