/*
 * Returns to the overview with saved FAQ year data merged into the state captured at construction,
 * not any later state.
 */
package ui.screens.accountoverview

import data.account.model.YearData

internal class SaveFaqYearDataUpdate(
    private val uiState: AccountUiState.EditFaq,
    private val viewModel: AccountViewModel,
) {
    suspend operator fun invoke(yearData: YearData) {
        val updatedUiState = uiState.copy(
            yearData = yearData
        )
        viewModel.returnToOverview(updatedUiState)
    }
}
