/*
 * Publishes a processing state for directions editing by replacing the view model's flow value
 * with a copy of the captured state.
 */
package ui.screens.accountoverview

internal class SaveDirectionsProcessingUpdate(
    private val viewModel: AccountViewModel,
    private val uiState: AccountUiState.EditDirections,
) {
    suspend operator fun invoke(processingState: ProcessingState) {
        viewModel._accountUiStateFlow.value = uiState.copy(
            processingState = processingState
        )
    }
}
