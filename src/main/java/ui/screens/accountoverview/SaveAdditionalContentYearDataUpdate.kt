/*
 * Returns to the overview with saved year data merged into the state captured at construction, not
 * into any state published since.
 */
package ui.screens.accountoverview

import data.account.model.YearData

internal class SaveAdditionalContentYearDataUpdate(
    private val uiState: AccountUiState.EditAdditionalContent,
    private val viewModel: AccountViewModel,
) {
    suspend operator fun invoke(yearData: YearData) {
        val updatedUiState = uiState.copy(
            yearData = yearData
        )
        viewModel.returnToOverview(updatedUiState)
    }
}
